/*
 * Runs library-news notification requests on a pool of eight background threads and delivers each
 * outcome on the main thread. Either static start overload prepares a GetLibNewsNotificationTask,
 * gives it this manager and the URL, and queues its runnable. State reports come back through
 * handleState, which posts them to a main-looper Handler. The handler calls the task's completion
 * or failure callback, and the task passes its result to its listener. The single instance holds
 * the pool, its queue and the handler, and the cancel and remove methods lock on it.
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

public class GetLibNewsNotificationTaskManager {
    /**
     * GetLibNewsNotificationTask.handleTaskState maps incoming codes onto these three values
     * before calling handleState.
     */
    static final int TASK_STARTED = 0;

    static final int TASK_COMPLETED = 1;

    static final int TASK_FAILED = 2;

    private static GetLibNewsNotificationTaskManager sInstance = null;
    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();

    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    /**
     * Core size equals maximum size, so at most eight requests run together and the rest wait in
     * the unbounded queue.
     */
    private static final int CORE_POOL_SIZE = 8;
    private static final int MAXIMUM_POOL_SIZE = 8;

    // The singleton is created eagerly so the static methods can use it directly
    static {
        // Runs after the null initializer above, because static initializers execute in text
        // order.
        sInstance = new GetLibNewsNotificationTaskManager();
    }

    private final BlockingQueue<Runnable> mGetLibNewsNotificationWorkQueue;

    private final Queue<GetLibNewsNotificationTask> mGetLibNewsNotificationTaskWorkQueue;

    private final ThreadPoolExecutor mGetLibNewsNotificationThreadPool;

    private Handler mHandler;

    private GetLibNewsNotificationTaskManager() {

        mGetLibNewsNotificationWorkQueue = new LinkedBlockingQueue<Runnable>();

        mGetLibNewsNotificationTaskWorkQueue = new LinkedBlockingQueue<GetLibNewsNotificationTask>();

        mGetLibNewsNotificationThreadPool = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                mGetLibNewsNotificationWorkQueue);

        // Created on the main looper, so the listener callbacks reached from here run on the UI
        // thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                GetLibNewsNotificationTask getLibNewsNotificationTask = (GetLibNewsNotificationTask) inputMessage.obj;
                switch (inputMessage.what) {
                    case TASK_COMPLETED:
                        getLibNewsNotificationTask.onBackgroundTaskCompleted();
                        break;
                    case TASK_FAILED:
                        getLibNewsNotificationTask.onBackgroundTaskFailed();
                        break;
                    // TASK_STARTED ends here, where the base Handler ignores it.
                    default:
                        super.handleMessage(inputMessage);
                }
            }
        };
    }

    public static GetLibNewsNotificationTaskManager getInstance() {
        return sInstance;
    }

    /**
     * Each state, including TASK_STARTED, is posted with the task as obj. Only completion and
     * failure trigger a callback on the main thread.
     */
    public void handleState(GetLibNewsNotificationTask getLibNewsNotificationTask, int state) {
        switch (state) {
            case TASK_COMPLETED:

                mHandler.obtainMessage(state, getLibNewsNotificationTask).sendToTarget();

                break;
            case TASK_FAILED:
                mHandler.obtainMessage(state, getLibNewsNotificationTask).sendToTarget();
                break;
            default:
                mHandler.obtainMessage(state, getLibNewsNotificationTask).sendToTarget();
                return;
        }
    }

    /**
     * Removes each runnable still waiting in the pool's work queue, while holding the manager's
     * monitor.
     */
    public static void cancelAll(){
        // Takes a snapshot of the waiting runnables. LinkedBlockingQueue holds no null elements,
        // so the loop needs no null check.
        Runnable[] taskArray = sInstance.mGetLibNewsNotificationWorkQueue.toArray(new Runnable[0]);

        int taskArraylen = taskArray.length;
        synchronized(sInstance) {
            for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {
                sInstance.mGetLibNewsNotificationThreadPool.remove(taskArray[taskArrayIndex]);
            }
        }
    }

    public static void removeGetLibNewsNotificationTask(GetLibNewsNotificationTask getLibNewsNotificationTask, String url){
        // Acts only when the task's APN token equals the given string. It interrupts a running
        // thread under the manager's lock, then drops the runnable if it is still queued.
        if(null != getLibNewsNotificationTask && getLibNewsNotificationTask.getApnToken().equals(url)){
            synchronized(sInstance) {
                Thread thread = getLibNewsNotificationTask.getCurrentThread();

                if (null != thread) {
                    thread.interrupt();
                }
            }
            sInstance.mGetLibNewsNotificationThreadPool.remove(getLibNewsNotificationTask.getGetLibNewsNotificationTaskRunnable());
        }
    }

    public static GetLibNewsNotificationTask startGetLibNewsNotificationTask(String lastUpdateDate, String apnToken, String url, Activity activity,String devicePkey){
        GetLibNewsNotificationTask getLibNewsNotificationTask = sInstance.mGetLibNewsNotificationTaskWorkQueue.poll();

        if (null == getLibNewsNotificationTask) {
            // A new task is built only when the reuse queue yields nothing.
            getLibNewsNotificationTask = new GetLibNewsNotificationTask(lastUpdateDate, apnToken, activity,devicePkey);
        }
        // The URL and manager are set before execute, because a pool thread may run the runnable
        // immediately.
        getLibNewsNotificationTask.initializeGetLibNewsNotificationTask(sInstance,url);
        sInstance.mGetLibNewsNotificationThreadPool.execute(getLibNewsNotificationTask.getGetLibNewsNotificationTaskRunnable());
        return getLibNewsNotificationTask;
    }

    public static GetLibNewsNotificationTask startGetLibNewsNotificationTask(String lastUpdateDate, String apnToken, String url, Fragment fragment,String devicePkey){
        GetLibNewsNotificationTask getLibNewsNotificationTask = sInstance.mGetLibNewsNotificationTaskWorkQueue.poll();

        if (null == getLibNewsNotificationTask) {
            // Same as the Activity overload, with the Fragment as the new task's listener.
            getLibNewsNotificationTask = new GetLibNewsNotificationTask(lastUpdateDate, apnToken, fragment,devicePkey);
        }
        getLibNewsNotificationTask.initializeGetLibNewsNotificationTask(sInstance,url);
        sInstance.mGetLibNewsNotificationThreadPool.execute(getLibNewsNotificationTask.getGetLibNewsNotificationTaskRunnable());
        return getLibNewsNotificationTask;
    }

}
