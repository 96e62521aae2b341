/*
 * Callbacks the listener implements to get a notification-update request's result text or failure.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface UpdateNotificationForGuestTaskInterface {
    public void onUpdateNotificationForGuestTaskCompleted(String result);

    public void onUpdateNotificationForGuestTaskFailed(String result);
}
