/*
 * Runs transaction-history requests on a shared pool of up to eight background threads and carries
 * their outcomes back to the main thread. loadTransactionHistory takes a task from the reuse queue
 * or builds one, hands it the url and this manager, and submits its runnable. The runnable reports
 * each state through handleState, which posts the task to a main-looper Handler. That handler
 * calls the task's completed or failed callback and drops the started message.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;

import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TransactionHistoryTaskManager {

    /**
     * Core and maximum sizes are equal and the work queue is unbounded, so the pool never grows
     * past eight threads and further requests wait in the queue.
     */
    private static final int CORE_POOL_SIZE = 8;
    // Sets the maximum number of threads in the thread pool
    private static final int MAXIMUM_POOL_SIZE = 8;
    // Sets the amount of time an idle thread waits before terminating
    private static final int KEEP_ALIVE_TIME = 1;
    // Sets the Time Unit to seconds
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    private final BlockingQueue<Runnable> mTransactionHistoryWorkQueue;
    /**
     * Tasks waiting for reuse. A task polled from here keeps the card number, password, page,
     * order, listener and language it was built with; loadTransactionHistory sets only its url and
     * manager again.
     */
    private final Queue<TransactionHistoryTask> mTransactionHistoryTaskWorkQueue;
    private final ThreadPoolExecutor mTransactionHistoryThreadPool;
    private static TransactionHistoryTaskManager sInstance = null;
    static final int TASK_COMPLETED = 1;
    static final int TASK_FAILED = 2;
    static final int TASK_STARTED = 0;
    private Handler mHandler;

    // Creates the single shared instance
    static {
        // Built when the class loads, so getInstance never returns null and loadTransactionHistory
        // can use sInstance without any setup call.
        sInstance = new TransactionHistoryTaskManager();
    }

    public TransactionHistoryTaskManager() {
        mTransactionHistoryWorkQueue = new LinkedBlockingQueue<Runnable>();
        mTransactionHistoryTaskWorkQueue = new LinkedBlockingQueue<TransactionHistoryTask>();
        mTransactionHistoryThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE,       // Initial pool size
                MAXIMUM_POOL_SIZE,       // Max pool size
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                mTransactionHistoryWorkQueue);
        // Bound to the main looper, so the callbacks run on the UI thread whichever pool thread
        // sent the message; what carries the state and obj carries the task.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                TransactionHistoryTask transactionHistoryTask = (TransactionHistoryTask) inputMessage.obj;
                switch (inputMessage.what) {
                    case TASK_COMPLETED:
                        transactionHistoryTask.onBackgroundTaskCompleted();
                        break;
                    case TASK_FAILED:
                        transactionHistoryTask.onBackgroundTaskFailed();
                        break;
                    default:
                        // Started messages (0) end up here, and the base Handler does nothing with
                        // them.
                        super.handleMessage(inputMessage);
                }
            }
        };
    }

    public static TransactionHistoryTaskManager getInstance() {
        return sInstance;
    }

    /**
     * Every branch posts the same kind of message, with what set to the state and obj set to the
     * task.
     */
    public void handleState(TransactionHistoryTask task, int state) {
        switch (state) {
            case TASK_COMPLETED:
                Message completeMessage = mHandler.obtainMessage(state,
                        task);
                completeMessage.sendToTarget();
                break;
            case TASK_FAILED:
                Message failMessage = mHandler.obtainMessage(state,
                        task);
                failMessage.sendToTarget();
                break;
            default:
                Message defaultMessage = mHandler.obtainMessage(state,
                        task);
                defaultMessage.sendToTarget();
                break;
        }
    }

    public static TransactionHistoryTask loadTransactionHistory(String libCardNo,
                                                                String password, int page, String orderBy, String url, Fragment fragment, String lang) {
        // poll returns null when the queue is empty; a new task is then built, with the int page
        // turned into text, e.g. 3 becomes "3".
        TransactionHistoryTask transactionHistoryTask = sInstance.mTransactionHistoryTaskWorkQueue.poll();
        if (transactionHistoryTask == null) {
            transactionHistoryTask = new TransactionHistoryTask(libCardNo, password, "" + page, orderBy, fragment, lang);
        }
        // Must come before execute: the runnable reads the url, and handleState and the thread
        // setters need the manager.
        transactionHistoryTask.initializeItemCopiesTask(sInstance, url);
        sInstance.mTransactionHistoryThreadPool.execute(transactionHistoryTask.getTransactionHistoryTaskRunnable());
        return transactionHistoryTask;
    }
}
