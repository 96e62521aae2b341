/*
 * Callbacks a SignInTask invokes with its stored result on success or failure.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface SignInTaskInterface {
    void onSignInTaskCompleted(String newResult);
    void onSignInTaskFailed(String newResult);
}
