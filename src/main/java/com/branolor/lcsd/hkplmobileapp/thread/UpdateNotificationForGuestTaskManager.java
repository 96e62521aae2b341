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
 * Singleton that runs guest notification-update tasks on a fixed pool of eight threads and relays
 * each task's state to a Handler on the main thread.
 */
public class UpdateNotificationForGuestTaskManager {
	
	// Sets the amount of time an idle thread  waits before terminating
    private static final int KEEP_ALIVE_TIME = 1;
    
	// Sets the Time Unit to seconds
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    // Sets the initial thread pool size
    private static final int CORE_POOL_SIZE = 8;

    // Sets the maximum thread pool size
    private static final int MAXIMUM_POOL_SIZE = 8;
    
    // Defines the queue for UpdateNotification methods.
    private final BlockingQueue<Runnable> mUpdateNotificationForGuestWorkQueue;
    
    // Defines a queue for UpdateNotification. This queue is a set of objects, rather than a set of tasks.
    private final Queue<UpdateNotificationForGuestTask> mUpdateNotificationForGuestTaskWorkQueue;
    
    // Defines a ThreadPool for UpdateNotification.
    private final ThreadPoolExecutor mUpdateNotificationForGuestThreadPool;
    
    // An object that manages Handler messages and buffers inputs. It is linked to the Looper for the UI thread.
    private Handler mHandler;
    
    /**
     * Assigned once in the static initializer, so getInstance returns the same non-null instance
     * for the life of the class.
     */
    private static UpdateNotificationForGuestTaskManager sInstance = null;
    
    static final int TASK_STARTED = 0;
    
    static final int TASK_COMPLETED = 1;
        
	static final int TASK_FAILED = 2;
    
    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    
    static {
        sInstance = new UpdateNotificationForGuestTaskManager();
    }

