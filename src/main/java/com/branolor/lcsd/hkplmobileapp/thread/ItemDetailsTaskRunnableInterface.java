/*
 * The background runnable reports its state and thread here; the manager's main-thread Handler
 * calls the two completion hooks.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface ItemDetailsTaskRunnableInterface {
	void handleTaskState(int state);
	
	void setItemDetailsThread(Thread thread);

	void onBackgroundTaskCompleted();

	void onBackgroundTaskFailed();
}
