/*
 * Methods the worker runnable calls on its task to record its thread and report state.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface ReservationsModifyTaskRunnableInterface {

    void setReservationsModifyThread(Thread currentThread);
	void handleTaskState(int state);
	void onBackgroundTaskCompleted();
	void onBackgroundTaskFailed();

}
