/*
 * Holds a new-additions query (fkey, page, language, doLatest) and relays state the same way
 * MyListTask does. The constructor builds a NewAdditionBookTaskRunnable. handleTaskState forwards
 * to NewAdditionBookTaskManager, whose main-looper handler calls back onBackgroundTaskCompleted or
 * onBackgroundTaskFailed to hand xmlResult to the listener. Unlike MyListTask, no credentials,
 * date or token are computed here. The URL arrives through initializeNewAdditionBookTask, which
 * must run before execution.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import org.apache.http.client.methods.HttpPost;

public class NewAdditionBookTask implements NewAdditionBookTaskRunnableInterface{
	private Runnable mNewAdditionBookTaskRunnable;
	private Thread mCurrentThread;
	Thread mThreadThis;
	private String xmlResult;
    private HttpPost httppost;
	private String url;
	private NewAdditionBookTaskInterface listener;
	private String fkey;
	private int page;
	private String language;
	private boolean doLatest;
	private static NewAdditionBookTaskManager sNewAdditionBookTaskManager;

	/**
	 * The activity must implement NewAdditionBookTaskInterface, or the cast throws
	 * ClassCastException.
	 */
	public NewAdditionBookTask(String fkey, int page, String language, boolean doLatest, Activity activity) {
		this.fkey = fkey;
		this.page = page;
		this.language = language;
		listener = (NewAdditionBookTaskInterface) activity;
		this.doLatest = doLatest;
		mNewAdditionBookTaskRunnable = new NewAdditionBookTaskRunnable(this);        
		sNewAdditionBookTaskManager = NewAdditionBookTaskManager.getInstance();
	}

	/**
	 * The fragment itself, not its activity, must implement the listener interface.
	 */
	public NewAdditionBookTask(String fkey, int page, String language, boolean doLatest, Fragment fragment) {
		this.fkey = fkey;
		this.page = page;
		this.language = language;
		listener = (NewAdditionBookTaskInterface) fragment;
		this.doLatest = doLatest;
		mNewAdditionBookTaskRunnable = new NewAdditionBookTaskRunnable(this);        
		sNewAdditionBookTaskManager = NewAdditionBookTaskManager.getInstance();
	}

	/**
	 * The manager calls this right before submitting the runnable. It stores the target url and
	 * the manager that receives state reports.
	 */
	void initializeNewAdditionBookTask(NewAdditionBookTaskManager qman, String url) {
		sNewAdditionBookTaskManager = qman;
		this.url = url;
	}

	/**
	 * Any unknown state is sent as TASK_STARTED, which the handler ignores. For example, 3 becomes
	 * 0.
	 */
	public void handleTaskState(int state) {
		switch(state) {
		case NewAdditionBookTaskManager.TASK_STARTED :
			handleState(NewAdditionBookTaskManager.TASK_STARTED);
			break;
		case NewAdditionBookTaskManager.TASK_COMPLETED :				
			handleState(NewAdditionBookTaskManager.TASK_COMPLETED);
			break;

		case NewAdditionBookTaskManager.TASK_FAILED :
			handleState(NewAdditionBookTaskManager.TASK_FAILED);
			break;
		default :
			handleState(NewAdditionBookTaskManager.TASK_STARTED);
			break;
		}
	}
    @Override
    public void setNewAdditionBookThread(Thread currentThread) {
            setCurrentThread(currentThread);
    }

	void handleState(int state) {
		sNewAdditionBookTaskManager.handleState(this,state);
	}

	Runnable getNewAdditionBookTaskRunnable(){
		return mNewAdditionBookTaskRunnable;
	}

	/**
	 * Locks the static manager instance, which every task shares, so thread reads and writes are
	 * serialised across tasks.
	 */
	public Thread getCurrentThread() {
		synchronized(sNewAdditionBookTaskManager) {
			return mCurrentThread;
		}
	}

	public void setCurrentThread(Thread thread) {
		synchronized(sNewAdditionBookTaskManager) {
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

	/**
	 * The shorter startNewAdditionBookTask overloads pass false here.
	 */
	public boolean doLatest() {
		return doLatest;
	}

	public NewAdditionBookTaskInterface getListener() {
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

    /**
     * Runs on the main thread, posted by the manager's Handler.
     */
    @Override
    public void onBackgroundTaskCompleted() {
            listener.onNewAdditionBookTaskCompleted(xmlResult);
    }
    /**
     * xmlResult may be null if nothing was stored before the failure.
     */
    @Override
    public void onBackgroundTaskFailed() {
            listener.onNewAdditionBookTaskFailed(xmlResult);
    }


}
