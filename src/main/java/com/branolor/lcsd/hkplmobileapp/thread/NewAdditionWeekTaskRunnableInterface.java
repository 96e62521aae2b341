/*
 * Contract for a new-additions task: result callbacks, worker-thread tracking and state reporting.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface NewAdditionWeekTaskRunnableInterface {

	void onBackgroundTaskCompleted();
	 
	void onBackgroundTaskFailed();
	 
	void setNewAdditionWeekThread(Thread thread);
	 
	void handleTaskState(int state);
}
