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
 * This class manages the notification count task pool and threads.
 *
 */

public class GetNotificationCntTaskManager {

    /*
     * Status indicators
     */
	/**
	 * Indicates that the Task has Started
	 */
	 
    static final int TASK_STARTED = 0;
	
	/**
     * Indicates that the Thread has Completed
     */
    static final int TASK_COMPLETED = 1;
    
    /**
     * Indicates that the Task Failed
     */
    static final int TASK_FAILED = 2;
    
    // Sets the core number of threads in the pool
    private static final int CORE_POOL_SIZE = 8;
    // Sets the maximum number of threads in the pool
    private static final int MAXIMUM_POOL_SIZE = 8;
    // Sets the amount of time an idle thread waits before terminating
    private static final int KEEP_ALIVE_TIME = 1;

    //number of CPU core
    private static int NUMBER_OF_CORES =
            Runtime.getRuntime().availableProcessors();

    // A single instance of TaskManager, used to implement the singleton pattern
    private static GetNotificationCntTaskManager sInstance = null;

    // Sets the Time Unit to seconds
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    // A queue of Runnables for the thread pool
    private final BlockingQueue<Runnable> mGetNotificationWorkQueue;
    
    // A queue of reusable tasks
    private final Queue<GetNotificationCntTask> mGetNotificationTaskWorkQueue;
    
    // A managed pool of background threads
    private final ThreadPoolExecutor mGetNotificationThreadPool;
    
    // An object that manages Messages in a Thread
    private Handler mHandler;
    
    static {
    	// Creates a single static instance of GetNotificationCntTaskManager
        sInstance = new GetNotificationCntTaskManager();
    }
    
    /**
     * Gets an instance of GetNotificationCntTaskManager
     * @return The static instance of GetNotificationCntTaskManager
     */
    public static GetNotificationCntTaskManager getInstance() {
            
        // Created in the static initializer, so it already exists before any caller gets here.
        return sInstance;
    }
    
    /**
     * Constructs the work queues and the thread pool used to run the tasks.
     */
    private GetNotificationCntTaskManager() {
                
        // A queue of Runnables
        mGetNotificationWorkQueue = new LinkedBlockingQueue<Runnable>();
        
        // The start methods poll reusable tasks from this queue and build a new task when it is
        // empty. The pool below has 8 core and 8 maximum threads over an unbounded queue. At most
        // 8 requests run at once, the rest wait, and the keep-alive never ends core threads.
        mGetNotificationTaskWorkQueue = new LinkedBlockingQueue<GetNotificationCntTask>(); 
        
        // Instantiates a new thread pool manager
        mGetNotificationThreadPool = new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE,
            KEEP_ALIVE_TIME,
            KEEP_ALIVE_TIME_UNIT,
            mGetNotificationWorkQueue);
                
