/*
 * Holds the parameters and outcome of one advanced catalogue search, and links its worker runnable
 * to the shared manager. A caller gets a task from
 * AdvancedSearchTaskManager.startAdvancedSearchTask, which sets the URL and queues the runnable.
 * The runnable reads the search fields through the getters, stores the response with setXmlResult,
 * and reports state through handleTaskState. States go to the manager, which posts them to the
 * main thread and calls onBackgroundTaskCompleted or onBackgroundTaskFailed; these forward the
 * result to the Activity or Fragment listener. The current worker thread is read and written under
 * the manager singleton's lock, so cancellation sees a consistent value.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;

public class AdvancedSearchTask implements AdvancedSearchTaskRunnableInterface{

    private Runnable mAdvancedSearchTaskRunnable;
    /**
     * Static, so every task shares it; each constructor and initializeAdvancedSearchTask overwrite
     * it with the singleton.
     */
    private static AdvancedSearchTaskManager sAdvancedSearchTaskManager;
    Thread mThreadThis;
    private Thread mCurrentThread;
    private ArrayList<String> type;
    private String criteria;
    private ArrayList<String> format;
    private ArrayList<String> libLocation;
    private ArrayList<String> collection;
    private ArrayList<String> itemclass;
    private int page;
    private String language;
    private String url;
    private String xmlResult;
    private HttpPost httppost;
    private ArrayList<String> match;
    private AdvancedSearchTaskInterface listener;

    public AdvancedSearchTask(ArrayList<String> type, String criteria, ArrayList<String> format, ArrayList<String> libLocation, ArrayList<String> collection, ArrayList<String> itemClass, ArrayList<String> match, int page, String lang, Activity activity) {
        this.type = type;
        this.criteria = criteria;
        this.format = format;
        this.libLocation = libLocation;
        this.collection = collection;
        this.itemclass = itemClass;
        this.page = page;
        this.language = lang;
        // The cast throws ClassCastException if the Activity does not implement
        // AdvancedSearchTaskInterface.
        this.listener = (AdvancedSearchTaskInterface)activity;
        this.match = match;

        // Each task builds one runnable, once; the pool executes this same instance, so the
        // manager can remove it from the queue by reference.
        mAdvancedSearchTaskRunnable = new AdvancedSearchTaskRunnable(this);
        sAdvancedSearchTaskManager = AdvancedSearchTaskManager.getInstance();
    }

    public AdvancedSearchTask(ArrayList<String> type, String criteria, ArrayList<String> format, ArrayList<String> libLocation, ArrayList<String> collection, ArrayList<String> itemClass, ArrayList<String> match, int page, String lang, Fragment fragment) {
        this.type = type;
        this.criteria = criteria;
        this.format = format;
        this.libLocation = libLocation;
        this.collection = collection;
        this.itemclass = itemClass;
        this.page = page;
        this.language = lang;
        // The same cast rule applies to the Fragment.
        this.listener = (AdvancedSearchTaskInterface)fragment;
        this.match = match;

        mAdvancedSearchTaskRunnable = new AdvancedSearchTaskRunnable(this);
        sAdvancedSearchTaskManager = AdvancedSearchTaskManager.getInstance();
    }

    /**
     * Must be called before the runnable is queued, because run() builds its POST from getUrl().
     */
    void initializeAdvancedSearchTask(AdvancedSearchTaskManager sAdvancedSearchTaskManager, String url) {
        AdvancedSearchTask.sAdvancedSearchTaskManager = sAdvancedSearchTaskManager;
        this.url = url;
    }

    /**
     * Translates runnable state codes to manager codes, and any unknown code counts as started.
     * Both sets use the values 0, 1 and 2, so for example 2 maps to TASK_FAILED.
     */
    @Override
    public void handleTaskState(int state) {

        int outState;
        switch(state) {
            case AdvancedSearchTaskRunnable.TASK_COMPLETED:
                outState = AdvancedSearchTaskManager.TASK_COMPLETED;
                break;
            case AdvancedSearchTaskRunnable.TASK_FAILED:
                outState = AdvancedSearchTaskManager.TASK_FAILED;
                break;
            default:
                outState = AdvancedSearchTaskManager.TASK_STARTED;
                break;
        }

        handleState(outState);
    }

    /**
     * The runnable calls this with its thread when it starts and with null when it finishes.
     */
    @Override
    public void setAdvancedSearchThread(Thread thread) {
        setCurrentThread(thread);
    }


    void handleState(int state) {
        sAdvancedSearchTaskManager.handleState(this, state);
    }

    Runnable getAdvancedSearchTaskRunnable() {
        return mAdvancedSearchTaskRunnable;
    }

    /**
     * Synchronizes on the manager singleton, the same lock removeAdvancedSearchTask holds while
     * interrupting, so the interrupt targets whichever thread is current at that moment.
     */
    public Thread getCurrentThread() {
        synchronized(sAdvancedSearchTaskManager) {
            return mCurrentThread;
        }
    }

    public void setCurrentThread(Thread thread) {
        synchronized(sAdvancedSearchTaskManager) {
            mCurrentThread = thread;
        }
    }

    public ArrayList<String> getMatch() {
        return match;
    }

    public void setMatch(ArrayList<String> match) {
        this.match = match;
    }

    public ArrayList<String> getType() {
        return type;
    }

    public void setType(ArrayList<String> type) {
        this.type = type;
    }

    public String getCriteria() {
        return criteria;
    }

    public void setCriteria(String criteria) {
        this.criteria = criteria;
    }

    public ArrayList<String> getFormat() {
        return format;
    }

    public void setFormat(ArrayList<String> format) {
        this.format = format;
    }

    public ArrayList<String> getLibLocation() {
        return libLocation;
    }

    public void setLibLocation(ArrayList<String> libLocation) {
        this.libLocation = libLocation;
    }

    public ArrayList<String> getCollection() {
        return collection;
    }

    public void setCollection(ArrayList<String> collection) {
        this.collection = collection;
    }

    public ArrayList<String> getItemClass() {
        return itemclass;
    }

    public void setItemClass(ArrayList<String> itemClass) {
        this.itemclass = itemClass;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public AdvancedSearchTaskInterface getListener() {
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

    /**
     * Runs on the main thread through the manager's handler; xmlResult holds the response body
     * that the runnable stored just before posting TASK_COMPLETED.
     */
    @Override
    public void onBackgroundTaskCompleted() {

        listener.onAdvancedSearchTaskCompleted(xmlResult);

    }

    /**
     * The runnable sets xmlResult only on success, so here it carries whatever an earlier run
     * stored, or null for a new task.
     */
    @Override
    public void onBackgroundTaskFailed() {

        listener.onAdvancedSearchTaskFailed(xmlResult);

    }

}
