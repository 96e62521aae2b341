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
 * This class manages all ItemDetailsTask
 */
public class ItemDetailsTaskManager {

	// Sets the size for the ThreadPool cache
	private static final int CORE_POOL_SIZE = 8;
	// Sets the maximum threadpool size to 8
	private static final int MAXIMUM_POOL_SIZE = 8;
	// Sets the amount of time an idle thread waits before terminating
	private static final int KEEP_ALIVE_TIME = 1;
	// Sets the Time Unit to seconds
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
	// A queue of Runnables that runs their threads
	private final BlockingQueue<Runnable> mItemDetailsWorkQueue;
	// A queue of ItemDetailsTask. Tasks are handed to a ThreadPool.
	private final Queue<ItemDetailsTask> mItemDetailsTaskWorkQueue;
	// A managed pool of background download threads
	private final ThreadPoolExecutor mItemDetailsThreadPool;
	// An object that manages Messages in a Thread
	private Handler mHandler;
	// Instantiates a singleton for the class
	private static ItemDetailsTaskManager sInstance = new ItemDetailsTaskManager();
	// Gets the number of available cores
	// (not always the same as the maximum number of cores)
	private static int NUMBER_OF_CORES =
			Runtime.getRuntime().availableProcessors();
	// Constants for indicating the state of a download
	static final int TASK_STARTED = 0;
	static final int TASK_COMPLETED = 1;
	static final int TASK_FAILED = 2;
	{
		// Instantiates the cache
		mItemDetailsWorkQueue = new LinkedBlockingQueue<Runnable>();
		mItemDetailsTaskWorkQueue = new LinkedBlockingQueue<ItemDetailsTask>();
		// With core and maximum both 8 and an unbounded queue, at most 8 requests run at once and
		// the rest wait without being rejected. Keep-alive only affects threads above the core
		// size, so idle core threads are kept. The initializer reads only compile-time constants,
		// so creating sInstance before NUMBER_OF_CORES is assigned does no harm.
		mItemDetailsThreadPool = new ThreadPoolExecutor(
				CORE_POOL_SIZE,
				MAXIMUM_POOL_SIZE,
				KEEP_ALIVE_TIME,
				KEEP_ALIVE_TIME_UNIT,
				mItemDetailsWorkQueue);
		
		// Bound to the main looper, so listener callbacks run on the UI thread whichever pool
		// thread posted the state.
		mHandler = new Handler(Looper.getMainLooper()) {
			/*
			 * handleMessage() defines the operations to perform when
			 * the Handler receives a new Message to process.
			 */
			@Override
			public void handleMessage(Message inputMessage) {
				// In this class only handleState posts to this Handler, so obj is always an
				// ItemDetailsTask.
				ItemDetailsTask task = (ItemDetailsTask) inputMessage.obj;
				// Gets the state of the task
				switch (inputMessage.what) {
		
				case TASK_COMPLETED:
					
					task.onBackgroundTaskCompleted();
					break;
					
				case TASK_FAILED:
					
					task.onBackgroundTaskFailed();
					break;
				// TASK_STARTED messages end up here and trigger no callback.
				default:
					// Otherwise, calls the super method
					super.handleMessage(inputMessage);
				}
			
			}
		};
	}

	// A private constructor that restricts instantiation of the class to one "singleton" object
	private ItemDetailsTaskManager() {
	}
	
	// Returns the global static instance of the Thread manager
	public static ItemDetailsTaskManager getInstance() {
		return sInstance;
	}

	// Handles the basic work item download logic
	public void handleState(ItemDetailsTask task, int state) {

		/*
		 * Creates a message for the Handler with the state and the task
		 * object and sends the message to its Handler
		 */
		switch (state) {
	
			// The task finished successfully
			case TASK_COMPLETED:
				// Called from a pool thread; all three branches post the same message, so only the
				// Handler decides what each state does.
				Message completeMessage = mHandler.obtainMessage(state, task);
				completeMessage.sendToTarget();
				break;
	
			// The task failed
			case TASK_FAILED	:
				Message failMessage = mHandler.obtainMessage(state, task);
				failMessage.sendToTarget();
				break;
			// In all other cases, pass along the message without any other action.
			default:
				mHandler.obtainMessage(state, task).sendToTarget();
				break;
		}
	}

	// Cancel all Threads using this class
	static public void cancelAll() {
		
		// The executor queue holds only runnables still waiting for a thread; requests already
		// running are not in it.
		int size = sInstance.mItemDetailsWorkQueue.size();
		Runnable[] taskArray = new Runnable[size];
		// Populates the array with the runnables waiting in the queue
		sInstance.mItemDetailsWorkQueue.toArray(taskArray);
		// Iterates over the array of tasks
		synchronized(sInstance) {
			for (int i = 0; i < size; i++) {
				// Removes each waiting runnable from the thread pool
				sInstance.mItemDetailsThreadPool.remove(taskArray[i]);
			}
		}
	}
	
	// Stops a thread that is already running on an ItemDetailsTask
	static public void removeItemDetailsTask(ItemDetailsTask handle, String id) {

		// A null handle, or a task whose bib id differs from id, is left untouched; a null bib id
		// throws NullPointerException.
		if(handle != null){

			// Only acts if the task belongs to the given ID
			if (handle.getBibId().equals(id)) {

				// Gets the Thread currently running the task
				synchronized (sInstance) {
					// Interrupting only sets the flag, and the runnable checks it once, before the
					// request is built.
					Thread thisThread = handle.getCurrentThread();
					if (null != thisThread) {
						thisThread.interrupt();
					}
				}

				// Removes the pending task from the thread pool
				sInstance.mItemDetailsThreadPool.remove(handle.getItemDetailsTaskRunnable());
			}
		}
	}
	
	// Starts a new Runnable to wrap a given ItemDetailsTaskRunnable object
	static public ItemDetailsTask startItemDetailsTask(
		String bibId,
		String itemType,
		String language,
		String url,
		Activity activity) {
		ItemDetailsTask task = null;
		
		// poll returns null on an empty queue, and a new task is then built. A reused task keeps
		// its earlier bib id, item type, language and listener, because only the url is reset.
		task = sInstance.mItemDetailsTaskWorkQueue.poll();
		// If the list of request is empty, creates a new request to download the xml
		if (null == task) {
			task = new ItemDetailsTask(bibId, itemType, language, activity);
		}
		
		// initializes the work task
		task.initializeItemDetailsTask(sInstance, url);
		// runs the current ItemDetailsTaskRunnable through ItemDetailsThreadPool for execution
		sInstance.mItemDetailsThreadPool.execute(task.getItemDetailsTaskRunnable());
		// The returned task is the handle that removeItemDetailsTask needs to cancel this request.
		return task;
	}
	
	// Starts a new Runnable to wrap a given ItemDetailsTaskRunnable object
	static public ItemDetailsTask startItemDetailsTask(
			String bibId,
			String itemType,
			String language,
			String url,
			Fragment fragment) {
			ItemDetailsTask task = null;
			
			task = sInstance.mItemDetailsTaskWorkQueue.poll();
			// If the list of request is empty, creates a new request to download the xml
			if (null == task) {
				task = new ItemDetailsTask(bibId, itemType, language, fragment);
			}
			
			// initializes the work task
			task.initializeItemDetailsTask(sInstance, url);
			// runs the current ItemDetailsTaskRunnable through ItemDetailsThreadPool for execution
			sInstance.mItemDetailsThreadPool.execute(task.getItemDetailsTaskRunnable());
			return task;
	}
}
