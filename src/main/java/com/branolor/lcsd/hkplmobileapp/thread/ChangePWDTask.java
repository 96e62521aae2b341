/*
 * Holds one change-password request: the card number, the old, new and confirmation passwords, the
 * target url, an access token and device date fetched at construction, and the XML result. Its
 * runnable runs on a ChangePWDTaskManager pool thread, records its thread here and reports states
 * through handleTaskState. handleTaskState maps them to manager states and forwards them to the
 * manager. The manager's main-thread handler then calls the completed or failed callback, which
 * passes xmlResult to the listener that created the task.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

import org.apache.http.client.methods.HttpPost;

public class ChangePWDTask implements ChangePWDTaskRunnableInterface {
    private HttpPost httppost;
    public CommonFunction CF = new CommonFunction();
    private String AccessToken;
    private String DeviceDate;
    private String xmlResult;
    private String libCardNo;
    private String oldPWD;
    private String newPWD;
    private String confirmPWD;

    private HkplMobileGlob mGlobal;

    private String url;
    /**
     * Static, so every task shares one manager reference; it is also the lock used by the
     * current-thread accessors.
     */
    private static ChangePWDTaskManager sAccountTaskManager;
    private Runnable mAccountTaskRunnable;
    private Thread mCurrentThread;

    Thread mThreadThis;

    private ChangePWDTaskInterface listener;

    public String getOldPWD() {
        return oldPWD;
    }

    public void setOldPWD(String oldPWD) {
        this.oldPWD = oldPWD;
    }

    public String getNewPWD() {
        return newPWD;
    }

    public void setNewPWD(String newPWD) {
        this.newPWD = newPWD;
    }

    public String getConfirmPWD() {
        return confirmPWD;
    }

    public void setConfirmPWD(String confirmPWD) {
        this.confirmPWD = confirmPWD;
    }

    public ChangePWDTask(String loginName, String oldPWD, String newPWD, String confirmPWD, Activity context) {
        this.libCardNo = loginName;
        this.oldPWD = oldPWD;
        this.newPWD = newPWD;
        this.confirmPWD = confirmPWD;
        // The cast throws ClassCastException unless the Activity implements
        // ChangePWDTaskInterface.
        listener = (ChangePWDTaskInterface) context;
        // Also stores the card number in a static field of CommonFunction, so it is held once for
        // all users of that class, not per task.
        CommonFunction.CF_libCardNo = loginName;
        // The application object must be a HkplMobileGlob for this cast to succeed.
        mGlobal = (HkplMobileGlob) context.getApplicationContext();
        DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
        CF.CF_SetContext(context);
        // The token is fetched once here, after the context is set, and returned by every later
        // GetAccessToken call.
        AccessToken = CF.CF_GetAccessToken(this);
        mAccountTaskRunnable = new ChangePWDTaskRunnable(this);
        sAccountTaskManager = ChangePWDTaskManager.getInstance();
    }

    public ChangePWDTask(String loginName, String oldPWD, String newPWD, String confirmPWD, Fragment context) {
        this.libCardNo = loginName;
        this.oldPWD = oldPWD;
        this.newPWD = newPWD;
        this.confirmPWD = confirmPWD;
        listener = (ChangePWDTaskInterface) context;
        CommonFunction.CF_libCardNo = loginName;
        // The Fragment variant resolves its host Activity for the application and CommonFunction
        // context; getActivity returns null if the Fragment is not attached.
        Activity activity = context.getActivity();
        mGlobal = (HkplMobileGlob) activity.getApplicationContext();
        DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
        CF.CF_SetContext(activity);
        AccessToken = CF.CF_GetAccessToken(this);
        mAccountTaskRunnable = new ChangePWDTaskRunnable(this);
        sAccountTaskManager = ChangePWDTaskManager.getInstance();
    }

    public String GetAccessToken(){
        return AccessToken;
    }

    public String GetDeviceDate(){
        return DeviceDate;
    }

    /**
     * Only the manager and url are replaced; the card number and passwords stay as given at
     * construction.
     */
    void initializeChangePWDTask(ChangePWDTaskManager callTaskManager, String url) {
        sAccountTaskManager = callTaskManager;
        this.url = url;
    }

    @Override
    public void setChangePWDThread(Thread thread) {
        setCurrentThread(thread);
    }

    @Override
    public void handleTaskState(int state) {
        int outState;
        switch (state) {
            case 1:
                outState = ChangePWDTaskManager.TASK_COMPLETED;
                break;
            case 2:
                outState = ChangePWDTaskManager.TASK_FAILED;
                break;
            default:
                outState = ChangePWDTaskManager.TASK_STARTED;
        }
        handleState(outState);
    }


    void handleState(int state) {
        sAccountTaskManager.handleState(this, state);
    }

    Runnable getAccountTaskRunnable() {
        return mAccountTaskRunnable;
    }

    public Thread getCurrentThread() {

        // Locks the shared manager, the same object removeChangePWDTask locks before interrupting.
        // Reading, setting and interrupting the thread therefore do not interleave.
        synchronized(sAccountTaskManager) {
            return mCurrentThread;
        }
    }

    public void setCurrentThread(Thread thread) {
        synchronized (sAccountTaskManager) {
            mCurrentThread = thread;
        }
    }

    public String getLibCardNo() {
        return libCardNo;
    }

    public void setLibCardNo(String loginName) {
        this.libCardNo = loginName;
    }

    public ChangePWDTaskInterface getListener() {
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
        // Runs on the main thread through the manager's handler and passes the stored response to
        // the listener.
        listener.onChangePWDTaskCompleted(xmlResult);
    }

    @Override
    public void onBackgroundTaskFailed() {
        // Failure also passes xmlResult as it stands, holding whatever the runnable last stored.
        listener.onChangePWDTaskFailed(xmlResult);
    }
}
