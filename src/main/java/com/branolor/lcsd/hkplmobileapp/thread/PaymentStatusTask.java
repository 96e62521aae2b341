/*
 * Holds the inputs and outcome of one payment status query and connects its runnable, its manager
 * and its listener. Construction stores the card number, password, language, web token and
 * transaction ID, casts the given Activity or Fragment to PaymentStatusTaskInterface, captures a
 * device date and an access token, and builds the runnable. The runnable reports through
 * handleTaskState, which normalises the code and forwards it to the manager. The manager's
 * main-thread Handler then calls onBackgroundTaskCompleted or onBackgroundTaskFailed, each passing
 * xmlResult to the listener.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

import org.apache.http.client.methods.HttpPost;

public class PaymentStatusTask implements PaymentStatusTaskRunnableInterface {
	/**
	 * Static, so every instance shares it; constructors and initializeAccountTask overwrite it,
	 * and it is also the lock that guards mCurrentThread.
	 */
	private static PaymentStatusTaskManager sAccountTaskManager;
    private Runnable mPaymentStatusTaskRunnable;
	/**
	 * Set by the runnable and read by the manager on other threads, so every access goes through
	 * the synchronized accessors.
	 */
	private Thread mCurrentThread;
    Thread mThreadThis;
    private PaymentStatusTaskInterface listener;
    private HttpPost httppost;
    private String libCardNo;
    private String password;
    private String language;
    private String webtoken;
    private String txID;
    private String url;
    private String xmlResult;
    public CommonFunction CF = new CommonFunction();
    private HkplMobileGlob mGlobal;
    private String DeviceDate;
    private String AccessToken;
    
    public PaymentStatusTask(String i_libCardNo, String i_password, String i_language, Activity activity, String i_webtoken, String i_txID){
        libCardNo = i_libCardNo;
        password = i_password;
        language = i_language;
        // Throws ClassCastException if the Activity does not implement PaymentStatusTaskInterface.
        listener = (PaymentStatusTaskInterface) activity;
        webtoken = i_webtoken;
        txID = i_txID;
        // This is a static field, so each new task overwrites the value that any other reader
        // sees.
        CommonFunction.CF_libCardNo = i_libCardNo;
        
        // The application context must be an HkplMobileGlob, or this cast throws
        // ClassCastException.
        mGlobal = (HkplMobileGlob) activity.getApplicationContext();
        DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
        
        CF.CF_SetContext(activity);
        AccessToken = CF.CF_GetAccessToken(this);
        
        // One runnable per task; it is the object the manager submits to and removes from its
        // pool.
        mPaymentStatusTaskRunnable = new PaymentStatusTaskRunnable(this);
        sAccountTaskManager = PaymentStatusTaskManager.getInstance();
    }
    
    public PaymentStatusTask(String i_libCardNo, String i_password, String i_language, Fragment fragment,  String i_webtoken, String i_txID){
        libCardNo = i_libCardNo;
        password = i_password;
        language = i_language;
        listener = (PaymentStatusTaskInterface) fragment;
        webtoken = i_webtoken;
        txID = i_txID;
        CommonFunction.CF_libCardNo = i_libCardNo;
        
        // getActivity returns null for a Fragment that is not attached, which would make the next
        // line throw NullPointerException.
        Activity activity =  fragment.getActivity();
        mGlobal = (HkplMobileGlob) activity.getApplicationContext();
        DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
        
        this.CF.CF_SetContext(activity);
        
        AccessToken = this.CF.CF_GetAccessToken(this);
        
        mPaymentStatusTaskRunnable = new PaymentStatusTaskRunnable(this);
        sAccountTaskManager = PaymentStatusTaskManager.getInstance();
    }
    
    public String GetAccessToken() {
        return AccessToken;
    }
    
    public String GetDeviceDate() {
        return DeviceDate;
    }
    
    /**
     * Called by the manager just before execute, so the runnable sees both the manager and the
     * URL.
     */
    void initializeAccountTask(PaymentStatusTaskManager pool, String url_input){
        sAccountTaskManager = pool;
        url = url_input;
    }
    
    @Override
    public void setPaymentStatusThread(Thread thread) {
        setCurrentThread(thread);
    }

    @Override
    public void handleTaskState(int state) {
        // Only completed and failed pass through unchanged; any other code, such as 7, becomes
        // TASK_STARTED, which the manager's Handler ignores.
        int outState;
        switch (state) {
            case PaymentStatusTaskManager.TASK_COMPLETED:
                outState = PaymentStatusTaskManager.TASK_COMPLETED;
                break;
            case PaymentStatusTaskManager.TASK_FAILED:
                outState = PaymentStatusTaskManager.TASK_FAILED;
                break;
            default:
                outState = PaymentStatusTaskManager.TASK_STARTED;
                break;
        }
        handleState(outState);
    }
    
    void handleState(int state) {
    	sAccountTaskManager.handleState(this, state);
    }
    
    Runnable getPaymentStatusTaskRunnable() {
        return mPaymentStatusTaskRunnable;
    }
    
    public Thread getCurrentThread() {
        // Locks the manager singleton, the same monitor removePaymentStatusTask holds while it
        // reads this; Java locks are reentrant, so that nesting does not deadlock.
        synchronized(sAccountTaskManager) {
            return mCurrentThread;
        }
    }

    public void setCurrentThread(Thread thread) {
        synchronized(sAccountTaskManager) {
            mCurrentThread = thread;
        }
    }
    
    public String getTxID() {
        return this.txID;
    }
    
    public void setWebtoken(String webtoken) {
        this.webtoken = webtoken;
    }

    public String getWebtoken() {
        return this.webtoken;
    }
    public String getLibCardNo() {
        return this.libCardNo;
    }
    
    public void setLibCardNo(String libCardNo) {
        this.libCardNo = libCardNo;
    }
    
    public String getPassword() {
        return this.password;
    }
    
    public void setPassword(String password) {
        this.password = password;
    }
    
    public String getLanguage() {
        return this.language;
    }
    
    public void setLanguage(String language) {
        this.language = language;
    }
    
	public PaymentStatusTaskInterface getListener() {
        return this.listener;
    }
    
    public HttpPost getHttppost() {
        return this.httppost;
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
	public void onBackgroundTaskCompleted(){
		listener.onPaymentStatusTaskCompleted(xmlResult);
    }
    @Override
    public void onBackgroundTaskFailed(){
        // xmlResult here is whatever setXmlResult last stored, or null if it was never called.
        listener.onPaymentStatusTaskFailed(xmlResult);
    }
}
