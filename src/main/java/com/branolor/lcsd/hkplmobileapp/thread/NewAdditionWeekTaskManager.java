/*
 * Runs weekly new-additions requests on a fixed pool of worker threads and hands their outcome to
 * the main thread. A start method passes the task's runnable to the pool, and the task's state
 * comes back through handleState. handleState posts a Message that a main-looper Handler turns
 * into the task's completed or failed callback. One instance is built when the class loads and is
 * reached through static methods.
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

public class NewAdditionWeekTaskManager {
	
	static final int TASK_STARTED = 0;
	static final int TASK_COMPLETED = 1;
	static final int TASK_FAILED = 2;
	
	private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
	private static final int KEEP_ALIVE_TIME = 1;
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
	/**
	 * With both sizes at 8 and an unbounded work queue, at most 8 requests run at once and the
	 * rest wait in the queue.
	 */
	private static final int CORE_POOL_SIZE = 8;
	private static final int MAXIMUM_POOL_SIZE = 8;
	
	private static NewAdditionWeekTaskManager sInstance = null;
	
	private final BlockingQueue<Runnable> mNewAdditionWorkQueue;
	private final Queue<NewAdditionWeekTask> mNewAdditionWeekTaskWorkQueue;
	
	private final ThreadPoolExecutor mNewAdditionThreadPool;
	
	private Handler mHandler;
	
	static {
		sInstance = new NewAdditionWeekTaskManager();
	}
	
	private NewAdditionWeekTaskManager() {
		mNewAdditionWorkQueue = new LinkedBlockingQueue<Runnable>();
		mNewAdditionWeekTaskWorkQueue = new LinkedBlockingQueue<NewAdditionWeekTask>();
		mNewAdditionThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE,
				MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT,
				mNewAdditionWorkQueue);
		// The Handler is bound to the main looper, so task callbacks run on the UI thread
		// whichever worker posted the message.
		mHandler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message inputMessage) {
				NewAdditionWeekTask newAdditionWeekTask = (NewAdditionWeekTask) inputMessage.obj;

				switch (inputMessage.what) {
				case TASK_COMPLETED:
					newAdditionWeekTask.onBackgroundTaskCompleted();
					break;
				case TASK_FAILED:
					newAdditionWeekTask.onBackgroundTaskFailed();
					break;
				default:
					// TASK_STARTED and any unknown code go to the base Handler and trigger no task
					// callback.
					super.handleMessage(inputMessage);
				}
			}
		};
	}
	
	public static NewAdditionWeekTaskManager getInstance() {
		return sInstance;
	}
	
	/**
	 * Every branch posts the same message with the state as its what field. It only enqueues a
	 * message, so worker threads can call it.
	 */
	public void handleState(NewAdditionWeekTask NewAdditionWeekTask, int state) {
		switch (state) {
		case TASK_COMPLETED:
			mHandler.obtainMessage(state, NewAdditionWeekTask).sendToTarget();
			break;
		case TASK_FAILED:
			mHandler.obtainMessage(state, NewAdditionWeekTask).sendToTarget();
			break;
		default:
			mHandler.obtainMessage(state, NewAdditionWeekTask).sendToTarget();
		}
	}
	
	public static void cancelAll() {

		// This is a snapshot of waiting runnables only; a runnable already taken by a worker is
		// not in the queue and keeps running.
		Runnable[] NewAdditionWeekTaskArray = sInstance.mNewAdditionWorkQueue.toArray(new Runnable[0]);
		
		int taskArraylen = NewAdditionWeekTaskArray.length;

		synchronized (sInstance) {
			for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {
				// A waiting runnable has no thread yet, so it is taken out of the pool
				sInstance.mNewAdditionThreadPool.remove(NewAdditionWeekTaskArray[taskArrayIndex]);
			}
		}
	}

	public static NewAdditionWeekTask startNewAdditionWeekTask(String language, String pkey, String url, Activity activity) {

		// A task taken from this queue is reused with its earlier language, pkey and activity,
		// since only the manager and url are passed to it below. A new task is built only when the
		// queue is empty.
		NewAdditionWeekTask newAdditionWeekTask =	sInstance.mNewAdditionWeekTaskWorkQueue.poll();
		
		if(null == newAdditionWeekTask){
			newAdditionWeekTask = new NewAdditionWeekTask(language, pkey, activity);
		}
		
		newAdditionWeekTask.initializeNewAdditionWeekTask(sInstance, url);
		
		// Returns at once; the request runs later on a pool thread.
		NewAdditionWeekTaskManager.sInstance.mNewAdditionThreadPool.execute(newAdditionWeekTask.getNewAdditionWeekTaskRunnable());
		
		return newAdditionWeekTask;
	}


	public static NewAdditionWeekTask startNewAdditionWeekTask(String language, String pkey, String url, Fragment fragment) {

		NewAdditionWeekTask newAdditionWeekTask =	sInstance.mNewAdditionWeekTaskWorkQueue.poll();

		if(null == newAdditionWeekTask){
			newAdditionWeekTask = new NewAdditionWeekTask(language, pkey, fragment);
		}

		newAdditionWeekTask.initializeNewAdditionWeekTask(sInstance, url);

		NewAdditionWeekTaskManager.sInstance.mNewAdditionThreadPool.execute(newAdditionWeekTask.getNewAdditionWeekTaskRunnable());

		return newAdditionWeekTask;
	}
	
}
