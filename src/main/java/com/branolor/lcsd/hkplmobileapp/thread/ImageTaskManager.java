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
 * Singleton that runs image downloads on a pool of eight threads and reports completions on the
 * main thread.
 */
public class ImageTaskManager {
	private static ImageTaskManager sInstance = null;
	
	static final int TASK_STARTED = 0;
	static final int TASK_COMPLETED = 1;
	static final int TASK_FAILED = 2;
	
	private final static int KEEP_ALIVE_TIME = 1;
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
	private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
	
	/**
	 * Core and maximum sizes are equal, and the work queue is unbounded. The pool stays at eight
	 * threads and further downloads wait in the queue.
	 */
	private static final int CORE_POOL_SIZE = 8;

    
    private static final int MAXIMUM_POOL_SIZE = 8;

    
    private final BlockingQueue<Runnable> mImageWorkQueue;

    
    /**
     * A task taken from here keeps its original imageUrl, name and listener. Only url is replaced.
     */
    private final Queue<ImageTask> mImageTaskWorkQueue;

    
    private final ThreadPoolExecutor mImageThreadPool;
    
    private Handler mHandler;
    
    /////////////////////////////////////////////////////
    
    private ImageTaskManager() {
        // Instantiates the queue of Runnables as a LinkedBlockingQueue
    	mImageWorkQueue = new LinkedBlockingQueue<Runnable>();

        // Instantiates the queue of Tasks that will be used to recycle Task objects
    	mImageTaskWorkQueue = new LinkedBlockingQueue<ImageTask>();

        // Creates a thread pool manager
        mImageThreadPool = new ThreadPoolExecutor(
                CORE_POOL_SIZE,           // Initial pool size
                MAXIMUM_POOL_SIZE,        // Max pool size
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                mImageWorkQueue);


        // Bound to the main looper so that onImageTaskCompleted runs on the UI thread.
        mHandler = new Handler(Looper.getMainLooper()) {

            // Handle incoming messages
            @Override
            public void handleMessage(Message inputMessage) {

                // Gets the image task from the incoming Message object.
            	ImageTask imageTask = (ImageTask) inputMessage.obj;


                /*
                 * Chooses the action to take, based on the incoming message
                 */
                switch (inputMessage.what) {

                    // If the download is complete, notifies the listener
                    case TASK_COMPLETED:
                    	imageTask.onBackgroundTaskCompleted();
                    	break;
                    // A failed download is ignored
                    case TASK_FAILED:
                    	break;
                    // Otherwise, calls the super method
                    default:
                        // TASK_STARTED messages end up here and trigger no callback.
                        super.handleMessage(inputMessage);
                }
            }
        };
		
	}
	
	//single instance
	static {
        // Created in a static initializer, so getInstance never returns null.
        sInstance = new ImageTaskManager();
    }
	
	//return the instance of this class
	public static ImageTaskManager getInstance() {
        return sInstance;
    }


	/**
	 * Every state is posted to the Handler, including TASK_FAILED, which the Handler then drops.
	 */
	public void handleState(ImageTask imageTask, int state) {
        switch (state) {
            case TASK_COMPLETED:
                mHandler.obtainMessage(state, imageTask).sendToTarget();
                break;
            case TASK_FAILED:
            	mHandler.obtainMessage(state, imageTask).sendToTarget();
            	break;
            default:
                mHandler.obtainMessage(state, imageTask).sendToTarget();
                return;
        }
    }
	
	/**
	 * Takes a snapshot of the executor queue before locking, so work queued after the snapshot is
	 * not removed.
	 */
	public static void cancelAll() {
        Runnable[] taskArray = new Runnable[sInstance.mImageWorkQueue.size()];

        // Populates the array with the runnables in the queue
        sInstance.mImageWorkQueue.toArray(taskArray);

        // Stores the array length in order to iterate over the array
        int taskArraylen = taskArray.length;

        /*
         * locks on the singleton to ensure that other processes aren't mutating Threads, then
         * iterates over the array and removes each waiting runnable from the pool.
         */
        synchronized (sInstance) {

            // Iterates over the array of tasks
            for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {

                // Removes the waiting runnable from the thread pool
                sInstance.mImageThreadPool.remove(taskArray[taskArrayIndex]);
            }
        }
    }

	public static void removeImageTask(ImageTask imageTask, String imageUrl) {

        // Does nothing for a null task or when the url differs from the one the task was built
        // with.
        if ((imageTask == null) || (!imageTask.getImageUrl().equals(imageUrl))) {

            return;
        }

        /*
         * Locks on this class to ensure that other processes aren't mutating Threads.
         */
        synchronized (sInstance) {

            // Gets the Thread that downloads the image
            Thread thread = imageTask.getCurrentThread();

            // if the Thread exists, posts an interrupt to it
            if (null != thread)
                thread.interrupt();
        }

        /*
         * Removes the task from the queue. Doing this within synchronized{} may cause a kind of
         * "self-locking", where the work queue itself is locked by execute(), so remove() is
         * called from outside the synchronized{} block.
         */
        sInstance.mImageThreadPool.remove(imageTask.getImageTaskRunnable());
    }
	
	
	public static ImageTask startImageTask(
			String imageUrl,
			String imageName,
			Activity activity) {

        // Gets a task from the pool of tasks, returning null if the pool is empty
        ImageTask imageTask = sInstance.mImageTaskWorkQueue.poll();

        // If the queue was empty, create a new task instead.
        if (null == imageTask) {
        	// A new task is built only when the recycle queue is empty. Otherwise the old name and
        	// listener are kept.
        	imageTask = new ImageTask(imageUrl, imageName, activity);
        }

        // Initializes the task
        imageTask.initializeImageTask(sInstance, imageUrl);

        // Executes the task in the ThreadPoolExecutor instance and returns the img task object
        sInstance.mImageThreadPool.execute(imageTask.getImageTaskRunnable());

        return imageTask;
    }
	
	
	public static ImageTask startImageTask(
			String imageUrl,
			String imageName,
			Fragment fragment) {
        // Gets a task from the pool of tasks, returning null if the pool is empty
        ImageTask imageTask = sInstance.mImageTaskWorkQueue.poll();

        // If the queue was empty, create a new task instead.
        if (null == imageTask) {
        	imageTask = new ImageTask(imageUrl, imageName, fragment);
        }

        // Initializes the task
        imageTask.initializeImageTask(sInstance, imageUrl);

        // Executes the task in the ThreadPoolExecutor instance and returns the img task object
        sInstance.mImageThreadPool.execute(imageTask.getImageTaskRunnable());

        return imageTask;
    }


}
