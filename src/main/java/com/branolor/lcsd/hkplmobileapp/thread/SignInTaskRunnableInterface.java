package com.branolor.lcsd.hkplmobileapp.thread;

public interface SignInTaskRunnableInterface {
	//Sets the sign-in task's thread  
	void setSignInThread(Thread thread);  
	  
	//Handles the sign-in task with the current task state  
	void handleTaskState(int state);  
	

	/**
	 * Called on the main thread once the sign-in request succeeded.
	 */
	void onBackgroundTaskCompleted();
	  
	void onBackgroundTaskFailed();
}
