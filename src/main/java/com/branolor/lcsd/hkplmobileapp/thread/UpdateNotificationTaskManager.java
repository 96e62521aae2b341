/*
 * Runs notification-settings update tasks on a shared background pool and relays their outcomes to
 * the main thread. startUpdateNotificationTask reuses a queued task or builds a new one, attaches
 * this singleton and a URL to it, and submits the task's runnable to the pool. Each state passed
 * to handleState becomes a message for a Handler on the main looper, and that Handler calls the
 * task's completed or failed callback. cancelAll and removeUpdateNotificationTask drop runnables
 * that are still waiting in the pool, and removeUpdateNotificationTask also interrupts a running
 * one.
 */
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

public class UpdateNotificationTaskManager {
	
    private static UpdateNotificationTaskManager sInstance = null;
    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();  
    /**
     * Core and maximum sizes are equal, so the pool never holds threads above the core count and
     * this one-second keep-alive does not shrink it.
     */
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    /**
     * At most eight runnables execute at once; because the work queue is unbounded, a ninth waits
     * in the queue instead of getting a new thread or being rejected.
     */
    private static final int CORE_POOL_SIZE = 8;
    private static final int MAXIMUM_POOL_SIZE = 8;
    
    /**
     * These codes travel in Message.what; only COMPLETED and FAILED trigger a task callback in the
     * Handler.
     */
    static final int TASK_STARTED = 0;
    static final int TASK_COMPLETED = 1;
    static final int TASK_FAILED = 2;
    
    /**
     * The pool uses this as its waiting queue, so cancelAll can read the runnables that have not
     * started yet.
     */
    private final BlockingQueue<Runnable> mUpdateNotificationWorkQueue;
    /**
     * Polled for a reusable task before a new one is built; poll returns null when the queue is
     * empty.
     */
    private final Queue<UpdateNotificationTask> mUpdateNotificationTaskWorkQueue;
    private final ThreadPoolExecutor mUpdateNotificationThreadPool;
    private Handler mHandler;

