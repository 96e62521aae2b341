/*
 * Result callbacks for one account request, invoked on the main thread.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface AccountTaskInterface {
    void onAccountTaskCompleted(String res);
    void onAccountTaskFailed(String res);
}
