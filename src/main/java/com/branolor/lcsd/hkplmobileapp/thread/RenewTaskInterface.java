/*
 * Callbacks a renewal listener implements, each given the task's xmlResult.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface RenewTaskInterface {
    public void onRenewTaskCompleted(String res);
    public void onRenewTaskFailed(String res);
}
