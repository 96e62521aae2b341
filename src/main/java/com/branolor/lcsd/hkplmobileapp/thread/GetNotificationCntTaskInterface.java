package com.branolor.lcsd.hkplmobileapp.thread;

/**
 * The calling class must implement this interface in order to receive callbacks when notification count tasks are finished.
 */
public interface GetNotificationCntTaskInterface {
    
	/**
	 * Both callbacks run on the main thread. On completion dl is the response body, with every
	 * line ending in a newline.
	 */
	public void onGetNotificationCntTaskCompleted(String dl);
	
	public void onGetNotificationCntTaskFailed(String dl);
    
}
