/*
 * Holds the card number, password, item bib ID and unit for one request, and links its background
 * runnable to the caller's listener. A constructor copies the inputs, computes the device date and
 * access token through CommonFunction, creates a ReservationsActivateTaskRunnable bound to this
 * task and takes the manager singleton. initializeReservationsActivateTask later rebinds the
 * manager and sets the URL. State codes reported through handleTaskState go to the manager's
 * handleState, and onBackgroundTaskCompleted or onBackgroundTaskFailed pass xmlResult to the
 * listener. The worker thread is stored under the manager's monitor.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

import org.apache.http.client.methods.HttpPost;

public class ReservationsActivateTask implements ReservationsActivateTaskRunnableInterface {
    private String DeviceDate;
    private String AccessToken;
    private String libCardNo;
    private String password;
    private String itemBibId;
    private String xmlResult;
    private String unit;
    private Thread mCurrentThread;
    /**
     * Static and shared by all instances; each constructor and initializeReservationsActivateTask
     * reassign it, and it is the lock for mCurrentThread, so it must be non-null before
     * getCurrentThread or setCurrentThread runs.
     */
    private static ReservationsActivateTaskManager sReservationsActivateTaskManager;
    private ReservationsActivateTaskInterface listener;
    private HkplMobileGlob mGlobal;
    private Runnable mReservationsActivateTaskRunnable;
    Thread mThreadThis;
    private HttpPost httppost;
    private String url;
    public CommonFunction CF = new CommonFunction();

    /**
     * The activity must implement ReservationsActivateTaskInterface or the cast throws
     * ClassCastException.
     */
    public ReservationsActivateTask(String libCardNo, String password, String itemBibId, Activity a, String unit) {
        this.libCardNo = libCardNo;
        this.password = password;
        this.itemBibId = itemBibId;
        this.listener = (ReservationsActivateTaskInterface)a;
        this.unit = unit;
        // Overwrites the static card number shared through CommonFunction.
        CommonFunction.CF_libCardNo = libCardNo;
        mGlobal = (HkplMobileGlob) a.getApplicationContext();
        DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
        CF.CF_SetContext(a);
        AccessToken = CF.CF_GetAccessToken(this);
        mReservationsActivateTaskRunnable = new ReservationsActivateTaskRunnable(this);
        sReservationsActivateTaskManager = ReservationsActivateTaskManager.getInstance();
    }

    /**
     * The fragment must implement the listener interface and be attached, since its activity
     * supplies the application context below.
     */
    public ReservationsActivateTask(String libCardNo, String password, String itemBibId, Fragment f, String unit) {
        this.libCardNo = libCardNo;
        this.password = password;
        this.itemBibId = itemBibId;
        this.listener = (ReservationsActivateTaskInterface)f;
        this.unit = unit;
        CommonFunction.CF_libCardNo = libCardNo;
        Activity a = f.getActivity();
        mGlobal = (HkplMobileGlob) a.getApplicationContext();
        DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
        CF.CF_SetContext(a);
        AccessToken = CF.CF_GetAccessToken(this);
        mReservationsActivateTaskRunnable = new ReservationsActivateTaskRunnable(this);
        sReservationsActivateTaskManager = ReservationsActivateTaskManager.getInstance();
    }

    public String GetAccessToken()
    {
        return AccessToken;
    }

    public String GetDeviceDate()
    {
        return DeviceDate;
    }

    /**
     * Rebinds the shared static manager reference and sets the URL that getUrl returns.
     */
    void initializeReservationsActivateTask(ReservationsActivateTaskManager reservationsActivateTaskManager, String url) {
        sReservationsActivateTaskManager = reservationsActivateTaskManager;
        this.url = url;
    }

    // Implement ReservationsActivateTaskRunnableInterface
    // States: 0 started, 1 completed, 2 failed
    public void handleTaskState(int state) {
        // Passes 1 and 2 through unchanged and turns any other value into 0; for example 5 reaches
        // the manager as 0, started.
        int outState;
        switch(state) {
            case 1:
                outState = 1;
                break;
            case 2:
                outState = 2;
                break;
            default:
                outState = 0;
                break;
        }
        handleState(outState);
    }
    public void setReservationsActivateThread(Thread thread) {
        setCurrentThread(thread);
    }

    // Handles the state of the task by passing it to the task manager
    void handleState(int state) {
        sReservationsActivateTaskManager.handleState(this, state);
    }

    Runnable getReservationsActivateTaskRunnable() {
        return mReservationsActivateTaskRunnable;
    }

    public Thread getCurrentThread() {
        synchronized(sReservationsActivateTaskManager) {
            return mCurrentThread;
        }
    }

    public void setCurrentThread(Thread thread) {
        synchronized(sReservationsActivateTaskManager) {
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

    public void setLibCardNo(String libCardNo) {
        this.libCardNo = libCardNo;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getItemBibId() {
        return itemBibId;
    }

    public void setItemBibId(String itemBibId) {
        this.itemBibId = itemBibId;
    }

    public ReservationsActivateTaskInterface getListener() {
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
        listener.onReservationsActivateTaskCompleted(xmlResult);
    }

    @Override
    public void onBackgroundTaskFailed() {
        // Hands over xmlResult as last set through setXmlResult, or null if it never was.
        listener.onReservationsActivateTaskFailed(xmlResult);
    }
}
