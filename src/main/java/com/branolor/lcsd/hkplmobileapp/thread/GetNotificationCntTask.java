package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

import org.apache.http.client.methods.HttpPost;

/**
 * This task holds the parameters and the result of a notification count request.
 */
public class GetNotificationCntTask implements GetNotificationCntTaskRunnableInterface {

    Thread mThreadThis;

    // Field containing the Thread this task is running on.
    private Thread mCurrentThread;
    
    // Field containing a reference to the runnable object that does the work.
    private Runnable mGetNotificationTaskRunnable;

    // Field containing a reference to the task manager
    private static GetNotificationCntTaskManager sGetNotificationTaskManager;
    private HttpPost httppost;

	private String url;
	
	private String xmlResult;

	private String lastUpdateDate;

	private String patronBarcode;

	private String apnToken;
	private String devicePkey;
	
	private GetNotificationCntTaskInterface listener;

	private HkplMobileGlob mGlobal;

	public CommonFunction CF = new CommonFunction();
	private String AccessToken;
	private String DeviceDate;

	/**
	 * The activity must implement GetNotificationCntTaskInterface and its application context must
	 * be HkplMobileGlob. Otherwise the casts below throw ClassCastException.
	 */
	public GetNotificationCntTask(String lastUpdateDate, String patronBarcode, String apnToken, Activity activity, String devicePkey)
	{
		this.lastUpdateDate = lastUpdateDate;
		this.patronBarcode = patronBarcode;
		this.apnToken = apnToken;
		listener = (GetNotificationCntTaskInterface)activity;
		this.devicePkey = devicePkey;
		// This is a static field, so the task constructed last sets the barcode for every
		// CommonFunction user. Calling setPatronBarcode later does not update it.
		CommonFunction.CF_libCardNo = patronBarcode;
		mGlobal = (HkplMobileGlob)activity.getApplicationContext();
		// The device date and access token are computed once, here. A task reused from the pool
		// keeps these values.
		DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
		CF.CF_SetContext(activity);
		// CF_SetContext runs first, before this call.
		AccessToken = CF.CF_GetAccessToken(this);
		// The runnable is created once per task, so removeGetNotificationCntTask can find it in
		// the pool queue by identity.
		mGetNotificationTaskRunnable = new GetNotificationCntTaskRunnable(GetNotificationCntTask.this);
		sGetNotificationTaskManager = GetNotificationCntTaskManager.getInstance();
	}

	public GetNotificationCntTask(String lastUpdateDate, String patronBarcode, String apnToken, Fragment fragment, String devicePkey)
	{
		this.lastUpdateDate = lastUpdateDate;
		this.patronBarcode = patronBarcode;
		this.apnToken = apnToken;
		listener = (GetNotificationCntTaskInterface) fragment;
		this.devicePkey = devicePkey;
		CommonFunction.CF_libCardNo = patronBarcode;
		// The fragment must be attached when the task is built, because its Activity is
		// dereferenced at once.
		Activity activity = fragment.getActivity();
		mGlobal = (HkplMobileGlob)activity.getApplicationContext();
		DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
		CF.CF_SetContext(activity);
		AccessToken = CF.CF_GetAccessToken(this);
		mGetNotificationTaskRunnable = new GetNotificationCntTaskRunnable(GetNotificationCntTask.this);
		sGetNotificationTaskManager = GetNotificationCntTaskManager.getInstance();
	}

	public String GetAccessToken()
	{
		return AccessToken;
	}

	public String GetDeviceDate()
	{
		return DeviceDate;
	}
    
    /**
     * Initializes the Task
     * 
     * @param getNotificationCntTaskManager The task manager singleton
     * @param getNotificationCntUrl The URL the request is posted to
     */
    void initializeGetNotificationCntTask(GetNotificationCntTaskManager getNotificationCntTaskManager, String getNotificationCntUrl) {
    	
    	// Reinitializing replaces only the manager and the URL. The barcode, tokens and listener
    	// stay as they were at construction.
    	sGetNotificationTaskManager = getNotificationCntTaskManager;
    	url = getNotificationCntUrl;
    	        		
    }
    
    /**
     * Maps the state reported by the runnable to a manager state and passes it on.
     */

    @Override
    public void handleTaskState(int state) {
    
    	// Any state other than completed or failed, TASK_STARTED included, is passed on as the
    	// manager's TASK_STARTED.
    	int outState = GetNotificationCntTaskManager.TASK_STARTED;
    	switch (state) {
		    // The task finished
		    case GetNotificationCntTaskRunnable.TASK_COMPLETED:
		    	outState = GetNotificationCntTaskManager.TASK_COMPLETED;
		      break;
		    // The task failed
		    case GetNotificationCntTaskRunnable.TASK_FAILED:
		    	outState = GetNotificationCntTaskManager.TASK_FAILED;
		      break;
		  }
		// Send the state to the Task Manager
    	handleState(outState);
    }

    @Override
    public void setGetNotificationCntThread(Thread thread)
    {
    	setCurrentThread(thread);
    }
    
    void handleState(int state) {
    	// Returns without waiting. The manager posts the state to its main-thread handler.
    	sGetNotificationTaskManager.handleState(this, state);
    }
    
    /**
     * Returns the current Thread that this Task is running on.
     * @return the current Thread
     */
    public Thread getCurrentThread() {
        // Locks on the manager singleton, the same monitor removeGetNotificationCntTask holds
        // while it reads this thread to interrupt it.
        synchronized(sGetNotificationTaskManager) {
            return mCurrentThread;
        }
    }
    
    /**
     * Sets the identifier for the current Thread. This must be a synchronized operation; see getCurrentThread()
     * @param thread the Thread to set
     */
    public void setCurrentThread(Thread thread) {
        synchronized(sGetNotificationTaskManager) {
            mCurrentThread = thread;
        }
    }

    public String getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(String lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	public String getPatronBarcode() {
		return patronBarcode;
	}

	public void setPatronBarcode(String patronBarcode) {
		this.patronBarcode = patronBarcode;
	}

	public String getdevicePkey() {
		return devicePkey;
	}

	public void setdevicePkey(String devicePkey) {
		this.devicePkey = devicePkey;
	}

	public String getApnToken() {
		return apnToken;
	}

	public void setApnToken(String apnToken) {
		this.apnToken = apnToken;
	}
	
	public GetNotificationCntTaskInterface getListener() {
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
	
    Runnable getGetNotificationCntTaskRunnable() {
    	return mGetNotificationTaskRunnable;
    }
	
	//handle completed task message
	@Override
	public void onBackgroundTaskCompleted() {
	
		//we are ready, callback now
		listener.onGetNotificationCntTaskCompleted(xmlResult);
	}
	
	//handle failed task message
	@Override
	public void onBackgroundTaskFailed() {
		
		//we are ready, callback now
		listener.onGetNotificationCntTaskFailed(xmlResult);
	}
}
