/*
 * Lets the worker runnable report its state codes and its running thread to the task that owns it.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface NewAdditionBookTaskRunnableInterface {
    void handleTaskState(int state);

    void setNewAdditionBookThread(Thread currentThread);

    void onBackgroundTaskCompleted();

    void onBackgroundTaskFailed();
}
