/*
 * Callbacks, delivered on the main thread, for a cancel request's outcome.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface ReservationsCancelTaskInterface {
    
    public void onReservationsCancelTaskCompleted(String result);
    
    public void onReservationsCancelTaskFailed(String string);
}
