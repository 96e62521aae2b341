/*
 * Turns each incoming Firebase data message into a system notification, then broadcasts a local
 * intent so listeners can refresh their message counts. onMessageReceived URL-decodes the type,
 * patron and message fields. A LibraryNews type goes to sendLibNewsNotification, which opens the
 * message's URL. Any other type goes to sendNotification, which opens NotificationListActivity
 * with the patron attached. Both paths bump the shared static NOTIFICATION_ID and post to the
 * channel named in NotificationChannelConstants.
 */
package com.branolor.lcsd.hkplmobileapp.push.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.infosettings.NotificationListActivity;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MyGcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyGcmListenerService";
    /**
     * A static counter, raised before each notification, so it keeps counting when the service
     * is created again. It gives each content PendingIntent its own request code, starting at 2.
     */
    public static int NOTIFICATION_ID = 1;
    public static final String CHANNEL_ID = "GCM_ID";
    private static final String CHANNEL_NAME = "GCM_NAME";
    private static final String CHANNEL_DESCRIPTION = "GCM_NOTIFICATION";

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onMessageReceived(RemoteMessage message) {

        super.onMessageReceived(message);

        String from = message.getFrom();
        // The payload comes back as a raw Map, so each value is read as an Object and turned into
        // a String with toString before decoding.
        Map data = message.getData();

        // Both default to empty, so a message without a type takes the else branch, and one
        // without a patron adds nothing to the tag or the extra.
        String notificationType = "";
        String notificationPatron = "";

        if (data.containsKey("patron")) {
            // The one-argument URLDecoder.decode uses the platform default charset and turns plus
            // signs into spaces, so patron%20A+1 decodes to patron A 1.
            notificationPatron = URLDecoder.decode(data.get("patron").toString());
        }

        if (data.containsKey("type")) {
            notificationType = URLDecoder.decode(data.get("type").toString());
        }

        // This branch reads message and URL without checking for them, so a LibraryNews payload
        // must carry both; a missing key gives null, and toString then throws.
        if (notificationType.equals("LibraryNews")) {
            sendLibNewsNotification(URLDecoder.decode(data
                    .get("message").toString()),URLDecoder.decode(data
                    .get("URL").toString()));
        } else {
            // Other types notify only when a message is present, but the count broadcast below is
            // sent either way.
            if (data.containsKey("message")) {
                sendNotification(URLDecoder.decode(data
                        .get("message").toString()), notificationType + notificationPatron, notificationPatron);
            }
        }

        // Tells Home to refresh its counts, as GcmIntentService does for the legacy path.
        Intent update = new Intent("receivedNotificationCountUpdate");
        update.putExtra("messageCounterUpdate", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(update);

        if (from.startsWith("/topics/")) {
        }
    }

    /**
     * Shows a message that opens NotificationListActivity, passing the patron in the
     * NotificationPatron extra; the notification id is random, while the PendingIntent request
     * code comes from NOTIFICATION_ID.
     */
    private void sendNotification(String message, String tag, String patron) {
        NOTIFICATION_ID = NOTIFICATION_ID + 1;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Bundle patronType = new Bundle();

        patronType.putString("NotificationPatron", patron);
        Intent intent = new Intent(this, NotificationListActivity.class);
        intent.putExtras(patronType);
        // A fresh action per call makes this Intent differ under filterEquals from earlier ones,
        // so FLAG_UPDATE_CURRENT cannot overwrite the patron extra of a notification still
        // showing.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        // Android 12 and later require each PendingIntent to state its mutability, hence
        // FLAG_IMMUTABLE; FLAG_UPDATE_CURRENT replaces extras only when a matching PendingIntent
        // already exists.
        int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent, flag);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NotificationChannelConstants.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.NotiContentTitle))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentText(message);
        notificationBuilder.setContentIntent(pendingIntent);

        Random rand = new Random();
        // nextInt(8999) returns 0 to 8998, so ids fall in 1000 to 9998; separate messages stack
        // rather than replace each other unless two draws collide.
        int x = rand.nextInt(8999) + 1000;
        notificationManager.notify(x, notificationBuilder.build());
    }

    private boolean applicationInForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        ActivityManager.RunningAppProcessInfo currentRunningProcess = runningAppProcesses.get(0);
        String currentMainActivityName = currentRunningProcess.processName;
        return currentMainActivityName.equalsIgnoreCase(this.getPackageName());
    }


    /**
     * Shows library news under the app name; tapping opens the URL with ACTION_VIEW in whatever
     * app handles it, in a new task, since a PendingIntent starts its activity outside any
     * existing one.
     */
    private void sendLibNewsNotification(String message, String URL) {
        NOTIFICATION_ID = NOTIFICATION_ID+1;
        Intent redirectIntent=new Intent(Intent.ACTION_VIEW);
        redirectIntent.setData(Uri.parse(URL));
        redirectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // Request code 0 is shared, but the URL is part of the intent match, so different links
        // get separate PendingIntents while a repeated link reuses and updates one.
        PendingIntent pendingRedirectIntent=PendingIntent.getActivity(this, 0, redirectIntent, flag);
        Notification n  = new NotificationCompat.Builder(this,NotificationChannelConstants.CHANNEL_ID).setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentText(message)
                .setContentIntent(pendingRedirectIntent)
                .build();
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Unlike sendNotification, the id here is the counter itself, so each news item gets its
        // own notification.
        notificationManager.notify(NOTIFICATION_ID, n);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private NotificationChannel createNotificationChannel() {
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
        channel.setDescription(CHANNEL_DESCRIPTION);

        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
        return channel;
    }
}
