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
 * 
* 
* ItemCopiesTaskRunnable runs the HTTP Item Copies request in background
* and hands the response back to ItemCopiesTask.
* 
 */

public class ItemCopiesTaskRunnable implements Runnable {

	// Defines the message sent from a thread indicating start of a task
	static final int TASK_STARTED = 0;
	// Defines the message sent from a thread indicating the task completed
	// successfully
	static final int TASK_COMPLETED = 1;
	// Defines the message sent from a thread indicating the task failed
	static final int TASK_FAILED = 2;

	final ItemCopiesTask mItemCopiesTask;
	/**
	 * Left "" on interrupt, on any caught exception and on an error reply. The finally block treats
	 * "" as failure.
	 */
	String result = "";

	ItemCopiesTaskRunnable(ItemCopiesTask ItemCopiesTask) {
		mItemCopiesTask = ItemCopiesTask;
	}

	@Override
	public void run() {

		// run the request at background priority
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		/*
		 * Stores the current Thread in the ItemCopiesTask instance, so that the instance
		 * can interrupt the Thread.
		 */
		mItemCopiesTask.setItemCopiesThread(Thread.currentThread());

		try {
			// Sent before the interrupt check, so STARTED is posted even when the request is
			// skipped.
			mItemCopiesTask.handleTaskState(TASK_STARTED);

			// If the Thread has been interrupted, don't send the request
			if (Thread.interrupted()) {
				Log.d("debug", "thread interrupted");
			} else {
				Log.d("debug", "thread started");

				// set up the request
				HttpPost httppost = new HttpPost(mItemCopiesTask.getUrl());

				HttpClient httpClient = HttpUtils.getNewHttpClient();

				try {
					String strusername = "";
					String strpassword = "";
					// Credentials are read from the cache of the listener's activity. Other
					// listener types send an empty user and password.
					if (mItemCopiesTask.getListener() instanceof Fragment) {
						FileHelper fileHelper = new FileHelper();
						Fragment f = (Fragment) mItemCopiesTask.getListener();
						FragmentActivity activity = f.getActivity();
						strusername = fileHelper.readCache(activity, "httpID");
						strpassword = fileHelper.readCache(activity, "httpPwd");
					} else if (mItemCopiesTask.getListener() instanceof Activity) {
						FileHelper fileHelper = new FileHelper();
						Activity activity = (Activity) mItemCopiesTask.getListener();
						strusername = fileHelper.readCache(activity, "httpID");
						strpassword = fileHelper.readCache(activity, "httpPwd");
					}

					String authString = strusername + ":" + strpassword;
					// NO_WRAP keeps the header on one line. For example, "a:b" encodes to "YTpi".
					// getBytes() uses the platform default charset.
					final String base64EncodedUsernameAndPassword = Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);
					httppost.addHeader("Authorization", "Basic " + base64EncodedUsernameAndPassword);

					// Fields are form-encoded as UTF-8. LoginDate and AccessToken are the values
					// fixed when the task was built.
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("bibId", mItemCopiesTask.getBibId()));
					nameValuePairs.add(new BasicNameValuePair("library", mItemCopiesTask.getLibId()));
					nameValuePairs.add(new BasicNameValuePair("page", mItemCopiesTask.getPage()));
					nameValuePairs.add(new BasicNameValuePair("language", mItemCopiesTask.getLanguage()));
					nameValuePairs.add(new BasicNameValuePair("sort", mItemCopiesTask.getSort()));
					nameValuePairs.add(new BasicNameValuePair("LoginDate", mItemCopiesTask.GetDeviceDate()));
					nameValuePairs.add(new BasicNameValuePair("AccessToken", mItemCopiesTask.GetAccessToken()));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

					HttpResponse response = httpClient.execute(httppost);

					// read the response into a string
					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"), 8);
					// The reader buffer is 8 chars. Every line, including the last, gets a
					// trailing "\n".
					StringBuilder sb = new StringBuilder();
					try {
					String firstLine = reader.readLine();
					if (firstLine != null) {
						sb.append(firstLine + "\n");
					}

					String line = "0";
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					} finally {
						reader.close();
					}
					result = sb.toString();
					// An error body is read but discarded so the reply counts as failure.
					if (response.getStatusLine().getStatusCode() >= 400) {
						result = "";
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		} finally {

			// The result is stored before TASK_COMPLETED is posted, so the listener can read it in
			// onBackgroundTaskCompleted.
			if (result.equals("")) {
				mItemCopiesTask.handleTaskState(TASK_FAILED);
			} else {
				mItemCopiesTask.setXmlResult(result);
				mItemCopiesTask.handleTaskState(TASK_COMPLETED);
			}

			// release the task's reference to this thread
			mItemCopiesTask.setItemCopiesThread(null);

			// Clears this thread's interrupted status
			Thread.interrupted();

		}

	}
}
