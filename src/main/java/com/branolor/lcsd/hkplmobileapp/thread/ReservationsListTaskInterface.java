/*
 * Main-thread callbacks that receive a reservations list request's stored response text.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface ReservationsListTaskInterface {

	void onReservationsListTaskCompleted(String result);

	void onReservationsListTaskFailed(String mChkResult);
}
