package com.branolor.lcsd.hkplmobileapp.thread;

/**
 * Callbacks a task exposes to its runnable and the manager's main-thread Handler.
 */
public interface MyListDetailsTaskRunnableInterface {

	 // Sets the Thread that this instance is running on
    void setMyListDetailsThread(Thread currentThread);

    // Defines the actions for each state of the object
    void handleTaskState(int state);
    
    void onBackgroundTaskCompleted();
    
    void onBackgroundTaskFailed();
}
