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
 * Singleton that runs sign-in requests on eight pool threads and sends each outcome to the main
 * thread. The work queue is unbounded, so at most eight requests run at once and the rest wait in
 * order. With core and maximum sizes equal, the keep-alive never retires a thread.
 */
public class SignInTaskManager {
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
	 * Must stay equal to SignInTaskRunnable's states, because the handler and handleState switch
	 * on that class's constants.
	 */
	static final int TASK_COMPLETED = 1;  
	static final int TASK_FAILED = 2;  
	 
	// A queue of Runnables  
	private final BlockingQueue<Runnable> mSignInWorkQueue = new LinkedBlockingQueue<Runnable>();  
	  
	// A queue of sign-in tasks that can be reused  
	private final Queue<SignInTask> mSignInTaskWorkQueue = new LinkedBlockingQueue<SignInTask>();  
	  
	// A managed pool of background sign-in threads  
	private final ThreadPoolExecutor mSignInThreadPool = new ThreadPoolExecutor(
			CORE_POOL_SIZE, 
			MAXIMUM_POOL_SIZE, 
			KEEP_ALIVE_TIME, 
			KEEP_ALIVE_TIME_UNIT, 
			mSignInWorkQueue);  
	
	
	// The single instance that manages sign-in tasks  
	private static SignInTaskManager sInstance = null;  
	  
