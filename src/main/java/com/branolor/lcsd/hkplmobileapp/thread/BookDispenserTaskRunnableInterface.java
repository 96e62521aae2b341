/*
 * Callbacks a task exposes so its runnable can track threads and report outcomes.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface BookDispenserTaskRunnableInterface {
    public void setBookDispenserThread (Thread thread);
    void handleTaskState(int state);
    void onBackgroundTaskCompleted();
    void onBackgroundTaskFailed();
}
