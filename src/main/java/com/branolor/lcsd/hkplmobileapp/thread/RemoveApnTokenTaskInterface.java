package com.branolor.lcsd.hkplmobileapp.thread;

/**
 * Implemented by the Activity or Fragment given to RemoveApnTokenTask; both callbacks run on the
 * main thread.
 */
public interface RemoveApnTokenTaskInterface {
	
    
    /**
     * calls when the background task is completed
     */
    void onRemoveApnTokenTaskCompleted(String xmlRes);
    
    /**
     * calls when the background task is failed
     */
    void onRemoveApnTokenTaskFailed(String xmlRes);
	
}