	//static code block
	static{    
		// Created when the class loads, so getInstance never returns null.
		sInstance = new SignInTaskManager();    	
	  }  
	//private constructor
	private SignInTaskManager() {  
		
	}  
	
	
	//Handles messages sent from the sign-in tasks on the main thread  
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		// Bound to the main looper, so listener callbacks may touch the UI. obj is always the task
		// passed to handleState.
		public void handleMessage(Message inputMessage) {
			 // Handle Message Associated with the incoming task.   
            SignInTask signInTask = (SignInTask) inputMessage.obj;  
            switch (inputMessage.what) {  
            case SignInTaskRunnable.TASK_COMPLETED:  
                // Notify the task's listener of success  
            	signInTask.onBackgroundTaskCompleted();  
                break;  
            case SignInTaskRunnable.TASK_FAILED:  
                // Notify the task's listener of failure  
    			signInTask.onBackgroundTaskFailed();  
                break;  
              
            // TASK_STARTED ends up here and is ignored by the base Handler, so listeners only hear
            // of completion or failure.
            default:  
                super.handleMessage(inputMessage);  
                break;  
            }   
        }  
	};
	
	//Returns the instance of SignInTaskManager  
	public static SignInTaskManager getInstance() {  
		return sInstance;  
	}
	
	/**
	 * Called from a pool thread. Every state, including started, is posted with the state as what
	 * and the task as obj; the handler decides what reaches the listener.
	 */
	public void handleState(SignInTask task, int state) {  
		switch (state) {  
			case SignInTaskRunnable.TASK_COMPLETED: 
				mHandler.obtainMessage(state, task).sendToTarget();    
				break;  
			case SignInTaskRunnable.TASK_FAILED:  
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
		Runnable[] taskArray = sInstance.mSignInWorkQueue.toArray(new Runnable[0]);  
	  
	    // Stores the array length in order to iterate over the array  
	    int taskArraylen = taskArray.length;  
	  
	    synchronized (sInstance) {  
	      // Iterates over the array of tasks  
	      for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {  
	  		// A waiting runnable has no thread yet, so it is taken out of the pool  
	  		sInstance.mSignInThreadPool.remove(taskArray[taskArrayIndex]);  
	  
	  		}  
	    }  
	  
	};
	
	//Stops a sign-in Thread and removes it from the threadpool.  
	static public void removeSignInTask(SignInTask downloadTask, String accountNumber) {  
	  
	    // Does nothing for a null task, or when the task's login differs from accountNumber.
	    // getLogin() must not return null.
	    if (null != downloadTask) {
	    	if(downloadTask.getLogin().equals(accountNumber)==false){
	    		return;
	    	}
	    	// The thread is read and interrupted while the manager's lock is held.
	    	synchronized (sInstance) {  
	  		  
	    		// Gets the task's current Thread  
	    		Thread thread = downloadTask.getCurrentThread();  
	      	  
	    		// If the Thread object still exists, interrupt it  
	    		if (null != thread) {  
	      			// The runnable checks the interrupt only before building the request. An HTTP
	      			// call already under way is not aborted by it.
	      			thread.interrupt();
	    		}   
	    	}
	    	
	    	// remove only drops the runnable if it is still waiting in the queue. A running
	    	// request stays and still reports its outcome.
	    	sInstance.mSignInThreadPool.remove(downloadTask.getSignInTaskRunnable());
		}   
	}  

	//Starts a sign-in thread and stores it in the thread pool  
	static public SignInTask startSignInTask(
			String login,
			String password,
			String isEncrypted,
			String deviceType,
			String oldAPNToken,
			String newAPNToken,
			String isNewSession,
			String language,
			String notificationLastUpdateDate,
			String macAddress,
			String url,
			Activity listener,
			String GetDeviceDate,
			String GetAccessToken,
			String DeviceTypePKEY
			) {  
  
	    // Reuses a queued task if one is available  
	    SignInTask downloadTask = sInstance.mSignInTaskWorkQueue.poll();  
	  
	    // If the queue was empty, create a new task instead  
	    if (null == downloadTask) {  
	    	// Only url and the manager go through initializeSignInTask; every other argument
	    	// reaches the task through this constructor.
	    	downloadTask = new SignInTask(
	    			login,
					 password,
					 isEncrypted, 
					 deviceType, 
					 oldAPNToken,
					 newAPNToken,
					 isNewSession,
					 language,
					 notificationLastUpdateDate,
		  			macAddress,
		  			listener,
		  			GetDeviceDate,
	    			GetAccessToken,
	    			DeviceTypePKEY
	    			);  
	    }  
	  
	    // Initializes the task  
	    downloadTask.initializeSignInTask(sInstance, url);  
	  
	    // Starts the task running  
	    sInstance.mSignInThreadPool.execute(downloadTask.getSignInTaskRunnable());  
	  
	    // The task is returned to the caller  
	    return downloadTask;  
	} 	
	
	//Starts a sign-in thread and stores it in the thread pool  
	static public SignInTask startSignInTask(
			String login,
			String password,
			String isEncrypted,
			String deviceType,
			String oldAPNToken,
			String newAPNToken,
			String isNewSession,
			String language,
			String notificationLastUpdateDate,
			String macAddress,
			String url,
			Fragment listener,
			String GetDeviceDate,
			String GetAccessToken,
			String DeviceTypePKEY
			) {  
  
	    // Reuses a queued task if one is available  
	    SignInTask downloadTask = sInstance.mSignInTaskWorkQueue.poll();  
	  
	    // If the queue was empty, create a new task instead  
	    if (null == downloadTask) {  
	    	// Fragment listener; the runnable reads cached credentials through its host activity.
	    	downloadTask = new SignInTask(
	    			login, 
	    			password, 
	    			isEncrypted, 
	    			deviceType, 
	    			oldAPNToken,
	    			newAPNToken,
	    			isNewSession,
	    			language,
	    			notificationLastUpdateDate,
	    			macAddress,
	    			listener,
	    			GetDeviceDate,
	    			GetAccessToken,
	    			DeviceTypePKEY
	    			);  
	    }  
	  
	    // Initializes the task  
	    downloadTask.initializeSignInTask(sInstance, url);  
	  
	    // Starts the task running  
	    sInstance.mSignInThreadPool.execute(downloadTask.getSignInTaskRunnable());  
	  
	    // The task is returned to the caller  
	    return downloadTask;  
	} 		
	
	//Starts a sign-in thread and stores it in the thread pool  
	static public SignInTask startSignInTask(
			String login,
			String password,
			String isEncrypted,
			String deviceType,
			String oldAPNToken,
			String newAPNToken,
			String isNewSession,
			String language,
			String notificationLastUpdateDate,
			String macAddress,
			String url,
			Activity listener,
			String GetDeviceDate,
			String GetAccessToken
			) {  
  
	    // Reuses a queued task if one is available  
	    SignInTask downloadTask = sInstance.mSignInTaskWorkQueue.poll();  
	  
	    // If the queue was empty, create a new task instead  
	    if (null == downloadTask) {  
	    	// Overload without DeviceTypePKEY, using the shorter constructor.
	    	downloadTask = new SignInTask(
	    			login,
					 password,
					 isEncrypted, 
					 deviceType, 
					 oldAPNToken,
					 newAPNToken,
					 isNewSession,
					 language,
					 notificationLastUpdateDate,
		  			macAddress,
		  			listener,
		  			GetDeviceDate,
	    			GetAccessToken
	    			);  
	    }  
	  
	    // Initializes the task  
	    downloadTask.initializeSignInTask(sInstance, url);  
	  
	    // Starts the task running  
	    sInstance.mSignInThreadPool.execute(downloadTask.getSignInTaskRunnable());  
	  
	    // The task is returned to the caller  
	    return downloadTask;  
	} 	
	
	//Starts a sign-in thread and stores it in the thread pool  
	static public SignInTask startSignInTask(
			String login,
			String password,
			String isEncrypted,
			String deviceType,
			String oldAPNToken,
			String newAPNToken,
			String isNewSession,
			String language,
			String notificationLastUpdateDate,
			String macAddress,
			String url,
			Fragment listener,
			String GetDeviceDate,
			String GetAccessToken
			) {  
  
	    // Reuses a queued task if one is available  
	    SignInTask downloadTask = sInstance.mSignInTaskWorkQueue.poll();  
	  
	    // If the queue was empty, create a new task instead  
	    if (null == downloadTask) {  
	    	downloadTask = new SignInTask(
	    			login, 
	    			password, 
	    			isEncrypted, 
	    			deviceType, 
	    			oldAPNToken,
	    			newAPNToken,
	    			isNewSession,
	    			language,
	    			notificationLastUpdateDate,
	    			macAddress,
	    			listener,
	    			GetDeviceDate,
	    			GetAccessToken
	    			);  
	    }  
	  
	    // Initializes the task  
	    downloadTask.initializeSignInTask(sInstance, url);  
	  
	    // Starts the task running  
	    sInstance.mSignInThreadPool.execute(downloadTask.getSignInTaskRunnable());  
	  
	    // The task is returned to the caller  
	    return downloadTask;  
	} 	
}
