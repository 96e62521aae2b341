/*
 * Called on the main thread with the task's stored response text.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface GetNotificationTaskInterface {
	void onGetNotificationTaskCompleted(String xmlResult);
	void onGetNotificationTaskFailed(String xmlResult);
}
