/*
 * Declares the state, thread and result callbacks MyListRemoveLstTask exposes to its runnable and
 * manager.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface MyListRemoveLstTaskRunnableInterface {

    void onBackgroundTaskCompleted();
    
    void onBackgroundTaskFailed();
    
    void handleTaskState(int state);

    void setMyListThread(Thread currentThread);
}
