package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import org.apache.http.client.methods.HttpPost;

/**
 * Holds one search's criteria, page, language and result. Its state goes to
 * SimpleSearchTaskManager, which calls the listener back on the main thread.
 */
public class SimpleSearchTask implements SimpleSearchTaskRunnableInterface{
	private String criteria;
	private int page;
	private String language;
	private String url;

	Thread mThreadThis;
	private String xmlResult;
	// A Thread instance to store the background task's Thread  
	private Thread mCurrentThread;  
	
	private Runnable mSimpleSearchTaskRunnable; 
	
	/**
	 * Shared by all tasks, and also the lock guarding mCurrentThread.
	 */
	private static SimpleSearchTaskManager sSimpleSearchTaskManager;
	
	private SimpleSearchTaskInterface listener;
	
	private HttpPost httppost;

	/**
	 * The Activity must implement SimpleSearchTaskInterface, or the cast below throws
	 * ClassCastException.
	 */
	public SimpleSearchTask(
			String criteria,
			int page,
			String language,
			Activity listener
			){
		 // Initialize an instance variable for the thread pool  
        sSimpleSearchTaskManager = SimpleSearchTaskManager.getInstance();  
        // Stores the listener passed in from the factory method  
        this.listener = (SimpleSearchTaskInterface) listener; 
		this.criteria = criteria;
		this.page = page;
		this.language = language;
		// Create the Runnable object  
        this.mSimpleSearchTaskRunnable = new SimpleSearchTaskRunnable(SimpleSearchTask.this);
		
	}	
	
	/**
	 * The Fragment must implement SimpleSearchTaskInterface, or the cast below throws
	 * ClassCastException.
	 */
	public SimpleSearchTask(
			String criteria,
			int page,
			String language,
			Fragment listener
			){
		 // Initialize an instance variable for the thread pool  
        sSimpleSearchTaskManager = SimpleSearchTaskManager.getInstance();  
        // Stores the listener passed in from the factory method  
        this.listener = (SimpleSearchTaskInterface) listener; 
		this.criteria = criteria;
		this.page = page;
		this.language = language;
		// Create the Runnable object  
        this.mSimpleSearchTaskRunnable = new SimpleSearchTaskRunnable(SimpleSearchTask.this);
		
	}
	
	
	//Initializes the simple search task  
	void initializeSimpleSearchTask(SimpleSearchTaskManager downloadManager, String url) {  
	    // The manager calls this before executing the runnable, so url is set before the search
	    // runs.
	    sSimpleSearchTaskManager = downloadManager;  
	    this.url = url;
	  
	} 
	
	//Converts the runnable's state to the overall task state  
    public void handleTaskState(int state) {  
        int outState; 
        // Completed and failed pass through unchanged; any other value is reported as started.
        switch(state) {  
        case SimpleSearchTaskManager.TASK_COMPLETED:  
        	outState = SimpleSearchTaskManager.TASK_COMPLETED;  
            break;  
        case SimpleSearchTaskManager.TASK_FAILED:  
        	outState = SimpleSearchTaskManager.TASK_FAILED;  
            break;  
        default:  
        	outState = SimpleSearchTaskManager.TASK_STARTED;  
            break;  
        }         
        // Calls the generalized state method  
        handleState(outState);  
    }
    
  //Stores the Thread the runnable is running on  
    public void setSimpleSearchThread(Thread currentThread) {  
        setCurrentThread(currentThread);  
    }

    //Delegates the state to the SimpleSearchTaskManager object  
    void handleState(int state) {  
        sSimpleSearchTaskManager.handleState(this, state);  
    }
    
    //Returns the Thread that this Task is running on. The method must first get a lock on the manager, and then get the task's Thread.  
    public Thread getCurrentThread() {  
        // removeSimpleSearchTask holds this same lock while interrupting, so the thread can't
        // change between being read and interrupted.
        synchronized(sSimpleSearchTaskManager) {  
            return mCurrentThread;  
        }  
    }  
	  
    //Sets the identifier for the current Thread. This must be a synchronized operation; see the notes for getCurrentThread()  
    public void setCurrentThread(Thread thread) {  
        synchronized(sSimpleSearchTaskManager) {  
            mCurrentThread = thread;  
        }  
    }
  
    Runnable getSimpleSearchTaskRunnable(){
    	return mSimpleSearchTaskRunnable;
    }

	public String getCriteria() {
		return criteria;
	}

	public void setCriteria(String criteria) {
		this.criteria = criteria;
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

	public SimpleSearchTaskInterface getListener() {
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
	
	//Calls onSimpleSearchTaskCompleted() on the listener and passes it the result  
    public void onBackgroundTaskCompleted() {  
    	// Runs on the main thread through the manager's handler.
    	listener.onSimpleSearchTaskCompleted(this.xmlResult);  
    }
  
    //Calls onSimpleSearchTaskFailed() on the listener and passes it the result  
    public void onBackgroundTaskFailed() {  
    	listener.onSimpleSearchTaskFailed(this.xmlResult);  
    }  
}
