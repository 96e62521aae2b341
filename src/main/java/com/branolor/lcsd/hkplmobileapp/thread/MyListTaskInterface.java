/*
 * Receives my-list outcomes: the body and page on success, otherwise failure data.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface MyListTaskInterface {	
    public abstract void onMyListTaskCompleted(String res,String page);
    public abstract void onMyListTaskFailed(String res);
}
