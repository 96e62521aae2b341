/*
 * Callbacks a listener implements to get a transaction-history request's outcome and result text.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface TransactionHistoryTaskInterface {
    public void onTransactionHistoryTaskCompleted(String result);
    public void onTransactionHistoryTaskFailed(String result);
}
