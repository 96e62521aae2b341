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
 * Singleton that runs reserve item requests on a fixed pool of worker threads and posts each
 * task's state back to the main thread.
 */
public class ReserveItemTaskManager {
	// A single instance of ReserveItemTaskManager, used to implement the
	// singleton pattern
	private static ReserveItemTaskManager sInstance = null;

	// Sets the size parameters of the ReserveItemTask work queue thread pool
	private static final int CORE_POOL_SIZE = 8;
	/**
	 * Core and maximum sizes are equal, so at most 8 requests run at once. Further requests wait
	 * in the unbounded queue instead of being rejected. Keep-alive applies only to threads above
	 * the core size.
	 */
	private static final int MAXIMUM_POOL_SIZE = 8;
	private static final int KEEP_ALIVE_TIME = 1;

	// Sets the Time Unit to seconds
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

	// A static block that sets class fields
	static {

		// Creates a single static instance of ReserveItemTaskManager
		sInstance = new ReserveItemTaskManager();
	}

	// A queue of Runnables for sending requests to the server
	private final BlockingQueue<Runnable> mReserveItemWorkQueue = new LinkedBlockingQueue<Runnable>();

	// A queue of ReserveItem tasks. Tasks are handed to a ThreadPool.
	private final Queue<ReserveItemTask> mReserveItemTaskWorkQueue = new LinkedBlockingQueue<ReserveItemTask>();

	// A managed pool of background request threads
	private final ThreadPoolExecutor mReserveItemThreadPool;

	/**
	 * Never null, because the static block builds the instance when the class loads.
	 */
	public static ReserveItemTaskManager getInstance(){
		return sInstance;
	}
	/**
	 * Static initializers run in textual order, so this is still 0 while the static block above
	 * runs the constructor.
	 */
	private static int NUMBER_OF_CORES =
			Runtime.getRuntime().availableProcessors();

