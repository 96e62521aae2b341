/*
 * Runs notification-removal tasks on a pool of eight threads and delivers their outcome to the
 * main thread. One instance is built in the static initializer; the static start methods obtain a
 * task, give it the server URL and submit its runnable to the pool. Workers report state through
 * handleState, which posts a message carrying the task to a Handler on the main looper; that
 * handler calls the task's completion or failure callback and passes the started state to the base
 * handler, which does nothing with it. removeRemoveNotificationTask interrupts a running task and
 * dequeues a waiting one, while cancelAll only dequeues waiting runnables.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RemoveNotificationTaskManager {
	
	/**
	 * Used as Message.what; they equal the runnable's codes of the same names, which
	 * handleTaskState maps one to one.
	 */
	static final int TASK_STARTED = 0;
	static final int TASK_COMPLETED = TASK_STARTED + 1;
	static final int TASK_FAILED = TASK_COMPLETED + 1;
	
	private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
	
	/**
	 * Unbounded, so runnables submitted while all eight threads are busy wait here instead of
	 * being rejected.
	 */
	private final BlockingQueue<Runnable> mRemoveApnTokenWorkQueue = new LinkedBlockingQueue<Runnable>();
	/**
	 * Polled by each start method; a null result means a new task is built from the arguments.
	 */
	private final Queue<RemoveNotificationTask> mRemoveApnTokenTaskWorkQueue = new LinkedBlockingQueue<RemoveNotificationTask>();
	private final ThreadPoolExecutor mRemoveApnTokenThreadPool;
	private Handler mHandler;
	
	/**
	 * Core and maximum sizes are equal, so the pool grows to eight threads and, with none above
	 * the core count, the one-second keep-alive never retires them.
	 */
	private static final int CORE_POOL_SIZE = 8;
	private static final int MAXIMUM_POOL_SIZE = 8;
	private static final int KEEP_ALIVE_TIME = 1;

	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

	private static RemoveNotificationTaskManager sInstance = null;
	
	/**
	 * Builds the singleton when the class loads, so getInstance never returns null and the Handler
	 * is bound to the main looper whichever thread loads the class.
	 */
	static
	{
		sInstance = new RemoveNotificationTaskManager();
	}
	
	private RemoveNotificationTaskManager()
	{
		// Bound to the main looper so listener callbacks run on the UI thread although tasks
		// report from pool threads.
		mHandler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message inputMessage)
			{
				// The obj of each message is the task that posted it, set by handleState.
				RemoveNotificationTask rRemoveNotificationTask = (RemoveNotificationTask)inputMessage.obj;

				switch (inputMessage.what) 
				{	
				case TASK_COMPLETED:
					rRemoveNotificationTask.onBackgroundTaskCompleted();
					return;
	
				case TASK_FAILED:
					rRemoveNotificationTask.onBackgroundTaskFailed();
					return;
					
				default:
					super.handleMessage(inputMessage);
				}
			}

		};
		mRemoveApnTokenThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, 
													KEEP_ALIVE_TIME_UNIT,mRemoveApnTokenWorkQueue);
	}
	
	public static RemoveNotificationTaskManager getInstance()
	{		
		return sInstance;
	}
	
	/**
	 * All three branches do the same thing: every state, TASK_STARTED included, becomes a message
	 * to the main-thread handler.
	 */
	public void handleState(RemoveNotificationTask task, int state)
	{		
		switch(state)
		{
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
	 * The URL is set before the runnable is submitted, because the runnable reads it as soon as a
	 * pool thread starts it.
	 */
	public static RemoveNotificationTask startRemoveNotificationTask(String libCardNo, String password, String apnToken, String macAddr, String ip, Activity controller, String devicePkey, String nType, String nDate)
	{
		RemoveNotificationTask rRemoveNotificationTask =	sInstance.mRemoveApnTokenTaskWorkQueue.poll();
		
		if (rRemoveNotificationTask == null) 
		{
			rRemoveNotificationTask = new RemoveNotificationTask(libCardNo, password, apnToken, macAddr, controller, devicePkey, nType, nDate);	
		}
		
		rRemoveNotificationTask.initializeRemoveNotificationTask(sInstance, ip);
		
		// "Executes" the task's runnable   
		sInstance.mRemoveApnTokenThreadPool.execute(
			rRemoveNotificationTask.getRemoveNotificationTaskRunnable()   
		);
		
		return rRemoveNotificationTask;
	}
	
	/**
	 * Same as the Activity version, but the task finds its context through the Fragment.
	 */
	public static RemoveNotificationTask startRemoveNotificationTask(String libCardNo, String password, String apnToken, String macAddr, String ip, Fragment controller, String devicePkey, String nType, String nDate)
	{
		RemoveNotificationTask rRemoveNotificationTask =	sInstance.mRemoveApnTokenTaskWorkQueue.poll();
		
		if (rRemoveNotificationTask == null) 
		{
			rRemoveNotificationTask = new RemoveNotificationTask(libCardNo, password, apnToken, macAddr, controller, devicePkey, nType, nDate);	
		}
		
		rRemoveNotificationTask.initializeRemoveNotificationTask(sInstance, ip);
		
		// "Executes" the task's runnable   
		sInstance.mRemoveApnTokenThreadPool.execute(
			rRemoveNotificationTask.getRemoveNotificationTaskRunnable()   
		);
		
		return rRemoveNotificationTask;
	}	
	
	/**
	 * Removes several notifications in one request; the runnable adds one nTypeArray and one
	 * nDateArray field per list index.
	 */
	public static RemoveNotificationTask startRemoveAllNotificationTask(String libCardNo, String password, String apnToken, String macAddr, String ip, Activity controller, String devicePkey, ArrayList<String> nTypeList, ArrayList<String> nDateList)
	{
		RemoveNotificationTask rRemoveNotificationTask =	sInstance.mRemoveApnTokenTaskWorkQueue.poll();
		
		if (rRemoveNotificationTask == null) 
		{
			rRemoveNotificationTask = new RemoveNotificationTask(libCardNo, password, apnToken, macAddr, controller, devicePkey, nTypeList, nDateList);	
		}
		
		rRemoveNotificationTask.initializeRemoveNotificationTask(sInstance, ip);
		
		// "Executes" the task's runnable   
		sInstance.mRemoveApnTokenThreadPool.execute(
			rRemoveNotificationTask.getRemoveNotificationTaskRunnable()   
		);
		
		return rRemoveNotificationTask;
	}

	/**
	 * Does nothing for a null task or one whose card number differs; otherwise interrupts the
	 * thread running it, if any, and removes its runnable from the pool queue in case it has not
	 * started.
	 */
	public static void removeRemoveNotificationTask(RemoveNotificationTask rRemoveNotificationTask, String libCardNo)
	{
	if (rRemoveNotificationTask == null || !(rRemoveNotificationTask.getLibCardNo().equals(libCardNo))) 
		{
			return;
		} 
		else 
		{
			// Interrupts the task's current Thread
			synchronized(sInstance) 
			{
				// Read under the same lock setCurrentThread uses, so this is the thread currently
				// recorded for the task.
				Thread thread = rRemoveNotificationTask.getCurrentThread();			
				if (null != thread) 
				{
					// If this arrives before the runnable's Thread.interrupted check, the runnable
					// skips the request and its finally block reports failure.
					thread.interrupt();
				}				
			}			
			/*
			 * Removes the task's Runnable from the ThreadPool. This opens a Thread in the
			 * ThreadPool's work queue, allowing a task in the queue to start.
			 */
			sInstance.mRemoveApnTokenThreadPool.remove(rRemoveNotificationTask.getRemoveNotificationTaskRunnable());

		}
	}
	
	/**
	 * Only runnables still waiting in the queue are removed; threads already running are not
	 * interrupted. The queue is copied to an array first because remove changes the queue being
	 * iterated.
	 */
	public static void cancelAll() 
	{

		/*
		 * Creates an array of the runnables waiting in the work queue
		 */
		Runnable[] taskArray = sInstance.mRemoveApnTokenWorkQueue.toArray(new Runnable[0]);

		// Stores the array length in order to iterate over the array
		int taskArraylen = taskArray.length;

		/*
		 * Locks on the singleton to ensure that other processes aren't mutating Threads, then
		 * iterates over the array of runnables and removes each one from the pool before it starts.
		 */
		synchronized (sInstance) {

			// Iterates over the array of tasks
			for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {

				// A waiting runnable has no thread yet, so it is taken out of the pool
				sInstance.mRemoveApnTokenThreadPool.remove(taskArray[taskArrayIndex]);
			}
		}
	}
}
