/*
 * Holds the parameters of one list request and links its background runnable to the singleton
 * manager and the UI listener. A constructor takes an Activity or Fragment that must implement
 * MyListRemoveLstTaskInterface, derives the device date and access token through CommonFunction,
 * and creates the runnable. The manager then sets the URL with initializeMyListRemoveLstTask
 * before running it. The runnable reads the getters and reports states through handleTaskState to
 * the manager's Handler, which calls onBackgroundTaskCompleted or onBackgroundTaskFailed on the
 * main thread. mCurrentThread is guarded by the manager's monitor so cancelAll and
 * removeMyListRemoveLstTask can interrupt it.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

import java.util.List;

import org.apache.http.client.methods.HttpPost;

public class MyListRemoveLstTask implements MyListRemoveLstTaskRunnableInterface {
	public CommonFunction CF = new CommonFunction();
	private HkplMobileGlob mGlobal;
    // A field that contains the Thread instance for this task
    Thread mThreadThis;
    private HttpPost httppost;
    
    private MyListRemoveLstTaskInterface listener;

    /**
     * Written by the runnable only just before it reports completion. Both listener callbacks pass
     * it on as it stands.
     */
    private String xmlResult;

    private String url;
    private String libCardNo;
    private String password;
    private String DeviceDate;
    private String AccessToken;
    private Runnable mMRLTaskRunnable;
    /**
     * Static, so all tasks share one reference. Its monitor guards mCurrentThread, so it must be
     * set before either thread accessor runs.
     */
    private static MyListRemoveLstTaskManager sMRLTaskManager;
    private Thread mCurrentThread;
    private List<String> rvlistName;
    private String page;
    
    /**
     * The cast throws ClassCastException unless the Activity implements the listener interface.
     * Its application context must be HkplMobileGlob for the device date lookup.
     */
    public MyListRemoveLstTask(String libCardNo, String password, List<String> rvlistName, String page, Activity mMyListAct){
    	this.libCardNo = libCardNo;
    	this.password = password;
    	this.page = page;
    	this.rvlistName = rvlistName;
    	this.listener = (MyListRemoveLstTaskInterface)mMyListAct;
    	
    	CF.CF_libCardNo = libCardNo;
    	mGlobal = (HkplMobileGlob) mMyListAct.getApplicationContext();
    	DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
    	CF.CF_SetContext(mMyListAct);
    	// Token and device date are computed once here and sent unchanged by the runnable on each
    	// request.
    	AccessToken = CF.CF_GetAccessToken(this);
    	mMRLTaskRunnable = new MyListRemoveLstTaskRunnable(this);
    	sMRLTaskManager = MyListRemoveLstTaskManager.getInstance();
    }

    /**
     * Same setup as the Activity constructor, but the Fragment is the listener and its host
     * Activity supplies both contexts. getActivity() must be non-null, so the fragment has to be
     * attached.
     */
    public MyListRemoveLstTask(String libCardNo, String password, List<String> rvlistName, String page, Fragment mMyListFrag) {
    	this.libCardNo = libCardNo;
    	this.password = password;   	
    	this.rvlistName = rvlistName;
    	this.page = page;
    	this.listener = (MyListRemoveLstTaskInterface)mMyListFrag;
    	CF.CF_libCardNo = libCardNo;
    	Activity mAtyNow = mMyListFrag.getActivity();
    	mGlobal = (HkplMobileGlob) mAtyNow.getApplicationContext();
    	DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
    	CF.CF_SetContext(mAtyNow);
    	AccessToken = CF.CF_GetAccessToken(this);
    	mMRLTaskRunnable = new MyListRemoveLstTaskRunnable(this);
    	sMRLTaskManager = MyListRemoveLstTaskManager.getInstance();
    	
	}

	public String GetAccessToken(){
    	return AccessToken;
    }
	
	public String GetDeviceDate(){
    	return DeviceDate;
    }
	
    /**
     * Must run before the runnable executes, because the runnable builds its HttpPost from
     * getUrl(). The manager calls it on every start.
     */
    void initializeMyListRemoveLstTask(
    	MyListRemoveLstTaskManager taskManager,
        String url) {
    	this.sMRLTaskManager = taskManager;
        this.url = url;
    }    

    // Maps the runnable's state to a manager state and passes it to the Task Manager.
    @Override
    public void handleTaskState(int state) {
    	// The runnable's values 1 and 2 match the manager's constants and pass through unchanged.
    	// Any other value, 0 included, becomes TASK_STARTED.
    	switch (state) {
		case MyListRemoveLstTaskManager.TASK_COMPLETED:
			state = MyListRemoveLstTaskManager.TASK_COMPLETED;
			break;
		case MyListRemoveLstTaskManager.TASK_FAILED:
			state = MyListRemoveLstTaskManager.TASK_FAILED;
			break;
		default:
			state = MyListRemoveLstTaskManager.TASK_STARTED;
			break;
    	}
    	handleState(state);
        
    }
    
    @Override
    public void setMyListThread(Thread currentThread) {
    	setCurrentThread(currentThread);
    }
    
    /**
     * Posts a message to the manager's main-thread Handler. Only completed and failed messages
     * reach the listener, and started ones fall through to the default handling.
     */
    void handleState(int state) {
        sMRLTaskManager.handleState(this, state);
    }

    Runnable getMyListRemoveLstTaskRunnable() {
        return mMRLTaskRunnable;
    }

    /*
     * Gets the Thread that this Task is running on
     */
    public Thread getCurrentThread() {
        // Locks the shared manager, the same monitor cancelAll and removeMyListRemoveLstTask hold
        // while reading and interrupting this thread.
        synchronized(sMRLTaskManager) {
            return mCurrentThread;
        }
    }
    
    /*
     * Sets the Thread that this instance is running on
     */
    public void setCurrentThread(Thread thread) {
        synchronized(sMRLTaskManager) {
            mCurrentThread = thread;
        }
    }

    public String getLibCardNo() {
		return libCardNo;
	}

	public void setLibCardNo(String libCardNo) {
		this.libCardNo = libCardNo;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

    public MyListRemoveLstTaskInterface getListener() {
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
    
    public List<String> getListName() {
		return rvlistName;
	}

	public void setListNamel(List<String> rvlistName) {
		this.rvlistName = rvlistName;
	}
	
	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	//Implements MyListRemoveLstTaskRunnableInterface Methods
	@Override
	public void onBackgroundTaskCompleted() {
		// Invoked by the manager's Handler on the main thread after the task leaves the running
		// queue.
		listener.onMyListRemoveLstTaskCompleted(xmlResult);
    
	}
	
	@Override
	public void onBackgroundTaskFailed() {
		// xmlResult is only written on success, so for a task that never succeeded this passes
		// null.
		listener.onMyListRemoveLstTaskFailed(xmlResult);
    

	}


}
