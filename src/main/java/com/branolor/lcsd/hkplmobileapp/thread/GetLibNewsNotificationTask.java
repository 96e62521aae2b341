/*
 * Holds the inputs and result of one library-news notification request and ties together its
 * runnable, its manager and its listener. Either constructor stores the last update date, APN
 * token and device key. It casts the Activity or Fragment to the listener interface, fetches the
 * device date and an access token through its own CommonFunction, and creates the runnable. The
 * manager sets the URL before running that runnable. The thread and state hooks store the worker
 * thread under the manager's lock and forward state codes to the manager. The manager's
 * main-thread handler then calls onBackgroundTaskCompleted or onBackgroundTaskFailed, which pass
 * xmlResult to the listener.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

import org.apache.http.client.methods.HttpPost;

public class GetLibNewsNotificationTask implements GetLibNewsNotificationTaskRunnableInterface {
    /** Class Object **/
    private Thread mCurrentThread;

    private String xmlResult;

    private Runnable mGetLibNewsNotificationTaskRunnable;

    private String lastUpdateDate;

    private String apnToken;

    private String devicePkey;

    Thread mThreadThis;

    private String url;

    /**
     * Static, so all tasks share one manager reference. Both constructors and
     * initializeGetLibNewsNotificationTask assign it.
     */
    private static GetLibNewsNotificationTaskManager sGetLibNewsNotificationTaskManager;

    private GetLibNewsNotificationTaskInterface listener;

    private HttpPost httppost = null;

    // For CF_GetDeviceDate
    private HkplMobileGlob mGlobal;

    // For CommonFunction access
    public CommonFunction CF = new CommonFunction();

    /** Param **/
    private String AccessToken;
    private String DeviceDate;
    public String getdevicePkey(){
        return  devicePkey;
    }
    public void setdevicePkey(String devicePkey){
        this.devicePkey = devicePkey;
    }
    public GetLibNewsNotificationTask(String lastUpdateDate, String apnToken, Activity activity,String devicePkey){
        this.lastUpdateDate = lastUpdateDate;
        this.apnToken = apnToken;
        // The cast throws ClassCastException unless the Activity implements
        // GetLibNewsNotificationTaskInterface.
        this.listener = ((GetLibNewsNotificationTaskInterface) activity);

        // Resets a static field shared through CommonFunction each time a task is built.
        CommonFunction.CF_libCardNo = "";
        mGlobal = (HkplMobileGlob) activity.getApplicationContext();
        this.DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt); //get device datetime

        CF.CF_SetContext(activity);

        // Requested with this task passed in, after the context has been set on the same
        // CommonFunction instance.
        this.AccessToken = CF.CF_GetAccessToken(this);

        this.devicePkey = devicePkey;
        this.mGetLibNewsNotificationTaskRunnable = new GetLibNewsNotificationTaskRunnable(this);
        sGetLibNewsNotificationTaskManager = GetLibNewsNotificationTaskManager.getInstance();
    }

    public GetLibNewsNotificationTask(String lastUpdateDate, String apnToken, Fragment fragment,String devicePkey){
        this.lastUpdateDate = lastUpdateDate;
        this.apnToken = apnToken;

        // The Fragment must implement GetLibNewsNotificationTaskInterface, or this cast throws.
        this.listener = ((GetLibNewsNotificationTaskInterface) fragment);

        this.devicePkey = devicePkey;

        CommonFunction.CF_libCardNo = "";

        /** Param **/
        Activity activity = fragment.getActivity();
        // getActivity returns null for a fragment that is not attached, and this line then throws.
        mGlobal = (HkplMobileGlob) activity.getApplicationContext();
        this.DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt); //get device datetime

        CF.CF_SetContext(activity);

        this.AccessToken = CF.CF_GetAccessToken(this);

        this.mGetLibNewsNotificationTaskRunnable = new GetLibNewsNotificationTaskRunnable(this);
        sGetLibNewsNotificationTaskManager = GetLibNewsNotificationTaskManager.getInstance();
    }

    public String GetAccessToken() {
        return this.AccessToken;
    }
    public String GetDeviceDate() {
        return this.DeviceDate;
    }

    /**
     * Called by the manager just before the runnable is queued, so the URL is in place when a pool
     * thread reads it.
     */
    void initializeGetLibNewsNotificationTask(
            GetLibNewsNotificationTaskManager getLibNewsNotificationTaskManager,
            String url
    ){
        sGetLibNewsNotificationTaskManager = getLibNewsNotificationTaskManager;

        this.url = url;
    }

    @Override
    public void handleTaskState(int state) {
        // Any code other than TASK_COMPLETED or TASK_FAILED becomes TASK_STARTED. For example, 7
        // is passed on as 0.
        int outState;

        switch (state) {
            case GetLibNewsNotificationTaskManager.TASK_COMPLETED:
                outState = GetLibNewsNotificationTaskManager.TASK_COMPLETED;
                break;
            case GetLibNewsNotificationTaskManager.TASK_FAILED:
                outState = GetLibNewsNotificationTaskManager.TASK_FAILED;
                break;
            default:
                outState = GetLibNewsNotificationTaskManager.TASK_STARTED;
                break;
        }

        handleState(outState);
    }

    @Override
    public void setGetLibNewsNotificationThread(Thread thread) {
        setCurrentThread(thread);
    }

    void handleState(int state){
        sGetLibNewsNotificationTaskManager.handleState(this,state);
    }

    Runnable getGetLibNewsNotificationTaskRunnable(){
        return mGetLibNewsNotificationTaskRunnable;
    }

    public Thread getCurrentThread() {
        // Reads and writes of the thread share the manager's monitor, the same lock
        // removeGetLibNewsNotificationTask holds while interrupting. The reference therefore
        // cannot change during that check.
        synchronized(sGetLibNewsNotificationTaskManager) {
            return mCurrentThread;
        }
    }

    public void setCurrentThread(Thread thread) {
        synchronized(sGetLibNewsNotificationTaskManager) {
            mCurrentThread = thread;
        }
    }

    public String getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(String lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public String getApnToken() {
        return apnToken;
    }

    public void setApnToken(String apnToken) {
        this.apnToken = apnToken;
    }

    public GetLibNewsNotificationTaskInterface getListener(){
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

    @Override
    public void onBackgroundTaskCompleted() {
        // Runs on the main thread from the manager's handler and passes whatever result is stored,
        // which is null if none was set.
        this.listener.onGetLibNewsNotificationTaskCompleted(this.xmlResult);
    }

    @Override
    public void onBackgroundTaskFailed() {
        // Also passes xmlResult, so the listener receives null unless a result was stored earlier.
        this.listener.onGetLibNewsNotificationTaskFailed(this.xmlResult);
    }
}
