/*
 * Receives a payment-method request's response text on success or failure.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface PaymentMethodTaskInterface {
 
    void onPaymentMethodTaskCompleted(String xmlResult);	
    void onPaymentMethodTaskFailed(String xmlResult);
}
