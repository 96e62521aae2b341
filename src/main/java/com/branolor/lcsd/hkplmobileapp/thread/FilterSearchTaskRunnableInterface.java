/*
 * Links a filter-search task to its runnable and manager: it records the worker thread, takes
 * state codes and delivers the outcome.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface FilterSearchTaskRunnableInterface {
    void setFilterSearchThread(Thread thread);
    void handleTaskState(int MTask_completed);

    public void onBackgroundTaskCompleted();

    public void onBackgroundTaskFailed();
}
