package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

import org.apache.http.client.methods.HttpPost;

/**
 * Holds the inputs for one remove-notification request and relays state from its runnable to the
 * shared manager, which reports back to the listener on the main thread.
 */
public class RemoveLibNotificationTask implements RemoveLibNotificationTaskRunnableInterface{
	
	public CommonFunction CF = new CommonFunction();
	private HkplMobileGlob mGlobal;
	private String AccessToken;
	private String DeviceDate;
	
	private String url;
	private String xmlResult;
	private String libCardNo, password, apnToken, macAddr, devicePkey , newsCode;
	private RemoveLibNotificationTaskInterface listener;
	private Thread mCurrentThread;
	Thread mThreadThis;
	private HttpPost httppost;
	private Runnable mRemoveApnTokenTaskRunnable;
	
	// Using static to handle handler in UI thread
	private static RemoveLibNotificationTaskManager sRemoveApnTokenTaskManager;
	
	public String getnewsCode() {
		return newsCode;
	}

	public void setnewsCode(String newsCode) {
		this.newsCode = newsCode;
	}
	
	public String GetAccessToken(){
        return AccessToken;
	}
	
	public String GetDeviceDate(){
        return DeviceDate;
	}
	
	public RemoveLibNotificationTask(String libCardNo, String password, String apnToken, String macAddr, Activity activity, 
			String devicePkey, String newsCode) {
		this.libCardNo = libCardNo;
		this.password = password;
		this.apnToken = apnToken;
		this.macAddr = macAddr;
		// The activity must implement RemoveLibNotificationTaskInterface, or this cast throws
		// ClassCastException before the task is built.
		this.listener = (RemoveLibNotificationTaskInterface) activity;
		this.devicePkey = devicePkey;
		this.newsCode = newsCode;
		// This is a static field, so its value is shared across all tasks and every CommonFunction
		// user.
		CommonFunction.CF_libCardNo = libCardNo;
		mGlobal = (HkplMobileGlob)activity.getApplicationContext();
		// DeviceDate and AccessToken are computed once here; later setter calls for card number or
		// password do not recompute them.
		DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
		CF.CF_SetContext(activity);
		AccessToken = CF.CF_GetAccessToken(this);
		mRemoveApnTokenTaskRunnable = new RemoveLibNotificationTaskRunnable(this);
		// The manager is a singleton, so this always holds the same instance; getCurrentThread and
		// setCurrentThread lock on it.
		sRemoveApnTokenTaskManager = RemoveLibNotificationTaskManager.getInstance();
	}
	
	public RemoveLibNotificationTask(String libCardNo, String password, String apnToken, String macAddr, Fragment fragment, 
			String devicePkey, String newsCode) {
		this.libCardNo = libCardNo;
		this.password = password;
		this.apnToken = apnToken;
		this.macAddr = macAddr;
		// The fragment must implement RemoveLibNotificationTaskInterface, or this cast throws
		// ClassCastException.
		this.listener = (RemoveLibNotificationTaskInterface) fragment;
		this.devicePkey = devicePkey;
		this.newsCode = newsCode;
		CommonFunction.CF_libCardNo = libCardNo;
		// The fragment must be attached; getActivity() returning null makes this throw
		// NullPointerException.
		mGlobal = (HkplMobileGlob)fragment.getActivity().getApplicationContext();
		DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
		CF.CF_SetContext(fragment.getActivity());
		AccessToken = CF.CF_GetAccessToken(this);
		mRemoveApnTokenTaskRunnable = new RemoveLibNotificationTaskRunnable(this);
		sRemoveApnTokenTaskManager = RemoveLibNotificationTaskManager.getInstance();
	}
	
