package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Singleton that runs remove-items requests on a fixed pool of eight threads and posts each
 * outcome to the main thread.
 */
public class MyListRemoveItemTaskManager {
    // Sets the initial threadpool size to 8
    private static final int CORE_POOL_SIZE = 8;
    private static int NUMBER_OF_CORES =
            Runtime.getRuntime().availableProcessors();
    // Sets the maximum threadpool size to 8
    private static final int MAXIMUM_POOL_SIZE = 8;
    // Sets the amount of time an idle thread will wait for a task before terminating
    private static final int KEEP_ALIVE_TIME = 1;

    // The Time Unit of the keep-alive time
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT;

    // A managed pool of background threads
	private final ThreadPoolExecutor mMyListRmvItmThreadPool;
    // A queue of Runnables
    private final BlockingQueue<Runnable> mMyListRmvItmWorkQueue = new LinkedBlockingQueue<Runnable>();     
    /**
     * The start methods only poll this queue; when it is empty they build a new task.
     */
    private final Queue<MyListRemoveItemTask> mMyListRmvItmTaskWorkQueue = new LinkedBlockingQueue<MyListRemoveItemTask>();
    /**
     * Bound to the main looper, so listener callbacks always run on the UI thread.
     */
    private Handler mHandler;
    // A single instance of MyListRemoveItemTaskManager, used to implement the singleton pattern
    private static MyListRemoveItemTaskManager sInstance = null;
    
    /**
     * Runs from the static block below, after KEEP_ALIVE_TIME_UNIT is set; a null unit makes
     * ThreadPoolExecutor throw. sInstance's "= null" initializer sits above that block, so it runs
     * first and keeps the instance.
     */
    private MyListRemoveItemTaskManager() {
        mMyListRmvItmThreadPool = new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE,
            KEEP_ALIVE_TIME,
            KEEP_ALIVE_TIME_UNIT,
            mMyListRmvItmWorkQueue);
        
