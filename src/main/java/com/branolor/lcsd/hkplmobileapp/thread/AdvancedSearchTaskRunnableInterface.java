/*
 * Hooks a runnable uses to record its worker thread, report state, and deliver results.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

// advanced Search task interface
public interface AdvancedSearchTaskRunnableInterface
{
    void setAdvancedSearchThread(Thread thread);
    void handleTaskState(int state);
    void onBackgroundTaskCompleted();
    void onBackgroundTaskFailed();
}
