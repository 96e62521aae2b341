/*
 * Declares callbacks for recording a worker thread, reporting completion or failure, and handling
 * integer states.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface UserBookListTaskRunnableInterface {
	
	void setUserBookListThread(Thread thread);
	void onBackgroundTaskCompleted();
	void onBackgroundTaskFailed();
	void handleTaskState(int state);

}
