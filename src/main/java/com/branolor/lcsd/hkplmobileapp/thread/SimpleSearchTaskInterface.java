package com.branolor.lcsd.hkplmobileapp.thread;

/**
 * Both callbacks arrive on the main thread through SimpleSearchTaskManager's handler.
 */
public interface SimpleSearchTaskInterface {
	//When simple search xml is downloaded completely
	public void onSimpleSearchTaskCompleted(String result);

	//When simple search xml is downloaded unsuccessfully
	public void onSimpleSearchTaskFailed(String result);
}
