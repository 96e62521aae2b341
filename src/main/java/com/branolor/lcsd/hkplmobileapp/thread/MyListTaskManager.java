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

/**
 * Singleton that runs list requests on a fixed pool and posts their outcome to the main thread.
 */
public class MyListTaskManager{    
	/**
	 * These values must match MyListTaskRunnable's constants, because handleState uses those as
	 * case labels.
	 */
	static final int TASK_FAILED = 2;
	static final int TASK_STARTED = 0;
	static final int TASK_COMPLETED = 1;

	private static final int CORE_POOL_SIZE = 8;
	private static final int MAXIMUM_POOL_SIZE= 8;    
	private static final int KEEP_ALIVE_TIME = 1;
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
	private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();


	private final BlockingQueue<Runnable> mSimpleSearchWorkQueue;    

	private final Queue<MyListTask> mMyListTaskWorkQueue;    

	private final ThreadPoolExecutor mMyListThreadPool;    

	private static MyListTaskManager sInstance = null;
	static {
		sInstance = new MyListTaskManager();
	}

	private MyListTaskManager() {
		mSimpleSearchWorkQueue = new LinkedBlockingQueue<Runnable>();
		mMyListTaskWorkQueue = new LinkedBlockingQueue<MyListTask>();
		// The work queue is unbounded, so the pool never grows past eight threads. The one-second
		// keep-alive therefore never applies to core threads.
		mMyListThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE,MAXIMUM_POOL_SIZE,KEEP_ALIVE_TIME,KEEP_ALIVE_TIME_UNIT,mSimpleSearchWorkQueue);
	}

	public static MyListTaskManager getInstance() {
		return sInstance;
	}

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message inputMessage) {        	
			MyListTask myListTask = (MyListTask) inputMessage.obj;
			switch (inputMessage.what) {
			case TASK_FAILED :
				myListTask.onBackgroundTaskFailed();
				break;
			case TASK_COMPLETED :            	
				myListTask.onBackgroundTaskCompleted();
				break;
			default:
				// TASK_STARTED ends up here and produces no listener call.
				super.handleMessage(inputMessage);
			}
		}
	};   

	public void handleState(MyListTask task, int state) {

		switch(state) {
		case MyListTaskRunnable.TASK_STARTED:			

			// Every state is posted to the main-thread handler, even though only completion and
			// failure reach the listener.
			mHandler.obtainMessage(state, task ).sendToTarget();
			break;
		case MyListTaskRunnable.TASK_COMPLETED:
			mHandler.obtainMessage(state, task).sendToTarget();
			break;
		case MyListTaskRunnable.TASK_FAILED:
			mHandler.obtainMessage(state, task ).sendToTarget();
			break;
		default:
			mHandler.obtainMessage(state, task).sendToTarget();
			break;
		}
	}    

	/**    
	 * Interrupts the threads of the queued tasks.    
	 */
	public static void cancelAll() {
		/*
         * Creates an array of tasks that's the same size as the task work queue
         */

		Object[] taskArray = sInstance.mSimpleSearchWorkQueue.toArray();

		// Locks on the singleton to ensure that other processes aren't mutating Threads.
		synchronized(sInstance) {

			// Iterates over the array of tasks
			int n = taskArray.length;
			for (int i = 0; i < n; i++) {
				// Skips entries that are not tasks
				if (!(taskArray[i] instanceof MyListTask)) continue;
				// Gets the task's current thread
				Thread thread = ((MyListTask) taskArray[i]).mThreadThis;
				// If the Thread exists, post an interrupt to it
				if (null != thread) {
					thread.interrupt();
				}
			}
		}
	}



	public static void removeMyListTask(MyListTask myListTask, String libCardNo) {
		// Does nothing unless the task belongs to the given card number.
		if(myListTask!=null && myListTask.getLibCardNo().equals(libCardNo)){


			synchronized(sInstance) {
				Thread thread = myListTask.getCurrentThread();
				// The runnable checks the interrupt flag only once, right after posting
				// TASK_STARTED. A request already in flight still completes and reports.
				if (null != thread) thread.interrupt();

			}

			// Removal only succeeds while the runnable is still waiting in the queue, not once a
			// thread has taken it.
			sInstance.mMyListThreadPool.remove(myListTask.getMyListTaskRunnable());		

		}
	}


	/**
	 * Starts a my list request
	 *
	 * @param libCardNo  The library card number
	 * @param password  The password
	 * @param page  The page to request
	 * @param url  The path for the upstream server
	 * @param activity  The activity receiving the result
	 * @return The task instance that will handle the work.
	 */
	static public MyListTask startMyListTask(String libCardNo, String password, String page, String url, android.app.Activity activity) {    	
		// A task left in the queue is reused, and its earlier card number, password and page are
		// kept.
		MyListTask myListTask = sInstance.mMyListTaskWorkQueue.poll();        

		if (null == myListTask) {
			myListTask = new MyListTask( libCardNo, password, page, activity);
		}        

		myListTask.initializeMyListTask(sInstance,url);

		// When all eight threads are busy, the runnable waits in the unbounded queue.
		sInstance.mMyListThreadPool.execute(myListTask.getMyListTaskRunnable());	

		return myListTask;
	}

	static public MyListTask startMyListTask(String libCardNo, String password, String page, String url, Fragment fragment) {    	
		MyListTask myListTask = sInstance.mMyListTaskWorkQueue.poll();        

		if (null == myListTask) {
			myListTask = new MyListTask( libCardNo, password, page, fragment);
		}        

		myListTask.initializeMyListTask(sInstance,url);

		sInstance.mMyListThreadPool.execute(myListTask.getMyListTaskRunnable());	

		return myListTask;
	}


}
