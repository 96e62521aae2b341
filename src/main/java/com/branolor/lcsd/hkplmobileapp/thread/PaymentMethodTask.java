/*
 * Holds the inputs and result of one payment-method request and links the caller to the shared
 * worker pool. The constructor captures the card number, password, language, device date and
 * access token, then builds a PaymentMethodTaskRunnable over this task. PaymentMethodTaskManager
 * sets the url through initializeAccountTask and runs that runnable on a pool thread. The runnable
 * reads the fields through the getters, stores the body with setXmlResult and reports a state
 * through handleTaskState. The manager turns that state into a main-thread call of
 * onBackgroundTaskCompleted or onBackgroundTaskFailed on the listener.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

import org.apache.http.client.methods.HttpPost;

public class PaymentMethodTask implements PaymentMethodTaskRunnableInterface {
    
	/**
	 * Static, so every task shares it; the constructors and initializeAccountTask both assign it,
	 * and it also serves as the lock for mCurrentThread.
	 */
	private static PaymentMethodTaskManager sAccountTaskManager;
		
	private HttpPost httppost;
	private String xmlResult;
	private String libCardNo,password,language,url;
	/**
	 * Worker thread running this task, or null before the runnable starts and after it finishes;
	 * read and written only under the sAccountTaskManager lock.
	 */
	private Thread mCurrentThread;
	/**
	 * Read by PaymentMethodTaskManager.cancelAll to interrupt the thread of a task whose runnable
	 * is still queued.
	 */
	Thread mThreadThis;
	private PaymentMethodTaskInterface listener;
	private Runnable mPaymentMethodTaskRunnable;
	Context context;
	public CommonFunction CF = new CommonFunction();
	private HkplMobileGlob mGlobal;
	private String DeviceDate;
	private String AccessToken;
	
	public String GetAccessToken() {
		return AccessToken;
	}

	public String GetDeviceDate() {
		return DeviceDate;
	}
	
	/**
	 * The activity must implement PaymentMethodTaskInterface, or the cast below throws
	 * ClassCastException, and its application context must be a HkplMobileGlob.
	 */
	public PaymentMethodTask(Context context,String users, String passwords, String languages, Activity mActivity){
		
		this.libCardNo = users;
		this.password = passwords;
		this.language = languages;
		listener = (PaymentMethodTaskInterface) mActivity;	
		this.context = context;
		CF.CF_libCardNo = libCardNo;
		mGlobal = (HkplMobileGlob) mActivity.getApplicationContext();
	    // Device date and access token are computed once, here, so a later run sends the values
	    // from construction time rather than from when the pool starts it.
	    this.DeviceDate = this.CF.CF_GetDeviceDate(this.mGlobal.MCnt);
	    this.CF.CF_SetContext(mActivity);
	    this.AccessToken = this.CF.CF_GetAccessToken(this);
	    mPaymentMethodTaskRunnable= new PaymentMethodTaskRunnable(context,this);
		sAccountTaskManager=PaymentMethodTaskManager.getInstance();
	}

	/**
	 * Same setup as the activity constructor, but the fragment is the listener and its activity
	 * supplies the global state, so the fragment must be attached to an activity when this runs.
	 */
	public PaymentMethodTask(Context context,String users, String passwords, String languages, Fragment mFragment){
		
		this.libCardNo = users;
		this.password = passwords;
		this.language = languages;
		listener = (PaymentMethodTaskInterface) mFragment;
		this.context = context;
		CF.CF_libCardNo = libCardNo;
		Activity mActivity = mFragment.getActivity();
		mGlobal = (HkplMobileGlob) mActivity.getApplicationContext();
	    this.DeviceDate = this.CF.CF_GetDeviceDate(this.mGlobal.MCnt);
	    this.CF.CF_SetContext(mActivity);
	    this.AccessToken = this.CF.CF_GetAccessToken(this);
	    mPaymentMethodTaskRunnable= new PaymentMethodTaskRunnable(context,this);
		sAccountTaskManager = PaymentMethodTaskManager.getInstance();
	}

    /**
     * The second argument becomes the url the runnable posts to; the manager calls this before
     * each execute, and it also replaces the static manager shared by all tasks.
     */
    void initializeAccountTask(
        PaymentMethodTaskManager sImageDownloadTaskManager,
        String libCardNo) {    	
		sAccountTaskManager = sImageDownloadTaskManager;
		url = libCardNo;		
    }
    
    /**
     * Maps 1 to TASK_COMPLETED, 2 to TASK_FAILED and anything else to TASK_STARTED; with the
     * manager's values 0, 1 and 2 this keeps 0 to 2 unchanged, while for example 7 becomes
     * TASK_STARTED.
     */
    public void handleTaskState(int state) {
    	
    	int outState;
    	switch (state) {
    		case 1:
    			outState = PaymentMethodTaskManager.TASK_COMPLETED;
    	        break;
    	    case 2:
    	    	outState = PaymentMethodTaskManager.TASK_FAILED;
    	        break;
    	    default:
    	    	outState = PaymentMethodTaskManager.TASK_STARTED;
        }   
        handleState(outState);
    }
    
	/**
	 * Called by the runnable with its worker thread at start and with null in its finally block.
	 */
	public void setPaymentMethodThread(Thread thread) {
		setCurrentThread(thread);	
	}

    void handleState(int state) {
    	sAccountTaskManager.handleState(this, state);
    }
    
    Runnable getPaymentMethodTaskRunnable() {
        return mPaymentMethodTaskRunnable;
    }

    public Thread getCurrentThread() {
        // Locks on the static manager, which is the same instance removePaymentMethodTask locks
        // on, so both see one consistent thread value.
        synchronized(sAccountTaskManager) {
            return mCurrentThread;
        }
    }
    
    public void setCurrentThread(Thread thread) {
        synchronized(sAccountTaskManager) {
            mCurrentThread = thread;
        }
    }

    public String getLibCardNo() {
		return libCardNo;
	}

	public void setLibCardNo(String users) {
		this.libCardNo = users;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String passwords) {
		this.password = passwords;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String languages) {
		this.language = languages;
	}

	public PaymentMethodTaskInterface getListener() {
		return listener;
	}

	public HttpPost getHttppost() {
		return httppost;
	}
	

	public String getUrl() {
		return url;
	}

	public void setUrl(String libCardNo) {
		this.url = libCardNo;
	}

	public String getXmlResult() {
		return xmlResult;
	}

	public void setXmlResult(String xmlResult) {
		this.xmlResult = xmlResult;
	}

	/**
	 * Reached on the main thread through the manager's Handler, after the runnable stored a
	 * non-empty body.
	 */
	@Override
	public void onBackgroundTaskCompleted() {
		listener.onPaymentMethodTaskCompleted(xmlResult);
	}

	/**
	 * The listener gets whatever xmlResult holds; the runnable stores nothing on failure, so this
	 * is null unless an earlier success set it.
	 */
	@Override
	public void onBackgroundTaskFailed() {
		listener.onPaymentMethodTaskFailed(xmlResult);
	}
}
