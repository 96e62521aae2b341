/*
 * Holds the inputs and result of one payment request, which carries a payment method, payment data
 * and an order list on top of the card number, password and language. The constructors capture
 * those values plus a device date and an access token, then build a PaymentRequestTaskRunnable
 * over this task. getUrl returns the value last passed to initializeAccountTask or setUrl.
 * handleTaskState normalises a state code and forwards it to
 * PaymentRequestTaskManager.handleState. onBackgroundTaskCompleted and onBackgroundTaskFailed hand
 * the stored xmlResult to the listener.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

import org.apache.http.client.methods.HttpPost;

public class PaymentRequestTask implements PaymentRequestTaskRunnableInterface {
    
	/**
	 * Static and shared by every task; assigned in the constructors and in initializeAccountTask,
	 * and used as the lock around mCurrentThread.
	 */
	private static PaymentRequestTaskManager sAccountTaskManager;
		
	private HttpPost httppost;
	private String xmlResult;
	private String libCardNo,password,language,url;
	/**
	 * Request-specific payload, fixed at construction and exposed only through getters.
	 */
	private String paymentmethod,paymentData,orderList;
	/**
	 * Worker thread running this task, or null; read and written only under the
	 * sAccountTaskManager lock.
	 */
	private Thread mCurrentThread;
	Thread mThreadThis;
	private PaymentRequestTaskInterface listener;
	private Runnable mPaymentRequestTaskRunnable;
	private Context context;
	public CommonFunction CF = new CommonFunction();
	private HkplMobileGlob mGlobal;
	private String DeviceDate;
	private String AccessToken;
	
	/**
	 * The activity must implement PaymentRequestTaskInterface or the cast throws
	 * ClassCastException, and its application context must be a HkplMobileGlob.
	 */
	public PaymentRequestTask(Context context,String users, String passwords, String languages, Activity mActivity, String paymentmethod, String paymentData, String orderList){
		
		this.libCardNo = users;
		this.password = passwords;
		this.language = languages;
		listener = (PaymentRequestTaskInterface) mActivity;
		this.context = context;
		this.paymentmethod = paymentmethod;
		this.paymentData = paymentData;
		this.orderList = orderList;
		CF.CF_libCardNo = libCardNo;
		mGlobal = (HkplMobileGlob) mActivity.getApplicationContext();
	    // Device date and token are taken once here, so they reflect construction time, not the
	    // moment the request runs.
	    this.DeviceDate = this.CF.CF_GetDeviceDate(this.mGlobal.MCnt);
	    this.CF.CF_SetContext(mActivity);
	    this.AccessToken = this.CF.CF_GetAccessToken(this);
	    // This runnable takes the task first and the context second, the reverse of the
	    // PaymentMethodTaskRunnable constructor.
	    mPaymentRequestTaskRunnable= new PaymentRequestTaskRunnable(this,context);
		sAccountTaskManager=PaymentRequestTaskManager.getInstance();
		
	}

	/**
	 * Fragment variant in which the fragment is the listener; it must be attached, because its
	 * activity supplies the global state and the context given to CF.
	 */
	public PaymentRequestTask(Context context,String users, String passwords, String languages, Fragment mFragment, String paymentmethod, String paymentData, String orderList){
		
		this.libCardNo = users;
		this.password = passwords;
		this.language = languages;
		listener = (PaymentRequestTaskInterface) mFragment;
		this.paymentmethod = paymentmethod;
		this.paymentData = paymentData;
		this.orderList = orderList;
		this.context = context;
		CF.CF_libCardNo = libCardNo;
		Activity mActivity = mFragment.getActivity();
		mGlobal = (HkplMobileGlob) mActivity.getApplicationContext();
	    this.DeviceDate = this.CF.CF_GetDeviceDate(this.mGlobal.MCnt);
	    this.CF.CF_SetContext(mActivity);
	    this.AccessToken = this.CF.CF_GetAccessToken(this);
	    mPaymentRequestTaskRunnable= new PaymentRequestTaskRunnable(this,context);
		sAccountTaskManager = PaymentRequestTaskManager.getInstance();
	}

	public String getPaymentmethod() {
		return paymentmethod;
	}

	public String getPaymentData() {
		return paymentData;
	}

	public String getOrderList() {
		return orderList;
	}
	
	public String GetAccessToken() {
		return AccessToken;
	}

	public String GetDeviceDate() {
		return DeviceDate;
	}

    /**
     * The second argument is stored as url, which getUrl returns; the manager argument also
     * replaces the static manager for every task.
     */
    void initializeAccountTask(
    		PaymentRequestTaskManager sImageDownloadTaskManager,
        String libCardNo) {    	
		sAccountTaskManager = sImageDownloadTaskManager;
		url = libCardNo;

		
    }
    
    /**
     * 1 becomes TASK_COMPLETED, 2 becomes TASK_FAILED, and any other value, such as 0 or 9,
     * becomes TASK_STARTED before the state goes to the manager.
     */
    public void handleTaskState(int state) {
    	
    	int outState;
    	switch (state) {
    		case 1:
    			outState = PaymentRequestTaskManager.TASK_COMPLETED;
    	        break;
    	    case 2:
    	    	outState = PaymentRequestTaskManager.TASK_FAILED;
    	        break;
    	    default:
    	    	outState = PaymentRequestTaskManager.TASK_STARTED;
        }   
        handleState(outState);
    }
    
	@Override
	public void setPaymentRequestThread(Thread thread) {
		setCurrentThread(thread);
	}

    void handleState(int state) {
    	// Passes this task with the state, so the manager can later call back into this task's
    	// listener.
    	sAccountTaskManager.handleState(this, state);
    }
    
    Runnable getPaymentRequestTaskRunnable() {
        return mPaymentRequestTaskRunnable;
    }

    /**
     * Returns the Thread currently running this task.
     */
    public Thread getCurrentThread() {
        synchronized(sAccountTaskManager) {
            return mCurrentThread;
        }
    }

    /**
     * Sets the Thread currently running this task, synchronized on the task manager.
     */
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

	public PaymentRequestTaskInterface getListener() {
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
	 * xmlResult is null here unless setXmlResult was called first.
	 */
	@Override
	public void onBackgroundTaskCompleted() {
		listener.onPaymentRequestTaskCompleted(xmlResult);
	}

	/**
	 * The listener receives the same xmlResult field, which may still be null if nothing was
	 * stored.
	 */
	@Override
	public void onBackgroundTaskFailed() {
		listener.onPaymentRequestTaskFailed(xmlResult);
	}
}
