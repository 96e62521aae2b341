/*
 * Callbacks a guest task provides to its runnable and the manager's handler.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface UpdateNotificationForGuestTaskRunnableInterface {
	
	void handleTaskState(int state);
	
	void onBackgroundTaskCompleted();
	
	void onBackgroundTaskFailed();
	
	void setUpdateNotificationForGuestThread(Thread currentThread);
}
