package com.branolor.lcsd.hkplmobileapp.thread;

/**
 * This interface defines the communication between the library map task and the LibraryMapTask object that instantiates it.
 */
public interface LibraryMapTaskRunnableInterface
{

	/**
	 * Sets the Thread that this instance of Runnable is executing on.
	 * @param currentThread the current Thread
	 */
	void setLibraryMapThread(Thread currentThread);


	/**
	 * Defines the actions for each state of the Runnable instance
	 * @param taskState The current state code
	 */
	void handleTaskState(int taskState);

    /**
     * Hooks for reporting the task's final outcome; LibraryMapTask forwards them to its listener.
     */
    void onBackgroundTaskCompleted ();

    void onBackgroundTaskFailed ();

}
