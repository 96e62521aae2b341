/*
 * Runs reservation-cancel requests on a fixed pool of eight threads and reports each outcome on
 * the main thread. The start methods register a task in an active set, then queue its runnable.
 * State reports arrive through handleState, which posts them to a main-looper handler; the handler
 * drops the task from the active set before calling its completion or failure callback. cancelAll
 * and removeReservationsCancelTask interrupt running threads while holding the singleton's
 * monitor, which also guards each task's thread field, and pull runnables that are still queued.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;

import java.util.Collections;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ReservationsCancelTaskManager {
    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    
    private static final int KEEP_ALIVE_TIME = 1;
    
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    
    /**
     * Runnables the pool has accepted but not yet started.
     */
    private final BlockingQueue<Runnable> mReservationsCancelWorkQueue;
    
    /**
     * Polled by the start methods for a task to reuse before a new one is built.
     */
    private final Queue<ReservationsCancelTask> mReservationsCancelTaskWorkQueue;
    
    /**
     * A synchronized wrapper, because pool-side reports, the main-thread handler and callers of
     * the cancel methods all change it. ReservationsCancelTask defines no equals, so membership is
     * by identity. Tasks enter on start and leave on completion, failure or cancellation.
     */
    private final Set<ReservationsCancelTask> mActiveReservationsCancelTasks = Collections.synchronizedSet(new HashSet<ReservationsCancelTask>());
    
    private final ThreadPoolExecutor mReservationsCancelThreadPool;
    
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ReservationsCancelTaskManager sInstance = new ReservationsCancelTaskManager();
    
    private Handler mHandler;
    
    static final int TASK_COMPLETED = 1;
    
    static final int TASK_FAILED = 2;
    
    static final int TASK_STARTED = 0;
    
    /**
     * With core and maximum both 8 and an unbounded queue, extra requests wait instead of being
     * rejected, and the keep-alive never shrinks the pool.
     */
    private static final int CORE_POOL_SIZE = 8;
    
    private static final int MAXIMUM_POOL_SIZE = 8;
    
    private ReservationsCancelTaskManager() {
        mReservationsCancelWorkQueue = new LinkedBlockingQueue<Runnable>();
        
        mReservationsCancelTaskWorkQueue = new LinkedBlockingQueue<ReservationsCancelTask>();
        
        mReservationsCancelThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mReservationsCancelWorkQueue);
        
        // Bound to the main looper so listener callbacks run on the UI thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                ReservationsCancelTask ReservationsCancelTask = (ReservationsCancelTask) inputMessage.obj;
                switch (inputMessage.what) {
                
                case TASK_COMPLETED:
                    // Removed before the callback, so cancelAll called from inside the callback no
                    // longer sees this task.
                    mActiveReservationsCancelTasks.remove(ReservationsCancelTask);
                    ReservationsCancelTask.onBackgroundTaskCompleted();
                    break;
                case TASK_FAILED:
                    mActiveReservationsCancelTasks.remove(ReservationsCancelTask);
                    ReservationsCancelTask.onBackgroundTaskFailed();
                    break;
                default:
                    // TASK_STARTED falls through to the base Handler, which does nothing with it.
                    super.handleMessage(inputMessage);
                }
            }
        };
    }
    
    public static ReservationsCancelTaskManager getInstance() {
        return sInstance;
    }
    
    /**
     * Called from pool threads; every state is posted with the task as obj, which the handler
     * relies on.
     */
    public void handleState(ReservationsCancelTask ReservationsCancelTask, int state) {
        switch (state) {
        case TASK_COMPLETED:
            Message completeMessage = mHandler.obtainMessage(state, ReservationsCancelTask);
            completeMessage.sendToTarget();
            break;
        
        case TASK_FAILED:
            Message failMessage = mHandler.obtainMessage(state, ReservationsCancelTask);
            failMessage.sendToTarget();
            break;
        default:
            mHandler.obtainMessage(state, ReservationsCancelTask).sendToTarget();
            
        }
    }
    
    /**
     * The active set is copied into an array first so the loop can remove from the set while it
     * walks the copy. Each task has its running thread interrupted, its runnable pulled from the
     * queue if it has not started, and its entry dropped.
     */
    public static void cancelAll() {
        ReservationsCancelTask[] tataskArray = sInstance.mActiveReservationsCancelTasks.toArray(new ReservationsCancelTask[0]);
        
        final int taskArraylen = tataskArray.length;
        
        synchronized (sInstance) {
            for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {
                Thread thread = tataskArray[taskArrayIndex].getCurrentThread();
                if (null != thread) {
                    thread.interrupt();
                }
                // This only affects a runnable still waiting in the queue; a running one is
                // reached only by the interrupt above.
                sInstance.mReservationsCancelThreadPool.remove(tataskArray[taskArrayIndex].getReservationsCancelTaskRunnable());
                sInstance.mActiveReservationsCancelTasks.remove(tataskArray[taskArrayIndex]);
            }
        }
    }
    
    /**
     * A null task, or one whose card number differs from libCardNo (including a null libCardNo),
     * is ignored.
     */
    public static void removeReservationsCancelTask(ReservationsCancelTask ReservationsCancelTask, String libCardNo) {
        if (ReservationsCancelTask == null || !ReservationsCancelTask.getLibCardNo().equals(libCardNo)) {
            return;
        }
        synchronized (sInstance) {
            Thread thread = ReservationsCancelTask.getCurrentThread();
            
            if (null != thread) {
                thread.interrupt();
            }
        }
        
        sInstance.mReservationsCancelThreadPool.remove(ReservationsCancelTask.getReservationsCancelTaskRunnable());
        sInstance.mActiveReservationsCancelTasks.remove(ReservationsCancelTask);
    }
    
    /**
     * The task joins the active set before execute, so cancelAll can reach it even if a pool
     * thread starts it at once.
     */
    public static ReservationsCancelTask startReservationsCancelTask(String libCardNo, String password, String itemBibId, String url, Activity activity, String unit) {
        ReservationsCancelTask ReservationsCancelTask = sInstance.mReservationsCancelTaskWorkQueue.poll();
        if (null == ReservationsCancelTask) {
            ReservationsCancelTask = new ReservationsCancelTask(libCardNo, password, itemBibId, activity, unit);
        }
        
        ReservationsCancelTask.initializeReservationsCancelTask(sInstance, url);
        sInstance.mActiveReservationsCancelTasks.add(ReservationsCancelTask);
        
        sInstance.mReservationsCancelThreadPool.execute(ReservationsCancelTask.getReservationsCancelTaskRunnable());
        return ReservationsCancelTask;
    }
    
    /**
     * Same flow as the Activity overload, with a Fragment as the listener source.
     */
    public static ReservationsCancelTask startReservationsCancelTask(String libCardNo, String password, String itemBibId, String url, Fragment fragment, String unit) {
        ReservationsCancelTask ReservationsCancelTask = sInstance.mReservationsCancelTaskWorkQueue.poll();
        if (null == ReservationsCancelTask) {
            ReservationsCancelTask = new ReservationsCancelTask(libCardNo, password, itemBibId, fragment, unit);
        }
        
        ReservationsCancelTask.initializeReservationsCancelTask(sInstance, url);
        sInstance.mActiveReservationsCancelTasks.add(ReservationsCancelTask);
        
        sInstance.mReservationsCancelThreadPool.execute(ReservationsCancelTask.getReservationsCancelTaskRunnable());
        return ReservationsCancelTask;
    }
}
