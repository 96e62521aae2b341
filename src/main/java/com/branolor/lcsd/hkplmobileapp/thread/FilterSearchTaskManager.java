/*
 * Runs filter-search requests on a pool of eight background threads and hands each outcome to the
 * main thread. Callers start a search through either static startFilterSearchTask overload. It
 * prepares a FilterSearchTask and queues that task's runnable on the pool. The runnable reports
 * state back through handleState, which posts a message to a main-looper Handler, and the handler
 * calls the task's completion or failure callback. One eagerly built instance holds the pool, its
 * work queue and the handler, and the static cancel and remove methods act on that shared instance
 * and lock on it.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FilterSearchTaskManager {
    /**
     * These values travel in Message.what, and FilterSearchTaskRunnable declares the same numbers
     * 0, 1 and 2, so both sets must stay in step.
     */
    static final int TASK_STARTED = 0;

    static final int TASK_COMPLETED = 1;

    static final int TASK_FAILED = 2;

    private static FilterSearchTaskManager sInstance = null;
    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();

    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    /**
     * Core size equals maximum size, so the pool does not grow past eight threads and the
     * keep-alive has no extra threads to trim. A ninth concurrent search waits in the unbounded
     * queue.
     */
    private static final int CORE_POOL_SIZE = 8;
    private static final int MAXIMUM_POOL_SIZE = 8;

    // The singleton is created eagerly so the static methods can use it directly
    static {
        // Static initializers run in text order, so the null assignment above happens first and
        // this block then replaces it.
        sInstance = new FilterSearchTaskManager();
    }

    /**
     * The pool's own queue of waiting runnables, which cancelAll copies. Because it is unbounded,
     * execute does not reject work for lack of room.
     */
    private final BlockingQueue<Runnable> mFilterSearchWorkQueue;

    private final Queue<FilterSearchTask> mFilterSearchTaskWorkQueue;

    private final ThreadPoolExecutor mFilterSearchThreadPool;

    private Handler mHandler;

    private FilterSearchTaskManager() {

        mFilterSearchWorkQueue = new LinkedBlockingQueue<Runnable>();

        mFilterSearchTaskWorkQueue = new LinkedBlockingQueue<FilterSearchTask>();

        mFilterSearchThreadPool = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                mFilterSearchWorkQueue);

        // Bound to the main looper, so handleMessage and the task callbacks it makes run on the UI
        // thread, whichever pool thread posted the message.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                FilterSearchTask filterSearchTask = (FilterSearchTask) inputMessage.obj;
                switch (inputMessage.what) {
                    case TASK_COMPLETED:
                        filterSearchTask.onBackgroundTaskCompleted();
                        break;
                    case TASK_FAILED:
                        filterSearchTask.onBackgroundTaskFailed();
                        break;
                    // TASK_STARTED lands here, and the base Handler does nothing with it, so a
                    // start report reaches no callback.
                    default:
                        super.handleMessage(inputMessage);
                }
            }
        };
    }

    public static FilterSearchTaskManager getInstance() {
        return sInstance;
    }

    /**
     * Called from worker threads. Each state, including TASK_STARTED, is sent as a Message with
     * the task as obj, and the main-thread handler then chooses the callback.
     */
    public void handleState(FilterSearchTask filterSearchTask, int state) {
        switch (state) {
            case TASK_COMPLETED:
                mHandler.obtainMessage(state, filterSearchTask).sendToTarget();
                break;
            case TASK_FAILED:
                mHandler.obtainMessage(state, filterSearchTask).sendToTarget();
                break;
            default:
                mHandler.obtainMessage(state, filterSearchTask).sendToTarget();
                return;
        }
    }

    /**
     * Removes each runnable still waiting in the pool's work queue, so it never starts.
     */
    public static void cancelAll(){
        // Copies the waiting runnables first so that removal does not walk the live queue while it
        // changes. Work a thread has already taken is not in the copy and keeps running.
        Runnable[] taskArray = new Runnable[sInstance.mFilterSearchWorkQueue.size()];

        sInstance.mFilterSearchWorkQueue.toArray(taskArray);

        int taskArraylen = taskArray.length;
        // Holds the manager's monitor while removing each waiting runnable.
        synchronized(sInstance) {
            for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {
                Runnable runnable = taskArray[taskArrayIndex];
                // If the queue shrank between size() and toArray, the unused slots stay null, so
                // they are skipped.
                if(null != runnable){
                    sInstance.mFilterSearchThreadPool.remove(runnable);
                }
            }
        }
    }

    /**
     * Acts only on a non-null task whose current URL equals url, so a task for "A" is left alone
     * when called with "B". It interrupts the running thread, if there is one, under the manager's
     * lock. It then drops the runnable from the pool in case it is still queued.
     */
    public static void removeFilterSearchTask(FilterSearchTask filterSearchTask, String url){
        if(null != filterSearchTask && filterSearchTask.getCurrentUrl().equals(url)){
            synchronized(sInstance) {
                Thread thread = filterSearchTask.getCurrentThread();

                if (null != thread) {
                    thread.interrupt();
                }

            }
            sInstance.mFilterSearchThreadPool.remove(filterSearchTask.getFilterSearchTaskRunnable());
        }
    }

    public static FilterSearchTask startFilterSearchTask(ArrayList<String> sorting, ArrayList<String> publicationYear, ArrayList<String> language, ArrayList<String> pulicationPlace, ArrayList<String> format, ArrayList<String> library, ArrayList<String> itemClass,ArrayList<String> removeTerm, ArrayList<String> customLinks, int page, String currentUrl, String systemLanguage, String url, Activity activity){
        FilterSearchTask filterSearchTask = sInstance.mFilterSearchTaskWorkQueue.poll();

        if (null == filterSearchTask) {
            filterSearchTask = new FilterSearchTask(sorting, publicationYear, language, pulicationPlace,format, library,itemClass,removeTerm,customLinks, page, currentUrl, systemLanguage,activity);
        }

        // The manager and url are handed over before queuing, because an idle pool thread may
        // start the runnable at once.
        filterSearchTask.initializeFilterSearchTask(sInstance,url);
        sInstance.mFilterSearchThreadPool.execute(filterSearchTask.getFilterSearchTaskRunnable());

        return filterSearchTask;
    }

    /**
     * Same steps as the Activity overload, except that a new task's listener is the Fragment.
     */
    public static FilterSearchTask startFilterSearchTask(ArrayList<String> sorting, ArrayList<String> publicationYear, ArrayList<String> language, ArrayList<String> pulicationPlace, ArrayList<String> format, ArrayList<String> library, ArrayList<String> itemClass,ArrayList<String> removeTerm, ArrayList<String> customLinks, int page, String currentUrl, String systemLanguage, String url, Fragment fragment){
        FilterSearchTask filterSearchTask = sInstance.mFilterSearchTaskWorkQueue.poll();

        if (null == filterSearchTask) {
            filterSearchTask = new FilterSearchTask(sorting, publicationYear, language, pulicationPlace,format, library,itemClass,removeTerm,customLinks, page, currentUrl, systemLanguage,fragment);
        }

        filterSearchTask.initializeFilterSearchTask(sInstance,url);
        sInstance.mFilterSearchThreadPool.execute(filterSearchTask.getFilterSearchTaskRunnable());
        return filterSearchTask;
    }

}
