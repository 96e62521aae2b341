/*
 * Shows a web page in a pop-up screen, taking the page from the "url" extra and the top bar title
 * from the "title" extra. In landscape it first clears the back stack and puts the navigation menu
 * in the left pane. A progress dialog covers loading until the page finishes or the activity is
 * destroyed. Load errors show an alert, and the back image closes the screen without a transition.
 */
package com.branolor.lcsd.hkplmobileapp.infosettings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;

@SuppressLint("NewApi")
public class HelpDetailsActivity extends FragmentActivity {

	protected String TAG;
	protected AlertDialog alertDialog;

	private boolean isLandscapeMode;
	private WebView mWebView;
	private ProgressDialog mProgressBar;
	private TextView mTitleTextView;
	private ImageView mBackImageView;
	private RelativeLayout top_bar_pop_up;
	private FragmentManager mFragmentManager ;
	private FragmentHelper mFragmentHelper;
	private ScreenHelper mScreenHelper;
	HkplMobileGlob mGlobal;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pop_up);

		// Any exception here is printed and the rest of setup is skipped; for example, getExtras
		// returning null fails at the url lookup, yet updateFontSize still runs afterwards.
		try{			
			mScreenHelper = new ScreenHelper();
			mScreenHelper.checkOrientation(this);
			if (mScreenHelper.getScreenOrientation(this)==Configuration.ORIENTATION_LANDSCAPE) {
				isLandscapeMode = true;
			}
			
			mFragmentManager = getSupportFragmentManager();
			mFragmentHelper = new FragmentHelper();
			// The back stack is cleared before the menu replaces the left pane.
			if (isLandscapeMode) {
				mFragmentHelper.removeAllBackStack( mFragmentManager);
				mFragmentManager.beginTransaction().replace(R.id.signin_leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG").commit();
			}
			
			mWebView = (WebView) findViewById(R.id.news_webView1);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
			mWebView.getSettings().setUseWideViewPort(true);
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.getSettings().setSupportZoom(true);
			mWebView.getSettings().setLoadWithOverviewMode(true);
			mWebView.getSettings().setDomStorageEnabled(true);
			mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			// getDimension returns pixels, and dividing by density gives the WebView's default
			// font size: for example, 24 px at density 2.0 becomes 12.
			int webviewFontSize = (int)getResources().getDimension(R.dimen.cust_font_size_large);
			float scale = getResources().getDisplayMetrics().density;
			mWebView.getSettings().setDefaultFontSize((int)((webviewFontSize/scale)));
			mGlobal = (HkplMobileGlob)(getApplicationContext());
			
			mBackImageView = (ImageView) findViewById(R.id.top_bar_pop_up_back);
			// The back image's accessibility label follows CURRENT_LANG, defaulting to "en".
			if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
				mBackImageView.setContentDescription("返回");
			}
			else {
				mBackImageView.setContentDescription("back");
			}
			mTitleTextView  = (TextView) findViewById(R.id.top_bar_pop_up_title);
			top_bar_pop_up = (RelativeLayout) findViewById(R.id.top_bar_pop_up);
			mGlobal.MA_GetTemplateColor(top_bar_pop_up, true, false, "N");
						
			Bundle extras = getIntent().getExtras();
			String url = extras.getString("url");
			String title = extras.getString("title");
			
			// The dialog is dismissed in onPageFinished or onDestroy; when url is null nothing
			// loads, so it stays until onDestroy.
			mProgressBar = ProgressDialog.show(this, "", "Loading...");			

			mTitleTextView.setVisibility(View.VISIBLE);
			mTitleTextView.setText(title);
		
			if (url != null) {
			
				mWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						Log.i(TAG, "Processing webview url click...");
						view.loadUrl(url);
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						Log.i(TAG, "Finished loading URL: " + url);
						// Links load in this same view, so this callback can run again after the
						// dialog is gone; the check skips a second dismiss.
						if (mProgressBar.isShowing()) {
							mProgressBar.dismiss();
						}

					}

					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

						Log.e(TAG, "Error: " + description);

						// The OK button's listener does nothing, so the button only closes the
						// alert; the font is adjusted after show().
						alertDialog = new AlertDialog.Builder(HelpDetailsActivity.this).create();
						alertDialog.setTitle(getString(R.string.error));
						alertDialog.setMessage(description);
						alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						alertDialog.show();
						DisplayUtil util = new DisplayUtil(HelpDetailsActivity.this);
						util.updateDialogFont(alertDialog);
					}
				});


				mWebView.loadUrl(url);
			}
			
			mBackImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// overridePendingTransition(0, 0) right after finish() turns off the closing
					// animation.
					finish();
					overridePendingTransition(0, 0);
				}
			});			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		updateFontSize();
	}
	
	

	
	@Override
	protected void onDestroy() {
		// Dismisses a progress dialog still showing, for example when the page never finished
		// loading.
		if (mProgressBar != null && mProgressBar.isShowing()) {
			mProgressBar.dismiss();
		}
		super.onDestroy();
	}

	private void updateFontSize() {
		// The title font changes only when fontSizeDiff is nonzero.
		if (mGlobal.fontSizeDiff != 0) {
			DisplayUtil util = new DisplayUtil(this);
			util.changeFontSize(this.mTitleTextView);
		}
	}
}
