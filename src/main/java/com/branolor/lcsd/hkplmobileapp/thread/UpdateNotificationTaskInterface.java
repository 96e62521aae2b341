package com.branolor.lcsd.hkplmobileapp.thread;

/**
 * Implemented by the Activity or Fragment passed to UpdateNotificationTask; both constructors cast
 * to this type.
 */
public interface UpdateNotificationTaskInterface {
	/**Knows what to do after the task is finished.
	 * @param result result is the string value of the result.
	 */
	void onUpdateNotificationTaskCompleted(String result);
	
	/**
	 * Called if an error occurs while the thread is running
	 * @param result result is the string value of the result.
	 */
	void onUpdateNotificationTaskFailed(String result);
}
