/*
 * Shows a map image by name in a zoomable WebView, with the name and a title passed in the
 * launching intent's extras. The image is loaded only when it lies inside the app's private files
 * directory and exists, and otherwise the WebView is left empty. In landscape the left pane also
 * holds the navigation menu. The close button finishes the activity without a transition.
 */
package com.branolor.lcsd.hkplmobileapp.libinfo;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;

import java.io.File;
import java.io.IOException;

public class StaticmapActivity extends FragmentActivity {

    /**
     * Set once in onCreate from the orientation reported by ScreenHelper; it decides whether the
     * navigation menu is added.
     */
    private boolean isLandscapeMode = false;

    private String address;
    private String imageName;
    private TextView mTitle = null;
    private WebView mWebView = null;
    private Button mBack = null;
    private ImageView mImage = null;

    private FragmentHelper mFragmentHelper;
    private ScreenHelper mScreenHelper;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_static_map);

        mScreenHelper = new ScreenHelper();
        mScreenHelper.checkOrientation(this);

        // Check if it is landscape mode
        if (mScreenHelper.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscapeMode = true;
        }

        mFragmentManager = getSupportFragmentManager();
        mFragmentHelper = new FragmentHelper();

        // Use FragmentHelper and NavigationMenuFragment in landscape mode
        if (isLandscapeMode) {
            // Clears the fragment back stack through FragmentHelper before placing a fresh
            // NavigationMenuFragment in the left pane.
            mFragmentHelper.removeAllBackStack(mFragmentManager);
            mFragmentManager.beginTransaction().replace(R.id.static_map_leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG").commit();
        }

        //Get the attached external resource.
        Bundle extras = getIntent().getExtras();
        // Both extras are expected: "paramTitle" becomes the title text and "paramName" is a file
        // name resolved against getFilesDir().
        address = extras.getString("paramTitle");
        imageName = extras.getString("paramName");
        mTitle = (TextView) findViewById(R.id.top_bar_static_map_title);
        mBack = (Button) findViewById(R.id.btn_close);
        // Only "zh_TW" gets the Chinese content description; every other value, including "zh_CN"
        // and the "en" default, gets "back".
        String lang = SysParams.getInstance().getString("CURRENT_LANG", "en");
        if("zh_TW".equals(lang)){
            mBack.setContentDescription("返回");
        } else {
            mBack.setContentDescription("back");
        }
        mWebView = (WebView) findViewById(R.id.staticmap_webView);

        // Allow User Zoom
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);


        mTitle.setText(address);
        //Load the image from local resource.
        File imageFile = new File(this.getFilesDir(), imageName);
        // Both checks must pass to load the file; e.g. a name like "../other.png" resolves outside
        // the files directory and is skipped.
        if (isInsideDirectory(this.getFilesDir(), imageFile) && imageFile.exists()) {
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.getSettings().setAllowContentAccess(true);
            mWebView.getSettings().setAllowFileAccess(true);
            mWebView.loadUrl("file:///" + imageFile.getAbsolutePath());
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the map screen and then suppresses the exit animation.
                finish();
                overridePendingTransition(0, 0);
            }
        });

        updateFontSize();

    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator is appended
     * so a sibling such as "files2/a" does not match the base "files", and the base directory
     * itself returns false. Any IOException also counts as outside.
     */
    private static boolean isInsideDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Applies DisplayUtil's font sizing to the title only; the WebView content is not affected.
     */
    private void updateFontSize() {

        DisplayUtil displayUtilHelper = new DisplayUtil(this);

        // title
        displayUtilHelper.changeFontSize(mTitle);

    }


}
