/*
 * Holds the state of one news image download: the news item whose code names the cache file, the
 * image url, the Activity or Fragment to notify, and the runnable the pool executes. The runnable
 * calls handleTaskState from its worker thread; that method maps the runnable's codes to the
 * manager's and forwards them. The manager later calls onBackgroundTaskCompleted on the main
 * thread. The current worker thread is read and written under the manager's lock, the same lock
 * removeNewsImageTask holds when it interrupts that thread.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.common.LibraryNews;

import java.io.InputStream;

import org.apache.http.client.methods.HttpPost;

public class NewsImageTask implements NewsImageTaskRunnableInterface{
	
	private String imageUrl;
	private NewsImageTaskInterface listener;
	private LibraryNews news;
    private Runnable mNewsImageTaskRunnable;
    /**
     * Static, so one value is shared by all tasks; each constructor and initializeNewsImageTask
     * overwrite it.
     */
    private static NewsImageTaskManager sNewsImageTaskManager;
    private HttpPost httppost;
    
    private String url;
    private String xmlResult;
    
    private InputStream is;
    
    
    private Thread mCurrentThread;
    
    Thread mThreadThis;
    
	public LibraryNews getNews() {
		return news;
	}


	public NewsImageTask(LibraryNews news, String imageUrl, Activity activity) {
		super();
		this.news = news;
		this.imageUrl = imageUrl;
		// The activity must implement NewsImageTaskInterface, or this cast throws
		// ClassCastException.
		listener = (NewsImageTaskInterface) activity;
        mNewsImageTaskRunnable = new NewsImageTaskRunnable(this);
        sNewsImageTaskManager = NewsImageTaskManager.getInstance();
	}


	public NewsImageTask(LibraryNews news, String imageUrl, Fragment fragment) {
		super();
		this.news = news;
		this.imageUrl = imageUrl;
		listener = (NewsImageTaskInterface) fragment;
        mNewsImageTaskRunnable = new NewsImageTaskRunnable(this);
        sNewsImageTaskManager = NewsImageTaskManager.getInstance();
	}

    void initializeNewsImageTask(NewsImageTaskManager newsImageTaskManager, String url) {
    	sNewsImageTaskManager = newsImageTaskManager;
    	this.url = url;
    }
    
    void handleState(int state) {
        sNewsImageTaskManager.handleState(this, state);
    }
    
    @Override
	public void handleTaskState(int state) {
		int outState;

		switch(state) {

			case NewsImageTaskRunnable.TASK_COMPLETED:
				outState = NewsImageTaskManager.TASK_COMPLETED;
			break;

			case NewsImageTaskRunnable.TASK_FAILED:
				outState = NewsImageTaskManager.TASK_FAILED;
			break;

			// TASK_STARTED and any unexpected code are reported as started.
			default:
				outState = NewsImageTaskManager.TASK_STARTED;
			break;
		}

		handleState(outState);
	}
    
    Runnable getNewsImageTaskRunnable() {
        return mNewsImageTaskRunnable;
    }

	@Override
	public void onBackgroundTaskCompleted() {
		listener.onNewsImageTaskCompleted();
	}
	
	public Thread getCurrentThread() {
		// Locking the manager keeps this read from interleaving with removeNewsImageTask
		// interrupting the thread.
		synchronized(sNewsImageTaskManager) {
			return mCurrentThread;
		}
	}
	
	@Override
	public void setNewsImageThread(Thread thread) {
		setCurrentThread(thread);
	}
	
	public void setCurrentThread(Thread thread) {
		synchronized(sNewsImageTaskManager) {
			mCurrentThread = thread;
		}
	}


	public String getImageUrl() {
		return imageUrl;
	}


	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}


	public NewsImageTaskInterface getListener() {
		return listener;
	}


	public HttpPost getHttppost() {
		return httppost;
	}


	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getXmlResult() {
		return xmlResult;
	}


	public void setXmlResult(String xmlResult) {
		this.xmlResult = xmlResult;
	}


	public InputStream getIs() {
		return is;
	}


	public void setIs(InputStream is) {
		this.is = is;
	}

}
