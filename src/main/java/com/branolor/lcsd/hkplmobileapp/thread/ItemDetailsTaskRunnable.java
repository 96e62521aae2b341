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
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Sends the POST on a pool thread and reports TASK_STARTED, then exactly one of TASK_FAILED or
 * TASK_COMPLETED.
 */
public class ItemDetailsTaskRunnable implements Runnable {
	final ItemDetailsTask mItemDetailsTask;
	// Constants for indicating the state of the request
	static final int TASK_STARTED = 0;
	static final int TASK_COMPLETED = 1;
	static final int TASK_FAILED = 2;
	
	/**
	 * An empty res at the end of run means failure. Because res is a field, running the same
	 * instance again starts from the previous result.
	 */
	String res = "";

	ItemDetailsTaskRunnable (ItemDetailsTask task) {
		mItemDetailsTask = task;
	}
	
	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		/*
		 * Stores the current Thread in the request object- for
		 * garbage collection and/or interruption
		 */
		mItemDetailsTask.setItemDetailsThread(Thread.currentThread());
		try {

			// starts running the request with the starting task status
			mItemDetailsTask.handleTaskState(TASK_STARTED);
			// Returns immediately if the current thread has been interrupted
			if (Thread.interrupted()) {
				// Thread.interrupted() also clears the flag; the finally block still runs and
				// reports TASK_FAILED, because res is still empty.
				Log.d("debug", "thread interrupted");
				return;
			}
			else {
				Log.d("debug", "thread started");

				// Creates the POST request for the task URL
				HttpPost httpPost = new HttpPost(mItemDetailsTask.getUrl());

				HttpClient httpClient = HttpUtils.getNewHttpClient();

				try {
					FileHelper myCache = new FileHelper();
                    String httpID ="", httpPwd="";

					// If the listener is neither a Fragment nor an Activity, both credentials stay
					// empty, but the header is still sent.
					if(mItemDetailsTask.getListener() instanceof Fragment){
						Fragment fragment = (Fragment) mItemDetailsTask.getListener();
                        FragmentActivity activity = fragment.getActivity();
                        httpID = myCache.readCache(activity, "httpID");
                        httpPwd = myCache.readCache(activity, "httpPwd");
					}else if(mItemDetailsTask.getListener() instanceof Activity){
						Activity activity = (Activity) mItemDetailsTask.getListener();
						httpID = myCache.readCache(activity, "httpID");
						httpPwd = myCache.readCache(activity, "httpPwd");
					}

					String authString = httpID + ":" + httpPwd;
					// NO_WRAP keeps the Base64 text on one line, because a line break would split
					// the header value.
					String authorizationString = "Basic " + Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);

					httpPost.addHeader("Authorization", authorizationString);

					// set up POST data
					List<NameValuePair> postData = new ArrayList<NameValuePair>();

                    // The same getBibId value goes under "isbn" or "bibId" depending on the item
                    // type. A null item type throws here, the catch below handles it, and the
                    // request is reported as failed.
                    if(mItemDetailsTask.getItemType().equals("ISBN")){
                        postData.add(new BasicNameValuePair("isbn", mItemDetailsTask.getBibId()));
                    }else {
                        postData.add(new BasicNameValuePair("bibId", mItemDetailsTask.getBibId()));
                    }
					postData.add(new BasicNameValuePair("itemType", mItemDetailsTask.getItemType()));
					postData.add(new BasicNameValuePair("language", mItemDetailsTask.getLanguage()));
					postData.add(new BasicNameValuePair("LoginDate", mItemDetailsTask.GetDeviceDate()));
					postData.add(new BasicNameValuePair("AccessToken", mItemDetailsTask.GetAccessToken()));

					// UrlEncodedFormEntity is an entity composed of a list of url-encoded pairs.
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postData, HTTP.UTF_8);

					httpPost.setEntity(entity);

					// Obtain response to POST request
					HttpResponse response = httpClient.execute(httpPost);
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(
									response.getEntity().getContent(), "UTF-8"), 8);
					StringBuilder sb = new StringBuilder();
					try {


					// The first line is appended only when present, so an empty body leaves res
					// empty, and that counts as failed.
					String line = reader.readLine();
					if (line != null) {
						sb.append(line + "\n");
					}
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					} finally {
						reader.close();
					}
					res = sb.toString();
					// Only 401 clears the body; any other status, including server errors, keeps
					// the body and reports completed.
					if (response.getStatusLine().getStatusCode()==HttpStatus.SC_UNAUTHORIZED){
						res = "";
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {

			/*
			 * Notifies the request object that the task is finished.; retrieves the state
			 * of the task- successful or not
			 */
			if(res.equals("")){
				// Success is decided by a non-empty res alone, and the result is stored before the
				// state is posted, so the main-thread callback sees it.
				mItemDetailsTask.handleTaskState(TASK_FAILED);
			}else{
				mItemDetailsTask.setXmlResult(res);
				mItemDetailsTask.handleTaskState(TASK_COMPLETED);
			}

			/*
			 * Sets the reference to the current Thread to null, releasing
			 * its storage
			 */
			mItemDetailsTask.setItemDetailsThread(null);
			// Clears the thread's interrupt flag
			Thread.interrupted();
		}
	}
}
