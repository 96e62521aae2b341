/*
 * Runs book dispenser HTTP tasks on a fixed pool of background threads and delivers their outcomes
 * back on the main thread. A start method takes a queued task or builds a new one, hands it this
 * manager and the request details, and submits its runnable to the pool. When the runnable
 * finishes, it reports a state through the task, which calls handleState here. handleState posts a
 * message to a main-looper Handler, which calls the task's completed or failed callback. Every
 * entry point goes through the single instance created when the class is loaded.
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

public class BookDispenserTaskManager {
    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    /**
     * Core and maximum sizes are both 8 and the work queue is unbounded, so at most eight tasks
     * run at once; further tasks wait in the queue instead of being rejected.
     */
    private static final int CORE_POOL_SIZE = 8;
    private static final int MAXIMUM_POOL_SIZE = 8;
    /**
     * Because core equals maximum and nothing here lets core threads time out, this keep-alive
     * never retires a pool thread.
     */
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    /**
     * Holds runnables waiting for a free pool thread; cancelAll reads it to find what can still be
     * withdrawn.
     */
    private final BlockingQueue<Runnable> mNewAdditionBookWorkQueue;
    /**
     * Each start method polls this queue for a task to reuse, and creates a new task when poll
     * returns null.
     */
    private final Queue<BookDispenserTask> mNewAdditionBookTaskWorkQueue;
    private final ThreadPoolExecutor mNewAdditionBookThreadPool;

    private static BookDispenserTaskManager sInstance = null;

    static {
        // Static initializers run in textual order, so KEEP_ALIVE_TIME_UNIT is already set here.
        // The constructor passes it to ThreadPoolExecutor, which cannot use a null unit, so the
        // field must stay declared above this block.
        sInstance = new BookDispenserTaskManager();
    }

    static final int TASK_STARTED = 0;
    static final int TASK_COMPLETED = 1;
    static final int TASK_FAILED = 2;

    private Handler mHandler;

    private BookDispenserTaskManager() {
        mNewAdditionBookWorkQueue = new LinkedBlockingQueue<Runnable>();
        mNewAdditionBookTaskWorkQueue = new LinkedBlockingQueue<BookDispenserTask>();
        mNewAdditionBookThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mNewAdditionBookWorkQueue);
        // Bound to the main looper, so task callbacks run on the UI thread whichever pool thread
        // reported them.
        mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message inputMessage) {
                // what carries the state and obj carries the task passed to handleState.
                // TASK_STARTED matches no case and goes to the base Handler, so it produces no
                // callback.
                BookDispenserTask receivedTask = (BookDispenserTask) inputMessage.obj;
                switch (inputMessage.what) {
                    case TASK_COMPLETED:
                        receivedTask.onBackgroundTaskCompleted();
                        break;
                    case TASK_FAILED:
                        receivedTask.onBackgroundTaskFailed();
                        break;
                    default:
                        super.handleMessage(inputMessage);
                }
            }
        };
    }

    public static BookDispenserTaskManager getInstance() {
        return sInstance;
    }

    /**
     * Called from a pool thread. Each state, including TASK_STARTED, becomes a message whose what
     * is the state and whose obj is the task, queued to the main-thread handler.
     */
    public void handleState(BookDispenserTask bookDispenserTask, int state) {
        switch (state) {
            case TASK_COMPLETED:
                mHandler.obtainMessage(state, bookDispenserTask).sendToTarget();
                break;
            case TASK_FAILED:
                mHandler.obtainMessage(state, bookDispenserTask).sendToTarget();
                break;
            default:
                mHandler.obtainMessage(state, bookDispenserTask).sendToTarget();
                return;
        }
    }


    /**
     * Removes each runnable still waiting in the pool's work queue. Holding the singleton's lock
     * serialises this with other code that locks it.
     */
    public static void cancelAll() {
        // Takes a snapshot of the waiting runnables. ThreadPoolExecutor.remove only drops
        // runnables that are still queued, so tasks already running keep going.
        Runnable[] tasks = new Runnable[sInstance.mNewAdditionBookWorkQueue.size()];
        sInstance.mNewAdditionBookWorkQueue.toArray(tasks);
        synchronized (sInstance) {
            // Iterates over the array of tasks
            for (int taskArrayIndex = 0; taskArrayIndex < tasks.length; taskArrayIndex++) {
                // Removes the waiting runnable from the thread pool
                sInstance.mNewAdditionBookThreadPool.remove(tasks[taskArrayIndex]);
            }
        }
    }

    /**
     * Every start method follows the same three steps: reuse or create a task, initialize it with
     * this manager and the request, then execute its runnable on the pool. The returned task gives
     * the caller a handle on the request.
     */
    public static BookDispenserTask startSearchTask(String language, String url, Fragment fragmentContext) {
        BookDispenserTask bookTask = sInstance.mNewAdditionBookTaskWorkQueue.poll();
        if (null == bookTask) {
            bookTask = new BookDispenserTask("SEARCH", language, fragmentContext);
        }

        bookTask.initializeBookDispenserParamTask(sInstance, url);
        sInstance.mNewAdditionBookThreadPool.execute(bookTask.getNewAdditionBookTaskRunnable());
        return bookTask;
    }

    /**
     * Search variant for an Activity caller. The page, filters and sort order are stored on the
     * task, and the runnable later sends them as form fields.
     */
    public static BookDispenserTask startSearchTask(String language, String url, Activity activityContext, int page, String title, String author,
                                                    String location, String layer, String status, String isThematic, String sortBy) {
        BookDispenserTask bookTask = sInstance.mNewAdditionBookTaskWorkQueue.poll();
        if (null == bookTask) {
            bookTask = new BookDispenserTask("SEARCH", language, activityContext);
        }
        bookTask.initializeBookDispenserSearchTask(sInstance, url, page, title, author, location, layer, status, isThematic, sortBy);
        sInstance.mNewAdditionBookThreadPool.execute(bookTask.getNewAdditionBookTaskRunnable());
        return bookTask;
    }

    /**
     * Builds PARAM-type tasks, which carry only the url; for them the runnable sends just the
     * language field.
     */
    public static BookDispenserTask startParamTask(String language, String url, Fragment fragmentContext) {
        BookDispenserTask bookTask = sInstance.mNewAdditionBookTaskWorkQueue.poll();
        if (null == bookTask) {
            bookTask = new BookDispenserTask("PARAM", language, fragmentContext);
        }

        bookTask.initializeBookDispenserParamTask(sInstance, url);
        sInstance.mNewAdditionBookThreadPool.execute(bookTask.getNewAdditionBookTaskRunnable());
        return bookTask;
    }

    public static BookDispenserTask startParamTask(String language, String url, Activity activityContext) {
        BookDispenserTask bookTask = sInstance.mNewAdditionBookTaskWorkQueue.poll();
        if (null == bookTask) {
            bookTask = new BookDispenserTask("PARAM", language, activityContext);
        }

        bookTask.initializeBookDispenserParamTask(sInstance, url);
        sInstance.mNewAdditionBookThreadPool.execute(bookTask.getNewAdditionBookTaskRunnable());
        return bookTask;
    }
}
