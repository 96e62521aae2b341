/*
 * Carries one book-list request and routes its progress between the background runnable, the
 * manager and a UI listener. Each task builds its own UserBookListTaskRunnable in its constructor;
 * the runnable reads the request fields, stores the response with setXmlResult and reports
 * runnable codes. handleTaskState turns these codes into manager codes and passes them to the
 * manager, whose main-thread Handler then calls onBackgroundTaskCompleted or
 * onBackgroundTaskFailed to forward xmlResult to the listener. The running thread is read and
 * written under the manager's lock.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import org.apache.http.client.methods.HttpPost;

public class UserBookListTask implements UserBookListTaskRunnableInterface{
	
	/**
	 * This field is static, so every task shares one manager reference; each constructor and
	 * initializeUserBookListTask reassign it.
	 */
	private static UserBookListTaskManager sUserBookListTaskManager;
    private String url;
    private Runnable mUserBookListTaskRunnable;
    private HttpPost httppost;
    private String fkey;
    private int page;
    private String language;
    private String xmlResult;
    private UserBookListTaskInterface listener;
    private Thread mCurrentThread;
    Thread mThreadThis;
    public UserBookListTask(String fkey, int page, String language, Activity activity) {
		this.fkey = fkey;
		this.page = page;
		this.language = language;
		// The activity must implement UserBookListTaskInterface, or this cast throws
		// ClassCastException.
		this.listener = (UserBookListTaskInterface)activity;

		// Each task gets its own runnable, which holds a reference back to this task.
		mUserBookListTaskRunnable = new UserBookListTaskRunnable(this);
		sUserBookListTaskManager = UserBookListTaskManager.getInstance();
    }
    public UserBookListTask(String fkey, int page, String language, Fragment fragment) {
		this.fkey = fkey;
		this.page = page;
		this.language = language;
		this.listener = (UserBookListTaskInterface)fragment;

		mUserBookListTaskRunnable = new UserBookListTaskRunnable(this);
		sUserBookListTaskManager = UserBookListTaskManager.getInstance();
    }
    public void initializeUserBookListTask(UserBookListTaskManager userBookListTaskManager, String url) {
    	sUserBookListTaskManager = userBookListTaskManager;
        this.url = url;
    }
    
    @Override
    public void handleTaskState(int state) {
        int outState;

        // Converts the runnable state to the manager state
        switch (state) {
            case UserBookListTaskRunnable.TASK_COMPLETED:
                outState = UserBookListTaskManager.TASK_COMPLETED;
                break;

            case UserBookListTaskRunnable.TASK_FAILED:
                outState = UserBookListTaskManager.TASK_FAILED;
                break;

            default:
                outState = UserBookListTaskManager.TASK_STARTED;
                break;
        }

        // Calls the generalized state method
        handleState(outState);
    }
    @Override
    public void setUserBookListThread(Thread currentThread) {
        setCurrentThread(currentThread);
    }
    void handleState(int state) {
        sUserBookListTaskManager.handleState(this, state);
    }
    Runnable getUserBookListTaskRunnable() {
        return mUserBookListTaskRunnable;
    }
    /**
     * Locks on the manager, the same lock cancelAll holds, so the read sees the latest thread the
     * runnable set.
     */
    public Thread getCurrentThread() {
        synchronized(sUserBookListTaskManager) {
            return mCurrentThread;
        }
    }
    public void setCurrentThread(Thread thread) {
        synchronized(sUserBookListTaskManager) {
            mCurrentThread = thread;
        }
    }
	public String getFkey() {
		return fkey;
	}
	public void setFkey(String fkey) {
		this.fkey = fkey;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public UserBookListTaskInterface getListener() {
		return listener;
	}
	public HttpPost getHttppost() {
		return httppost;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getXmlResult() {
		return xmlResult;
	}
	public void setXmlResult(String xmlResult) {
		this.xmlResult = xmlResult;
	}
	
	
	@Override
    public void onBackgroundTaskCompleted(){
    	listener.onUserBookListTaskCompleted(xmlResult);
    }
    /**
     * The runnable stores no result on failure, so the listener gets the last stored value, which
     * is null for a task that never completed.
     */
    @Override
    public void onBackgroundTaskFailed(){
    	listener.onUserBookListTaskFailed(xmlResult);
    }
}
