package com.branolor.lcsd.hkplmobileapp.thread;

public interface ReserveItemTaskInterface {
    /**
     * Called from ReserveItemTask.onBackgroundTaskCompleted with the task's stored result.
     */
    void onReserveItemTaskCompleted(String returnStatus);
	/**
	 * A callback that the ReserveItemTask invokes if the request fails.
	 * @param returnStatus The result received, if any
	 */
    void onReserveItemTaskFailed(String returnStatus);

	}
