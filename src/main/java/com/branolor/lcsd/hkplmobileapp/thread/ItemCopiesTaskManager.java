package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;

import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 
 * This class manages all tasks associated with thread pool 
 * 
 */
public class ItemCopiesTaskManager {
	// An object that manages Messages in a Thread
	private Handler mHandler;
	// A singleton instance of this class used when instantiating objects
	private static ItemCopiesTaskManager sInstance = null;

	private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
	private static final int KEEP_ALIVE_TIME = 1;
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

	static {
		/*
		 * Creates a single static instance of ItemCopiesTaskManager, which ItemCopiesTask
		 * will use to communicate with the main thread.
		 */
		sInstance = new ItemCopiesTaskManager();
	}

	// A queue of ItemCopiesTask
	private final Queue<ItemCopiesTask> mItemCopiesTaskWorkQueue;
	// A queue of Runnables
	private final BlockingQueue<Runnable> mItemCopiesWorkQueue;
	// Tasks handed to the pool that have not yet reported completion or failure
	private final Queue<ItemCopiesTask> mStartedTasks = new ConcurrentLinkedQueue<ItemCopiesTask>();
	// A managed pool of background download threads
	private final ThreadPoolExecutor mItemCopiesThreadPool;

	// Defines the message sent from a download thread indicating the start
	// of a download
	static final int TASK_STARTED = 0;
	// Defines the message sent from a download thread indicating the task
	// completed successfully
	static final int TASK_COMPLETED = 1;
	// Defines the message sent from a download thread indicating the task failed
	static final int TASK_FAILED = 2;

	/**
	 * Core and maximum sizes are equal and the work queue is unbounded, so the pool stays at 8
	 * threads and KEEP_ALIVE_TIME never shrinks it.
	 */
	private final static int CORE_POOL_SIZE = 8; // Sets the initial threadpool size to 8
	private final static int MAXIMUM_POOL_SIZE = 8; // Sets the maximum threadpool size to 8

	/**
	 * Creates a new thread pool and reusable Task worker cache
	 */
	private ItemCopiesTaskManager() {

		// Unbounded, so execute() never rejects for lack of space. Requests beyond 8 wait here.
		mItemCopiesWorkQueue = new LinkedBlockingQueue<Runnable>();
		mItemCopiesTaskWorkQueue = new LinkedBlockingQueue<ItemCopiesTask>();

		mItemCopiesThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT,
				mItemCopiesWorkQueue);

		// Defines a Handler on the main thread that delivers task results
		// to the task's listener

