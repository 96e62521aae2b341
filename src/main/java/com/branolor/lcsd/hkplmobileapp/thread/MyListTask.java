/*
 * Holds the inputs of one my-list request (card number, password, page, target URL) and passes its
 * state between the worker runnable and the shared MyListTaskManager. The constructor builds a
 * MyListTaskRunnable and fixes the device date and access token up front. The runnable reports
 * through handleTaskState, which forwards to the manager. The manager posts to the main looper and
 * later calls onBackgroundTaskCompleted or onBackgroundTaskFailed here, which hand xmlResult to
 * the listener. initializeMyListTask must run before the runnable executes, because it supplies
 * the URL.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

import org.apache.http.client.methods.HttpPost;

public class MyListTask implements MyListTaskRunnableInterface{
	private Runnable mMyListTaskRunnable;
	private Thread mCurrentThread;
	Thread mThreadThis;
	private String xmlResult;
	private HttpPost httppost;
	private String url;	
	private MyListTaskInterface listener;    
	private String lcn;
	private String pw;
	private String page;
	private static MyListTaskManager sMyListTaskManager;
	private HkplMobileGlob mGlobal;
	public CommonFunction CF = new CommonFunction();	

	private String DeviceDate;
	private String AccessToken;	

	/**
	 * The activity must implement MyListTaskInterface, or the cast throws ClassCastException. The
	 * card number is also written to the static CommonFunction.CF_libCardNo, which every task
	 * shares. The device date and access token are read once here and stay fixed for the task's
	 * lifetime.
	 */
	public MyListTask(String libCardNo, String password, String page, android.app.Activity activity) {
		lcn = libCardNo;
		pw = password;
		this.page = page;
		listener = (MyListTaskInterface) activity;
		CommonFunction.CF_libCardNo=libCardNo;
		mGlobal = (HkplMobileGlob) activity.getApplicationContext();
		DeviceDate=CF.CF_GetDeviceDate(mGlobal.MCnt);
		CF.CF_SetContext(activity);
		AccessToken=CF.CF_GetAccessToken(this);
		mMyListTaskRunnable = new MyListTaskRunnable(this);        
		sMyListTaskManager = MyListTaskManager.getInstance();
	}

	public String GetAccessToken(){
		return AccessToken;
	}	
	public String GetDeviceDate(){
		return DeviceDate;
	}	

	/**
	 * Works like the activity constructor, but the fragment itself must implement the listener. It
	 * must also be attached: if getActivity() returns null, the getApplicationContext call throws
	 * NullPointerException.
	 */
	public MyListTask(String libCardNo, String password, String page, Fragment fragment) {
		lcn = libCardNo;
		pw = password;
		this.page = page;
		listener = (MyListTaskInterface) fragment;
		CommonFunction.CF_libCardNo=libCardNo;
		android.app.Activity activity=fragment.getActivity();
		mGlobal = (HkplMobileGlob) activity.getApplicationContext();
		DeviceDate=CF.CF_GetDeviceDate(mGlobal.MCnt);
		CF.CF_SetContext(activity);
		AccessToken=CF.CF_GetAccessToken(this);
		mMyListTaskRunnable = new MyListTaskRunnable(this);        
		sMyListTaskManager = MyListTaskManager.getInstance();
	}


	/**
	 * The manager calls this just before execute. The runnable builds its HttpPost from url, so
	 * skipping this leaves the request without a target.
	 */
	void initializeMyListTask(MyListTaskManager qman, String url) {
		sMyListTaskManager = qman;
		this.url = url;
	}

	/**
	 * Any unrecognised state is reported as TASK_STARTED, which the manager's handler does not act
	 * on. For example, state 5 is forwarded as 0.
	 */
	public void handleTaskState(int state) {
		switch(state) {
		case MyListTaskManager.TASK_STARTED :
			handleState(MyListTaskManager.TASK_STARTED);
			break;
		case MyListTaskManager.TASK_COMPLETED :				
			handleState(MyListTaskManager.TASK_COMPLETED);
			break;

		case MyListTaskManager.TASK_FAILED :
			handleState(MyListTaskManager.TASK_FAILED);
			break;
		default :
			handleState(MyListTaskManager.TASK_STARTED);
			break;
		}
	}
	@Override
	public void setMyListThread(Thread currentThread) {
		setCurrentThread(currentThread);
	}

	void handleState(int state) {
		sMyListTaskManager.handleState(this,state);
	}

	Runnable getMyListTaskRunnable(){
		return mMyListTaskRunnable;
	}

	/**
	 * Reads and writes of the thread lock the shared manager instance. That is the same monitor
	 * removeMyListTask holds while interrupting, so the thread cannot change in the middle of an
	 * interrupt.
	 */
	public Thread getCurrentThread() {
		synchronized(sMyListTaskManager) {
			return mCurrentThread;
		}
	}

	public void setCurrentThread(Thread thread) {
		synchronized(sMyListTaskManager) {
			mCurrentThread = thread;
		}
	}

	public String getLibCardNo() {
		return lcn;
	}

	public void setLibCardNo(String lcn) {
		this.lcn = lcn;
	}

	public String getPassword() {
		return pw;
	}

	public void setPassword(String pw) {
		this.pw = pw;
	}

	public String getPage() {
		return page;
	}
	public void setPage(String page) {
		this.page = page;
	}

	public MyListTaskInterface getListener() {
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
	 * Invoked from the manager's main-looper Handler, so listener code here runs on the UI thread.
	 */
	@Override
	public void onBackgroundTaskCompleted() {
		listener.onMyListTaskCompleted(xmlResult,page);	
	}
	/**
	 * The runnable sets xmlResult only on success, so here it holds null or an earlier value.
	 */
	@Override
	public void onBackgroundTaskFailed() {
		listener.onMyListTaskFailed(xmlResult);		
	}


}
