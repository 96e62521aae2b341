/*
 * Holds the form data for one suggestion submission and connects its SuggestionTaskRunnable, the
 * SuggestionTaskManager and a listener. Either constructor copies the fields, reads the device
 * date and access token once through CommonFunction, and creates the runnable. The runnable later
 * reads every value back through the getters on a pool thread. The manager calls
 * initializeSuggestionTask to set the URL before it executes the runnable. Runnable state codes
 * are translated here and forwarded to the manager, whose main-thread handler then calls
 * onBackgroundTaskCompleted or onBackgroundTaskFailed to hand the stored result to the listener.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

import org.apache.http.client.methods.HttpPost;

public class SuggestionTask implements SuggestionTaskRunnableInterface{

    // Runnable that sends the suggestion request
    private Runnable mSuggestionTaskRunnable;

    /**
     * Static, so every task shares the same manager reference. It is also the lock object that
     * guards mCurrentThread.
     */
    private static SuggestionTaskManager sSuggestionTaskManager;
    /**
     * Set by the runnable while it executes and cleared when it finishes. The manager reads it to
     * interrupt a running request.
     */
    private Thread mCurrentThread;
    private String name,email,suggestion, appVersion, devicePlatform, url, xmlResult,devicePkey,contact,deviceDatetime;
    private HttpPost httppost;
    Thread mThreadThis;
    private SuggestionTaskInterface listener;

    private HkplMobileGlob mGlobal;
    /**
     * Both values are fixed when the task is constructed and are sent as LoginDate and
     * AccessToken, so they reflect construction time rather than send time.
     */
    private String DeviceDate;
    private String AccessToken;
    public CommonFunction CF = new CommonFunction();
    public SuggestionTask(String name,String email, String suggestion, String appVersion, String devicePlatform,
                          String contact,String devicePkey,String deviceDatetime, Activity activity){
        this.name = name;
        this.email = email;
        this.suggestion = suggestion;
        this.appVersion = appVersion;
        this.devicePlatform = devicePlatform;
        // The cast throws ClassCastException unless the activity implements
        // SuggestionTaskInterface. The runnable later checks the listener's type to decide where
        // to read credentials.
        this.listener = (SuggestionTaskInterface) activity;
        this.contact = contact;
        this.devicePkey = devicePkey;
        this.deviceDatetime = deviceDatetime;
        CF.CF_libCardNo = appVersion;
        this.mGlobal = (HkplMobileGlob) activity.getApplicationContext();
        this.DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
        CF.CF_SetContext(activity);
        this.AccessToken = CF.CF_GetAccessToken(this);
        mSuggestionTaskRunnable = new SuggestionTaskRunnable(this);
        sSuggestionTaskManager = SuggestionTaskManager.getInstance();
    }

    public SuggestionTask(String name,String email, String suggestion, String appVersion, String devicePlatform,String contact,String devicePkey,String deviceDatetime, Fragment fragment){
        this.name = name;
        this.email = email;
        this.suggestion = suggestion;
        this.appVersion = appVersion;
        this.devicePlatform = devicePlatform;
        this.listener = (SuggestionTaskInterface) fragment;
        this.contact = contact;
        this.devicePkey = devicePkey;
        this.deviceDatetime = deviceDatetime;
        CF.CF_libCardNo = appVersion;
        // getActivity returns null for a fragment that is not attached to an activity, and the
        // next line would then throw NullPointerException, so this constructor needs an attached
        // fragment.
        Activity tmpActivity = fragment.getActivity();
        this.mGlobal = (HkplMobileGlob) tmpActivity.getApplicationContext();
        this.DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
        CF.CF_SetContext(tmpActivity);
        this.AccessToken = CF.CF_GetAccessToken(this);
        mSuggestionTaskRunnable = new SuggestionTaskRunnable(this);
        sSuggestionTaskManager = SuggestionTaskManager.getInstance();
    }

    public String GetAccessToken(){
        return AccessToken;
    }
    public String GetDeviceDate(){
        return DeviceDate;
    }
    /**
     * Called by the manager before execution. The runnable builds its request from the URL set
     * here and reports through the manager stored here.
     */
    void initializeSuggestionTask(SuggestionTaskManager suggestionTaskManager,
                                  String urlString) {
        sSuggestionTaskManager = suggestionTaskManager;
        url = urlString;
    }

    @Override
    public void handleTaskState(int state) {
        int outState;
        // Runnable and manager codes share the values 0, 1 and 2, but the switch keeps them
        // independent. Any unknown value, such as 5, is treated as started.
        switch (state) {
            case SuggestionTaskRunnable.TASK_COMPLETED:
                outState = SuggestionTaskManager.TASK_COMPLETED;
                break;
            case SuggestionTaskRunnable.TASK_FAILED:
                outState = SuggestionTaskManager.TASK_FAILED;
                break;
            default:
                outState = SuggestionTaskManager.TASK_STARTED;
                break;
        }
        handleState(outState);
    }

    @Override
    public void setSuggestionThread(Thread currentThread) {
        setCurrentThread(currentThread);
    }

    void handleState(int state) {
        sSuggestionTaskManager.handleState(this, state);
    }

    Runnable getSuggestionTaskRunnable() {
        return mSuggestionTaskRunnable;
    }

    public Thread getCurrentThread() {
        // Synchronizing on the shared manager makes the thread reference visible across the pool
        // thread and the caller of removeSuggestionTask, which holds the same lock.
        synchronized(sSuggestionTaskManager) {
            return mCurrentThread;
        }
    }

    public void setCurrentThread(Thread thread) {
        synchronized(sSuggestionTaskManager) {
            mCurrentThread = thread;
        }
    }


    public String getDeviceDatetime() {
        return deviceDatetime;
    }

    public void setDeviceDatetime(String deviceDatetime) {
        this.deviceDatetime = deviceDatetime;
    }

    public String getDevicePkey() {
        return devicePkey;
    }

    public void setDevicePkey(String devicePkey) {
        this.devicePkey = devicePkey;
    }



    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDevicePlatform() {
        return devicePlatform;
    }

    public void setDevicePlatform(String devicePlatform) {
        this.devicePlatform = devicePlatform;
    }

    public SuggestionTaskInterface getListener() {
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
        // Runs on the main thread, because the manager's handler calls it, so the listener may
        // update the UI.
        this.listener.onSuggestionTaskCompleted(xmlResult);
    }

    @Override
    public void onBackgroundTaskFailed() {
        // The runnable stores a result only on success, so a task that has never succeeded passes
        // null here.
        this.listener.onSuggestionTaskFailed(xmlResult);
    }
}
