/*
 * Callbacks that receive fetched list text on success or failure.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface UserListTaskInterface {

	void onUserListTaskCompleted(String xmlResult);
	void onUserListTaskFailed(String result);
	
}
