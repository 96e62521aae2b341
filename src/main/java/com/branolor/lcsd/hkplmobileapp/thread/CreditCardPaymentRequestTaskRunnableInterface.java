/*
 * Calls a task accepts from its runnable: record the worker thread, report a state, and give the
 * final success or failure callback.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface CreditCardPaymentRequestTaskRunnableInterface {

	void setPaymentRequestThread(Thread currentThread);

	void handleTaskState(int stateCreditCardPaymentRequestTaskRunnableTaskCompleted);

	void onBackgroundTaskCompleted();

	void onBackgroundTaskFailed();
}
