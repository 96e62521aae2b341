package com.branolor.lcsd.hkplmobileapp.thread;

/**
 * Interface for handling of runtime state changes.
 */
public interface MyListAddItemTaskRunnableInterface {
	/**
	 * Methods the runnable calls on its owning task. The manager delivers the completion pair on
	 * the main thread.
	 */
	void setMyListAddItemThread(Thread currentThread);

	void handleTaskState(int state);

	void onBackgroundTaskCompleted();
	void onBackgroundTaskFailed();
}
