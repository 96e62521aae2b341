/*
 * Holds the parameters of one sign-in request and links its background runnable, its manager and
 * its listener. Each constructor copies the arguments, derives a device date and an access token
 * through CommonFunction from the application context, creates a SignInTaskRunnable over this task
 * and stores the SignInTaskManager singleton. initializeSignInTask then supplies the manager and
 * the URL, and the runnable reports progress through handleTaskState, which maps its code and
 * forwards it with this task to the manager. onBackgroundTaskCompleted and onBackgroundTaskFailed
 * pass the stored result string to the listener. The manager reference is static, so every
 * instance shares it and its lock.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

import org.apache.http.client.methods.HttpPost;

public class SignInTask implements SignInTaskRunnableInterface{
	/**
	 * Set by casting the Activity or Fragment passed to a constructor, so that object must
	 * implement SignInTaskInterface or construction throws ClassCastException.
	 */
	private SignInTaskInterface listener;
	private String xmlResult;
	private String url;
	
	// The SignInTaskManager object
	private static SignInTaskManager sSignInTaskManager;

	// The Thread on which this task is currently running.
	private Thread mCurrentThread;

	/* A field that stores the Thread this task is running on.
	 **/
	Thread mThreadThis;

	// The runnable object that's passed to Thread.
	private Runnable mSignInTaskRunnable;

	// Null by default.
	private HttpPost httppost;
	
	public CommonFunction CF = new CommonFunction();
	/**
	 * Stays empty unless a constructor taking checkStrongPWD or setCheckStrongPWD supplies a
	 * value.
	 */
	private String checkStrongPWD = "";
	// login details
	private String login;
	private String password;
	private String isEncrypted;
	private String deviceType;
	private String oldAPNToken;
	private String newAPNToken;
	private String isNewSession;
	private String language;
	
	private String notificationLastUpdateDate;
	private String macAddr;
	private String devicePkey;
	private String guest;

	// Use for API Authorization
	private HkplMobileGlob mGlobal;  	
	private String DeviceDate ;  
	private String AccessToken;  

	/**
	 * A SignInTask constructor that reports to an Activity listener.
	 */
public SignInTask(String LibraryCardNumber,String Password, String isEncrypted,String deviceType,String oldAPNToken,String newAPNToken,String isNewSession,String language,String notificationLastUpdateDate,String macAddr,Activity listener,String devicePkey,String guest){
		
		this.login = LibraryCardNumber;
		this.password = Password;
		this.isEncrypted = isEncrypted;
		this.deviceType = deviceType;
		this.oldAPNToken = oldAPNToken;
		this.newAPNToken = newAPNToken;
		this.isNewSession = isNewSession;
		this.language = language;
		this.notificationLastUpdateDate = notificationLastUpdateDate;
		this.macAddr = macAddr;
		// The same Activity must also have a HkplMobileGlob as its application context, since the
		// cast below depends on it.
		this.listener = (SignInTaskInterface) listener;
		this.devicePkey = devicePkey;
		this.guest = guest;
		
		// The card number is handed to CommonFunction before the context and token calls below.
		this.CF.CF_libCardNo = login;
		// Use for API Authorization (Start)
		
		mGlobal = (HkplMobileGlob)listener.getApplicationContext();  
		DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
		CF.CF_SetContext(listener);
		// Receives this task while mSignInTaskRunnable is still unassigned; only the fields set
		// above are filled in at this point.
		AccessToken = CF.CF_GetAccessToken(this);
		// Use for API Authorization (End)
		// Instantiates the request object
		this.mSignInTaskRunnable = new SignInTaskRunnable(this);
		// Stored here so getCurrentThread and setCurrentThread have a lock object even before
		// initializeSignInTask runs.
		sSignInTaskManager = SignInTaskManager.getInstance();
		
	}

/**
 * Same steps as the constructor above, plus storing checkStrongPWD.
 */
