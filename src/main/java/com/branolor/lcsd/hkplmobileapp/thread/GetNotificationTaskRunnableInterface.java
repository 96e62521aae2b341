package com.branolor.lcsd.hkplmobileapp.thread;

/**
 * This interface is class that can handle downloading of XML in the background.
 *
 */
public interface GetNotificationTaskRunnableInterface {
	//inner interface for GetNotificationTaskInterface 
	void setGetNotificationThread(Thread currentThread);
	/**
	 * Receives the runnable's TASK_* codes. Implementations translate them for their manager.
	 */
	void handleTaskState(int state);
	//methods for GetNotificationTask
	void onBackgroundTaskCompleted();
	void onBackgroundTaskFailed();

}
