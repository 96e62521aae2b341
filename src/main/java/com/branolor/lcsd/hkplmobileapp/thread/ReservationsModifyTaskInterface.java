package com.branolor.lcsd.hkplmobileapp.thread;

public interface ReservationsModifyTaskInterface {
	/**
	 * Invoked on the main thread with the non-empty response body.
	 */
	void onReservationsModifyTaskCompleted(String returnStatus);
	/**
	 * A callback that the ReservationsModifyTask invokes if the request fails.
	 * @param returnStatus The result received, if any
	 */
	void onReservationsModifyTaskFailed(String returnStatus);

	}
