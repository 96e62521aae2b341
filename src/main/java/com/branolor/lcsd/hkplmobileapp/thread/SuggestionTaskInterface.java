package com.branolor.lcsd.hkplmobileapp.thread;

/**
 * Both callbacks run on the main thread. The failure result may be null.
 */
public interface SuggestionTaskInterface {
    // what action to perform when the suggestion task is completed
    void onSuggestionTaskCompleted(String result);

    // what action to perform when the suggestion task is failed
    void onSuggestionTaskFailed(String result);
}
