/*
 * Hooks through which the runnable and the manager drive a payment-method task.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface PaymentMethodTaskRunnableInterface {
 
	void handleTaskState(int state);
	void setPaymentMethodThread(Thread thread);
	void onBackgroundTaskCompleted();
	void onBackgroundTaskFailed();
}
