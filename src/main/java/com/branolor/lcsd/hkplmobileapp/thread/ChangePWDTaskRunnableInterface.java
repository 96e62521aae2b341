package com.branolor.lcsd.hkplmobileapp.thread;

/**
 * Callbacks the password-change runnable drives. State values are that runnable's TASK_ constants.
 */
public interface ChangePWDTaskRunnableInterface {
	
	// Used to set the Thread that this task is running on
	void setChangePWDThread(Thread thread);
	
	// Used to handle the current state of the task
	void handleTaskState (int state);
	void onBackgroundTaskCompleted();
	void onBackgroundTaskFailed();
	
}
