/*
 * Declares the thread registration, state reporting and completion or failure callbacks a
 * background task exposes.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface MyListRemoveItemTaskRunnableInterface {

    void onBackgroundTaskCompleted();
    
    void onBackgroundTaskFailed();
    
    void handleTaskState(int state);

    void setMyListThread(Thread currentThread);
}
