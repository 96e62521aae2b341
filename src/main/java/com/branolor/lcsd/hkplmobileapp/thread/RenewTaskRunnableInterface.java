/*
 * Task methods the runnable and manager call: state, worker thread, result delivery.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface RenewTaskRunnableInterface {
    public void handleTaskState(int state);
    public void setRenewThread(Thread thread) ;
    public void onBackgroundTaskCompleted();
    public void onBackgroundTaskFailed();
}
