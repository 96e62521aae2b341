/*
 * Registers the device with Google Cloud Messaging for sender_id on a background thread and passes
 * the registration ID to an activity or fragment listener on the UI thread. If registration throws
 * IOException, the ID held in GcmBroadcastReceiver.regId is returned instead.
 */
package com.branolor.lcsd.hkplmobileapp.asynctask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.push.notification.GcmBroadcastReceiver;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class RegisterGcmTask extends AsyncTask<String, Integer, String> {
    private static final String TAG = "Reg GCM";
    AtomicInteger msgId = new AtomicInteger();
    private HkplMobileGlob mGlobal;
    private GoogleCloudMessaging gcm;
    private Context context;
    private String sender_id;
    private RegisterGcmTaskInterface listener;

    /**
     * act must implement RegisterGcmTaskInterface, or the cast throws ClassCastException. The
     * fragment form below has the same rule.
     */
    public RegisterGcmTask(GoogleCloudMessaging gcm, Context context, String sender_id, Activity act) {
        super();
        this.gcm = gcm;
        this.context = context;
        this.sender_id = sender_id;
        listener = (RegisterGcmTaskInterface) act;
    }

    public RegisterGcmTask(GoogleCloudMessaging gcm, Context context, String sender_id, Fragment frag) {
        super();
        this.gcm = gcm;
        this.context = context;
        this.sender_id = sender_id;
        listener = (RegisterGcmTaskInterface) frag;
    }

    /**
     * Ignores params. sender_id from the constructor selects the registration.
     */
    @Override
    protected String doInBackground(String... params) {
        String msg = "";
        String regId;
        try {
            // A null gcm is fetched from context, so callers may pass null.
            if (gcm == null) {
                gcm = GoogleCloudMessaging.getInstance(context);
            }
            regId = gcm.register(sender_id);
            msg = "Device registered, registration ID=" + regId;
        } catch (IOException ex) {
            msg = "Error :" + ex.getMessage();
            // Fall back to the ID held by the broadcast receiver
            return GcmBroadcastReceiver.regId;
        }
        return regId;
    }

    @Override
    protected void onPostExecute(String msg) {
        // Runs on the UI thread with the new registration ID or the receiver's fallback value.
        listener.onRegisterGcmTaskCompleted(msg);
    }
}