    private UpdateNotificationTaskManager() {
    	
    	mUpdateNotificationWorkQueue = new LinkedBlockingQueue<Runnable>();
    	mUpdateNotificationTaskWorkQueue = new LinkedBlockingQueue<UpdateNotificationTask>();
    	mUpdateNotificationThreadPool = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT,
                mUpdateNotificationWorkQueue);
        // Bound to the main looper, so task callbacks run on the UI thread whichever pool thread
        // posted the message.
        mHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
            	// handleState put the task in msg.obj.
            	UpdateNotificationTask task = (UpdateNotificationTask) msg.obj;
                switch (msg.what) {
                    case TASK_COMPLETED:
                        task.onBackgroundTaskCompleted();
                    break;
                    case TASK_FAILED:
                        task.onBackgroundTaskFailed();
                    break;
                    // TASK_STARTED and unknown codes go to the base Handler, which does nothing
                    // with them.
                    default:
                        super.handleMessage(msg);
                }
            }

        };
    }
    /**
     * Returns the instance built in the static block, which is set once the class has loaded.
     */
    public static UpdateNotificationTaskManager getInstance() {
        return sInstance;
    }
    static {
        // The static block runs after the field initializers above it, so sInstance is not reset
        // to null afterwards and KEEP_ALIVE_TIME_UNIT is already set when the constructor passes
        // it to ThreadPoolExecutor.
        sInstance = new UpdateNotificationTaskManager();
    }
    
    /**
     * Every branch posts the same message, with the state as what and the task as obj, so the code
     * reaches the main thread unchanged, including values other than the three constants.
     */
    public void handleState(UpdateNotificationTask updateNotificationTask, int state){

        switch (state) {
        
	        case TASK_STARTED:
	        	mHandler.obtainMessage(state,updateNotificationTask).sendToTarget();
	        break;
	        
	        case TASK_COMPLETED:
	        	mHandler.obtainMessage(state,updateNotificationTask).sendToTarget();
	        break;
	        
	        case TASK_FAILED:
	        	mHandler.obtainMessage(state,updateNotificationTask).sendToTarget();
	        	
	        break;
	        
	        default:
	        	mHandler.obtainMessage(state,updateNotificationTask).sendToTarget();
	        break;
        }
    }
    
	/**
	 * Removes only runnables that are still waiting; running ones are not interrupted. The queue
	 * is copied to an array first, and a runnable that starts between the copy and its removal is
	 * simply not found by remove.
	 */
	public static void cancelAll() {

        Runnable[] taskArray = new Runnable[sInstance.mUpdateNotificationWorkQueue.size()];

        sInstance.mUpdateNotificationWorkQueue.toArray(taskArray);

        int taskArraylen = taskArray.length;

        // Holds the singleton lock, the same lock removeUpdateNotificationTask takes.
        synchronized (sInstance) {

            for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {

                sInstance.mUpdateNotificationThreadPool.remove(taskArray[taskArrayIndex]);
            }
        }
    }

    /**
     * Does nothing unless the task's card number equals libCardNo; for example, a task for card A
     * is left alone when this is called with card B.
     */
    static public void removeUpdateNotificationTask(UpdateNotificationTask task, String libCardNo){
        if (task == null || !task.getLibCardNo().equals(libCardNo)) {
            return;
        }
        synchronized (sInstance) {

            // A running task has its thread recorded, and interrupting it makes the runnable
            // return early if it has not yet passed its interrupt check.
            Thread thread = task.getCurrentThread();

            if (null != thread)
                thread.interrupt();
        }
        
        // This removal affects a task still waiting in the queue; for one that has already started
        // or finished it has no effect.
        sInstance.mUpdateNotificationThreadPool.remove(task.getUpdateNotificationTaskRunnable()); 
    }

	/**
	 * Takes a queued task if there is one, or else builds one with the activity as listener, then
	 * attaches this manager and the URL and submits the task's runnable; the returned task is the
	 * handle that removeUpdateNotificationTask takes.
	 */
	public static UpdateNotificationTask startUpdateNotificationTask(String libCardNo, String password, String apnToken, String enableOverdueNotification, String enableDueDateNotification, String dueDateNotificationDays, String enableItemHasBeenReservedNotification, String enablePickUpNotification, String language, String enableLibraryNewsNotification, String url, Activity activity, String devicePkey
    ) {

        UpdateNotificationTask task = sInstance.mUpdateNotificationTaskWorkQueue.poll();

        if (null == task) {
            task = new UpdateNotificationTask(libCardNo, password, apnToken, enableOverdueNotification, enableDueDateNotification, dueDateNotificationDays, enableItemHasBeenReservedNotification, enablePickUpNotification, language, enableLibraryNewsNotification, activity,devicePkey);
        }

        // Initialization must come before execute, because the runnable reads the URL as soon as
        // it runs.
        task.initializeUpdateNotificationTask(sInstance, url);
        sInstance.mUpdateNotificationThreadPool.execute(task.getUpdateNotificationTaskRunnable());

        return task;
    }
	/**
	 * Works like the Activity overload, except that the fragment becomes the listener.
	 */
	public static UpdateNotificationTask startUpdateNotificationTask(String libCardNo, String password, String apnToken, String enableOverdueNotification, String enableDueDateNotification, String dueDateNotificationDays, String enableItemHasBeenReservedNotification, String enablePickUpNotification, String language, String enableLibraryNewsNotification, String url, Fragment fragment, String devicePkey
    ) {

        UpdateNotificationTask task = sInstance.mUpdateNotificationTaskWorkQueue.poll();

        if (null == task) {
            task = new UpdateNotificationTask(libCardNo, password, apnToken, enableOverdueNotification, enableDueDateNotification, dueDateNotificationDays, enableItemHasBeenReservedNotification, enablePickUpNotification, language, enableLibraryNewsNotification, fragment,devicePkey);
        }

        task.initializeUpdateNotificationTask(sInstance, url);
        sInstance.mUpdateNotificationThreadPool.execute(task.getUpdateNotificationTaskRunnable());

        return task;
    }
	
}
