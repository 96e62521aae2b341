/*
 * Carries one reserve-item request between the screen that starts it and a background runnable. A
 * constructor copies the card, password, group-reserve, item, library, issues, pickup and expiry
 * values and casts the Activity or Fragment to the result listener. It also captures a device date
 * and an access token, and creates a ReserveItemTaskRunnable bound to this task. The manager
 * supplies the URL through initializeReserveItemTask. State codes go through handleTaskState to
 * the manager's handleState, and onBackgroundTaskCompleted or onBackgroundTaskFailed pass
 * xmlResult to the listener.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

import org.apache.http.client.methods.HttpPost;

/**
 * Holds the state of a reserve item request. ReserveItemTask
 * implements the methods in ReserveItemTaskRunnableInterface in order to
 * provide a pipeline between this object and the ReserveItemTaskRunnable
 */
public class ReserveItemTask implements ReserveItemTaskRunnableInterface {
    private String itemBibId;
    private String groupReserve;
    private String libCardNo;
    private String password;
    private String pickUpLibraryId;
    private String expiryDate;
    private String library;
    private String issues;
    private ReserveItemTaskInterface listener;

    private Runnable mReserveItemTaskRunnable;
    /**
     * Static, so every task shares it. Each constructor and initializeReserveItemTask set it, and
     * the thread accessors lock on it, so it must be non-null before they are called.
     */
    private static ReserveItemTaskManager sReserveItemTaskManager;
    private String url;
    private HttpPost httppost;
    /**
     * Result handed to the listener; null until setXmlResult is called.
     */
    private String xmlResult;
    public CommonFunction CF = new CommonFunction();
    private HkplMobileGlob mGlobal;
    /**
     * Computed once in the constructor and exposed through GetDeviceDate and GetAccessToken.
     */
    private String DeviceDate, AccessToken;
    Thread mThreadThis;
    /**
     * Thread running this task, read and written only while holding the shared manager's lock.
     */
    private Thread mCurrentThread;

    public ReserveItemTask(String LibCardNo, String Password, String GroupReserve, String ItemBibId, String Library, String Issues, String PickUpLibraryId, String ExpiryDate, Activity act) {
        super();
        libCardNo = LibCardNo;
        password = Password;
        groupReserve = GroupReserve;
        itemBibId = ItemBibId;
        library = Library;
        issues = Issues;
        pickUpLibraryId = PickUpLibraryId;
        expiryDate = ExpiryDate;
        // The Activity must implement ReserveItemTaskInterface, otherwise this cast throws
        // ClassCastException.
        listener = (ReserveItemTaskInterface) act;
        // Static and shared: each new task overwrites the card number left by the previous one.
        CommonFunction.CF_libCardNo = LibCardNo;
        mGlobal = (HkplMobileGlob) act.getApplicationContext();
        DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
        CF.CF_SetContext(act);
        AccessToken = CF.CF_GetAccessToken(this);
        // The runnable receives this task, so it can read the fields and report state back.
        mReserveItemTaskRunnable = new ReserveItemTaskRunnable(this);
        sReserveItemTaskManager = ReserveItemTaskManager.getInstance();
    }

    public ReserveItemTask(String LibCardNo, String Password, String GroupReserve, String ItemBibId, String Library, String Issues, String PickUpLibraryId, String ExpiryDate, Fragment f) {
        super();
        libCardNo = LibCardNo;
        password = Password;
        groupReserve = GroupReserve;
        itemBibId = ItemBibId;
        library = Library;
        issues = Issues;
        pickUpLibraryId = PickUpLibraryId;
        expiryDate = ExpiryDate;
        // The Fragment itself, not its Activity, is the listener and must implement
        // ReserveItemTaskInterface.
        listener = (ReserveItemTaskInterface) f;
        CommonFunction.CF_libCardNo = LibCardNo;
        // getActivity must be non-null, so the Fragment has to be attached when the task is built.
        // The Activity supplies the application context and the context given to CommonFunction.
        Activity aa = (Activity) f.getActivity();
        mGlobal = (HkplMobileGlob) aa.getApplicationContext();
        DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
        CF.CF_SetContext(aa);
        AccessToken = CF.CF_GetAccessToken(this);
        mReserveItemTaskRunnable = new ReserveItemTaskRunnable(this);
        sReserveItemTaskManager = ReserveItemTaskManager.getInstance();
    }

    public String GetAccessToken() {
        return AccessToken;

    }

    public String GetDeviceDate() {
        return DeviceDate;
    }


    /**
     * Replaces the static manager reference shared by all tasks and sets the URL that getUrl
     * returns.
     */
    void initializeReserveItemTask(ReserveItemTaskManager photoManager, String urlfoo) {
        sReserveItemTaskManager = photoManager;
        url = urlfoo;
    }

    /**
     * Converts runnable codes into manager codes. Completed and failed map directly, and every
     * other value is reported as started.
     */
    public void handleTaskState(int state) {

        switch (state) {
            case ReserveItemTaskRunnable.TASK_COMPLETED:
                handleState(ReserveItemTaskManager.TASK_COMPLETED);
                break;
            case ReserveItemTaskRunnable.TASK_FAILED:
                handleState(ReserveItemTaskManager.TASK_FAILED);
                break;
            default:
                handleState(ReserveItemTaskManager.TASK_STARTED);
                break;
        }
    }


    /**
     * Stores the worker thread through the locked setter; null means no worker is attached.
     */
    public void setReserveItemThread(Thread thread) {
        setCurrentThread(thread);
    }

    /**
     * Delegates to the shared manager and passes this task, so the manager knows which task the
     * state belongs to.
     */
    void handleState(int state) {
        sReserveItemTaskManager.handleState(this, state);
    }

    Runnable getReserveItemTaskRunnable() {
        return mReserveItemTaskRunnable;
    }

    /**
     * Synchronizes on the shared manager, so reads and writes of mCurrentThread from different
     * threads see each other's changes.
     */
    public Thread getCurrentThread() {
        synchronized (sReserveItemTaskManager) {
            return mCurrentThread;
        }
    }

    public void setCurrentThread(Thread thread) {
        synchronized (sReserveItemTaskManager) {
            mCurrentThread = thread;
        }
    }

    public String getLibCardNo() {
        return libCardNo;
    }

    public String getPassword() {
        return password;
    }

    public String getGroupReserve() {
        return groupReserve;
    }

    public String getItemBibId() {
        return itemBibId;
    }

    public String getLibrary() {
        return library;
    }

    public String getIssues() {
        return issues;
    }

    public String getPickUpLibraryId() {
        return pickUpLibraryId;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public ReserveItemTaskInterface getListener() {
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
     * Forwards xmlResult to the listener's completion callback.
     */
    public void onBackgroundTaskCompleted() {
        listener.onReserveItemTaskCompleted(xmlResult);
    }

    /**
     * Forwards xmlResult to the failure callback; it is null unless setXmlResult was called
     * earlier.
     */
    public void onBackgroundTaskFailed() {

        listener.onReserveItemTaskFailed(xmlResult);
    }
}
