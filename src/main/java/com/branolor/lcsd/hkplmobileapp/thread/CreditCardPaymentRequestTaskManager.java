/*
 * Runs payment request runnables on a fixed pool of eight threads and brings their results back to
 * the main thread. A start method builds or reuses a task, gives it the url and this manager, and
 * queues its runnable. The runnable reports states to its task, which forwards them to
 * handleState; there they are posted to a main-looper handler that calls the task's completion or
 * failure callback. removeCreditCardPaymentRequestTask interrupts and dequeues one task.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;

import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CreditCardPaymentRequestTaskManager {

	private static final TimeUnit KEEP_ALIVE_TIME_UNIT;
	private static final int KEEP_ALIVE_TIME = 1;

	private static int NUMBER_OF_CORES = Runtime.getRuntime()
			.availableProcessors();

	/**
	 * Core and maximum sizes are equal and the work queue is unbounded, so at most eight requests
	 * run at once and later ones wait in arrival order.
	 */
	private static final int CORE_POOL_SIZE = 8;

	private static final int MAXIMUM_POOL_SIZE = 8;

	private final BlockingQueue<Runnable> mAccountWorkQueue;

	private final ThreadPoolExecutor mAccountThreadPool;

	private final Queue<CreditCardPaymentRequestTask> mAccountTaskWorkQueue;

	private static CreditCardPaymentRequestTaskManager sInstance = null;

	static {
		KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
		// Must follow the assignment above: the constructor passes KEEP_ALIVE_TIME_UNIT to
		// ThreadPoolExecutor, which throws NullPointerException for a null unit.
		sInstance = new CreditCardPaymentRequestTaskManager();
	}

	static final int TASK_STARTED = 0;

	static final int TASK_COMPLETED = 1;

	static final int TASK_FAILED = 2;

	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread whichever pool thread
	 * posted the message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message inputMessage) {

			CreditCardPaymentRequestTask paymentTask = (CreditCardPaymentRequestTask) inputMessage.obj;

			switch (inputMessage.what) {

			// If the task is complete, send the task to onCompleted
			case TASK_COMPLETED:
				paymentTask.onBackgroundTaskCompleted();
				break;

			// If the task failed, notify the listener of the failure
			case TASK_FAILED:
				paymentTask.onBackgroundTaskFailed();
				break;

			// Call the super handler otherwise
			default:
				super.handleMessage(inputMessage);
				break;
			}
		}
	};

	private CreditCardPaymentRequestTaskManager() {

		mAccountWorkQueue = new LinkedBlockingQueue<Runnable>();

		mAccountTaskWorkQueue = new LinkedBlockingQueue<CreditCardPaymentRequestTask>();

		// FIFO task
		mAccountThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE,
				MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT,
				mAccountWorkQueue);
	}

	public static CreditCardPaymentRequestTaskManager getInstance() {

		return sInstance;
	}

	public void handleState(CreditCardPaymentRequestTask CCPaytTask,
			int state) {

		switch (state) {
		case TASK_COMPLETED:
			// Every state, TASK_STARTED included, is posted with what set to the state and obj set
			// to the task; the handler passes started messages on to its base class.
			mHandler.obtainMessage(state, CCPaytTask).sendToTarget();

			break;
		case TASK_FAILED:
			mHandler.obtainMessage(state, CCPaytTask).sendToTarget();

			break;
		default:
			mHandler.obtainMessage(state, CCPaytTask).sendToTarget();

			return;
		}

	}

	static public void cancelAll() {
		// The snapshot is taken before the lock, so runnables queued after this line are not
		// visited.
		Object[] runnableArray = sInstance.mAccountWorkQueue.toArray();
		int len = runnableArray.length;

		synchronized (sInstance) {
			for (int i = 0; i < len; i++) {
				if (!(runnableArray[i] instanceof CreditCardPaymentRequestTask)) {
					continue;
				}
				Thread thread = ((CreditCardPaymentRequestTask) runnableArray[i]).mThreadThis;

				// Thread might be null
				if (null != thread) {

					thread.interrupt();
				}
			}
		}
	}

	static public void removeCreditCardPaymentRequestTask(
			CreditCardPaymentRequestTask CCPaytTask, String libCardNo) {
		if (CCPaytTask != null) {
			// Acts only when the given card number equals the task's; a task whose card number is
			// null throws here.
			if (CCPaytTask.getLibCardNo().equals(libCardNo)) {
				synchronized (sInstance) {

					Thread thread = CCPaytTask.getCurrentThread();

					// Thread might be null
					if (null != thread) {

						thread.interrupt();
					}
				}

				// remove() only takes a runnable still waiting in the pool queue, so a queued
				// request never runs and sends no callback, while a running one is only
				// interrupted; the runnable checks that flag once, before sending.
				sInstance.mAccountThreadPool.remove(CCPaytTask
						.getPaymentRequestTaskRunnable());

			}
		}
	}

	static public CreditCardPaymentRequestTask startCreditCardPaymentRequestTask(
			String libCardNo, String password, String language, String url,
			Activity activity, String paymentmethod, String paymentData,
			String orderList, String cardName) {

		// A task taken from this queue keeps its constructor values and takes only the url from
		// these arguments; a new task is built from all the arguments only when poll returns null.
		CreditCardPaymentRequestTask CCPaytTask = sInstance.mAccountTaskWorkQueue
				.poll();

		if (null == CCPaytTask) {
			CCPaytTask = new CreditCardPaymentRequestTask(libCardNo, password,
					language, activity,paymentmethod,paymentData,orderList,cardName);
		}

		CCPaytTask.initializeAccountTask(sInstance, url);

		sInstance.mAccountThreadPool.execute(CCPaytTask
				.getPaymentRequestTaskRunnable());

		// The returned task is the handle to pass to removeCreditCardPaymentRequestTask.
		return CCPaytTask;
	}

	static public CreditCardPaymentRequestTask startCreditCardPaymentRequestTask(
			String libCardNo, String password, String language, String url,
			Fragment fragment, String paymentmethod, String paymentData,
			String orderList, String cardName) {

		CreditCardPaymentRequestTask CCPaytTask = sInstance.mAccountTaskWorkQueue
				.poll();

		if (null == CCPaytTask) {
			// Same flow as the activity overload; the fragment must implement the listener
			// interface and be attached to an activity.
			CCPaytTask = new CreditCardPaymentRequestTask(libCardNo, password,
					language, fragment,paymentmethod,paymentData,orderList,cardName);
		}

		CCPaytTask.initializeAccountTask(sInstance, url);

		sInstance.mAccountThreadPool.execute(CCPaytTask
				.getPaymentRequestTaskRunnable());

		return CCPaytTask;
	}

}
