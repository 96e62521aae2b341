/*
 * Hooks ReservationsListTask implements so its runnable can report state and record its thread.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface ReservationsListTaskRunnableInterface {

	void handleTaskState(
	        int state);

	void onBackgroundTaskFailed();

	void onBackgroundTaskCompleted();

	void setReservationsListThread(Thread thread);
}