public SignInTask(String LibraryCardNumber,String Password, String isEncrypted,String deviceType,String oldAPNToken,String newAPNToken,String isNewSession,String language,String notificationLastUpdateDate,String macAddr,Activity listener,String devicePkey,String guest,String checkStrongPWD){
	
	this.login = LibraryCardNumber;
	this.password = Password;
	this.isEncrypted = isEncrypted;
	this.deviceType = deviceType;
	this.oldAPNToken = oldAPNToken;
	this.newAPNToken = newAPNToken;
	this.isNewSession = isNewSession;
	this.language = language;
	this.notificationLastUpdateDate = notificationLastUpdateDate;
	this.macAddr = macAddr;
	this.listener = (SignInTaskInterface) listener;
	this.devicePkey = devicePkey;
	this.guest = guest;
	this.checkStrongPWD = checkStrongPWD;
	
	this.CF.CF_libCardNo = login;
	// Use for API Authorization (Start)
	
	mGlobal = (HkplMobileGlob)listener.getApplicationContext();  
	DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
	CF.CF_SetContext(listener);
	AccessToken = CF.CF_GetAccessToken(this);
	// Use for API Authorization (End)
	// Instantiates the request object
	this.mSignInTaskRunnable = new SignInTaskRunnable(this);
	sSignInTaskManager = SignInTaskManager.getInstance();
	
}

/**
 * Fragment variant: the fragment must be attached, since its Activity supplies both the
 * application context and the CommonFunction context.
 */
public SignInTask(String LibraryCardNumber,String Password, String isEncrypted,String deviceType,String oldAPNToken,String newAPNToken,String isNewSession,String language,String notificationLastUpdateDate,String macAddr,Fragment listener,String devicePkey,String guest){
		
		this.login = LibraryCardNumber;
		this.password = Password;
		this.isEncrypted = isEncrypted;
		this.deviceType = deviceType;
		this.oldAPNToken = oldAPNToken;
		this.newAPNToken = newAPNToken;
		this.isNewSession = isNewSession;
		this.language = language;
		this.notificationLastUpdateDate = notificationLastUpdateDate;
		this.macAddr = macAddr;
		this.listener = (SignInTaskInterface) listener;
		this.devicePkey = devicePkey;
		this.guest = guest;
		
		this.CF.CF_libCardNo = login;
		// Use for API Authorization (Start)
		 Activity act = (Activity) listener.getActivity();
		mGlobal = (HkplMobileGlob)act.getApplicationContext();  
		DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
		CF.CF_SetContext(act);
		AccessToken = CF.CF_GetAccessToken(this);
		// Use for API Authorization (End)
		// Instantiates the request object
		this.mSignInTaskRunnable = new SignInTaskRunnable(this);
		sSignInTaskManager = SignInTaskManager.getInstance();
		
	}
/**
 * Fragment variant that also stores checkStrongPWD, with the same attachment requirement.
 */
