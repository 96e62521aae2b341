package com.branolor.lcsd.hkplmobileapp.thread;

/**
 * Implemented by the calling Activity or Fragment. Both methods are called on the main thread.
 */
public interface CheckoutsTaskInterface {
	
	// Pass the downloaded data to upper layer for parsing
	void onCheckoutsTaskCompleted(String result);
	
	// Event when the checkouts request failed
	void onCheckoutsTaskFailed(String result);

}
