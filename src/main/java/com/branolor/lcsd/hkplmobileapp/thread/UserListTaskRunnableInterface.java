/*
 * Callbacks a list runnable uses to record its thread and report states.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface UserListTaskRunnableInterface {
	
	void setUserListThread(Thread thread);
	void onBackgroundTaskCompleted();
	void onBackgroundTaskFailed();
	void handleTaskState(int state);
}
