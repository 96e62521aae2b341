/*
 * Holds the inputs of one renewal request and carries its outcome back to the caller's listener. A
 * constructor copies the inputs, computes the device date and access token through CommonFunction,
 * and builds a RenewTaskRunnable bound to this task. RenewTaskManager.startRenewTask then sets the
 * URL and runs that runnable on its pool. The runnable reports state through handleTaskState,
 * which the manager posts to a main-looper handler; the handler calls onBackgroundTaskCompleted or
 * onBackgroundTaskFailed, which hand xmlResult to the listener. The worker thread is stored under
 * the manager's lock so that removeRenewTask can interrupt it.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

import java.util.List;

import org.apache.http.client.methods.HttpPost;

public class RenewTask implements RenewTaskRunnableInterface {
    private String DeviceDate;
    private String AccessToken;
    private String libCardNo;
    private String password;
    private String language;
    private String groupRenewal;
    private List<String> renewBarcode;
    private String renewPageItemsList;
    /**
     * Set by the runnable only when a request succeeds; after a failure it keeps its earlier
     * value, which is null for a new task.
     */
    private String xmlResult;
    private Thread mCurrentThread;
    /**
     * Static, so every RenewTask shares one reference; each constructor and initializeRenewTask
     * reassign it to the manager singleton, and it also serves as the lock guarding
     * mCurrentThread.
     */
    private static RenewTaskManager sRenewTaskManager;
    private RenewTaskInterface listener;
    private HkplMobileGlob mGlobal;
    private Runnable mRenewTaskRunnable;
    Thread mThreadThis;
    private HttpPost httppost;
    private String url;
    public CommonFunction CF = new CommonFunction();

    private String confirmRenewOverdue;

    /**
     * The activity must implement RenewTaskInterface or the cast throws ClassCastException;
     * results reach it through onRenewTaskCompleted and onRenewTaskFailed.
     */
    public RenewTask(String libCardNo, String password, String groupRenewal, List<String> renewBarcode, String renewPageItemsList, String language, Activity a, String confirmRenewOverdue) {
        this.libCardNo = libCardNo;
        this.password = password;
        this.groupRenewal = groupRenewal;
        this.renewBarcode = renewBarcode;
        this.renewPageItemsList = renewPageItemsList;
        this.language = language;
        this.listener = (RenewTaskInterface)a;
        this.confirmRenewOverdue = confirmRenewOverdue;
        // Static field, so each new task overwrites the card number that every other
        // CommonFunction user sees.
        CommonFunction.CF_libCardNo = libCardNo;
        mGlobal = (HkplMobileGlob) a.getApplicationContext();
        DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
        CF.CF_SetContext(a);
        AccessToken = CF.CF_GetAccessToken(this);
        mRenewTaskRunnable = new RenewTaskRunnable(this);
        sRenewTaskManager = RenewTaskManager.getInstance();
    }

    /**
     * Same set-up as the activity constructor, but the listener is the fragment, which must
     * implement RenewTaskInterface and be attached, since getActivity returns null otherwise and
     * the next lines need its context.
     */
    public RenewTask(String libCardNo, String password, String groupRenewal, List<String> renewBarcode, String renewPageItemsList, String language, Fragment fragment, String confirmRenewOverdue) {
        this.libCardNo = libCardNo;
        this.password = password;
        this.groupRenewal = groupRenewal;
        this.renewBarcode = renewBarcode;
        this.renewPageItemsList = renewPageItemsList;
        this.language = language;
        this.listener = (RenewTaskInterface)fragment;
        this.confirmRenewOverdue = confirmRenewOverdue;
        CommonFunction.CF_libCardNo = libCardNo;
        Activity a = fragment.getActivity();
        mGlobal = (HkplMobileGlob) a.getApplicationContext();
        DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
        CF.CF_SetContext(a);
        AccessToken = CF.CF_GetAccessToken(this);
        mRenewTaskRunnable = new RenewTaskRunnable(this);
        sRenewTaskManager = RenewTaskManager.getInstance();
    }

    public String GetAccessToken()
    {
        return AccessToken;
    }

    public String GetDeviceDate()
    {
        return DeviceDate;
    }

    void initializeRenewTask(RenewTaskManager renewTaskManager, String url) {
        sRenewTaskManager = renewTaskManager;
        this.url = url;
    }

    // Implement RenewTaskRunnableInterface
    public void handleTaskState(int state) {
        // Maps the runnable's codes to the manager's; both use 0 started, 1 completed, 2 failed,
        // and any other value is reported as started. For example 2 becomes
        // RenewTaskManager.TASK_FAILED, whose handler message calls onBackgroundTaskFailed on the
        // main thread, while 0 falls to the handler's default branch and reaches no listener.
        int outState;
        switch(state) {
            case RenewTaskRunnable.TASK_COMPLETED:
                outState = RenewTaskManager.TASK_COMPLETED;
                break;
            case RenewTaskRunnable.TASK_FAILED:
                outState = RenewTaskManager.TASK_FAILED;
                break;
            default:
                outState = RenewTaskManager.TASK_STARTED;
                break;
        }
        handleState(outState);
    }
    public void setRenewThread(Thread thread) {
        setCurrentThread(thread);
    }

    // Handles the state of the task by passing it to the task manager
    void handleState(int state) {
        sRenewTaskManager.handleState(this, state);
    }

    Runnable getRenewTaskRunnable() {
        return mRenewTaskRunnable;
    }

    public Thread getCurrentThread() {
        // Locks the same singleton that removeRenewTask holds while it reads this thread to
        // interrupt it.
        synchronized(sRenewTaskManager) {
            return mCurrentThread;
        }
    }

    public void setCurrentThread(Thread thread) {
        synchronized(sRenewTaskManager) {
            mCurrentThread = thread;
        }
    }

    public String getconfirmRenewOverdue() {
        return confirmRenewOverdue;
    }

    public void setconfirmRenewOverdue(String confirmRenewOverdue) {
        this.confirmRenewOverdue = confirmRenewOverdue;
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

    public RenewTaskInterface getListener() {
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

    public String getGroupRenewal() {
        return groupRenewal;
    }

    public void setGroupRenewal(String groupRenewal) {
        this.groupRenewal = groupRenewal;
    }

    public List<String> getRenewBarcode() {
        return renewBarcode;
    }

    public void setRenewBarcode(List<String> renewBarcode) {
        this.renewBarcode = renewBarcode;
    }

    public String getRenewPageItemsList() {
        return renewPageItemsList;
    }

    public void setRenewPageItemsList(String renewPageItemsList) {
        this.renewPageItemsList = renewPageItemsList;
    }

    @Override
    public void onBackgroundTaskCompleted() {
        listener.onRenewTaskCompleted(xmlResult);
    }

    @Override
    public void onBackgroundTaskFailed() {
        listener.onRenewTaskFailed(xmlResult);
    }
}
