/*
 * Callbacks the requesting activity or fragment implements, run on the main thread when the
 * request ends.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface RemoveLibNotificationTaskInterface {
	
	void onRemoveLibNotificationTaskCompleted(String result);
	
	void onRemoveLibNotificationTaskFailed(String result);
	
}
