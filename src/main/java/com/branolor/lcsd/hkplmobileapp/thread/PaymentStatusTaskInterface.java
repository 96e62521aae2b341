/*
 * Listener that receives the result text of a payment status query, called on the main thread.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface PaymentStatusTaskInterface {
	void onPaymentStatusTaskCompleted(String xmlResult);
	void onPaymentStatusTaskFailed(String xmlResult);
}