		mHandler = new Handler(Looper.getMainLooper()) {

			/*
			 * handleMessage() defines the operations to perform when the
			 * Handler receives a new Message to process.
			 */
			@Override
			public void handleMessage(Message inputMessage) {

				// Gets the task from the incoming Message object.
				ItemCopiesTask itemCopiesTask = (ItemCopiesTask) inputMessage.obj;

				// Handles the message depending on its status
				switch (inputMessage.what) {

					// This Handler runs on the main looper, so listener callbacks happen on the UI
					// thread.
					case TASK_COMPLETED:
						itemCopiesTask.onBackgroundTaskCompleted();
						break;
					case TASK_FAILED:
						itemCopiesTask.onBackgroundTaskFailed();
						break;
					default:

						// TASK_STARTED arrives here, and Handler's default handleMessage does
						// nothing with it.
						super.handleMessage(inputMessage);
				}
			}
		};
	}

	/**
	 * Returns the ItemCopiesTaskManager object
	 * 
	 * @return a reference to the ItemCopiesTaskManager object
	 */
	public static ItemCopiesTaskManager getInstance() {

		// Created in the static initializer, so this never returns null.
		return sInstance;
	}

	/**
	 * Handles state messages for a particular task object
	 * 
	 * @param ItemCopiesTask A task object
	 * @param state The state of the task
	 */
	public void handleState(ItemCopiesTask ItemCopiesTask, int state) {

		// Every state, including TASK_STARTED, is posted to the main thread unchanged, with the
		// task carried in Message.obj.
		switch (state) {

			// The task finished its request
			case TASK_COMPLETED:
				mStartedTasks.remove(ItemCopiesTask);
				mHandler.obtainMessage(state, ItemCopiesTask).sendToTarget();
				break;

			// In all other cases, pass along the message without any other
			// action.
			case TASK_FAILED:
				mStartedTasks.remove(ItemCopiesTask);
				mHandler.obtainMessage(state, ItemCopiesTask).sendToTarget();
				break;

			default:
				mHandler.obtainMessage(state, ItemCopiesTask).sendToTarget();
				break;
		}
	}

	/**
	 * Cancels all ItemCopiesTasks
	 */
	public static void cancelAll() {

		/*
		 * Creates an array of the ItemCopiesTasks that have been started and not
		 * yet finished
		 */
		ItemCopiesTask[] taskArray = sInstance.mStartedTasks.toArray(new ItemCopiesTask[0]);

		// Stores the array length in order to iterate over the array
		int taskArraylen = taskArray.length;

		/*
		 * Locks on the singleton to ensure that other processes aren't mutating
		 * ItemCopiesTasks, or variables that control ItemCopiesTask state.
		 */
		synchronized (sInstance) {

			// Iterates over the array of tasks
			for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {

				// Gets the task's current thread
				Thread thread = taskArray[taskArrayIndex].getCurrentThread();

				// if the Thread exists, post an interrupt to it
				if (null != thread) {
					thread.interrupt();
				}

				// Removes the runnable from the pool if it has not started yet
				sInstance.mItemCopiesThreadPool.remove(taskArray[taskArrayIndex].getItemCopiesTaskRunnable());
				sInstance.mStartedTasks.remove(taskArray[taskArrayIndex]);
			}
		}
	}

	/**
	 * Acts only when the task's bibId equals bibId, and getBibId() must not be null. It interrupts
	 * a running request and removes the runnable from the pool only if it has not started yet.
	 */
	public static void removeItemCopiesTask(ItemCopiesTask itemCopiesTask, String bibId) {
		if (itemCopiesTask != null && itemCopiesTask.getBibId().equals(bibId)) {
			synchronized (sInstance) {
				// The runnable tests the interrupt flag only once, before sending its request.
				Thread thread = itemCopiesTask.getCurrentThread();
				if (thread != null)
					thread.interrupt();
			}

			// also check Thread pool for pending tasks and cancel it
			sInstance.mItemCopiesThreadPool.remove(itemCopiesTask.getItemCopiesTaskRunnable());
			sInstance.mStartedTasks.remove(itemCopiesTask);
		}

	}

	/**
	 * Start a new ItemCopiesTask
	 * 
	 * @param bibId - bibliographic record ID
	 * @param libId - library ID
	 * @param page - result page
	 * @param language - request language
	 * @param sort - sort order
	 * @param url - URL to call
	 * @param inf - listener activity
	 */
	public static ItemCopiesTask startItemCopiesTask(String bibId, String libId, String page, String language, String sort, String url,
			Activity inf) {

		// Gets a task from the pool of tasks, returning null if the pool is
		// empty
		ItemCopiesTask itemCopiesTask = sInstance.mItemCopiesTaskWorkQueue.poll();

		// If the queue was empty, create a new task instead.
		if (null == itemCopiesTask) {
			// Only a new task takes bibId, libId, page, language and sort. A task taken from the
			// queue keeps its earlier values, and only its URL is replaced.
			itemCopiesTask = new ItemCopiesTask(bibId, libId, page, language, sort, inf);
		}
		// Initializes the task
		itemCopiesTask.initializeItemCopiesTask(sInstance, url);
		sInstance.mStartedTasks.add(itemCopiesTask);
		// Runs the task
		sInstance.mItemCopiesThreadPool.execute(itemCopiesTask.getItemCopiesTaskRunnable());

		// Returns a reference to the task
		return itemCopiesTask;
	}

	public static ItemCopiesTask startItemCopiesTask(String bibId, String libId, String page, String language, String sort, String url,
			Fragment inf, int requestId) {

		// Gets a task from the pool of tasks, returning null if the pool is
		// empty
		ItemCopiesTask itemCopiesTask = sInstance.mItemCopiesTaskWorkQueue.poll();

		// If the queue was empty, create a new task instead.
		if (null == itemCopiesTask) {
			// As above, requestId and the other parameters apply only when a new task is created.
			itemCopiesTask = new ItemCopiesTask(bibId, libId, page, language, sort, inf, requestId);
		}
		// Initializes the task
		itemCopiesTask.initializeItemCopiesTask(sInstance, url);
		sInstance.mStartedTasks.add(itemCopiesTask);
		// Runs the task
		sInstance.mItemCopiesThreadPool.execute(itemCopiesTask.getItemCopiesTaskRunnable());

		// Returns a reference to the task
		return itemCopiesTask;
	}
}
