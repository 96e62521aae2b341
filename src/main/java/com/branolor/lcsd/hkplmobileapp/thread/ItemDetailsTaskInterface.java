/*
 * Main-thread callbacks the Activity or Fragment given to ItemDetailsTask must implement.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface ItemDetailsTaskInterface {
	public void onItemDetailsTaskCompleted(String xml);
	public void onItemDetailsTaskFailed(String xml);
}
