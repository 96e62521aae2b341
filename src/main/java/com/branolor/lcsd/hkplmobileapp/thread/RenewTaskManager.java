package com.branolor.lcsd.hkplmobileapp.thread;

import android.annotation.SuppressLint;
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
 * Singleton that runs renewal runnables on a pool and posts their states to the main thread.
 */
public class RenewTaskManager {
    static final int TASK_STARTED = 0;
    static final int TASK_COMPLETED = 1;
    static final int TASK_FAILED = 2;

    /**
     * Core and maximum sizes are both 8, so the one-second keep-alive never retires threads and
     * the pool stays at 8.
     */
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT;
    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = 8;
    private static final int MAXIMUM_POOL_SIZE = 8;
    private final BlockingQueue<Runnable> mRenewWorkQueue;
    private final Queue<RenewTask> mRenewTaskWorkQueue;
    private final ThreadPoolExecutor mRenewThreadPool;
    static {
        KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    }


    private static RenewTaskManager sInstance = null;

    static {
        // Created when the class loads, so getInstance never returns null.
        sInstance = new RenewTaskManager();
    }

    private RenewTaskManager() {

        // Unbounded queue. With all 8 threads busy, further requests wait instead of being
        // rejected.
        mRenewWorkQueue = new LinkedBlockingQueue<Runnable>();

        // startRenewTask only polls this queue. A task found here is reused with the inputs it was
        // built with.
        mRenewTaskWorkQueue = new LinkedBlockingQueue<RenewTask>();
        mRenewThreadPool = new ThreadPoolExecutor(
                CORE_POOL_SIZE,       // Initial pool size
                MAXIMUM_POOL_SIZE,       // Max pool size
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                mRenewWorkQueue);
    }

    public static RenewTaskManager getInstance() {

        return sInstance;
    }

    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever worker posts them.
     * TASK_STARTED falls to the default case and has no effect.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message inputMessage) {

            RenewTask renewTask = (RenewTask) inputMessage.obj;

            switch (inputMessage.what) {

                case TASK_COMPLETED:
                    renewTask.onBackgroundTaskCompleted();
                    break;
                case TASK_FAILED:
                    renewTask.onBackgroundTaskFailed();
                    break;
                default:
                    super.handleMessage(inputMessage);
            }
        }

    };

    // Posts the task's state to the main thread handler
    public void handleState(RenewTask renewTask, int state) {
        // Every state, including started, is posted unchanged for the handler to sort out.
        switch (state) {
            case TASK_COMPLETED:
                mHandler.obtainMessage(state, renewTask).sendToTarget();
                break;
            case TASK_FAILED:
                mHandler.obtainMessage(state, renewTask).sendToTarget();
                break;

            default:
                mHandler.obtainMessage(state, renewTask).sendToTarget();
                break;
        }
    }


    public static void cancelAll() {

    /*
     * Creates an array of tasks that's the same size as the
     * thread pool work queue
     */
        Runnable[] taskArray = new Runnable[sInstance.mRenewWorkQueue.size()];

        // Populates the array with the entries in the queue
        taskArray = sInstance.mRenewWorkQueue.toArray(taskArray);

        // Stores the array length in order to iterate over the array
        int taskArraylen = taskArray.length;

        /*
         * locks on the singleton to ensure that other processes aren't mutating Threads, then
         * iterates over the array of waiting runnables and removes each from the pool.
         */
        synchronized (sInstance) {

            // Iterates over the array of tasks
            for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {

                // A waiting runnable has no thread yet, so it is dropped from the pool queue
                sInstance.mRenewThreadPool.remove(taskArray[taskArrayIndex]);
            }
        }
    }

    /**
     * Acts only when the task belongs to the given card number. A task whose card number is null
     * throws NullPointerException here.
     */
    static public void removeRenewTask(RenewTask renewTask,String LibCardNo) {
        if (renewTask!=null&&renewTask.getLibCardNo().equals(LibCardNo))
        {
            synchronized (sInstance) {

                Thread thisThread = renewTask.getCurrentThread();
                if (null != thisThread)
                    thisThread.interrupt();
            }
            // remove only drops the runnable if it is still waiting in the queue; a running one is
            // left to the interrupt above.
            sInstance.mRenewThreadPool.remove(renewTask.getRenewTaskRunnable());
        }
    }

    static public RenewTask startRenewTask(String libCardNo, String password, String groupRenewal, List<String> renewBarcode, String renewPageItemsList, String language, String url, Activity a, String confirmRenewOverdue) {


        // When a queued task is reused, every argument except url is ignored.
        RenewTask renewTask = sInstance.mRenewTaskWorkQueue.poll();                   // Reuses a queued renewTask if there is one

        if (null == renewTask) {
            renewTask = new RenewTask(libCardNo, password, groupRenewal, renewBarcode, renewPageItemsList, language, a, confirmRenewOverdue);
        }
        renewTask.initializeRenewTask(sInstance, url);
        // The unbounded queue means execute does not reject while the pool is running.
        sInstance.mRenewThreadPool.execute(renewTask.getRenewTaskRunnable());                 // Launch the chosen renewTask

        return renewTask;
    }

    /**
     * Same as the Activity version, except a newly built task uses the Fragment as its listener.
     */
    static public RenewTask startRenewTask(String libCardNo, String password, String groupRenewal, List<String> renewBarcode, String renewPageItemsList, String language, String url, Fragment f, String confirmRenewOverdue) {


        RenewTask renewTask = sInstance.mRenewTaskWorkQueue.poll();                   // Reuses a queued renewTask if there is one

        if (null == renewTask) {
            renewTask = new RenewTask(libCardNo, password, groupRenewal, renewBarcode, renewPageItemsList, language, f, confirmRenewOverdue);
        }
        renewTask.initializeRenewTask(sInstance, url);

        sInstance.mRenewThreadPool.execute(renewTask.getRenewTaskRunnable());                 // Launch the chosen renewTask

        return renewTask;
    }
}
