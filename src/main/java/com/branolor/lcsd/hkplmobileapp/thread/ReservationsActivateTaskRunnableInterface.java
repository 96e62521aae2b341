/*
 * Contract between an activation runnable, its task and the manager: state reports, thread
 * registration and outcome notifications.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface ReservationsActivateTaskRunnableInterface {
    
    public void handleTaskState(int state);
    
    public void onBackgroundTaskCompleted();
    
    public void onBackgroundTaskFailed();
    
    public void setReservationsActivateThread(Thread thread);
}
