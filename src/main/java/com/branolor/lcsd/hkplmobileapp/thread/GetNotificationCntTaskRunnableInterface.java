package com.branolor.lcsd.hkplmobileapp.thread;

/**
 * The interface that defines methods used by the Runnable that runs a notification count task.
 *
 */
public interface GetNotificationCntTaskRunnableInterface {

	/**
     * The Runnable calls this method to set the current Thread
     * @param currentThread an instance of the current Thread
     */
    void setGetNotificationCntThread(Thread currentThread);

    /**
     * The Runnable calls this method to indicate its current status.
     * @param state the current state of the task
     */
    void handleTaskState(int state);

    //handle completed task message
    void onBackgroundTaskCompleted();

    //handle failed task message
    void onBackgroundTaskFailed();
}
