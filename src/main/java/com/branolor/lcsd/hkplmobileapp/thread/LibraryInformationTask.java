package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import org.apache.http.client.methods.HttpPost;

/**
 * Holds the last update date and the descriptor XML result of one library-information request, and
 * relays state codes to the shared LibraryInformationTaskManager, which calls the listener on the
 * main thread.
 */
public class LibraryInformationTask implements LibraryInformationTaskRunnableInterface {
	// Does the constructor need the library information task manager?
	private static LibraryInformationTaskManager sLibraryInformationTaskManager;
	// The listener interface
	private LibraryInformationTaskInterface listener;
	// Field containing the Runnable that downloads the object
	private Runnable mLibraryInformationTaskRunnable;
	// Field containing the current thread
	Thread mThreadThis;
	// Field containing the current thread
	private Thread mCurrentThread;
	private String url;
	private HttpPost httppost;

	private String lastUpdateDate;
	private String descriptorXmlResult;
	
	// Constructor for library information task
	public LibraryInformationTask(String lastUpdateDate, Activity activity) {
		this.lastUpdateDate = lastUpdateDate;
		// The activity must implement LibraryInformationTaskInterface, or this cast throws
		// ClassCastException.
		listener = (LibraryInformationTaskInterface) activity;

		// Create the runnable
		mLibraryInformationTaskRunnable = new LibraryInformationTaskRunnable(this);
		sLibraryInformationTaskManager = LibraryInformationTaskManager.getInstance();
	}
	
	// Constructor for library information task
	public LibraryInformationTask(String lastUpdateDate, Fragment fragment) {
		this.lastUpdateDate = lastUpdateDate;
		// Unlike ItemDetailsTask, this constructor never calls getActivity(), so a detached
		// fragment is accepted here.
		listener = (LibraryInformationTaskInterface) fragment;

		mLibraryInformationTaskRunnable = new LibraryInformationTaskRunnable(this);
		sLibraryInformationTaskManager = LibraryInformationTaskManager.getInstance();
	}

	// Initializes member variables
	void initializeLibraryInformationTask(
		LibraryInformationTaskManager taskManager,
		String url ) {
		// Sets the shared task manager field to be the input argument
		sLibraryInformationTaskManager = taskManager;
		this.url = url;
	}

	// Handles the state reported by LibraryInformationTaskRunnable
	@Override
	public void handleTaskState(int libraryInformationTaskInt) {
		// The cases use the manager's constants, so only 1 and 2 map to completed and failed;
		// every other code becomes TASK_STARTED.
		int state;
		// Converts the LibraryInformationTaskRunnable state code to a LibraryInformationTask state code
		switch (libraryInformationTaskInt) {
		case LibraryInformationTaskManager.TASK_COMPLETED:
			state = LibraryInformationTaskManager.TASK_COMPLETED;
			break;
		case LibraryInformationTaskManager.TASK_FAILED:
			state = LibraryInformationTaskManager.TASK_FAILED;
			break;
		default :
			state = LibraryInformationTaskManager.TASK_STARTED;
			break;
		}
		handleState(state);
	}
	
	// Sets the Thread that this instance is running on
	@Override
	public void setLibraryInformationThread(Thread currentateThread) {
		setCurrentThread(currentateThread);
	}
	
	// Passes the state to LibraryInformationTaskManager
	void handleState(int libraryInformationTaskInt) {

		/*
		 * Passes the LibraryInformationTask object and state to the LibraryInformationTaskManager instance to be handled.
		 */
		sLibraryInformationTaskManager.handleState(this, libraryInformationTaskInt);
	}
	
	/**
	 * Returns the Runnable that performs the request for this task.
	 */
	Runnable getLibraryInformationTaskRunnable() {
		return mLibraryInformationTaskRunnable;
	}

	// Returns the current thread for this task
	public Thread getCurrentThread() {
		// Locks on the manager singleton, the same monitor removeLibraryInformationTask holds
		// while it interrupts this thread.
		synchronized (sLibraryInformationTaskManager) {
			return mCurrentThread;
		}
	}
	
	// Sets the identifier for this task's thread
	public void setCurrentThread(Thread thread) {
		synchronized (sLibraryInformationTaskManager) {
			mCurrentThread = thread;
		}
	}
	
	public String getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(String lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}
	
	public LibraryInformationTaskInterface getListener() {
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

	public String getDescriptorXmlResult() {
		return descriptorXmlResult;
	}

	public void setDescriptorXmlResult(String descriptorXmlResult) {
		this.descriptorXmlResult = descriptorXmlResult;
	}
	
	/**
	 * Runs on the main thread through the manager's Handler; descriptorXmlResult is null if it was
	 * never set.
	 */
	@Override
	public void onBackgroundTaskCompleted() {
		// Pass the download to the listener
		listener.onLibraryInformationTaskCompleted(descriptorXmlResult);
		
	}

	@Override
	public void onBackgroundTaskFailed() {
		// Pass the failure to the listener
		listener.onLibraryInformationTaskFailed(descriptorXmlResult);
	}
}
