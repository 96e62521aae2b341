/*
 * Callbacks the caller implements; they run on the main looper and receive the category response
 * text.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface NewAdditionCategoryTaskInterface {
    void onNewAdditionCategoryTaskCompleted(String result);

    void onNewAdditionCategoryTaskFailed(String result);
}