	// Creates a managed pool of worker threads
	private ReserveItemTaskManager(){

		// Creates a thread pool manager
		mReserveItemThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, // Initial
				// pool
				// size
				MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT,
				mReserveItemWorkQueue);
	}

	// Defines a Handler object that's attached to the UI thread
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		// Runs on the main thread. handleState() puts the task in obj and the state in what.
		// TASK_STARTED falls to the default branch.
		@Override
		public void handleMessage(Message inputMessage) {

			// Gets the task from the incoming Message object.
			ReserveItemTask reserveitemtask = (ReserveItemTask) inputMessage.obj;

			// Handle the message
			switch (inputMessage.what) {

			// The request completed successfully
			case TASK_COMPLETED:
				reserveitemtask.onBackgroundTaskCompleted();
				break;

			case TASK_FAILED:
				reserveitemtask.onBackgroundTaskFailed();
				break;

			// If the state is not defined, calls the default method
			default:
				super.handleMessage(inputMessage);
			}
		}
	};

	// Task states passed to handleState()
	static final int TASK_STARTED = 0;
	/**
	 * ReserveItemTaskRunnable passes these into its task, and SignInTask maps the runnable's
	 * states onto them. The numbers must stay equal to the runnable's constants.
	 */
	static final int TASK_COMPLETED = 1;
	static final int TASK_FAILED = 2;

	/*
	 * Handles state messages for a particular task object
	 * 
	 * @param reserveitemtask A task object
	 * 
	 * @param state The state of the task
	 */
	public void handleState(ReserveItemTask reserveitemtask, int state) {

		// All branches post the same message, so every state reaches the main-thread handler
		// unchanged.
		switch (state) {

		case TASK_COMPLETED:

			mHandler.obtainMessage(state, reserveitemtask)
					.sendToTarget();
			break;

		case TASK_FAILED:

			mHandler.obtainMessage(state, reserveitemtask)
			.sendToTarget();

			break;

		default:

			// Send a normal message, containing the ReserveItemTask instance and the
			// current state code
			mHandler.obtainMessage(state, reserveitemtask)
			.sendToTarget();

		}

	}

	/**
	 * Removes the requests still waiting in the pool's work queue. The snapshot is taken
	 * before the lock, so work queued after it is not touched. An empty queue gives a zero-length
	 * array, and nothing happens.
	 */
	public static void cancelAll() {

		/*
		 * Creates an array of tasks that's the same size as the task work queue
		 */
		Runnable[] taskArray = new Runnable[sInstance.mReserveItemWorkQueue.size()];

		// Populates the array with the task objects in the pool
		taskArray = sInstance.mReserveItemWorkQueue.toArray(taskArray);

		// Stores the array length in order to iterate over the array
		int taskArraylen = taskArray.length;

		/*
		 * Locks on the singleton to ensure that other processes aren't mutating
		 * Threads, then iterates over the array of requests and removes each
		 * one from the pool before it starts.
		 */
		synchronized (sInstance) {

			// Iterates over the array of tasks
			for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {

				// A waiting request has no thread yet, so it is taken out of the pool
				sInstance.mReserveItemThreadPool.remove(taskArray[taskArrayIndex]);
			}
		}
	}

	/**
	 * Acts only when the task's item bib id equals categoryPK. A null categoryPK never matches.
	 */
	public static void removeReserveItemTask(ReserveItemTask reserveitemtask,String categoryPK) {

		// If the task is currently running, then an interrupt is sent to the Task's thread
		if(reserveitemtask != null){
			if(reserveitemtask.getItemBibId().equals(categoryPK)){
				// Locks the singleton, the same object cancelAll() holds while interrupting.
				synchronized (sInstance) {

					// Gets the Thread that the ReserveItemTask is running on
					Thread threadThis = reserveitemtask.getCurrentThread();

					// If the Thread still exists, tries to interrupt the task's current
					// Thread
					if (null != threadThis) {

						// Interrupts the task's current thread
						threadThis.interrupt();
					}
				}

				// Removes the Runnable from the ThreadPool. This opens a
				// Thread in the ThreadPool's work queue, allowing a task in the
				// queue to start.
				sInstance.mReserveItemThreadPool.remove(reserveitemtask.getReserveItemTaskRunnable());
			}
		}
	}

	/**
	 * Interrupts the task's thread if one is recorded, then drops its runnable from the pool
	 * queue. remove() has no effect once the runnable has started.
	 */
	public static void removeReserveItemTask(ReserveItemTask reserveitemtask ) {

		// If the task is currently running, then an interrupt is sent to the Task's thread
		if(reserveitemtask != null){

			synchronized (sInstance) {

				// Gets the Thread that the ReserveItemTask is running on
				Thread thread = reserveitemtask.getCurrentThread();

				// If the Thread still exists, tries to interrupt the task's current
				// Thread
				if (null != thread) {

					// Interrupts the task's current thread
					thread.interrupt();
				}
			}

			// Removes the Runnable from the ThreadPool. This opens a
			// Thread in the ThreadPool's work queue, allowing a task in the
			// queue to start.
			sInstance.mReserveItemThreadPool.remove(reserveitemtask.getReserveItemTaskRunnable());
		}
	}

	/**
	 * Starts a reserve item request in the thread pool, reusing a pooled task
	 * if one is available.
	 * 
	 * @param queryString
	 *            The URL the request is posted to
	 * @param listener
	 *            The listener of the ReserveItemTask
	 * @return The task instance that will handle the work.
	 */
	public static ReserveItemTask startReserveItemTask(String LibraryCardNumber,String Md5Token,String groupReserve,
			String itemBibId,String category,String issues ,String PickUpLibraryId,String expiryDate,String queryString,Activity listener) {

		// Gets a task from the pool of tasks, returning null if the pool is
		// empty
		ReserveItemTask mReserveItemTask = sInstance.mReserveItemTaskWorkQueue
				.poll();

		// If the queue was empty, create a new task instead.
		if (null == mReserveItemTask) {
			// Only a new task gets the request fields. A task taken from the pool keeps the fields
			// it was built with; only the manager and URL are set below.
			mReserveItemTask = new ReserveItemTask(LibraryCardNumber,Md5Token,groupReserve, itemBibId,category ,issues,PickUpLibraryId,expiryDate,listener);
		}
		// Initializes the task
		mReserveItemTask.initializeReserveItemTask(sInstance , queryString );
		// Starts the ReserveItemTask running in the background.
		sInstance.mReserveItemThreadPool.execute(mReserveItemTask
				.getReserveItemTaskRunnable());

		// Returned so the caller can later pass it to removeReserveItemTask().
		return mReserveItemTask;
	}

	/**
	 * Starts a reserve item request in the thread pool, reusing a pooled task
	 * if one is available.
	 * 
	 * @param queryString
	 *            The URL the request is posted to
	 * @param listener
	 *            The listener of the ReserveItemTask
	 * @return The task instance that will handle the work.
	 */
	public static ReserveItemTask startReserveItemTask(
			String LibraryCardNumber, String Md5Token, String groupReserve, String itemBibId,
			String category, String issues, String PickUpLibraryId,
			String expiryDate,String queryString,Fragment listener) {

		// Gets a task from the pool of tasks, returning null if the pool is
		// empty
		ReserveItemTask mReserveItemTask = sInstance.mReserveItemTaskWorkQueue
				.poll();

		// If the queue was empty, create a new task instead.
		if (null == mReserveItemTask) {
			mReserveItemTask = new ReserveItemTask(LibraryCardNumber,Md5Token,groupReserve, itemBibId,category ,issues,PickUpLibraryId,expiryDate,listener);
		}
		// Initializes the task
		mReserveItemTask.initializeReserveItemTask(sInstance,queryString);
		// Starts the ReserveItemTask running in the background.
		sInstance.mReserveItemThreadPool.execute(mReserveItemTask
				.getReserveItemTaskRunnable());

		return mReserveItemTask;
	}

}
