/*
 * Runs reservation-change requests on a pool of eight worker threads and delivers their outcomes
 * on the main thread. One instance is created in the static initializer and is reached through
 * getInstance or the static methods. startReservationsModifyTask builds a task and submits its
 * runnable. The runnable reports back through handleState, which posts a message to a main-looper
 * Handler that calls the task's completed or failed callback. cancelAll and
 * removeReservationsModifyTask withdraw queued work, and the latter can also interrupt a running
 * worker.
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

public class ReservationsModifyTaskManager {
	/**
	 * Core and maximum sizes are equal and the work queue is unbounded, so the pool stays at eight
	 * threads and extra requests wait in the queue. The keep-alive time only applies to threads
	 * above the core size, and there are none.
	 */
	private static final int CORE_POOL_SIZE = 8;

	private static final int MAXIMUM_POOL_SIZE = 8;

	private static final int KEEP_ALIVE_TIME = 1;

	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

	private static int NUMBER_OF_CORES = Runtime.getRuntime()
			.availableProcessors();

	/**
	 * Backs the executor; cancelAll reads it to find runnables that have not started yet.
	 */
	private final BlockingQueue<Runnable> mReservationsModifyWorkQueue;

	/**
	 * Polled by the start methods for a task to reuse; when it is empty a new task is built.
	 */
	private final Queue<ReservationsModifyTask> mReservationsModifyTaskWorkQueue;

	private final ThreadPoolExecutor mReservationsModifyThreadPool;

	private Handler mHandler;

	private static ReservationsModifyTaskManager sInstance = null;

	static final int TASK_STARTED = 0;
	static final int TASK_COMPLETED = 1;
	static final int TASK_FAILED = 2;
	static {

		sInstance = new ReservationsModifyTaskManager();
	}

	private ReservationsModifyTaskManager() {

		mReservationsModifyWorkQueue = new LinkedBlockingQueue<Runnable>();
		mReservationsModifyTaskWorkQueue = new LinkedBlockingQueue<ReservationsModifyTask>();
		mReservationsModifyThreadPool = new ThreadPoolExecutor(
				CORE_POOL_SIZE,

				MAXIMUM_POOL_SIZE,

				KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT,
				mReservationsModifyWorkQueue);
		// Bound to the main looper, so task callbacks, and with them the listener methods, run on
		// the UI thread whichever thread sent the message.
		mHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message inputMessage) {

				ReservationsModifyTask ReservationsModifyTask = (ReservationsModifyTask) inputMessage.obj;
				switch (inputMessage.what) {

					case TASK_COMPLETED:
						ReservationsModifyTask.onBackgroundTaskCompleted();
						break;
					case TASK_FAILED:
						ReservationsModifyTask.onBackgroundTaskFailed();
						break;
					// TASK_STARTED lands here, and the base Handler does nothing with it.
					default:
						super.handleMessage(inputMessage);
						break;
				}
			}
		};
	}


	public static ReservationsModifyTaskManager getInstance() {

		return sInstance;
	}

	/**
	 * Every state, started included, is posted as a message whose what is the state and whose obj
	 * is the task. Only completed and failed lead to a callback.
	 */
	public void handleState(ReservationsModifyTask task, int state) {
		switch (state) {
			case TASK_COMPLETED:
				mHandler.obtainMessage(state, task).sendToTarget();
				break;
			case TASK_FAILED:

				mHandler.obtainMessage(state, task).sendToTarget();
				break;
			default:
				mHandler.obtainMessage(state, task).sendToTarget();
				break;
		}
	}


	/**
	 * Removes only runnables still waiting in the queue; work already running is not interrupted.
	 * The snapshot is taken before locking, so a runnable queued afterwards stays in the queue.
	 */
	public static void cancelAll() {
		Runnable[] taskArray = new Runnable[sInstance.mReservationsModifyWorkQueue
				.size()];
		sInstance.mReservationsModifyWorkQueue.toArray(taskArray);
		int taskArraylen = taskArray.length;
		synchronized (sInstance) {
			for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {
				sInstance.mReservationsModifyThreadPool.remove(taskArray[taskArrayIndex]);
			}
		}
	}

	/**
	 * Acts only when the task's item bib id equals the second argument: a task for item 123 is
	 * cancelled by passing 123. A null task or a different id returns with no effect. Otherwise it
	 * interrupts the running worker, if any, and drops the runnable from the queue if it has not
	 * started.
	 */
	public static void removeReservationsModifyTask(ReservationsModifyTask pictureTask, String pictureUrl) {

		if(pictureTask == null || !pictureTask.getItemBibId().equals(pictureUrl)) {
			return;
		}

		// The task's thread accessors lock this same singleton, so the worker cannot clear its
		// thread between the read and the interrupt.
		synchronized (sInstance) {

			Thread thread = pictureTask.getCurrentThread();
			if (null != thread)
				thread.interrupt();
		}

		sInstance.mReservationsModifyThreadPool.remove(pictureTask.getReservationsModifyTaskRunnable());
	}

	public static ReservationsModifyTask startReservationsModifyTask(String LibCardNo, String Password, String ItemBibId, String PickupLibraryId, String ExpiryDate, String url, Activity activity, String Unit) {
		/*
		 * Gets a task from the pool of tasks, returning null if the pool is
		 * empty
		 */
		ReservationsModifyTask task = sInstance.mReservationsModifyTaskWorkQueue
				.poll();

		// A new task is built from the arguments only when poll finds none.
		if (null == task) {
			task = new ReservationsModifyTask(LibCardNo, Password, ItemBibId, PickupLibraryId, ExpiryDate,  activity, Unit);
		}

		// Sets the manager and URL before execute, because a worker may pick up the runnable as
		// soon as it is queued.
		task.initializeReservationsModifyTask(sInstance, url);

		sInstance.mReservationsModifyThreadPool.execute(task
				.getReservationsModifyTaskRunnable());

		// The returned task can be passed to removeReservationsModifyTask to cancel it.
		return task;
	}
	public static ReservationsModifyTask startReservationsModifyTask(String LibCardNo, String Password, String ItemBibId, String PickupLibraryId, String ExpiryDate, String url, Fragment fragment, String Unit) {
		/*
		 * Gets a task from the pool of tasks, returning null if the pool is
		 * empty
		 */
		ReservationsModifyTask task = sInstance.mReservationsModifyTaskWorkQueue
				.poll();

		if (null == task) {
			task = new ReservationsModifyTask(LibCardNo, Password, ItemBibId, PickupLibraryId, ExpiryDate,  fragment, Unit);
		}

		task.initializeReservationsModifyTask(sInstance, url);

		sInstance.mReservationsModifyThreadPool.execute(task
				.getReservationsModifyTaskRunnable());

		return task;
	}
}
