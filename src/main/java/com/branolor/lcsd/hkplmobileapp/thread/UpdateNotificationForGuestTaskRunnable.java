/*
 * Runs one guest notification update on a pool thread and reports the outcome to its task. It
 * records the running thread in the task, reports the started state, then posts form fields with a
 * Basic authorization header and reads the response body into res. The finally block decides the
 * outcome from res alone: non-empty text is stored as the XML result and reported as completed,
 * while empty text is reported as failed.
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
import org.apache.http.protocol.HTTP;

public class UpdateNotificationForGuestTaskRunnable implements Runnable{

	// Constants that indicate the current task state
    static final int TASK_STARTED = 0;
    
    /**
     * These state codes are passed unchanged to the task, and they mirror the manager's constants
     * of the same names, so the values must stay aligned.
     */
    static final int TASK_COMPLETED = 1;
        
	static final int TASK_FAILED = 2;
	
	// Defines a field that contains the calling object of type UpdateNotificationForGuestTask.
    final UpdateNotificationForGuestTask mUpdateNotificationForGuestTask;
    
    /**
     * Empty means failure in the finally block; it stays empty on interruption or an exception,
     * and it is cleared on a 401 response.
     */
    String res = "";
	
	UpdateNotificationForGuestTaskRunnable(UpdateNotificationForGuestTask task) {
        mUpdateNotificationForGuestTask = task;
    }
	
	
	/*
     * Defines this object's task, which is a set of instructions designed to be run on a thread.
     */
	@Override
	public void run() {
		// Moves the current Thread into the background
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // Storing the thread lets removeUpdateNotificationForGuestTask interrupt this run; the
        // finally block clears it again.
        mUpdateNotificationForGuestTask.setUpdateNotificationForGuestThread(Thread.currentThread());
        try {        	
        	mUpdateNotificationForGuestTask.handleTaskState(TASK_STARTED);
			// Thread.interrupted() also clears the flag; if the task was cancelled before this
			// point, no request is sent and res stays empty, so the task is reported as failed.
			if (!Thread.interrupted()) { 
            	Log.d("debug", "thread started");
				HttpPost httppost = new HttpPost(mUpdateNotificationForGuestTask.getUrl());
				HttpClient httpclient = HttpUtils.getNewHttpClient();
				try {
					String httpID = "";
					String httpPwd = "";
					FileHelper file = new FileHelper();
                    // The cached credentials are read through the listener's Activity, using
                    // getActivity() for a Fragment; any other listener leaves both empty, so the
                    // header encodes just ":".
                    if (mUpdateNotificationForGuestTask.getListener() instanceof Fragment){
						httpID = file.readCache(((Fragment) mUpdateNotificationForGuestTask.getListener()).getActivity(), "httpID");
						httpPwd = file.readCache(((Fragment) mUpdateNotificationForGuestTask.getListener()).getActivity(), "httpPwd");
					} else if (mUpdateNotificationForGuestTask.getListener() instanceof android.app.Activity){
						httpID = file.readCache(((Activity) mUpdateNotificationForGuestTask.getListener()), "httpID");
						httpPwd = file.readCache(((Activity) mUpdateNotificationForGuestTask.getListener()), "httpPwd");
					}
					String auth = httpID + ":" + httpPwd;
					// NO_WRAP keeps the Base64 text on one line, because a line break would
					// corrupt the header value.
					httppost.addHeader("Authorization", "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP));
					
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("apnToken", mUpdateNotificationForGuestTask.getApnToken()));
					nameValuePairs.add(new BasicNameValuePair("language", mUpdateNotificationForGuestTask.getLanguage()));
					nameValuePairs.add(new BasicNameValuePair("enableLibraryNewsNotification", mUpdateNotificationForGuestTask.getEnableLibraryNewsNotification()));
					nameValuePairs.add(new BasicNameValuePair("LoginDate", mUpdateNotificationForGuestTask.GetDeviceDate()));
	                nameValuePairs.add(new BasicNameValuePair("AccessToken", mUpdateNotificationForGuestTask.GetAccessToken()));
	                nameValuePairs.add(new BasicNameValuePair("devicePkey", mUpdateNotificationForGuestTask.GetdevicePkey()));
					// The six fields are URL-encoded as UTF-8 into the request body.
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));	
					HttpResponse response = httpclient.execute(httppost);
					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"), 8);
					StringBuilder sb = new StringBuilder();
					try {
					// The first line is appended only when present, so an empty body leaves res
					// empty, which the finally block counts as a failure.
					String line = reader.readLine();
					if (line != null) sb.append(line + "\n");
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					} finally {
					reader.close();
					}
					res = sb.toString();
					// A 401 response discards the body, so even a non-empty error page is reported
					// as failed.
					if (response.getStatusLine().getStatusCode() == 401){						
						res = "";
					}
                } catch (ClientProtocolException e) {
					// Exceptions are only printed; res keeps its earlier value and decides the
					// outcome.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.d("debug", "thread interrupted");
			}
        } finally {
        	if ( !res.equals("") ) {
             	mUpdateNotificationForGuestTask.setXmlResult(res);            
             	mUpdateNotificationForGuestTask.handleTaskState(TASK_COMPLETED);
             } else {
             	mUpdateNotificationForGuestTask.handleTaskState(TASK_FAILED);
             }
            // Clearing the stored thread and any pending interrupt flag keeps a later cancel or
            // interrupt from reaching the next job run on this pooled thread.
            mUpdateNotificationForGuestTask.setUpdateNotificationForGuestThread(null);
            Thread.interrupted();
        }
	}

}
