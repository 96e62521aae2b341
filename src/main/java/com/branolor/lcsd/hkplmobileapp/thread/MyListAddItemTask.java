/*
 * Holds the parameters, credentials and result for one "add item to list" request, and passes
 * state changes between the worker runnable and the manager's thread pool.
 * MyListAddItemTaskManager.startMyListAddItemTask builds the task (or reuses one polled from its
 * queue) and calls initializeMyListAddItemTask to set the URL. It then runs the task's
 * MyListAddItemTaskRunnable on the pool. The runnable posts the form, stores the body with
 * setXmlResult and reports through handleTaskState. The manager's main-looper handler then calls
 * onBackgroundTaskCompleted or onBackgroundTaskFailed, which forward the body to the listener on
 * the main thread.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

import org.apache.http.client.methods.HttpPost;

public class MyListAddItemTask implements MyListAddItemTaskRunnableInterface {
	public CommonFunction CF = new CommonFunction();
	private String DeviceDate;
	private String AccessToken;

	/**
	 * An object that contains the ThreadPool singleton.
	 */
	private static MyListAddItemTaskManager sMcrtTaskManager;
	/**
	 * Field containing the Thread this task is running on.
	 */
	private Thread mCurrentThread;
	/**
	 * Built once in the constructor; the manager submits this same object to its pool, and
	 * removeMyListAddItemTask removes it from the pool by identity.
	 */
	private Runnable mMCrtTaskRunnable;
	Thread mThreadThis;
	private String libCardNo;
	private String password;
	private String listName;
	private String newFlag;
	private String bibid;
	private String url;
	private String xmlResult;
	private MyListAddItemTaskInterface listener;
	private HttpPost httppost;
	private HkplMobileGlob mGlobal;
	
	public String GetAccessToken()
	{
		return AccessToken;
	}
	
	public String GetDeviceDate()
	{
		return DeviceDate;
	}

	public MyListAddItemTask(String libCardNo, String password, String listName, String newFlag, String bibid, Activity act) {
		this.libCardNo = libCardNo;
		this.password = password;
		this.listName = listName;
		this.newFlag = newFlag;
		this.bibid = bibid;
		// The cast throws ClassCastException unless the activity implements
		// MyListAddItemTaskInterface; the runnable later tests this same object with instanceof
		// Activity to choose where it reads the cached httpID and httpPwd.
		this.listener = (MyListAddItemTaskInterface) act;
		// This field is static, so each new task overwrites the card number left by the previous
		// one.
		CommonFunction.CF_libCardNo = libCardNo;
		
		mGlobal = (HkplMobileGlob) act.getApplicationContext();
		// DeviceDate and AccessToken are computed once here, and the runnable sends them as the
		// LoginDate and AccessToken form fields.
		DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
		CF.CF_SetContext(act);
		AccessToken = CF.CF_GetAccessToken(this);
		
		mMCrtTaskRunnable = new MyListAddItemTaskRunnable(this);
		// Setting the manager here means getCurrentThread and setCurrentThread have a non-null
		// lock before initializeMyListAddItemTask runs.
		sMcrtTaskManager = MyListAddItemTaskManager.getInstance();
	}
	
	public MyListAddItemTask(String libCardNo, String password, String listName, String newFlag, String bibid, Fragment fg) {
		this.libCardNo = libCardNo;
		this.password = password;
		this.listName = listName;
		this.newFlag = newFlag;
		this.bibid = bibid;
		this.listener = (MyListAddItemTaskInterface) fg;
		CommonFunction.CF_libCardNo = libCardNo;
		
		Activity act = fg.getActivity();
		mGlobal = (HkplMobileGlob) act.getApplicationContext();
		DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
		CF.CF_SetContext(act);
		AccessToken = CF.CF_GetAccessToken(this);
		
		mMCrtTaskRunnable = new MyListAddItemTaskRunnable(this);
		sMcrtTaskManager = MyListAddItemTaskManager.getInstance();
	}

	/**
	 * The manager calls this before handing the runnable to the pool, and the URL is set only here
	 * or through setUrl, so the runnable's HttpPost depends on this order.
	 */
	void initializeMyListAddItemTask(MyListAddItemTaskManager pool, String url) {
		// Sets the shared ThreadPool field to be the input argument
		sMcrtTaskManager = pool;
		this.url = url;

	}

	/**
	 * The runnable reports 0, 1 or 2, and any other value maps to the manager's TASK_STARTED; for
	 * example, 2 becomes TASK_FAILED, which the handler turns into onBackgroundTaskFailed, while
	 * TASK_STARTED reaches no callback.
	 */
	public void handleTaskState(int state) {
		int outState;
		switch (state) {
		case MyListAddItemTaskRunnable.TASK_COMPLETED:
			outState = MyListAddItemTaskManager.TASK_COMPLETED;
			break;
		case MyListAddItemTaskRunnable.TASK_FAILED:
			outState = MyListAddItemTaskManager.TASK_FAILED;
			break;
		default:
			outState = MyListAddItemTaskManager.TASK_STARTED;
			break;
		}
		handleState(outState);
	}

	public void setMyListAddItemThread(Thread thread) {
		setCurrentThread(thread);
	}

	void handleState(int state) {
		sMcrtTaskManager.handleState(this, state);
	}

	Runnable getMyListAddItemTaskRunnable() {
		return mMCrtTaskRunnable;
	}

	public Thread getCurrentThread() {
		// This locks the same singleton that removeMyListAddItemTask holds while it interrupts the
		// thread, so reads and writes of the thread are serialized with cancellation.
		synchronized (sMcrtTaskManager) {
			return mCurrentThread;
		}
	}

	public void setCurrentThread(Thread thread) {

		synchronized (sMcrtTaskManager) {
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

	public MyListAddItemTaskInterface getListener() {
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
	
	public String getListName() {
		return listName;
	}

	public String getNewFlag() {
		return newFlag;
	}

	public String getBibid() {
		return bibid;
	}

	public String getXmlResult() {
		return xmlResult;
	}

	public void setXmlResult(String xmlResult) {
		this.xmlResult = xmlResult;
	}

	@Override
	public void onBackgroundTaskCompleted() {
		// The manager's handler calls this on the main thread, after the runnable has stored the
		// non-empty response body.
		listener.onMyListAddItemTaskCompleted(xmlResult);
	}

	@Override
	public void onBackgroundTaskFailed() {
		// On failure the runnable does not call setXmlResult, so a task that never completed
		// passes null here.
		listener.onMyListAddItemTaskFailed(xmlResult);
	}

}
