package com.branolor.lcsd.hkplmobileapp.thread;

/**
 * ItemCopiesTaskRunnableInterface defines the methods of ItemCopiesTask
 *	that are called by ItemCopiesTaskRunnable.
 */
public interface ItemCopiesTaskRunnableInterface {

	/* call TaskRunnable to set current thread */
	void setItemCopiesThread(Thread currentThread);

	/* 
	 * Reports the current status of the task:
	 * TASK_STARTED, TASK_COMPLETED or TASK_FAILED
	 */
	void handleTaskState(int state);
	
    // perform callback when completed
	public void onBackgroundTaskCompleted();
	
	// perform callback failed
	public void onBackgroundTaskFailed();
}
