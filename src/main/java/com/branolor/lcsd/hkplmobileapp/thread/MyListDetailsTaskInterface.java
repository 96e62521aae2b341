/*
 * Callbacks through which the listener receives the list-details result, with itemInPage passed on
 * completion.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface MyListDetailsTaskInterface {
	public void onMyListDetailsTaskCompleted(String result, String itemInPage);
	public void onMyListDetailsTaskFailed(String result);
}
