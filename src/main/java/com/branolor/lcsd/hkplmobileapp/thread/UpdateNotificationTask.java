package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

import org.apache.http.client.methods.HttpPost;

/**
 * Holds the request data for one notification-settings update and owns its runnable. The manager
 * field is static and shared by all instances, so every constructor and every initialize call
 * overwrites it.
 */
public class UpdateNotificationTask implements UpdateNotificationTaskRunnableInterface{
	private HttpPost httppost;
	private Runnable mUpdateNotificationTaskRunnable;
	//An instance of the TaskManager class which is used to invoke TaskManager.handleState()
	private static UpdateNotificationTaskManager sUpdateNotificationTaskManager;
	
	private String url;
	public CommonFunction CF = new CommonFunction();
	//Data to be sent to the server along with the request
	private String libCardNo;
	private String password;
    private String apnToken;
    private String enableLibraryNewsNotification;
    private String enableOverdueNotification;
    private String enableDueDateNotification;
    private String dueDateNotificationDays;
    private String enableItemHasBeenReservedNotification;
    private String enablePickUpNotification;
    private String language;
    private String DeviceDate;
    private String AccessToken;
    private String devicePkey;
    
    private String xmlResult;
    
    // A field that controls access to the Thread object.
    private Thread mCurrentThread;
    
    Thread mThreadThis;
    
    private HkplMobileGlob mGlobal;
    
    /*
     * An object that implements UpdateNotificationTaskInterface; it receives the result of the task.
     */
   	private UpdateNotificationTaskInterface listener;
    
    
	/**
	 * The context must implement UpdateNotificationTaskInterface and its application context must
	 * be HkplMobileGlob; otherwise the casts below throw ClassCastException.
	 */
	public UpdateNotificationTask(String libCardNo, String password, String apnToken, String enableLibraryNewsNotification, 
			String enableOverdueNotification, String enableDueDateNotification, String dueDateNotificationDays, String enableItemHasBeenReservedNotification, String enablePickUpNotification, String language,
			Activity context, String devicePkey) {
		this.libCardNo = libCardNo;
		this.password = password;
		this.apnToken = apnToken;		
		this.enableOverdueNotification = enableOverdueNotification;
	    this.enableDueDateNotification = enableDueDateNotification;
	    this.dueDateNotificationDays = dueDateNotificationDays;
	    this.enableItemHasBeenReservedNotification = enableItemHasBeenReservedNotification;
	    this.enablePickUpNotification = enablePickUpNotification;
		this.language = language;
		this.listener = (UpdateNotificationTaskInterface) context;
		this.devicePkey = devicePkey;
		this.enableLibraryNewsNotification = enableLibraryNewsNotification;
		// A static field, so it holds the card number of whichever task was constructed last.
		CommonFunction.CF_libCardNo = libCardNo;
		mGlobal = (HkplMobileGlob) context.getApplicationContext();
		DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
		CF.CF_SetContext(context);
		// Runs after every field above is assigned and after CF_SetContext, since it receives the
		// task itself.
		AccessToken = CF.CF_GetAccessToken(this);//AC
		
		// Created last so the runnable wraps a fully set-up task.
		mUpdateNotificationTaskRunnable = new UpdateNotificationTaskRunnable(this);
        sUpdateNotificationTaskManager = UpdateNotificationTaskManager.getInstance();
    }
	
	/**
	 * The fragment must be attached: getActivity returns null otherwise, and the next line would
	 * throw a NullPointerException.
	 */
	public UpdateNotificationTask(String libCardNo, String password, String apnToken, String enableLibraryNewsNotification, 
			String enableOverdueNotification, String enableDueDateNotification, String dueDateNotificationDays, String enableItemHasBeenReservedNotification, String enablePickUpNotification, String language,  
			Fragment context, String devicePkey){
		this.libCardNo = libCardNo;
		this.password = password;
		this.apnToken = apnToken;		
		this.enableOverdueNotification = enableOverdueNotification;
	    this.enableDueDateNotification = enableDueDateNotification;
	    this.dueDateNotificationDays = dueDateNotificationDays;
	    this.enableItemHasBeenReservedNotification = enableItemHasBeenReservedNotification;
	    this.enablePickUpNotification = enablePickUpNotification;
		this.language = language;
		this.listener = (UpdateNotificationTaskInterface) context;
		this.enableLibraryNewsNotification = enableLibraryNewsNotification;
		this.devicePkey = devicePkey;
		CommonFunction.CF_libCardNo = libCardNo;
		Activity activity = context.getActivity();
		mGlobal = (HkplMobileGlob) activity.getApplicationContext();
		DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
		CF.CF_SetContext(activity);
		AccessToken = CF.CF_GetAccessToken(this);//AC
		
		mUpdateNotificationTaskRunnable = new UpdateNotificationTaskRunnable(this);
		sUpdateNotificationTaskManager = UpdateNotificationTaskManager.getInstance();
	}
	
	//AC
	public String GetAccessToken () {
		return AccessToken;
	}
	
