/*
 * Callbacks that a LibraryMapTask delivers with its result on the main thread.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface LibraryMapTaskInterface {
    void onLibraryMapTaskCompleted(String result);
    void onLibraryMapTaskFailed(String result);
}
