/*
 * Callbacks a listener implements to receive the notification response on success or failure.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface GetLibNewsNotificationTaskInterface {

    public void onGetLibNewsNotificationTaskCompleted(String result);

    public void onGetLibNewsNotificationTaskFailed(String result);
}
