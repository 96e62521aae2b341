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
 * Singleton that runs checkouts tasks on a fixed thread pool and posts their outcome to the main
 * thread.
 */
public class CheckoutsTaskManager {
	/*
     * Status indicators
     */
    final static int TASK_STARTED= 0;
    /**
     * These values must match CheckoutsTaskRunnable's constants, which reach handleState through
     * CheckoutsTask.handleTaskState.
     */
    final static int TASK_COMPLETED = 1;
    final static int TASK_FAILED = 2;
    
    /*
     * Gets the number of available cores
     * (not always the same as the maximum number of cores)
     */
    private static int NUMBER_OF_CORES = 
            Runtime.getRuntime().availableProcessors();
	
    /*
     * Sets the amount of time an idle thread waits before terminating
     */
    private static final int KEEP_ALIVE_TIME = 1;
	
    /*
     * Sets the Time Unit to seconds
     */
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
	
    /*
     * Sets the initial threadpool size to 8
     */
    private static final int CORE_POOL_SIZE = 8;
	
    /*
     * Sets the maximum threadpool size to 8
     */
    private static final int MAXIMUM_POOL_SIZE = 8;
    
	/**
     * {@link Runnable} object created for Thread Pool
     */
    private final BlockingQueue<Runnable> mCheckoutsWorkQueue;
    
    /**
     * Queue which holds the tasks (before they get scheduled to the ThreadPool)
     */
    private final Queue<CheckoutsTask> mCheckoutsTaskWorkQueue;
    
    /**
     * Core and maximum size are both 8 over an unbounded queue. At most 8 requests run at once and
     * the rest wait, and the keep-alive never shrinks the pool below 8.
     */
    private final ThreadPoolExecutor mCheckoutsThreadPool;
    
	/**
     * {@link Handler} used as a reference 
     * for the task later to be invoked on main thread 
     */
    private Handler mHandler;
	    
    // A static object representing this class
    private static CheckoutsTaskManager sInstance = new CheckoutsTaskManager();
    
    /**
     * Returns the singleton CheckoutsTaskManager
     * @return the CheckoutsTaskManager object
     */ 
    public static CheckoutsTaskManager getInstance() {
        return sInstance;
    }
	
	/**
     * Constructs the work queues and thread pools used to manage
     * checkouts tasks.
     */
    private CheckoutsTaskManager() {
    	
    	// Instantiates the queue of Runnable objects used to scheduled to threadpool
    	mCheckoutsWorkQueue = new LinkedBlockingQueue<Runnable>();
    	
    	// Instantiates the queue of checkouts Tasks to be used when creating Tasks
    	mCheckoutsTaskWorkQueue = new LinkedBlockingQueue<CheckoutsTask>();
    	
    	// sets up the threadpool to be used for {@code mCheckoutsWorkQueue} 
    	mCheckoutsThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE,MAXIMUM_POOL_SIZE,KEEP_ALIVE_TIME,
			KEEP_ALIVE_TIME_UNIT,mCheckoutsWorkQueue);
    	
    	
    	
