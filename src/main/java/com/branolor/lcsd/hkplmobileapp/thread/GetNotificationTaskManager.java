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
 * Singleton that runs notification requests on a pool of eight threads and relays each outcome to
 * the main thread.
 */
public class GetNotificationTaskManager {
	private static GetNotificationTaskManager sInstance = null;
	static final int TASK_STARTED = 0;
	static final int TASK_COMPLETED = 1;
	static final int TASK_FAILED = 2;
	
	private final static int KEEP_ALIVE_TIME = 1;
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
	private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
	
	/**
	 * Core and maximum sizes are equal, and the work queue is unbounded. The pool therefore stays
	 * at eight threads: extra requests wait in the queue, and KEEP_ALIVE_TIME has no effect.
	 */
	private static final int CORE_POOL_SIZE = 8;

    
    private static final int MAXIMUM_POOL_SIZE = 8;

    
    private final BlockingQueue<Runnable> mGetNotificationWorkQueue;

    
    /**
     * A task taken from here is reused with its original constructor inputs. Only its url is
     * replaced.
     */
    private final Queue<GetNotificationTask> mGetNotificationTaskWorkQueue;

    
    private final ThreadPoolExecutor mGetNotificationThreadPool;
    
    private Handler mHandler;
    
    /////////////////////////////////////////////////////
    
    private GetNotificationTaskManager() {
        // Instantiates the queue of Runnables as a LinkedBlockingQueue
    	mGetNotificationWorkQueue = new LinkedBlockingQueue<Runnable>();

        // Instantiates the queue of Tasks that will be used to recycle Task objects
    	mGetNotificationTaskWorkQueue = new LinkedBlockingQueue<GetNotificationTask>();

        // Creates a thread pool manager
        mGetNotificationThreadPool = new ThreadPoolExecutor(
                CORE_POOL_SIZE,           // Initial pool size
                MAXIMUM_POOL_SIZE,        // Max pool size
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                mGetNotificationWorkQueue);


        // Bound to the main looper so that listener callbacks run on the UI thread.
        mHandler = new Handler(Looper.getMainLooper()) {

            // Handle incoming messages
            @Override
            public void handleMessage(Message inputMessage) {

                // Gets the task from the incoming Message object.
            	GetNotificationTask getNotificationTask = (GetNotificationTask) inputMessage.obj;


                /*
                 * Chooses the action to take, based on the incoming message
                 */
                switch (inputMessage.what) {

                    // If the task is complete, reports the result to the listener
                    case TASK_COMPLETED:
                    	getNotificationTask.onBackgroundTaskCompleted();
                    	break;
                    case TASK_FAILED:
                    	getNotificationTask.onBackgroundTaskFailed();
                    	break;
                    // Otherwise, calls the super method
                    default:
                        // TASK_STARTED messages end up here and trigger no callback.
                        super.handleMessage(inputMessage);
                }
            }
        };
		
	}
	
	//single instance
	static {
        // Created in a static initializer, so getInstance never returns null and needs no locking.
        sInstance = new GetNotificationTaskManager();
    }
	
	//return the instance of this class
	public static GetNotificationTaskManager getInstance() {
        return sInstance;
    }


	/**
	 * Every state, TASK_STARTED included, is posted with the state as what and the task as obj.
	 */
	public void handleState(GetNotificationTask getNotificationTask, int state) {
        switch (state) {
            case TASK_COMPLETED:
                mHandler.obtainMessage(state, getNotificationTask).sendToTarget();
                break;
            case TASK_FAILED:
            	mHandler.obtainMessage(state, getNotificationTask).sendToTarget();
            	break;
            default:
                mHandler.obtainMessage(state, getNotificationTask).sendToTarget();
                return;
        }
    }
	
