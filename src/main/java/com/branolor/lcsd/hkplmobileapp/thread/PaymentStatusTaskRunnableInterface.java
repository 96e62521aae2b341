package com.branolor.lcsd.hkplmobileapp.thread;

/**
 * Callbacks used by PaymentStatusTaskRunnable to report its state and thread
 * to the owning task.
 */
public interface PaymentStatusTaskRunnableInterface {
	/**
	 * Perform work based on the task status. This method, which is
	 * thread-safe, can be used coordinate interaction with a calling Thread.
	 */
	void handleTaskState(int state);

	/**
	 * Stores the current Thread in the instance of this class
	 */
	void setPaymentStatusThread(Thread thread);
	
	/**
	 * calls when the background task is completed
	 */
	void onBackgroundTaskCompleted();
	
	/**
	 * calls when the background task is failed
	 */
	void onBackgroundTaskFailed();
}
