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
 * Singleton that runs list-details requests on a fixed pool of eight threads and posts each
 * outcome to the main thread, where the task's callbacks run.
 */
public class MyListDetailsTaskManager {
	
	    private static int NUMBER_OF_CORES =
	            Runtime.getRuntime().availableProcessors();
	   
	    // Sets the amount of time an idle thread will wait for a task before terminating
	    private static final int KEEP_ALIVE_TIME = 1;

	    // The Time Unit of the keep-alive time
	    private static final TimeUnit KEEP_ALIVE_TIME_UNIT;

	    // A queue of Runnables
	    private final BlockingQueue<Runnable> mSimpleSearchWorkQueue = new LinkedBlockingQueue<Runnable>();    
	    /**
	     * The start methods only poll this queue; when it is empty they build a new task.
	     */
	    private final Queue<MyListDetailsTask> mMyListDetailsTaskWorkQueue = new LinkedBlockingQueue<MyListDetailsTask>();
	    // A managed pool of background threads
	    private final ThreadPoolExecutor mMyListDetailsThreadPool;
	    /**
	     * Bound to the main looper, so task callbacks always run on the UI thread, in the order
	     * their states were posted.
	     */
	    private Handler mHandler;
	    // A single instance of MyListDetailsTaskManager, used to implement the singleton pattern
	    private static MyListDetailsTaskManager sInstance = null;

	    // A static block that sets class fields
	    static {
	        // The time unit for "keep alive" is in seconds
	        KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
	        // Creates a single static instance of MyListDetailsTaskManager
	        sInstance = new MyListDetailsTaskManager();
	    }

	    // Handles response states from each background thread task
	    static final int TASK_STARTED = 0;
		static final int TASK_COMPLETED = 1;
		static final int TASK_FAILED=2;

		/**
		 * Core and maximum sizes are equal and the work queue is unbounded, so the pool never
		 * grows past eight threads; a ninth request waits in the queue.
		 */
		private static final int CORE_POOL_SIZE = 8;		
		private static final int MAXIMUM_POOL_SIZE = 8;
		
