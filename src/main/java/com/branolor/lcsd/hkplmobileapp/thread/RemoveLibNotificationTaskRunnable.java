package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;
import android.os.Process;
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
 * Performs the POST on a pool thread and always reports TASK_COMPLETED or TASK_FAILED from the
 * finally block, even when interrupted or on exception.
 */
public class RemoveLibNotificationTaskRunnable implements Runnable {
	final RemoveLibNotificationTask mRemoveApnTokenTask;

	// Holds the server response; empty means failure
	String res = "";

	// These are the status codes sent back to the caller activity
	static final int TASK_STARTED 	= 0;
	/**
	 * Same values as the manager's codes; the task maps them in handleTaskState.
	 */
	static final int TASK_COMPLETED = 1;
	static final int TASK_FAILED 	= 2;

	/*
	 * This constructor creates an instance of RemoveLibNotificationTaskRunnable and stores in
	 * it a reference to the RemoveLibNotificationTask instance that instantiated it.
	 */
	RemoveLibNotificationTaskRunnable(RemoveLibNotificationTask removeApnTokenTask) {
		mRemoveApnTokenTask = removeApnTokenTask;
	}

	// Posts the remove notification request to the server
	@Override
	public void run() {
		// Sets the priority of the current thread to be background, meaning that it will not
		// be scheduled during UI work.
		Process
				.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		// Moves the current Thread into the tracking object
		mRemoveApnTokenTask.setRemoveLibNotificationThread(Thread.currentThread());
		try {

			/*
			 * Sets current state of the work.
			 */
			mRemoveApnTokenTask.handleTaskState(TASK_STARTED);
			
			
			// Before continuing, checks to see that the Thread hasn't been
			// interrupted
			if (Thread.interrupted()) {

				// No request is sent; res stays empty, so finally reports TASK_FAILED.
				Log.d("debug", "thread interrupted");
			} else {
				Log.d("debug", "thread started");
				
				// Creates an HTTP connection
				Object httppost;
				
				httppost = new HttpPost(mRemoveApnTokenTask.getUrl());
	
				HttpClient client = HttpUtils.getNewHttpClient();
	
				try {
					FileHelper fh = new FileHelper();
					String httpId = "";
					String httpPwd = "";
					
					// The listener is expected to be a Fragment or an Activity; if it is neither,
					// both credentials stay empty strings.
					if (mRemoveApnTokenTask.getListener() instanceof Fragment){
						httpId = fh.readCache(((Fragment) mRemoveApnTokenTask.getListener()).getActivity(), "httpID");
						httpPwd = fh.readCache(((Fragment) mRemoveApnTokenTask.getListener()).getActivity(), "httpPwd");
					} else if (mRemoveApnTokenTask.getListener() instanceof Activity){
						httpId = fh.readCache(((Activity) mRemoveApnTokenTask.getListener()), "httpID");
						httpPwd = fh.readCache(((Activity) mRemoveApnTokenTask.getListener()), "httpPwd");
					}
					
					String toBase64Str = httpId + ":" + httpPwd;
					// NO_WRAP keeps the value on one line, because a line break would split the
					// header. Example: "user:pw" becomes "Basic dXNlcjpwdw==".
					String Authorization = Base64.encodeToString(toBase64Str.getBytes(), Base64.NO_WRAP);
					((HttpPost) httppost).addHeader("Authorization","Basic " + Authorization);
					
					// This class represents a set of POST arguments
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					
					// Create parameters list
					nameValuePairs.add(new BasicNameValuePair("libCardNo", mRemoveApnTokenTask
							.getLibCardNo()));
					nameValuePairs
							.add(new BasicNameValuePair("password", mRemoveApnTokenTask.getPassword()));
					nameValuePairs.add(new BasicNameValuePair("apnToken", mRemoveApnTokenTask
							.getApnToken()));
					nameValuePairs.add(new BasicNameValuePair("macAddress", mRemoveApnTokenTask
							.getMacAddress()));
					
					// Sends the device date captured when the task was constructed, not the time
					// of sending.
					nameValuePairs.add(new BasicNameValuePair("LoginDate", mRemoveApnTokenTask.GetDeviceDate()));
					nameValuePairs.add(new BasicNameValuePair("AccessToken", mRemoveApnTokenTask.GetAccessToken()));
					nameValuePairs.add(new BasicNameValuePair("devicePkey", mRemoveApnTokenTask.getdevicePkey()));
					nameValuePairs.add(new BasicNameValuePair("newsCode", mRemoveApnTokenTask.getnewsCode()));

					((HttpPost) httppost).setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

					// Get response
					// This class represents the actual HTTP reply from server
					HttpResponse response = client.execute((HttpPost) httppost);

					// Read response
					// The InputStreamReader decodes the response bytes as UTF-8 and the
					// BufferedReader buffers the decoded characters.
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent(), "UTF-8"), 8);

					// Read the characters into the data buffer
					StringBuilder sb = new StringBuilder();
					String line = null;
					try {
					// On an empty body, readLine returns null and the text "null\n" is appended,
					// so res is non-empty unless the status is 401.
					line = reader.readLine();
					sb.append(line + "\n");
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					} finally {
					reader.close();
					}

					// Convert the java StringBuilder object to a String
					res = sb.toString();
					
					// A 401 clears the body so finally reports failure; other statuses with a body
					// count as completed.
					if (response.getStatusLine().getStatusCode() == 401) res = "";
					
				}// try
				catch (ClientProtocolException e1) {
					// Exceptions are only logged; if res was never assigned, it stays empty and
					// the run is reported as TASK_FAILED.
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}catch (Exception e1) {
					e1.printStackTrace();
				}
			}

		}
		finally {
			
			// Reports completion when a response was received, failure otherwise
			if (!res.equals("")) {
				// xmlResult is set only on success, before the state is posted, so the main thread
				// reads it.
				mRemoveApnTokenTask.setXmlResult(res);

				mRemoveApnTokenTask.handleTaskState(TASK_COMPLETED);
			} else {
				mRemoveApnTokenTask.handleTaskState(TASK_FAILED);
			}
			
			// This ensures that the currentThread field of the task is always set to null
			mRemoveApnTokenTask.setRemoveLibNotificationThread(null);

			/*
			 * Clears the interrupted flag of the current thread.
			 */
			Thread.interrupted();
		}
	}
}
