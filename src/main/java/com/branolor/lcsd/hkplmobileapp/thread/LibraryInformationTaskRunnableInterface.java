package com.branolor.lcsd.hkplmobileapp.thread;

/**
 * This interface defines the communication between the library descriptor task and the LibraryInformationTask object that instantiates it.
 */
public interface LibraryInformationTaskRunnableInterface
{

	/**
	 * Sets the Thread that this instance of Runnable is executing on.
	 * @param currentThread the current Thread
	 */
	void setLibraryInformationThread(Thread currentThread);


	/**
	 * Defines the actions for each state of the Runnable instance
	 * @param taskState The current state code
	 */
	void handleTaskState(int taskState);

    /**
     * Hooks for reporting the task's final outcome, one for success and one for failure.
     */
    void onBackgroundTaskCompleted ();

    void onBackgroundTaskFailed ();

}
