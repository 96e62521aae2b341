package com.branolor.lcsd.hkplmobileapp.thread;

/**
 * Callbacks used by the search runnable. handleTaskState takes the runnable's codes: 0 for
 * started, 1 for completed, 2 for failed.
 */
public interface SimpleSearchTaskRunnableInterface {
    // Sets the Thread that this instance is running on
    void setSimpleSearchThread(Thread currentThread);

    // Defines the actions for each state of the SimpleSearchTask instance.
    void handleTaskState(int state);

    // notify that background task has been completed
    void onBackgroundTaskCompleted();

    // notify that background task has been failed
    void onBackgroundTaskFailed();

}
