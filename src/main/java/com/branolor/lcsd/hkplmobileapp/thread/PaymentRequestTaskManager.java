/*
 * Runs payment request tasks on a shared pool of eight threads and relays each outcome back to the
 * main thread. startPaymentRequestTask takes a task from the reuse queue or builds a new one,
 * binds it to this singleton and the request URL, and submits its runnable to the pool. Worker
 * code reports a state code through handleState, which posts a Message to a Handler on the main
 * looper; that Handler calls the task's completed or failed callback, so listeners run on the UI
 * thread. cancelAll drops runnables still waiting in the queue, and removePaymentRequestTask also
 * interrupts a running task.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;

import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PaymentRequestTaskManager {
    /**
     * These codes travel as Message.what, and the runnable reports the same numbers, so both sets
     * must stay equal or results reach the wrong callback.
     */
    static final int TASK_STARTED = 0;
    static final int TASK_COMPLETED = 1;
    static final int TASK_FAILED = 2;
    private static int NUMBER_OF_CORES =
            Runtime.getRuntime().availableProcessors();
    
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    
    /**
     * Core size equals maximum size, so the pool holds at most eight threads; with an unbounded
     * LinkedBlockingQueue, extra submissions wait in the queue instead of adding threads, and the
     * keep-alive time has no effect.
     */
    private static final int CORE_POOL_SIZE = 8;
    
    private static final int MAXIMUM_POOL_SIZE = 8;
    
    /**
     * Built eagerly when the class loads, so every static method works without a prior getInstance
     * call.
     */
    private static PaymentRequestTaskManager sInstance = new PaymentRequestTaskManager();
    
    /**
     * The start methods poll this queue for a task to reuse before building a new one.
     */
    private final Queue<PaymentRequestTask> mAccountTaskWorkQueue;
    private final ThreadPoolExecutor mAccountThreadPool;
    /**
     * Backing queue of the executor; cancelAll snapshots it to find runnables that have not
     * started.
     */
    private final BlockingQueue<Runnable> mAccountWorkQueue;
    
    private Handler mHandler;

    private PaymentRequestTaskManager() {
        
        mAccountWorkQueue = new LinkedBlockingQueue<Runnable>();
        
        mAccountTaskWorkQueue = new LinkedBlockingQueue<PaymentRequestTask>();
        
        mAccountThreadPool = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT,
                mAccountWorkQueue);
        // Bound to the main looper, so handleMessage runs on the UI thread no matter which pool
        // thread posted the message.
        mHandler = new Handler(Looper.getMainLooper()) {
            /*
             * handleMessage() defines the operations to perform when the
             * Handler receives a new Message to process.
             */
            @Override
            public void handleMessage(Message inputMessage) {
                // Gets the task from the incoming Message object.
                PaymentRequestTask accountTask = (PaymentRequestTask) inputMessage.obj;
                // TASK_STARTED falls to the default branch, so a started report reaches no
                // listener.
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
    public void handleState(PaymentRequestTask accountTask, int state) {
        // Each branch posts the same message, with the state as what and the task as obj; the
        // Handler's switch is where the states differ.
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

    public static PaymentRequestTaskManager getInstance() {
        return sInstance;
    }
    
    /**
     * Removes the queued entries from the pool while holding the manager lock.
     */
    public static void cancelAll() {
        // The queue is copied first so removal does not walk the queue it changes; a runnable
        // already running is no longer queued and keeps running.
        Runnable[] taskArray = sInstance.mAccountWorkQueue.toArray(new Runnable[0]);
        int taskArraylen = taskArray.length;

        // Holds the same monitor as removePaymentRequestTask, so a cancel and a removal do not
        // interleave.
        synchronized (sInstance) {
            for (int i = 0; i < taskArraylen; i++) {
                sInstance.mAccountThreadPool.remove(taskArray[i]);
            }
        }
    }
    
    public static void removePaymentRequestTask(PaymentRequestTask pTask, String libCardNo) {
        if (pTask == null) {
            return;
        } else {
            // Acts only when the task's card number matches; a null card number on the task throws
            // NullPointerException here.
            if (pTask.getLibCardNo().equals(libCardNo)) {
                PaymentRequestTask accountTask = pTask;

                synchronized (sInstance) {
                    Thread thread = accountTask.getCurrentThread();
                    if (null != thread) {
                        // The runnable checks the interrupt flag once, before it builds the
                        // request, so an interrupt after that point does not skip the request.
                        thread.interrupt();
                    }
                }
                // Has effect only while the runnable still waits in the queue.
                sInstance.mAccountThreadPool.remove(accountTask.getPaymentRequestTaskRunnable());
            }
        }
    }

    public static PaymentRequestTask startPaymentRequestTask(Context context, String libCardNo, String password, String language,
    		String requestUrl, Activity activity, String paymentmethod, String paymentData, String orderList) {
    	
        // poll returns null on an empty queue, which leads to a new task; a reused task keeps its
        // earlier arguments and only receives the new URL below.
        PaymentRequestTask accountTask = sInstance.mAccountTaskWorkQueue.poll();

        if (null == accountTask) {
        	accountTask = new PaymentRequestTask(context, libCardNo, password, language, activity, paymentmethod, paymentData, orderList);
        }
        // Must precede execute, because the runnable reads the URL and reports through the manager
        // set here.
        accountTask.initializeAccountTask(sInstance, requestUrl);

        // If all eight threads are busy, the runnable waits in mAccountWorkQueue until one frees
        // up.
        sInstance.mAccountThreadPool.execute(accountTask.getPaymentRequestTaskRunnable());
        return accountTask;
    }

    /**
     * Same flow as the Activity overload, with a Fragment as the task's listener.
     */
    public static PaymentRequestTask startPaymentRequestTask(Context context, String libCardNo, String password, String language,
    		String requestUrl, Fragment fragment, String paymentmethod, String paymentData, String orderList) {
    	
        PaymentRequestTask accountTask = sInstance.mAccountTaskWorkQueue.poll();

        if (null == accountTask) {
        	accountTask = new PaymentRequestTask(context, libCardNo, password, language, fragment, paymentmethod, paymentData, orderList);
        }
        accountTask.initializeAccountTask(sInstance, requestUrl);

        sInstance.mAccountThreadPool.execute(accountTask.getPaymentRequestTaskRunnable());
        return accountTask;
    }
}
