package com.branolor.lcsd.hkplmobileapp.thread;

/**
 * An interface that defines methods that ImageTask implements, through which
 * an ImageTaskRunnable reports back to its task.
 */
public interface ImageTaskRunnableInterface {
	
	public void setImageThread(Thread currentThread);
	/**
	 * Receives ImageTaskRunnable's TASK_STARTED, TASK_COMPLETED or TASK_FAILED (0, 1, 2).
	 */
	public void handleTaskState(int state);
	public void onBackgroundTaskCompleted();
}
