/*
 * Runs suggestion submissions on a shared pool of background threads and carries each outcome back
 * to the main thread. startSuggestionTask obtains a SuggestionTask, gives it this manager and the
 * URL, and queues its runnable. The runnable reports states through the task, which calls
 * handleState here. handleState posts a message holding the task, and the main-looper handler
 * calls the task's completed or failed callback. cancelAll drops runnables still waiting in the
 * queue, and removeSuggestionTask also interrupts a running one.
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

public class SuggestionTaskManager {
    static final int TASK_STARTED = 0;
    static final int TASK_COMPLETED = 1;
    static final int TASK_FAILED = 2;

    /**
     * The core and maximum sizes are equal and the queue is unbounded, so at most eight
     * submissions run at once and the rest wait in arrival order.
     */
    private static final int CORE_POOL_SIZE = 8;// number of pool size
    private static final int MAXIMUM_POOL_SIZE = 8;// number of maximum pool size
    private static final int KEEP_ALIVE_TIME = 1;// one sec to keep alive for unused thread
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT;
    static {// KEEP_ALIVE_TIME is measured in seconds
        KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    }
    // a queue of tasks to be executed by ThreadPoolExecutor mSuggestionThreadPool
    private final BlockingQueue<Runnable> mSuggestionWorkQueue;
    // a queue of task to be recycled for reuse
    private final Queue<SuggestionTask> mSuggestionTaskWorkQueue;
    // a managed pool of background threads
    private final ThreadPoolExecutor mSuggestionThreadPool;
    // an object that communicates back to the UI thread by sending messages
    private Handler mHandler;
    // use this instance for calling its methods
    private static SuggestionTaskManager sInstance = new SuggestionTaskManager();

    private SuggestionTaskManager() {
        // instantiate the queue
        mSuggestionWorkQueue = new LinkedBlockingQueue<Runnable>();// an unbounded queue
        mSuggestionTaskWorkQueue = new LinkedBlockingQueue<SuggestionTask>();
        // instantiate the pool
        mSuggestionThreadPool = new ThreadPoolExecutor( CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mSuggestionWorkQueue );
        // Defines how to manage messages sent between the ui thread and fetch pool
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                // Gets the task from the incoming Message object.
                SuggestionTask suggestionTask = (SuggestionTask) inputMessage.obj;
                switch(inputMessage.what) {
                    case TASK_COMPLETED:
                        (suggestionTask).onBackgroundTaskCompleted();
                        break;
                    case TASK_FAILED:
                        (suggestionTask).onBackgroundTaskFailed();
                        break;
                    // Started messages land here, and the base Handler does nothing task-specific
                    // with them.
                    default:
                        super.handleMessage(inputMessage);
                }
            }
        };
    }

    static public SuggestionTaskManager getInstance() {
        return sInstance;
    }

    /**
     * Called from pool threads. Every state, started included, is posted with the state as the
     * message code and the task as its object.
     */
    public void handleState(SuggestionTask suggestionTask, int state) {
        switch (state) {
            case TASK_COMPLETED:
                mHandler.obtainMessage(state, suggestionTask).sendToTarget();
                break;
            case TASK_FAILED:
                mHandler.obtainMessage(state, suggestionTask).sendToTarget();
                break;
            case TASK_STARTED:
            default:
                mHandler.obtainMessage(state, suggestionTask).sendToTarget();
                break;
        }
    }

    static public void cancelAll() {
        // A snapshot is taken before removing. Runnables that are already running are not in the
        // queue and are left alone.
        Runnable[] suggestionRunnableArray = sInstance.mSuggestionWorkQueue.toArray(new Runnable[0]);
        int taskArraylen = suggestionRunnableArray.length;
        synchronized (sInstance) {
            for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {
                // Queued runnables have not started yet, so removing them cancels them.
                sInstance.mSuggestionThreadPool.remove(suggestionRunnableArray[taskArrayIndex]);
            }
        }
    }

    /**
     * A task is matched by equal suggestion text. If the task's suggestion is null, the equals
     * call throws NullPointerException.
     */
    static public void removeSuggestionTask(SuggestionTask suggestionTask, String suggestion) {
        if (suggestionTask != null && suggestionTask.getSuggestion().equals( suggestion )) {
            synchronized (sInstance) {
                // This is the same lock SuggestionTask uses for its thread reference, so the
                // reference cannot change while it is read and interrupted. The runnable checks
                // the flag only once, before sending, and clears it at the end, so an interrupt
                // after that check does not stop the request in this code.
                Thread currentThread = suggestionTask.getCurrentThread();
                if (null != currentThread)
                    currentThread.interrupt();
            }
            // Removes the runnable if it is still queued; this has no effect on one that is
            // already running.
            sInstance.mSuggestionThreadPool.remove(suggestionTask.getSuggestionTaskRunnable());
        }
    }

    static public SuggestionTask startSuggestionTask(String name,String email, String suggestion, String appVersion, String devicePlatform, String contact,String devicePkey,String deviceDatetime, String urlString, Activity activity) {
        // A queued task is reused if one is present; otherwise a new one is built from the
        // arguments.
        SuggestionTask suggestionTask = sInstance.mSuggestionTaskWorkQueue.poll();
        if (null == suggestionTask) {
            suggestionTask = new SuggestionTask(name,email,suggestion, appVersion, devicePlatform, contact,devicePkey,deviceDatetime, activity);
        }
        // The URL and manager must be set before execute, because the runnable reads the URL on
        // the pool thread as soon as it starts.
        suggestionTask.initializeSuggestionTask(sInstance, urlString);
        sInstance.mSuggestionThreadPool.execute(suggestionTask.getSuggestionTaskRunnable());
        // The returned task is what removeSuggestionTask takes in order to cancel it.
        return suggestionTask;
    }

    static public SuggestionTask startSuggestionTask(String name,String email, String suggestion, String appVersion, String devicePlatform, String contact,String devicePkey,String deviceDatetime, String urlString, Fragment fragment) {
        SuggestionTask suggestionTask = sInstance.mSuggestionTaskWorkQueue.poll();
        if (null == suggestionTask) {
            suggestionTask = new SuggestionTask(name,email,suggestion, appVersion, devicePlatform, contact,devicePkey,deviceDatetime, fragment);
        }
        suggestionTask.initializeSuggestionTask(sInstance, urlString);
        sInstance.mSuggestionThreadPool.execute(suggestionTask.getSuggestionTaskRunnable());
        return suggestionTask;
    }
}