	/**
	 * Initializes the Task
	 * 
	 * @param RemoveLibNotificationTaskManager The task manager singleton
	 * @param url The URL to post the request to
	 */
	void initializeRemoveLibNotificationTask(
			RemoveLibNotificationTaskManager RemoveLibNotificationTaskManager,
			String url) {
		// Sets this object's ThreadPool field to be the input argument
		sRemoveApnTokenTaskManager = RemoveLibNotificationTaskManager;
		// Caches the URL for this task
		this.url = url;
	}
	
	/**
	 * Converts the runnable's state to the manager's state and passes it on
	 */
	@Override
	public void handleTaskState(int state) {
		// Any state other than completed or failed, including TASK_STARTED, is reported as
		// TASK_STARTED.
		int outState;
		
		// Converts the runnable state to the overall state
		switch(state) {
		case RemoveLibNotificationTaskRunnable.TASK_COMPLETED:
			outState = RemoveLibNotificationTaskManager.TASK_COMPLETED;
			break;
		case RemoveLibNotificationTaskRunnable.TASK_FAILED:
			outState = RemoveLibNotificationTaskManager.TASK_FAILED;
			break;
		default:
			outState = RemoveLibNotificationTaskManager.TASK_STARTED;
			break;
		}
		
		// Calls the ThreadPool method for setting the status
		handleState(outState);
	}

	/**
	 * Passes the current Thread to this object
	 */
	@Override
	public void setRemoveLibNotificationThread(Thread currentThread) {
		setCurrentThread(currentThread);
	}
	
	/**
	 * Delegates handling the current state of the task to the
	 * RemoveLibNotificationTaskManager object
	 * 
	 * @param state
	 *            The current state of the task
	 */
	void handleState(int state) {
		// Passing this lets the manager hand the task back to its main-thread handler.
		sRemoveApnTokenTaskManager.handleState(this, state);
	}

	// Returns the Runnable that performs the request for this task
	Runnable getRemoveLibNotificationTaskRunnable() {
		return mRemoveApnTokenTaskRunnable;
	}

	/*
	 * Returns the Thread that this Task is running on. The method must first
	 * get a lock on a static field, in this case the ThreadPool singleton.
	 */
	public Thread getCurrentThread() {
		// Shares the lock with removeRemoveLibNotificationTask, which reads the thread under the
		// same monitor before interrupting it.
		synchronized (sRemoveApnTokenTaskManager) {
			return mCurrentThread;
		}
	}

	/*
	 * Sets the identifier for the current Thread. This must be a synchronized
	 * operation; see the notes for getCurrentThread()
	 */
	public void setCurrentThread(Thread thread) {
		synchronized (sRemoveApnTokenTaskManager) {
			mCurrentThread = thread;
		}
	}
	
	public String getdevicePkey() {
		return devicePkey;
	}

	public void setdevicePkey(String devicePkey) {
		this.devicePkey = devicePkey;
	}

	public String getLibCardNo() {
		return libCardNo;
	}

	public void setLibCardNo(String libCardNo) {
		this.libCardNo = libCardNo;
	}
	
	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getApnToken() {
		return this.apnToken;
	}

	public void setApnToken(String apnToken) {
		this.apnToken = apnToken;
	}
	
	public String getMacAddress() {
		return this.macAddr;
	}

	public void setMacAddress(String macAddr) {
		this.macAddr = macAddr;
	}
	
	public RemoveLibNotificationTaskInterface getListener() {
		return this.listener;
	}
	
	public HttpPost getHttppost(){
		return httppost;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getXmlResult() {
		return this.xmlResult;
	}
	
	public void setXmlResult(String xmlResult) {
		this.xmlResult = xmlResult;
	}

	@Override
	public void onBackgroundTaskCompleted() {
		// Runs on the main thread through the manager's handler; xmlResult holds the response
		// body.
		listener.onRemoveLibNotificationTaskCompleted(xmlResult);
	}

	@Override
	public void onBackgroundTaskFailed() {
		// xmlResult is not set on failure, so this passes null unless an earlier run set it.
		listener.onRemoveLibNotificationTaskFailed(xmlResult);
	}
	
}
