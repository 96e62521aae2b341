package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

import org.apache.http.client.methods.HttpPost;

/**
 * Holds the inputs (bib id or ISBN, item type, language) and the XML result of one item-details
 * request, and relays the runnable's state codes to the shared ItemDetailsTaskManager, whose
 * Handler then calls the listener on the main thread.
 */
public class ItemDetailsTask implements ItemDetailsTaskRunnableInterface {
	// Does the constructor need the item details task manager?
	private static ItemDetailsTaskManager sItemDetailsTaskManager;
	// The listener interface
	private ItemDetailsTaskInterface listener;
	// Field containing the Runnable that downloads the object
	private Runnable mItemDetailsTaskRunnable;
	// Field containing the current thread
	Thread mThreadThis;
	// Field containing the current thread
	private Thread mCurrentThread;
	private String url;
	private HttpPost httppost;
	private HkplMobileGlob mGlobal;
	private String DeviceDate;
	private String AccessToken;
	public CommonFunction CF = new CommonFunction();
	private String bibId;
	private String itemType;
	private String language;
	private String xmlResult;
	
	// Constructor for ItemDetailsTask
	public ItemDetailsTask(String BibId, String ItemType, String Language, Activity activity) {
		bibId = BibId;
		itemType = ItemType;
		language = Language;
		// The activity must implement ItemDetailsTaskInterface, or this cast throws
		// ClassCastException.
		listener = (ItemDetailsTaskInterface) activity;
		// This writes a static CommonFunction field, so every other reader of CF_libCardNo sees
		// this bib id from now on.
		CommonFunction.CF_libCardNo = BibId;
		// The application object must be HkplMobileGlob, or this cast throws ClassCastException.
		mGlobal = ((HkplMobileGlob) activity.getApplicationContext());
		DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
		CF.CF_SetContext(activity);
		// The device date and token are fixed here; initializeItemDetailsTask does not refresh
		// them when a task is reused.
		AccessToken = CF.CF_GetAccessToken(this);
		// Create the runnable
		mItemDetailsTaskRunnable = new ItemDetailsTaskRunnable(this);
		sItemDetailsTaskManager = ItemDetailsTaskManager.getInstance();
	}
	
	// Constructor for ItemDetailsTask
	public ItemDetailsTask(String BibId, String ItemType, String Language, Fragment fragment) {
		bibId = BibId;
		itemType = ItemType;
		language = Language;
		listener = (ItemDetailsTaskInterface) fragment;
		CommonFunction.CF_libCardNo = BibId;
		// getActivity() returns null for a fragment that is not attached, and the next line would
		// then throw NullPointerException.
		Activity activity = fragment.getActivity();
		mGlobal = ((HkplMobileGlob) activity.getApplicationContext());
		DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
		CF.CF_SetContext(activity);
		AccessToken = CF.CF_GetAccessToken(this);
		// Create the runnable
		mItemDetailsTaskRunnable = new ItemDetailsTaskRunnable(this);
		sItemDetailsTaskManager = ItemDetailsTaskManager.getInstance();
	}
	
	// Get AccessToken
	public String GetAccessToken() {
		return AccessToken;
	}
	
	// Get DeviceDate
	public String GetDeviceDate() {
		return DeviceDate;
	}
	
	// Initializes member variables
	void initializeItemDetailsTask(
		ItemDetailsTaskManager taskManager,
		String url ) {
		// Sets the shared task manager field to be the input argument
		sItemDetailsTaskManager = taskManager;
		this.url = url;
	}

	// Handles the state reported by ItemDetailsTaskRunnable
	@Override
	public void handleTaskState(int ItemDetailsTaskInt) {
		// The runnable and the manager both use 0, 1 and 2; any code other than completed or
		// failed is reported as TASK_STARTED.
		int state;
		// Converts the ItemDetailsTaskRunnable state code to a ItemDetailsTask state code
		switch (ItemDetailsTaskInt) {
		case ItemDetailsTaskRunnable.TASK_COMPLETED:
			state = ItemDetailsTaskManager.TASK_COMPLETED;
			break;
		case ItemDetailsTaskRunnable.TASK_FAILED:
			state = ItemDetailsTaskManager.TASK_FAILED;
			break;
		default :
			state = ItemDetailsTaskManager.TASK_STARTED;
			break;
		}
		handleState(state);
	}
	
	// Sets the Thread that this instance is running on
	@Override
	public void setItemDetailsThread(Thread currentateThread) {
		setCurrentThread(currentateThread);
	}
	
	// Passes the state to ItemDetailsTaskManager
	void handleState(int ItemDetailsTaskInt) {

		/*
		 * Passes the ItemDetailsTask object and state to the ItemDetailsTaskManager instance to be handled.
		 */
		sItemDetailsTaskManager.handleState(this, ItemDetailsTaskInt);
	}
	
	/**
	 * Returns the Runnable that performs the request for this task.
	 */
	Runnable getItemDetailsTaskRunnable() {
		return mItemDetailsTaskRunnable;
	}

	// Returns the current thread for this task
	public Thread getCurrentThread() {
		// Locks on the manager singleton, the same monitor removeItemDetailsTask holds while it
		// reads and interrupts this thread.
		synchronized (sItemDetailsTaskManager) {
			return mCurrentThread;
		}
	}
	
	// Sets the identifier for this task's thread
	public void setCurrentThread(Thread thread) {
		synchronized (sItemDetailsTaskManager) {
			mCurrentThread = thread;
		}
	}
	
	public String getBibId() {
		return bibId;
	}

	public void setBibId(String bibId) {
		this.bibId = bibId;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public ItemDetailsTaskInterface getListener() {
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
	 * Runs on the main thread through the manager's Handler; xmlResult is null if setXmlResult was
	 * never called.
	 */
	@Override
	public void onBackgroundTaskCompleted() {
		// Pass the download to the listener
		listener.onItemDetailsTaskCompleted(xmlResult);
		
	}

	/**
	 * On failure the runnable does not call setXmlResult, so this passes null or whatever was
	 * stored before.
	 */
	@Override
	public void onBackgroundTaskFailed() {
		// Pass the failure to the listener
		listener.onItemDetailsTaskFailed(xmlResult);
	}
}
