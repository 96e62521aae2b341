/*
 * Main-thread callbacks the Activity or Fragment given to LibraryInformationTask must implement.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface LibraryInformationTaskInterface {
	public void onLibraryInformationTaskCompleted(String descriptorXmlResult);
	public void onLibraryInformationTaskFailed(String descriptorXmlResult);
}