    	// Defines a Handler object that's attached to the UI thread
        mHandler = new Handler(Looper.getMainLooper()) {

        	/*
             * handleMessage() defines the operations to perform when
             * the Handler receives a new Message to process.
             */
        	@Override
            public void handleMessage(Message inputMessage) {

        		// STARTED messages reach the default branch and trigger no callback.
        		CheckoutsTask checkoutsTask = (CheckoutsTask) inputMessage.obj;

                switch (inputMessage.what) {
	                // The request is done
	                case TASK_COMPLETED:
	                	checkoutsTask.onBackgroundTaskCompleted();
	                    break;
	          
	                case TASK_FAILED:
	                	checkoutsTask.onBackgroundTaskFailed();
	                	break;
	                	
					default:
						super.handleMessage(inputMessage);
						break;
								
                }
            }
        
        };
    }

	/**
     * Passes the current state of the checkouts task to the UI thread Handler.
     * 
     * @param checkoutsTask the task whose state changed
     * @param state the current state of the task
     */
	public void handleState(CheckoutsTask checkoutsTask, int state) {

		 // All three branches send the same message. The Handler decides which states produce a
		 // callback.
		 switch (state) {
		 	case TASK_COMPLETED:
		 		// Gets a Message object, stores the state in it, and sends it to the Handler
                Message completeMessage = mHandler.obtainMessage(state, checkoutsTask);
                completeMessage.sendToTarget();
		 		break;
		 	case TASK_FAILED:
		 		// Gets a Message object, stores the state in it, and sends it to the Handler
                Message failedMessage = mHandler.obtainMessage(state, checkoutsTask);
                failedMessage.sendToTarget();
				break;

			default:
				// Gets a Message object, stores the state in it, and sends it to the Handler
                Message defaultMessage = mHandler.obtainMessage(state, checkoutsTask);
                defaultMessage.sendToTarget();
                break;
                
        }
		 
	}
	
	/**
    *
    * cancelAll
    * 
    * Cancels all requests waiting in the ThreadPool
    */
   public static void cancelAll() {
       /*
        * Creates an array of runnables that's the same size as the
        * thread pool work queue
        */
       Runnable[] runnableArray = new Runnable[sInstance.mCheckoutsWorkQueue.size()];
       // Populates the array with the contents of the queue
       sInstance.mCheckoutsWorkQueue.toArray(runnableArray);
       // Stores the array length in order to iterate over the array
       int len = runnableArray.length;
       /*
        * Iterates over the array of runnables and removes each one from the thread pool.
        */
       synchronized (sInstance) {
           // Iterates over the array of runnables
           for (int runnableIndex = 0; runnableIndex < len; runnableIndex++) {
               // Removes the waiting runnable so that it never runs
               sInstance.mCheckoutsThreadPool.remove(runnableArray[runnableIndex]);
           }
       }
   }
   
   // Cancels a task whose library card number matches, interrupting its thread
   // and removing its Runnable from the thread pool
   public static void removeCheckoutsTask(CheckoutsTask checkoutsTask, String libNo){
    	// if checkoutsTask is null then do not attempt the remove if statement
    	if(checkoutsTask != null && checkoutsTask.getLibCardNo().equals(libNo)){
	       	// Acts only when the card number matches. The interrupt stops a run that has not yet
	       	// reached its interrupt check.
	       	Thread thread;
	           // Locks on the singleton to ensure there won't be multiple threads executing this
	           synchronized(CheckoutsTaskManager.sInstance) {
	               thread = checkoutsTask.getCurrentThread();
	               
	           }
	           // Run this if the Thread exists
	       	if (null != thread)
	               thread.interrupt();
	       	// remove matches the exact Runnable passed to execute, which is why a task keeps one
	       	// runnable for its whole life.
	       	sInstance.mCheckoutsThreadPool.remove(checkoutsTask.getCheckoutsTaskRunnable());
    	}
   }
	
   // Used to start the task when user requires to make a download request
   public static CheckoutsTask startCheckoutsTask(String libCardNo, String password, String language, String url, Activity listener) {
       // Gets a task from the pool 
       CheckoutsTask checkoutsTask = sInstance.mCheckoutsTaskWorkQueue.poll(); 
       
       // If the queue was empty, create a new task instead
       if(null == checkoutsTask){
           // A task taken from the queue keeps its earlier card number, password and listener.
           // Only the url is replaced below.
           checkoutsTask = new CheckoutsTask(libCardNo,password,language,listener);
       }
       
       // Initializes the task with this instance of CheckoutsTaskManager
       checkoutsTask.initializeCheckoutsTask(sInstance,url);
       
       // Starts the download
       sInstance.mCheckoutsThreadPool.execute(checkoutsTask.getCheckoutsTaskRunnable());
      
       // Callers keep this reference in order to cancel the request through removeCheckoutsTask.
       return checkoutsTask;
   }
   

   public static CheckoutsTask startCheckoutsTask(String libCardNo, String password, String language, String url, Fragment listener) {
       // Gets a task from the pool 
       CheckoutsTask checkoutsTask = sInstance.mCheckoutsTaskWorkQueue.poll(); 
       
       // If the queue was empty, create a new task instead
       if(null == checkoutsTask){
           // The same reuse rule applies: only a freshly created task gets these parameters.
           checkoutsTask = new CheckoutsTask(libCardNo,password,language,listener);
       }
       
       // Initializes the task with this instance of CheckoutsTaskManager
       checkoutsTask.initializeCheckoutsTask(sInstance,url);
       
       // Starts the download
       sInstance.mCheckoutsThreadPool.execute(checkoutsTask.getCheckoutsTaskRunnable());
      
       return checkoutsTask;
   }
   

}
