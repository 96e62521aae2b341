/*
 * Contract for a notification task: the runnable reports state and records its thread, and the
 * handler calls completion and failure callbacks.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface UpdateNotificationTaskRunnableInterface {
	
	public abstract void handleTaskState(int state);
	public abstract void setUpdateNotificationThread(Thread currentThread);
	public abstract void onBackgroundTaskCompleted();
    public abstract void onBackgroundTaskFailed();
	
}
