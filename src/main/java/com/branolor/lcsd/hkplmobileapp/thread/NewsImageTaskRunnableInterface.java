/*
 * Callbacks a background news-image task uses to report state and thread.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface NewsImageTaskRunnableInterface {
 
	void handleTaskState(int state);
    void onBackgroundTaskCompleted();
    void setNewsImageThread(Thread currentThread);
}
