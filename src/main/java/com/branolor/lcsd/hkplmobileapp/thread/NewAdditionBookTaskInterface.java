/*
 * Receives new-addition results: the response text, or the failure data.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface NewAdditionBookTaskInterface {
    public abstract void onNewAdditionBookTaskCompleted(String res);
    public abstract void onNewAdditionBookTaskFailed(String res);
}
