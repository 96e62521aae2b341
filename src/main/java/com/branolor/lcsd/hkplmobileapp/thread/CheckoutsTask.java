/*
 * Holds one checkouts request: the card number, password, language, device date and access token
 * captured at construction, the URL set later, and a CheckoutsTaskRunnable that reads them on a
 * pool thread. The runnable reports states through handleTaskState to the shared
 * CheckoutsTaskManager, which posts them to a main-looper Handler. That Handler calls
 * onBackgroundTaskCompleted or onBackgroundTaskFailed, so the listener runs on the UI thread.
 * initializeCheckoutsTask must run before the runnable executes, because the URL is null until
 * then.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

import org.apache.http.client.methods.HttpPost;

public class CheckoutsTask implements CheckoutsTaskRunnableInterface  {
	
	Thread mThreadThis;
	private String xmlResult;
	private String DeviceDate ;
	
	/**
	 * Static, so all tasks share it; both constructors and initializeCheckoutsTask set it to the
	 * manager singleton, and it is also the lock for mCurrentThread.
	 */
	private static CheckoutsTaskManager sCheckoutsTaskManager;
	private Runnable mCheckoutsTaskRunnable; 
	private CheckoutsTaskInterface listener;
	private String libCardNo;
	private String password;
	private String language;
	private String url;
	private String AccessToken ;
	
	private HttpPost httppost;
	private Thread mCurrentThread;
	
	public CommonFunction CF = new CommonFunction();
	
	private HkplMobileGlob mGlobal;

	   public String GetAccessToken(){
			return this.AccessToken;
		}
		public String GetDeviceDate(){
			return this.DeviceDate;
		}
	
    public CheckoutsTask(String libCardNo, String password, String language, Activity listener){
		
		this.libCardNo = libCardNo;
		this.password = password;
		this.language = language;
		// The activity must implement CheckoutsTaskInterface, or this cast throws
		// ClassCastException.
		this.listener = (CheckoutsTaskInterface) listener;
		
		this.CF.CF_libCardNo = this.libCardNo ; 
		
		
		this.mGlobal = (HkplMobileGlob) listener.getApplicationContext();
		this.DeviceDate = CF.CF_GetDeviceDate(this.mGlobal.MCnt);
	
		this.CF.CF_SetContext(listener);
		
		this.AccessToken = this.CF.CF_GetAccessToken(this);
		
		
		
		// create a task
		mCheckoutsTaskRunnable = new CheckoutsTaskRunnable(this );

		sCheckoutsTaskManager = CheckoutsTaskManager.getInstance();
		
	}
	
	public CheckoutsTask(String libCardNo, String password, String language,Fragment listener){

		this.libCardNo = libCardNo;
		this.password = password;
		this.language = language;
		this.listener = (CheckoutsTaskInterface) listener;
		
		this.CF.CF_libCardNo = this.libCardNo ; 
		
		// The fragment must be attached; otherwise getActivity returns null and the next line
		// throws a NullPointerException.
		Activity con = listener.getActivity() ;
		this.mGlobal = (HkplMobileGlob) con.getApplicationContext();
		this.DeviceDate = CF.CF_GetDeviceDate(this.mGlobal.MCnt);
		this.CF.CF_SetContext(con);
		
		this.AccessToken = this.CF.CF_GetAccessToken(this);
		// create a task
		mCheckoutsTaskRunnable = new CheckoutsTaskRunnable(this );

		sCheckoutsTaskManager = CheckoutsTaskManager.getInstance();

	}
	


	  
	// Binds the task to its manager and the URL to post to
	void initializeCheckoutsTask(CheckoutsTaskManager checkoutsTaskManager, String url) {
		sCheckoutsTaskManager = checkoutsTaskManager;
		this.url = url;
	}
	
	// Delegates handling the current state of the task to the CheckoutsTaskManager object
    public void handleTaskState(int state) {
        // Any value other than completed or failed is forwarded as TASK_STARTED, and the manager's
        // Handler ignores that state, so only the two final states reach the listener.
        switch (state) {
            case CheckoutsTaskRunnable.TASK_COMPLETED:
                handleState(CheckoutsTaskRunnable.TASK_COMPLETED);
                break;
            case CheckoutsTaskRunnable.TASK_FAILED:
                handleState(CheckoutsTaskRunnable.TASK_FAILED);
                break;
            default:
                handleState(CheckoutsTaskRunnable.TASK_STARTED);
                break;
        }
	}	
    
    public void setCheckoutsThread(Thread thread){
    	this.setCurrentThread(thread);
    }
    
     void handleState(int state) {
     	sCheckoutsTaskManager.handleState(CheckoutsTask.this, state);
 	}
    
 	/**
 	 * @return the Runnable that performs this task
 	 */
     Runnable getCheckoutsTaskRunnable() {
         return mCheckoutsTaskRunnable;
 	}
 	
     public Thread getCurrentThread() {
         // Locks on the same singleton that removeCheckoutsTask locks on, so a cancel reading the
         // thread cannot interleave with the runnable setting or clearing it.
         synchronized(sCheckoutsTaskManager) {
             return mCurrentThread;
         }
     }
     

     public void setCurrentThread(Thread thread) {
         synchronized(sCheckoutsTaskManager) {
             mCurrentThread = thread;
         }
     }
	
	
	public String getLibCardNo() {
		return libCardNo;
	}

	public void setLibCardNo(String libCardNo) {
		this.libCardNo = libCardNo;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
	

	public CheckoutsTaskInterface getListener() {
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
	public void onBackgroundTaskCompleted() {
		// Trigger events to respond to UI when task is completed
		listener.onCheckoutsTaskCompleted(xmlResult);
		
	}

	/**
	 * xmlResult is set only on success, so this passes null when the task has never succeeded, and
	 * otherwise passes the last successful reply.
	 */
	@Override
	public void onBackgroundTaskFailed() {
		// Trigger events to respond to UI when task is failed
		listener.onCheckoutsTaskFailed(xmlResult);
	}

}