	/**
	 * Takes a snapshot of the executor queue before locking, so work queued after the snapshot is
	 * not interrupted.
	 */
	public static void cancelAll() {
        Runnable[] taskArray = new Runnable[sInstance.mGetNotificationWorkQueue.size()];

        // Populates the array with the runnables in the queue
        sInstance.mGetNotificationWorkQueue.toArray(taskArray);

        // Stores the array length in order to iterate over the array
        int taskArraylen = taskArray.length;

        /*
         * locks on the singleton to ensure that other processes aren't mutating Threads, then
         * iterates over the array of tasks and interrupts the task's current Thread.
         */
        synchronized (sInstance) {

            // Iterates over the array of tasks
            for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {

                // Gets the task's current thread
            	Object queued = taskArray[taskArrayIndex];
            	if (!(queued instanceof GetNotificationTask)) {
            	    continue;
            	}
            	GetNotificationTask getNotificationTask = (GetNotificationTask) queued;
                Thread thread = getNotificationTask.mThreadThis;

                // if the Thread exists, post an interrupt to it
                if (null != thread) {
                    thread.interrupt();
                }
            }
        }
    }

	public static void removeGetNotificationTask(GetNotificationTask getNotificationTask, String patronAccountNo) {

        // Does nothing for a null task or a barcode mismatch. A caller can only cancel the request
        // made for that account.
        if ((getNotificationTask == null) ||
        		(!getNotificationTask.getPatronBarcode().equals(patronAccountNo))) {

            return;
        }

        /*
         * Locks on this class to ensure that other processes aren't mutating Threads.
         */
        synchronized (sInstance) {

            // Gets the task's current thread
            Thread thread = getNotificationTask.getCurrentThread();

            // if the Thread exists, posts an interrupt to it
            if (null != thread)
                thread.interrupt();
        }

        /*
         * Removes the task from the queue. Doing this within synchronized{} may cause a kind of
         * "self-locking", where the work queue itself is locked by execute(), so remove() is
         * called from outside the synchronized{} block.
         */
        sInstance.mGetNotificationThreadPool.remove(getNotificationTask.getGetNotificationTaskRunnable());
    }
	
	
	public static GetNotificationTask startGetNotificationTask(
			String lastUpdateDate,
			String patronBarcode,
			String apnToken,
			String url,
			Activity activity,
			String devicePkey) {

        // Gets a task from the pool of tasks, returning null if the pool is empty
        GetNotificationTask getNotificationTask = sInstance.mGetNotificationTaskWorkQueue.poll();

        // If the queue was empty, create a new task instead.
        if (null == getNotificationTask) {
        	// A new task is built only when the recycle queue is empty. A reused task keeps its
        	// old barcode, token, key and listener, and takes only url from these arguments.
        	getNotificationTask = new GetNotificationTask(lastUpdateDate, patronBarcode, apnToken, activity, devicePkey);
        }

        // Initializes the task
        getNotificationTask.initializeGetNotificationTask(sInstance, url);

        // Executes the task in the ThreadPoolExecutor instance and returns the task object
        sInstance.mGetNotificationThreadPool.execute(getNotificationTask.getGetNotificationTaskRunnable());

        return getNotificationTask;
    }
	
	
	public static GetNotificationTask startGetNotificationTask(
			String lastUpdateDate,
			String patronBarcode,
			String apnToken,
			String url,
			Fragment fragment,
			String devicePkey) {

        // Gets a task from the pool of tasks, returning null if the pool is empty
        GetNotificationTask getNotificationTask = sInstance.mGetNotificationTaskWorkQueue.poll();

        // If the queue was empty, create a new task instead.
        if (null == getNotificationTask) {
        	// Same reuse rule as the Activity overload: only url is applied to a recycled task.
        	getNotificationTask = new GetNotificationTask(lastUpdateDate, patronBarcode, apnToken, fragment, devicePkey);
        }

        // Initializes the task
        getNotificationTask.initializeGetNotificationTask(sInstance, url);

        // Executes the task in the ThreadPoolExecutor instance and returns the task object
        sInstance.mGetNotificationThreadPool.execute(getNotificationTask.getGetNotificationTaskRunnable());

        return getNotificationTask;
    }

}
