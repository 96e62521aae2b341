package com.branolor.lcsd.hkplmobileapp.thread;

/**
 * Callbacks for the suggestion runnable. handleTaskState receives 0 for started, 1 for completed,
 * 2 for failed.
 */
public interface SuggestionTaskRunnableInterface {
    // Sets the Thread that this instance is running on
    void setSuggestionThread(Thread currentThread);

    // Defines the actions for each state of the SuggestionTask instance.
    void handleTaskState(int state);

    // notify that background task has been completed
    void onBackgroundTaskCompleted();

    // notify that background task has been failed
    void onBackgroundTaskFailed();

}
