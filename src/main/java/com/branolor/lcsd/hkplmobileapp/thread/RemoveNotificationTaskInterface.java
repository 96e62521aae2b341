/*
 * Callbacks that the Activity or Fragment starting a removal must implement.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface RemoveNotificationTaskInterface 
{
	void onRemoveNotificationTaskCompleted(String result);
	void onRemoveNotificationTaskFailed(String result);
}
