/*
 * Worker-to-task calls: state reports, thread registration and result callbacks.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface AccountTaskRunnableInterface {
    void handleTaskState(int state);

    void setAccountThread(Thread thread);

    void onBackgroundTaskCompleted();

    void onBackgroundTaskFailed();
}
