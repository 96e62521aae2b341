/*
 * Listener callbacks receiving a request's result text on completion or failure.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface MyListRemoveLstTaskInterface {
	public void onMyListRemoveLstTaskCompleted(String res);
	public void onMyListRemoveLstTaskFailed(String res);
}
