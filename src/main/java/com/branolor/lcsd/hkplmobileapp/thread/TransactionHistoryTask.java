/*
 * Holds one transaction-history request: the card number, password, page, sort order and language
 * it sends, plus a device date and access token computed once when it is built.
 * TransactionHistoryTaskManager.loadTransactionHistory builds or reuses an instance, calls
 * initializeItemCopiesTask to give it the manager and url, then runs on its pool the
 * TransactionHistoryTaskRunnable made in the constructor. The runnable reads the fields, stores
 * the response in xmlResult and reports through handleTaskState, which forwards to the manager.
 * The manager's main-thread handler then calls onBackgroundTaskCompleted or
 * onBackgroundTaskFailed, which pass xmlResult to the listener fragment.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

import org.apache.http.client.methods.HttpPost;

public class TransactionHistoryTask implements
        TransactionHistoryTaskRunnableInterface {

    public CommonFunction CF = new CommonFunction();
    private String lang;
    private String libCardNo;
    private String password;
    private String page;
    private String orderBy;
    private HttpPost httppost;
    private String url;
    private String xmlResult;
    private TransactionHistoryTaskInterface listener;
    private HkplMobileGlob mGlobal;
    private String DeviceDate;
    private String AccessToken;
    Thread mThreadThis;
    private Thread mCurrentThread;
    private Runnable mTransactionHistoryTaskRunnable;
    /**
     * Static, so every task shares one manager reference and each initializeItemCopiesTask call
     * overwrites it; the thread getter and setter lock on it.
     */
    private static TransactionHistoryTaskManager sTransactionHistoryTaskManager;

    /**
     * The fragment must implement TransactionHistoryTaskInterface or the cast throws
     * ClassCastException, and it must be attached so getActivity returns an activity. All of this
     * setup runs on the caller's thread before the task reaches the pool.
     */
    public TransactionHistoryTask(String libCardNo, String password, String page, String orderBy, Fragment fragment, String lang) {
        this.listener = (TransactionHistoryTaskInterface) fragment;
        setLibCardNo(libCardNo);
        setPassword(password);
        setPage(page);
        setOrderBy(orderBy);
        setLang(lang);
        // for gen tokenKey
        this.CF.CF_libCardNo = libCardNo;
        Activity activity = fragment.getActivity();
        mGlobal = (HkplMobileGlob) activity.getApplicationContext();
        DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
        // The context and CF_libCardNo are both set on CF before CF_GetAccessToken is called. The access
        // token and device date are computed once here and reused for every run of this task.
        CF.CF_SetContext(activity);
        AccessToken = CF.CF_GetAccessToken(this);
        mTransactionHistoryTaskRunnable = new TransactionHistoryTaskRunnable(this);
    }

    public String GetAccessToken() {
        return AccessToken;
    }

    public String GetDeviceDate() {
        return DeviceDate;
    }

    Runnable getTransactionHistoryTaskRunnable() {
        return mTransactionHistoryTaskRunnable;
    }

    /**
     * Locks on the shared manager, which is null until initializeItemCopiesTask has run, so
     * calling this or setCurrentThread earlier throws NullPointerException.
     */
    public Thread getCurrentThread() {
        synchronized (sTransactionHistoryTaskManager) {
            return mCurrentThread;
        }
    }

    public void setCurrentThread(Thread thread) {
        synchronized (sTransactionHistoryTaskManager) {
            mCurrentThread = thread;
        }
    }

    public void setTransactionHistoryThread(Thread thread) {
        setCurrentThread(thread);
    }

    void initializeItemCopiesTask(
            TransactionHistoryTaskManager transactionHistoryTaskManager,
            String url) {
        sTransactionHistoryTaskManager = transactionHistoryTaskManager;
        this.url = url;
    }

    /**
     * Runnable and manager both use 1 for completed and 2 for failed, so those values pass through
     * unchanged; any other value, including 0 for started, becomes the manager's started state,
     * which its handler ignores.
     */
    public void handleTaskState(int state) {
        int outState;
        switch (state) {
            case TransactionHistoryTaskRunnable.TASK_COMPLETED:
                outState = TransactionHistoryTaskManager.TASK_COMPLETED;
                break;
            case TransactionHistoryTaskRunnable.TASK_FAILED:
                outState = TransactionHistoryTaskManager.TASK_FAILED;
                break;
            default:
                outState = TransactionHistoryTaskManager.TASK_STARTED;
                break;
        }
        handleState(outState);
    }

    void handleState(int state) {
        sTransactionHistoryTaskManager.handleState(this, state);
    }

    /**
     * Called by the manager's handler on the main thread, so the listener may touch the UI. The
     * runnable sets xmlResult only on success, so on failure the listener gets whatever was stored
     * before, which is null for a new task.
     */
    public void onBackgroundTaskCompleted() {
        this.listener.onTransactionHistoryTaskCompleted(xmlResult);
    }

    public void onBackgroundTaskFailed() {
        this.listener.onTransactionHistoryTaskFailed(xmlResult);
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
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

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public HttpPost getHttppost() {
        return httppost;
    }

    public void setHttppost(HttpPost httppost) {
        this.httppost = httppost;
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

    public TransactionHistoryTaskInterface getListener() {
        return listener;
    }
}
