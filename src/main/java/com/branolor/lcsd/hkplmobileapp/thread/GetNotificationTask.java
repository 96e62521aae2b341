/*
 * Carries one notification request's inputs, its result and its worker thread between
 * GetNotificationTaskManager, GetNotificationTaskRunnable and a listener Activity or Fragment. A
 * constructor captures the request fields, the device date and the access token, builds the
 * runnable and binds to the manager singleton; the manager then calls
 * initializeGetNotificationTask to set the URL and runs the runnable on its pool. The runnable
 * reports progress through handleTaskState, which forwards to the manager's main-looper Handler,
 * and that Handler calls onBackgroundTaskCompleted or onBackgroundTaskFailed to hand xmlResult to
 * the listener. The current-thread field is guarded by the manager singleton, the same lock
 * removeGetNotificationTask holds before interrupting.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

import org.apache.http.client.methods.HttpPost;

public class GetNotificationTask implements GetNotificationTaskRunnableInterface{
	
	/**
	 * Static, so every task shares it; the constructors and initializeGetNotificationTask assign
	 * the manager singleton, and it serves as the lock for the thread accessors below.
	 */
	private static GetNotificationTaskManager sGetNotificationTaskManager;
	private GetNotificationTaskInterface  listener;
	
	private Thread mCurrentThread;
	private Runnable mGetNotificationTaskRunnable;
	Thread mThreadThis;
	
	//input param
	private String lastUpdateDate;
	private String patronBarcode;
	private String apnToken;
	
	//post
	private HttpPost httppost;
	private String url;
	private String xmlResult;
	private String devicePkey;
	
    private HkplMobileGlob mGlobal;

	private String AccessToken;
	private String DeviceDate;
	
	public CommonFunction CF = new CommonFunction();
	public String GetAccessToken(){return AccessToken;}
	public String GetDeviceDate(){return DeviceDate;}

	public GetNotificationTask(String lastUpdateDate, String patronBarcode, String apnToken, Activity activity, String devicePkey){
		this.lastUpdateDate = lastUpdateDate;
		this.patronBarcode = patronBarcode;
		this.apnToken = apnToken;
		// The activity must implement GetNotificationTaskInterface, otherwise this cast throws
		// ClassCastException.
		this.listener = (GetNotificationTaskInterface)activity;
		this.devicePkey = devicePkey;
		
		// Writes the barcode into a static CommonFunction field shared across the process, so the
		// most recently constructed task's barcode is the one held there.
		CommonFunction.CF_libCardNo = patronBarcode;
	    // The app's Application object must be an HkplMobileGlob; its MCnt supplies the device
	    // date sent later as LoginDate.
	    mGlobal = (HkplMobileGlob)activity.getApplicationContext();  
	    DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
		CF.CF_SetContext(activity);
		// The token is captured once here and sent later by the runnable as the AccessToken form
		// field.
		AccessToken = CF.CF_GetAccessToken(this);
		
		mGetNotificationTaskRunnable = new GetNotificationTaskRunnable(this);
		sGetNotificationTaskManager = GetNotificationTaskManager.getInstance();
		
	}
	
	/**
	 * fragment is the listener
	 *
	 */
	public GetNotificationTask(String lastUpdateDate, String patronBarcode, String apnToken, Fragment fragment, String devicePkey){
		this.lastUpdateDate = lastUpdateDate;
		this.patronBarcode = patronBarcode;
		this.apnToken = apnToken;
		this.listener = (GetNotificationTaskInterface)fragment;
		this.devicePkey = devicePkey;
		
		CommonFunction.CF_libCardNo = patronBarcode;
	    // getActivity() is dereferenced here and below, so the fragment must be attached to an
	    // activity when the task is built.
	    mGlobal = (HkplMobileGlob)fragment.getActivity().getApplicationContext();  
	    DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
		CF.CF_SetContext(fragment.getActivity());
		AccessToken = CF.CF_GetAccessToken(this);
		
		mGetNotificationTaskRunnable = new GetNotificationTaskRunnable(this);
		sGetNotificationTaskManager = GetNotificationTaskManager.getInstance();
		
	}
	
	//allow this object is initialized in the thread pool manager
	void initializeGetNotificationTask(GetNotificationTaskManager sGetNotificationTaskManager, String url) {
        GetNotificationTask.sGetNotificationTaskManager = sGetNotificationTaskManager;
        // Called by the manager just before execution; the runnable reads this URL when building
        // its POST.
        this.url = url;
    }
	
	//interface to listener
	@Override
	public void handleTaskState(int state) {
		// Maps runnable constants to manager constants: COMPLETED 1 becomes 1, FAILED 2 becomes 2,
		// and anything else, including STARTED 0, becomes manager STARTED, which the manager's
		// Handler passes to its default handling without notifying the listener.
		int outState;
        switch (state) {
            case GetNotificationTaskRunnable.TASK_COMPLETED:
            	outState = GetNotificationTaskManager.TASK_COMPLETED;

                break;

            case GetNotificationTaskRunnable.TASK_FAILED:
                outState = GetNotificationTaskManager.TASK_FAILED;

                break;
            default:
                outState = GetNotificationTaskManager.TASK_STARTED;

                break;
        }
        handleState(outState);
	}

	@Override
	public void onBackgroundTaskCompleted() {
		// Runs on the main thread, delivered by the manager's Handler after the runnable stored
		// the response text.
		this.listener.onGetNotificationTaskCompleted(xmlResult);
	}

	@Override
	public void onBackgroundTaskFailed() {
		// The runnable sets xmlResult only on success, so on failure the listener receives
		// whatever the field already held, null for a newly built task.
		this.listener.onGetNotificationTaskFailed(xmlResult);
	}
	
	/*
     * Delegates handling the current state of the task to the
     * GetNotificationTaskManager instance.
     * @param state The current state of the task
     */
    void handleState(int state) {
        sGetNotificationTaskManager.handleState(this, state);
    }
    
    
    Runnable getGetNotificationTaskRunnable() {
        return mGetNotificationTaskRunnable;
    }
	
    public Thread getCurrentThread() {
        // Synchronised on the static manager so this read pairs with the runnable's writes and
        // with removeGetNotificationTask, which takes the same singleton lock before interrupting.
        synchronized(sGetNotificationTaskManager) {
            return mCurrentThread;
        }
    }

    public void setCurrentThread(Thread thread) {
        synchronized(sGetNotificationTaskManager) {
            mCurrentThread = thread;
        }
    }

	@Override
	public void setGetNotificationThread(Thread thread) {
		// The runnable sets this at the start of run and clears it to null in its finally block.
		setCurrentThread(thread);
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

	public GetNotificationTaskInterface getListener() {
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
	
	
}
