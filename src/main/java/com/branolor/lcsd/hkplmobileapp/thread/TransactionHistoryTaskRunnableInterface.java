/*
 * Calls a task exposes to its runnable for thread tracking, state reports and result delivery.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface TransactionHistoryTaskRunnableInterface {
    void setTransactionHistoryThread(Thread currentThread);
    void handleTaskState(int state);
    public void onBackgroundTaskCompleted();
    public void onBackgroundTaskFailed();
}
