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
 * Runnable that posts the payment status request in the background and
 * reports the result back to the PaymentStatusTask that created it.
 */
public class PaymentStatusTaskRunnable implements Runnable {
	/**
	 * The task that owns this runnable.
	 */
	final PaymentStatusTask mTask;

	/**
	 * Every failure path leaves this empty, and the finally block treats an empty result as
	 * TASK_FAILED, so a success must never produce an empty string.
	 */
	String res = "";
	/*
	 * Defines the various states of the task. These are used as arguments to
	 * handleTaskState().
	 */
	// The task is starting
	static final int TASK_STARTED = 0;

	// The task completed successfully
	static final int TASK_COMPLETED = 1;

	// The task failed to complete
	static final int TASK_FAILED = 2;

	/**
	 * Creates an instance of PaymentStatusTaskRunnable and stores in it a
	 * reference to the PaymentStatusTask object that instantiated it.
	 * 
	 * @param tasks
	 *            The PaymentStatusTask instance that is creating this task.
	 */
	PaymentStatusTaskRunnable(PaymentStatusTask tasks) {
		mTask = tasks;
	}

	/**
	 * Runs on a pool thread. After TASK_STARTED, exactly one of TASK_FAILED or TASK_COMPLETED is
	 * reported from the finally block, even when the thread was interrupted or the request threw.
	 */
	public void run() {

		// Moves the current Thread into the background
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		/*
		 * Stores the current Thread in the the PaymentStatusTask instance, so that the
		 * instance can interrupt the Thread.
		 */
		mTask.setPaymentStatusThread(Thread.currentThread());

		// Notifies the current Task that the task has started
		try {

			// The thread was registered with the task just above, so a cancel arriving from here
			// on can interrupt it.
			mTask.handleTaskState(TASK_STARTED);

			/*
			 * Checks the Thread's interrupted status, and if it has been
			 * interrupted, ignore the current task status.
			 */
			if (Thread.interrupted()) {

				Log.d("debug", "thread interrupted");
				// Returning here still runs the finally block, which reports TASK_FAILED because
				// res is still empty.
				return;
			} else {

				Log.d("debug", "thread started");

			}

			// ---------------------------------------------------------------------------------------------
			// define httppost
			HttpPost httppost = new HttpPost(mTask.getUrl());

			// connect to HTTPS site, return the httpclient
			HttpClient httpClient = HttpUtils.getNewHttpClient();

			// Every exception is caught here, so the finally block decides the outcome from res
			// alone.
			try {

				String ID = "", PWD = "";

				FileHelper fh = new FileHelper();

				// Only a Fragment or Activity listener provides a context for the cache; any other
				// listener leaves both values empty.
				if (mTask.getListener() instanceof Fragment) {
					Fragment
							fp = ((Fragment) mTask.getListener());
					Activity act = fp.getActivity();
					ID = fh.readCache(act, "httpID");
					PWD = fh.readCache(act, "httpPwd");
				} else if (mTask.getListener() instanceof Activity) {
					Activity act = ((Activity) mTask.getListener());
					ID = fh.readCache(act, "httpID");
					PWD = fh.readCache(act, "httpPwd");
				}
				// For example, ID "a" and PWD "b" give "a:b", encoded as "YTpi". With both empty
				// the value is ":", which encodes as "Og==".
				String credentials = ID + ":" + PWD;
				// NO_WRAP keeps the encoded value on one line, as a header value requires.
				String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);

				httppost.addHeader("Authorization", "Basic " + base64EncodedCredentials);

				// defines the pairs of name values for the parameters of the
				// function
				List<BasicNameValuePair> parm = new ArrayList<BasicNameValuePair>();
				// add the pairs of name and values into the parameter list
				parm.add(new BasicNameValuePair("libCardNo", mTask
						.getLibCardNo()));
				parm.add(new BasicNameValuePair("password", mTask
						.getPassword()));
				parm.add(new BasicNameValuePair("language", mTask
						.getLanguage()));
				parm.add(new BasicNameValuePair("LoginDate", mTask
						.GetDeviceDate()));
				parm.add(new BasicNameValuePair("AccessToken", mTask
						.GetAccessToken()));
				parm.add(new BasicNameValuePair("webToken", mTask
						.getWebtoken()));
				parm.add(new BasicNameValuePair("txID", mTask
						.getTxID()));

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
					// Every line, including the last, gets a trailing newline.
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line + "\n");
					}
				} finally {
					// Closing the reader also closes the response content stream.
					reader.close();
				}
				res = builder.toString();
				// A 401 reply is reported as a failure even when it carries a body.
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

			// Caught exceptions, an interrupt before the request, and a 401 all arrive here with
			// res empty.
			if (res.equals("")) {
				mTask.handleTaskState(TASK_FAILED);
			} else {
				// stores the result in the task, so the task can send it
				// back to the caller
				mTask.setXmlResult(res);

				// Reports to the task that the work is complete
				mTask.handleTaskState(TASK_COMPLETED);
			}
			/*
			 * The run method is complete, so the Thread is finished. This sets
			 * the object in the task that stores a reference to the
			 * current Thread to null, so that it doesn't create a memory leak.
			 */
			mTask.setPaymentStatusThread(null);
			// Clears any interrupt left by a cancel so it does not carry over to the next runnable
			// on this pooled thread.
			Thread.interrupted();
		}
	}
}
