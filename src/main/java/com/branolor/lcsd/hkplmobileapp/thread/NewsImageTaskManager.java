/*
 * Runs news image downloads on a fixed pool of worker threads and delivers completions on the main
 * thread. startNewsImageTask hands a task's runnable to the pool, and the task reports its state
 * through handleState. handleState posts a Message to a main-looper Handler, which calls
 * onBackgroundTaskCompleted for a completed download and does nothing for a failed one. A single
 * instance is built when the class loads and is reached through static methods. cancelAll drops
 * waiting runnables, and removeNewsImageTask interrupts one task's thread and removes its
 * runnable.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.common.LibraryNews;

import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NewsImageTaskManager {

	static final int TASK_STARTED = 0;
	static final int TASK_COMPLETED = 1;
	static final int TASK_FAILED = 2;
	
	private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
	private static final int KEEP_ALIVE_TIME = 1;
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
	/**
	 * With both sizes at 8 and an unbounded queue, at most 8 downloads run at once and the rest
	 * wait.
	 */
	private static final int CORE_POOL_SIZE = 8;
	private static final int MAXIMUM_POOL_SIZE = 8;
	
	private static NewsImageTaskManager sInstance = null;
	
	private final BlockingQueue<Runnable> mNewsImageWorkQueue;
	private final Queue<NewsImageTask> mNewsImageTaskWorkQueue;
	
	private final ThreadPoolExecutor mNewsImageThreadPool;
	
	private Handler mHandler;
	
	static {
		sInstance = new NewsImageTaskManager();
	}
	
	private NewsImageTaskManager() {
		mNewsImageWorkQueue = new LinkedBlockingQueue<Runnable>();
		mNewsImageTaskWorkQueue = new LinkedBlockingQueue<NewsImageTask>();
		mNewsImageThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE,
				MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT,
				mNewsImageWorkQueue);

		mHandler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message inputMessage) {
				NewsImageTask newsImageTask = (NewsImageTask) inputMessage.obj;

				switch (inputMessage.what) {
				case TASK_COMPLETED:
					newsImageTask.onBackgroundTaskCompleted();
					break;
				// A failed download is consumed here without calling the task or its listener.
				case TASK_FAILED:
					break;
				default:
					super.handleMessage(inputMessage);
					break;
				}
			}
		};
	}
	
	public static NewsImageTaskManager getInstance() {
		return sInstance;
	}
	
	/**
	 * Called from worker threads. It only enqueues a message, and the state becomes the message's
	 * what field.
	 */
	public void handleState(NewsImageTask newsImageTask, int state) {
		switch(state) {
			case TASK_COMPLETED:
				mHandler.obtainMessage(state, newsImageTask).sendToTarget();
			break;

			case TASK_FAILED:
				mHandler.obtainMessage(state, newsImageTask).sendToTarget();
			break;

			default:
				mHandler.obtainMessage(state, newsImageTask).sendToTarget();
			break;
		}
	}
	
	public static void cancelAll() {
		Runnable[] newsImageTaskArray = sInstance.mNewsImageWorkQueue.toArray(new Runnable[0]);
		
		int taskArraylen = newsImageTaskArray.length;
		
		synchronized(sInstance) {
			for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {
				// Waiting downloads have no thread yet; taking them off the pool queue cancels them.
				sInstance.mNewsImageThreadPool.remove(newsImageTaskArray[taskArrayIndex]);
			}
		}
	}
	
	public static void removeNewsImageTask(NewsImageTask newsImageTask, String imageUrl) {
		if (newsImageTask == null) {
			return ;
		}
		
		// A task whose image url differs from the given one is left running.
		if (! newsImageTask.getImageUrl().equals(imageUrl)) {
			return ;
		}
		
		synchronized(sInstance) {
			// The runnable checks the interrupt flag once, before sending its request. An
			// interrupt arriving before then makes it skip the download and report failure.
			Thread thread = newsImageTask.getCurrentThread();
			if (null != thread) {
				thread.interrupt();
			}
		}
		// Removing the runnable has an effect only while it still waits in the pool queue.
		sInstance.mNewsImageThreadPool.remove(newsImageTask.getNewsImageTaskRunnable());
	}
	
	public static NewsImageTask startNewsImageTask(LibraryNews news, String imageUrl, Activity activity) {
		// A task taken from this queue keeps its earlier news item, image url and listener; only
		// the manager and the url field are set on it below.
		NewsImageTask newsImageTask = sInstance.mNewsImageTaskWorkQueue.poll();
		
		if (null == newsImageTask) {
			newsImageTask = new NewsImageTask(news, imageUrl, activity);
		}
		
		newsImageTask.initializeNewsImageTask(sInstance, imageUrl);
		
		NewsImageTaskManager.sInstance.mNewsImageThreadPool.execute(newsImageTask.getNewsImageTaskRunnable());
		return newsImageTask;
	}


	public static NewsImageTask startNewsImageTask(LibraryNews news, String imageUrl, Fragment fragment) {
		NewsImageTask newsImageTask = sInstance.mNewsImageTaskWorkQueue.poll();

		if (null == newsImageTask) {
			newsImageTask = new NewsImageTask(news, imageUrl, fragment);
		}

		newsImageTask.initializeNewsImageTask(sInstance, imageUrl);

		NewsImageTaskManager.sInstance.mNewsImageThreadPool.execute(newsImageTask.getNewsImageTaskRunnable());
		return newsImageTask;
	}
	
}
