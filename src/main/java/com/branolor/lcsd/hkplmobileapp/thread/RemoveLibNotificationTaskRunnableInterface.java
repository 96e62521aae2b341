package com.branolor.lcsd.hkplmobileapp.thread;

/**
 * Implemented by the task so the runnable can report state and register its thread without
 * referring to the manager.
 */
public interface RemoveLibNotificationTaskRunnableInterface {
	// Analog to the onPostExecute() method in AsyncTask
	public void onBackgroundTaskCompleted();
	
	// Analog to the onPostExecute() method in AsyncTask in the case of failure
	public void onBackgroundTaskFailed();

	/**
	 * Called with the worker thread at the start of run() and with null in its finally block.
	 */
	public void setRemoveLibNotificationThread(Thread currentThread);	

	public void handleTaskState(int state);

}
