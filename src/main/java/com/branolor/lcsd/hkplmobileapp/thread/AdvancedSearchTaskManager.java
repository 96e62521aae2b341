/*
 * Runs advanced search runnables on a fixed pool of eight threads and relays their state changes
 * to the main thread. startAdvancedSearchTask builds a task, sets its URL and hands its runnable
 * to the pool. From its worker thread, the runnable later calls handleState, which posts a message
 * to a main-looper Handler; that Handler invokes the task's completed or failed callback.
 * cancelAll and removeAdvancedSearchTask take runnables out of the pool queue and interrupt
 * threads, locking on the same singleton that tasks use to guard their thread field.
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

public class AdvancedSearchTaskManager {

    /**
     * Core and maximum sizes are equal and the work queue is unbounded, so the pool never grows
     * past eight threads. Extra searches wait in the queue, and the one-second keep-alive does not
     * affect core threads.
     */
    private static final int CORE_POOL_SIZE = 8;
    private static final int MAXIMUM_POOL_SIZE = 8;
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT;
    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    private final BlockingQueue<Runnable> mAdvancedSearchWorkQueue;
    private final Queue<AdvancedSearchTask> mAdvancedSearchTaskWorkQueue;
    private final ThreadPoolExecutor mAdvancedSearchThreadPool;
    static final int TASK_STARTED = 0;
    static final int TASK_COMPLETED = 1;
    static final int TASK_FAILED = 2;
    private Handler mHandler;
    /**
     * This null initializer comes before the static block in the source, so it runs first, and the
     * block's assignment is the one that stays.
     */
    private static AdvancedSearchTaskManager sInstance = null;

    static {
        // Set before the constructor runs, because the constructor passes it to the
        // ThreadPoolExecutor.
        KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
        sInstance = new AdvancedSearchTaskManager();
    }

    private AdvancedSearchTaskManager() {
        mAdvancedSearchWorkQueue = new LinkedBlockingQueue<Runnable>();
        mAdvancedSearchTaskWorkQueue = new LinkedBlockingQueue<AdvancedSearchTask>();
        mAdvancedSearchThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mAdvancedSearchWorkQueue);
        // Bound to the main looper, so listener callbacks run on the UI thread whichever worker
        // sent the message.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                AdvancedSearchTask task = (AdvancedSearchTask)msg.obj;
                switch(msg.what) {
                    case TASK_COMPLETED: {
                        task.onBackgroundTaskCompleted();
                        break;
                    }
                    case TASK_FAILED: {
                        task.onBackgroundTaskFailed();
                        break;
                    }
                    // TASK_STARTED messages land here and trigger no task callback.
                    default: {
                        super.handleMessage(msg);
                    }
                }
            }
        };
    }

    public static AdvancedSearchTaskManager getInstance() {
        return sInstance;
    }

    /**
     * Every state, including started, is posted unchanged with the task as msg.obj, and the
     * handler decides what to do with it.
     */
    public void handleState(AdvancedSearchTask task, int state) {


        switch(state) {
            case TASK_FAILED: {
                mHandler.obtainMessage(state, task).sendToTarget();
                break;
            }
            case TASK_COMPLETED: {
                mHandler.obtainMessage(state, task).sendToTarget();
                break;
            }
            default: {
                mHandler.obtainMessage(state, task).sendToTarget();
                break;
            }
        }

    }

    /**
     * Sees only runnables still waiting in the queue, since ones already running have left it.
     * Each one found is removed from the pool so that it does not start.
     */
    public static void cancelAll() {

        int taskQueueSize = sInstance.mAdvancedSearchWorkQueue.size();
        // the work queue holds the runnables, each bound to its task
        Runnable[] runnableArray = new Runnable[taskQueueSize];
        sInstance.mAdvancedSearchWorkQueue.toArray(runnableArray);

        synchronized(sInstance) {
            for (int i = 0; i < taskQueueSize; i++) {
                // The instanceof test also passes over any null slots in the array.
                if (!(runnableArray[i] instanceof AdvancedSearchTaskRunnable))
                    continue;
                sInstance.mAdvancedSearchThreadPool.remove(runnableArray[i]);
                AdvancedSearchTask task = ((AdvancedSearchTaskRunnable) runnableArray[i]).mAdvancedSearchTask;
                Thread thread = task.mThreadThis;
                if (null != thread) {
                    thread.interrupt();
                }
            }
        }

        return;
    }

    /**
     * Acts only when the task's criteria equals id. With criteria "history", an id of "history"
     * interrupts and dequeues the task, while an id of "science" does nothing.
     */
    public static void removeAdvancedSearchTask(AdvancedSearchTask task, String id) {

        if (null == task)
            return;
        if (task.getCriteria().equals(id) == false)
            return;

        // Holds the same lock as setCurrentThread, so the thread read here cannot be swapped
        // during the check.
        synchronized(sInstance) {
            Thread current = task.getCurrentThread();
            if (null != current)
                current.interrupt();
        }
        // Removing a runnable that is already running or finished has no effect, which is why the
        // thread is interrupted above.
        sInstance.mAdvancedSearchThreadPool.remove(task.getAdvancedSearchTaskRunnable());

    }

    static public AdvancedSearchTask startAdvancedSearchTask(ArrayList<String> type, String criteria, ArrayList<String> format, ArrayList<String> libLocation, ArrayList<String> collection, ArrayList<String> itemClass, ArrayList<String> match, int page, String lang, String url, Activity activity) {
        // The recycle queue is polled first; when it yields null, a new task is built from the
        // given parameters. On a polled task, only the URL is set.
        AdvancedSearchTask task = sInstance.mAdvancedSearchTaskWorkQueue.poll();
        if (null == task) {
            task = new AdvancedSearchTask(type, criteria, format, libLocation, collection, itemClass, match, page, lang, activity);
        }

        task.initializeAdvancedSearchTask(sInstance, url);
        sInstance.mAdvancedSearchThreadPool.execute(task.getAdvancedSearchTaskRunnable());
        // Returned so the caller can later pass it to removeAdvancedSearchTask.
        return task;
    }

    /**
     * Same flow as the Activity overload, with a Fragment as the listener.
     */
    static public AdvancedSearchTask startAdvancedSearchTask(ArrayList<String> type, String criteria, ArrayList<String> format, ArrayList<String> libLocation, ArrayList<String> collection, ArrayList<String> itemClass, ArrayList<String> match, int page, String lang, String url, Fragment fragment) {
        AdvancedSearchTask task = sInstance.mAdvancedSearchTaskWorkQueue.poll();
        if (null == task) {
            task = new AdvancedSearchTask(type, criteria, format, libLocation, collection, itemClass, match, page, lang, fragment);
        }

        task.initializeAdvancedSearchTask(sInstance, url);
        sInstance.mAdvancedSearchThreadPool.execute(task.getAdvancedSearchTaskRunnable());
        return task;
    }

}
