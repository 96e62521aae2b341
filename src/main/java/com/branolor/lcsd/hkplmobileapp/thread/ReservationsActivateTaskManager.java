/*
 * Runs reservation-activation requests on a shared pool of background threads and hands each
 * outcome back to the main thread. A caller starts a task through one of the two start methods,
 * which set the manager and URL on the task and pass its runnable to the pool. The runnable later
 * reports states through handleState, which posts a message to a main-looper handler; that handler
 * calls the task's completion or failure callback. The single instance is created when the class
 * loads, and every static method acts on it.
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

public class ReservationsActivateTaskManager {
    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    
    private static final int KEEP_ALIVE_TIME = 1;
    
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    
    /**
     * Holds runnables the pool has accepted but not yet started; ActivateAll reads it to find
     * pending work.
     */
    private final BlockingQueue<Runnable> mReservationsActivateWorkQueue;
    
    /**
     * Both start methods poll this first and build a new task only when it yields nothing.
     */
    private final Queue<ReservationsActivateTask> mReservationsActivateTaskWorkQueue;
    
    private final ThreadPoolExecutor mReservationsActivateThreadPool;
    
    /**
     * Created eagerly during class initialization, so getInstance never returns null and needs no
     * locking.
     */
    private static ReservationsActivateTaskManager sInstance = new ReservationsActivateTaskManager();
    
    private Handler mHandler;
    
    static final int TASK_COMPLETED = 1;
    
    static final int TASK_FAILED = 2;
    
    /**
     * These codes double as Message.what values; TASK_STARTED has no case in the handler.
     */
    static final int TASK_STARTED = 0;
    
    /**
     * Core and maximum are equal, so the pool holds a fixed 8 threads. Because its queue is an
     * unbounded LinkedBlockingQueue, a ninth concurrent request waits in the queue instead of
     * being rejected, and the one-second keep-alive never shrinks the pool.
     */
    private static final int CORE_POOL_SIZE = 8;
    
    private static final int MAXIMUM_POOL_SIZE = 8;
    
    private ReservationsActivateTaskManager() {
        mReservationsActivateWorkQueue = new LinkedBlockingQueue<Runnable>();
        
        mReservationsActivateTaskWorkQueue = new LinkedBlockingQueue<ReservationsActivateTask>();
        
        mReservationsActivateThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mReservationsActivateWorkQueue);
        
        // Bound to the main looper, so the task callbacks, which reach UI listeners, run on the UI
        // thread whichever pool thread reported the state.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                // Every message here comes from handleState, which always stores the task in obj.
                ReservationsActivateTask ReservationsActivateTask = (ReservationsActivateTask) inputMessage.obj;
                switch (inputMessage.what) {
                    
                case TASK_COMPLETED:
                    ReservationsActivateTask.onBackgroundTaskCompleted();
                    break;
                case TASK_FAILED:
                    ReservationsActivateTask.onBackgroundTaskFailed();
                    break;
                // TASK_STARTED and any other code land here, where the base Handler does nothing,
                // so the start state produces no callback.
                default:
                    super.handleMessage(inputMessage);
                }
            }
        };
    }
    
    public static ReservationsActivateTaskManager getInstance() {
        return sInstance;
    }
    
    /**
     * Called from pool threads. Every state, including TASK_STARTED, becomes a message carrying
     * the task, so the three branches all post the same kind of message.
     */
    public void handleState(ReservationsActivateTask ReservationsActivateTask, int state) {
        switch (state) {
        case TASK_COMPLETED:
            Message completeMessage = mHandler.obtainMessage(state, ReservationsActivateTask);
            completeMessage.sendToTarget();
            break;
        
        case TASK_FAILED:
            Message failMessage = mHandler.obtainMessage(state, ReservationsActivateTask);
            failMessage.sendToTarget();
            break;
        default:
            mHandler.obtainMessage(state, ReservationsActivateTask).sendToTarget();
            
        }
    }
    
    /**
     * Removes the runnables still waiting in the pool's queue so they never start; tasks already
     * running keep going and still report their result.
     */
    public static void ActivateAll() {
        // The queued runnables are copied out first so the loop removes from the pool without
        // iterating its live queue.
        Runnable[] tataskArray = new Runnable[sInstance.mReservationsActivateWorkQueue.size()];
        
        sInstance.mReservationsActivateWorkQueue.toArray(tataskArray);
        
        final int taskArraylen = tataskArray.length;
        
        synchronized (sInstance) {
            for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {
                sInstance.mReservationsActivateThreadPool.remove(tataskArray[taskArrayIndex]);
            }
        }
    }
    
    /**
     * Ignores a null task, or one whose card number differs from libCardNo (a null libCardNo also
     * fails equals). Otherwise it interrupts the running thread, if any, under the same monitor
     * that guards the task's thread field.
     */
    public static void removeReservationsActivateTask(ReservationsActivateTask ReservationsActivateTask, String libCardNo) {
        if (ReservationsActivateTask == null || !ReservationsActivateTask.getLibCardNo().equals(libCardNo)) {
            return;
        }
        synchronized (sInstance) {
            Thread thread = ReservationsActivateTask.getCurrentThread();
            
            if (null != thread) {
                thread.interrupt();
            }
        }
        
        // remove only succeeds while the runnable is still queued; for one already running, the
        // interrupt above is the only stop.
        sInstance.mReservationsActivateThreadPool.remove(ReservationsActivateTask.getReservationsActivateTaskRunnable());
    }
    
    /**
     * Initialization must come before execute so the runnable finds the URL and manager when it
     * runs. The returned task is what a caller later passes to removeReservationsActivateTask.
     */
    public static ReservationsActivateTask startReservationsActivateTask(String libCardNo, String password, String itemBibId, String url, Activity activity, String unit) {
        ReservationsActivateTask ReservationsActivateTask = sInstance.mReservationsActivateTaskWorkQueue.poll();
        if (null == ReservationsActivateTask) {
            ReservationsActivateTask = new ReservationsActivateTask(libCardNo, password, itemBibId, activity, unit);
        }
        
        ReservationsActivateTask.initializeReservationsActivateTask(sInstance, url);
        
        sInstance.mReservationsActivateThreadPool.execute(ReservationsActivateTask.getReservationsActivateTaskRunnable());
        return ReservationsActivateTask;
    }
    
    /**
     * Same flow as the Activity overload, with a Fragment as the listener source.
     */
    public static ReservationsActivateTask startReservationsActivateTask(String libCardNo, String password, String itemBibId, String url, Fragment fragment, String unit) {
        ReservationsActivateTask ReservationsActivateTask = sInstance.mReservationsActivateTaskWorkQueue.poll();
        if (null == ReservationsActivateTask) {
            ReservationsActivateTask = new ReservationsActivateTask(libCardNo, password, itemBibId, fragment, unit);
        }
        
        ReservationsActivateTask.initializeReservationsActivateTask(sInstance, url);
        
        sInstance.mReservationsActivateThreadPool.execute(ReservationsActivateTask.getReservationsActivateTaskRunnable());
        return ReservationsActivateTask;
    }
}
