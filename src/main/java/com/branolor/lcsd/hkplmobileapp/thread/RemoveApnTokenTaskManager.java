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
 * Singleton that runs removal tasks on a fixed pool and forwards their completion or failure to
 * the main thread.
 */
public class RemoveApnTokenTaskManager {
	
	private Handler mHandler;
	
	// Sets the initial threadpool size to 8
	private static final int CORE_POOL_SIZE = 8;

	// Sets the maximum threadpool size to 8
	private static final int MAXIMUM_POOL_SIZE = 8;

	/**
	 * Must stay above the static block, because a field initializer placed after it would run
	 * later and reset sInstance to null.
	 */
	private static RemoveApnTokenTaskManager sInstance = null;
	
	// Sets the amount of time an idle thread waits before terminating
	private static final int KEEP_ALIVE_TIME = 1;

	// Sets the Time Unit to seconds
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

	/*
	 * Creates a single static instance of RemoveApnTokenTaskManager, which initializes a
	 * UIHandler on the main Looper thread
	 */
	static {
		// Runs after KEEP_ALIVE_TIME_UNIT is set, which matters because that field is not a
		// compile-time constant. Placed before it, the constructor would pass null and
		// ThreadPoolExecutor would throw NullPointerException. NUMBER_OF_CORES is still zero at
		// this point.
		sInstance = new RemoveApnTokenTaskManager();
	}
	
	private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
	
	// A queue of Runnables for the thread pool
	private final BlockingQueue<Runnable> mRemoveApnTokenWorkQueue = new LinkedBlockingQueue<Runnable>();
	
	// A queue of RemoveApnTokenTask objects that can be reused
    private final Queue<RemoveApnTokenTask> mRemoveApnTokenTaskWorkQueue;
    
    private final ThreadPoolExecutor mRemoveApnTokenThreadPool;
	
	
	private RemoveApnTokenTaskManager() {
		mRemoveApnTokenTaskWorkQueue = new LinkedBlockingQueue<RemoveApnTokenTask>();
		
		// Core and maximum size are both 8 and the work queue is unbounded, so at most 8 requests
		// run at once and the rest wait. The one-second keep-alive never retires these core
		// threads.
		mRemoveApnTokenThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT,
				mRemoveApnTokenWorkQueue);
		
