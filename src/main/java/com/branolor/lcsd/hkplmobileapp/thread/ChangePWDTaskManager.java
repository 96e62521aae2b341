/*
 * Runs change-password tasks on a fixed pool of eight background threads and routes their results
 * to the main thread. startChangePWDTask reuses a queued task or builds one, attaches the url and
 * this manager, and executes its runnable. Tasks report states through handleState, which posts
 * them to a main-looper Handler that calls the task's completed or failed callback. cancelAll
 * withdraws runnables that are still waiting, and removeChangePWDTask interrupts and withdraws one
 * task.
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

public class ChangePWDTaskManager {
    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    /**
     * Equal core and maximum sizes with an unbounded queue mean eight tasks run at once, the rest
     * wait, and none are rejected.
     */
    private static final int CORE_POOL_SIZE = 8;
    private static final int MAXIMUM_POOL_SIZE = 8;
    private static final int KEEP_ALIVE_TIME = 1;

    /**
     * Not assigned at declaration; the static block sets it before constructing the instance.
     */
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT;

    private final BlockingQueue<Runnable> mAccountWorkQueue;
    private final Queue<ChangePWDTask> mAccountTaskWorkQueue;
    private final ThreadPoolExecutor mAccountThreadPool;

    private static ChangePWDTaskManager sInstance = null;

    static final int TASK_STARTED = 0;
    static final int TASK_COMPLETED = 1;
    static final int TASK_FAILED = 2;

    private Handler mHandler;

    private ChangePWDTaskManager() {
        mAccountWorkQueue = new LinkedBlockingQueue<Runnable>();
        mAccountTaskWorkQueue = new LinkedBlockingQueue<ChangePWDTask>();
        mAccountThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mAccountWorkQueue);
        mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message inputMessage) {
                // what carries the state and obj carries the task. TASK_STARTED reaches the base
                // Handler and triggers no callback.
                ChangePWDTask changePWDTask = (ChangePWDTask) inputMessage.obj;
                switch (inputMessage.what) {
                    case TASK_COMPLETED:
                        changePWDTask.onBackgroundTaskCompleted();
                        break;
                    case TASK_FAILED:
                        changePWDTask.onBackgroundTaskFailed();
                        break;
                    default:
                        super.handleMessage(inputMessage);
                }
            }
        };
    }


    static {
        sInstance = null;
        // Must come before construction, because the constructor passes this unit to
        // ThreadPoolExecutor, which throws NullPointerException on a null unit.
        KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
        sInstance = new ChangePWDTaskManager();
    }

    public static ChangePWDTaskManager getInstance() {
        return sInstance;
    }

    /**
     * Called from pool threads; every state, including TASK_STARTED, becomes a message for the
     * main-thread handler.
     */
    public void handleState(ChangePWDTask changePWDTask, int state) {
        switch (state) {
            case TASK_COMPLETED:
                mHandler.obtainMessage(state, changePWDTask).sendToTarget();
                break;
            case TASK_FAILED:
                mHandler.obtainMessage(state, changePWDTask).sendToTarget();
                break;
            default:
                mHandler.obtainMessage(state, changePWDTask).sendToTarget();
                return;
        }
    }


    public static void cancelAll() {
        // toArray with a zero-length array returns a new array holding the runnables queued at
        // this moment; later additions are not included.
        Runnable[] tasks = sInstance.mAccountWorkQueue.toArray(new Runnable[0]);
        synchronized (sInstance) {
            // Iterates over the array of tasks
            for (int taskArrayIndex = 0; taskArrayIndex < tasks.length; taskArrayIndex++) {
                // Removes the waiting Runnable from the ThreadPool
                sInstance.mAccountThreadPool.remove(tasks[taskArrayIndex]);
            }
        }
    }

    public static void removeChangePWDTask(ChangePWDTask changePWDTask, String loginName) {
        // Only acts on an existing task whose library card number matches
        if (changePWDTask != null && changePWDTask.getLibCardNo().equals(loginName)) {
            // getCurrentThread takes this same lock, so the interrupt targets the thread recorded
            // at that moment.
            synchronized (sInstance) {
                // The thread running this task
                Thread thread = changePWDTask.getCurrentThread();
                // if the Thread exists, post an interrupt to it
                if (null != thread) {
                    thread.interrupt();
                }
            }
            // Removes the task's Runnable from the ThreadPool
            sInstance.mAccountThreadPool.remove(changePWDTask.getAccountTaskRunnable());
        }
    }


    /**
     * A task polled from the queue is reused with only its url and manager replaced. A new task is
     * built from the given card number and passwords only when poll returns null.
     */
    public static ChangePWDTask startChangePWDTask(String loginName, String oldPWD, String newPWD, String confirmPWD, String url, Activity context) {
        ChangePWDTask changePWDTask = sInstance.mAccountTaskWorkQueue.poll();
        if (null == changePWDTask) {
            changePWDTask = new ChangePWDTask(loginName, oldPWD, newPWD,confirmPWD, context);
        }
        changePWDTask.initializeChangePWDTask(sInstance, url);
        sInstance.mAccountThreadPool.execute(changePWDTask.getAccountTaskRunnable());
        return changePWDTask;
    }

    /**
     * Fragment variant with the same steps; the new task resolves its context through the
     * Fragment's Activity.
     */
    public static ChangePWDTask startChangePWDTask(String loginName, String oldPWD, String newPWD, String confirmPWD, String url, Fragment context) {
        ChangePWDTask changePWDTask = sInstance.mAccountTaskWorkQueue.poll();
        if (null == changePWDTask) {
            changePWDTask = new ChangePWDTask(loginName, oldPWD, newPWD,confirmPWD, context);
        }

        changePWDTask.initializeChangePWDTask(sInstance, url);
        sInstance.mAccountThreadPool.execute(changePWDTask.getAccountTaskRunnable());
        return changePWDTask;
    }
}
