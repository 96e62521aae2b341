/*
 * Firebase messaging service that passes a new messaging token to an APNTokenInterface listener.
 * The activity given to the constructor becomes the listener and must implement that interface, or
 * the cast throws ClassCastException; instances made with the no-argument constructor have no
 * listener, so tokens are not passed on.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import android.app.Activity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * class for getting token for notification through FCM
 *
 */
public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseIIDService";
    public APNTokenInterface mListener;

    public MyFirebaseInstanceIDService(){};
    public MyFirebaseInstanceIDService(Activity activity) {
        mListener = (APNTokenInterface) activity;
    }
    @Override
    public void onNewToken(String refreshedToken) {
        String token = FirebaseInstanceId.getInstance().getToken();
        sendRegistrationToServer(token);
    }

    /**
     * Hands the token to the listener when one is set and does nothing otherwise.
     */
    private void sendRegistrationToServer(String token) {
        if (mListener!=null)
            mListener.onTokenReceived(token);
    }


}
