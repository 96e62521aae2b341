/*
 * Receives a payment request's response text on success or failure.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface PaymentRequestTaskInterface {
 
	void onPaymentRequestTaskCompleted(String xmlResult);	
	void onPaymentRequestTaskFailed(String xmlResult);
}
