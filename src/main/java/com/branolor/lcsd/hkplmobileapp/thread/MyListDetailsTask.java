/*
 * Holds the parameters, credentials and result for one list-details request, and links a
 * MyListDetailsTaskRunnable with MyListDetailsTaskManager. Each constructor captures the listener,
 * computes the device date and access token, builds the runnable and fetches the manager
 * singleton. initializeMyListDetailsTask later sets the manager and URL. State codes pass through
 * handleTaskState to the manager's handleState, and the completion and failure callbacks forward
 * the stored result to the listener.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

import org.apache.http.client.methods.HttpPost;

public class MyListDetailsTask implements MyListDetailsTaskRunnableInterface {
	public CommonFunction CF = new CommonFunction();
	private String DeviceDate;
	private String AccessToken;

	/**
	 * An object that contains the ThreadPool singleton.
	 */
	private static MyListDetailsTaskManager sMyListDetailsTaskManager;
	/**
	 * Field containing the Thread this task is running on.
	 */
	private Thread mCurrentThread;
	/**
	 * Created once per task in the constructor, and handed out through
	 * getMyListDetailsTaskRunnable.
	 */
	private Runnable mMyListDetailsTaskRunnable;
	Thread mThreadThis;
	private String libCardNo;
	private String password;
	private String listName;
	private String listInPage;
	private String itemInPage;
	private String url;
	private String xmlResult;
	private MyListDetailsTaskInterface listener;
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

	public MyListDetailsTask(String libCardNo, String password, String listName, String listInPage, String itemInPage, Activity act) {
		this.libCardNo = libCardNo;
		this.password = password;
		this.listName = listName;
		this.listInPage = listInPage;
		this.itemInPage = itemInPage;
		// The cast throws ClassCastException unless the activity implements
		// MyListDetailsTaskInterface.
		this.listener = (MyListDetailsTaskInterface) act;
		// This static field is shared by all tasks, so each new task overwrites the previous card
		// number.
		CommonFunction.CF_libCardNo = libCardNo;
		
		mGlobal = (HkplMobileGlob) act.getApplicationContext();
		// The device date and access token are fixed at construction and not refreshed later;
		// GetDeviceDate and GetAccessToken return these values.
		DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
		CF.CF_SetContext(act);
		AccessToken = CF.CF_GetAccessToken(this);
		
		mMyListDetailsTaskRunnable = new MyListDetailsTaskRunnable(this);
		// Assigning the singleton here gives the synchronized thread accessors a lock object
		// before initializeMyListDetailsTask is called.
		sMyListDetailsTaskManager = MyListDetailsTaskManager.getInstance();
	}
	
	public MyListDetailsTask(String libCardNo, String password, String listName, String listInPage, String itemInPage, Fragment fg) {
		this.libCardNo = libCardNo;
		this.password = password;
		this.listName = listName;
		this.listInPage = listInPage;
		this.itemInPage = itemInPage;
		this.listener = (MyListDetailsTaskInterface) fg;
		CommonFunction.CF_libCardNo = libCardNo;
		
		// getActivity is used for the application context and for the context passed in, so the
		// fragment must be attached when the task is built.
		Activity act = fg.getActivity();
		mGlobal = (HkplMobileGlob) act.getApplicationContext();
		DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
		CF.CF_SetContext(act);
		AccessToken = CF.CF_GetAccessToken(this);
		
		mMyListDetailsTaskRunnable = new MyListDetailsTaskRunnable(this);
		sMyListDetailsTaskManager = MyListDetailsTaskManager.getInstance();
	}

	/**
	 * This replaces the static manager reference and sets the URL; it must run before getUrl is
	 * read.
	 */
	void initializeMyListDetailsTask(MyListDetailsTaskManager pool, String url) {
		// Sets the shared ThreadPool field to be the input argument
		sMyListDetailsTaskManager = pool;
		this.url = url;

	}

	/**
	 * This maps the runnable's completed and failed codes to the manager's codes, and sends every
	 * other value as the manager's TASK_STARTED, then passes the result to the manager's
	 * handleState.
	 */
	public void handleTaskState(int state) {
		int outState;
		switch (state) {
		case MyListDetailsTaskRunnable.TASK_COMPLETED:
			outState = MyListDetailsTaskManager.TASK_COMPLETED;
			break;
		case MyListDetailsTaskRunnable.TASK_FAILED:
			outState = MyListDetailsTaskManager.TASK_FAILED;
			break;
		default:
			outState = MyListDetailsTaskManager.TASK_STARTED;
			break;
		}
		handleState(outState);
	}

	public void setMyListDetailsThread(Thread thread) {
		setCurrentThread(thread);
	}

	void handleState(int state) {
		sMyListDetailsTaskManager.handleState(this, state);
	}

	Runnable getMyListDetailsTaskRunnable() {
		return mMyListDetailsTaskRunnable;
	}

	public Thread getCurrentThread() {
		// Locks the shared static manager, so the thread field is read and written under one
		// monitor across all tasks.
		synchronized (sMyListDetailsTaskManager) {
			return mCurrentThread;
		}
	}

	public void setCurrentThread(Thread thread) {

		synchronized (sMyListDetailsTaskManager) {
			mCurrentThread = thread;
		}
	}

	public String getLibCardNo() {
		return libCardNo;
	}

	public void setLibCardNo(String libCardNo) {
		this.libCardNo = libCardNo;
	}

	public String getListName() {
		return listName;
	}

	public void setListName(String listName) {
		this.listName = listName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public MyListDetailsTaskInterface getListener() {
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

	public String getListInPage() {
		return listInPage;
	}

	public void setListInPage(String listInPage) {
		this.listInPage = listInPage;
	}

	public String getItemInPage() {
		return itemInPage;
	}

	public void setItemInPage(String itemInPage) {
		this.itemInPage = itemInPage;
	}

	@Override
	public void onBackgroundTaskCompleted() {
		// Besides the result body, this returns the itemInPage value stored at construction, or
		// the last value set through setItemInPage.
		listener.onMyListDetailsTaskCompleted(xmlResult, itemInPage);
	}

	@Override
	public void onBackgroundTaskFailed() {
		// Only the stored result goes to the failure callback; it stays null unless setXmlResult
		// was called earlier.
		listener.onMyListDetailsTaskFailed(xmlResult);
	}

}
