/*
 * Callbacks a task offers its runnable and manager: reporting state, tracking the worker thread,
 * and delivering the result.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface MyListTaskRunnableInterface {
	public abstract void onBackgroundTaskCompleted();
	public abstract void onBackgroundTaskFailed();
	public abstract void setMyListThread(Thread thread);	
	public abstract void handleTaskState(int state);
	
}
