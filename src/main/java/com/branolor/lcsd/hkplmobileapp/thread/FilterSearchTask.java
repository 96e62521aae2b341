/*
 * Holds the filter choices of one filtered search and links its runnable to the filter search
 * manager and to the screen that asked for it. A constructor stores the sort, year, language,
 * place, format, library, item class, removed-term and custom-link lists, together with the page,
 * system language and current url, then builds the runnable. The manager's
 * initializeFilterSearchTask later sets the request url. States reported by the runnable go
 * through handleTaskState to the manager, and onBackgroundTaskCompleted or onBackgroundTaskFailed
 * pass xmlResult to the listener.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;

public class FilterSearchTask implements FilterSearchTaskRunnableInterface {
	private String url;
	private ArrayList<String> sorting;
	private ArrayList<String> publicationYear;
	private ArrayList<String> language;
	private ArrayList<String> pulicationPlace;
	private ArrayList<String> format;
	private ArrayList<String> library;
	private ArrayList<String> itemClass;
	private ArrayList<String> removeTerm;
	private ArrayList<String> customLinks;
	private int page;
	private String systemLanguage;
	private String currentUrl;
	private String xmlResult;
	private Runnable mFilterSearchTaskRunnable;
	private HttpPost httppost;
	/**
	 * Static, so one manager reference is shared by all filter tasks; each constructor and each
	 * initializeFilterSearchTask call replace it, and the thread accessors lock on it.
	 */
	private static FilterSearchTaskManager sFilterSearchTaskManager;
	private FilterSearchTaskInterface listener;
	private Thread mCurrentThread;
	/**
     * Field containing the Thread this task is running on.
     */
    Thread mThreadThis;
	public FilterSearchTask(ArrayList<String> sorting,ArrayList<String> publicationYear,ArrayList<String> language,
			ArrayList<String> pulicationPlace,
			ArrayList<String> format,
			ArrayList<String> library,
			ArrayList<String> itemClass,
			ArrayList<String> removeTerm,
			ArrayList<String> customLinks,
			int page,
			String systemLanguage,
			String currentUrl,
			Activity activity
			) {
		// The lists are stored by reference, not copied, so later changes by the caller are seen
		// by the runnable that reads them.
		this.sorting = sorting;
		this.publicationYear = publicationYear;
		this.language = language;
		this.pulicationPlace = pulicationPlace;
		this.format = format;
		this.library = library;
		this.itemClass = itemClass;
		this.removeTerm = removeTerm;
		this.customLinks = customLinks;
		this.page = page;
		this.systemLanguage = systemLanguage;
		this.currentUrl = currentUrl;
		// The activity must implement FilterSearchTaskInterface, or this cast throws
		// ClassCastException.
		listener = (FilterSearchTaskInterface) activity;
		mFilterSearchTaskRunnable = new FilterSearchTaskRunnable(this);
		sFilterSearchTaskManager = FilterSearchTaskManager.getInstance();
	}

	public FilterSearchTask(ArrayList<String> sorting,ArrayList<String> publicationYear,ArrayList<String> language,
			ArrayList<String> pulicationPlace,
			ArrayList<String> format,
			ArrayList<String> library,
			ArrayList<String> itemClass,
			ArrayList<String> removeTerm,
			ArrayList<String> customLinks,
			int page,
			String systemLanguage,
			String currentUrl,
			Fragment fragment
			) {
		this.sorting = sorting;
		this.publicationYear = publicationYear;
		this.language = language;
		this.pulicationPlace = pulicationPlace;
		this.format = format;
		this.library = library;
		this.itemClass = itemClass;
		this.removeTerm = removeTerm;
		this.customLinks = customLinks;
		this.page = page;
		this.systemLanguage = systemLanguage;
		this.currentUrl = currentUrl;
		// The fragment likewise must implement FilterSearchTaskInterface.
		listener = (FilterSearchTaskInterface) fragment;
		mFilterSearchTaskRunnable = new FilterSearchTaskRunnable(this);
		sFilterSearchTaskManager = FilterSearchTaskManager.getInstance();
	}
	
	void initializeFilterSearchTask(
			FilterSearchTaskManager FilterSearchTaskManager, String url) {

		// The parameter shares its type's name, so here FilterSearchTaskManager refers to the
		// argument; url is the only other field changed.
		sFilterSearchTaskManager = FilterSearchTaskManager;
		this.url = url;
	}

	@Override
	public void handleTaskState(int state) {
		int outState;

		// Converts the runnable state (1 completed, 2 failed) to a task manager state
		switch (state) {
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
		// So 1 and 2 pass through unchanged, and any other value, such as 0 or 5, becomes 0 before
		// it reaches the manager.
		handleState(outState);
	}

	@Override
	public void setFilterSearchThread(Thread currentThread) {
		// Routed through setCurrentThread so the write happens under the manager lock.
		setCurrentThread(currentThread);
	}

	void handleState(int state) {
		sFilterSearchTaskManager.handleState(this, state);
	}

	Runnable getFilterSearchTaskRunnable() {
		return mFilterSearchTaskRunnable;
	}

	public Thread getCurrentThread() {
		// Locks on the shared manager object, so that field must already be set; synchronizing on
		// null throws NullPointerException.
		synchronized (sFilterSearchTaskManager) {
			return mCurrentThread;
		}
	}

	public void setCurrentThread(Thread currentThread) {
		synchronized (sFilterSearchTaskManager) {
			mCurrentThread = currentThread;
		}
	}

	public ArrayList<String> getSorting() {
		return sorting;
	}

	public void setSorting(ArrayList<String> sorting) {
		this.sorting = sorting;
	}

	public ArrayList<String> getPublicationYear() {
		return publicationYear;
	}

	public void setPublicationYear(ArrayList<String> publicationYear) {
		this.publicationYear = publicationYear;
	}

	public ArrayList<String> getLanguage() {
		return language;
	}

	public void setLanguage(ArrayList<String> language) {
		this.language = language;
	}

	public ArrayList<String> getPulicationPlace() {
		return pulicationPlace;
	}

	public void setPulicationPlace(ArrayList<String> pulicationPlace) {
		this.pulicationPlace = pulicationPlace;
	}

	public ArrayList<String> getFormat() {
		return format;
	}

	public void setFormat(ArrayList<String> format) {
		this.format = format;
	}

	public ArrayList<String> getLibrary() {
		return library;
	}

	public void setLibrary(ArrayList<String> library) {
		this.library = library;
	}

	public ArrayList<String> getItemClass() {
		return itemClass;
	}

	public void setItemClass(ArrayList<String> itemClass) {
		this.itemClass = itemClass;
	}

	public ArrayList<String> getRemoveTerm() {
		return removeTerm;
	}

	public void setRemoveTerm(ArrayList<String> removeTerm) {
		this.removeTerm = removeTerm;
	}

	public ArrayList<String> getCustomLinks() {
		return customLinks;
	}

	public void setCustomLinks(ArrayList<String> customLinks) {
		this.customLinks = customLinks;
	}

	public int getPage() {
		return page;
	}

	/**
	 * The page is stored as given; no range is checked here.
	 */
	public void setPage(int page) {
		this.page = page;
	}

	public String getSystemLanguage() {
		return systemLanguage;
	}

	public void setSystemLanguage(String systemLanguage) {
		this.systemLanguage = systemLanguage;
	}

	public String getCurrentUrl() {
		return currentUrl;
	}

	/**
	 * currentUrl is separate from url: url is set by the manager before running, while currentUrl
	 * comes from the constructor or this setter.
	 */
	public void setCurrentUrl(String currentUrl) {
		this.currentUrl = currentUrl;
	}

	public FilterSearchTaskInterface getListener() {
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
		// Passes xmlResult as last stored through setXmlResult, or null if it was never set.
		listener.onFilterSearchTaskCompleted(xmlResult);
	}

	@Override
	public void onBackgroundTaskFailed() {
		// Failure passes the same field, so it carries whatever setXmlResult last stored, or null.
		listener.onFilterSearchTaskFailed(xmlResult);
	}

}
