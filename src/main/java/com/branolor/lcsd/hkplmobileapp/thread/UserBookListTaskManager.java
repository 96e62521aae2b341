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

public class UserBookListTaskManager {

    /**
     * Must stay above the static block. Initializers run in textual order, so moving this line
     * below the block would reset the instance to null.
     */
    private static UserBookListTaskManager sInstance = null;
    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    // Sets the amount of time an idle thread will wait for a task before terminating
    private static final int KEEP_ALIVE_TIME = 1;

    // Sets the Time Unit to seconds
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    // Sets the initial threadpool size to 8
    private static final int CORE_POOL_SIZE = 8;

    // Sets the maximum threadpool size to 8
    private static final int MAXIMUM_POOL_SIZE = 8;
    // Status indicators
    static final int TASK_STARTED = 0;
    static final int TASK_COMPLETED = 1;
    static final int TASK_FAILED = 2;

    /*
     * Work queue for the pool of Thread objects, using a linked
     * list queue that blocks when the queue is empty.
     */
    private final BlockingQueue<Runnable> mUserBookListWorkQueue;
    
    /**
     * Idle task objects that the start methods poll before building a new one.
     */
    private final Queue<UserBookListTask> mUserBookListTaskWorkQueue;
    /*
     * Pool of Thread objects for the work queue
     */
    private final ThreadPoolExecutor mUserBookListThreadPool;
    private Handler mHandler;
    /*
     * Creates an object for managing Messages before they are handled by the UI Thread.
     * This constructor is restricted to this class so the one and only instance
     * is the singleton.
     */
    private UserBookListTaskManager() {
    	mUserBookListWorkQueue = new LinkedBlockingQueue<Runnable>();
    	mUserBookListTaskWorkQueue = new LinkedBlockingQueue<UserBookListTask>();
        // Core and maximum are both 8 with an unbounded queue, so at most 8 requests run at once.
        // The rest wait in the queue, and the keep-alive never retires a thread.
        mUserBookListThreadPool = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT,
                mUserBookListWorkQueue);
        // Bound to the main looper, so the listener callbacks run on the UI thread. TASK_STARTED
        // falls to the default branch and does nothing.
        mHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
            	UserBookListTask task = (UserBookListTask) msg.obj;
                switch (msg.what) {
                    case TASK_COMPLETED:
                        task.onBackgroundTaskCompleted();
                    break;
                    case TASK_FAILED:
                        task.onBackgroundTaskFailed();
                    break;
                    default:
                        super.handleMessage(msg);
                }
            }

        };
    }

    /**
     * Never null once the class is loaded, because the static block creates the instance.
     */
    public static UserBookListTaskManager getInstance() {
        return sInstance;
    }
    static {
        // Creates a single static object
        sInstance = new UserBookListTaskManager();

    }
    
    /**
     * Every state, including an unknown one, is posted unchanged as the message code.
     */
    public void handleState(UserBookListTask userBookListTask, int state){

        switch (state) {
        
	        case TASK_STARTED:
	        	mHandler.obtainMessage(state,userBookListTask).sendToTarget();
	        break;
	        
	        case TASK_COMPLETED:
	        	mHandler.obtainMessage(state,userBookListTask).sendToTarget();
	        break;
	        
	        case TASK_FAILED:
	        	mHandler.obtainMessage(state,userBookListTask).sendToTarget();
	        	
	        break;
	        
	        default:
	        	mHandler.obtainMessage(state,userBookListTask).sendToTarget();
	        break;
        }

    }
    
    public static void cancelAll() {

        /*
         * Creates an array of tasks that's the same size as the task work queue
         */
        Runnable[] taskArray = new Runnable[sInstance.mUserBookListWorkQueue.size()];

        // Populates the array with the runnables in the queue
        sInstance.mUserBookListWorkQueue.toArray(taskArray);

        // Stores the array length in order to iterate over the array
        int taskArraylen = taskArray.length;

        /*
         * Locks on the singleton to ensure that other processes aren't mutating Threads, then
         * iterates over the array and removes each waiting runnable from the pool.
         */
        synchronized (sInstance) {

            // Iterates over the array of tasks
            for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {

                // Removes the waiting runnable from the thread pool
                sInstance.mUserBookListThreadPool.remove(taskArray[taskArrayIndex]);
            }
        }
    }

	public static UserBookListTask startUserBookListTask(String fkey, int page, String language, String url, Activity activity
    ) {

        // A reused task keeps its original fkey, page, language and listener. Only the manager and
        // url are reset.
        UserBookListTask task = sInstance.mUserBookListTaskWorkQueue.poll();

        if (null == task) {
            task = new UserBookListTask(fkey, page, language, activity);
        }

        // Initializes the task
        task.initializeUserBookListTask(sInstance, url);

        // Executes the task
        sInstance.mUserBookListThreadPool.execute(task.getUserBookListTaskRunnable());

        // Returns a handle to the task
        return task;
    }
	/**
	 * Same as the Activity overload, with the fragment as the listener.
	 */
	public static UserBookListTask startUserBookListTask(String fkey, int page, String language, String url, Fragment fragment
    ) {

        UserBookListTask task = sInstance.mUserBookListTaskWorkQueue.poll();

        if (null == task) {
            task = new UserBookListTask(fkey, page, language, fragment);
        }

        // Initializes the task
        task.initializeUserBookListTask(sInstance, url);

        // Executes the task
        sInstance.mUserBookListThreadPool.execute(task.getUserBookListTaskRunnable());

        // Returns a handle to the task
        return task;
    }
	
}
