/*
 * Hooks a cancel task offers its runnable: state reporting, outcome callbacks and recording the
 * worker thread.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface ReservationsCancelTaskRunnableInterface {

	void handleTaskState(
	        int state);

	void onBackgroundTaskFailed();

	void onBackgroundTaskCompleted();

	void setReservationsCancelThread(Thread thread);
}
