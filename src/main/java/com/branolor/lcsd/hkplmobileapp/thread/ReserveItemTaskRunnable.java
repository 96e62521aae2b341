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

/**
 * Sends one reservation POST, then reports either TASK_FAILED or TASK_COMPLETED to its task from
 * the finally block.
 */
public class ReserveItemTaskRunnable implements Runnable{
	final ReserveItemTask mReserveItemTask;
	// Constants for indicating the state of the request
	static final int TASK_STARTED = 0;
	/**
	 * Must match ReserveItemTaskManager's constants, which the finally block passes in directly.
	 */
	static final int TASK_COMPLETED = 1;
	static final int TASK_FAILED = 2;

	/**
	 * The calling ReserveItemTask. Its handleTaskState() is used to pass
	 * state information back to the task.
	 */
	ReserveItemTaskRunnable(ReserveItemTask reserveitemtask) {
		mReserveItemTask = reserveitemtask;
	}

	private volatile boolean mIsStopped = false;

	/**
	 * An empty string marks failure; only a response body sets it.
	 */
	String res = "";
	
	@Override
	public void run() {
		/*
		 * Runs at background priority so that other Threads like the UI
		 * thread are preferred.
		 */
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		/*
		 * Stores the current Thread in the ReserveItemTask instance, so that the
		 * instance can interrupt the Thread.
		 */
		mReserveItemTask.setReserveItemThread(Thread.currentThread());

		/*
		 * The result is always reported in the finally block, whichever way
		 * the request ends.
		 */
		try {

			mReserveItemTask.handleTaskState(TASK_STARTED);

			// Before continuing, checks to see that the Thread hasn't been interrupted
			if (Thread.interrupted()) {
				Log.d( "debug", "thread interrupted" );
				// Returning still runs the finally block, which reports TASK_FAILED while res is
				// empty.
				return;
			}else{
				Log.d( "debug", "thread started" );
			}

			/*
			 * Posts the reservation to the task's URL.
			 */

			
			HttpPost  httppost = new HttpPost(mReserveItemTask.getUrl());
			HttpClient httpclient =  HttpUtils.getNewHttpClient();
			
			try{
				FileHelper helper = null;
				helper = new FileHelper();
	        
				String dateForAuthorization = "";
				// These stay empty if the listener is neither a Fragment nor an Activity.
				String user = "";
	        
				// Reads the Basic authorization credentials from the cache
				if(mReserveItemTask.getListener() instanceof Fragment)
				{
					Fragment fragment = (Fragment) mReserveItemTask.getListener();
    
					// getActivity() returns null while the fragment is detached.
					Activity activity =  (Activity) fragment.getActivity();
					user =  helper.readCache(activity,"httpID");
					dateForAuthorization =  helper.readCache(activity,"httpPwd");
				}else if(mReserveItemTask.getListener() instanceof Activity)
				{
					Activity activity =  (Activity) mReserveItemTask.getListener();
					user =  helper.readCache(activity,"httpID");
					dateForAuthorization =  helper.readCache(activity,"httpPwd");
				}
	         
				String user_password = user + ":" +  dateForAuthorization;
			 
				// NO_WRAP keeps the value on one line, because a header value cannot hold a line
				// break. For example, "u:p" encodes to "dTpw".
				String encoded = Base64.encodeToString(user_password.getBytes(), Base64.NO_WRAP);
				httppost.addHeader("Authorization", "Basic " + encoded);
				
				// 2 is only the initial capacity; the list grows to hold all ten fields.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				
				nameValuePairs.add(new BasicNameValuePair("libCardNo", mReserveItemTask.getLibCardNo()));
				nameValuePairs.add(new BasicNameValuePair("password",mReserveItemTask.getPassword()));
				nameValuePairs.add(new BasicNameValuePair("groupReserve", mReserveItemTask.getGroupReserve()));
				nameValuePairs.add(new BasicNameValuePair("itemBibId", mReserveItemTask.getItemBibId()));
				nameValuePairs.add(new BasicNameValuePair("library", mReserveItemTask.getLibrary()));
				nameValuePairs.add(new BasicNameValuePair("issues", mReserveItemTask.getIssues()));
				nameValuePairs.add(new BasicNameValuePair("pickUpLibraryId",mReserveItemTask.getPickUpLibraryId()  ));
				nameValuePairs.add(new BasicNameValuePair("expiryDate", mReserveItemTask.getExpiryDate()));
				nameValuePairs.add(new BasicNameValuePair("LoginDate", mReserveItemTask.GetDeviceDate()));
				nameValuePairs.add(new BasicNameValuePair("AccessToken", mReserveItemTask.GetAccessToken()));
				 
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
				
			// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				
				  BufferedReader reader = new BufferedReader(new InputStreamReader(
				  response.getEntity().getContent(), "UTF-8"), 8);
				  StringBuilder sb = new StringBuilder();
				 
				  try {
				  String line = null;
				  line = reader.readLine();
				  if (line != null) {
					  sb.append(line + "\n");
				  }
				  while ((line = reader.readLine()) != null)
				  {
					  sb.append(line + "\n");
				  }
				  } finally {
				  reader.close();
				  }
				  // Only a 401 clears the result. Other status codes that return a body still
				  // count as completed.
				  res = sb.toString(); 
					// An unauthorized response counts as a failure
					if (response.getStatusLine().getStatusCode() == 401) 
					{
						res = "";
					}
			}catch (ClientProtocolException e){
				e.printStackTrace();
			} catch (IOException e){
				e.printStackTrace();
			}catch (Exception e){
				// Any exception leaves res as it was, so an empty result reports failure.
				e.printStackTrace();
			}
			
		} finally {
			// Reached on every exit, including the interrupted return above.
			if (res.equals("")) {
				mReserveItemTask.handleTaskState(ReserveItemTaskManager.TASK_FAILED);
			} else {
				// Stores the response for the listener.
				mReserveItemTask.setXmlResult(res);
				mReserveItemTask.handleTaskState(ReserveItemTaskManager.TASK_COMPLETED);
			}
			/*
			 * Sets the current Thread to null, releasing the current Thread
			 */
			mReserveItemTask.setReserveItemThread(null);

			// The current Thread has completed, so resets the current
			// Thread's interrupt state.
			Thread.interrupted();
		}
	}
}
