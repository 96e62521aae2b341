/*
 * Receives the runnable's state codes and its worker thread; the manager's handler later calls the
 * two outcome methods.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface NewAdditionCategoryTaskRunnableInterface {
    void handleTaskState(int state);

    void setNewAdditionCategoryThread(Thread currentThread);

    void onBackgroundTaskCompleted();

    void onBackgroundTaskFailed();
}
