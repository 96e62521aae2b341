/*
 * Methods through which a worker thread and the main-thread handler drive a payment request task.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface PaymentRequestTaskRunnableInterface {
    void setPaymentRequestThread(Thread thread);
    void handleTaskState(int state);
    void onBackgroundTaskCompleted();
    void onBackgroundTaskFailed();
}
