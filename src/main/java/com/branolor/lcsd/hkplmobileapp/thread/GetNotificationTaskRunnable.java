/*
 * Performs the background work of one notification task: posts the task's fields as a UTF-8 form
 * to its URL with HTTP Basic credentials, reads the whole response body as text, and reports the
 * outcome back through the task. The task's handleTaskState forwards STARTED, COMPLETED or FAILED
 * to the manager, whose main-thread Handler notifies the listener. Success means a non-empty body
 * with a status other than 401; every other outcome, including an interrupt before the request and
 * any exception, is reported as failure.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import androidx.fragment.app.Fragment;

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

public class GetNotificationTaskRunnable implements Runnable{
    static final int TASK_STARTED = 0;
    static final int TASK_COMPLETED = 1;
    static final int TASK_FAILED = 2;

	final GetNotificationTask mGetNotificationTask;
	/**
	 * Starts empty and is only assigned from a response body, so an early return or an exception
	 * before that leaves it empty and the finally block reports failure.
	 */
	String res = "";
	GetNotificationTaskRunnable(GetNotificationTask getNotificationTask){
		mGetNotificationTask = getNotificationTask;
	}
	@Override
	public void run() {
		// Lowers the pool thread's priority so the network work competes less with the UI thread.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // Sets this task's Thread object to the current Thread
        mGetNotificationTask.setGetNotificationThread(Thread.currentThread());
        
        try {
            // Moves the current Thread into the TASK_STARTED state
            mGetNotificationTask.handleTaskState(GetNotificationTaskRunnable.TASK_STARTED);
            
            // Checks and clears the interrupt flag; returning here still runs the finally block,
            // which reports TASK_FAILED because res is still empty.
            if (Thread.interrupted()) {
            	Log.d("debug", "thread interrupted");
                return;
            }
            Log.d("debug", "thread started");
            
            //POST
            HttpPost httppost = new HttpPost(mGetNotificationTask.getUrl());
            HttpClient httpclient = HttpUtils.getNewHttpClient();
            try {
                FileHelper fileHelper = new FileHelper();
            	String ID = "";
	        	String password = "";
				// Credentials are read from the cache through the listener's Activity; if the
				// listener is neither a Fragment nor an Activity both stay empty and the header
				// encodes just ":".
				if(mGetNotificationTask.getListener() instanceof Fragment){
					Fragment fragment = (Fragment)mGetNotificationTask.getListener();
					Activity activity = fragment.getActivity();
					ID = fileHelper.readCache(activity, "httpID");
					password = fileHelper.readCache(activity, "httpPwd");
				}
				else if (mGetNotificationTask.getListener() instanceof Activity ) {
					Activity activity = (Activity)mGetNotificationTask.getListener();
					ID = fileHelper.readCache(activity, "httpID");
					password = fileHelper.readCache(activity, "httpPwd");
				}
				String credentials = ID + ":" + password;
	        	// NO_WRAP keeps the Base64 text on one line as a header value needs; for example
	        	// ID a and password b give "a:b" and the header "Basic YTpi".
	        	String base64EncodedCredentials = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
	    		httppost.addHeader("Authorization", base64EncodedCredentials);


                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("lastUpdateDate", mGetNotificationTask.getLastUpdateDate()));
                nameValuePairs.add(new BasicNameValuePair("patronBarcode", mGetNotificationTask.getPatronBarcode()));
                nameValuePairs.add(new BasicNameValuePair("apnToken", mGetNotificationTask.getApnToken()));
				nameValuePairs.add(new BasicNameValuePair("LoginDate", mGetNotificationTask.GetDeviceDate()));
            	nameValuePairs.add(new BasicNameValuePair("AccessToken", mGetNotificationTask.GetAccessToken()));
            	nameValuePairs.add(new BasicNameValuePair("devicePkey", mGetNotificationTask.getdevicePkey()));

                // The server receives the six fields above URL-encoded as UTF-8.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                // inputstream to string
                
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"), 8);
        	    StringBuilder sb = new StringBuilder();
                try {
                    // Every line, the first included, gets a trailing newline, so a one-line body
                    // OK becomes "OK\n" and any non-empty body yields a non-empty res; an empty
                    // body leaves res empty and counts as failure.
                    String first = reader.readLine();
                    if (first != null) {
                        sb.append(first + "\n");
                    }
                    String line = "0";
        	        while ((line = reader.readLine()) != null) {
        	            sb.append(line + "\n");
        	        }
                } finally {
                    // Closing in finally releases the response stream even if a read throws.
                    reader.close();
                }
        	    res = sb.toString();
				// An unauthorized response counts as a failure
				if(response.getStatusLine().getStatusCode()==401){
					// The body has already been read by this point and is discarded, so the
					// finally block reports failure.
					res = "";
				}
        	    
            } catch (ClientProtocolException e) {
            	// Exceptions are only printed; res keeps its current value and the finally block
            	// alone decides the outcome.
            	e.printStackTrace();
            } catch (IOException e) {
            	e.printStackTrace();
            }catch (Exception e) {
            	e.printStackTrace();
            }
        } finally {
            // Reports the result: an empty response is a failure
            if (!res.equals("")) {
            	// Stored before signalling COMPLETED so the main-thread callback finds the body on
            	// the task.
            	mGetNotificationTask.setXmlResult(res);

                mGetNotificationTask.handleTaskState(GetNotificationTaskRunnable.TASK_COMPLETED);
            } else {
            	mGetNotificationTask.handleTaskState(GetNotificationTaskRunnable.TASK_FAILED);
            }
            
            // Cleared after reporting, so removeGetNotificationTask no longer interrupts this pool
            // thread once the work is done; the interrupted() call that follows drops any
            // interrupt that arrived late, so the pooled thread starts its next job uninterrupted.
            mGetNotificationTask.setGetNotificationThread(null);

            // Clears the Thread's interrupt flag
            Thread.interrupted();
        }

	}
}
