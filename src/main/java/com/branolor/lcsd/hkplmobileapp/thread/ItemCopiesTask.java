package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

import org.apache.http.client.methods.HttpPost;

/**
 * Holds the parameters and result of one item copies request. Its runnable posts the request, and
 * state changes go through the shared ItemCopiesTaskManager.
 */
public class ItemCopiesTask implements ItemCopiesTaskRunnableInterface {

	/* This instance's work Runnable */
	private Runnable mItemCopiesTaskRunnable;
	/*
	 * The manager that dispatches this task's state changes.
	 */
	private static ItemCopiesTaskManager sItemCopiesTaskManager;

	Thread mThreadThis;
	private Thread mCurrentThread;
	public CommonFunction CF = new CommonFunction();
	private String AccessToken;
	private String DeviceDate;
	private HkplMobileGlob mGlobal;
	private String bibId;
	private String libId;
	private String page;
	private String language;
	private String sort;
	private String sortById;

	private HttpPost httppost;

	private String url; // URL to call

	private String xmlResult; // XML output dump

	private ItemCopiesTaskInterface listener; // applicationPointer
	private int requestId; // request ID

	/**
	 * The activity must implement ItemCopiesTaskInterface or the cast throws ClassCastException.
	 * requestId stays 0, so completion callbacks from this task carry 0.
	 */
	public ItemCopiesTask(String bibId, String libId, String page, String language, String sort, Activity inf) {
		this.bibId = bibId;
		this.libId = libId;
		this.page = page;
		this.language = language;
		this.sort = sort;

		this.listener = (ItemCopiesTaskInterface) inf;
		CF.CF_libCardNo = bibId;

		mGlobal = (HkplMobileGlob) inf.getApplicationContext();
		DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
		CF.CF_SetContext(inf);
		// The device date and access token are computed once here, so every run of this task sends
		// the values from its construction.
		AccessToken = CF.CF_GetAccessToken(this);

		/*
		 * Create the Runnable object that runs the request in a background
		 * thread
		 */
		mItemCopiesTaskRunnable = new ItemCopiesTaskRunnable(this);
		/*
		 * Gets the manager object that controls the execution of this task.
		 */
		sItemCopiesTaskManager = ItemCopiesTaskManager.getInstance();

	}

	/**
	 * The fragment must implement ItemCopiesTaskInterface and be attached, since its activity
	 * supplies the application context.
	 */
	public ItemCopiesTask(String bibId, String libId, String page, String language, String sort, Fragment inf, int request) {

		this.bibId = bibId;
		this.libId = libId;
		this.page = page;
		this.language = language;
		this.sort = sort;

		this.listener = (ItemCopiesTaskInterface) inf;
		this.requestId = request;

		CF.CF_libCardNo = bibId;

		Activity a = inf.getActivity();
		mGlobal = (HkplMobileGlob) a.getApplicationContext();

		DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
		CF.CF_SetContext(a);
		AccessToken = CF.CF_GetAccessToken(this);

		/*
		 * Create the Runnable object that runs the request in a background
		 * thread
		 */
		mItemCopiesTaskRunnable = new ItemCopiesTaskRunnable(this);
		/*
		 * Gets the manager object that controls the execution of this task.
		 */
		sItemCopiesTaskManager = ItemCopiesTaskManager.getInstance();
	}

	public String GetAccessToken() {
		return this.AccessToken;
	}

	public String GetDeviceDate() {
		return this.DeviceDate;
	}

	/**
	 * Initializes the ItemCopiesTask object for sending the request to server
	 * 
	 * @param taskManager
	 * @param url
	 */
	void initializeItemCopiesTask(ItemCopiesTaskManager taskManager, String url) {
		// Reassigns the static manager field shared by every task. Callers in the manager always
		// pass the singleton.
		sItemCopiesTaskManager = taskManager;
		this.url = url;
	}

	/*
	 * "Handles" a set of state values for the task.
	 */
	void handleState(int state) {
		/*
		 * Passes a state change for the task to the tasks PoolManager instance
		 * to handle.
		 */
		sItemCopiesTaskManager.handleState(this, state);
	}

	/*
	 * Returns the Runnable that runs this task's request
	 */
	Runnable getItemCopiesTaskRunnable() {
		return mItemCopiesTaskRunnable;
	}

	/*
	 * Interface methods that allow an ItemCopiesTaskRunnable to control
	 * ItemCopiesTask
	 */

	/**
	 * Returns the Thread that this Task is running on. The method must first
	 * get a lock on a static field, in this case the ItemCopiesTaskManager
	 * object, so that no other object changes this value while we're reading
	 * it.
	 * 
	 * @return The current instance variable value.
	 */
	public Thread getCurrentThread() {
		// Locks the shared manager so the worker's writes and removeItemCopiesTask's reads of the
		// thread do not interleave.
		synchronized (sItemCopiesTaskManager) {
			return mCurrentThread;
		}
	}

	/**
	 * Sets the identifier for the current Thread. This must be a synchronized
	 * operation; see the notes for getCurrentThread()
	 * 
	 * @param currentThread
	 *            The current instance variable value.
	 */
	public void setCurrentThread(Thread currentThread) {
		synchronized (sItemCopiesTaskManager) {
			mCurrentThread = currentThread;
		}
	}

	@Override
	public void setItemCopiesThread(Thread thread) {
		setCurrentThread(thread);
	}

	@Override
	public void handleTaskState(int state) {
		// Runnable and manager use equal numbers (0, 1, 2), but mapping by name keeps them
		// independent. Any unknown state becomes TASK_STARTED.
		int outState;

		// Converts the ItemCopiesTaskRunnable state to the equivalent
		// ItemCopiesTask state.
		switch (state) {

		case ItemCopiesTaskRunnable.TASK_COMPLETED:
			outState = ItemCopiesTaskManager.TASK_COMPLETED;
			break;

		case ItemCopiesTaskRunnable.TASK_FAILED:
			outState = ItemCopiesTaskManager.TASK_FAILED;
			break;

		default:
			outState = ItemCopiesTaskManager.TASK_STARTED;
			break;
		}

		// Passes the state to the ThreadPool object.
		handleState(outState);
	}

	public String getBibId() {
		return bibId;
	}

	public void setBibId(String bibId) {
		this.bibId = bibId;
	}

	public String getLibId() {
		return libId;
	}

	public void setLibId(String libId) {
		this.libId = libId;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getSortById() {
		return sortById;
	}

	public void setSortById(String sortById) {
		this.sortById = sortById;
	}

	public ItemCopiesTaskInterface getListener() {
		return this.listener;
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

	public void setXmlResult(String result) {
		this.xmlResult = result;
	}

	public int getRequestId() {
		return requestId;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	/**
	 * Passes the result to the listener
	 */
	@Override
	public void onBackgroundTaskCompleted() {
		// Called on the main thread by the manager's Handler.
		listener.onItemCopiesTaskCompleted(xmlResult, requestId);
	}

	@Override
	public void onBackgroundTaskFailed() {
		// The runnable sets xmlResult only on success, so this passes null, or an older result if
		// the task succeeded before.
		listener.onItemCopiesTaskFailed(xmlResult);
	}
}
