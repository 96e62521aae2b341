/*
 * Task hooks: runnable reports state and thread; handler triggers completion or failure callbacks.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface ReserveItemTaskRunnableInterface {
	
    void handleTaskState(int state);
    void onBackgroundTaskCompleted();
    void onBackgroundTaskFailed();
	void setReserveItemThread(Thread thread);


}
