/*
 * Callback receiving the account-check response text from ValidateAccountTask.
 */
package com.branolor.lcsd.hkplmobileapp.asynctask;

public interface ValidateAccountTaskInterface {
    void onValidateAccountTaskCompleted(String _result);
}
