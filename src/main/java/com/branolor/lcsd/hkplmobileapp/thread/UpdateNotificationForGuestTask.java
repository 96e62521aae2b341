/*
 * Carries the data for one notification-update request: an apnToken, a news-notification flag, a
 * language and a device key, plus a device date and access token computed once at construction.
 * Either constructor takes the listener as a Fragment or an Activity and builds the
 * UpdateNotificationForGuestTaskRunnable. It also stores
 * UpdateNotificationForGuestTaskManager.getInstance() in a static field shared by all instances.
 * initializeUpdateNotificationForGuestTask replaces that manager and sets the url. States passed
 * to handleTaskState go on to the manager's handleState, and onBackgroundTaskCompleted or
 * onBackgroundTaskFailed hand xmlResult to the listener.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

import org.apache.http.client.methods.HttpPost;

public class UpdateNotificationForGuestTask implements
        UpdateNotificationForGuestTaskRunnableInterface {

    public CommonFunction CF = new CommonFunction();
    private String apnToken;
    private String enableLibraryNewsNotification;
    private String language;
    private HttpPost httppost;
    private String url;
    private String xmlResult;
    private UpdateNotificationForGuestTaskInterface listener;
    Thread mThreadThis;
    private Thread mCurrentThread;
    private Runnable mUpdateNotificationForGuestTaskRunnable;
    /**
     * Static, so every instance shares one manager reference, and each constructor or initialize
     * call overwrites it; the thread getter and setter lock on it.
     */
    private static UpdateNotificationForGuestTaskManager sUpdateNotificationForGuestTaskManager;
    private HkplMobileGlob mGlobal;
    private String DeviceDate;
    private String AccessToken;
    private String devicePkey;

    /**
     * The fragment must implement UpdateNotificationForGuestTaskInterface or the cast throws
     * ClassCastException, and it must be attached so getActivity returns an activity for the
     * application context and CF.
     */
    public UpdateNotificationForGuestTask(String apnToken,
                                          String enableLibraryNewsNotification, String language, Fragment fragment,
                                          String devicePkey) {
        this.apnToken = apnToken;
        this.enableLibraryNewsNotification = enableLibraryNewsNotification;
        this.language = language;
        this.listener = (UpdateNotificationForGuestTaskInterface) fragment;
        this.devicePkey = devicePkey;
        // The APN token fills CF_libCardNo here. It and the context are set on CF before
        // CF_GetAccessToken is called, and the token and device date then stay fixed for this task.
        this.CF.CF_libCardNo = apnToken;
        Activity activity = fragment.getActivity();
        mGlobal = (HkplMobileGlob) activity.getApplicationContext();
        DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
        CF.CF_SetContext(activity);
        AccessToken = CF.CF_GetAccessToken(this);

        mUpdateNotificationForGuestTaskRunnable = new UpdateNotificationForGuestTaskRunnable(
                this);
        sUpdateNotificationForGuestTaskManager = UpdateNotificationForGuestTaskManager
                .getInstance();
    }

    /**
     * Same setup as the fragment constructor, but the activity is both the listener and the
     * context source, so no attached fragment is needed; it must implement
     * UpdateNotificationForGuestTaskInterface.
     */
    public UpdateNotificationForGuestTask(String apnToken,
                                          String enableLibraryNewsNotification, String language,
                                          Activity activity, String devicePkey) {
        this.apnToken = apnToken;
        this.enableLibraryNewsNotification = enableLibraryNewsNotification;
        this.language = language;
        this.listener = (UpdateNotificationForGuestTaskInterface) activity;
        this.devicePkey = devicePkey;
        this.CF.CF_libCardNo = apnToken;
        mGlobal = (HkplMobileGlob) activity.getApplicationContext();
        DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
        CF.CF_SetContext(activity);
        AccessToken = CF.CF_GetAccessToken(this);
        mUpdateNotificationForGuestTaskRunnable = new UpdateNotificationForGuestTaskRunnable(
                this);
        sUpdateNotificationForGuestTaskManager = UpdateNotificationForGuestTaskManager
                .getInstance();
    }

    public String GetdevicePkey() {
        return devicePkey;
    }

    public String GetAccessToken() {
        return AccessToken;
    }

    public String GetDeviceDate() {
        return DeviceDate;
    }

    /**
     * Replaces the manager that the constructor set and sets the url that getUrl returns.
     */
    void initializeUpdateNotificationForGuestTask(
            UpdateNotificationForGuestTaskManager updateNotificationForGuestTaskManager,
            String url) {
        sUpdateNotificationForGuestTaskManager = updateNotificationForGuestTaskManager;
        this.url = url;
    }

    public void setUpdateNotificationForGuestThread(Thread thread) {
        this.setCurrentThread(thread);
    }

    void handleState(int state) {
        sUpdateNotificationForGuestTaskManager
                .handleState(this, state);
    }

    // Maps the runnable's state (1 completed, 2 failed) to the manager's state, anything else to started (0)
    public void handleTaskState(int state) {
        int outState;
        switch (state) {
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

    Runnable getUpdateNotificationForGuestTaskRunnable() {
        return mUpdateNotificationForGuestTaskRunnable;
    }

    /**
     * Locks on the shared manager reference, so reads and writes of mCurrentThread from different
     * threads go through the same lock.
     */
    public Thread getCurrentThread() {
        synchronized (sUpdateNotificationForGuestTaskManager) {
            return mCurrentThread;
        }
    }

    public void setCurrentThread(Thread thread) {
        synchronized (sUpdateNotificationForGuestTaskManager) {
            mCurrentThread = thread;
        }
    }

    public String getApnToken() {
        return apnToken;
    }

    public void setApnToken(String apnToken) {
        this.apnToken = apnToken;
    }

    public String getEnableLibraryNewsNotification() {
        return enableLibraryNewsNotification;
    }

    public void setEnableLibraryNewsNotification(
            String enableLibraryNewsNotification) {
        this.enableLibraryNewsNotification = enableLibraryNewsNotification;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public UpdateNotificationForGuestTaskInterface getListener() {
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
     * Passes xmlResult, as last set through setXmlResult, to the listener; if nothing has set it,
     * the listener receives null.
     */
    public void onBackgroundTaskCompleted() {
        this.listener.onUpdateNotificationForGuestTaskCompleted(xmlResult);
    }

    /**
     * The failure callback also receives xmlResult, which is null or an earlier value when no
     * result has been stored.
     */
    public void onBackgroundTaskFailed() {
        this.listener.onUpdateNotificationForGuestTaskFailed(xmlResult);
    }
}