        // Defines a Handler object that's attached to the UI thread
        mHandler = new Handler(Looper.getMainLooper()) {

            /*
             * handleMessage() defines the operations to perform when
             * the Handler receives a new Message to process.
             */
            @Override
            public void handleMessage(Message inputMessage) {
                // Gets the task from the incoming Message object.
            	MyListRemoveItemTask task = (MyListRemoveItemTask) inputMessage.obj;

                // TASK_STARTED falls to the default branch, and the base Handler does nothing with
                // it.
                switch (inputMessage.what) {

                    // The task has finished
                    case TASK_COMPLETED:
                    	task.onBackgroundTaskCompleted();
                    break;
                    
                    // The task has failed
                    case TASK_FAILED:
                    	task.onBackgroundTaskFailed();
                    break;

                    default:
                    	super.handleMessage(inputMessage);
                    break;
                }
            }
        };
    }
    
    // A static block that sets class fields
    static {
        // The time unit for "keep alive" is in seconds
        KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
        // Creates a single static instance of MyListRemoveItemTaskManager
        sInstance = new MyListRemoveItemTaskManager();
    }
    
    // Handles response states from each background thread task
	static final int TASK_STARTED = 0;
	static final int TASK_COMPLETED = 1;
	static final int TASK_FAILED=2;

    public static MyListRemoveItemTaskManager getInstance() {

        // Created in the static block, so this is never null once the class has loaded.
        return sInstance;
    }
    
    /**
     * Any state other than completed or failed is posted as TASK_STARTED, with the task as the
     * message's obj.
     */
    public void handleState(MyListRemoveItemTask myListRemoveItemTask, int state) {    	
        /*
         * Creates a message for the Handler
         * with the state and the task object
         * and sends it to the Handler
         * The value of "what" in the messages tells the
         * Handler what to do with the message
         */
        int outState;
    	switch(state) {   
			case TASK_COMPLETED:
				outState = TASK_COMPLETED;
				mHandler.obtainMessage(outState, myListRemoveItemTask)
        			.sendToTarget();
				break;
			case TASK_FAILED:
				outState = TASK_FAILED;
				mHandler.obtainMessage(outState, myListRemoveItemTask)
				.sendToTarget();
				break;
			default:
				outState = TASK_STARTED;
				mHandler.obtainMessage(outState, myListRemoveItemTask)
				.sendToTarget();
				break;     
    	}	
    }
    
    static public void cancelAll() {
    	
        /*
         * Creates an array of queued runnables.
         * Populates it with the object references
         * currently in the work queue. Synchronizes
         * on the singleton to prevent concurrency problems. 
         * 
         */
    	Runnable[] taskArray = sInstance.mMyListRmvItmWorkQueue.toArray(new Runnable[0]);
        
        // Locks on the singleton to ensure that other processes aren't mid-operation
        synchronized(sInstance) {
            
            // Iterates over the array of queued runnables
            for (int taskArrayIndex = 0; taskArrayIndex < taskArray.length; taskArrayIndex++) {

                // A queued runnable has not started, so removing it from the pool cancels it
                sInstance.mMyListRmvItmThreadPool.remove(taskArray[taskArrayIndex]);
            }
        }
    }
    
    static public void removeMyListRemoveItemTask(MyListRemoveItemTask myListRemoveItemTask, String libCardNo) {
    	    
    	// Acts only when the task belongs to the given card number; a null task or another card is
    	// ignored.
    	if((myListRemoveItemTask!=null)&&(myListRemoveItemTask.getLibCardNo().equals(libCardNo))) {	     
    	    // Same monitor that getCurrentThread and setCurrentThread lock, so the thread cannot
    	    // change mid-interrupt.
    	    synchronized (sInstance) { 	            
    	 		Thread thread = myListRemoveItemTask.getCurrentThread();
    	 		
    	        if (null != thread) thread.interrupt();
    	    }
    	 	
    	 	// Removes the runnable only if it is still queued; a running one is only interrupted.
    	 	sInstance.mMyListRmvItmThreadPool.remove(myListRemoveItemTask.getMyListRemoveItemTaskRunnable());
       
    	}
    }
    
    static public MyListRemoveItemTask startMyListRemoveItemTask(String libCardNo,String password,String listName,String listInPage,String itemInPage,List<String> rmvBibid, String url, Activity activity) {	    	
    	
    	// Only url is applied to a reused task; the other arguments, including rmvBibid, take
    	// effect only when a new task is built.
    	MyListRemoveItemTask myListRemoveItemTask = sInstance.mMyListRmvItmTaskWorkQueue.poll();
        
    	if (null == myListRemoveItemTask) {

    		myListRemoveItemTask = new MyListRemoveItemTask(libCardNo,password,listName,listInPage,itemInPage,rmvBibid,activity);

        }
            
     	//Initializes the task
    	myListRemoveItemTask.initializeMyListRemoveItemTask(sInstance, url);

        // Starts the task by handing it to the thread pool
        sInstance.mMyListRmvItmThreadPool.execute(myListRemoveItemTask.getMyListRemoveItemTaskRunnable());    

        // Returned so the caller can later pass it to removeMyListRemoveItemTask.
        return myListRemoveItemTask;
    }
    
    /**
     * Same flow as the Activity overload, with the Fragment as the listener.
     */
    static public MyListRemoveItemTask startMyListRemoveItemTask(String libCardNo,String password,String listName,String listInPage,String itemInPage,List<String> rmvBibid, String url, Fragment fragment) {	    	
    	
    	MyListRemoveItemTask myListRemoveItemTask = sInstance.mMyListRmvItmTaskWorkQueue.poll();
        
    	if (null == myListRemoveItemTask) {

    		myListRemoveItemTask = new MyListRemoveItemTask(libCardNo,password,listName,listInPage,itemInPage,rmvBibid, fragment);

        }
            
     	//Initializes the task
    	myListRemoveItemTask.initializeMyListRemoveItemTask(sInstance, url);

        // Starts the task by handing it to the thread pool
        sInstance.mMyListRmvItmThreadPool.execute(myListRemoveItemTask.getMyListRemoveItemTaskRunnable());    

        return myListRemoveItemTask;
    }
}
