package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import org.apache.http.client.methods.HttpPost;

/**
 * Holds one week request's inputs and result, and relays the runnable's state codes to the shared
 * manager.
 */
public class NewAdditionWeekTask implements NewAdditionWeekTaskRunnableInterface {

    private Runnable mNewAdditionWeekTaskRunnable;
    private Thread mCurrentThread;
    /**
     * This field is static, so every task shares one manager, and setCurrentThread and
     * getCurrentThread lock on it.
     */
    private static NewAdditionWeekTaskManager mNewAdditionWeekTaskManager;
    Thread mThreadThis;
    private HttpPost httppost;
    private String url, xmlResult, pkey, language;
    private NewAdditionWeekTaskInterface listener;

    public NewAdditionWeekTask(String pkey, String language, Activity activity){
        this.pkey = pkey;
        this.language = language;
        // The activity must implement NewAdditionWeekTaskInterface, or this cast throws
        // ClassCastException.
        listener = (NewAdditionWeekTaskInterface) activity;
        mNewAdditionWeekTaskRunnable = new
                NewAdditionWeekTaskRunnable(this);
        mNewAdditionWeekTaskManager =
                NewAdditionWeekTaskManager.getInstance();
    }

    public NewAdditionWeekTask(String pkey, String language, Fragment fragment){
        this.pkey = pkey;
        this.language = language;
        listener = (NewAdditionWeekTaskInterface) fragment;

        mNewAdditionWeekTaskRunnable = new
                NewAdditionWeekTaskRunnable(this);
        mNewAdditionWeekTaskManager =
                NewAdditionWeekTaskManager.getInstance();
    }

    /*
     * Initializes the NewAdditionWeekTask object
     */
    public void initializeNewAdditionWeekTask(
            NewAdditionWeekTaskManager newAdditionTaskManager,
            String url) {
        // This assigns the static field, so the change is seen by every task.
        mNewAdditionWeekTaskManager = newAdditionTaskManager;
        this.url = url;
    }

    /*
     * Implements NewAdditionWeekTaskRunnableInterface.handleTaskState().
     * Calls the manager method handleState() to communicate
     * status back to the UI thread.
     */
    @Override
    public void handleTaskState(int state) {
        int outState;
        // Converts the runnable's state to the overall state.
        switch (state) {
            case NewAdditionWeekTaskRunnable.TASK_COMPLETED:
                outState = NewAdditionWeekTaskManager.TASK_COMPLETED;
                break;
            case NewAdditionWeekTaskRunnable.TASK_FAILED:
                outState = NewAdditionWeekTaskManager.TASK_FAILED;
                break;
            // TASK_STARTED and any unrecognised value both map to the manager's TASK_STARTED.
            default:
            outState = NewAdditionWeekTaskManager.TASK_STARTED;
            break;
        }

        // Calls the generalized state method
        handleState(outState);
    }

    @Override
    public void setNewAdditionWeekThread(Thread currentThread) {
        setCurrentThread(currentThread);

    }

    /*
     * Communicates state changes for the task to the handler
     * defined by the user.
     */
    void handleState(int state) {
        /*
         * Passes a handle to this task instance and the current state to the
         * Handler instance defined in mNewAdditionWeekTaskManager, for communicating state
         * changes.
         */
        mNewAdditionWeekTaskManager.handleState(this, state);
    }

    /*
     * Returns the NewAdditionWeekTaskRunnable instance for this task.
     */
    Runnable getNewAdditionWeekTaskRunnable() {
        return mNewAdditionWeekTaskRunnable;
    }

    /*
     * Sets the identifier for the current Thread. This must be a synchronized operation; see the notes for getCurrentThread()
     */
    public void setCurrentThread(Thread thread) {
        // This locks the shared manager instance, so every task uses the same monitor for its
        // thread reference.
        synchronized(mNewAdditionWeekTaskManager) {
            mCurrentThread = thread;
        }
    }

    /*
     * Returns the current Thread for the task. Synchronized on the manager
     * so that the Thread is read consistently.
     */
    public Thread getCurrentThread() {
        synchronized(mNewAdditionWeekTaskManager) {
            return mCurrentThread;
        }
    }

    /**
     * pkey is set only by the constructors and has no setter.
     */
    public String getPkey() {
        return pkey;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public NewAdditionWeekTaskInterface getListener() {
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
        listener.onNewAdditionWeekTaskCompleted(xmlResult);
    }

    @Override
    public void onBackgroundTaskFailed() {
        // This passes whatever xmlResult currently holds, which is null until setXmlResult is
        // called.
        listener.onNewAdditionWeekTaskFailed(xmlResult);
    }

}
