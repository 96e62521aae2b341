/*
 * Background IntentService that fetches the Firebase messaging token, subscribes the device to the
 * notiChannel topic, then sends an empty local broadcast to signal that registration has ended.
 * onCreate makes it a foreground service before onHandleIntent runs on the worker thread. A
 * failure in getting the token or subscribing is logged, and the completion broadcast still
 * follows.
 */
package com.branolor.lcsd.hkplmobileapp.push.notification;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.branolor.lcsd.hkplmobileapp.R;

import com.google.android.gms.iid.InstanceID;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

  private static final String TAG = "RegIntentService";

  private static final String[] TOPICS = {"global"};

  @Override
  public void onCreate() {
    super.onCreate();
    // A service launched with startForegroundService must call startForeground soon after, or the
    // system stops the app. The notification needs the channel StartActivity creates and an icon.
    startForeground(1, new NotificationCompat.Builder(this, NotificationChannelConstants.CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification).build());
  }

  /**
   * IntentService uses this name for its worker thread.
   */
  public RegistrationIntentService() {
    super(TAG);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    SharedPreferences sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(this);

    try {
      InstanceID instanceID = InstanceID.getInstance(this);
      // getToken returns null until a token exists; the toString below then throws, and the catch
      // skips the topic subscription.
      String token = FirebaseInstanceId.getInstance().getToken();

      Log.i(TAG, "GCM Registration Token received");

      // Only the token's length is logged, not its value.
      Log.i(TAG, "Token length: " + token.toString().length());
      sendRegistrationToServer(token);
      subscribeTopics(token);

    } catch (Exception e) {
      // Any failure is logged at debug level only, and the completion broadcast below still goes
      // out.
      Log.d(TAG, "Failed to complete token refresh", e);
    }

    Intent registrationComplete = new Intent();

    LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
  }

  private void subscribeTopics(String token) throws IOException {
    FirebaseMessaging pubSub = FirebaseMessaging.getInstance();
    for (String topic : TOPICS) {
      pubSub.subscribeToTopic("notiChannel");
    }
  }

  private void sendRegistrationToServer(String token) {
  }
}
