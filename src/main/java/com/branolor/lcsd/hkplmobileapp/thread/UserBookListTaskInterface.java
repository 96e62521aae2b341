/*
 * Listener a screen implements to receive a book-list response or failure.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface UserBookListTaskInterface {
	
    public void onUserBookListTaskCompleted(String result);
    public void onUserBookListTaskFailed(String result);
 
}
