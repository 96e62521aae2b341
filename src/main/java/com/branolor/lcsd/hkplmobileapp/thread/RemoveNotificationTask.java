/*
 * Holds the inputs of one request that removes notifications for a library card, either one type
 * and date pair or parallel lists of them, and links the worker runnable to the manager and the
 * caller. Each constructor copies its arguments, casts the caller to
 * RemoveNotificationTaskInterface, gets the device date and access token through CommonFunction,
 * and creates the RemoveNotificationTaskRunnable that reads these fields back. The manager then
 * calls initializeRemoveNotificationTask to set the URL before running the runnable on its pool.
 * The runnable reports progress through handleTaskState, which maps its codes to the manager's
 * codes and forwards them; the manager later invokes onBackgroundTaskCompleted or
 * onBackgroundTaskFailed on the main thread.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;

public class RemoveNotificationTask implements RemoveNotificationTaskRunnableInterface{

	/**
	 * Created by each constructor with this task; the manager submits this exact reference, and
	 * removeRemoveNotificationTask uses it again to take the runnable out of the pool queue.
	 */
	private Runnable mRemoveApnTokenTaskRunnable;
	private HttpPost httppost;
	
	/**
	 * Thread running the runnable, or null before it starts and after it finishes; only touched
	 * under the manager's lock so the manager can interrupt it.
	 */
	private Thread mCurrentThread;
	
	private String url;
	/**
	 * Set by the runnable before it reports completion, and passed to the listener on both the
	 * completed and the failed callback.
	 */
	private String xmlResult;
	
	private String libCardNo;
	private String password;
	private String apnToken;
	private String macAddr;
	
	private String nType;
	private String nDate;
	private String devicePkey;
    private HkplMobileGlob mGlobal;
    private String DeviceDate;
    private String AccessToken;
	
	/**
	 * When nDateList is non-null the runnable sends these lists instead of nType and nDate,
	 * reading index i of both, so nTypeList must hold at least as many items as nDateList.
	 */
	private ArrayList<String> nTypeList;
	private ArrayList<String> nDateList;

	/**
	 * The Activity or Fragment that started the task; the runnable also checks its concrete type
	 * to find a context for reading cached credentials.
	 */
	private RemoveNotificationTaskInterface listener;
	
	Thread mThreadThis;
	
	/**
	 * Field containing a reference to the object instantiating this task
	 */
	private static RemoveNotificationTaskManager sRemoveApnTokenTaskManager;
	
	public CommonFunction CF = new CommonFunction();
	
	/**
	 * Builds a multi-removal task; nType and nDate stay null, so only the list fields reach the
	 * request.
	 */
	public RemoveNotificationTask(String libCardNo, String password, String apnToken, String macAddr, Activity activity, String devicePkey, ArrayList<String> nTypeList, ArrayList<String> nDateList)
	{
		this.libCardNo = libCardNo;
		this.password = password;
		this.apnToken = apnToken;
		this.macAddr = macAddr;
		// Throws ClassCastException if the Activity does not implement
		// RemoveNotificationTaskInterface.
		this.listener = (RemoveNotificationTaskInterface)activity;
		this.devicePkey = devicePkey;
		
		this.nTypeList = nTypeList;
		this.nDateList = nDateList;		

	    // Written to a static field of CommonFunction, which every instance shares, before the
	    // device date and token are fetched.
	    CommonFunction.CF_libCardNo = libCardNo;
	    // Throws ClassCastException unless the application object is HkplMobileGlob.
	    this.mGlobal = ((HkplMobileGlob)activity.getApplicationContext());     
		 
        this.DeviceDate = this.CF.CF_GetDeviceDate(this.mGlobal.MCnt);
		CF.CF_SetContext(activity);		
		this.AccessToken = CF.CF_GetAccessToken(this);
		/*
		 * Field representing the Runnable object that sends the remove request
		 */
		this.mRemoveApnTokenTaskRunnable = new RemoveNotificationTaskRunnable(this);  
		// Assigns the shared static manager reference; it is the singleton, the same object
		// initializeRemoveNotificationTask assigns again.
		this.sRemoveApnTokenTaskManager = RemoveNotificationTaskManager.getInstance();
	}
	
	/**
	 * Builds a single-removal task; the lists are set to null so the runnable sends nType and
	 * nDate.
	 */
	public RemoveNotificationTask(String libCardNo, String password, String apnToken, String macAddr, Activity activity, String devicePkey, String nType, String nDate)
	{
		this.libCardNo = libCardNo;
		this.password = password;
		this.apnToken = apnToken;
		this.macAddr = macAddr;
		this.listener = (RemoveNotificationTaskInterface)activity;
		this.devicePkey = devicePkey;
		
		this.nType = nType;
		this.nDate = nDate;
		this.nTypeList = null;
		this.nDateList = null;
		
	    CommonFunction.CF_libCardNo = libCardNo;
		 this.mGlobal = ((HkplMobileGlob)activity.getApplicationContext());     
		 this.DeviceDate = this.CF.CF_GetDeviceDate(this.mGlobal.MCnt);
			CF.CF_SetContext(activity);		
			this.AccessToken = CF.CF_GetAccessToken(this);		
		/*
		 * Field representing the Runnable object that sends the remove request
		 */
		this.mRemoveApnTokenTaskRunnable = new RemoveNotificationTaskRunnable(this);
		this.sRemoveApnTokenTaskManager = RemoveNotificationTaskManager.getInstance();
		
	}
	
	/**
	 * Same as the single-removal Activity constructor, but reaches the Activity through the
	 * Fragment, so the Fragment must be attached: getActivity() returns null otherwise and the
	 * next call throws NullPointerException.
	 */
	public RemoveNotificationTask(String libCardNo, String password, String apnToken, String macAddr, Fragment fragment, String devicePkey, String nType, String nDate)
	{
		this.libCardNo = libCardNo;
		this.password = password;
		this.apnToken = apnToken;
		this.macAddr = macAddr;
		this.listener = (RemoveNotificationTaskInterface)fragment;
		this.devicePkey = devicePkey;
		
		this.nType = nType;
		this.nDate = nDate;
		this.nTypeList = null;
		this.nDateList = null;
		

		 CommonFunction.CF_libCardNo = libCardNo;
		this.mGlobal = ((HkplMobileGlob)fragment.getActivity().getApplicationContext());
		Activity test = fragment.getActivity();

		 this.DeviceDate = this.CF.CF_GetDeviceDate(this.mGlobal.MCnt);
			CF.CF_SetContext(test);		
			this.AccessToken = CF.CF_GetAccessToken(this);			
		/*
		 * Field representing the Runnable object that sends the remove request
		 */
		this.mRemoveApnTokenTaskRunnable = new RemoveNotificationTaskRunnable(this);
		this.sRemoveApnTokenTaskManager = RemoveNotificationTaskManager.getInstance();
	}
	
	public ArrayList<String> getnDateList()
	{
		return nDateList;
	}

	public void setnDateList(ArrayList<String> nDateList) 
	{
		this.nDateList = nDateList;
	}

	public ArrayList<String> getnTypeList() 
	{
		return nTypeList;
	}

	public void setnTypeList(ArrayList<String> nTypeList) 
	{
		this.nTypeList = nTypeList;
	}

	public String getnType() 
	{
		return nType;
	}

	public void setnType(String nType) 
	{
		this.nType = nType;
	}

	public String getnDate() 
	{
		return nDate;
	}

	public void setnDate(String nDate) 
	{
		this.nDate = nDate;
	}

	
	public String GetAccessToken()
	{
		return this.AccessToken;
	}
	public String GetDeviceDate()
	{
		return this.DeviceDate;
	}
	/**
	 * Called by the manager just before execution; url stays null until then, and the runnable
	 * builds its HttpPost from it.
	 */
	void initializeRemoveNotificationTask(RemoveNotificationTaskManager rPhotoTaskManager, String ip)
	{
		sRemoveApnTokenTaskManager = rPhotoTaskManager;
		this.url = ip;
	}
	
	/**
	 * Maps a runnable code to the manager's code, treating anything other than failed or completed
	 * as started; for example the runnable's TASK_COMPLETED (1) becomes the manager's
	 * TASK_COMPLETED, also 1.
	 */
	@Override
	public void handleTaskState(int state)
	{
		switch(state)
		{
			case RemoveNotificationTaskRunnable.TASK_FAILED:
				state = RemoveNotificationTaskManager.TASK_FAILED;
				break;
			case RemoveNotificationTaskRunnable.TASK_COMPLETED:
				state = RemoveNotificationTaskManager.TASK_COMPLETED;
				break;
			default:
				state = RemoveNotificationTaskManager.TASK_STARTED;
				break;
		}
		this.handleState(state);
		
	}

	@Override
	public void setRemoveNotificationThread(Thread thread)
	{
		setCurrentThread(thread);		
	}
	
	/**
	 * The manager turns the state into a message carrying this task for its main-thread handler.
	 */
	void handleState(int state)
	{
		sRemoveApnTokenTaskManager.handleState(this, state);
	}
	
	Runnable getRemoveNotificationTaskRunnable()
	{
		return mRemoveApnTokenTaskRunnable;
	}
	
	/**
	 * Synchronized on the manager, the same lock removeRemoveNotificationTask holds while reading
	 * the thread to interrupt it.
	 */
	public Thread getCurrentThread()
	{
		synchronized(sRemoveApnTokenTaskManager)
		{
			return mCurrentThread;
		}
	}
	
	public void setCurrentThread(Thread thread)
	{
		synchronized(sRemoveApnTokenTaskManager)
		{
			mCurrentThread = thread;
		}
	}

	public String getdevicePkey()
	{
		return this.devicePkey;
	}

	public void setdevicePkey(String devicePkey) 
	{
		this.devicePkey = devicePkey;
	}
	
	public String getLibCardNo()
	{
		return this.libCardNo;
	}
	
	public void setLibCardNo(String libCardNo) 
	{
		this.libCardNo = libCardNo;
	}
	
	public String getPassword() 
	{
		return password;
	}

	public void setPassword(String password) 
	{
		this.password = password;
	}

	public String getApnToken() 
	{
		return apnToken;
	}


	public void setApnToken(String apnToken) 
	{
		this.apnToken = apnToken;
	}


	public String getMacAddress() 
	{
		return macAddr;
	}


	public void setMacAddress(String macAddr) 
	{
		this.macAddr = macAddr;
	}

	public RemoveNotificationTaskInterface getListener()
	{
		return this.listener;
	}
	
	public HttpPost getHttppost()
	{
		return this.httppost;
	}
	
	public String getUrl()
	{
		return this.url;
	}
	
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	public String getXmlResult()
	{
		return this.xmlResult;
	}
	
	public void setXmlResult(String xmlResult)
	{
		this.xmlResult = xmlResult;
	}
		
	/**
	 * Called on the main thread by the manager's handler after a TASK_COMPLETED message.
	 */
	public void onBackgroundTaskCompleted()
	{
		listener.onRemoveNotificationTaskCompleted(this.xmlResult);
	}
	/**
	 * Called on the main thread by the manager's handler after a TASK_FAILED message.
	 */
	public void onBackgroundTaskFailed()
	{
		listener.onRemoveNotificationTaskFailed(this.xmlResult);
	}
}
