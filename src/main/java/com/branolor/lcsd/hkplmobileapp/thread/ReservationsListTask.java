package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

import org.apache.http.client.methods.HttpPost;

/**
 * Holds the state of a single reservations list request and forwards the
 * results to its listener. Access to the current thread is synchronized on the
 * ReservationsListTaskManager.
 */
public class ReservationsListTask implements
		ReservationsListTaskRunnableInterface {

    /**
     * Written from the pool thread and read when a task is removed. It is only accessed under the
     * manager singleton's lock.
     */
    private Thread mCurrentThread;
    public CommonFunction CF = new CommonFunction();

	Thread mThreadThis;

	private HttpPost httppost;
	private HkplMobileGlob mGlobal;

	// The Runnable that performs the request for this task
	private Runnable mReservationsListTaskRunnable;	
	/**
	 * This field is static, so all tasks share one manager reference. Each constructor and
	 * initializeReservationsListTask overwrite it.
	 */
	private static ReservationsListTaskManager sReservationsListTaskManager;		// The ThreadPool manager object that creates this task object
		
	// Delegate for callbacks to the results reporting object
	private ReservationsListTaskInterface listener;
    private String xmlResult,url,AccessToken,DeviceDate;
    private String libCardNo, password,language;

	/**
	 * The Activity must implement ReservationsListTaskInterface, or the cast throws
	 * ClassCastException. Its application context must be HkplMobileGlob. DeviceDate and
	 * AccessToken are fixed here, once per task object, and are not refreshed when the task is
	 * started again.
	 */
	public ReservationsListTask(String libCardNo, String password,String language, Activity listener) {
		this.libCardNo = libCardNo;
		this.password = password;
		this.language = language;
		this.listener = (ReservationsListTaskInterface) listener;
        CF.CF_libCardNo = libCardNo;
		mGlobal = (HkplMobileGlob) listener.getApplicationContext();
        DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
        CF.CF_SetContext(listener);
        AccessToken = CF.CF_GetAccessToken(this);
		mReservationsListTaskRunnable = new ReservationsListTaskRunnable(this);

		sReservationsListTaskManager = ReservationsListTaskManager.getInstance();

	}
	
	/**
	 * This works like the Activity constructor, but the Fragment must already be attached. Its
	 * Activity supplies the application context, and a detached Fragment fails here.
	 */
	public ReservationsListTask(String libCardNo, String password,String language, Fragment listener) {
		this.libCardNo = libCardNo;
		this.password = password;
		this.language = language;
		this.listener = (ReservationsListTaskInterface) listener;
        CF.CF_libCardNo = libCardNo;
		Activity mActivity = listener.getActivity();
		mGlobal = (HkplMobileGlob) mActivity.getApplicationContext();
        DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
        CF.CF_SetContext(mActivity);
        AccessToken = CF.CF_GetAccessToken(this);
		mReservationsListTaskRunnable = new ReservationsListTaskRunnable(this);
		
		sReservationsListTaskManager = ReservationsListTaskManager.getInstance();
	}
	
	public String GetAccessToken(){
        return AccessToken;
    }
	
	public String GetDeviceDate(){
        return DeviceDate;
    }

	/*
	 * Sets the manager that receives state updates and the URL to post to.
	 */
	void initializeReservationsListTask(
			ReservationsListTaskManager reservationsListTaskManager, String inputUrl) {

		sReservationsListTaskManager = reservationsListTaskManager;
		url = inputUrl;
	}
	
	/**
	 * Handles state messages for a particular task object
	 */
	@Override
	public void handleTaskState(
			int state) {

		int outState;

		// Converts the runnable's state to the manager's state.
		switch (state) {

		case ReservationsListTaskRunnable.TASK_STARTED:

			outState = ReservationsListTaskManager.TASK_STARTED;
			break;

		case ReservationsListTaskRunnable.TASK_FAILED:

			outState = ReservationsListTaskManager.TASK_FAILED;
			break;

		case ReservationsListTaskRunnable.TASK_COMPLETED:

			outState = ReservationsListTaskManager.TASK_COMPLETED;
			break;

		// The state is unknown
		default:

			outState = ReservationsListTaskManager.TASK_STARTED;
			break;

		}

		// Calls the ReservationsListTaskManager implementation of handleState,
		// sending it the current task object
		// and the state value
		handleState(outState);
	}

	@Override
	public void setReservationsListThread(Thread thread) {

		setCurrentThread(thread);
	}

	// Delegates handling the current state of the task to the
	// ReservationsListTaskManager object
	void handleState(int state) {
		sReservationsListTaskManager.handleState(this, state);
	}

	Runnable getReservationsListTaskRunnable() {
		return mReservationsListTaskRunnable;
	}
	
	public Thread getCurrentThread() {
		// Locks on the manager instance, which is the same object removeReservationsListTask locks
		// while it interrupts the thread.
		synchronized(sReservationsListTaskManager) {
			return mCurrentThread;
		}
	}

	public void setCurrentThread(Thread thread) {
		synchronized(sReservationsListTaskManager) {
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

	public ReservationsListTaskInterface getListener() {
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
		// Called on the main thread through the manager's Handler.
		listener.onReservationsListTaskCompleted(xmlResult);

	}

	@Override
	public void onBackgroundTaskFailed() {
		// The failure callback also receives xmlResult. That value is only set on success, so here
		// it is null or left over from an earlier successful run.
		listener.onReservationsListTaskFailed(xmlResult);
	}

}