        /*
         * Handler on the main looper that passes task results to the listeners.
         */
        mHandler = new Handler(Looper.getMainLooper()) {
            
            /*
             * handleMessage() defines the operations to perform when the
             * Handler receives a new Message to process.
             */
            @Override
            public void handleMessage(Message inputMessage) {

                // Gets the task from the incoming Message object.
                GetNotificationCntTask localCatTask = (GetNotificationCntTask)
                    inputMessage.obj;
                
                // Only completed and failed states reach the listener. TASK_STARTED goes to the
                // default case and has no effect.
                switch (inputMessage.what) {
    					case TASK_COMPLETED:                    	
							localCatTask.onBackgroundTaskCompleted();
							break;
    					case TASK_FAILED:
							localCatTask.onBackgroundTaskFailed();
							break;
    					default:
    						super.handleMessage(inputMessage);                    	
                }

            }
            
        };
    }
    
    /**
     * Handles state messages for a particular task object
     * @param mGetNotificationTask A task object
     * @param state The state of the task
     */
    public void handleState(GetNotificationCntTask mGetNotificationTask, int state) {
        // Every state is posted the same way, with the task as the message object. The handler
        // decides which states matter.
        switch (state) {
            case TASK_COMPLETED:
            	Message completeMessage = mHandler.obtainMessage(state, mGetNotificationTask);
                completeMessage.sendToTarget();
                break;
            case TASK_FAILED:
            	Message failedMessage = mHandler.obtainMessage(state, mGetNotificationTask);
                failedMessage.sendToTarget();
                break;
            default:
                Message defaultMessage = mHandler.obtainMessage(state, mGetNotificationTask);
                defaultMessage.sendToTarget();
                break;
        }
        
    }
    
    // Cancels all Threads from the ThreadPool
    public static void cancelAll() {

        /*
         * Creates an array of runnables that's the same size as the work queue
         */
        int size = sInstance.mGetNotificationWorkQueue.size();
        Runnable[] taskArray = new Runnable[size];

        // Populates the array with the objects in the queue
        sInstance.mGetNotificationWorkQueue.toArray(taskArray);

            // Stores the array length in order to iterate over the array
            int taskArraylen = taskArray.length;

            /*
             * Locks on the singleton, then iterates over the array of queued runnables and removes each from the pool.
             */
            synchronized (sInstance) {

                // Iterates over the array of tasks
                for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {

                    // A queued runnable has not started yet, so removing it from the pool cancels it
                    sInstance.mGetNotificationThreadPool.remove(taskArray[taskArrayIndex]);
                }
        
           }
    }
    
    /**
     * A null task, or a task whose barcode differs from patronBarcode, is left running.
     */
    public static void removeGetNotificationCntTask(GetNotificationCntTask mGetNotificationTask, String patronBarcode) {
        
    	if (mGetNotificationTask != null)
    	{
    		if (mGetNotificationTask.getPatronBarcode().equals(patronBarcode))
	    	{
    			// The thread is read under the singleton lock, the same monitor that
    			// getCurrentThread and setCurrentThread use.
    			synchronized (sInstance) {
	    	
                    // Gets the task's current thread
	    			Thread thread = mGetNotificationTask.getCurrentThread();
	
	                // if the Thread exists, post an interrupt to it
                    if (null != thread) {
	                     // The runnable checks the interrupt flag only once, before sending. A
	                     // request already sent runs to its end.
	                     thread.interrupt();
	                }
        		}
    			
	    		// Removes the runnable only if it is still queued. A runnable already running is
	    		// unaffected.
	    		sInstance.mGetNotificationThreadPool.remove(mGetNotificationTask.getGetNotificationCntTaskRunnable());
    		}
    	}
    }
    
    /**
     * Starts a notification count task
     * @return The task instance that will handle the work
     */
    static public GetNotificationCntTask startGetNotificationCntTask(String lastUpdateDate, String patronBarcode, String apnToken, String getNotificationCntUrl, Activity activity, String devicePkey) {
    
    	// Gets a task from the pool of tasks, returning null if the pool is empty
    	GetNotificationCntTask mGetNotificationTask = sInstance.mGetNotificationTaskWorkQueue.poll();
    	
    	//if its null, restart new
        if (null == mGetNotificationTask) {
        	// A task polled from the pool keeps its original constructor arguments. Only the URL
        	// is replaced below.
        	mGetNotificationTask = new GetNotificationCntTask(lastUpdateDate, patronBarcode, apnToken, activity, devicePkey);
        }
    	
    	// Initializes the task
        mGetNotificationTask.initializeGetNotificationCntTask(sInstance, getNotificationCntUrl);
        
        // Returns at once. The result arrives later through the listener on the main thread.
        sInstance.mGetNotificationThreadPool.execute(mGetNotificationTask.getGetNotificationCntTaskRunnable());

        // Returns a task object, either newly-created or one from the task pool
        return mGetNotificationTask;
    }
    
    /**
     * Same as the Activity overload, but the fragment is the listener. The fragment must be
     * attached when this is called.
     */
    static public GetNotificationCntTask startGetNotificationCntTask(String lastUpdateDate, String patronBarcode, String apnToken, String getNotificationCntUrl, Fragment fragment, String devicePkey) {
        
    	// Gets a task from the pool of tasks, returning null if the pool is empty
    	GetNotificationCntTask mGetNotificationTask = sInstance.mGetNotificationTaskWorkQueue.poll();
    	
    	//if its null, restart new
        if (null == mGetNotificationTask) {
        	mGetNotificationTask = new GetNotificationCntTask(lastUpdateDate, patronBarcode, apnToken, fragment, devicePkey);
        }
    	
    	// Initializes the task
        mGetNotificationTask.initializeGetNotificationCntTask(sInstance, getNotificationCntUrl);
        
        sInstance.mGetNotificationThreadPool.execute(mGetNotificationTask.getGetNotificationCntTaskRunnable());

        // Returns a task object, either newly-created or one from the task pool
        return mGetNotificationTask;
    }
}
