/*
 * Shows a web page whose address comes from the "url" extra of the launching intent, and closes
 * when the back image is tapped. onCreate sets up the WebView and the back button's spoken label.
 * When a URL is present, it shows a "Loading..." dialog and installs a WebViewClient. That client
 * keeps link navigation inside the view, dismisses the dialog when a page finishes, and reports
 * load errors in an alert. The progress dialog and alertDialog fields are shared between onCreate
 * and those client callbacks.
 */
package com.branolor.lcsd.hkplmobileapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;

/**
 * Silences the lint warning caused by enabling JavaScript on the WebView in onCreate.
 */
@SuppressLint("SetJavaScriptEnabled")
public class LoadBalancerMaintenanceActivity extends Activity {

    public static final int REQUEST_CODE = 1;

    /**
     * Holds the error dialog built in onReceivedError; each new load error replaces the previous
     * reference.
     */
    protected AlertDialog alertDialog;

    protected String TAG;

    private ImageView mBackImageView;
    private WebView mWebView;
    private ProgressDialog mProgressBar;

    private ScreenHelper mScreenHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_load_balancer_maintenance);
        mScreenHelper = new ScreenHelper();
        mScreenHelper.checkOrientation(this);

        mWebView = findViewById(R.id.news_webView1);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // With wide viewport on, a page is laid out at its own viewport width and then zoomed out
        // to fit the screen width.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Compatibility mode lets an HTTPS page load some plain-HTTP resources, as that WebView
        // mode allows.
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        mBackImageView = findViewById(R.id.top_bar_pop_up_back);
        // Only the exact value "zh_TW" selects the Chinese label; a missing key falls back to
        // "en", and every other value gets the English label.
        if("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
            mBackImageView.setContentDescription("返回");
        } else {
            mBackImageView.setContentDescription("back");
        }

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String url = bundle.getString("url");
        // Without a url extra, no page loads and no progress dialog is created, so the
        // WebViewClient callbacks never touch a null dialog.
        if (url != null) {
            mProgressBar= ProgressDialog.show(this, "", "Loading...");
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    Log.i(TAG, "Processing webview url click...");

                    // Loading the URL here and returning true keeps every tapped link inside this
                    // WebView instead of handing it to another app.
                    view.loadUrl(url);
                    return true;
                }

                public void onPageFinished(WebView view, String url) {
                    Log.i(TAG, "Finished loading URL: " + url);
                    // onPageFinished fires for each page loaded, including later link clicks, so
                    // later calls find the dialog already dismissed.
                    if (mProgressBar.isShowing()) {
                        mProgressBar.dismiss();
                    }
                }

                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Log.e(TAG, "Error: " + description);

                    AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(LoadBalancerMaintenanceActivity.this);

                    alertDialog = alertDialogBuilder.create();
                    alertDialog.setTitle(getString(R.string.error));
                    alertDialog.setMessage(description);
                    alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //Do nothing in OK button
                        }
                    });

                    // The dialog's message and button views exist only after show(), so the
                    // lookups below must come after it.
                    alertDialog.show();

                    TextView textView = alertDialog.findViewById(android.R.id.message);
                    final float scale = getResources().getDisplayMetrics().density;
                    // getDimension returns pixels; dividing by density turns them back into dp for
                    // COMPLEX_UNIT_DIP. For example, 42 px on a density-3.0 screen gives 14 dp.
                    float mTextViewFontSize_mid = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / scale;

                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextViewFontSize_mid);

                    Button button1 = alertDialog.findViewById(android.R.id.button1);
                    button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextViewFontSize_mid);
                }
            });

            mWebView.loadUrl(url);
        }

        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Passing 0, 0 right after finish removes the closing animation.
                overridePendingTransition(0, 0);
            }
        });
    }
}
