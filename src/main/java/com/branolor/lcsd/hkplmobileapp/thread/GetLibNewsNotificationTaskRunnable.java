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
 * Defines the code that runs in a worker thread and posts the lib news
 * notification request to a URL.
 */
public class GetLibNewsNotificationTaskRunnable implements Runnable {
    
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
    final GetLibNewsNotificationTask mGetLibNewsNotificationTask;
    
    /*
     * Creates a runnable holding a reference to its task.
     */
    GetLibNewsNotificationTaskRunnable(GetLibNewsNotificationTask getLibNewsNotificationTask) {
        // Each runnable is tied to one task for its whole life, so states and results always go
        // back to the task that created it.
        this.mGetLibNewsNotificationTask = getLibNewsNotificationTask;
    }

    /**
     * Stays empty unless a response body was stored. An empty value is always reported as
     * TASK_FAILED below.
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
        mGetLibNewsNotificationTask.setGetLibNewsNotificationThread(thisThread);
        
        // TASK_STARTED is reported before the interrupt check, so the task sees a start even when
        // no request is sent.
        try {
        	
        	// Reports that the task has started
        	mGetLibNewsNotificationTask.handleTaskState(TASK_STARTED);
                       
            /*
             * Checks if the current thread is interrupted
             */
    		if (Thread.interrupted()) {
    			// An interrupt set before this point skips the request. The result stays empty and
    			// TASK_FAILED is reported. Thread.interrupted() also clears the flag.
    			Log.d("debug","thread interrupted");
            }
    		else {
    			
    			Log.d("debug","thread started");
            	
	    		// Creates an HTTP connection
	    		HttpPost httppost = new HttpPost(mGetLibNewsNotificationTask.getUrl());
	    		HttpClient	httpclient = HttpUtils.getNewHttpClient();
	    		
    			try {
    				FileHelper FH = new FileHelper();
    				// Without a Fragment or Activity listener the credentials are empty
    				String EncodeStr = ":";
					// A Fragment listener reads its credentials through its host Activity. Any
					// other listener type keeps the ":" pair.
					if (mGetLibNewsNotificationTask.getListener() instanceof Fragment)
	        		{
	        			FragmentActivity activity = ((Fragment)mGetLibNewsNotificationTask.getListener()).getActivity();
	        			EncodeStr = FH.readCache(activity, "httpID") + ":" + FH.readCache(activity, "httpPwd");
	        		}
	        		else if(mGetLibNewsNotificationTask.getListener() instanceof Activity)
	        		{
	        			Activity activity = (Activity)mGetLibNewsNotificationTask.getListener();
	        			EncodeStr = FH.readCache(activity, "httpID") + ":" + FH.readCache(activity, "httpPwd");
					}
					// NO_WRAP keeps the encoded value on one line, because a line break would
					// split the header.
					httppost.addHeader("Authorization","Basic "+Base64.encodeToString(EncodeStr.getBytes(),Base64.NO_WRAP));

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        		   // The fields are sent as a UTF-8 URL-encoded form body in this order.
        		   nameValuePairs.add(new BasicNameValuePair("lastUpdateDate", mGetLibNewsNotificationTask.getLastUpdateDate()));
        		   nameValuePairs.add(new BasicNameValuePair("apnToken", mGetLibNewsNotificationTask.getApnToken()));
        		   nameValuePairs.add(new BasicNameValuePair("LoginDate", mGetLibNewsNotificationTask.GetDeviceDate()));
        		   nameValuePairs.add(new BasicNameValuePair("AccessToken", mGetLibNewsNotificationTask.GetAccessToken()));
					nameValuePairs.add(new BasicNameValuePair("AccessToken", mGetLibNewsNotificationTask.GetAccessToken()));
					nameValuePairs.add(new BasicNameValuePair("devicePkey", mGetLibNewsNotificationTask.getdevicePkey()));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
					HttpResponse response = httpclient.execute(httppost);
					// The body is always decoded as UTF-8, whatever charset the response declares.
					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),HTTP.UTF_8), 8);
					StringBuilder sb = new StringBuilder();
					try {
					// Every line, the last included, gets a trailing newline. For example, a body
					// "a\nb" is stored as "a\nb\n".
					String first = reader.readLine();
					if (first != null)
					{
						sb.append(first + "\n");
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
					// The status is checked only after the body is read. Only 401 clears the
					// result, so a 500 reply with a body still counts as completed.
					int statusCode = response.getStatusLine().getStatusCode();
					if (statusCode == 401)
					{
						res = "";
					}

		    	} catch (ClientProtocolException e) {
        			// Errors here are logged and not rethrown. If one happens before the body is
        			// stored, the result stays empty and TASK_FAILED is reported.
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
        	
			// This uses the same result-to-state mapping as the normal path, so the task gets a
			// final state before the error propagates.
			if (res.equals(""))
			{
				mGetLibNewsNotificationTask.handleTaskState(TASK_FAILED);
			}
			else
			{
				//set xml result
	        	mGetLibNewsNotificationTask.setXmlResult(res);
				mGetLibNewsNotificationTask.handleTaskState(TASK_COMPLETED);
			}

	        // Resets the current thread in the buffer object
	        mGetLibNewsNotificationTask.setGetLibNewsNotificationThread(null);
	        
	        // Clears the interrupt flag of the current Thread
	        Thread.interrupted();
	        
	        // Rethrown after cleanup so the error still reaches the pool thread.
	        throw e;
        }

        // The thread reference and the interrupt flag are cleared on both branches. This stops a
        // pooled thread from carrying an interrupt into its next runnable.
        if (res.equals(""))
		{
			mGetLibNewsNotificationTask.handleTaskState(TASK_FAILED);

	        // Resets the current thread in the TaskManager object
	        mGetLibNewsNotificationTask.setGetLibNewsNotificationThread(null);

	        // Clears the interrupt flag of the current Thread
	        Thread.interrupted();
			return;
		}
		else
		{
			//set xml result
	        mGetLibNewsNotificationTask.setXmlResult(res);
			// The result is stored before TASK_COMPLETED is reported, so the completion callback
			// sees the new value.
			mGetLibNewsNotificationTask.handleTaskState(TASK_COMPLETED);

	        // Resets the current thread in the TaskManager object
	        mGetLibNewsNotificationTask.setGetLibNewsNotificationThread(null);

	        // Clears the interrupt flag of the current Thread
	        Thread.interrupted();
			return;
		}

    }
    
}
