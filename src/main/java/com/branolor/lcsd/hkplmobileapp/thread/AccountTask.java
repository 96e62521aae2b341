/*
 * Holds one account request (card number, password, language, URL and, once done, the server's
 * reply) and links the worker runnable, the shared AccountTaskManager and the caller that gets the
 * result. The constructors take the caller as an Activity or a Fragment, which must implement
 * AccountTaskInterface, and read the device date and access token up front. AccountTaskRunnable
 * runs on a pool thread and reports states through handleTaskState, which maps them to manager
 * codes. The manager posts them to the main thread, where onBackgroundTaskCompleted or
 * onBackgroundTaskFailed hands xmlResult to the listener.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

import org.apache.http.client.methods.HttpPost;

public class AccountTask implements AccountTaskRunnableInterface {

    private AccountTaskInterface listener;
    /**
     * Shared by every task. Its monitor guards mCurrentThread and is the same object
     * removeAccountTask locks, since both constructors and initializeAccountTask set it to the
     * singleton.
     */
    private static AccountTaskManager sAccountTaskManager;
    private Runnable mAccountTaskRunnable;
    /**
     * Pool thread running this task's runnable, or null when idle; removeAccountTask interrupts
     * it.
     */
    private Thread mCurrentThread;

    private String libCardNo;
    private String password;
    private String language;
    private String url;
    /**
     * Set by the runnable only on success, so a fresh task that fails hands null to
     * onAccountTaskFailed.
     */
    private String xmlResult;
    private HttpPost httppost;

    private String DeviceDate;
    private String AccessToken;

    Thread mThreadThis;

    private HkplMobileGlob mGlobal;

    public CommonFunction CF = new CommonFunction();

    /**
     * The activity must implement AccountTaskInterface or the cast throws; the device date and
     * access token are taken once here, so every later run sends these same values.
     */
    public AccountTask(String libCardNo, String password, String language, Activity activity) {
        this.libCardNo = libCardNo;
        this.password = password;
        this.language = language;
        listener = (AccountTaskInterface) activity;
        // A static shared by all tasks; each new task overwrites it with its own card number.
        CommonFunction.CF_libCardNo = libCardNo;
        mGlobal = (HkplMobileGlob) activity.getApplicationContext();
        DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
        CF.CF_SetContext(activity);
        AccessToken = CF.CF_GetAccessToken(this);

        mAccountTaskRunnable = new AccountTaskRunnable(this);
        sAccountTaskManager = AccountTaskManager.getInstance();
    }

    /**
     * The fragment must be attached, as getActivity returns null otherwise and the next call
     * throws.
     */
    public AccountTask(String libCardNo, String password, String language, Fragment fragment) {
        this.libCardNo = libCardNo;
        this.password = password;
        this.language = language;
        listener = (AccountTaskInterface) fragment;
        CommonFunction.CF_libCardNo = libCardNo;
        Activity activity = fragment.getActivity();
        mGlobal = (HkplMobileGlob) activity.getApplicationContext();
        DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
        CF.CF_SetContext(activity);
        AccessToken = CF.CF_GetAccessToken(this);

        mAccountTaskRunnable = new AccountTaskRunnable(this);
        sAccountTaskManager = AccountTaskManager.getInstance();
    }

    public String GetAccessToken(){
        return AccessToken;
    }
    public String GetDeviceDate(){
        return DeviceDate;
    }

    /**
     * Called by startAccountTask before the runnable is queued, so the URL is in place when the
     * runnable builds its HttpPost.
     */
    void initializeAccountTask(AccountTaskManager AccountTaskManager,
                            String url) {
        sAccountTaskManager = AccountTaskManager;
        this.url = url;
    }

    /**
     * Maps runnable codes to manager codes; any code other than completed or failed is passed on
     * as started.
     */
    @Override
    public void handleTaskState(int state) {
        int outState;
        switch (state) {
            case AccountTaskRunnable.TASK_COMPLETED:
                outState = AccountTaskManager.TASK_COMPLETED;
                break;
            case AccountTaskRunnable.TASK_FAILED:
                outState = AccountTaskManager.TASK_FAILED;
                break;
            default:
                outState = AccountTaskManager.TASK_STARTED;
                break;
        }
        handleState(outState);
        }

    void handleState(int state) {
        sAccountTaskManager.handleState(this, state);
    }
    Runnable getAccountTaskRunnable() {
        return mAccountTaskRunnable;
    }

    public Thread getCurrentThread() {
        synchronized (sAccountTaskManager) {
            return mCurrentThread;
        }
    }
    public void setCurrentThread(Thread thread) {
        synchronized (sAccountTaskManager) {
            mCurrentThread = thread;
        }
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
    public AccountTaskInterface getListener() {
        return listener;
    }
    public HttpPost getHttppost() {
        return httppost;
    }

    @Override
    public void setAccountThread(Thread thread) {
        setCurrentThread(thread);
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
        listener.onAccountTaskCompleted(xmlResult);
    }

    @Override
    public void onBackgroundTaskFailed() {
        listener.onAccountTaskFailed(xmlResult);
    }
    }
