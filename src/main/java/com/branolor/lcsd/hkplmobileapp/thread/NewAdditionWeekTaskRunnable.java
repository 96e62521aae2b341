/*
 * Performs one weekly new-additions request on a pool thread. run posts lang and pkey as a UTF-8
 * form to the task's url, with Basic credentials read from the listener's activity cache, and
 * reads the whole body into res. Its finally block then stores res and reports completed, or
 * reports failed when res is empty.
 */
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

public class NewAdditionWeekTaskRunnable implements Runnable{

	static final int TASK_STARTED = 0;
	static final int TASK_COMPLETED = 1;
	static final int TASK_FAILED = 2;

	final NewAdditionWeekTask mNewAdditionWeekTask;

	String res = "";


	NewAdditionWeekTaskRunnable(NewAdditionWeekTask task){

		mNewAdditionWeekTask = task;
	}

	public void run(){

		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		mNewAdditionWeekTask.setNewAdditionWeekThread(Thread.currentThread());

		try{
			mNewAdditionWeekTask.handleTaskState(TASK_STARTED);


			// Thread.interrupted also clears the flag. An interrupt before this point skips the
			// request, so res stays empty and failure is reported.
			if (Thread.interrupted() == true){
				Log.d("debug", "thread interrupted");
			}
			else {

				Log.d("debug", "thread started");

				HttpPost httppost = new HttpPost(mNewAdditionWeekTask.getUrl());
				HttpClient httpClient = HttpUtils.getNewHttpClient();

				try {
					FileHelper fh = new FileHelper();
					
					String httpID ;
					String httpPwd;
					
					// A listener that is neither a Fragment nor an Activity gets empty
					// credentials, so only ":" is encoded.
					if (mNewAdditionWeekTask.getListener() instanceof Fragment) {
						FragmentActivity f = ((Fragment) mNewAdditionWeekTask.getListener()).getActivity();

						httpID = fh.readCache(f, "httpID");
						httpPwd = fh.readCache(f, "httpPwd");
					}else if (mNewAdditionWeekTask.getListener() instanceof Activity) {
						Activity a = (Activity) mNewAdditionWeekTask.getListener();
						
						httpID =  fh.readCache(a, "httpID");
						httpPwd =  fh.readCache(a, "httpPwd");
					}else{
						httpID = "";
						httpPwd = "";
					}
					
					
					String httpConcatStr = httpID + ":" + httpPwd;
					// NO_WRAP keeps a line break out of the header value. For example, "u" and "p"
					// join to "u:p", which encodes to "dTpw".
					String encodedStr = Base64.encodeToString(httpConcatStr.getBytes(), Base64.NO_WRAP);

					
					httppost.addHeader("Authorization", "Basic " + encodedStr);
					
					// add data body
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

					String lang = mNewAdditionWeekTask.getLanguage();
					String pkey = mNewAdditionWeekTask.getPkey();

					nameValuePairs.add(new BasicNameValuePair("lang", lang));
					nameValuePairs.add(new BasicNameValuePair("pkey", pkey));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		
					// execute HTTP post request
					HttpResponse response = httpClient.execute(httppost);

					// convert string
					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity()
							.getContent(), "UTF-8"), 8);
					StringBuilder builder = new StringBuilder();
					try {
						// Every line gets a trailing "\n", so a non-empty body ends with a newline
						// and an empty body leaves res empty.
						String first = reader.readLine();
						if (first != null) {
							builder.append(first + "\n");
						}

						String line = null;
						while ((line = reader.readLine()) != null) {
							builder.append(line + "\n");
						}
					} finally {
						reader.close();
					}

					res = builder.toString();

					// Only 401 becomes a failure; any other status with a non-empty body is passed
					// on as a result.
					if(response.getStatusLine().getStatusCode() == 401){
						res = "";
					}
				} catch (ClientProtocolException e1){
					 e1.printStackTrace();
				} catch (IOException e1){
					 e1.printStackTrace();
				} catch (Exception e1){
					 e1.printStackTrace();
				}
			}

		} finally {

			// The result is stored before the completed state is posted, so it is in place when
			// the main thread handles the message.
			if (!res.equals("")){
				mNewAdditionWeekTask.setXmlResult(this.res);
				mNewAdditionWeekTask.handleTaskState(TASK_COMPLETED);
			}else{
				mNewAdditionWeekTask.handleTaskState(TASK_FAILED);
			}

			mNewAdditionWeekTask.setNewAdditionWeekThread(null);

			// Clears any interrupt left on this pool thread so it does not carry into the next
			// runnable the thread runs.
			Thread.interrupted();
		}
	}

}
