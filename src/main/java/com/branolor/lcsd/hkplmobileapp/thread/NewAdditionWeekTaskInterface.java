/*
 * Callbacks the caller implements; the week task passes its stored response text to them.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface NewAdditionWeekTaskInterface {
    void onNewAdditionWeekTaskCompleted(String result);

    void onNewAdditionWeekTaskFailed(String result);
}
