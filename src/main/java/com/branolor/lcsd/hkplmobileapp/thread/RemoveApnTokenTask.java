/*
 * Holds the parameters of one request that removes a push token and connects it to the manager and
 * runnable that carry it out. A constructor captures the caller as the listener, takes the device
 * date and access token once, and builds the runnable. The manager then sets the URL and submits
 * the runnable to its pool. The runnable reads the parameters on a pool thread and reports its
 * state back here. Each report is forwarded to the manager, which posts it to the main thread,
 * where the completion or failure callback reaches the listener.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

import org.apache.http.client.methods.HttpPost;

public class RemoveApnTokenTask implements RemoveApnTokenTaskRunnableInterface {

	private String libCardNo;

	private String password;
	
	private String apnToken;
	
	private String macAddr;

	private String xmlResult;
	
	private String devicePkey;

	private String url;

	Thread mThreadThis;


	/**
	 * A static object that manages the thread running this task.
	 */
	private static RemoveApnTokenTaskManager sRemoveApnTokenTaskManager;

	/**
	 * An object used to save a reference to this Thread, so that it can be
	 * interrupted.
	 */
	private Thread mCurrentThread;

	/**
	 * objects to store the dynamic parameters of the task
	 */
	private HttpPost httppost;

	private HkplMobileGlob mGlobal;
	private String DeviceDate;
	public CommonFunction CF = new CommonFunction();
	private String AccessToken;
	private Runnable mRemoveApnTokenTaskRunnable;
	
	private RemoveApnTokenTaskInterface listener;

	/**
	 * The activity must implement RemoveApnTokenTaskInterface, or the cast throws
	 * ClassCastException. Its application context must be an HkplMobileGlob. The device date and
	 * access token are fixed here, so a reused task sends the values from when it was built.
	 */
	public RemoveApnTokenTask(String libCardNo, String password, String apnToken, String macAddr, Activity activity, String devicePkey) {
		this.libCardNo = libCardNo;
		this.password = password;
		this.apnToken = apnToken;
		this.macAddr = macAddr;
		this.listener = (RemoveApnTokenTaskInterface) activity;
		this.devicePkey = devicePkey;
		CommonFunction.CF_libCardNo = libCardNo;
		mGlobal = (HkplMobileGlob) activity.getApplicationContext();
		DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
		CF.CF_SetContext(activity);
		this.AccessToken = CF.CF_GetAccessToken(this);
		mRemoveApnTokenTaskRunnable = new RemoveApnTokenTaskRunnable(this);
		sRemoveApnTokenTaskManager = RemoveApnTokenTaskManager.getInstance();
	}
	
	/**
	 * Same as the activity variant, but the fragment must be attached. Its getActivity() supplies
	 * the context, and a detached fragment returns null there, which fails at
	 * getApplicationContext().
	 */
	public RemoveApnTokenTask(String libCardNo, String password, String apnToken, String macAddr, Fragment fragment, String devicePkey) {
		this.libCardNo = libCardNo;
		this.password = password;
		this.apnToken = apnToken;
		this.macAddr = macAddr;
		this.listener = (RemoveApnTokenTaskInterface) fragment;
		this.devicePkey = devicePkey;
		CommonFunction.CF_libCardNo = libCardNo;
		Activity activity = fragment.getActivity();
		mGlobal = (HkplMobileGlob) activity.getApplicationContext();
		DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
		CF.CF_SetContext(activity);
		this.AccessToken = CF.CF_GetAccessToken(this);
		mRemoveApnTokenTaskRunnable = new RemoveApnTokenTaskRunnable(this);
		sRemoveApnTokenTaskManager = RemoveApnTokenTaskManager.getInstance();
	}

	public String GetAccessToken() {
		return AccessToken;
	}

	public String GetDeviceDate() {
		return DeviceDate;
	}

	/**
	 * This method configures the task with its manager and target URL.
	 * 
	 * @param removeTaskManager
	 *            The manager that runs this task
	 * @param url
	 *            The URL to post the request to.
	 */
	void initializeRemoveApnTokenTask(
			RemoveApnTokenTaskManager removeTaskManager, String url) {

		// Sets the instance of RemoveApnTokenTaskManager as the task's manager
		sRemoveApnTokenTaskManager = removeTaskManager;

		// Sets the task's URL
		this.url = url;

	}

	/**
	 * Translates the runnable's state codes into the manager's codes; both sets use 0, 1 and 2 for
	 * started, completed and failed. Any other value, such as 7, is reported as TASK_STARTED,
	 * which the manager's main-thread handler passes on without calling either callback.
	 */
	public void handleTaskState(int state) {

		int outState;

		switch (state) {
		case RemoveApnTokenTaskRunnable.TASK_COMPLETED:
			outState = RemoveApnTokenTaskManager.TASK_COMPLETED;
			break;

		case RemoveApnTokenTaskRunnable.TASK_FAILED:
			outState = RemoveApnTokenTaskManager.TASK_FAILED;
			break;
		default:
			outState = RemoveApnTokenTaskManager.TASK_STARTED;
			break;
		}
		handleState(outState);
	}

	public void setRemoveApnTokenThread(Thread thisThread) {
		setCurrentThread(thisThread);
	}

	/**
	 * The manager is held in a static field shared by every task, so each task reports through
	 * whichever manager was assigned last; the constructors and the manager only assign the
	 * singleton.
	 */
	void handleState(int state) {
		/*
		 * Passes a handle to this task and the current state to the class that
		 * created the thread pool
		 */
		sRemoveApnTokenTaskManager.handleState(this, state);
	}

	Runnable getRemoveApnTokenTaskRunnable() {
		return mRemoveApnTokenTaskRunnable;
	}

	public Thread getCurrentThread() {
		// Locks on the manager singleton, the same lock removeRemoveApnTokenTask holds while it
		// reads this thread to interrupt it.
		synchronized (sRemoveApnTokenTaskManager) {
			return mCurrentThread;
		}
	}

	public void setCurrentThread(Thread thread) {
		synchronized (sRemoveApnTokenTaskManager) {
			mCurrentThread = thread;
		}
	}

	public String getdevicePkey() {
		return this.devicePkey;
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
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getApnToken() {
		return apnToken;
	}

	public void setApnToken(String apnToken) {
		this.apnToken = apnToken;
	}
	
	public String getMacAddress() {
		return macAddr;
	}

	public void setMacAddress(String macAddr) {
		this.macAddr = macAddr;
	}
	
	public RemoveApnTokenTaskInterface getListener() {
		return this.listener;
	}

	public HttpPost getHttppost() {
		return this.httppost;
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

	public void setXmlResult(String xmlresult) {
		this.xmlResult = xmlresult;
	}
	
	/**
	 * Runs on the main thread through the manager's handler, after the runnable has stored a
	 * non-empty response.
	 */
	@Override
	public void onBackgroundTaskCompleted() {
		this.listener.onRemoveApnTokenTaskCompleted(this.xmlResult);
		
	}

	/**
	 * The runnable does not store a result on failure, so the listener receives whatever value was
	 * held before, which is null on a newly built task.
	 */
	@Override
	public void onBackgroundTaskFailed() {
		this.listener.onRemoveApnTokenTaskFailed(this.xmlResult);
		
	}

}
