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
 * This class manages all LibraryInformationTask
 */
public class LibraryInformationTaskManager {

	// Sets the size for the ThreadPool cache
	private static final int CORE_POOL_SIZE = 8;
	// Sets the maximum threadpool size to 8
	private static final int MAXIMUM_POOL_SIZE = 8;
	// Sets the amount of time an idle thread waits before terminating
	private static final int KEEP_ALIVE_TIME = 1;
	// Sets the Time Unit to seconds
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
	// A queue of Runnables that runs their threads
	private final BlockingQueue<Runnable> mLibraryInformationWorkQueue;
	// A queue of LibraryInformationTask. Tasks are handed to a ThreadPool.
	private final Queue<LibraryInformationTask> mLibraryInformationTaskWorkQueue;
	// A managed pool of background download threads
	private final ThreadPoolExecutor mLibraryInformationThreadPool;
	// An object that manages Messages in a Thread
	private Handler mHandler;
	// Instantiates a singleton for the class
	private static LibraryInformationTaskManager sInstance = new LibraryInformationTaskManager();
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
		mLibraryInformationWorkQueue = new LinkedBlockingQueue<Runnable>();
		mLibraryInformationTaskWorkQueue = new LinkedBlockingQueue<LibraryInformationTask>();
		// With core and maximum both 8 over an unbounded queue, at most 8 requests run at once and
		// the rest wait; idle core threads never time out. The initializer reads only compile-time
		// constants, so its position before NUMBER_OF_CORES does no harm.
		mLibraryInformationThreadPool = new ThreadPoolExecutor(
				CORE_POOL_SIZE,
				MAXIMUM_POOL_SIZE,
				KEEP_ALIVE_TIME,
				KEEP_ALIVE_TIME_UNIT,
				mLibraryInformationWorkQueue);
		
		// Bound to the main looper, so listener callbacks always run on the UI thread.
		mHandler = new Handler(Looper.getMainLooper()) {
			/*
			 * handleMessage() defines the operations to perform when
			 * the Handler receives a new Message to process.
			 */
			@Override
			public void handleMessage(Message inputMessage) {
				// Only handleState posts here, so obj is always a LibraryInformationTask.
				LibraryInformationTask task = (LibraryInformationTask) inputMessage.obj;
				// Gets the state of the task
				switch (inputMessage.what) {
		
				case TASK_COMPLETED:
					
					task.onBackgroundTaskCompleted();
					break;
					
				case TASK_FAILED:
					
					task.onBackgroundTaskFailed();
					break;
				// TASK_STARTED messages reach this branch and trigger no callback.
				default:
					// Otherwise, calls the super method
					super.handleMessage(inputMessage);
				}
			
			}
		};
	}

	// A private constructor that restricts instantiation of the class to one "singleton" object
	private LibraryInformationTaskManager() {
	}
	
	// Returns the global static instance of the Thread manager
	public static LibraryInformationTaskManager getInstance() {
		return sInstance;
	}

	// Handles the basic work item download logic
	public void handleState(LibraryInformationTask task, int state) {

		/*
		 * Creates a message for the Handler with the state and the task
		 * object and sends the message to its Handler
		 */
		switch (state) {
	
			// The task finished successfully
			case TASK_COMPLETED:
				// Called from a pool thread; all branches post the same message, and the Handler
				// alone decides the action.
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
		
		// The executor queue holds only runnables not yet started; running requests are not
		// counted.
		int size = sInstance.mLibraryInformationWorkQueue.size();
		Runnable[] taskArray = new Runnable[size];
		// Populates the array with the runnables in the queue
		sInstance.mLibraryInformationWorkQueue.toArray(taskArray);
		// Iterates over the array of tasks
		synchronized(sInstance) {
			for (int i = 0; i < size; i++) {
				// Removes each waiting runnable from the thread pool
				sInstance.mLibraryInformationThreadPool.remove(taskArray[i]);
			}
		}
	}
	
	// Stops a thread that is already running on a LibraryInformationTask
	static public void removeLibraryInformationTask(LibraryInformationTask handle, String lastUpdateDate) {

		// A null handle, or a task whose date differs from lastUpdateDate, is ignored; a null
		// stored date throws NullPointerException.
		if(handle != null){

			// Only acts if the task belongs to the given date
			if (handle.getLastUpdateDate().equals(lastUpdateDate)) {

				// Gets the Thread currently running the task
				synchronized (sInstance) {
					// Read and interrupted under the same monitor that setCurrentThread uses, so
					// the thread cannot be swapped in between.
					Thread thisThread = handle.getCurrentThread();
					if (null != thisThread) {
						thisThread.interrupt();
					}
				}

				// Removes the pending task from the thread pool
				sInstance.mLibraryInformationThreadPool.remove(handle.getLibraryInformationTaskRunnable());
			}
		}
	}
	
	// Starts a new Runnable to wrap a given LibraryInformationTaskRunnable object
	static public LibraryInformationTask startLibraryInformationTask(
		String lastUpdateDate,
		String url,
		Activity activity) {
		LibraryInformationTask task = null;
		
		// An empty queue gives null, and a new task is then built. A reused task keeps its earlier
		// date and listener, because only the url is reset.
		task = sInstance.mLibraryInformationTaskWorkQueue.poll();
		// If the list of request is empty, creates a new request to download the session
		if (null == task) {
			task = new LibraryInformationTask(lastUpdateDate, activity);
		}
		
		// initializes the work task
		task.initializeLibraryInformationTask(sInstance, url);
		// runs the current LibraryInformationTaskRunnable through LibraryInformationThreadPool for execution
		sInstance.mLibraryInformationThreadPool.execute(task.getLibraryInformationTaskRunnable());
		// The returned task is the handle that removeLibraryInformationTask needs to cancel this
		// request.
		return task;
	}
	
	// Starts a new Runnable to wrap a given LibraryInformationTaskRunnable object
	static public LibraryInformationTask startLibraryInformationTask(
			String lastUpdateDate,
			String url,
			Fragment fragment) {
			LibraryInformationTask task = null;
			
			task = sInstance.mLibraryInformationTaskWorkQueue.poll();
			// If the list of request is empty, creates a new request to download the session
			if (null == task) {
				task = new LibraryInformationTask(lastUpdateDate, fragment);
			}
			
			// initializes the work task
			task.initializeLibraryInformationTask(sInstance, url);
			// runs the current LibraryInformationTaskRunnable through LibraryInformationThreadPool for execution
			sInstance.mLibraryInformationThreadPool.execute(task.getLibraryInformationTaskRunnable());
			return task;
	}
}