public SignInTask(String LibraryCardNumber,String Password, String isEncrypted,String deviceType,String oldAPNToken,String newAPNToken,String isNewSession,String language,String notificationLastUpdateDate,String macAddr,Fragment listener,String devicePkey,String guest,String checkStrongPWD){
	
	this.login = LibraryCardNumber;
	this.password = Password;
	this.isEncrypted = isEncrypted;
	this.deviceType = deviceType;
	this.oldAPNToken = oldAPNToken;
	this.newAPNToken = newAPNToken;
	this.isNewSession = isNewSession;
	this.language = language;
	this.notificationLastUpdateDate = notificationLastUpdateDate;
	this.macAddr = macAddr;
	this.listener = (SignInTaskInterface) listener;
	this.devicePkey = devicePkey;
	this.guest = guest;
	this.checkStrongPWD = checkStrongPWD;
	
	this.CF.CF_libCardNo = login;
	// Use for API Authorization (Start)
	 Activity act = (Activity) listener.getActivity();
	mGlobal = (HkplMobileGlob)act.getApplicationContext();  
	DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
	CF.CF_SetContext(act);
	AccessToken = CF.CF_GetAccessToken(this);
	// Use for API Authorization (End)
	// Instantiates the request object
	this.mSignInTaskRunnable = new SignInTaskRunnable(this);
	sSignInTaskManager = SignInTaskManager.getInstance();
	
}

	/**
	 * Sets the manager and the URL the sign-in request is posted to.
	 */
	void initializeSignInTask(SignInTaskManager taskManager, String queryString) {
		// Overwrites the static manager shared by all tasks, so handleState and the thread lock
		// use whichever manager was passed last.
		sSignInTaskManager = taskManager;
		url = queryString;
	}

	// Implements SignInTaskRunnableInterface.setSignInThread(). Calls SignInTask.setCurrentThread() to set the
	// Thread that this task runs on.
	@Override
	public void setSignInThread(Thread currentThread) {
		// The runnable passes its worker thread here so that getCurrentThread can return it later.
		setCurrentThread(currentThread);
	}

	// Implements SignInTaskRunnableInterface.handleTaskState(... ). Calls handleState() in SignInTaskManager.
	@Override
	public void handleTaskState(int state) {
		int outState;

		// Converts the request state to the overall state.
		switch (state) {
		// Codes from ReserveItemTaskRunnable are translated to ReserveItemTaskManager codes; both
		// sets define 0, 1 and 2, so 1 stays 1, 2 stays 2, and any other value, such as 0 or 7,
		// becomes TASK_STARTED (0).
		case ReserveItemTaskRunnable.TASK_COMPLETED:
			outState = ReserveItemTaskManager.TASK_COMPLETED;
			break;
		case ReserveItemTaskRunnable.TASK_FAILED:
			outState = ReserveItemTaskManager.TASK_FAILED;
			break;
		default:
			outState = ReserveItemTaskManager.TASK_STARTED;
			break;
		}
		handleState(outState);
	}

	void handleState(int state) {
		// Hands this task and the mapped state to the shared manager.
		sSignInTaskManager.handleState(this, state);
	}

	Runnable getSignInTaskRunnable() {
		return mSignInTaskRunnable;
	}



	/*
	 * Returns the Thread that this Task is running on. The method must first
	 * get a lock on a static field, in this case the manager singleton.
	 */
	public Thread getCurrentThread() {
		// Reads under the same monitor that setCurrentThread writes under, so another thread sees
		// the latest value; null until a thread is stored.
		synchronized (sSignInTaskManager) {
			return mCurrentThread;
		}
	}

	/*
	 * Sets the identifier for the current Thread. This must be a synchronized
	 * operation; see the notes for getCurrentThread()
	 */
	public void setCurrentThread(Thread thread) {
		synchronized (sSignInTaskManager) {
			mCurrentThread = thread;
		}
	}
	public String getCheckStrongPWD() {
		return checkStrongPWD;
	}

	public void setCheckStrongPWD(String CheckStrongPWD) {
		checkStrongPWD = CheckStrongPWD;
	}
	public String getdevicePkey() {
		return devicePkey;
	}

	public void setdevicePkey(String DevicePkey) {
		devicePkey = DevicePkey;
	}
	
	public String getguest() {
		return guest;
	}

	public void setguest(String Guest) {
		guest = Guest;
	}
	
	public String GetAccessToken(){
		return AccessToken;
	}
	
	public String GetDeviceDate(){
		return DeviceDate;
	}

	// Getters and Setters
	public String getLogin() {
		return login;
	}

	public void setLogin(String Login) {
		login = Login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String Password) {
		password = Password;
	}

	public String getIsEncrypted() {
		return isEncrypted;
	}

	public void setIsEncrypted(String IsEncrypted) {
		isEncrypted = IsEncrypted;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String DeviceType) {
		deviceType = DeviceType;
	}

	public String getOldAPNToken() {
		return oldAPNToken;
	}

	public void setOldAPNToken(String OldAPNToken) {
		oldAPNToken = OldAPNToken;
	}

	public String getNewAPNToken() {
		return newAPNToken;
	}

	public void setNewAPNToken(String NewAPNToken) {
		this.newAPNToken = NewAPNToken;
	}

	public String getIsNewSession() {
		return isNewSession;
	}

	public void setIsNewSession(String IsNewSession) {
		isNewSession = IsNewSession;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String Language) {
		language = Language;
	}


	public String getNotificationLastUpdateDate() {
		return notificationLastUpdateDate;
	}
	
	public void setNotificationLastUpdateDate(String NotificationLastUpdateDate) {
		notificationLastUpdateDate = NotificationLastUpdateDate;
	}
	
	public String getMacAddress() {
		return macAddr;
	}
	
	public void setMacAddress(String MacAddr) {
		macAddr = MacAddr;
	}
	

	public SignInTaskInterface getListener() {
		return listener;
	}
	
	public HttpPost  getHttppost(){
		return httppost;
	}
	/**
	 * Null until initializeSignInTask or setUrl provides it.
	 */
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String Url) {
		url = Url;
	}
	
	public String getXmlResult() {
		return xmlResult;
	}
	
	public void setXmlResult(String XmlResult) {
		this.xmlResult = XmlResult;
	}
	@Override
	public void onBackgroundTaskCompleted() {
		// Forwards whatever setXmlResult last stored; null if it was never called on this
		// instance.
		listener.onSignInTaskCompleted(xmlResult);
	}

	@Override
	public void onBackgroundTaskFailed() {
		// Passes the same stored result as the success path, which may be null or an earlier
		// value.
		listener.onSignInTaskFailed(xmlResult);
	}

}
