package com.branolor.lcsd.hkplmobileapp.thread;

/**
 * An interface that the listener of an ItemCopiesTask implements.
 * 	ItemCopiesTask uses this interface to call the UI thread.
 */
public interface ItemCopiesTaskInterface {
	
	/**
	 * a completed content download task object
	 */
	void onItemCopiesTaskCompleted(String output, int requestId) ;
	/**
	 * output is the task's xmlResult, which is null unless an earlier run succeeded.
	 */
	void onItemCopiesTaskFailed(String output);
}
