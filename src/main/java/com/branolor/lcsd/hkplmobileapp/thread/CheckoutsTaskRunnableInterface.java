package com.branolor.lcsd.hkplmobileapp.thread;

/**
 * Implemented by CheckoutsTask. The runnable calls these from its pool thread.
 */
public interface CheckoutsTaskRunnableInterface {
	
	// Used to set the Thread that this task is running on
	void setCheckoutsThread(Thread thread);
	
	// Used to handle the current state of the task
	void handleTaskState (int state);
	void onBackgroundTaskCompleted();
	void onBackgroundTaskFailed();
	
}