    private UpdateNotificationForGuestTaskManager() {
    	// Unbounded queue, so the pool never grows past its core size; with core and maximum both
    	// 8, a ninth task waits here until a thread is free.
    	mUpdateNotificationForGuestWorkQueue = new LinkedBlockingQueue<Runnable>();
    	// Reusable task objects that the start methods poll first; a new task is built only when
    	// this is empty.
    	mUpdateNotificationForGuestTaskWorkQueue = new LinkedBlockingQueue<UpdateNotificationForGuestTask>();
    	mUpdateNotificationForGuestThreadPool =
        		new ThreadPoolExecutor(
        				CORE_POOL_SIZE,
        				MAXIMUM_POOL_SIZE,
        				KEEP_ALIVE_TIME, 
        				KEEP_ALIVE_TIME_UNIT, 
        				mUpdateNotificationForGuestWorkQueue);
    	// Bound to the main looper, so the task callbacks always run on the UI thread, whichever
    	// pool thread posted the message.
    	mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                // Gets the task from the incoming Message object.
                UpdateNotificationForGuestTask mUpdateNotificationForGuestTask = (UpdateNotificationForGuestTask) inputMessage.obj;
    
                // Handles tasks based on the tasks status
                switch (inputMessage.what) {
                    case TASK_COMPLETED:
                        // Calls the task object's onBackgroundTaskCompleted() callback method
                        mUpdateNotificationForGuestTask.onBackgroundTaskCompleted();
                        break;
                    case TASK_FAILED:                    	
                        // Calls the task object's onBackgroundTaskFailed() callback method
                        mUpdateNotificationForGuestTask.onBackgroundTaskFailed();
                    break;
                    // TASK_STARTED lands here; the base Handler implementation does nothing with
                    // it.
                    default:
                        // Otherwise, calls the super method
                        super.handleMessage(inputMessage);
                }
            }
        };       
    }
    
    public static UpdateNotificationForGuestTaskManager getInstance() {
        return sInstance;
    }
    
    /**
     * Handle the state of a task. Messages go to mHandler, the Handler for this pool.
     * @param mUpdateNotificationForGuestTask
     * @param state
     */
    public void handleState(UpdateNotificationForGuestTask mUpdateNotificationForGuestTask, int state) {        
        // Every branch posts the same message: the state travels in Message.what and the task in
        // Message.obj.
        switch (state) {
            case TASK_COMPLETED:            	
            	 mHandler.obtainMessage(state, mUpdateNotificationForGuestTask).sendToTarget();
                break;            
            case TASK_FAILED:
            	mHandler.obtainMessage(state, mUpdateNotificationForGuestTask).sendToTarget();
            	break;  
            default:
            	mHandler.obtainMessage(state, mUpdateNotificationForGuestTask).sendToTarget();
                return;
        }
    }
    
    /**
     * Takes a snapshot of the pool's waiting queue, then removes each waiting runnable from the
     * pool.
     */
    public static void cancelAll() {
        // Creates an array of runnables that's the same size as the pool work queue
        Runnable[] mUpdateNotificationForGuestTaskArray = new Runnable[sInstance.mUpdateNotificationForGuestWorkQueue.size()];
        // Populates the array with the runnables in the pool work queue
        sInstance.mUpdateNotificationForGuestWorkQueue.toArray(mUpdateNotificationForGuestTaskArray); 
        synchronized (sInstance) {
        	for ( int i = 0; i < mUpdateNotificationForGuestTaskArray.length; i++ ) {
                sInstance.mUpdateNotificationForGuestThreadPool.remove(mUpdateNotificationForGuestTaskArray[i]);
            }
        }
    }
    
    /**
     * Stops a task
     * @param mUpdateNotificationForGuestTask - the task to stop
     * @param targetUpdateNotificationForGuestTaskApnToken - the apnToken the task must match
     */
    public static void removeUpdateNotificationForGuestTask(UpdateNotificationForGuestTask mUpdateNotificationForGuestTask, String targetUpdateNotificationForGuestTaskApnToken) {
    	 // If the task exists and matches the specified apnToken, it interrupts the task's Thread.
    	if ( null != mUpdateNotificationForGuestTask && mUpdateNotificationForGuestTask.getApnToken().equals(targetUpdateNotificationForGuestTaskApnToken) ) {
	        // Reached only for a non-null task whose apnToken equals the target. A null thread
	        // means the task is not running, so only the pool removal below applies, and that
	        // removal succeeds only while the runnable is still queued.
	        synchronized (sInstance) { 
	        	Thread mThreadToCancel = mUpdateNotificationForGuestTask.getCurrentThread();
	            if (null != mThreadToCancel) {
	            	mThreadToCancel.interrupt();
	            }
	        }
	        // This removes the task's Runnable from the thread pool.
	        sInstance.mUpdateNotificationForGuestThreadPool.remove(mUpdateNotificationForGuestTask.getUpdateNotificationForGuestTaskRunnable());
    	}
    }
    
    /**
     * Reuses a pooled task when one is available; a reused task keeps the card number, password,
     * apnToken, listener and devicePkey it was built with, and only its url and manager are set
     * again.
     */
    public static UpdateNotificationForGuestTask startUpdateNotificationForGuestTask(String libCardNo, String password, String apnToken, String url, Activity context, String devicePkey) {
        UpdateNotificationForGuestTask mUpdateNotificationForGuestTask = sInstance.mUpdateNotificationForGuestTaskWorkQueue.poll();
        
    	// If the queue was empty, create a new task instead.
        if (null == mUpdateNotificationForGuestTask) {
        	mUpdateNotificationForGuestTask = new UpdateNotificationForGuestTask(libCardNo, password, apnToken, context, devicePkey);   	
        }
        // Must come before execute so the runnable already sees the manager and url when it
        // starts.
        mUpdateNotificationForGuestTask.initializeUpdateNotificationForGuestTask(sInstance, url);
        sInstance.mUpdateNotificationForGuestThreadPool.execute(mUpdateNotificationForGuestTask.getUpdateNotificationForGuestTaskRunnable());        
        // The caller keeps this task to cancel it later through
        // removeUpdateNotificationForGuestTask.
        return mUpdateNotificationForGuestTask;
    }
    
    /**
     * Same as the Activity variant, with the Fragment as the listener.
     */
    public static UpdateNotificationForGuestTask startUpdateNotificationForGuestTask(String libCardNo, String password, String apnToken, String url, Fragment fragment, String devicePkey) {
    	UpdateNotificationForGuestTask mUpdateNotificationForGuestTask = sInstance.mUpdateNotificationForGuestTaskWorkQueue.poll();
        
    	// If the queue was empty, create a new task instead.
        if (null == mUpdateNotificationForGuestTask) {
        	mUpdateNotificationForGuestTask = new UpdateNotificationForGuestTask(libCardNo, password, apnToken, fragment, devicePkey);   	
        }
        mUpdateNotificationForGuestTask.initializeUpdateNotificationForGuestTask(sInstance, url);
        sInstance.mUpdateNotificationForGuestThreadPool.execute(mUpdateNotificationForGuestTask.getUpdateNotificationForGuestTaskRunnable());        
        return mUpdateNotificationForGuestTask;
    }


}
