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
 * This class is the manager for all of the ReservationsListTask objects. The class
 * keeps a queue of tasks to be done, a pool of threads to do them, and a
 * Handler to return task status to the calling Activity or Fragment.
 *
 * The static methods startReservationsListTask create or reuse ReservationsListTask
 * objects and run them on the thread pool.
 */
public class ReservationsListTaskManager {

    // Sets the amount of time an idle thread will wait for a task before
    // terminating
    private static final int KEEP_ALIVE_TIME = 1;

    // Sets the Time Unit to seconds
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    // Gets the number of available cores (not always the same as the maximum
    // number of cores)
    private static int NUMBER_OF_CORES = 
            Runtime.getRuntime().availableProcessors();

    // Sets the initial threadpool size to 8
    private static final int CORE_POOL_SIZE = 8;

    // Sets the maximum threadpool size to 8
    private static final int MAXIMUM_POOL_SIZE = 8;

    // A single instance of ReservationsListTaskManager, used to implement the
    // singleton pattern
    private static ReservationsListTaskManager sInstance = new ReservationsListTaskManager();

    // Constants for indicating the state of a task
    static final int TASK_COMPLETED = 1;

    /**
     * These are used as Message.what for the main thread Handler. They are kept separate from the
     * runnable's constants and mapped by ReservationsListTask.handleTaskState.
     */
    static final int TASK_FAILED = 2;
    
    /**
     * TASK_STARTED messages are posted too, but the Handler's default branch drops them.
     */
    static final int TASK_STARTED = 0;

    // A queue of Runnables for the thread pool
    private final BlockingQueue<Runnable> mReservationsListWorkQueue;

    // A queue of ReservationsListTask objects that can be reused
    private final Queue<ReservationsListTask> mReservationsListTaskWorkQueue;

    // A managed pool of background threads
    private final ThreadPoolExecutor mReservationsListThreadPool;
    
    // An object that manages Messages in a Thread
    private Handler mHandler;
    
    /**
     * This constructor creates a ReservationsListTaskManager object, its
     * thread pool executor and a Handler on the main looper.
     */
    private ReservationsListTaskManager() {
        // The queue is unbounded. With core and maximum size both 8, the pool never grows past 8
        // threads, and extra requests wait here instead of being rejected.
        mReservationsListWorkQueue = new LinkedBlockingQueue<Runnable>();

        mReservationsListTaskWorkQueue = new LinkedBlockingQueue<ReservationsListTask>();

        // The 1 second keep-alive only applies to threads beyond the core size. There are none
        // here, since the core size equals the maximum.
        mReservationsListThreadPool = new ThreadPoolExecutor(
                CORE_POOL_SIZE, // Initial pool size
                MAXIMUM_POOL_SIZE, // Max pool size
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                mReservationsListWorkQueue);
        
        // Bound to the main looper so listener callbacks always run on the UI thread, whichever
        // pool thread posted them.
        mHandler = new Handler(Looper.getMainLooper()) {

        	/*
             * handleMessage() defines the operations to perform when the
             * Handler receives a new Message to process.
             */
            @Override
            public void handleMessage(Message inputMessage) {

                // Gets the task from the incoming Message object.
                ReservationsListTask mReservationsListTask = (ReservationsListTask) inputMessage.obj;

                // obj is always the task posted by handleState, which is the only sender to this
                // private Handler.
                switch (inputMessage.what) {
                    
                    // The task completed.
                    case TASK_COMPLETED:

                        // The task passes its stored xmlResult to its listener.
                        mReservationsListTask.onBackgroundTaskCompleted();
                        break;

                    // The task failed
                    case TASK_FAILED:
                    	// The task passes xmlResult to the listener's failure callback as well.
                    	mReservationsListTask.onBackgroundTaskFailed();
                        break;

                    // TASK_STARTED arrives here and has no effect.
                    default:

                        // Otherwise, calls the super method
                        super.handleMessage(inputMessage);

                    }
            }
        };
    }

    /**
     * sInstance is created during class initialization, so this getter needs no locking and always
     * returns the same object.
     */
    public static ReservationsListTaskManager getInstance() {

        return sInstance;
    }

