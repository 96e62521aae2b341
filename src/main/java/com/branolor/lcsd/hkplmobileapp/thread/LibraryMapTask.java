/*
 * Holds the state of one library-map download: the last update date, the target url, the listener
 * and the runnable that does the work. LibraryMapTaskRunnable reports codes through
 * handleTaskState. These are mapped to LibraryMapTaskManager codes and forwarded to the manager,
 * whose main-thread Handler calls onBackgroundTaskCompleted or onBackgroundTaskFailed to pass
 * xmlResult to the listener. initializeLibraryMapTask must run before the runnable executes,
 * because it supplies the url.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import org.apache.http.client.methods.HttpPost;

public class LibraryMapTask implements LibraryMapTaskRunnableInterface {

    Thread mThreadThis;
    private Thread mCurrentThread;
    private String lastUpdateDate;
    private HttpPost httppost;
    private String url;
    private String xmlResult;
    private LibraryMapTaskInterface listener;
    private Runnable mLibraryMapTaskRunnable;
    /**
     * Static, so every task shares it; each constructor and initializeLibraryMapTask reassigns it,
     * and it is the lock guarding mCurrentThread.
     */
    private static LibraryMapTaskManager sLibraryMapTaskManager;

    public LibraryMapTask(String lastUpdateDate, Activity activity){
        this.lastUpdateDate = lastUpdateDate;
        // A listener that doesn't implement LibraryMapTaskInterface throws ClassCastException
        // here.
        listener = (LibraryMapTaskInterface)activity;
        mLibraryMapTaskRunnable = new LibraryMapTaskRunnable(this);
        sLibraryMapTaskManager = LibraryMapTaskManager.getInstance();
    }

    public LibraryMapTask(String lastUpdateDate, Fragment activity){
        this.lastUpdateDate = lastUpdateDate;
        listener = (LibraryMapTaskInterface)activity;
        mLibraryMapTaskRunnable = new LibraryMapTaskRunnable(this);
        sLibraryMapTaskManager = LibraryMapTaskManager.getInstance();
    }

    void initializeLibraryMapTask(LibraryMapTaskManager libInfoTaskManager, String url){
        this.sLibraryMapTaskManager = libInfoTaskManager;
        this.url = url;
    }

    /**
     * interface method - passes along the state of the following the work
     */
	@Override
	public void handleTaskState(int state) {
		int outState;
		
		// Converts the download state to the overall state
		switch (state) {
		case LibraryMapTaskRunnable.TASK_COMPLETED:
			outState = LibraryMapTaskManager.TASK_COMPLETED;
			break;
		case LibraryMapTaskRunnable.TASK_FAILED:
			outState = LibraryMapTaskManager.TASK_FAILED;
			break;
		// Any other code, including the runnable's started code, becomes the manager's started
		// state.
		default:
			outState = LibraryMapTaskManager.TASK_STARTED;
			break;
		}
		
		// Calls the generalized state method
		handleState(outState);
	}
	
	/**
	 * interface method - sets the current thread
	 */
	@Override
	public void setLibraryMapThread(Thread thread) {
		setCurrentThread(thread);
	}
	
    /*
     * Passes the state on to the LibraryMapTaskManager.
     */
    void handleState(int state) {
        sLibraryMapTaskManager.handleState(this, state);
    }

    Runnable getLibraryMapTaskRunnable() {
        return mLibraryMapTaskRunnable;
    }

    public Thread getCurrentThread() {
        // The manager's cancel and remove methods hold the same lock, so they see the thread that
        // the pool thread stored.
        synchronized (sLibraryMapTaskManager) {
            return mCurrentThread;
        }
    }

    public void setCurrentThread(Thread thread) {
        synchronized (sLibraryMapTaskManager) {
            mCurrentThread = thread;
        }
    }

    public String getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(String lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public LibraryMapTaskInterface getListener() {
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

    public void onBackgroundTaskCompleted () {
        listener.onLibraryMapTaskCompleted(xmlResult);
    }

    public void onBackgroundTaskFailed () {
        // xmlResult is set only on the success path, so a failed fresh task passes null.
        listener.onLibraryMapTaskFailed(xmlResult);
    }
}
