package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.branolor.lcsd.hkplmobileapp.common.FileHelper;
import com.branolor.lcsd.hkplmobileapp.network.HttpUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * This class is provided by the GetNotificationCntTaskManager to define
 * the code that runs in a worker thread and posts the notification count request to a URL.
 */
public class GetNotificationCntTaskRunnable implements Runnable {
    
	/*
     * Defines the state of the out field for a message handler
     */
    
    /**
     * Indicates that the Task has Started
     */	
    static final int TASK_STARTED = 0;
    
    /**
     * Indicates that the Thread has Completed
     */
    static final int TASK_COMPLETED = 1;
    
    /**
     * Indicates that the Task Failed
     */
    static final int TASK_FAILED = 2;

    // Field containing this object in the Task object.
    final GetNotificationCntTask mGetNotificationTask;
    
    /*
     * Creates a runnable holding a reference to its task.
     */
    GetNotificationCntTaskRunnable(GetNotificationCntTask getNotificationTask) {
        // The task reference is final, so every state and result from this runnable goes back to
        // the same task.
        this.mGetNotificationTask = getNotificationTask;
    }

    /**
     * Stays empty unless a body was read and the status was not 401. An empty value is reported as
     * TASK_FAILED.
     */
    String res = "";
	
    @Override
    public void run() {
    	
        // Runs the task at background priority
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        
        /*
         * Get the current thread object
         */
        Thread thisThread = Thread.currentThread();
        
        // Stores the current Thread in the Task object.
        mGetNotificationTask.setGetNotificationCntThread(thisThread);
        
        // TASK_STARTED is reported first, so even an interrupted run that sends nothing reports a
        // start.
        try {
        	
        	// Reports that the task has started
        	mGetNotificationTask.handleTaskState(TASK_STARTED);
                       
            /*
             * Checks if the current thread is interrupted
             */
    		if (Thread.interrupted()) {
    			// A pending interrupt skips the request and clears the flag. The run then ends
    			// with TASK_FAILED.
    			Log.d("debug","thread interrupted");
            }
    		else {
    			
    			Log.d("debug","thread started");
            	
	    		// Creates an HTTP connection
	    		HttpPost httppost = new HttpPost(mGetNotificationTask.getUrl());
	    		HttpClient	httpclient = HttpUtils.getNewHttpClient();
	    		
    			try {
    				FileHelper FH = new FileHelper();
    				// Without a Fragment or Activity listener the credentials are empty
    				String EncodeStr = ":";
					// The Fragment case reads credentials through the host Activity. A listener of
					// any other type sends the bare ":" pair.
					if (mGetNotificationTask.getListener() instanceof Fragment)
	        		{
	        			FragmentActivity activity = ((Fragment)mGetNotificationTask.getListener()).getActivity();
	        			EncodeStr = FH.readCache(activity, "httpID") + ":" + FH.readCache(activity, "httpPwd");
	        		}
	        		else if(mGetNotificationTask.getListener() instanceof Activity)
	        		{
	        			Activity activity = (Activity)mGetNotificationTask.getListener();
	        			EncodeStr = FH.readCache(activity, "httpID") + ":" + FH.readCache(activity, "httpPwd");
					}
					// NO_WRAP keeps the Base64 value on a single header line.
					httppost.addHeader("Authorization","Basic "+Base64.encodeToString(EncodeStr.getBytes(),Base64.NO_WRAP));

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("lastUpdateDate", mGetNotificationTask.getLastUpdateDate()));
					// Unlike the lib news request, this form also carries patronBarcode.
					nameValuePairs.add(new BasicNameValuePair("patronBarcode", mGetNotificationTask.getPatronBarcode()));
					nameValuePairs.add(new BasicNameValuePair("apnToken", mGetNotificationTask.getApnToken()));
					nameValuePairs.add(new BasicNameValuePair("LoginDate", mGetNotificationTask.GetDeviceDate()));
        		   nameValuePairs.add(new BasicNameValuePair("AccessToken", mGetNotificationTask.GetAccessToken()));
					nameValuePairs.add(new BasicNameValuePair("devicePkey", mGetNotificationTask.getdevicePkey()));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
					HttpResponse response = httpclient.execute(httppost);
					// The reply is decoded as UTF-8 regardless of its declared charset.
					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),HTTP.UTF_8), 8);
					StringBuilder sb = new StringBuilder();
					try {
					// Each stored line gets a newline. For example, two lines "x" and "y" become
					// "x\ny\n".
					String firstLine = reader.readLine();
					if (firstLine != null)
					{
						sb.append(firstLine + "\n");
					}
					String line = "0";
					while((line = reader.readLine()) != null)
					{
						sb.append(line + "\n");
					}
					} finally {
        		   reader.close();
					}
					res = sb.toString();
					// A 401 reply discards the body and becomes a failure. Every other status
					// keeps the body as a result.
					int statusCode = response.getStatusLine().getStatusCode();
					if (statusCode == 401)
					{
						res = "";
					}

		    	} catch (ClientProtocolException e) {
        			// Caught errors are only logged. A result not yet stored stays empty, so the
        			// run reports TASK_FAILED.
        			e.printStackTrace();

        		} catch (IOException e) {
        			e.printStackTrace();

        		} catch (Exception e) {
					e.printStackTrace();
				}
	    		
			}
    		
            
        } 
        // Reports the result, then rethrows the unexpected error
        catch (Throwable e) {
        	
			// The result-to-state mapping matches the normal exit, so the task always gets a final
			// state before the error propagates.
			if (res.equals(""))
			{
				mGetNotificationTask.handleTaskState(TASK_FAILED);
			}
			else
			{
				//set xml result
	        	mGetNotificationTask.setXmlResult(res);
				mGetNotificationTask.handleTaskState(TASK_COMPLETED);
			}

	        // Resets the current thread in the buffer object
	        mGetNotificationTask.setGetNotificationCntThread(null);
	        
	        // Clears the interrupt flag of the current Thread
	        Thread.interrupted();
	        
	        // Rethrown after the thread reference and the interrupt flag are cleared.
	        throw e;
        }

        // The interrupt flag is cleared on every exit, so the reused pool thread starts its next
        // runnable uninterrupted.
        if (res.equals(""))
		{
			mGetNotificationTask.handleTaskState(TASK_FAILED);

	        // Resets the current thread in the TaskManager object
	        mGetNotificationTask.setGetNotificationCntThread(null);

	        // Clears the interrupt flag of the current Thread
	        Thread.interrupted();
			return;
		}
		else
		{
			//set xml result
	        mGetNotificationTask.setXmlResult(res);
			// Reported only after setXmlResult, so onBackgroundTaskCompleted hands over this run's
			// body.
			mGetNotificationTask.handleTaskState(TASK_COMPLETED);

	        // Resets the current thread in the TaskManager object
	        mGetNotificationTask.setGetNotificationCntThread(null);

	        // Clears the interrupt flag of the current Thread
	        Thread.interrupted();
			return;
		}

    }
    
}
