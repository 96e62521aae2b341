/*
 * Holds the settings and result of one book dispenser request, which is either a PARAM request or
 * a search, and forwards the outcome to an Activity or Fragment listener. The constructor binds a
 * BookDispenserTaskRunnable and the manager singleton. initializeBookDispenserParamTask sets only
 * the URL, while initializeBookDispenserSearchTask also sets the page, sort order and the title,
 * author, location, layer, status and thematic filters. State codes from the runnable pass through
 * handleTaskState to the manager. The completed and failed callbacks choose the param or search
 * listener method by the type string.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import org.apache.http.client.methods.HttpPost;

// book dispenser task

public class BookDispenserTask implements BookDispenserTaskRunnableInterface{

    private Runnable mNewAdditionBookTaskRunnable;
    /**
     * Static and shared by all tasks, and also the lock that guards the current-thread field.
     */
    private static BookDispenserTaskManager sNewAdditionBookTaskManager;
    Thread mThreadThis;
    private Thread mCurrentThread;
    private String type;
    private String fkey;
    private int page;
    private String sortBy ="";
    /**
     * The filters default to empty strings, so a PARAM task that never gets search settings holds
     * empty values rather than null.
     */
    private String title ="", author ="", location ="", layer ="", status ="", isThematic ="";
    private String language;
    private String url;
    private String xmlResult;
    private HttpPost httppost;
    private boolean doLatest;
    private BookDispenserTaskInterface listener;

    /**
     * type later selects which callback pair is used. The cast throws ClassCastException if the
     * Activity does not implement BookDispenserTaskInterface.
     */
    public BookDispenserTask(String type, String lang, Activity activity) {
        this.language = lang;
        this.listener = (BookDispenserTaskInterface)activity;
        this.type = type;
        mNewAdditionBookTaskRunnable = new BookDispenserTaskRunnable(this);
        sNewAdditionBookTaskManager = BookDispenserTaskManager.getInstance();

    }

    public BookDispenserTask(String type, String lang, Fragment fragment) {

        this.language = lang;
        this.listener = (BookDispenserTaskInterface)fragment;
        this.type = type;
        mNewAdditionBookTaskRunnable = new BookDispenserTaskRunnable(this);
        sNewAdditionBookTaskManager = BookDispenserTaskManager.getInstance();

    }

    /**
     * Used for PARAM requests; page, sortBy and the filters keep their existing values.
     */
    void initializeBookDispenserParamTask(BookDispenserTaskManager service, String url) {
        BookDispenserTask.sNewAdditionBookTaskManager = service;
        this.url = url;
    }

    /**
     * Used for search requests; every filter argument replaces the current value, even when the
     * argument passed is null.
     */
    void initializeBookDispenserSearchTask(BookDispenserTaskManager service, String url, int page, String sortBy, String title,String author,String location,String layer,String status,String isThematic) {
        BookDispenserTask.sNewAdditionBookTaskManager = service;
        this.url = url;
        this.page = page;
        this.sortBy = sortBy;
        this.title = title;
        this.author = author;
        this.location = location;
        this.layer = layer;
        this.status = status;
        this.isThematic = isThematic;
    }

    @Override
    public void handleTaskState(int state) {

        // 1 = completed, 2 = failed, anything else = started
        int outState;
        switch(state) {
            case 1:
                outState = 1;
                break;
            case 2:
                outState = 2;
                break;
            default:
                outState = 0;
                break;
        }

        handleState(outState);
    }


    void handleState(int state) {
        sNewAdditionBookTaskManager.handleState(this, state);
    }

    Runnable getNewAdditionBookTaskRunnable() {
        return mNewAdditionBookTaskRunnable;
    }

    /**
     * Locks on the manager singleton so that reads and writes of the thread field stay consistent
     * across threads.
     */
    public Thread getCurrentThread() {
        synchronized(sNewAdditionBookTaskManager) {
            return mCurrentThread;
        }
    }

    public void setCurrentThread(Thread thread) {
        synchronized(sNewAdditionBookTaskManager) {
            mCurrentThread = thread;
        }
    }

    public String getIsThematic() {
        return isThematic;
    }

    public void setIsThematic(String isThematic) {
        this.isThematic = isThematic;
    }

    public String getLocation() {
        return location;
    }

    public String getLayer() {
        return layer;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFkey() {
        return fkey;
    }

    public void setFkey(String fkey) {
        this.fkey = fkey;
    }

    public int getPage() {
        return page;
    }

    public String getSortBy() {
        return sortBy;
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

    public boolean doLatest() {
        return doLatest;
    }

    public BookDispenserTaskInterface getListener() {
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

        // The match is exact and case-sensitive: "PARAM" goes to the param callback, and any other
        // type, for example "param", goes to the search callback.
        if(type.equals("PARAM")) {
            listener.onBookDispenserParamTaskCompleted(xmlResult);
        } else {
            listener.onBookDispenserSearchTaskCompleted(xmlResult);
        }
    }

    @Override
    public void onBackgroundTaskFailed() {

        // Uses the same type rule as the completed path; xmlResult is whatever value was last
        // stored.
        if(type.equals("PARAM")) {
            listener.onBookDispenserParamTaskFailed(xmlResult);
        } else {
            listener.onBookDispenserSearchTaskFailed(xmlResult);
        }

    }

    /**
     * The runnable calls this to record or clear its worker thread.
     */
    @Override
    public void setBookDispenserThread(Thread thread) {
        setCurrentThread(thread);
    }

}
