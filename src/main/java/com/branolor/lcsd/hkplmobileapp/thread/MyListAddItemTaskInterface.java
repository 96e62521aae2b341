/*
 * Callbacks through which the listening activity or fragment receives the add-item response body.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface MyListAddItemTaskInterface {
	public void onMyListAddItemTaskCompleted(String result);
	public void onMyListAddItemTaskFailed(String result);
}
