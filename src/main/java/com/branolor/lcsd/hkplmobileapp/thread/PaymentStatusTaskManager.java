/*
 * Runs payment status queries on a pool of eight threads and delivers each outcome on the main
 * thread. startPaymentStatusTask reuses a queued task or builds one, binds it to this singleton
 * and the URL, then submits its runnable. A task reports through handleState, which wraps the task
 * and state code in a Message for a Handler on the main looper; that Handler calls the task's
 * completion or failure callback. cancelAll removes runnables still waiting, and
 * removePaymentStatusTask also interrupts the thread recorded on a matching task.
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

public class PaymentStatusTaskManager {
    /**
     * These codes are the Message.what values the Handler switches on;
     * PaymentStatusTask.handleTaskState maps onto the same constants.
     */
    static final int TASK_STARTED = 0;
    static final int TASK_COMPLETED = 1;
    static final int TASK_FAILED = 2;
    private static int NUMBER_OF_CORES =
            Runtime.getRuntime().availableProcessors();
    
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    
    /**
     * With core size equal to maximum size and an unbounded queue, the pool stays at eight threads
     * and extra work waits, so the keep-alive setting has no effect.
     */
    private static final int CORE_POOL_SIZE = 8;
    
    private static final int MAXIMUM_POOL_SIZE = 8;
    
    /**
     * Created when the class loads; PaymentStatusTask locks this instance when it reads or writes
     * its current thread.
     */
    private static PaymentStatusTaskManager sInstance = new PaymentStatusTaskManager();
    
    /**
     * Polled by the start methods for a task to reuse.
     */
    private final Queue<PaymentStatusTask> mAccountTaskWorkQueue;
    private final ThreadPoolExecutor mAccountThreadPool;
    /**
     * The executor's queue of runnables that have not started; cancelAll removes them from here.
     */
    private final BlockingQueue<Runnable> mAccountWorkQueue;
    
    private Handler mHandler;

    private PaymentStatusTaskManager() {
        
        mAccountWorkQueue = new LinkedBlockingQueue<Runnable>();
        
        mAccountTaskWorkQueue = new LinkedBlockingQueue<PaymentStatusTask>();
        
        mAccountThreadPool = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT,
                mAccountWorkQueue);
        // The main looper makes the listener callbacks run on the UI thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            /*
             * handleMessage() defines the operations to perform when the
             * Handler receives a new Message to process.
             */
            @Override
            public void handleMessage(Message inputMessage) {
                // Gets the task from the incoming Message object.
                PaymentStatusTask accountTask = (PaymentStatusTask) inputMessage.obj;
                // TASK_STARTED reaches the default branch and calls no task method.
                switch (inputMessage.what) {
                    // The task is done
                    case TASK_COMPLETED:
                        accountTask.onBackgroundTaskCompleted();
                        break;

                    case TASK_FAILED:
                        accountTask.onBackgroundTaskFailed();
                        break;

                    default:
                        // Otherwise, calls the super method
                        super.handleMessage(inputMessage);
                }
            }
        };
    }

/**
  * Handles state messages for a particular task object
  * @param accountTask A task object
  * @param state The state of the task
  */
    public void handleState(PaymentStatusTask accountTask, int state) {
        // Each state posts the same message; only the Handler tells the states apart.
        switch (state) {
            case TASK_COMPLETED:
                mHandler.obtainMessage(state, accountTask).sendToTarget();
                break;

            case TASK_FAILED:
                mHandler.obtainMessage(state, accountTask).sendToTarget();
                break;
            default:
                mHandler.obtainMessage(state, accountTask).sendToTarget();
                break;
        }
    }

    public static PaymentStatusTaskManager getInstance() {
        return sInstance;
    }
    
    /**
     * Removes the runnables still waiting on the work queue from the pool under the manager lock.
     */
    public static void cancelAll() {
        // The array is sized to the queue, but toArray returns a larger new array if the queue
        // grows meanwhile, so the length is read from the returned array.
        Runnable[] taskArray = new Runnable[sInstance.mAccountWorkQueue.size()];

        taskArray = sInstance.mAccountWorkQueue.toArray(taskArray);

        int taskArraylen = taskArray.length;

        // Uses the same monitor that guards each task's current thread.
        synchronized (sInstance) {
            for (int i = 0; i < taskArraylen; i++) {
                sInstance.mAccountThreadPool.remove(taskArray[i]);
            }
        }
    }
    
    public static void removePaymentStatusTask(PaymentStatusTask pTask, String libCardNo) {
        if (pTask == null) {
            return;
        } else {
            // Acts only on a matching card number; a null card number on the task throws
            // NullPointerException.
            if (pTask.getLibCardNo().equals(libCardNo)) {
                PaymentStatusTask accountTask = pTask;

                synchronized (sInstance) {
                    // The getter locks the same singleton again, which Java's reentrant locks
                    // allow.
                    Thread thread = accountTask.getCurrentThread();
                    if (null != thread) {
                        thread.interrupt();
                    }
                }
                // Takes effect only if the runnable has not yet left the queue.
                sInstance.mAccountThreadPool.remove(accountTask.getPaymentStatusTaskRunnable());
            }
        }
    }
    
    public static PaymentStatusTask startPaymentStatusTask(String libCardNo, String password, String language, String requestUrl, Activity activity, String i_webtoken, String i_txID) {
        // A null poll leads to a new task; a reused task keeps its earlier card number, token and
        // transaction ID, and only its URL changes.
        PaymentStatusTask accountTask = sInstance.mAccountTaskWorkQueue.poll();

        if (null == accountTask) {
        	accountTask = new PaymentStatusTask(libCardNo, password, language, activity, i_webtoken, i_txID);
        }
        // Sets the URL and manager before submission so the runnable reads them.
        accountTask.initializeAccountTask(sInstance, requestUrl);

        // Runs at once on a free thread, or waits in mAccountWorkQueue while all eight are busy.
        sInstance.mAccountThreadPool.execute(accountTask.getPaymentStatusTaskRunnable());
        return accountTask;
    }
    
    /**
     * Same flow as the Activity overload; the Fragment becomes the listener and supplies the
     * Activity.
     */
    public static PaymentStatusTask startPaymentStatusTask(String libCardNo, String password, String language, String requestUrl, Fragment fragment,  String i_webtoken, String i_txID) {
        PaymentStatusTask accountTask = sInstance.mAccountTaskWorkQueue.poll();

        if (null == accountTask) {
        	accountTask = new PaymentStatusTask(libCardNo, password, language, fragment, i_webtoken, i_txID);
        }
        accountTask.initializeAccountTask(sInstance, requestUrl);

        sInstance.mAccountThreadPool.execute(accountTask.getPaymentStatusTaskRunnable());
        return accountTask;
    }
}
