/*
 * Screen helpers for an Activity. They sort the screen into one of four size buckets, pick font
 * sizes for a bucket, measure the shorter screen side and convert between pixels and dp.
 * getScreenSizeType produces the bucket that the three font size methods take as input. Several
 * orientation methods read values from the "app" SharedPreferences file.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class ScreenHelper {

    public static final int SCREENLAYOUT_SIZE_SMALL = Configuration.SCREENLAYOUT_SIZE_SMALL; // = 1
    public static final int SCREENLAYOUT_SIZE_NORMAL = Configuration.SCREENLAYOUT_SIZE_NORMAL; // = 2
    public static final int SCREENLAYOUT_SIZE_LARGE = Configuration.SCREENLAYOUT_SIZE_LARGE; // = 3
    public static final int SCREENLAYOUT_SIZE_XLARGE = Configuration.SCREENLAYOUT_SIZE_XLARGE; // = 4

    public int getScreenSizeType(Activity activity) {

        Configuration configuration = activity.getResources()
                .getConfiguration();
        // This is the fallback when reflection fails. Small survives the mask below, so a failed
        // read yields the small bucket.
        int screenLayout = Configuration.SCREENLAYOUT_SIZE_SMALL;
        try {
            // Reads Configuration.screenLayout through reflection. Any exception is swallowed and
            // the small default is kept.
            Field screenLayoutField = configuration.getClass().getDeclaredField("screenLayout");
            screenLayout = screenLayoutField.getInt(configuration);
        } catch (Exception e) {
        }
        // The mask keeps only the size bits and drops flags such as long-screen. For example, 0x22
        // masks to 2, the normal size.
        int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        int sizeType;
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            sizeType = SCREENLAYOUT_SIZE_SMALL;
        } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            sizeType = SCREENLAYOUT_SIZE_NORMAL;
        } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            sizeType = SCREENLAYOUT_SIZE_LARGE;
        } else {
            // Any value other than small, normal or large, including undefined (0), falls into the
            // xlarge bucket.
            sizeType = SCREENLAYOUT_SIZE_XLARGE;
        }
        return sizeType;

    }

    // return values PORTRAIT = 1;  LANDSCAPE = 2;
    public int getScreenOrientation(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        return 1;
    }

    public void checkOrientation(Activity activity) {

        SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper();
        String sharePreferenceName = "app";
        SharedPreferences sharedPreferences = activity.getSharedPreferences(sharePreferenceName, Context.MODE_PRIVATE);
        String sharePreferenceKeyLandscapeOK = "LandscapeOK";                            // for landscape allowed or not

        String LandscapeOK = sharedPreferences.getString(sharePreferenceKeyLandscapeOK, "N");
    }

    public int getSmallestWidth(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Returns the shorter side in pixels, so the result does not change with rotation. A 1080
        // by 1920 screen gives 1080.
        int smallestWidth = Math.min(width, height);
        return smallestWidth;
    }

    public float getSmallestWidthFloat(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float width = metrics.xdpi;
        float height = metrics.ydpi;
        // Returns the smaller of the horizontal and vertical physical densities in dots per inch,
        // not a pixel width. For example, xdpi 400 and ydpi 420 give 400.
        float smallestWidth = Math.min(width, height);
        return smallestWidth;
    }

    public float convertPixelsToDp(float px, Context context) {
        // Uses the system-wide display metrics from Resources.getSystem(), so the context argument
        // does not affect the result. At density 2.0, 300 px becomes 150 dp.
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / metrics.density;
        return dp;
    }

    public float convertDpToPixel(float dp, Context context) {
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertPixelsToDp using the same system metrics. At density 3.0, 16 dp
        // becomes 48 px, returned unrounded.
        float px = dp * metrics.density;
        return px;
    }

    public void lockOrientation(Activity activity) {

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper();
        String sharePreferenceName = "app";
        SharedPreferences sharedPreferences = activity.getSharedPreferences(sharePreferenceName, Context.MODE_PRIVATE);

        boolean isPhone = sharedPreferences.getString("isPhone", "N").equals("Y");
    }

    public void unlockOrientation(Activity activity) {

        SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper();
        String sharePreferenceName = "app";
        SharedPreferences sharedPreferences = activity.getSharedPreferences(sharePreferenceName, Context.MODE_PRIVATE);
        String sharePreferenceKeyLandscapeOK = "LandscapeOK";                            // for landscape allowed or not

        String LandscapeOK = sharedPreferences.getString(sharePreferenceKeyLandscapeOK, "N");
    }

    /**
     * Sizes run 15, 17, 19 and 21 from small to xlarge. Any other input falls back to 17, the
     * normal value.
     */
    public int getDefaultFontSize(int screenSizeType) {
        if (screenSizeType == ScreenHelper.SCREENLAYOUT_SIZE_SMALL) {
             return 15;
        } else if (screenSizeType == ScreenHelper.SCREENLAYOUT_SIZE_NORMAL) {
            return 17;
        } else if (screenSizeType == ScreenHelper.SCREENLAYOUT_SIZE_LARGE) {
            return 19;
        } else if (screenSizeType == ScreenHelper.SCREENLAYOUT_SIZE_XLARGE) {
            return 21;
        }
        return 17;
    }

    /**
     * Sizes are 18, 20, 24 and 26 by bucket, and unknown input gets 20. The maximum is therefore
     * above the default for every input.
     */
    public int getMaxFontSize(int screenSizeType) {
        if (screenSizeType == ScreenHelper.SCREENLAYOUT_SIZE_SMALL) {
            return 18;
        } else if (screenSizeType == ScreenHelper.SCREENLAYOUT_SIZE_NORMAL) {
            return 20;
        } else if (screenSizeType == ScreenHelper.SCREENLAYOUT_SIZE_LARGE) {
            return 24;
        } else if (screenSizeType == ScreenHelper.SCREENLAYOUT_SIZE_XLARGE) {
            return 26;
        }
        return 20;
    }

    /**
     * Sizes are 11, 13, 13 and 15 by bucket, so normal and large share a minimum. Unknown input
     * gets 13, which is below the default of 17.
     */
    public int getMinFontSize(int screenSizeType) {
        if (screenSizeType == ScreenHelper.SCREENLAYOUT_SIZE_SMALL) {
            return 11;
        } else if (screenSizeType == ScreenHelper.SCREENLAYOUT_SIZE_NORMAL) {
            return 13;
        } else if (screenSizeType == ScreenHelper.SCREENLAYOUT_SIZE_LARGE) {
            return 13;
        } else if (screenSizeType == ScreenHelper.SCREENLAYOUT_SIZE_XLARGE) {
            return 15;
        }
        return 13;
    }
}
