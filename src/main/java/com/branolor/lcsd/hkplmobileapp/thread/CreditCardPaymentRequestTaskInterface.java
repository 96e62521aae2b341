/*
 * Callbacks through which a screen receives a payment request's response text, on success or on
 * failure.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface CreditCardPaymentRequestTaskInterface {
	public void onCreditCardPaymentRequestTaskCompleted(String result);

	public void onCreditCardPaymentRequestTaskFailed(String result);
}
