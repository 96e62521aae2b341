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
 * Singleton with eight fixed threads and an unbounded queue. At most eight searches run at once
 * and the rest wait. With core and maximum sizes equal, the keep-alive never applies.
 */
public class SimpleSearchTaskManager {
	private static int NUMBER_OF_CORES =Runtime.getRuntime().availableProcessors();  
	  
	// Sets the initial threadpool size to 8  
	private static final int CORE_POOL_SIZE = 8;  
	  
	// Sets the maximum threadpool size to 8  
	private static final int MAXIMUM_POOL_SIZE = 8;  
	  
	// Sets the amount of time an idle thread waits before terminating  
	private static final int KEEP_ALIVE_TIME = 1;  
	 
	// Sets the Time Unit to seconds  
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;  
	
	// Defines the overall task states  
	static final int TASK_STARTED = 0;  
	/**
	 * The handler and handleState switch on these, and SimpleSearchTask maps its states onto them.
	 */
	static final int TASK_COMPLETED = 1;  
	static final int TASK_FAILED = 2;  
	 
	// A queue of Runnables  
	private final BlockingQueue<Runnable> mSimpleSearchWorkQueue = new LinkedBlockingQueue<Runnable>();  
	  
	// A queue of simple search tasks that can be reused  
	private final Queue<SimpleSearchTask> mSimpleSearchTaskWorkQueue = new LinkedBlockingQueue<SimpleSearchTask>();  
	  
	// A managed pool of background search threads  
	private final ThreadPoolExecutor mSimpleSearchThreadPool = new ThreadPoolExecutor(
			CORE_POOL_SIZE, 
			MAXIMUM_POOL_SIZE, 
			KEEP_ALIVE_TIME, 
			KEEP_ALIVE_TIME_UNIT, 
			mSimpleSearchWorkQueue);  
	
	
	// The single instance that manages simple search tasks  
	private static SimpleSearchTaskManager sInstance = null;  
	  
	//static code block
	static{    
		// Created at class load, so getInstance never returns null.
		sInstance = new SimpleSearchTaskManager();    	
	  }  
	//private constructor
	private SimpleSearchTaskManager() {  
		
	}  
	
	
	
	
	//Handles messages sent from the simple search tasks on the main thread  
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		// Bound to the main looper so listener callbacks can update the UI. obj is always the task
		// given to handleState.
		public void handleMessage(Message inputMessage) {
			 // Handle Message Associated with the incoming task.   
            SimpleSearchTask simpleSearchTask = (SimpleSearchTask) inputMessage.obj;  
            switch (inputMessage.what) {  
            case TASK_COMPLETED:  
                // Notify the task's listener of success  
            	simpleSearchTask.onBackgroundTaskCompleted();  
                break;  
            case TASK_FAILED:  
                // Notify the task's listener of failure  
            	simpleSearchTask.onBackgroundTaskFailed();  
                break;  
              
            // TASK_STARTED lands here and is ignored by the base Handler.
            default:  
                super.handleMessage(inputMessage);  
                break;  
            }   
        }  
	};
	
	//Returns the instance of SimpleSearchTaskManager  
	public static SimpleSearchTaskManager getInstance() {  
		return sInstance;  
	}
	
	/**
	 * Called from a pool thread. All states are posted, but only completion and failure reach the
	 * listener.
	 */
	public void handleState(SimpleSearchTask task, int state) {  
		switch (state) {  
			case TASK_COMPLETED: 
				mHandler.obtainMessage(state, task).sendToTarget();    
				break;  
			case TASK_FAILED:  
				mHandler.obtainMessage(state, task).sendToTarget();    
				break;  
			default:  
				mHandler.obtainMessage(state, task).sendToTarget();
				break;  
		} 
	}
	
	//Cancels all Threads from the ThreadPool  
	public static void cancelAll() {  
	  
		// Creates an array of the runnables waiting in the work queue  
		Runnable[] taskArray = sInstance.mSimpleSearchWorkQueue.toArray(new Runnable[0]);  
	  
	    // Stores the array length in order to iterate over the array  
	    int taskArraylen = taskArray.length;  
	  
	    synchronized (sInstance) {  
	      // Iterates over the array of tasks  
	      for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {  
	  		// A waiting runnable has no thread yet, so it is taken out of the pool  
	  		sInstance.mSimpleSearchThreadPool.remove(taskArray[taskArrayIndex]);  
	  
	  		}  
	    }  
	  
	};
	
	//Stops a search Thread and removes it from the threadpool.  
	static public void removeSimpleSearchTask(SimpleSearchTask downloadTask, String criteria) {  
	  
	    if (null != downloadTask) {
	    	// Cancels only when the task's criteria equals the given one. getCriteria() must not
	    	// return null.
	    	if(downloadTask.getCriteria().equals(criteria)==false){
	    		return;
	    	}else{
	    		// SimpleSearchTask guards its thread with this same lock, so the thread can't
	    		// change between being read and interrupted.
	    		synchronized (sInstance) {  
			  		  
		    		// Gets the task's current Thread  
		    		Thread thread = downloadTask.getCurrentThread();  
		      	  
		    		// If the Thread object still exists, interrupt it  
		    		if (null != thread) {  
		      			thread.interrupt();
		    		}   
		    	}
		    	// Removes the runnable only while it is still waiting in the queue. A running
		    	// search is not removed.
		    	sInstance.mSimpleSearchThreadPool.remove(downloadTask.getSimpleSearchTaskRunnable());	    		
	    	}

		}   
	}  

	//Starts a search thread and stores it in the thread pool  
	static public SimpleSearchTask startSimpleSearchTask(
			String criteria,
			int page,
			String language,
			String url,
			Activity listener) {  
  
	    // Reuses a queued task if one is available  
	    SimpleSearchTask simpleSearchTask = sInstance.mSimpleSearchTaskWorkQueue.poll();  
	  
	    // If the queue was empty, create a new task instead  
	    if (null == simpleSearchTask) {  
	    	// Only url and the manager are set through initializeSimpleSearchTask. Criteria, page
	    	// and language come only from this constructor.
	    	simpleSearchTask = new SimpleSearchTask(
	    			criteria,
	    			page,
	    			language,
	    			listener
	    			);  
	    }  
	  
	    // Initializes the task  
	    simpleSearchTask.initializeSimpleSearchTask(sInstance, url);  
	  
	    // Starts the task running  
	    sInstance.mSimpleSearchThreadPool.execute(simpleSearchTask.getSimpleSearchTaskRunnable());  
	  
	    // The task is returned to the caller  
	    return simpleSearchTask;  
	} 	
	
	//Starts a search thread and stores it in the thread pool  
	static public SimpleSearchTask startSimpleSearchTask(
			String criteria,
			int page,
			String language,
			String url,
			Fragment listener) {  
  
	    // Reuses a queued task if one is available  
	    SimpleSearchTask simpleSearchTask = sInstance.mSimpleSearchTaskWorkQueue.poll();  
	  
	    // If the queue was empty, create a new task instead  
	    if (null == simpleSearchTask) {  
	    	// The Fragment must implement SimpleSearchTaskInterface.
	    	simpleSearchTask = new SimpleSearchTask(
	    			criteria,
	    			page,
	    			language,
	    			listener
	    			);  
	    }  
	  
	    // Initializes the task  
	    simpleSearchTask.initializeSimpleSearchTask(sInstance, url);  
	  
	    // Starts the task running  
	    sInstance.mSimpleSearchThreadPool.execute(simpleSearchTask.getSimpleSearchTaskRunnable());  
	  
	    // The task is returned to the caller  
	    return simpleSearchTask;  
	} 	
	
}
