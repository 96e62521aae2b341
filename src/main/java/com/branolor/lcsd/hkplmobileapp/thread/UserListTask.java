/*
 * Holds one user-list request: its language, URL, listener and the text the worker fetched. A
 * UserListTaskRunnable calls setUserListThread and handleTaskState from a pool thread.
 * handleTaskState turns those codes into UserListTaskManager codes. The manager posts them to a
 * main-thread Handler, which calls onBackgroundTaskCompleted or onBackgroundTaskFailed. Those
 * methods forward xmlResult to the listener.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import org.apache.http.client.methods.HttpPost;

public class UserListTask implements UserListTaskRunnableInterface {
	Thread mThreadThis;
	private String language;
	private UserListTaskInterface listener;
    private Runnable mUserListTaskRunnable;
    /**
     * Static, so every UserListTask shares it; constructors and initializeUserListTask reassign
     * it, and the thread accessors lock on it.
     */
    private static UserListTaskManager mUserListTaskManager;
    private HttpPost httppost;
    private String xmlResult, url;
    private Thread mCurrentThread;
	
	public UserListTask(String language, Activity activity){
        this.language = language;
        // Throws ClassCastException unless the activity implements UserListTaskInterface.
        this.listener = (UserListTaskInterface) activity;
        mUserListTaskRunnable = new UserListTaskRunnable(this);    
        
        mUserListTaskManager = UserListTaskManager.getInstance();

    }
	
	public UserListTask(String language, Fragment fragment){
        this.language = language;
        this.listener = (UserListTaskInterface) fragment;
        mUserListTaskRunnable = new UserListTaskRunnable(this);    
        
        mUserListTaskManager = UserListTaskManager.getInstance();

    }
	
	/**
	 * Sets only the manager and URL; language and listener keep the values from the constructor or
	 * setLanguage.
	 */
	public void initializeUserListTask(UserListTaskManager userListManager, String url){
		
        mUserListTaskManager = userListManager;
        this.url = url;

    }
	
	@Override
	public void setUserListThread(Thread thread) {
        setCurrentThread(thread);
    }

    @Override
    public void handleTaskState(int state) {
    	int outState;
        switch (state) {

            case UserListTaskRunnable.TASK_COMPLETED:
            	outState = UserListTaskManager.TASK_COMPLETED;
            break;

            case UserListTaskRunnable.TASK_FAILED:
            	outState = UserListTaskManager.TASK_FAILED;
            break;

            default:
            	outState = UserListTaskManager.TASK_STARTED;
            break;
        }
        // Passes the translated state on to the manager
        handleState(outState);
    }

	void handleState(int state) {
        /*
         * Passes both the current UserListTask object and the state to the
         * UserListTaskManager object
         */
		mUserListTaskManager.handleState(this, state);
    }
	
	Runnable getUserListTaskRunnable() {
        return mUserListTaskRunnable;
    }
	
	 public Thread getCurrentThread() {
	        // Locks on the shared manager so the worker's write and other threads' reads see the
	        // same value.
	        synchronized (mUserListTaskManager) {
	            return mCurrentThread;
	        }
	    }

	    public void setCurrentThread(Thread thread) {
	        synchronized (mUserListTaskManager) {
	            mCurrentThread = thread;
	        }
	    }
	    
	    public String getLanguage(){
	    	return this.language;
	    }

	    public void setLanguage(String language){
	    	this.language = language;
	    }

	    public UserListTaskInterface getListener(){
	    	return this.listener;
	    }
	    
	    public HttpPost getHttppost(){
	    	return this.httppost;
	    }

	    public String getUrl(){
	    	return this.url;
	    }
	    
	    public void setUrl(String url){
	    	this.url = url;
	    }
	    
	    public String getXmlResult(){
	    	return this.xmlResult;
	    }
	    
	    public void setXmlResult(String xmlResult){
	    	this.xmlResult = xmlResult;
	    }

	    @Override
	    public void onBackgroundTaskCompleted(){
	    	// Runs on the main thread via the manager's Handler, after the runnable has stored the
	    	// result.
	    	listener.onUserListTaskCompleted(this.xmlResult);
	    }

	    @Override
	    public void onBackgroundTaskFailed(){
		    // The runnable stores no result on failure, so this passes the earlier value, null for
		    // a new task.
		    listener.onUserListTaskFailed(this.xmlResult);
	    }

}
