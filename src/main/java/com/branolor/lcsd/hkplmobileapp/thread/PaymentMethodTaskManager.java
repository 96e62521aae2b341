/*
 * Runs payment-method tasks on a fixed pool of worker threads and hands their outcomes back to the
 * main thread. startPaymentMethodTask prepares a task, sets its url and submits its runnable. The
 * runnable reports states through the task to handleState, which posts a Message to a Handler on
 * the main Looper, where completed and failed states become listener callbacks. The pool records
 * which worker threads are mid-task so cancelAll can interrupt them, and removePaymentMethodTask
 * stops a single task. One instance is created in a static initializer and shared through
 * getInstance.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;

import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PaymentMethodTaskManager {	
	
	/**
	 * Same numbers the runnable and PaymentMethodTask.handleTaskState use; they double as
	 * Message.what codes in the Handler.
	 */
	static final int TASK_STARTED=0,TASK_COMPLETED=1,TASK_FAILED=2;    
    /**
     * Core and maximum sizes are equal and the work queue has no bound, so at most eight tasks run
     * at once and the rest wait in mAccountWorkQueue.
     */
    private static final int CORE_POOL_SIZE = 8;
    private static final int MAXIMUM_POOL_SIZE = 8;
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;    
    
    private final BlockingQueue<Runnable> mAccountWorkQueue =
            new LinkedBlockingQueue<Runnable>();    
    /**
     * Polled by the start methods for a task to reuse before constructing a new one.
     */
    private final Queue<PaymentMethodTask> mAccountTaskWorkQueue =
            new LinkedBlockingQueue<PaymentMethodTask>();
    
    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    private final ThreadPoolExecutor mAccountThreadPool;    
    /**
     * Workers currently inside a task; guarded by its own monitor, added to in beforeExecute and
     * removed from in afterExecute.
     */
    private final Set<Thread> mRunningThreads = new HashSet<Thread>();
    private static PaymentMethodTaskManager sInstance = null;
   
    static {
        sInstance = new PaymentMethodTaskManager();
    }
    
    private PaymentMethodTaskManager() {
   	
        mAccountThreadPool = new ThreadPoolExecutor(
            CORE_POOL_SIZE,           
            MAXIMUM_POOL_SIZE,
            KEEP_ALIVE_TIME,
            KEEP_ALIVE_TIME_UNIT,
            mAccountWorkQueue) {
            @Override
            protected void beforeExecute(Thread t, Runnable r) {
                synchronized (mRunningThreads) {
                    mRunningThreads.add(t);
                }
            }

            @Override
            protected void afterExecute(Runnable r, Throwable t) {
                synchronized (mRunningThreads) {
                    // afterExecute runs on the same worker that ran the task, so the current
                    // thread is the one beforeExecute added.
                    mRunningThreads.remove(Thread.currentThread());
                }
            }
        };
    }
    
    public static PaymentMethodTaskManager getInstance() {
    	return sInstance;  	
    }	
    	
    /**
     * Bound to the main Looper, so listener callbacks run on the UI thread whichever worker posted
     * the state.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        /*
         * handleMessage() defines the operations to perform when
         * the Handler receives a new Message to process.
         */
        @Override
        public void handleMessage(Message inputMessage) {
        	
        	PaymentMethodTask PaymentMethodTask = (PaymentMethodTask) inputMessage.obj;
        	switch (inputMessage.what) {       
        
                case TASK_COMPLETED:
                	PaymentMethodTask.onBackgroundTaskCompleted();
	            break;
	                       
                case TASK_FAILED:
                    PaymentMethodTask.onBackgroundTaskFailed();
                break;
                
                // TASK_STARTED and unknown codes land here; the base Handler does nothing with
                // them, so the start produces no listener callback.
                default:
                super.handleMessage(inputMessage);
	
        }        	
  
        }};

    /**
     * Every state, known or not, is posted the same way with the task as obj; the choice of
     * callback happens only in handleMessage.
     */
    public void handleState(PaymentMethodTask PaymentMethodTask, int state) {
    
        switch (state) {
        
    	case TASK_FAILED:
    	
            mHandler.obtainMessage(state, PaymentMethodTask).sendToTarget();        
    	break;

        case TASK_STARTED:     	
        	mHandler.obtainMessage(state, PaymentMethodTask).sendToTarget();
        break;
    	
        case TASK_COMPLETED:
        	mHandler.obtainMessage(state, PaymentMethodTask).sendToTarget();    
        break;

    	default:
    	
    	mHandler.obtainMessage(state, PaymentMethodTask).sendToTarget();
    	
        }      
    }

    /**
     * Runnables still waiting in the queue are removed from the pool. Running ones have already
     * been taken from it and are reached through their worker threads. The snapshot avoids
     * iterating a queue that workers are draining.
     */
    public static void cancelAll() {    
        // Snapshot slots the queue does not fill stay null and are passed over by the instanceof
        // test below.
        Runnable[] runnableArray = new Runnable[sInstance.mAccountWorkQueue.size()];
        sInstance.mAccountWorkQueue.toArray(runnableArray);
        int len = runnableArray.length;        
        synchronized (sInstance) {
        	
            for (int i = 0; i < len; i++) {
                // The queue holds the tasks' runnables, not the tasks themselves
                if (!(runnableArray[i] instanceof PaymentMethodTaskRunnable)) {
                    continue;
                }
                // ThreadPoolExecutor.remove drops the runnable only while it is still queued and
                // returns false once a worker has taken it.
                sInstance.mAccountThreadPool.remove(runnableArray[i]);
                Thread thread = ((PaymentMethodTaskRunnable) runnableArray[i]).mAccountTask.mThreadThis;
                if (null != thread) {
                    thread.interrupt();
                }
            }
            // Taken inside the sInstance lock; beforeExecute and afterExecute take only
            // mRunningThreads, so this nesting adds no opposite lock order. The runnable tests the
            // interrupt flag once, before building its request.
            synchronized (sInstance.mRunningThreads) {
                for (Thread running : sInstance.mRunningThreads) {
                    running.interrupt();
                }
            }
        }
    }
    /*
     * Stops a task's Thread and removes it from the thread pool
     */
    public static void removePaymentMethodTask(PaymentMethodTask PaymentMethodTask, String libCardNo) {

        // Acts only when the task's card number equals libCardNo; a null task or a mismatch leaves
        // everything running.
        if ((PaymentMethodTask != null) && PaymentMethodTask.getLibCardNo().equals(libCardNo)) {
        	
            synchronized (sInstance) {
            	
                // Null when the runnable has not started yet or has already finished, in which
                // case only the queue removal below has an effect.
                Thread thread = PaymentMethodTask.getCurrentThread();
                if (null != thread)
                    thread.interrupt();
            }
            
            sInstance.mAccountThreadPool.remove(PaymentMethodTask.getPaymentMethodTaskRunnable());
        }
    }
    
    static public PaymentMethodTask startPaymentMethodTask(Context context, String users, String passwords, String languages, String libCardNo, Activity mActivity) {
    	
    	// A polled task keeps its earlier card number, password, language and listener; users,
    	// passwords and languages apply only to a newly built task.
    	PaymentMethodTask PaymentMethodTask = sInstance.mAccountTaskWorkQueue.poll();
        if (null == PaymentMethodTask) {
            PaymentMethodTask = new PaymentMethodTask(context, users, passwords, languages, mActivity);
        }           
        // Must come before execute, because the runnable reads getUrl when it builds the post.
        PaymentMethodTask.initializeAccountTask(sInstance, libCardNo);
        
        sInstance.mAccountThreadPool.execute(PaymentMethodTask.getPaymentMethodTaskRunnable());
        // The caller keeps the task so it can later pass it to removePaymentMethodTask.
        return PaymentMethodTask;
    }
    
    /**
     * Fragment counterpart of the method above; the fragment becomes the listener of a newly built
     * task.
     */
    static public PaymentMethodTask startPaymentMethodTask(Context context, String users, String passwords, String languages, String libCardNo, Fragment mFragment) {
    	
        PaymentMethodTask PaymentMethodTask = sInstance.mAccountTaskWorkQueue.poll();
        if (null == PaymentMethodTask) {
        	PaymentMethodTask = new PaymentMethodTask(context, users, passwords, languages, mFragment);
        }     
        PaymentMethodTask.initializeAccountTask(sInstance, libCardNo);        
        sInstance.mAccountThreadPool.execute(PaymentMethodTask.getPaymentMethodTaskRunnable());
        return PaymentMethodTask;
    }
    
}
