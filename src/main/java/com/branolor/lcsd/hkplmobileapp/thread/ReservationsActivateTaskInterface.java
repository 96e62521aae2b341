/*
 * Callbacks the listener implements; each receives the task's xmlResult string.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface ReservationsActivateTaskInterface {
    public void onReservationsActivateTaskCompleted(String res);
    public void onReservationsActivateTaskFailed(String res);
}
