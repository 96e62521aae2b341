/*
 * Singleton that runs NewAdditionBookTask runnables on a pool of eight threads fed by an unbounded
 * queue, and moves their state changes onto the main thread. Workers call handleState, which posts
 * a Message carrying the task. The main-looper Handler then calls the task's completed or failed
 * callback and passes TASK_STARTED to the default handler. startNewAdditionBookTask takes an idle
 * task if one is queued, otherwise builds one, initialises it with the URL and submits its
 * runnable. cancelAll drops runnables still waiting in the pool's queue.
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

public class NewAdditionBookTaskManager{    
	/**
	 * These codes travel as Message.what and must match the values that tasks pass to handleState.
	 */
	static final int TASK_FAILED = 2;
	static final int TASK_STARTED = 0;
	static final int TASK_COMPLETED = 1;

	/**
	 * Core and maximum sizes are equal, so the pool stays at eight threads. Because the queue is
	 * unbounded, extra work waits instead of being rejected, and the one-second keep-alive never
	 * applies to core threads.
	 */
	private static final int CORE_POOL_SIZE = 8;
	private static final int MAXIMUM_POOL_SIZE= 8;
	private static final int KEEP_ALIVE_TIME = 1;
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
	private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();


	private final BlockingQueue<Runnable> mNewAdditionBookWorkQueue;

	private final Queue<NewAdditionBookTask> mNewAdditionBookTaskWorkQueue;

	private final ThreadPoolExecutor mNewAdditionBookThreadPool;

	/**
	 * Created in the static initializer when the class loads, so getInstance never returns null.
	 */
	private static NewAdditionBookTaskManager sInstance = null;
	static {
		sInstance = new NewAdditionBookTaskManager();
	}

	private NewAdditionBookTaskManager() {
		mNewAdditionBookWorkQueue = new LinkedBlockingQueue<Runnable>();
		mNewAdditionBookTaskWorkQueue = new LinkedBlockingQueue<NewAdditionBookTask>();
		mNewAdditionBookThreadPool = new ThreadPoolExecutor( CORE_POOL_SIZE,MAXIMUM_POOL_SIZE,KEEP_ALIVE_TIME,KEEP_ALIVE_TIME_UNIT,mNewAdditionBookWorkQueue);
	}

	public static NewAdditionBookTaskManager getInstance() {
		return sInstance;
	}

	/**
	 * Bound to the main looper, so the callbacks run on the UI thread whichever thread posts the
	 * message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message inputMessage) {        	
			NewAdditionBookTask newAdditionBookTask = (NewAdditionBookTask) inputMessage.obj;
			switch (inputMessage.what) {
			case TASK_FAILED :
				newAdditionBookTask.onBackgroundTaskFailed();
				break;
			case TASK_COMPLETED :            	
				newAdditionBookTask.onBackgroundTaskCompleted();
				break;
			default:
				super.handleMessage(inputMessage);
			}
		}
	};   

	/**
	 * Every branch posts the same message; the state is interpreted only in handleMessage.
	 */
	public void handleState(NewAdditionBookTask task, int state) {

		switch(state) {
		case TASK_STARTED:			
			mHandler.obtainMessage(state, task).sendToTarget();
			break;
		case TASK_COMPLETED:
			mHandler.obtainMessage(state, task).sendToTarget();
			break;
		case TASK_FAILED:
			mHandler.obtainMessage(state, task ).sendToTarget();
			break;
		default:
			mHandler.obtainMessage(state, task).sendToTarget();
			break;
		}
	}    

	/**    
	 * Removes the runnables still waiting in the pool's work queue, so they never start.    
	 */
	public static void cancelAll() {

		// Works on a snapshot array, so removing from the live queue does not disturb the loop.
		// Runnables already taken by a thread are no longer in the queue and keep running.
		Runnable[] taskArray = sInstance.mNewAdditionBookWorkQueue.toArray(new Runnable[0]);

		synchronized(sInstance) {

			// Iterates over the array of tasks
			int n = taskArray.length;
			for (int i = 0; i < n; i++) {

				// A waiting runnable has no thread yet, so it is taken out of the pool
				sInstance.mNewAdditionBookThreadPool.remove(taskArray[i]);
			}
		}
	}






	/**
	 * A task polled from the idle queue is used as it is; only a null poll builds a new task from
	 * these arguments.
	 */
	static public NewAdditionBookTask startNewAdditionBookTask(String fkey, int page, String language, boolean doLatest, String url, Activity activity) {    	
		NewAdditionBookTask newAdditionBookTask = sInstance.mNewAdditionBookTaskWorkQueue.poll();        
		if (null == newAdditionBookTask) {
			newAdditionBookTask = new NewAdditionBookTask(fkey, page, language, doLatest, activity);
		}    
		newAdditionBookTask.initializeNewAdditionBookTask(sInstance,url);
		sInstance.mNewAdditionBookThreadPool.execute(newAdditionBookTask.getNewAdditionBookTaskRunnable());	
		return newAdditionBookTask;
	}

	static public NewAdditionBookTask startNewAdditionBookTask(String fkey, int page, String language, boolean doLatest, String url, Fragment fragment) {    	
		NewAdditionBookTask newAdditionBookTask = sInstance.mNewAdditionBookTaskWorkQueue.poll();        
		if (null == newAdditionBookTask) {
			newAdditionBookTask = new NewAdditionBookTask(fkey, page, language, doLatest, fragment);
		}
		newAdditionBookTask.initializeNewAdditionBookTask(sInstance,url);
		sInstance.mNewAdditionBookThreadPool.execute(newAdditionBookTask.getNewAdditionBookTaskRunnable());	
		return newAdditionBookTask;
	}
	
	/**
	 * Same as the full overload with doLatest set to false.
	 */
	static public NewAdditionBookTask startNewAdditionBookTask(String fkey, int page, String language, String url, Activity activity) {    	
		return startNewAdditionBookTask(fkey, page, language, false, url, activity);
	}

	static public NewAdditionBookTask startNewAdditionBookTask(String fkey, int page, String language, String url, Fragment fragment) {    	
		return startNewAdditionBookTask(fkey, page, language, false, url, fragment);
	}

}
