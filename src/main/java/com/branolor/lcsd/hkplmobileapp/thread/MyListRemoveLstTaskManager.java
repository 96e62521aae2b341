package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Manages MyListRemoveLstTask objects. Each task runs in a shared thread pool and reports its
 * result back to the UI thread through a single Handler.
 */
public class MyListRemoveLstTaskManager {
    /**
     * Core and maximum sizes are equal and the queue is unbounded. So at most eight requests run
     * at once, the rest wait, and the keep-alive never idles a thread out.
     */
    private static final int CORE_POOL_SIZE = 8;
    private static final int KEEP_ALIVE_TIME = 1;
    private static final int MAXIMUM_POOL_SIZE = 8;

    // Constants that indicate the current task status
    static final int TASK_COMPLETED = 1;
    static final int TASK_FAILED = 2;
    static final int TASK_STARTED = 0;

    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();

    // A single instance of the manager, used to implement the singleton pattern
    private static MyListRemoveLstTaskManager sInstance;

    private static final TimeUnit KEEP_ALIVE_TIME_UNIT;

    // A queue of task Runnable objects
    private final BlockingQueue<Runnable> mMyListRmvItmWorkQueue = new LinkedBlockingQueue<>();

    // A queue of reusable task objects
    private final Queue<MyListRemoveLstTask> mMyListRmvItmTaskWorkQueue = new LinkedBlockingQueue<>();

    // Tasks handed to the thread pool that have not yet reported completion or failure
    private final Queue<MyListRemoveLstTask> mMyListRmvItmRunningQueue = new LinkedBlockingQueue<>();

    private final ThreadPoolExecutor mMyListRmvItmThreadPool = new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE,
            KEEP_ALIVE_TIME,
            KEEP_ALIVE_TIME_UNIT,
            mMyListRmvItmWorkQueue);

    // Runs on the UI thread and passes the result of a task to its listener
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message inputMessage) {
            // obj is always a MyListRemoveLstTask, because handleState is the only sender.
            MyListRemoveLstTask task = (MyListRemoveLstTask) inputMessage.obj;
            switch (inputMessage.what) {
                case TASK_COMPLETED:
                    mMyListRmvItmRunningQueue.remove(task);
                    task.onBackgroundTaskCompleted();
                    break;
                case TASK_FAILED:
                    mMyListRmvItmRunningQueue.remove(task);
                    task.onBackgroundTaskFailed();
                    break;
                default:
                    // TASK_STARTED messages land here and have no effect.
                    super.handleMessage(inputMessage);
                    break;
            }
        }
    };

    // A static block that sets class fields
    static {
        sInstance = null;

        // The time unit for "keep alive" is in seconds
        KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

        // This must follow the KEEP_ALIVE_TIME_UNIT assignment. The constructor builds the pool
        // from that unit, and a null unit makes ThreadPoolExecutor throw NullPointerException.
        sInstance = new MyListRemoveLstTaskManager();
    }

    private MyListRemoveLstTaskManager() {
    }

    public static MyListRemoveLstTaskManager getInstance() {
        return sInstance;
    }

    // Called from the task to report status or results
    public void handleState(MyListRemoveLstTask task, int state) {
        // what carries the state and obj carries the task. The Handler then dispatches the message
        // on the main thread.
        mHandler.obtainMessage(state, task).sendToTarget();
    }

    /**
     * Interrupts the threads of all queued tasks
     */
    public static void cancelAll() {
        // Works on a snapshot of the queue, so tasks added meanwhile are not touched.
        MyListRemoveLstTask[] taskArray = sInstance.mMyListRmvItmRunningQueue.toArray(new MyListRemoveLstTask[0]);
        int taskArraylen = taskArray.length;

        synchronized (sInstance) {
            for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {
                Thread thread = taskArray[taskArrayIndex].getCurrentThread();
                if (null != thread) {
                    thread.interrupt();
                }
            }
        }
    }

    /**
     * Stops the thread of a task for the given card number and removes it from the thread pool
     */
    public static void removeMyListRemoveLstTask(MyListRemoveLstTask task, String libCardNo) {
        // Acts only when the card numbers match. The task's card number must be non-null.
        if (task != null && task.getLibCardNo().equals(libCardNo)) {
            synchronized (sInstance) {
                Thread thread = task.getCurrentThread();
                if (null != thread) {
                    thread.interrupt();
                }
            }
            // ThreadPoolExecutor.remove drops the Runnable only while it is still queued. A
            // running one is reached only by the interrupt above.
            sInstance.mMyListRmvItmThreadPool.remove(task.getMyListRemoveLstTaskRunnable());
            sInstance.mMyListRmvItmRunningQueue.remove(task);
        }
    }

    public static MyListRemoveLstTask startMyListRemoveLstTask(String libCardNo, String password, List<String> listName,
            String page, String url, Activity activity) {
        // Get a task from the pool of tasks, or create a new one if the pool is empty
        MyListRemoveLstTask task = sInstance.mMyListRmvItmTaskWorkQueue.poll();
        if (null == task) {
            task = new MyListRemoveLstTask(libCardNo, password, listName, page, activity);
        }
        // The URL must be set before execute, because the Runnable reads it at the start of the
        // request.
        task.initializeMyListRemoveLstTask(sInstance, url);
        sInstance.mMyListRmvItmRunningQueue.offer(task);
        sInstance.mMyListRmvItmThreadPool.execute(task.getMyListRemoveLstTaskRunnable());
        return task;
    }

    public static MyListRemoveLstTask startMyListRemoveLstTask(String libCardNo, String password, List<String> listName,
            String page, String url, Fragment fragment) {
        // Get a task from the pool of tasks, or create a new one if the pool is empty
        MyListRemoveLstTask task = sInstance.mMyListRmvItmTaskWorkQueue.poll();
        if (null == task) {
            task = new MyListRemoveLstTask(libCardNo, password, listName, page, fragment);
        }
        task.initializeMyListRemoveLstTask(sInstance, url);
        sInstance.mMyListRmvItmRunningQueue.offer(task);
        sInstance.mMyListRmvItmThreadPool.execute(task.getMyListRemoveLstTaskRunnable());
        return task;
    }
}
