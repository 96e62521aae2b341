/*
 * Holds the inputs of one credit card payment request and links its background runnable to the
 * shared task manager and to the screen that asked for it. A constructor captures the card number,
 * password, language, payment fields, device date and access token, then builds the runnable; the
 * manager sets the url and queues that runnable on its pool. While running, the runnable reads
 * these values through the getters and reports states through handleTaskState. The manager's
 * main-thread handler then calls onBackgroundTaskCompleted or onBackgroundTaskFailed, which pass
 * xmlResult to the listener.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

import org.apache.http.client.methods.HttpPost;

public class CreditCardPaymentRequestTask implements
		CreditCardPaymentRequestTaskRunnableInterface {
	private String libCardNo;
	private String password;
	private String language;
	private String url;
	private String xmlResult;
	private HkplMobileGlob mGlobal;
	private String paymentData;
	private String orderList;
	private String cardType;
	private String paymentmethod;
	private String DeviceDate;
	private String AccessToken;
	public CommonFunction CF = new CommonFunction();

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

	public String getCardType() {
		return cardType;
	}

	private Runnable mPaymentRequestTaskRunnable;
	private HttpPost httppost;
	/**
	 * Static, so one manager reference is shared by every task; each constructor and each
	 * initializeAccountTask call overwrite it, and the thread accessors lock on it.
	 */
	private static CreditCardPaymentRequestTaskManager sAccountTaskManager;
	private CreditCardPaymentRequestTaskInterface listener;
	private Thread mCurrentThread;
	/**
	 * Field containing the Thread this task is running on.
	 */
	Thread mThreadThis;

	public CreditCardPaymentRequestTask(String libCardNo, String password,
			String language, Activity activity, String paymentmethod,
			String paymentData, String orderList, String cardName) {

		this.libCardNo = libCardNo;
		this.password = password;
		this.language = language;
		// The activity must implement CreditCardPaymentRequestTaskInterface, otherwise this cast
		// throws ClassCastException and no task is built.
		listener = (CreditCardPaymentRequestTaskInterface) activity;
		this.cardType = cardName;
		this.paymentmethod = paymentmethod;
		this.paymentData = paymentData;
		this.orderList = orderList;
		// Static field, so each new task replaces the card number seen by every CommonFunction
		// user.
		CommonFunction.CF_libCardNo = libCardNo;
		mGlobal = (HkplMobileGlob) activity.getApplicationContext();
		// Device date and access token are taken once, here, so the request carries the values
		// from when the task was built, not from when it runs.
		DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
		CF.CF_SetContext(activity);
		AccessToken = CF.CF_GetAccessToken(this);
		mPaymentRequestTaskRunnable = new CreditCardPaymentRequestTaskRunnable(
				this);
		sAccountTaskManager = CreditCardPaymentRequestTaskManager.getInstance();
	}

	public CreditCardPaymentRequestTask(String libCardNo, String password,
			String language, Fragment fragment, String paymentmethod,
			String paymentData, String orderList, String cardName) {

		this.libCardNo = libCardNo;
		this.password = password;
		this.language = language;
		listener = (CreditCardPaymentRequestTaskInterface) fragment;
		this.paymentmethod = paymentmethod;
		this.paymentData = paymentData;
		this.orderList = orderList;
		this.cardType = cardName;
		CommonFunction.CF_libCardNo = libCardNo;
		// getActivity() returns null for a fragment not attached to an activity, so the fragment
		// must be attached when the task is built.
		Activity activity = fragment.getActivity();
		mGlobal = (HkplMobileGlob) activity.getApplicationContext();
		DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
		CF.CF_SetContext(activity);
		AccessToken = CF.CF_GetAccessToken(this);
		mPaymentRequestTaskRunnable = new CreditCardPaymentRequestTaskRunnable(
				this);
		sAccountTaskManager = CreditCardPaymentRequestTaskManager.getInstance();
	}

	void initializeAccountTask(
			CreditCardPaymentRequestTaskManager paymentRequestTaskManager,
			String url) {

		// Called by the manager before each execute; it changes only the url and the manager,
		// leaving every other field as the constructor set it.
		sAccountTaskManager = paymentRequestTaskManager;
		this.url = url;
	}

	@Override
	public void setPaymentRequestThread(Thread currentThread) {
		setCurrentThread(currentThread);
	}

	@Override
	public void handleTaskState(int state) {
		int outState;

		// Converts the runnable state to a task manager state
		switch (state) {
		case CreditCardPaymentRequestTaskRunnable.TASK_COMPLETED:
			outState = CreditCardPaymentRequestTaskManager.TASK_COMPLETED;
			break;
		case CreditCardPaymentRequestTaskRunnable.TASK_FAILED:
			outState = CreditCardPaymentRequestTaskManager.TASK_FAILED;
			break;
		default:
			outState = CreditCardPaymentRequestTaskManager.TASK_STARTED;
			break;
		}
		// For example, the runnable's TASK_FAILED (2) becomes the manager's TASK_FAILED, which the
		// manager posts to the main thread, where onBackgroundTaskFailed runs; any unknown value
		// is reported as started.
		handleState(outState);
	}

	void handleState(int state) {
		sAccountTaskManager.handleState(this, state);
	}

	Runnable getPaymentRequestTaskRunnable() {
		return mPaymentRequestTaskRunnable;
	}

	public Thread getCurrentThread() {
		// Locks on the same manager object that removeCreditCardPaymentRequestTask holds while it
		// reads this thread to interrupt it.
		synchronized (sAccountTaskManager) {
			return mCurrentThread;
		}
	}

	public void setCurrentThread(Thread currentThread) {
		synchronized (sAccountTaskManager) {
			mCurrentThread = currentThread;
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

	public CreditCardPaymentRequestTaskInterface getListener() {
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
		// Runs on the main thread, because the manager calls it from its main-looper handler.
		listener.onCreditCardPaymentRequestTaskCompleted(xmlResult);
	}

	@Override
	public void onBackgroundTaskFailed() {
		// xmlResult is set only on success, so a failure passes on whatever it held before, null
		// for a task that never succeeded.
		listener.onCreditCardPaymentRequestTaskFailed(xmlResult);
	}

}
