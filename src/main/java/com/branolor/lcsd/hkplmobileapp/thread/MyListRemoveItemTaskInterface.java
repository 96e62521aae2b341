/*
 * Callbacks the remove-item task invokes on the main thread with xmlResult.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface MyListRemoveItemTaskInterface {
	void onMyListRemoveItemTaskCompleted(String result);
	void onMyListRemoveItemTaskFailed(String result);
}
