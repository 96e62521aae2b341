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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends the POST on a pool thread and reports started, then exactly one of failed or completed.
 */
public class MyListAddItemTaskRunnable implements Runnable {

	/*
	 * Defines the states of the MyListAddItemTask instance.
	 */
	static final int TASK_STARTED = 0;
	static final int TASK_COMPLETED = 1;
	static final int TASK_FAILED = 2;
	/*
	 * The field defines storing the instance of MyListAddItemTask
	 */
	final MyListAddItemTask mMyListAddItemTask;

	/**
	 * Stays empty on any exception, which the finally block treats as failure.
	 */
	String res = "";

	/**
	 * This constructor creates an instance of MyListAddItemTaskRunnable and stores in it a
	 * reference to the MyListAddItemTask instance that instantiated it
	 * 
	 * @param mcrt
	 *            The MyListAddItemTask, which implements MyListAddItemTaskRunnableInterface and
	 *            contains a set of methods called by MyListAddItemTaskRunnable to report
	 *            status or perform actions on the MyListAddItemTask instance that
	 *            instantiated MyListAddItemTaskRunnable.
	 */
	MyListAddItemTaskRunnable(MyListAddItemTask mcrt) {
		mMyListAddItemTask = mcrt;
	}

	/*
	 * This method runs on a thread of the pool manager's thread pool, so
	 * Thread.currentThread() returns the Thread that runs the MyListAddItemTask.
	 */
	public void run() {

		/*
		 * Sets the priority of this thread to background.
		 */
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		// Records the thread so removeMyListAddItemTask can interrupt it.
		mMyListAddItemTask.setMyListAddItemThread(Thread.currentThread());

		try {

			mMyListAddItemTask.handleTaskState(TASK_STARTED);
			// Returning here still runs the finally block, which reports the outcome from res.
			if (Thread.interrupted()) {
				Log.d("debug", "thread interrupted");
				return;
			}

			Log.d("debug", "thread started");
			HttpPost post = new HttpPost(mMyListAddItemTask.getUrl());
            HttpClient client = HttpUtils.getNewHttpClient();

            try
			{
				String httpID = "";
				String httpPwd = "";
				
				FileHelper fh = new FileHelper();
				// A listener that is neither a Fragment nor an Activity leaves both values empty.
				// The header is then built from ":", which encodes as "Og==".
				if (mMyListAddItemTask.getListener() instanceof Fragment){
					Fragment fg = (Fragment) mMyListAddItemTask.getListener();
					
					httpID = fh.readCache(fg.getActivity(), "httpID");
					httpPwd = fh.readCache(fg.getActivity(), "httpPwd");
					
				}else if (mMyListAddItemTask.getListener() instanceof Activity){
					Activity act = (Activity) mMyListAddItemTask.getListener();
					
					httpID = fh.readCache(act, "httpID");
					httpPwd = fh.readCache(act, "httpPwd");
				}
				
				String base = httpID + ":" + httpPwd;
				// NO_WRAP keeps the header value on one line. The default flags would append a
				// newline.
				post.addHeader("Authorization", "Basic "+ Base64.encodeToString(base.getBytes(), Base64.NO_WRAP));
				
				List<BasicNameValuePair> httpParamsList  = new ArrayList<BasicNameValuePair>();
				httpParamsList.add(new BasicNameValuePair("libCardNo", mMyListAddItemTask.getLibCardNo()));
				// String concatenation turns a null password into the text "null".
				httpParamsList.add(new BasicNameValuePair("password", new String("" + mMyListAddItemTask.getPassword())));
				httpParamsList.add(new BasicNameValuePair("listName", mMyListAddItemTask.getListName()));
				httpParamsList.add(new BasicNameValuePair("isNewList", mMyListAddItemTask.getNewFlag()));
				httpParamsList.add(new BasicNameValuePair("bibId", mMyListAddItemTask.getBibid()));
				httpParamsList.add(new BasicNameValuePair("LoginDate", mMyListAddItemTask.GetDeviceDate()));
				httpParamsList.add(new BasicNameValuePair("AccessToken", mMyListAddItemTask.GetAccessToken()));
				
				
				post.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				post.setEntity(new UrlEncodedFormEntity(httpParamsList, "UTF-8"));
				httpParamsList.clear();
				HttpResponse response = client.execute(post);
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent(), "UTF-8"), 8);

				StringBuilder builder = new StringBuilder();
				try {
				String line;
				while ((line = reader.readLine()) != null) {

					builder.append(line + "\n");

				}
				} finally {
				reader.close();
				}

				res = builder.toString();
				// An error status clears the body so the finally block reports failure.
				if(response.getStatusLine().getStatusCode() >= 400){
					res ="";
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e)
			{
				e.printStackTrace();

			}
			
		} 	finally {
			// Only an empty result counts as failure.
			if(res.equals(""))
				mMyListAddItemTask.handleTaskState(TASK_FAILED);
			else{
				mMyListAddItemTask.setXmlResult(res);
				mMyListAddItemTask.handleTaskState(TASK_COMPLETED);
			}
			
			// Cleared before returning so a later removal cannot interrupt this pool thread while
			// it runs another task.
			mMyListAddItemTask.setMyListAddItemThread(null);

			// Clears any pending interrupt flag so it does not carry over to the next task on this
			// pooled thread.
			Thread.interrupted();

		}
	}

}