	//當前時間
	public String GetDeviceDate () {
		return DeviceDate;
	}
	
	/**
	 * Initialize the task for a new request
	 * @param sUpdateNotificationTaskManager The manager that handles the state of this task.
	 * @param Url This is the url that is used to specify which request that this object is doing.
	 */
	void initializeUpdateNotificationTask(
			UpdateNotificationTaskManager sUpdateNotificationTaskManager, 
			String Url) {
		// Static assignment, so it replaces the manager for every task instance, not only this
		// one.
		UpdateNotificationTask.sUpdateNotificationTaskManager = sUpdateNotificationTaskManager;
		this.url = Url;
	}
	
	/**
	 * Converts the state reported by the runnable and passes it to the manager.
	 */
	 @Override
	public void handleTaskState(int state) {
		int outState;
		// Converts the task state to the overall state: 1 completed, 2 failed, 0 started.
        switch(state) {

        	// Values 1 and 2 pass through unchanged; any other value, including TASK_STARTED,
        	// becomes 0.
        	case 1:
            outState = 1;
            break;

        	case 2:
            outState = 2;
            break;

        	default:
            outState = 0;
            break;
        }
        handleState(outState);
	}

	 /**
		 * Stores the Thread the runnable is running on
		 */
	 @Override
	public void setUpdateNotificationThread(Thread currentThread) {
		setCurrentThread(currentThread);		
	}
	
	/**
     * This method calls the UpdateNotificationTaskManager method handleState() in order to pass
     * this task and its state to the manager.
     *
     * @param state
     */
    void handleState(int state) {
    	/*
         * Passes a handle to this task and the current state of the task to the class that created the thread pool
         */
    	sUpdateNotificationTaskManager.handleState(this, state);
    }
    
    /**
     * An accessor method to the task's Runnable
     * @return The instance of Runnable that runs this task
     */
    Runnable getUpdateNotificationTaskRunnable() {
        return mUpdateNotificationTaskRunnable;
    }
    
    /**
     * Gets the Thread that this Task is running on
     * @return the current Thread
     */
    public Thread getCurrentThread() {
        // Locks on the shared static manager, so reads and writes of the thread field are
        // serialized across all tasks, and the manager must be set before this is called.
        synchronized(sUpdateNotificationTaskManager) {
            return mCurrentThread;
        }
    }
    
    /**
     * Sets the identifier for the current Thread. This must be a synchronized operation; see the notes for getCurrentThread()
     * @param thread The current Thread
     */
    public void setCurrentThread(Thread thread) {
        synchronized(sUpdateNotificationTaskManager) {
            mCurrentThread = thread;
        }
    }
    
	public String getdevicePkey() {
		return devicePkey;
	}

	public void setdevicePkey(String devicePkey) {
		this.devicePkey = devicePkey;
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
	
	public String getApnToken() {
		return apnToken;
	}
	
	public void setApnToken(String apnToken) {
		this.apnToken = apnToken;
	}

	public String getEnableOverdueNotification() {
		return enableOverdueNotification;
	}

	public void setEnableOverdueNotification(String enableOverdueNotification) {
		this.enableOverdueNotification = enableOverdueNotification;
	}

	public String getEnableDueDateNotification() {
		return enableDueDateNotification;
	}

	public void setEnableDueDateNotification(String enableDueDateNotification) {
		this.enableDueDateNotification = enableDueDateNotification;
	}

	public String getDueDateNotificationDays() {
		return dueDateNotificationDays;
	}

	public void setDueDateNotificationDays(String dueDateNotificationDays) {
		this.dueDateNotificationDays = dueDateNotificationDays;
	}

	public String getEnableItemHasBeenReservedNotification() {
		return enableItemHasBeenReservedNotification;
	}

	public void setEnableItemHasBeenReservedNotification(
			String enableItemHasBeenReservedNotification) {
		this.enableItemHasBeenReservedNotification = enableItemHasBeenReservedNotification;
	}

	public String getEnablePickUpNotification() {
		return enablePickUpNotification;
	}

	public void setEnablePickUpNotification(String enablePickUpNotification) {
		this.enablePickUpNotification = enablePickUpNotification;
	}

	public String getLanguage() {
		return language;
	}
	
	public void setLanguage(String language) {
		this.language = language;
	}
	
	public UpdateNotificationTaskInterface getListener() {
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
	
	public String getEnableLibraryNewsNotification() {
		return enableLibraryNewsNotification;
	}

	public void setEnableLibraryNewsNotification(
			String enableLibraryNewsNotification) {
		this.enableLibraryNewsNotification = enableLibraryNewsNotification;
	}

	@Override
	public void onBackgroundTaskCompleted() {
		// Reports the stored xmlResult to the listener when the task has completed.
		this.listener.onUpdateNotificationTaskCompleted(xmlResult);
   }
   
    @Override
    public void onBackgroundTaskFailed() {
		// The listener still receives xmlResult, which is null if no run has ever stored a result.
		this.listener.onUpdateNotificationTaskFailed(xmlResult);
	} 

}
