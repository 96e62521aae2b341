package com.branolor.lcsd.hkplmobileapp.push.notification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;

/**
 * Saves any registration ID it receives, then forwards every intent to GcmIntentService.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	public static String regId;
	
	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Explicitly specify that GcmIntentService will handle the intent.
		ComponentName comp = new ComponentName(context.getPackageName(),
                GcmIntentService.class.getName());
		
		Bundle extras = intent.getExtras();
		// Assumes the intent carries extras; getExtras returns null when it carries none.
		String regID = extras.getString("registration_id");
		
		if (regID != null && !regID.equals("")) {
			Log.d("BroadCastReceiver", "RegId: " + regID);
			regId = regID;
			HkplMobileGlob glob = ((HkplMobileGlob)context.getApplicationContext());
			glob.newApnToken = regId;
			
			
		    // Save Google Reg Id to SharedPreferences
		    SharedPreferencesHelper prefsHelper = new SharedPreferencesHelper();
		    SharedPreferences prefs = context.getSharedPreferences("app", Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = prefs.edit();
	
		    // Get token from SharedPreferences
		    String storedToken = prefs.getString("registration_id", "");
		    // If the token received is different with the one stored in
		    // SharedPreferences
		    if (!storedToken.equals(regID))
		    {
		      // Save token to old_token
		      if (!storedToken.equals("")) {
		        editor.putString("old_registration_id", storedToken);
		      }
	
		      // Store the updated
		      // registration ID.
		      editor.putString("registration_id", regID);
		      // commit writes synchronously, so the IDs are saved before the service starts.
		      editor.commit();
		    }
		}
		
        // Start the service, keeping the device awake while it is launching.
        context.startForegroundService((intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
	}

}
