package com.branolor.lcsd.hkplmobileapp.thread;

/**
 * Implemented by RemoveApnTokenTask. The runnable reports its state through it, and the manager's
 * main-thread handler calls the two callbacks.
 */
public interface RemoveApnTokenTaskRunnableInterface {

	/**
	 * Perform work based on the task status. This method, which is
	 * thread-safe, can be used coordinate interaction with a calling Thread.
	 */
	void handleTaskState(int state);

	/**
	 * Stores the current Thread in the instance of this class
	 */
	void setRemoveApnTokenThread(Thread thread);
	
	/**
	 * calls when the background task is completed
	 */
	void onBackgroundTaskCompleted();
	
	/**
	 * calls when the background task is failed
	 */
	void onBackgroundTaskFailed();
}
