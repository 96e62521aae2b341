/*
 * Holds the inputs and result of one remove-item request and connects its runnable to
 * MyListRemoveItemTaskManager. A constructor copies the fields, takes the Activity or Fragment as
 * the listener, computes the device date and access token once, and creates the runnable. The
 * manager then sets the URL with initializeMyListRemoveItemTask before executing the runnable.
 * State codes in the runnable's numbering are mapped in handleTaskState and forwarded to the
 * manager. The manager posts them to the main looper, where onBackgroundTaskCompleted or
 * onBackgroundTaskFailed hands xmlResult to the listener.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

import java.util.List;

import org.apache.http.client.methods.HttpPost;

public class MyListRemoveItemTask implements MyListRemoveItemTaskRunnableInterface {
	public CommonFunction CF = new CommonFunction();
    private Runnable mMyListRemoveItemTaskRunnable;
    /**
     * Static, so every task shares one reference; it is the lock for mCurrentThread and the target
     * of handleState.
     */
    private static MyListRemoveItemTaskManager sMyListRemoveItemTaskManager;
    /**
     * Thread running this task's runnable, or null; read and written only under the manager lock.
     */
    private Thread mCurrentThread;
    Thread mThreadThis;
    private String libCardNo;    
    private String password;
    private String listName;
    private String listInPage;
    private String itemInPage;
    private List<String> rmvBibid;
    private String xmlResult;
    private MyListRemoveItemTaskInterface listener;
    private HttpPost httppost;
    private String url;
    /**
     * Both are computed once in the constructor, not when the request runs.
     */
    private String DeviceDate;
    private String AccessToken;
	private HkplMobileGlob mGlobal;
    
    public String GetAccessToken(){
    	return this.AccessToken;
    } 
    public String GetDeviceDate (){
    	return this.DeviceDate;
    }
    
    public MyListRemoveItemTask(String libCardNo,String password,String listName,String listInPage,String itemInPage,List<String> rmvBibid,Activity activity) {
    	this.libCardNo = libCardNo;
    	this.password = password;
    	this.listName = listName;
    	this.listInPage = listInPage;
    	this.itemInPage = itemInPage;
    	this.rmvBibid = rmvBibid;

    	// The cast throws ClassCastException unless the activity implements
    	// MyListRemoveItemTaskInterface; the fragment constructor has the same requirement.
    	listener=((MyListRemoveItemTaskInterface) activity);
    	// A static field, so each new task overwrites the card number seen by every CommonFunction
    	// user.
    	CommonFunction.CF_libCardNo=libCardNo;
    	// The application context must be HkplMobileGlob, whose MCnt feeds the device date.
    	mGlobal = (HkplMobileGlob)activity.getApplicationContext(); 
  		this.DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
		CF.CF_SetContext(activity);
		this.AccessToken =CF.CF_GetAccessToken(this);
		
		mMyListRemoveItemTaskRunnable = new MyListRemoveItemTaskRunnable(this);
		sMyListRemoveItemTaskManager = MyListRemoveItemTaskManager.getInstance();
    }
    public MyListRemoveItemTask(String libCardNo,String password,String listName,String listInPage,String itemInPage,List<String> rmvBibid,Fragment fragment) {
    	this.libCardNo = libCardNo;
    	this.password = password;    
    	this.listName = listName;
    	this.listInPage = listInPage;
    	this.itemInPage = itemInPage;
    	this.rmvBibid = rmvBibid;    
    	listener=((MyListRemoveItemTaskInterface) fragment);
    	
    	CommonFunction.CF_libCardNo=libCardNo;
    	// getActivity() returns null for a detached fragment, which makes the next line throw
    	// NullPointerException.
    	Activity activity = fragment.getActivity();
    	mGlobal = (HkplMobileGlob)activity.getApplicationContext(); 
		this.DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
		CF.CF_SetContext(activity);
		this.AccessToken =CF.CF_GetAccessToken(this);
	   
        
    	mMyListRemoveItemTaskRunnable = new MyListRemoveItemTaskRunnable(this);
    	sMyListRemoveItemTaskManager = MyListRemoveItemTaskManager.getInstance();
    }
	
    /**
     * Replaces the manager reference and sets the URL returned by getUrl; the manager calls it
     * after construction and before handing the runnable to the pool.
     */
    void initializeMyListRemoveItemTask(MyListRemoveItemTaskManager downloadManager, String url) {
        sMyListRemoveItemTaskManager = downloadManager;
        this.url = url;
    }

	/**
	 * Maps runnable codes to the manager's codes, then passes the result to handleState; any code
	 * other than completed or failed, e.g. 0, becomes TASK_STARTED.
	 */
	@Override
	public void handleTaskState(int state) {
        int outState;
        switch (state) {
            case MyListRemoveItemTaskRunnable.TASK_COMPLETED:
                outState = MyListRemoveItemTaskManager.TASK_COMPLETED;
                break;
            case MyListRemoveItemTaskRunnable.TASK_FAILED:
                outState = MyListRemoveItemTaskManager.TASK_FAILED;
                break;
            default:
            	outState = MyListRemoveItemTaskManager.TASK_STARTED; 
                break;
        }
        // Calls the generalized state method
		handleState(outState);
	}
	
	/**
	 * Goes through setCurrentThread so the write happens under the manager lock.
	 */
	@Override
	public void setMyListThread(Thread currentThread) {		
		setCurrentThread(currentThread);
	}
	
    /**
     * The manager wraps the task and state in a Message for its main-looper Handler.
     */
    void handleState(int state) {
    	sMyListRemoveItemTaskManager.handleState(this, state);
    }	
    
    Runnable getMyListRemoveItemTaskRunnable() 
    {  
        return mMyListRemoveItemTaskRunnable; 
    }
	/**
	 * Synchronizes on the manager, the same object the manager's removal method locks, so reading
	 * the thread and interrupting it can't interleave with an update here.
	 */
	public Thread getCurrentThread() { 
        synchronized(sMyListRemoveItemTaskManager) { 
            return mCurrentThread; 
        } 
    }
	
	public void setCurrentThread(Thread thread) { 
        synchronized(sMyListRemoveItemTaskManager) { mCurrentThread = thread; }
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
	
	public MyListRemoveItemTaskInterface getListener() {
		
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
	
	public String getListName() {
		
		return listName;
	}
	
	public void setListNamel(String listName) {
		this.listName = listName;
	}
    public String getListInPage() {
		
		return listInPage;
	}
	
	public void setListInPage(String listInPage) {
		this.listInPage = listInPage;
	}
	
	public String getItemInPage() {
		
		return itemInPage;
	}
	
	public void setItemInPage(String itemInPage) {
		this.itemInPage = itemInPage;
	}
	
	public List<String> getRmvBibid() {
		
		return rmvBibid;
	}
	
	public void setRmvBibid(List<String> rmvBibid) {
		this.rmvBibid = rmvBibid;
	}
	/**
	 * Called on the main thread by the manager's Handler; xmlResult is null if setXmlResult was
	 * never called.
	 */
	@Override
	public void onBackgroundTaskCompleted() {
		listener.onMyListRemoveItemTaskCompleted(xmlResult);		
	}
	/**
	 * Hands the listener whatever xmlResult holds, which is null if nothing was stored.
	 */
	@Override
	public void onBackgroundTaskFailed() {
		listener.onMyListRemoveItemTaskFailed(xmlResult);	
	}
}