		private MyListDetailsTaskManager() {
			
	        // Runs from the static block after KEEP_ALIVE_TIME_UNIT is set; ThreadPoolExecutor
	        // throws NullPointerException for a null unit. sInstance's "= null" initializer sits
	        // above the static block, so it runs first and does not overwrite the instance.
	        mMyListDetailsThreadPool = new ThreadPoolExecutor(
	            CORE_POOL_SIZE,
	            MAXIMUM_POOL_SIZE,
	            KEEP_ALIVE_TIME,
	            KEEP_ALIVE_TIME_UNIT,
	            mSimpleSearchWorkQueue);
	        
	        // Defines a Handler object that's attached to the UI thread
	        mHandler = new Handler(Looper.getMainLooper()) {

	            /*
	             * handleMessage() defines the operations to perform when
	             * the Handler receives a new Message to process.
	             */
	            @Override
	            public void handleMessage(Message inputMessage) {
	                // Gets the task from the incoming Message object.
	            	MyListDetailsTask task = (MyListDetailsTask) inputMessage.obj;

	                // TASK_STARTED falls to the default branch, and the base Handler does nothing
	                // with it.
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

	    /**
	     *  An object that manages MyListDetails requests through a thread pool.
	     *
	     * @return A MyListDetails task manager instance.
	     */
	    public static MyListDetailsTaskManager getInstance() {

	        // Created in the static block, so this is never null once the class has loaded.
	        return sInstance;
	    }

	    /**
	     * Any state other than completed or failed is posted as TASK_STARTED. The task travels as
	     * the message's obj and is cast back in handleMessage.
	     */
	    public void handleState(MyListDetailsTask myListDetailsTask, int state) {
	    	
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
					mHandler.obtainMessage(outState, myListDetailsTask)
	        			.sendToTarget();
					break;
				case TASK_FAILED:
					outState = TASK_FAILED;
					mHandler.obtainMessage(outState, myListDetailsTask)
					.sendToTarget();
					break;
				default:
					outState = TASK_STARTED;
					mHandler.obtainMessage(outState, myListDetailsTask)
					.sendToTarget();
					break;
	     
	    	}	
	    }

	    
	    static public void cancelAll() {
	    	
	        /*
	         * Creates an array of tasks.
	         * Populates it with the object references
	         * currently in the work queue. Synchronizes
	         * on the singleton to prevent concurrency problems. 
	         * 
	         */
	    	Runnable[] taskArray = sInstance.mSimpleSearchWorkQueue.toArray(new Runnable[0]);
	        
	        // Locks on the singleton to ensure that other processes aren't mid-operation
	        synchronized(sInstance) {
	            
	            // Iterates over the array of tasks
	            for (int taskArrayIndex = 0; taskArrayIndex < taskArray.length; taskArrayIndex++) {

	                // Removes the queued request from the pool so it never runs
	                sInstance.mMyListDetailsThreadPool.remove(taskArray[taskArrayIndex]);
	            }
	        }
	    }

	    
	    /**
	     * Acts only when the task belongs to the given card number; a null task or another card is
	     * ignored.
	     */
	    static public void removeMyListDetailsTask(MyListDetailsTask myListDetailsTask, String libCardNo) {
	    
	     	if((myListDetailsTask!=null)&&(myListDetailsTask.getLibCardNo().equals(libCardNo))) {	     
	    	    // Interrupts under the singleton's lock, so the thread reference is not changed
	    	    // while this runs.
	    	    synchronized (sInstance) { 	            
	    	 		Thread thread = myListDetailsTask.getCurrentThread();
	    	 		
	    	        if (null != thread) thread.interrupt();
	    	    }	    	 
	    	
	    	 	// Removes the runnable only if it is still queued; a running one is only
	    	 	// interrupted.
	    	 	sInstance.mMyListDetailsThreadPool.remove(myListDetailsTask.getMyListDetailsTaskRunnable());
	       
	     	}
	    }
	    
	    static public MyListDetailsTask startMyListDetailsTask(String libCardNo,String password,String listName,String listInPage,String itemInPage, String url, Activity activity) {	    	
	    	
	    	// Only url is applied to a reused task; the other arguments take effect only when a
	    	// new task is built here.
	    	MyListDetailsTask myListDetailsTask = sInstance.mMyListDetailsTaskWorkQueue.poll();
	        
	    	if (null == myListDetailsTask) {

	    		myListDetailsTask = new MyListDetailsTask(libCardNo,password,listName,listInPage,itemInPage,activity);

	        }
	            
	     	//Initializes the task
	     	myListDetailsTask.initializeMyListDetailsTask(sInstance,url);

	        // Starts the task by handing it to the thread pool
	        sInstance.mMyListDetailsThreadPool.execute(myListDetailsTask.getMyListDetailsTaskRunnable());    

	        // Returned so the caller can later pass it to removeMyListDetailsTask.
	        return myListDetailsTask;
	    }
	    
	    /**
	     * Same flow as the Activity overload, with the Fragment as the listener.
	     */
	    static public MyListDetailsTask startMyListDetailsTask(String libCardNo,String password,String listName,String listInPage,String itemInPage, String url, Fragment fragent) {	    	
	    	
	    	MyListDetailsTask myListDetailsTask = sInstance.mMyListDetailsTaskWorkQueue.poll();
	        
	    	if (null == myListDetailsTask) {

	    		myListDetailsTask = new MyListDetailsTask(libCardNo,password,listName,listInPage,itemInPage,fragent);

	        }
	            
	     	//Initializes the task
	     	myListDetailsTask.initializeMyListDetailsTask(sInstance,url);

	        // Starts the task by handing it to the thread pool
	        sInstance.mMyListDetailsThreadPool.execute(myListDetailsTask.getMyListDetailsTaskRunnable());    

	        return myListDetailsTask;
	    }
	
}
