package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;

import java.util.Collections;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Singleton that runs LibraryMapTaskRunnables on a fixed thread pool and relays their outcome to
 * the main thread.
 */
public class LibraryMapTaskManager {

    static final int TASK_STARTED = 0;
	static final int TASK_COMPLETED = 1;
	static final int TASK_FAILED = 2;
	/**
	 * Core and maximum are both 8, so the pool never grows past 8 threads. With the unbounded
	 * queue, further tasks wait in line. The keep-alive time applies only to threads above the
	 * core size, and there are none.
	 */
	private static final int CORE_POOL_SIZE = 8;
	private static final int MAXIMUM_POOL_SIZE = 8;
	private static LibraryMapTaskManager sInstance = null;
	private static final int KEEP_ALIVE_TIME = 1;
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
	private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
	private final BlockingQueue<Runnable> mLibraryMapWorkQueue;
	/**
	 * startLibraryMapTask polls this for a task to reuse before creating a new one.
	 */
	private final Queue<LibraryMapTask> mLibraryMapTaskWorkQueue;
	private final ThreadPoolExecutor mLibraryMapThreadPool;
	/**
	 * Tasks that have been started and have not yet completed or failed.
	 */
	private final Set<LibraryMapTask> mActiveTasks =
			Collections.newSetFromMap(new ConcurrentHashMap<LibraryMapTask, Boolean>());
	
	private Handler mHandler;

    static {
		// Created when the class loads, so getInstance never returns null.
		sInstance = new LibraryMapTaskManager();
	}
	
	
	private LibraryMapTaskManager() {
		mLibraryMapWorkQueue = new LinkedBlockingQueue<Runnable>();
		mLibraryMapTaskWorkQueue = new LinkedBlockingQueue<LibraryMapTask>();
		mLibraryMapThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME,
				KEEP_ALIVE_TIME_UNIT, mLibraryMapWorkQueue);

		// Bound to the main looper, so listener callbacks run on the UI thread whichever pool
		// thread reported.
		mHandler = new Handler(Looper.getMainLooper()) {
			/*
			 * handleMessage() defines the operations to perform when the Handler receives a
			 * new Message to process.
			 */
			@Override
			public void handleMessage(Message inputMessage) {

				LibraryMapTask libraryMapTask = (LibraryMapTask) inputMessage.obj;

				switch (inputMessage.what) {
				case TASK_COMPLETED:
					libraryMapTask.onBackgroundTaskCompleted();
					break;

				case TASK_FAILED:
					libraryMapTask.onBackgroundTaskFailed();
					break;
				// TASK_STARTED and any other code reach the base Handler, which does nothing with
				// them.
				default:
					super.handleMessage(inputMessage);
				}
			}

		};
	}

    public static LibraryMapTaskManager getInstance() {
		return sInstance;
	}
	
	/**
	 * Called from pool threads. Every state, including TASK_STARTED, is posted to the main thread,
	 * and only completed or failed act there.
	 */
	public void handleState(LibraryMapTask libraryMapTask, int state) {
		switch (state) {
		case TASK_COMPLETED:
			mActiveTasks.remove(libraryMapTask);
			// Sends a message for this task
			mHandler.obtainMessage(state, libraryMapTask).sendToTarget();
			break;
		case TASK_FAILED:
			mActiveTasks.remove(libraryMapTask);
			// Sends a message indicating the task failed
			mHandler.obtainMessage(state, libraryMapTask).sendToTarget();
			break;
		default:
			mHandler.obtainMessage(state, libraryMapTask).sendToTarget();
			break;
		}
	}
	
	/**
	 * Cancels all Threads in the ThreadPool
	 */
	public static void cancelAll() {

		LibraryMapTask[] taskArray = new LibraryMapTask[0];

		// Populates the array with the tasks that have been started and not yet finished
		taskArray = sInstance.mActiveTasks.toArray(taskArray);

		// Stores the array length in order to iterate over the array
		int taskArraylen = taskArray.length;

		synchronized (sInstance) {

			// Iterates over the array of tasks
			for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {

				// Gets the task's current thread
				Thread thread = taskArray[taskArrayIndex].getCurrentThread();

				// if the Thread exists, post an interrupt to it
				if (null != thread) {
					thread.interrupt();
				}
			}
		}
	}
	
	/**
	 * Stops a download Thread and removes it from the threadpool
	 * 
	 * @param libraryMapTask
	 *            The task associated with the Thread
	 * @param lastUpdateDate
	 *            The last update date the task must match
	 */
	public static void removeLibraryMapTask(LibraryMapTask libraryMapTask, String lastUpdateDate) {

		// If the task exists and matches the specified last update date
		if (null != libraryMapTask && libraryMapTask.getLastUpdateDate().equals(lastUpdateDate)) {

			/*
			 * Locks on this class to ensure that other processes aren't mucking
			 * with the Thread
			 */
			synchronized (sInstance) {

				// Gets the Thread that the task is running on

				Thread thread = libraryMapTask.getCurrentThread();

				// If the Thread exists, posts an interrupt to it
				if (null != thread)
					thread.interrupt();
			}
			/*
			 * Removes the Runnable from the ThreadPool. This opens a
			 * Thread in the ThreadPool's work queue, allowing a task in the
			 * queue to start.
			 */
			sInstance.mLibraryMapThreadPool.remove(libraryMapTask.getLibraryMapTaskRunnable());
			sInstance.mActiveTasks.remove(libraryMapTask);
		}
	}
	
	/**
	 * Starts fetching the library map
	 */
	public static LibraryMapTask startLibraryMapTask(String lastUpdateDate, String url, Activity activity) {

		// Gets a task from the pool of tasks, returning null if the pool is empty
		LibraryMapTask libraryMapTask = sInstance.mLibraryMapTaskWorkQueue.poll();

		// If the queue was empty, create a new task instead.
		if (null == libraryMapTask) {
			// Only a new task takes the given Activity and lastUpdateDate. A reused task keeps its
			// earlier listener and date, because initialization sets only the manager and url.
			libraryMapTask = new LibraryMapTask(lastUpdateDate, activity);
		}

		// Initializes the task
		libraryMapTask.initializeLibraryMapTask(sInstance, url);

		sInstance.mActiveTasks.add(libraryMapTask);
		// Runs the task
		sInstance.mLibraryMapThreadPool.execute(libraryMapTask.getLibraryMapTaskRunnable());

		// Returns a task
		return libraryMapTask;
	}

    /**
     * Starts fetching the library map
     */
    public static LibraryMapTask startLibraryMapTask(String lastUpdateDate, String url, Fragment fragment) {

        // Gets a task from the pool of tasks, returning null if the pool is empty
        LibraryMapTask libraryMapTask = sInstance.mLibraryMapTaskWorkQueue.poll();

        // If the queue was empty, create a new task instead.
        if (null == libraryMapTask) {
            // Only a new task takes the given Fragment and lastUpdateDate. A reused task keeps its
            // earlier listener and date.
            libraryMapTask = new LibraryMapTask(lastUpdateDate, fragment);
        }

        // Initializes the task
        libraryMapTask.initializeLibraryMapTask(sInstance, url);

        sInstance.mActiveTasks.add(libraryMapTask);
        // Runs the task
        sInstance.mLibraryMapThreadPool.execute(libraryMapTask.getLibraryMapTaskRunnable());

        // Returns a task
        return libraryMapTask;
    }
}
