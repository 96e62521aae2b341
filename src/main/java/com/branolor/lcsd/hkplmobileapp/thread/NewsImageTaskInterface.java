/*
 * Implemented by a screen to learn that its news image download completed.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface NewsImageTaskInterface {

	public void onNewsImageTaskCompleted();
}
