package com.branolor.lcsd.hkplmobileapp.thread;

/**
 * The interface that defines methods used by the Runnable that runs a lib news notification task.
 *
 */
public interface GetLibNewsNotificationTaskRunnableInterface {

	/**
     * The Runnable calls this method to set the current Thread
     * @param currentThread an instance of the current Thread
     */
    void setGetLibNewsNotificationThread(Thread currentThread);

    /**
     * The Runnable calls this method to indicate its current status.
     * 
     * @param state the current state of the task
     */
    void handleTaskState(int state);

	/**
	 * Paired with the TASK_COMPLETED state reported by the runnable.
	 */
	void onBackgroundTaskCompleted();

	/**
	 * Paired with the TASK_FAILED state reported by the runnable.
	 */
	void onBackgroundTaskFailed();
}
