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
 * Singleton that runs requests on a fixed pool of eight threads and delivers each outcome to its
 * task on the main thread through a Handler.
 */
public class RemoveLibNotificationTaskManager {

	// Constants for managing thread pool size
	private static final int CORE_POOL_SIZE = 8;
	/**
	 * Core and maximum sizes are equal and the work queue is unbounded, so the pool never grows
	 * past 8 threads; extra requests wait in the queue.
	 */
	private static final int MAXIMUM_POOL_SIZE = 8;
	private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
	
	// Sets the amount of time an idle thread waits before terminating
	private static final int KEEP_ALIVE_TIME = 1;
    
    // Sets the Time Unit to seconds
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    // Status codes passed to the UI thread handler
    static final int TASK_STARTED = 0;
    /**
     * These match the runnable's constants, but the task still maps each value explicitly in
     * handleTaskState.
     */
    static final int TASK_COMPLETED = 1;
    static final int TASK_FAILED = 2;

    // A queue of Runnables for borrow
    private final BlockingQueue<Runnable> mRemoveApnTokenWorkQueue;
    
    // A queue of reusable tasks
    private final Queue<RemoveLibNotificationTask> mRemoveApnTokenTaskWorkQueue;

    // Tasks handed to the pool that have not yet reported completion or failure
    private final Set<RemoveLibNotificationTask> mActiveTasks =
            Collections.newSetFromMap(new ConcurrentHashMap<RemoveLibNotificationTask, Boolean>());
    
    // Defines a Handler object that's attached to the UI thread
    private Handler mHandler;
    
    // A managed pool of background threads
    private final ThreadPoolExecutor mRemoveApnTokenThreadPool;
 
    // The singleton instance, also used as a lock
    private static RemoveLibNotificationTaskManager sInstance = null;
    
    // A static block that sets class fields
    static {
        // Creates a single static instance of the manager
        sInstance = new RemoveLibNotificationTaskManager();
    }
    
    // Defines a Singleton that constructs the thread pool and instantiates the object using the
    // constructor
    private RemoveLibNotificationTaskManager() {
	
		// Instantiates the queue of Runnables as a LinkedBlockingQueue
		mRemoveApnTokenWorkQueue = new LinkedBlockingQueue<Runnable>();
		
		mRemoveApnTokenTaskWorkQueue = new LinkedBlockingQueue<RemoveLibNotificationTask>();
		
		// Creates a new pool of Thread objects for the work queue
		mRemoveApnTokenThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE,
				MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT,
				mRemoveApnTokenWorkQueue);
		
