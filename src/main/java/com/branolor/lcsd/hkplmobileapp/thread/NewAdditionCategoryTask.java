package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import org.apache.http.client.methods.HttpPost;

/**
 * Holds one category request's inputs and result, and relays the runnable's state codes to the
 * shared manager.
 */
public class NewAdditionCategoryTask implements NewAdditionCategoryTaskRunnableInterface {

    private Runnable mNewAdditionCategoryTaskRunnable;
    private Thread mCurrentThread;
    /**
     * This field is static, so every task shares one manager, and setCurrentThread and
     * getCurrentThread lock on it.
     */
    private static NewAdditionCategoryTaskManager mNewAdditionCategoryTaskManager;
    Thread mThreadThis;
    private HttpPost httppost;
    private String url, xmlResult, language;
    private NewAdditionCategoryTaskInterface listener;

    public NewAdditionCategoryTask(String language, Activity activity){
        this.language = language;
        // The activity must implement NewAdditionCategoryTaskInterface, or this cast throws
        // ClassCastException.
        listener = (NewAdditionCategoryTaskInterface) activity;
        mNewAdditionCategoryTaskRunnable = new
                NewAdditionCategoryTaskRunnable(this);
        mNewAdditionCategoryTaskManager =
                NewAdditionCategoryTaskManager.getInstance();
    }

    public NewAdditionCategoryTask(String language, Fragment fragment){
        this.language = language;
        listener = (NewAdditionCategoryTaskInterface) fragment;

        mNewAdditionCategoryTaskRunnable = new
                NewAdditionCategoryTaskRunnable(this);
        mNewAdditionCategoryTaskManager =
                NewAdditionCategoryTaskManager.getInstance();
    }

    /*
     * Initializes the NewAdditionCategoryTask object
     */
    public void initializeNewAdditionCategoryTask(
            NewAdditionCategoryTaskManager newAdditionTaskManager,
            String url) {
        // This assigns the static field, so the change is seen by every task.
        mNewAdditionCategoryTaskManager = newAdditionTaskManager;
        this.url = url;
    }

    /*
     * Implements NewAdditionCategoryTaskRunnableInterface.handleTaskState().
     * Calls the manager method handleState() to communicate
     * status back to the UI thread.
     */
    @Override
    public void handleTaskState(int state) {
        int outState;
        // Converts the runnable's state to the overall state.
        switch (state) {
            case NewAdditionCategoryTaskRunnable.TASK_COMPLETED:
                outState = NewAdditionCategoryTaskManager.TASK_COMPLETED;
                break;
            case NewAdditionCategoryTaskRunnable.TASK_FAILED:
                outState = NewAdditionCategoryTaskManager.TASK_FAILED;
                break;
            // TASK_STARTED and any unrecognised value both map to the manager's TASK_STARTED.
            default:
            outState = NewAdditionCategoryTaskManager.TASK_STARTED;
            break;
        }

        // Calls the generalized state method
        handleState(outState);
    }

    @Override
    public void setNewAdditionCategoryThread(Thread currentThread) {
        setCurrentThread(currentThread);

    }

    /*
     * Communicates state changes for the task to the handler
     * defined by the user.
     */
    void handleState(int state) {
        /*
         * Passes a handle to this task instance and the current state to the
         * Handler instance defined in mNewAdditionCategoryTaskManager, for communicating state
         * changes.
         */
        mNewAdditionCategoryTaskManager.handleState(this, state);
    }

    /*
     * Returns the NewAdditionCategoryTaskRunnable instance for this task.
     */
    Runnable getNewAdditionCategoryTaskRunnable() {
        return mNewAdditionCategoryTaskRunnable;
    }

    /*
     * Sets the identifier for the current Thread. This must be a synchronized operation; see the notes for getCurrentThread()
     */
    public void setCurrentThread(Thread thread) {
        // This locks the manager instance, which is the same monitor that cancelAll holds while it
        // interrupts threads.
        synchronized(mNewAdditionCategoryTaskManager) {
            mCurrentThread = thread;
        }
    }

    /*
     * Returns the current Thread for the task. Synchronized on the manager
     * so that the Thread is read consistently.
     */
    public Thread getCurrentThread() {
        synchronized(mNewAdditionCategoryTaskManager) {
            return mCurrentThread;
        }
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public NewAdditionCategoryTaskInterface getListener() {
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

    @Override
    public void onBackgroundTaskCompleted() {
        // Called on the main thread by the manager's handler.
        listener.onNewAdditionCategoryTaskCompleted(xmlResult);
    }

    @Override
    public void onBackgroundTaskFailed() {
        // The runnable never sets xmlResult on failure, so this passes null unless an earlier run
        // of this task stored a result.
        listener.onNewAdditionCategoryTaskFailed(xmlResult);
    }
}
