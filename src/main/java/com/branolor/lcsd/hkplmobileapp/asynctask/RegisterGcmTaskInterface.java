/*
 * Callback receiving the registration ID from RegisterGcmTask once it finishes.
 */
package com.branolor.lcsd.hkplmobileapp.asynctask;

public interface RegisterGcmTaskInterface {
    void onRegisterGcmTaskCompleted(String _result);
}
