/*
 * Holds the inputs, state and listener for one reservation-cancel request and relays its outcome.
 * A constructor takes the card number, password, item id and unit, casts the given Fragment or
 * Activity to the listener interface, computes a device date and access token, and creates the
 * runnable. That runnable reports states through handleTaskState, which forwards them to the
 * manager. The manager's main-thread handler then calls onBackgroundTaskCompleted or
 * onBackgroundTaskFailed, which pass the stored result to the listener.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

import org.apache.http.client.methods.HttpPost;

public class ReservationsCancelTask implements ReservationsCancelTaskRunnableInterface {
    
    /**
     * Comes from the constructor cast, which throws ClassCastException when the Fragment or
     * Activity does not implement ReservationsCancelTaskInterface.
     */
    private ReservationsCancelTaskInterface listener;
    
    /**
     * Response text set by the runnable before it reports completion; it stays null until set, and
     * both callbacks pass whatever it holds.
     */
    private String xmlResult;
    
    private String url;
    
    private HttpPost httppost;
    
    private String libCardNo;
    
    private String password;
    
    private String itemBibId;
    
    private String unit;
    
    private HkplMobileGlob mGlobal;
    
    /**
     * Device date and access token are computed once in the constructor and reused for the life of
     * the task.
     */
    private String DeviceDate;
    
    private String AccessToken;
    
    public CommonFunction CF = new CommonFunction();
    
    private Runnable mReservationsCancelTaskRunnable;
    
    /**
     * Guarded by the manager instance's monitor; see getCurrentThread.
     */
    private Thread mCurrentThread;
    
    Thread mThreadThis;
    
    /**
     * Static, so every task shares one reference. The constructors and
     * initializeReservationsCancelTask both set it to the manager singleton.
     */
    private static ReservationsCancelTaskManager sReservationsCancelTaskManager;
    
    public String GetAccessToken() {
        return AccessToken;
    }
    
    public String GetDeviceDate() {
        return DeviceDate;
    }
    
    /**
     * Must run before the runnable executes so getUrl returns the target; the manager's start
     * methods call it just before execute.
     */
    void initializeReservationsCancelTask(ReservationsCancelTaskManager sReservationsCancelTaskManager, String url) {
        ReservationsCancelTask.sReservationsCancelTaskManager = sReservationsCancelTaskManager;
        
        this.url = url;
    }
    
    /**
     * The fragment must be attached, because getActivity is dereferenced to reach the application
     * context, which must be an HkplMobileGlob or the cast throws.
     */
    public ReservationsCancelTask(String strlibCardNo, String strPassword, String strItemBibId, Fragment fragment, String unit) {
        
        this.libCardNo = strlibCardNo;
        
        this.password = strPassword;
        
        this.itemBibId = strItemBibId;
        
        listener = (ReservationsCancelTaskInterface) fragment;
        
        this.unit = unit;
        
        CommonFunction.CF_libCardNo = strlibCardNo; // Store temp to Global Var (libCardNo)
        
        Activity oActivity = fragment.getActivity();
        mGlobal = (HkplMobileGlob) (oActivity).getApplicationContext();
        DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
        CF.CF_SetContext(oActivity);
        AccessToken = CF.CF_GetAccessToken(this);
        
        mReservationsCancelTaskRunnable = new ReservationsCancelTaskRunnable(this);
        sReservationsCancelTaskManager = ReservationsCancelTaskManager.getInstance();
        
    }
    
    /**
     * Same setup as the Fragment overload; the activity's application context must be an
     * HkplMobileGlob.
     */
    public ReservationsCancelTask(String strlibCardNo, String strPassword, String strItemBibId, Activity activity, String unit) {
        
        this.libCardNo = strlibCardNo;
        
        this.password = strPassword;
        
        this.itemBibId = strItemBibId;
        
        listener = (ReservationsCancelTaskInterface) activity;
        
        this.unit = unit;
        
        CommonFunction.CF_libCardNo = strlibCardNo; // Store temp to Global Var (libCardNo)
        
        mGlobal = (HkplMobileGlob) activity.getApplicationContext();
        DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
        CF.CF_SetContext(activity);
        AccessToken = CF.CF_GetAccessToken(this);
        
        mReservationsCancelTaskRunnable = new ReservationsCancelTaskRunnable(this);
        sReservationsCancelTaskManager = ReservationsCancelTaskManager.getInstance();
        
    }
    
    @Override
    public void handleTaskState(int state) {
        switch (state) {
        case ReservationsCancelTaskManager.TASK_COMPLETED:
            handleState(ReservationsCancelTaskManager.TASK_COMPLETED);
            break;
        
        case ReservationsCancelTaskManager.TASK_FAILED:
            handleState(ReservationsCancelTaskManager.TASK_FAILED);
            break;
        default:
            handleState(ReservationsCancelTaskManager.TASK_STARTED);
            break;
        }
    }
    
    @Override
    public void setReservationsCancelThread(Thread thread) {
        setCurrentThread(thread);
    }
    
    void handleState(int state) {
        sReservationsCancelTaskManager.handleState(this, state);
    }
    
    Runnable getReservationsCancelTaskRunnable() {
        return mReservationsCancelTaskRunnable;
    }
    
    /**
     * Locks the manager instance, the same monitor cancelAll and removeReservationsCancelTask hold
     * while reading this field to interrupt, so those reads don't interleave with the runnable
     * setting or clearing it.
     */
    public Thread getCurrentThread() {
        synchronized (sReservationsCancelTaskManager) {
            return mCurrentThread;
        }
    }
    
    public void setCurrentThread(Thread thread) {
        synchronized (sReservationsCancelTaskManager) {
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
    
    public ReservationsCancelTaskInterface getListener() {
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
    
    public void setXmlResult(String sb) {
        xmlResult = sb;
    }
    
    /**
     * Called by the manager's handler on the main thread, after the task has left the active set.
     */
    public void onBackgroundTaskCompleted() {
        listener.onReservationsCancelTaskCompleted(xmlResult);
    }
    
    /**
     * Passes xmlResult as it stands, which is null when nothing was ever stored.
     */
    public void onBackgroundTaskFailed() {
        listener.onReservationsCancelTaskFailed(xmlResult);
    }
}
