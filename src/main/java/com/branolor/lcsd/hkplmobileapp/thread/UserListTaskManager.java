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
 * Singleton that runs user-list fetches on a fixed thread pool and delivers each task's outcome to
 * the main thread.
 */
public class UserListTaskManager {
	private static UserListTaskManager sInstance = null;
	static final int TASK_STARTED = 0;
    static final int TASK_COMPLETED = 1;
    static final int TASK_FAILED = 2;
    private final BlockingQueue<Runnable>mNewAdditionWorkQueue;
    private final Queue<UserListTask> mUserListTaskWorkQueue;
    private final ThreadPoolExecutor mNewAdditionThreadPool;
    private Handler mHandler;
    private static int NUMBER_OF_CORES =
            Runtime.getRuntime().availableProcessors();
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    /**
     * Core and maximum sizes are equal and the queue is unbounded, so the pool holds at most eight
     * threads and extra work waits in the queue. For the same reason KEEP_ALIVE_TIME never retires
     * a thread.
     */
    private static final int CORE_POOL_SIZE = 8;
    private static final int MAXIMUM_POOL_SIZE = 8;
    
	private UserListTaskManager(){
		/*
         * Creates a work queue for the pool of Thread objects,
         * using a linked list queue that blocks when the
         * queue is empty.
         */
        mNewAdditionWorkQueue = new LinkedBlockingQueue<Runnable>();
        /*
         * Creates a work queue for the set of task objects,
         * using a linked list queue that blocks when the
         * queue is empty.
         */
        mUserListTaskWorkQueue = new LinkedBlockingQueue<UserListTask>();
        /*
         * Creates a new pool of Thread objects for the work queue
         */
        mNewAdditionThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mNewAdditionWorkQueue);
		
        
        /*
         * Creates a new Handler that runs in the UI thread.
         */
        mHandler = new Handler(Looper.getMainLooper()) {
            // Handle a task state message
            @Override
            public void handleMessage(Message inputMessage) {
                // Get the task that moved
                UserListTask task = (UserListTask) inputMessage.obj;
                // This runs on the main thread, so the listener callbacks it triggers may update
                // views.
                switch (inputMessage.what) {

                    // The task finished successfully
                	case TASK_COMPLETED:
                		// Call the task object's onBackgroundTaskCompleted() method
                		task.onBackgroundTaskCompleted();
                	break;
                
                	// The task failed
                	case TASK_FAILED:{
                		task.onBackgroundTaskFailed();
                	}
                	break;
                	// In all other cases, pass along the message without any other action.
                	default:
                		// TASK_STARTED messages end up here and have no effect.
                		super.handleMessage(inputMessage);
                }
            }
        };
	}

	

	/**
	 * Never null, because the static initializer creates the instance when the class loads.
	 */
	public static UserListTaskManager getInstance(){
		return sInstance;
	}

	static {
        // Creates a single static instance of UserListTaskManager
		sInstance = new UserListTaskManager();
	}
	
	/**
	 * Called on the pool thread. Every state is posted to the main-thread handler, which acts only
	 * on completed and failed.
	 */
	public void handleState(UserListTask back, int state) {
		switch (state) {
        // If the task is complete, move it to the UI thread
        case TASK_COMPLETED:

            /*
             * Creates a message for the UI thread. Sets the
             * message "what" value to TASK_COMPLETED, and sets
             * the message "obj" value to the current UserListTask
             * instance.
             */
            Message completeMessage =
                    mHandler.obtainMessage(state, back);

            // Sends the message to the UI thread.
            completeMessage.sendToTarget();

            break;
        case TASK_FAILED:
        	// Creates a message for the UI thread.
            Message failedMessage =
                    mHandler.obtainMessage(state, back);
            failedMessage.sendToTarget();
            break;
            // For all other statuses, put the message on the UI thread
        // without any action
        default:
            mHandler.obtainMessage(state, back).sendToTarget();
            break;
	        }
	}
	// Called by external objects to cancel all tasks.
	 public static void cancelAll() {

		 	// Creates an array of tasks that's the same size as the work queue
		 	Runnable[] taskArray = new Runnable[sInstance.mNewAdditionWorkQueue.size()];

		    // Populates the array with the objects in the queue
		 	sInstance.mNewAdditionWorkQueue.toArray(taskArray);

		    // Stores the array length in order to iterate over the array
		 	int taskArraylen = taskArray.length;


		      /*
		       * Locks on the singleton, and then iterates over the array of tasks
		       */
		        synchronized (sInstance) {

			          // Iterates over the array of tasks
			 			for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {

				            // Removes the waiting runnable from the thread pool
				 				sInstance.mNewAdditionThreadPool.remove(taskArray[taskArrayIndex]);
		          }
		  		}
	    }
	 
	// Called by an Activity to fetch the user list
	 	public static UserListTask startUserListTask(String language, String url, Activity activity) {

	        // Gets a task from  the pool of tasks, returning null if the pool is empty
		 	UserListTask userListTask = sInstance.mUserListTaskWorkQueue.poll();

	        // If the queue was empty, create a new task instead.
		 	if (null == userListTask) {
		 		userListTask = new UserListTask(language,activity);
		 	}
	        // Initializes the task
	 		userListTask.initializeUserListTask(sInstance, url);

	        // Runs the task in a ThreadPool
	 		sInstance.mNewAdditionThreadPool.execute(userListTask.getUserListTaskRunnable());

	        // Returns a pointer to the task
	        return userListTask;
	    }
	 	
	 	/**
	 	 * Same as the Activity overload, but for a Fragment listener.
	 	 */
	 	public static UserListTask startUserListTask(String language, String url, Fragment fragment) {

	        // Gets a task from  the pool of tasks, returning null if the pool is empty
		 	UserListTask userListTask = sInstance.mUserListTaskWorkQueue.poll();

	        // If the queue was empty, create a new task instead.
		 	if (null == userListTask) {
		 		userListTask = new UserListTask(language,fragment);
		 	}
	        // Initializes the task
	 		userListTask.initializeUserListTask(sInstance, url);

	        // Runs the task in a ThreadPool
	 		sInstance.mNewAdditionThreadPool.execute(userListTask.getUserListTaskRunnable());

	        // Returns a pointer to the task
	        return userListTask;
	    }
}
