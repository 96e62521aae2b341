/*
 * Channel constants; the notification builders in this package post to CHANNEL_ID, so on Android O
 * and later that channel must exist before they run.
 */
package com.branolor.lcsd.hkplmobileapp.push.notification;

import android.app.NotificationManager;

import com.google.android.gms.gcm.GcmListenerService;

public class NotificationChannelConstants extends GcmListenerService {
    public static final CharSequence name = "My Library Notification";
    public static final String CHANNEL_ID = "20180724";
    public static final String description = "My Library Notification";
    public static final int importance = NotificationManager.IMPORTANCE_HIGH;
}