        // Defines a Handler object that's attached to the UI thread
        mHandler = new Handler(Looper.getMainLooper()) {
    
            // Runs on the main thread. TASK_STARTED falls to the default branch, where the base
            // Handler does nothing.
            @Override
            public void handleMessage(Message inputMessage) {
        
                // Gets the task from the incoming Message object.
            	RemoveLibNotificationTask removeApnTokenTask = (RemoveLibNotificationTask) inputMessage.obj;
                
                // The value of the "state" parameter in the Message determines what happens next
                switch (inputMessage.what) {

                    case TASK_COMPLETED :
                    	
                    	removeApnTokenTask.onBackgroundTaskCompleted();
                        break;
                    
                    case TASK_FAILED :
                    
                    	removeApnTokenTask.onBackgroundTaskFailed();
                        break;

                    default:
                
                        // Otherwise, calls the super method
                        super.handleMessage(inputMessage);
                }
            }
        };
    }
    
    /**
     * Returns the manager object
     * @return The global RemoveLibNotificationTaskManager object
     */
    public static RemoveLibNotificationTaskManager getInstance() {
        
        return sInstance;
    }

    /*
     * Handles state messages for a particular task object
     *
     * @param removeApnTokenTask A task object
     * @param state The state of the task
     */
    public void handleState(RemoveLibNotificationTask removeApnTokenTask, int state) {
    	
	    // Every state, including TASK_STARTED, is posted to the handler. Only completed and failed
	    // trigger listener callbacks.
	    switch (state) {
	
		    // The task finished successfully
		    case TASK_COMPLETED:
		
		    	mActiveTasks.remove(removeApnTokenTask);
		    	// Gets a Message object, stores the state in it, and sends it to the Handler
			    Message completeMessage = mHandler.obtainMessage(state, removeApnTokenTask);
				completeMessage.sendToTarget();
				break;
				
		    case TASK_FAILED:
		
		    	mActiveTasks.remove(removeApnTokenTask);
		    	// Gets a Message object, stores the state in it, and sends it to the Handler
			    Message failMessage = mHandler.obtainMessage(state, removeApnTokenTask);
				failMessage.sendToTarget();
				break;
			
		    // In all other cases, pass along the message without any other action.
			default:
				mHandler.obtainMessage(state, removeApnTokenTask).sendToTarget();
				break;
	    }
    }
    
    // Cancels all Threads in the ThreadPool
    public static void cancelAll() {

    	// Works on a snapshot of every task handed to the pool that has not yet finished,
    	// whether still queued or already running on a thread.
    	RemoveLibNotificationTask[] taskArray =
    			sInstance.mActiveTasks.toArray(new RemoveLibNotificationTask[0]);

        // Stores the array length in order to iterate over the array
        int taskArraylen = taskArray.length;

        // Same monitor as the task's getCurrentThread and setCurrentThread.
        synchronized (sInstance) {

            // Iterates over the array of tasks
            for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {

                RemoveLibNotificationTask thisTask = taskArray[taskArrayIndex];
                Thread thisTaskThread = thisTask.getCurrentThread();

                // if the Thread exists, post an interrupt to it
                if (null != thisTaskThread) {
                    thisTaskThread.interrupt();
                }
                // Removes the runnable from the queue if it has not started yet
                sInstance.mRemoveApnTokenThreadPool.remove(thisTask.getRemoveLibNotificationTaskRunnable());
                sInstance.mActiveTasks.remove(thisTask);
            }
        }
    }
    
    /**
     * Acts only when the task is non-null and its card number equals BookID; getLibCardNo() must
     * then be non-null or equals throws.
     */
    public static void removeRemoveLibNotificationTask(RemoveLibNotificationTask removeLibNotificationTask, String BookID) {

        if(removeLibNotificationTask != null){
        	if(removeLibNotificationTask.getLibCardNo().equals(BookID)){
		    	synchronized (sInstance) {
					
				    Thread thisThread = removeLibNotificationTask.getCurrentThread();
		
				    // If the task has a running thread, interrupt it
				    if (null != thisThread) {
				    	thisThread.interrupt();
				    }
				}
				// Removes the task from the queue. This opens a spot in the queue for a new task.
				sInstance.mRemoveApnTokenThreadPool.remove(removeLibNotificationTask.getRemoveLibNotificationTaskRunnable());
				sInstance.mActiveTasks.remove(removeLibNotificationTask);
        	}
        }
    }

    // Called from the UI thread to get a task
    public static RemoveLibNotificationTask startRemoveLibNotificationTask(
			String libCardNo, String password, String apnToken,
            String macAddr, String url, Activity activity, String devicePkey, String newsCode) {
	
    	// "Borrows" a task from the static queue
    	RemoveLibNotificationTask removeApnTokenTask = sInstance.mRemoveApnTokenTaskWorkQueue.poll();

		// If there aren't any tasks in the static pool
    	if(null == removeApnTokenTask) {
			// Creates a new task			
    		removeApnTokenTask = new RemoveLibNotificationTask(libCardNo, password, apnToken, macAddr, activity, devicePkey, newsCode);
		}
	
		/*
		 * Prepares the task with the manager and the URL.
		 */
		removeApnTokenTask.initializeRemoveLibNotificationTask(sInstance, url);
		
		/*
		 * Executes the task in the thread pool
		 */
		sInstance.mActiveTasks.add(removeApnTokenTask);
		sInstance.mRemoveApnTokenThreadPool.execute(removeApnTokenTask.getRemoveLibNotificationTaskRunnable());

		// When a pooled task is reused, only url is applied; the other arguments are used only
		// when a new task is constructed.
		return removeApnTokenTask;
    } 
    
    // Called from the UI thread to get a task
    public static RemoveLibNotificationTask startRemoveLibNotificationTask(
			String libCardNo, String password, String apnToken,
            String macAddr, String url, Fragment fragment, String devicePkey, String newsCode) {
	
    	// "Borrows" a task from the static queue
    	RemoveLibNotificationTask removeApnTokenTask = sInstance.mRemoveApnTokenTaskWorkQueue.poll();

		// If there aren't any tasks in the static pool
    	if(null == removeApnTokenTask) {
			// Creates a new task			
    		removeApnTokenTask = new RemoveLibNotificationTask(libCardNo, password, apnToken, macAddr, fragment, devicePkey, newsCode);
		}
	
		/*
		 * Prepares the task with the manager and the URL.
		 */
		removeApnTokenTask.initializeRemoveLibNotificationTask(sInstance, url);
		
		/*
		 * Executes the task in the thread pool
		 */
		sInstance.mActiveTasks.add(removeApnTokenTask);
		sInstance.mRemoveApnTokenThreadPool.execute(removeApnTokenTask.getRemoveLibNotificationTaskRunnable());

        /*
		 * Returns a task object, either newly-created or one from the task
		 * pool
		 */
		return removeApnTokenTask;
    }
}
