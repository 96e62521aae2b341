/*
 * Callbacks through which a screen receives a filter search's result text or learns of its
 * failure.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface FilterSearchTaskInterface {
	public void onFilterSearchTaskCompleted(String result);
	public void onFilterSearchTaskFailed(String result);
}
