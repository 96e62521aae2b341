/*
 * Callbacks the runnable uses on its task: state reports, thread recording and delivering the
 * outcome.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface RemoveNotificationTaskRunnableInterface {
	
	public void handleTaskState(int state);
	
	public void setRemoveNotificationThread(Thread thread);
	
	void onBackgroundTaskCompleted();	
	
	void onBackgroundTaskFailed();
	
}
