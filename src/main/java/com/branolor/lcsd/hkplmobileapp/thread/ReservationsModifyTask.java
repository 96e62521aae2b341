/*
 * Carries one reservation-change request between the screen that starts it and a background
 * worker. A constructor copies the card, item, pickup and expiry values and casts the Activity or
 * Fragment to the result listener. It also captures a device date and an access token, and creates
 * the worker runnable bound to this task. The manager then sets the URL and runs the runnable.
 * State codes flow back through handleTaskState to the manager, which calls
 * onBackgroundTaskCompleted or onBackgroundTaskFailed to reach the listener.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

import org.apache.http.client.methods.HttpPost;

/**
 * Holds the state of a reservation modification request. ReservationsModifyTask
 * implements the methods in ReservationsModifyTaskRunnableInterface in order to
 * provide a pipeline between this object and the ReservationsModifyTaskRunnable
 */
public class ReservationsModifyTask implements ReservationsModifyTaskRunnableInterface {
	private String unit;
	private String libCardNo;
	private String password;
	private String itemBibId;
	private String pickUpLibraryId;
	private String expiryDate;
	private ReservationsModifyTaskInterface listener;

	private Runnable mReservationsModifyTaskRunnable;
	/**
	 * Static, so every task shares it. It is also the lock used by getCurrentThread and
	 * setCurrentThread, and the manager's removeReservationsModifyTask locks the same singleton,
	 * so the two sides see one value.
	 */
	private static ReservationsModifyTaskManager sReservationsModifyTaskManager;
	private String url;
	private HttpPost httppost;
	/**
	 * Response body, stored by the runnable only on success; on a new task that fails it stays
	 * null.
	 */
	private String xmlResult;
	public CommonFunction CF = new CommonFunction();
	private HkplMobileGlob mGlobal;
	/**
	 * Captured once at construction and sent by the runnable as the LoginDate and AccessToken form
	 * fields.
	 */
	private String DeviceDate, AccessToken;
	Thread mThreadThis;
	/**
	 * Worker currently running this task: null before it starts and after it finishes. The manager
	 * reads it to interrupt the request.
	 */
	private Thread mCurrentThread;

	public ReservationsModifyTask(String LibCardNo, String Password, String ItemBibId, String PickUpLibraryId, String ExpiryDate, Activity act, String Unit) {
		super();
        libCardNo = LibCardNo;
        password = Password;
        itemBibId = ItemBibId;
        pickUpLibraryId = PickUpLibraryId;
        expiryDate = ExpiryDate;
		// The Activity must implement ReservationsModifyTaskInterface, otherwise this cast throws
		// ClassCastException.
		listener = (ReservationsModifyTaskInterface) act;
        unit=Unit;
		// Static field: the card number of the most recently constructed task overwrites whatever
		// an earlier task set.
		CommonFunction.CF_libCardNo = LibCardNo;
		mGlobal = (HkplMobileGlob) act.getApplicationContext();
		DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
		CF.CF_SetContext(act);
		AccessToken = CF.CF_GetAccessToken(this);
		// The runnable holds this task in a final field, so each runnable serves exactly one task
		// for its lifetime.
		mReservationsModifyTaskRunnable = new ReservationsModifyTaskRunnable(this);
		sReservationsModifyTaskManager = ReservationsModifyTaskManager.getInstance();
	}

	public ReservationsModifyTask(String LibCardNo, String Password, String ItemBibId, String PickUpLibraryId, String ExpiryDate, Fragment f, String Unit) {
		super();
        libCardNo = LibCardNo;
        password = Password;
        itemBibId = ItemBibId;
        pickUpLibraryId = PickUpLibraryId;
        expiryDate = ExpiryDate;
		listener = (ReservationsModifyTaskInterface) f;
        unit=Unit;
        CommonFunction.CF_libCardNo = LibCardNo;
		// f.getActivity() must be non-null, so the Fragment has to be attached when the task is
		// built; the Fragment itself, not its Activity, becomes the listener.
		Activity aa = (Activity) f.getActivity();
		mGlobal = (HkplMobileGlob) aa.getApplicationContext();
		DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
		CF.CF_SetContext(aa);
		AccessToken = CF.CF_GetAccessToken(this);
		mReservationsModifyTaskRunnable = new ReservationsModifyTaskRunnable(this);
		sReservationsModifyTaskManager = ReservationsModifyTaskManager.getInstance();
	}
    public String GetAccessToken() {
		return AccessToken;

	}
	public String GetDeviceDate() {
		return DeviceDate;
	}


	/**
	 * Called by the manager before the runnable is submitted. The runnable reads url to build its
	 * HttpPost, so it must be set first.
	 */
	void initializeReservationsModifyTask(ReservationsModifyTaskManager photoManager, String urlfoo) {
		sReservationsModifyTaskManager = photoManager;
		url = urlfoo;
	}

	/**
	 * Translates the runnable's state codes into the manager's. Any code other than completed or
	 * failed, including started, is reported as started.
	 */
	public void handleTaskState(int state) {

		switch (state) {
			case ReservationsModifyTaskRunnable.TASK_COMPLETED:
				handleState(ReservationsModifyTaskManager.TASK_COMPLETED);
				break;
			case ReservationsModifyTaskRunnable.TASK_FAILED:
				handleState(ReservationsModifyTaskManager.TASK_FAILED);
				break;
			default:
				handleState(ReservationsModifyTaskManager.TASK_STARTED);
				break;
		}
	}


	public void setReservationsModifyThread(Thread thread) {
		setCurrentThread(thread);
	}

	void handleState(int state) {
		sReservationsModifyTaskManager.handleState(this, state);
	}

	Runnable getReservationsModifyTaskRunnable() {
		return mReservationsModifyTaskRunnable;
	}

	/**
	 * Locks the shared manager so the worker's write and the manager's read of mCurrentThread see
	 * the same value.
	 */
	public Thread getCurrentThread() {
		synchronized (sReservationsModifyTaskManager) {
			return mCurrentThread;
		}
	}

	public void setCurrentThread(Thread thread) {
		synchronized (sReservationsModifyTaskManager) {
			mCurrentThread = thread;
		}
	}



    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getLibCardNo() {
		return libCardNo;
	}

	public String getPassword() {
		return password;
	}

	public String getItemBibId() {
		return itemBibId;
	}

	public String getPickUpLibraryId() {
		return pickUpLibraryId;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public ReservationsModifyTaskInterface getListener() {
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
	 * Runs on the main thread, because the manager delivers it through a Handler bound to the main
	 * looper.
	 */
	public void onBackgroundTaskCompleted() {
		listener.onReservationsModifyTaskCompleted(xmlResult);
	}

	/**
	 * The runnable sets xmlResult only on success, so here it holds whatever was last stored,
	 * which is null for a new task.
	 */
	public void onBackgroundTaskFailed() {
		listener.onReservationsModifyTaskFailed(xmlResult);

	}
}
