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

public class RemoveApnTokenTaskRunnable implements Runnable {

	final RemoveApnTokenTask mRemoveApnTokenTask;
	
	/**
	 * Every failure path leaves this empty. The finally block reports TASK_FAILED for an empty
	 * string and TASK_COMPLETED otherwise.
	 */
	String res = "";
	/*
	 * Defines the various states of the task. These are used as arguments to
	 * handleTaskState() and are passed from handleTaskState() to the
	 * RemoveApnTokenTaskManager, which uses them to define the action it takes as
	 * a result.
	 */
	// The task is starting
	static final int TASK_STARTED = 0;

	// The task completed successfully
	static final int TASK_COMPLETED = 1;

	// The task failed to complete
	static final int TASK_FAILED = 2;
	
	/**
	 * Creates an instance of RemoveApnTokenTaskRunnable and stores in it a
	 * reference to the RemoveApnTokenTask object that instantiated it.
	 * 
	 * @param removeApnTokenTask
	 *            The RemoveApnTokenTask instance that is creating this task.
	 */
	RemoveApnTokenTaskRunnable(RemoveApnTokenTask removeApnTokenTask) {
		mRemoveApnTokenTask = removeApnTokenTask;
	}

	/**
	 * Runs on a pool thread. After TASK_STARTED, exactly one of TASK_FAILED or TASK_COMPLETED is
	 * reported from the finally block, whether the request succeeds, throws, or the thread was
	 * interrupted.
	 */
	public void run() {
		
		// Moves the current Thread into the background
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		/*
		 * Stores the current Thread in the the RemoveApnTokenTask instance, so that the
		 * instance can interrupt the Thread.
		 */
		mRemoveApnTokenTask.setRemoveApnTokenThread(Thread.currentThread());

		// Notifies the RemoveApnTokenTask that the task has started
		try {

			// The thread is already registered, so removeRemoveApnTokenTask can interrupt it from
			// this point on.
			mRemoveApnTokenTask.handleTaskState(TASK_STARTED);

			/*
			 * Checks the Thread's interrupted status, and if it has been
			 * interrupted, ignore the current task status.
			 */
			if (Thread.interrupted()) {
				
				Log.d("debug", "thread interrupted");
				// The finally block still runs and reports TASK_FAILED, since res is still empty.
				return;
			}
			else {
				
				Log.d("debug", "thread started");
				
			}

			// ---------------------------------------------------------------------------------------------
			// define httppost
			HttpPost httppost = new HttpPost(mRemoveApnTokenTask.getUrl());

			// connect to HTTPS site, return the httpclient
			HttpClient httpClient = HttpUtils.getNewHttpClient();

			// All exceptions stop here, so the outcome depends only on whether res was filled.
			try {

				String ID = "", PWD = "";

				FileHelper fh = new FileHelper();

				// A listener that is neither a Fragment nor an Activity gives no context, so both
				// credentials stay empty.
				if (mRemoveApnTokenTask.getListener() instanceof Fragment) {
					Fragment fp = ((Fragment) mRemoveApnTokenTask.getListener());
					Activity act = fp.getActivity();
					ID = fh.readCache(act, "httpID");
					PWD = fh.readCache(act, "httpPwd");
				} else if (mRemoveApnTokenTask.getListener() instanceof Activity) {
					Activity act = ((Activity) mRemoveApnTokenTask.getListener());
					ID = fh.readCache(act, "httpID");
					PWD = fh.readCache(act, "httpPwd");
				}
				// For example, "a" and "b" give "a:b", sent as "Basic YTpi". Empty values give
				// ":", sent as "Basic Og==".
				String credentials = ID + ":" + PWD;
				// NO_WRAP avoids line breaks, which would break the header value.
				String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);

				// The cached HTTP credentials go in the Basic authorization header, separate from
				// the card number and password in the form body.
				httppost.addHeader("Authorization", "Basic " + base64EncodedCredentials);

				// defines the pairs of name values for the parameters of the
				// function
				List<BasicNameValuePair> parm = new ArrayList<BasicNameValuePair>();
				// add the pairs of name and values into the parameter list
				parm.add(new BasicNameValuePair("libCardNo", mRemoveApnTokenTask
						.getLibCardNo()));
				parm.add(new BasicNameValuePair("password", mRemoveApnTokenTask
						.getPassword()));
				parm.add(new BasicNameValuePair("apnToken", mRemoveApnTokenTask
						.getApnToken()));
				parm.add(new BasicNameValuePair("macAddress", mRemoveApnTokenTask
						.getMacAddress()));
				parm.add(new BasicNameValuePair("LoginDate", mRemoveApnTokenTask
						.GetDeviceDate()));
				parm.add(new BasicNameValuePair("AccessToken", mRemoveApnTokenTask
						.GetAccessToken()));
				parm.add(new BasicNameValuePair("devicePkey", mRemoveApnTokenTask
						.getdevicePkey()));

				// encode the parameters in the request body
				httppost
						.setEntity(new UrlEncodedFormEntity(parm, "UTF-8"));
				// send the HTTP request and return response
				HttpResponse response = httpClient.execute(httppost);

				// read the response from string
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity()
								.getContent(), "UTF-8"), 8);
				StringBuilder builder = new StringBuilder();
				try {
				// Each line read, including the first and the last, is stored with a trailing
				// newline; an empty body leaves res empty.
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line + "\n");
				}
				} finally {
				// This also closes the underlying response content stream.
				reader.close();
				}
				res = builder.toString();
				// A 401 counts as failure regardless of the body returned.
				if (response.getStatusLine().getStatusCode() == 401) {
					res = "";
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// ------------------------------------------------------------------------------------------

		} finally {

			// Exceptions, an early interrupt and a 401 all reach this point with res empty.
			if (res.equals("")) {
				mRemoveApnTokenTask.handleTaskState(TASK_FAILED);
			} else {
				// stores the result in the task, so the task can send it
				// back to the caller
				mRemoveApnTokenTask.setXmlResult(res);

				// Reports to the task that the work is complete
				mRemoveApnTokenTask.handleTaskState(TASK_COMPLETED);
			}
			/*
			 * The run method is complete, so the Thread is finished. This sets
			 * the object in the RemoveApnTokenTask that stores a reference to the
			 * current Thread to null, so that it doesn't create a memory leak.
			 */
			mRemoveApnTokenTask.setRemoveApnTokenThread(null);
			// Clears a pending interrupt so the pooled thread starts its next runnable without it.
			Thread.interrupted();
		}
	}
}
