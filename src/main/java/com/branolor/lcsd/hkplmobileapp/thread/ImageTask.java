/*
 * Carries one image download's inputs, result stream and worker thread between ImageTaskManager,
 * ImageTaskRunnable and a listener Activity or Fragment. A constructor stores the URL and name,
 * casts the listener, builds the runnable and binds to the manager singleton; startImageTask then
 * calls initializeImageTask and runs the runnable on the manager's pool. State reports go from
 * handleTaskState to the manager's main-looper Handler, which calls onBackgroundTaskCompleted on
 * completion and drops failure messages. The current-thread field is guarded by the manager
 * singleton, which removeImageTask also locks before interrupting.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.io.InputStream;

import org.apache.http.client.methods.HttpPost;

public class ImageTask implements ImageTaskRunnableInterface{
	
	private static ImageTaskManager sImageTaskManager;
	private ImageTaskInterface  listener;
	
	private Thread mCurrentThread;
	private Runnable mImageTaskRunnable;
	Thread mThreadThis;
	
	//input param
	private String imageUrl;
	
	//post
	private HttpPost httppost;
	private String url;
	private String xmlResult;
	private InputStream is;

	public String getImageName() {
		return imageName;
	}

	private String imageName;

	
	public ImageTask(String imageUrl, String imageName, Activity activity){
		this.imageName = imageName;
		this.imageUrl = imageUrl;
		// The activity must implement ImageTaskInterface, otherwise this cast throws
		// ClassCastException.
		this.listener = (ImageTaskInterface)activity;
		
		mImageTaskRunnable = new ImageTaskRunnable(this);
		sImageTaskManager = ImageTaskManager.getInstance();
		
	}
	
	/**
	 * fragment is the listener
	 *
	 */
	public ImageTask(String imageUrl, String imageName, Fragment fragment){
		this.imageName = imageName;
		this.imageUrl = imageUrl;
		this.listener = (ImageTaskInterface)fragment;
		
		mImageTaskRunnable = new ImageTaskRunnable(this);
		sImageTaskManager = ImageTaskManager.getInstance();
		
	}
	
	//allow this object is initialized in the thread pool manager
	void initializeImageTask(ImageTaskManager sImageTaskManager, String url) {
        ImageTask.sImageTaskManager = sImageTaskManager;
        // startImageTask passes the image URL here, so url and imageUrl start out equal.
        this.url = url;
    }
	
	//interface to listener
	@Override
	public void handleTaskState(int state) {
		// Manager constants map to themselves; any other value becomes TASK_STARTED, which the
		// manager's Handler passes to its default handling.
		int outState;
        switch (state) {
            case ImageTaskManager.TASK_COMPLETED:
            	outState = ImageTaskManager.TASK_COMPLETED;

                break;

            case ImageTaskManager.TASK_FAILED:
                outState = ImageTaskManager.TASK_FAILED;

                break;
            default:
                outState = ImageTaskManager.TASK_STARTED;

                break;
        }
        handleState(outState);
	}

	@Override
	public void onBackgroundTaskCompleted() {
		// Runs on the main thread; the callback takes no arguments, so data such as the image name
		// and stream stays on this task.
		this.listener.onImageTaskCompleted();
	}

	
	/*
     * Delegates handling the current state of the task to the
     * ImageTaskManager instance.
     * @param state The current state of the task
     */
    void handleState(int state) {
        sImageTaskManager.handleState(this, state);
    }
    
    
    Runnable getImageTaskRunnable() {
        return mImageTaskRunnable;
    }
	
    public Thread getCurrentThread() {
        // Guarded by the manager singleton, the lock removeImageTask holds while interrupting this
        // thread.
        synchronized(sImageTaskManager) {
            return mCurrentThread;
        }
    }

    public void setCurrentThread(Thread thread) {
        synchronized(sImageTaskManager) {
            mCurrentThread = thread;
        }
    }

	@Override
	public void setImageThread(Thread thread) {
		setCurrentThread(thread);
	}

	/**
	 * removeImageTask compares this value with its argument before interrupting or dequeuing the
	 * task.
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public ImageTaskInterface getListener() {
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