    /**
     * Posts the state of a ReservationsListTask to the Handler on the main thread.
     */
    public void handleState(ReservationsListTask mReservationsListTask, int state) {

        // All three branches post the same message, with the state as Message.what and the task as
        // Message.obj.
        switch (state) {
            
            case TASK_COMPLETED:

                // sendToTarget queues the message and returns at once, so the pool thread never
                // waits for UI work.
                Message completeMessage = mHandler.obtainMessage(state, mReservationsListTask);
                completeMessage.sendToTarget();
 
                break;

            case TASK_FAILED:

            	Message failedMessage = mHandler.obtainMessage(state, mReservationsListTask);
                failedMessage.sendToTarget();

                break;
                
            default:
            	
            	Message defaultMessage = mHandler.obtainMessage(state, mReservationsListTask);
                defaultMessage.sendToTarget();
                
                break;
        }
    }
    
    /**
     * Removes the runnables still waiting in the work queue.
     */
    public static void cancelAll() {

        /*
         * Creates an array of tasks that's the same size as the task work queue
         */
        Runnable[] taskArray = new Runnable[sInstance.mReservationsListWorkQueue.size()];

        // Populates the array with the runnables in the queue
        sInstance.mReservationsListWorkQueue.toArray(taskArray);

        // Stores the array length in order to iterate over the array
        int taskArraylen = taskArray.length;


        synchronized (sInstance) {

            // Iterates over the array of tasks
            for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {

                // Removes the waiting runnable from the thread pool
                sInstance.mReservationsListThreadPool.remove(taskArray[taskArrayIndex]);
            }
        }
    }

    /**
     * Cancels a ReservationsListTask that's in the work queue.
     *
     * @param downloaderTask the ReservationsListTask to cancel
     *
     */
    public static void removeReservationsListTask(ReservationsListTask downloaderTask, String libCardNo) {

        /*
         * If the task exists and its library card number matches the given one
         */
        if (downloaderTask != null && downloaderTask.getLibCardNo().equals(libCardNo)) {

            /*
             * Locks on this class to ensure that other processes aren't mutating Threads.
             */
            synchronized (sInstance) {
                
                // Gets the Thread that the task is running on
                Thread thread = downloaderTask.getCurrentThread();

                // If the Thread exists, posts an interrupt to it
                if (null != thread)

                    thread.interrupt();
            }
            /*
             * Removes the task's Runnable from the ThreadPool.
             */
            sInstance.mReservationsListThreadPool.remove(downloaderTask.getReservationsListTaskRunnable());
        }
    }

    /**
     * Starts a reservations list request
     *
     * @param httpURL The URL to post to
     * @param context The Activity that receives the result
     * @return The task instance that will handle the work
     */
    static public ReservationsListTask startReservationsListTask(
    		String libCardNo, String password,String language, String httpURL, Activity context) {


        /*
         * Gets a task from the pool of tasks, returning null if the pool is empty
         */
        ReservationsListTask reservationsListTask = sInstance.mReservationsListTaskWorkQueue.poll();
        
        // If the queue was empty, create a new task instead.
        if (null == reservationsListTask) {
            reservationsListTask = new ReservationsListTask(libCardNo, password, language, context);
        }

        // Initializes the task
        reservationsListTask.initializeReservationsListTask(sInstance, httpURL);

        // Runs the task.
        sInstance.mReservationsListThreadPool.execute(reservationsListTask.getReservationsListTaskRunnable());


        // Returns a task object, either newly-created or one from the task pool
        return reservationsListTask;
    }

    /**
     * Starts a reservations list request
     *
     * @param httpURL The URL to post to
     * @param Fm The Fragment that receives the result
     * @return The task instance that will handle the work
     */
    static public ReservationsListTask startReservationsListTask(
    		String libCardNo, String password,String language, String httpURL,Fragment Fm) {


        /*
         * Gets a task from the pool of tasks, returning null if the pool is empty
         */
        ReservationsListTask reservationsListTask = sInstance.mReservationsListTaskWorkQueue.poll();
        
        // If the queue was empty, create a new task instead.
        if (null == reservationsListTask) {
            reservationsListTask = new ReservationsListTask(libCardNo, password, language, Fm);
        }

        // Initializes the task
        reservationsListTask.initializeReservationsListTask(sInstance, httpURL);

        // Runs the task.
        sInstance.mReservationsListThreadPool.execute(reservationsListTask.getReservationsListTaskRunnable());

        // Returns a task object, either newly-created or one from the task pool
        return reservationsListTask;
    }
}
