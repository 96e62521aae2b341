/*
 * Handles the push intents that GcmBroadcastReceiver hands over, running each on IntentService's
 * worker thread while the service stays in the foreground. A registration id in the extras is
 * copied into the application object. An ordinary message becomes either a news notification that
 * opens the sent URL in a browser, or a notification that opens NotificationListActivity with the
 * patron name. Each ordinary message also bumps a static counter, sets a received flag in the
 * "app" preferences and sends a local broadcast so screens can refresh; send-error and deleted
 * types post the raw extras as text.
 */
package com.branolor.lcsd.hkplmobileapp.push.notification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.infosettings.NotificationListActivity;

import java.net.URLDecoder;
import java.util.Random;

public class GcmIntentService extends IntentService {
	
    public static final String TAG = "GCM Demo";
    /**
     * Counter that both notification methods increment before use. It starts at 1, so counter
     * values begin at 2 and stay apart from the foreground id 1; being static, it resets when the
     * process restarts.
     */
    public static int NOTIFICATION_ID = 1;

    /**
     * Counts the ordinary messages handled since the process started; here it is only logged.
     */
    public static int noticeCount = 0;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // GcmBroadcastReceiver starts this with startForegroundService, so every message type,
        // not only the one that posts through sendNotification, must call startForeground soon.
        startForeground(1, new NotificationCompat.Builder(this, NotificationChannelConstants.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification).build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        
        // This check runs before the message type is read, so a registration intent still updates
        // the global token.
        if (extras.containsKey("registration_id")) {
        	HkplMobileGlob	mGlobal = ((HkplMobileGlob)this.getApplication());
        	mGlobal.newApnToken = extras.getString("registration_id");
        	Log.i("gcmIntent", "GCM Intent registrationId: " + mGlobal.newApnToken);
        }
        
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that GCM will be
             * extended in the future with new message types, just ignore any message types you're
             * not interested in, or that you don't recognize.
             */
            try {
                // The error and deleted types reuse sendNotification with empty patron values, so
                // tapping these notifications also opens the list screen.
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    sendNotification("Send error: " + extras.toString(), "", "");
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    sendNotification("Deleted messages on server: " +
                            extras.toString(), "", "");

                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                    ++noticeCount;

                    SharedPreferencesHelper prefsHelper = new SharedPreferencesHelper();
                    SharedPreferences prefs = getSharedPreferences("app", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();  // get sharedpreference editor

                    if (extras != null) {
                        String patron_nm = "";

                        if(extras.getString("patron") != null){
                            // The one-argument URLDecoder.decode uses the platform default
                            // charset; e.g. "a%20b" becomes "a b".
                            patron_nm = URLDecoder.decode(extras.getString("patron"));
                        }

                        String notificationType = extras.getString("type");

                        if ("LibraryNews".equals(notificationType)) {
                            // If the "message" or "URL" extra is missing, decode throws; the catch
                            // below swallows it, so neither a notification nor the broadcast is
                            // sent.
                            sendLibNewsNotification(URLDecoder.decode(extras.getString("message")), URLDecoder.decode(extras.getString("URL")));

                            prefs.getInt("receivedPushLibNewsNotificationCount", 0);
                            // Stores 1 rather than a running total, so this key acts as a received
                            // flag.
                            editor.putInt("receivedPushLibNewsNotificationCount", 1);
                            editor.apply();
                        } else {
                            //If type is <blank>
                            sendNotification(URLDecoder.decode(extras.getString("message")), (patron_nm==null)?"":patron_nm, patron_nm);

                            prefs.getInt("receivedPushNotificationCount", 0);
                            editor.putInt("receivedPushNotificationCount", 1);
                            editor.apply();

                        }
                    }

                    Log.i(TAG, "Received: " + extras.toString());
                    Log.i(TAG, "COUNT: " + noticeCount);

                    // Sent for every ordinary message, whichever notification type was posted.
                    Intent update = new Intent("receivedNotificationCountUpdate");
                    update.putExtra("messageCounterUpdate", true);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(update);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg, String patron, String patron_nm) {
        // The incremented value becomes the PendingIntent request code, so each notification keeps
        // its own PendingIntent and patron extra.
        NOTIFICATION_ID = NOTIFICATION_ID + 1;
        NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);


        Bundle bundle = new Bundle();
        bundle.putString("NotificationPatron",patron_nm);

        Intent notificationIntent = new Intent(this, NotificationListActivity.class);

        notificationIntent.putExtras(bundle);
        // A unique action per intent keeps Intent.filterEquals from matching an earlier intent,
        // which would let an existing PendingIntent be reused.
        notificationIntent.setAction(Long.toString(System.currentTimeMillis()));

        PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        String NOTIFICATION_CHANNEL_ID = "20180724";

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(getString(R.string.NotiContentTitle))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setAutoCancel(true)
                        .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);

        // The posted id is random in 1000..9998, separate from the counter used as the request
        // code.
        int mNotificationId = new Random().nextInt(8999) + 1000;

        mNotificationManager.notify(mNotificationId, mBuilder.build());

        Log.d(TAG, "I eat Oreo!");
        // The foreground notification (ID 1, first set in onCreate) now shows this message.
        startForeground(1, mBuilder.build());
    }


    /**
     * Builds a notification whose tap opens imageURL in a browser. Here the counter supplies the
     * notification id while the request code stays 0; PendingIntents for different URLs still
     * differ by their data.
     */
    private void sendLibNewsNotification(String message, String imageURL) {
        NOTIFICATION_ID = NOTIFICATION_ID + 1;


        //This will open browser so that the user can get to the correct location.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(imageURL));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 , intent, PendingIntent.FLAG_IMMUTABLE);

        String NOTIFICATION_CHANNEL_ID = "20180724";

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(true)
                        .setContentText(message)
                        .setContentIntent(pendingIntent);

        Notification notification = mBuilder.build();


        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Unlike sendNotification, this leaves the foreground notification as it was.
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }
}
