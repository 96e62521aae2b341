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

/**
 * A process-wide singleton that runs category tasks on a fixed pool and delivers their results on
 * the main thread.
 */
public class NewAdditionCategoryTaskManager {

    private static NewAdditionCategoryTaskManager sInstance = null;

    private static int NUMBER_OF_CORES =
            Runtime.getRuntime().availableProcessors();

    /**
     * Core size equals maximum size and core timeout is not enabled, so this keep-alive never
     * shrinks the pool.
     */
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    /**
     * The pool holds at most eight threads. Because the queue is unbounded, further tasks wait in
     * it instead of being rejected.
     */
    private static final int CORE_POOL_SIZE = 8;
    private static final int MAXIMUM_POOL_SIZE = 8;

    // Created eagerly, after KEEP_ALIVE_TIME_UNIT has been set
    static {
        // This block must stay below the constants it uses, because a later non-constant static
        // field would still be null here. It runs at class load, so getInstance never returns
        // null.
        sInstance = new NewAdditionCategoryTaskManager();
    }

    private final BlockingQueue<Runnable> mNewAdditionWorkQueue;
    /**
     * Reusable tasks. The start methods poll this queue and build a new task when it is empty.
     */
    private final Queue<NewAdditionCategoryTask> mNewAdditionCategoryTaskWorkQueue;
    private final ThreadPoolExecutor mNewAdditionThreadPool;
    private Handler mHandler;

    private NewAdditionCategoryTaskManager() {
        mNewAdditionWorkQueue = new LinkedBlockingQueue<Runnable>();
        mNewAdditionCategoryTaskWorkQueue = new LinkedBlockingQueue<NewAdditionCategoryTask>();
        mNewAdditionThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mNewAdditionWorkQueue);
        // The handler is bound to the main looper, so listener callbacks run on the UI thread
        // whichever pool thread reported the state.
        mHandler = new Handler(Looper.getMainLooper()) {

            /*
             * handleMessage() defines the operations to perform when
             * the Handler receives a new Message to process.
             */
            @Override
            public void handleMessage(Message inputMessage) {

                // Gets the task from the incoming Message object.
                NewAdditionCategoryTask task = (NewAdditionCategoryTask) inputMessage.obj;

                /*
                 * Chooses the action to take, based on the incoming message
                 */
                switch (inputMessage.what) {

                    case TASK_COMPLETED:
                        task.onBackgroundTaskCompleted();
                        break;

                    case TASK_FAILED:
                        task.onBackgroundTaskFailed();
                        break;
                    // TASK_STARTED messages also end up here.
                    default:
                /*
                 * Pass along other messages from the UI
                 */
                        super.handleMessage(inputMessage);

                } // end switch
            } // end handleMessage
        }; // end Handler
    }

    /**
     * Returns the single instance of this manager.
     */
    public static NewAdditionCategoryTaskManager getInstance() {
        return sInstance;
    }

    /**
     * Every state, including TASK_STARTED, is posted unchanged to the main-thread handler, with
     * the task as the message object.
     */
    public void handleState(NewAdditionCategoryTask newAdditionCategoryTask, int state) {
        switch (state) {
            // The task finished successfully
            case TASK_COMPLETED:
                /*
                 * Sends a Message object, containing the task instance,
                 * to the handler.
                 */
                Message completeMessage = mHandler.obtainMessage(state, newAdditionCategoryTask);
                completeMessage.sendToTarget();
                break;
            // The task failed
            case TASK_FAILED:
                /*
                 * Sends a Message object, containing the task instance,
                 * to the handler.
                 */
                Message failedMessage = mHandler.obtainMessage(state, newAdditionCategoryTask);
                failedMessage.sendToTarget();
                break;
            // In all other cases, pass along the message without any other action.
            default:
                /*
                 * Sends a Message object, containing the task instance,
                 * to the handler.
                 */
                mHandler.obtainMessage(state, newAdditionCategoryTask).sendToTarget();
                break;
        }
    }

    /*
     * Cancels all Threads in the ThreadPool
     */
    public static void cancelAll() {
    /*
     * Creates an array of the runnables waiting in the pool's work queue
     */
        Runnable[] taskArray = sInstance.mNewAdditionWorkQueue.toArray(new Runnable[0]);
    // Stores the array length in order to iterate over the array
        int taskArraylen = taskArray.length;
    /*
     * Locks on the singleton to ensure that other processes aren't
     * mutating Threads, then iterates over the array of runnables and
     * removes each one from the pool before it starts.
     */
        synchronized (sInstance) {
            // Iterates over the array of tasks
            for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {
                // A waiting runnable has no thread yet, so it is taken out of the pool
                sInstance.mNewAdditionThreadPool.remove(taskArray[taskArrayIndex]);
            }
        }
    }

    public static NewAdditionCategoryTask startNewAdditionCategoryTask(String language, String url, Activity activity) {
        // A reused task keeps the language and listener it was built with; only the manager and
        // URL are set below.
        NewAdditionCategoryTask newAdditionCategoryTask = sInstance.mNewAdditionCategoryTaskWorkQueue.poll();
        if (null == newAdditionCategoryTask) {
            newAdditionCategoryTask = new NewAdditionCategoryTask(language, activity);
        }
        // Initializes the task
        newAdditionCategoryTask.initializeNewAdditionCategoryTask(sInstance, url);
        // execute only queues the runnable. Results arrive later through the handler, not through
        // the returned task.
        sInstance.mNewAdditionThreadPool.execute(newAdditionCategoryTask.getNewAdditionCategoryTaskRunnable());
        return newAdditionCategoryTask;
    }
    public static NewAdditionCategoryTask startNewAdditionCategoryTask(String language, String url, Fragment fragment) {
        NewAdditionCategoryTask newAdditionCategoryTask = sInstance.mNewAdditionCategoryTaskWorkQueue.poll();
        if (null == newAdditionCategoryTask) {
            newAdditionCategoryTask = new NewAdditionCategoryTask(language, fragment);
        }
        // Initializes the task
        newAdditionCategoryTask.initializeNewAdditionCategoryTask(sInstance, url);
        sInstance.mNewAdditionThreadPool.execute(newAdditionCategoryTask.getNewAdditionCategoryTaskRunnable());
        return newAdditionCategoryTask;
    }

    /**
     * These are the Message.what codes that the handler switches on.
     */
    static final int TASK_STARTED = 0;
    static final int TASK_COMPLETED = 1;
    static final int TASK_FAILED = 2;
}
