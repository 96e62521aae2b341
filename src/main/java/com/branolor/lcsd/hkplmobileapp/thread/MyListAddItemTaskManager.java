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
 * Singleton that runs add-to-list requests on a fixed pool and delivers each outcome on the main
 * thread.
 */
public class MyListAddItemTaskManager
{
    static final int TASK_STARTED = 0;
    static final int TASK_COMPLETED = 1;
    static final int TASK_FAILED = 2;

    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT;
    private final BlockingQueue<Runnable> mSimpleSearchWorkQueue;
    private final Queue<MyListAddItemTask> mMyListAddItemTaskWorkQueue;
    private final ThreadPoolExecutor mMyListThreadPool;
    private static MyListAddItemTaskManager sInstance = null;
    /**
     * Core and maximum are equal and the work queue is unbounded, so the pool stays at eight
     * threads and further requests wait. The keep-alive time therefore never retires a thread.
     */
    private static final int CORE_POOL_SIZE = 8;
    private static final int MAXIMUM_POOL_SIZE = 8;
    private Handler mHandler;

    /**
     * Static initializers run in textual order, so this block must stay below the sInstance = null
     * declaration or that line would overwrite the instance. KEEP_ALIVE_TIME_UNIT must be set
     * before the constructor passes it to the executor.
     */
    static
    {
        // The time unit for "keep alive" is in seconds
        KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

        // Creates a single static instance of ThreadPool
        sInstance = new MyListAddItemTaskManager();
    }

    private MyListAddItemTaskManager()
    {

        // Instantiates the queue of Runnables as a LinkedBlockingQueue
        mSimpleSearchWorkQueue = new LinkedBlockingQueue<Runnable>();

        // Instantiates an array to store running tasks
        mMyListAddItemTaskWorkQueue = new LinkedBlockingQueue<MyListAddItemTask>();

        // Creates a thread pool manager
        mMyListThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, // Initial
                            // pool
                            // size
                        MAXIMUM_POOL_SIZE, // Max pool size
                        KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mSimpleSearchWorkQueue);

        // Bound to the main looper so listener callbacks may touch the UI.
        mHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                MyListAddItemTask task = (MyListAddItemTask) msg.obj;

                // Started messages fall through to the default branch and are ignored.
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

    public static MyListAddItemTaskManager getInstance()
    {

        return sInstance;
    }

    /**
     * Every state, including started, is posted to the main thread. Only completed and failed
     * cause a callback.
     */
    public void handleState(MyListAddItemTask task, int state)
    {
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

    public static void cancelAll()
    {
        /*
         * Creates an array of tasks that's the same size as the task work queue
         */
        int size = sInstance.mMyListAddItemTaskWorkQueue.size();
        MyListAddItemTask[] taskArray = new MyListAddItemTask[size];
        // Populates the array with the task objects in the queue
        taskArray = sInstance.mMyListAddItemTaskWorkQueue.toArray(taskArray);

        // Stores the array length in order to iterate over the array
        int taskArraylen = taskArray.length;

        /*
         * Locks on the singleton to ensure that other processes aren't
         * mutating Threads, then iterates over the array of tasks and
         * interrupts the task's current Thread.
         */
        synchronized (sInstance)
        {
            // Iterates over the array of tasks
            for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++)
            {
                // Gets the task's current thread
                Thread thread = taskArray[taskArrayIndex].mThreadThis;

                // if the Thread exists, post an interrupt to it
                if (null != thread)
                {
                    thread.interrupt();
                }
            }
        }
    }


    /**
     * Starts a task that adds an item to a list.
     *
     * @param url The URL the request is posted to.
     *
     * @return The started task.
     */
    public static MyListAddItemTask startMyListAddItemTask(
                    String libCardNo,
                    String password,
                    String listName,
                    String newFlag,
                    String bibid,
                    String url,
                    Activity act)
    {

        // Gets a task from the pool of tasks, returning null if the pool is empty
        MyListAddItemTask myListAddItemTask =
                        sInstance.mMyListAddItemTaskWorkQueue.poll();

        // If the queue was empty, create a new task instead.
        if (null == myListAddItemTask)
        {
            myListAddItemTask = new MyListAddItemTask(libCardNo, password, listName, newFlag, bibid, act);
        }

        // Initializes the task
        myListAddItemTask.initializeMyListAddItemTask(sInstance, url);

        // Executes the task
        sInstance.mMyListThreadPool.execute(myListAddItemTask.getMyListAddItemTaskRunnable());

        // Returns the started task to the caller
        return myListAddItemTask;
    }
    
    public static MyListAddItemTask startMyListAddItemTask(
            String libCardNo,
            String password,
            String listName,
            String newFlag,
            String bibid,
            String url,
            Fragment fg)
{

        // Gets a task from the pool of tasks, returning null if the pool is empty
        MyListAddItemTask myListAddItemTask =
        sInstance.mMyListAddItemTaskWorkQueue.poll();

        // If the queue was empty, create a new task instead.
        if (null == myListAddItemTask)
        {
            myListAddItemTask = new MyListAddItemTask(libCardNo, password, listName, newFlag, bibid, fg);
        }

        // Initializes the task
        myListAddItemTask.initializeMyListAddItemTask(sInstance, url);

        // Executes the task
        sInstance.mMyListThreadPool.execute(myListAddItemTask.getMyListAddItemTaskRunnable());

        // Returns the started task to the caller
        return myListAddItemTask;
}

    /**
     * Does nothing for a null task or one owned by a different card number. The task's card number
     * must be non-null or equals throws.
     */
    public static void removeMyListAddItemTask(MyListAddItemTask sc, String libCardNo)
    {
        if(sc == null)
            return;

        if(!sc.getLibCardNo().equals(libCardNo))
            return;

        // Uses the same lock as getCurrentThread and setCurrentThread, so the thread cannot be
        // cleared between the read and the interrupt.
        synchronized(sInstance)
        {
            Thread t = sc.getCurrentThread();
            if(t != null)
                t.interrupt();
        }

        // remove only drops the runnable if it is still queued. A request that is already running
        // is reached only through the interrupt above.
        sInstance.mMyListThreadPool.remove(sc.getMyListAddItemTaskRunnable());
    }

}
