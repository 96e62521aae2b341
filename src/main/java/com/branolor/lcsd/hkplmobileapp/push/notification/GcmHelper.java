package com.branolor.lcsd.hkplmobileapp.push.notification;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Checks for Play services and keeps the registration ID in the "app" preferences, the same file
 * the receiver and the intent service use.
 */
public class GcmHelper {
	
	private Context context;
	
	private Activity activity;
    
    static final String TAG = "GCM";
    
    private AtomicInteger msgId = new AtomicInteger();
    private SharedPreferences prefs;
    private SharedPreferencesHelper mPrefsHelper;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    
    private String regid = "";
    
    private HkplMobileGlob mGlobal;
    
    public GcmHelper(Activity act) {
    	this.activity = act;
    	this.mPrefsHelper = new SharedPreferencesHelper();
    	this.context = act.getBaseContext();
        mGlobal = ((HkplMobileGlob)act.getApplicationContext());
    }
    
    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    public boolean checkPlayServices() {
        // Returns true only on SUCCESS. A recoverable error shows the system dialog, whose result
        // comes back with request code 9000; both failure branches return false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                return false;
            }
            return false;
        }
        return true;
    }
    

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    public void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        String storedToken = prefs.getString("registration_id", "");
        // Unlike the receiver, this always overwrites the old ID, even with an empty string or
        // with the same value as the new one.
        editor.putString("old_registration_id", storedToken);
        editor.putString("registration_id", regId);
        // The version is stored so that getRegistrationId can discard the ID after an app update.
        editor.putInt("appVersion", appVersion);
        editor.commit();


        // The globals are read back after the commit, so they match what was stored.
        mGlobal.oldApnToken = prefs.getString("old_registration_id","");
        mGlobal.newApnToken = prefs.getString("registration_id", "");
    }
    
    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    public String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.equals("")) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        if (registeredVersion != getAppVersion(context)) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }
    
    /**
     * @return the application's version code.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
    /**
     * @return Application's {@code SharedPreferences}.
     */
    public SharedPreferences getGcmPreferences(Context context) {
        // Always reads the activity's "app" file.
        return activity.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    public void sendRegistrationIdToBackend() {
    }
}
