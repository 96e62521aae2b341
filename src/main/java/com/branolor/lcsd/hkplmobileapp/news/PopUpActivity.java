/*
 * Shows a web page whose address arrives in the launching intent's "url" extra, inside a WebView
 * below a coloured top bar with a back button. In landscape orientation it also puts a
 * NavigationMenuFragment into the left pane after clearing the back stack. When a network is
 * reported and a URL is given, a custom WebViewClient keeps ordinary links inside the WebView and
 * passes PDF, Word and Excel links to an external app or an online document viewer. The same
 * client hides the spinner when a page finishes and shows an error dialog when a load fails.
 * Without a network, an alert is shown, and completing it through the DialogHelperInterface
 * callback closes the activity.
 */
package com.branolor.lcsd.hkplmobileapp.news;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;

public class PopUpActivity extends FragmentActivity implements DialogHelperInterface {

    private WebView mWebView;
    private ImageView mBackImageView;
    protected AlertDialog alertDialog;
    protected String TAG;
    private AlertDialog mNetworkErrorDialog;
    private SharedPreferences mPrefs;
    private DialogHelper mDialogHelper;
    private NetworkHelper mNetworkHelper;
    private ProgressBar mProgressBar;
    /**
     * Static, so it is shared across instances; each onCreate assigns it again.
     */
    private static HkplMobileGlob mGlobal;
    private ScreenHelper mScreenHelper;
    private String lang;

    private RelativeLayout top_bar_pop_up;


