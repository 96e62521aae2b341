/*
 * Called on the main thread when an image task completes; failures are not reported.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface ImageTaskInterface {
	void onImageTaskCompleted();
}