		// Bound to the main looper, so the listener callbacks always run on the UI thread.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
		    public void handleMessage(Message inputMessage) {
		        // Gets the task from the incoming Message object.
		        RemoveApnTokenTask task = (RemoveApnTokenTask) inputMessage.obj;
		        
		        // TASK_STARTED falls to the default branch and produces no callback.
		        switch (inputMessage.what) {
	        	case TASK_COMPLETED:
	        		task.onBackgroundTaskCompleted();
	                break;
	        	case TASK_FAILED:
	        		task.onBackgroundTaskFailed();
	        		break;
	        			
	                // In all other cases, pass along the message without any other action.
	            default:
	                super.handleMessage(inputMessage);
		        }
			}
		};
	}
	
	/**
	 * Returns the reference to the static RemoveApnTokenTaskManager instance singleton
	 * 
	 * @return A reference to the Singleton
	 */
	static public RemoveApnTokenTaskManager getInstance() {
		return sInstance;
	}
	
	public void handleState(RemoveApnTokenTask task, int state) {
        
        // Every state is posted the same way, with the state as the message's what field; the
        // handler decides which ones reach the listener.
        switch (state) {
        	case TASK_COMPLETED:
            	mHandler.obtainMessage(state, task).sendToTarget();
            break;
            	
            case TASK_FAILED:
            	mHandler.obtainMessage(state, task).sendToTarget();
            break;
            
        	case TASK_STARTED:
        	default:
        		mHandler.obtainMessage(state, task).sendToTarget();
            break;
        }
    }
	
	static public void cancelAll() {
		/*
		 * Creates an array of tasks that's the same size as the task work queue
		 */
		RemoveApnTokenTask[] taskArray = new RemoveApnTokenTask[sInstance.mRemoveApnTokenTaskWorkQueue.size()];

		// Populates the array with the task objects in the queue
		sInstance.mRemoveApnTokenTaskWorkQueue.toArray(taskArray);

		// Stores the array length in order to iterate over the array
		int taskArraylen = taskArray.length;

		/*
		 * Locks on the singleton to ensure that other processes aren't mutating
		 * Threads, then iterates over the array of tasks and interrupts the task's
		 * current Thread.
		 */
		synchronized (sInstance) {

			// Iterates over the array of tasks
			for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {

				// Gets the task's current thread
				Thread thread = taskArray[taskArrayIndex].mThreadThis;

				// if the Thread exists, post an interrupt to it
				if (null != thread) {
					thread.interrupt();
				}
			}
		}
	}
	
	/**
	 * Cancels the given task if it belongs to the given library card number
	 */
	static public void removeRemoveApnTokenTask(RemoveApnTokenTask task, String libcardno) {
		// A null task is ignored, and a non-null task needs a non-null card number because equals
		// is called on it. A runnable still queued is dropped from the pool, while a running one
		// only receives the interrupt.
		if (null != task && task.getLibCardNo().equals(libcardno)) {
			synchronized (sInstance) {
				// Gets the Thread that the task is running on
				Thread thread = task.getCurrentThread();

				// if the Thread exists, posts an interrupt to it
				if (null != thread)
					thread.interrupt();
			}
			/*
			 * Removes the Runnable from the ThreadPool. This opens a
			 * Thread in the ThreadPool's work queue, allowing a task in the
			 * ThreadPool's task queue to start.
			 */
			sInstance.mRemoveApnTokenThreadPool.remove(task.getRemoveApnTokenTaskRunnable());
		}
	}
	
	/**
	 * The returned task is the handle to pass to removeRemoveApnTokenTask.
	 */
	static public RemoveApnTokenTask startRemoveApnTokenTask(String libCardNo, String password, String apnToken, String macAddr, String url, Activity activity, String devicePkey) {

		/*
		 * Gets a task from the pool of tasks, returning null if the
		 * pool is empty
		 */
		RemoveApnTokenTask task = sInstance.mRemoveApnTokenTaskWorkQueue.poll();

		// If the queue was empty, create a new task instead.
		if (null == task)
			task = new RemoveApnTokenTask(libCardNo, password, apnToken, macAddr, activity, devicePkey);

		// Initializes the task
		task.initializeRemoveApnTokenTask(sInstance, url);
		
		// Executes the task
		sInstance.mRemoveApnTokenThreadPool.execute(task.getRemoveApnTokenTaskRunnable());
		return task;
	}
	
	static public RemoveApnTokenTask startRemoveApnTokenTask(String libCardNo, String password, String apnToken, String macAddr, String url, Fragment fragment, String devicePkey) {

		/*
		 * Gets a task from the pool of tasks, returning null if the
		 * pool is empty
		 */
		RemoveApnTokenTask task = sInstance.mRemoveApnTokenTaskWorkQueue.poll();

		// If the queue was empty, create a new task instead.
		if (null == task)
			task = new RemoveApnTokenTask(libCardNo, password, apnToken, macAddr, fragment, devicePkey);

		// Initializes the task
		task.initializeRemoveApnTokenTask(sInstance, url);
		
		// Executes the task
		sInstance.mRemoveApnTokenThreadPool.execute(task.getRemoveApnTokenTaskRunnable());
		return task;
	}

	
    /*
     * Defines the message ID for a message sent to the UI by one of the
     * instances of RemoveApnTokenTask.
     */
    // Message of task status
    static final int TASK_STARTED = 0;

    // Message sent when the task is completed
    static final int TASK_COMPLETED = 1;

    // Message sent when the task fails
    static final int TASK_FAILED = 2;
}