    /**
     * Defaults to false and is set only for landscape orientation in onCreate.
     */
    private boolean isLandscapeMode;
    private FragmentManager mFragmentManager;
    private FragmentHelper mFragmentHelper;
    private SharedPreferencesHelper mPrefsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_up);
        mNetworkHelper = new NetworkHelper();
        mDialogHelper = new DialogHelper(this);
        mScreenHelper = new ScreenHelper();
        mScreenHelper.checkOrientation(this);
        // The cast requires the application context to be a HkplMobileGlob instance.
        mGlobal = (HkplMobileGlob) getApplicationContext();

        //tablet
        if (mScreenHelper.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
            // Orientation is sampled only here, so the layout choice below reflects the
            // orientation at creation time.
            isLandscapeMode = true;
        }
        mFragmentManager = getSupportFragmentManager();
        mFragmentHelper = new FragmentHelper();

        //if tablet, inflate the fragment of navigationMenu
        if (isLandscapeMode) {
            mFragmentHelper.removeAllBackStack(mFragmentManager);
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

            NavigationMenuFragment navigationMenuFragment = new NavigationMenuFragment();
            // replace swaps out whatever fragment occupies signin_leftpane, and the tag lets the
            // menu be looked up later.
            fragmentTransaction.replace(R.id.signin_leftpane, navigationMenuFragment, "NAVIGATION_MENU_TAG");
            fragmentTransaction.commit();
        }


        mWebView = (WebView) findViewById(R.id.news_webView1);
        mWebView.setWebChromeClient(new WebChromeClient());
        // JavaScript here and DOM storage below are enabled so that pages relying on scripts and
        // web storage can run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // Overview mode together with a wide viewport opens pages zoomed out to the screen width,
        // and built-in zoom lets the user zoom back in.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setDomStorageEnabled(true);
        // Compatibility mode lets an HTTPS page load some HTTP sub-resources, under the WebView's
        // own rules.
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        top_bar_pop_up = (RelativeLayout) findViewById(R.id.top_bar_pop_up);

        //Obtain back button
        mBackImageView = (ImageView) findViewById(R.id.top_bar_pop_up_back);
        String lang = SysParams.getInstance().getString("CURRENT_LANG", "en");
        if("zh_TW".equals(lang)){
            mBackImageView.setContentDescription("返回");
        }else {
            mBackImageView.setContentDescription("back");
        }
        mProgressBar = (ProgressBar) findViewById(R.id.pop_up_top_bar_loading);
        // getExtras() is dereferenced directly, so the activity must be started with extras; a
        // missing "url" key gives null and skips loading.
        String mUrl = getIntent().getExtras().getString("url");

        // The spinner is hidden only by onPageFinished, so it stays visible when there is no
        // network or no URL.
        mProgressBar.setVisibility(View.VISIBLE);
        // Runs after top_bar_pop_up is looked up, because it passes that view to the global colour
        // template.
        SetColorTemplate();
        if (mNetworkHelper.isNetworkConnected(this)) {
            if (mUrl != null) {
                mWebView.setWebViewClient(new android.webkit.WebViewClient() {
                    // Every link click is handled here and returns true, so the WebView never
                    // follows a link by itself; ordinary links are loaded explicitly.
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Log.i(TAG, "Processing webview url click...");
                        // Matching uses the lowercase ending, so "REPORT.PDF" counts, but a URL
                        // with a query string after ".pdf" does not.
                        if (url.toLowerCase().endsWith(".pdf")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(url), "application/pdf");
                            // resolveActivity returns null when no installed app handles the type;
                            // the file then opens in an online document viewer by prefixing the
                            // address.
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            } else {
                                view.loadUrl("https://docs.google.com/viewer?url=" + url);
                            }
                        } else if (url.toLowerCase().endsWith(".doc") || url.toLowerCase().endsWith(".docx")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // .doc and .docx share the application/msword type.
                            intent.setDataAndType(Uri.parse(url), "application/msword");
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            } else {
                                view.loadUrl("https://docs.google.com/viewer?url=" + url);
                            }
                        } else if (url.toLowerCase().endsWith(".xls") || url.toLowerCase().endsWith(".xlsx")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // .xls and .xlsx share the application/vnd.ms-excel type.
                            intent.setDataAndType(Uri.parse(url), "application/vnd.ms-excel");
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            } else {
                                view.loadUrl("https://docs.google.com/viewer?url=" + url);
                            }
                        } else {
                            // Any other link loads in the same WebView.
                            view.loadUrl(url);
                        }
                        return true;
                    }

                    // Runs for every finished page, including later link loads; nothing shows the
                    // spinner again afterwards.
                    public void onPageFinished(WebView view, String url) {
                        Log.i(TAG, "Finished loading URL: " + url);
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }

                    // This older callback takes an int error code; each failure creates a new
                    // dialog in the alertDialog field whose OK button only closes it.
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        Log.e(TAG, "Error: " + description);
                        alertDialog = new AlertDialog.Builder(PopUpActivity.this).create();
                        alertDialog.setTitle(getString(R.string.error));
                        alertDialog.setMessage(description);
                        alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.show();
                    }
                });
                mWebView.loadUrl(mUrl);
            }
        } else {
            // DialogHelper was given this activity as its DialogHelperInterface;
            // onAlertDialogCompleted below dismisses this dialog and finishes the activity.
            mNetworkErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
            mNetworkErrorDialog.show();
            // Applied after show(), since an AlertDialog builds its views only when shown.
            new DisplayUtil(this).updateDialogFont(mNetworkErrorDialog);
        }

        //Back button closes the pop-up
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops any page still loading before the activity closes.
                mWebView.stopLoading();
                finish();
                overridePendingTransition(0, 0);
            }
        });

        updateFontSize();


    }

    private void updateFontSize() {
        // The title is resized only when the shared fontSizeDiff is non-zero; at 0 it keeps the
        // layout's size.
        if (mGlobal.fontSizeDiff != 0) {
            DisplayUtil mDisplayUtil = new DisplayUtil(this);
            mDisplayUtil.changeFontSize(findViewById(R.id.top_bar_pop_up_title));
        }
    }

    private void dismissDialog() {
        if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dismissed here without finishing, unlike onAlertDialogCompleted.
        dismissDialog();
    }

    @Override
    public void onAlertDialogCompleted() {
        // Finishes only when the no-connection dialog exists, so this has no effect after a normal
        // page load.
        if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
            finish();
        }
    }

    @Override
    public void onConfirmDialogCompleted(boolean answer) {

    }


    public void SetColorTemplate() {
        mGlobal.MA_GetTemplateColor(top_bar_pop_up, true, false, "N");
    }
}
