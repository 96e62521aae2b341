/*
 * Singleton that runs account requests on a fixed pool of eight threads and relays their progress
 * to the main thread. startAccountTask takes an AccountTask, points it at this manager and the
 * URL, and queues its runnable. The runnable reports states through the task into handleState,
 * which posts a message to a main-looper Handler that calls the task's completed or failed
 * callback. cancelAll drops runnables still waiting, and removeAccountTask interrupts and dequeues
 * one task.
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

public class AccountTaskManager {

    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    /**
     * With core and maximum both eight, the one-second keep-alive never applies, as only threads
     * above the core size time out.
     */
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    /**
     * The work queue is unbounded, so the pool never grows past eight threads; a ninth request
     * waits in mAccountWorkQueue until one frees.
     */
    private static final int CORE_POOL_SIZE = 8;
    private static final int MAXIMUM_POOL_SIZE = 8;
    private static AccountTaskManager sInstance = null;
    private final BlockingQueue<Runnable> mAccountWorkQueue;
    private final Queue<AccountTask> mAccountTaskWorkQueue;
    private final ThreadPoolExecutor mAccountThreadPool;

    /**
     * Used as Message.what; the Handler has no case for TASK_STARTED, so those messages reach the
     * default Handler.handleMessage, which does nothing.
     */
    static final int TASK_STARTED = 0;
    static final int TASK_COMPLETED = 1;
    static final int TASK_FAILED = 2;
    private Handler mHandler;

    private AccountTaskManager() {
        mAccountWorkQueue = new LinkedBlockingQueue<Runnable>();
        mAccountTaskWorkQueue = new LinkedBlockingQueue<AccountTask>();
        mAccountThreadPool = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT,
                mAccountWorkQueue);

        // Bound to the main looper, so callbacks run on the UI thread whichever pool thread posted
        // them.
        mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message inputMessage) {
             AccountTask task = (AccountTask) inputMessage.obj;
                switch (inputMessage.what) {
                    case TASK_COMPLETED:
                        task.onBackgroundTaskCompleted();
                        break;
                    case TASK_FAILED:
                        task.onBackgroundTaskFailed();
                        break;
                    default:
                        super.handleMessage(inputMessage);
                }
            }
        };
}

    static {
        // Created once at class load, so getInstance needs no lock and never returns null.
        sInstance = new AccountTaskManager();
}

public static AccountTaskManager getInstance() {
    return sInstance;
}


    /**
     * Every state, started included, is posted with the task as obj; the Handler decides what to
     * do with it.
     */
    public void handleState(AccountTask task, int state) {
        switch (state) {
            case TASK_COMPLETED:
                mHandler.obtainMessage(state,task).sendToTarget();
                break;
            case TASK_FAILED:
                mHandler.obtainMessage(state,task).sendToTarget();
                break;
            default:
                mHandler.obtainMessage(state,task).sendToTarget();
                return;
        }
    }
    public static void cancelAll() {
        // If the queue shrinks between size and toArray, trailing slots stay null, which the loop
        // skips.
        Runnable[] taskArray = new Runnable[sInstance.mAccountWorkQueue.size()];
        taskArray = sInstance.mAccountWorkQueue.toArray(taskArray);
        int taskArraylen = taskArray.length;
        synchronized (sInstance) {
            // Only runnables still waiting are removed; running ones continue, and removed tasks
            // never report a state, so their listeners get no callback.
            for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {
                Runnable runnable = taskArray[taskArrayIndex];
                if (null != runnable) {
                    sInstance.mAccountThreadPool.remove(runnable);
                }
            }
        }
    }

    /**
     * Acts only when the task's card number equals libCardNo. It interrupts the running thread
     * under the singleton's lock, the same one setCurrentThread takes, then drops the runnable if
     * it is still queued.
     */
    public static void removeAccountTask(AccountTask AccountTask, String libCardNo) {
        if (null == AccountTask) {
            return;
        }
        if (AccountTask.getLibCardNo().equals(libCardNo)) {
            synchronized (sInstance) {
                Thread thread = AccountTask.getCurrentThread();
                if (null != thread) {
                    thread.interrupt();
                }
            }
            sInstance.mAccountThreadPool.remove(AccountTask.getAccountTaskRunnable());
        }
    }

    /**
     * The listener must implement AccountTaskInterface; the returned task can later be passed to
     * removeAccountTask.
     */
    public static AccountTask startAccountTask(String libCardNo, String password, String language, String url, Activity listener) {
        AccountTask AccountTask = sInstance.mAccountTaskWorkQueue.poll();
        if (null == AccountTask) {
            AccountTask = new AccountTask(libCardNo, password, language, listener);
        }
        AccountTask.initializeAccountTask(sInstance, url);
        sInstance.mAccountThreadPool.execute(AccountTask.getAccountTaskRunnable());
        return AccountTask;
    }
    public static AccountTask startAccountTask(String libCardNo, String password, String language, String url, Fragment listener) {
        AccountTask AccountTask = sInstance.mAccountTaskWorkQueue.poll();
        if (null == AccountTask) {
            AccountTask = new AccountTask(libCardNo, password, language, listener);
        }
        AccountTask.initializeAccountTask(sInstance, url);
        sInstance.mAccountThreadPool.execute(AccountTask.getAccountTaskRunnable());
        return AccountTask;
    }
}
