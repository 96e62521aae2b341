/*
 * Callbacks a ChangePWDTask invokes on the main thread with the response text.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface ChangePWDTaskInterface {
    void onChangePWDTaskCompleted(String loginResponse);
    void onChangePWDTaskFailed(String loginResponse);
}
