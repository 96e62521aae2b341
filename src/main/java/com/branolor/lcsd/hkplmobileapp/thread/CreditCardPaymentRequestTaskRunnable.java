/*
 * Performs the network work of one payment request on a pool thread and turns the outcome into a
 * completed or failed state. It registers its thread with the task and reports started. Then,
 * unless already interrupted, it posts a form of the task's fields with Basic authorization built
 * from cached credentials and reads the whole response body into res. The finally block always
 * makes the decision: empty res means failure, otherwise the text is stored as the task's
 * xmlResult before completion is reported.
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

public class CreditCardPaymentRequestTaskRunnable implements Runnable {
	final CreditCardPaymentRequestTask mTask;

	static final int TASK_STARTED = 0;

	static final int TASK_COMPLETED = 1;

	static final int TASK_FAILED = 2;
	/**
	 * Empty means failure in the finally block; an interruption before sending, an exception while
	 * sending or reading, and an error status all leave it empty.
	 */
	String res = "";

	CreditCardPaymentRequestTaskRunnable(CreditCardPaymentRequestTask task) {
		mTask = task;
	}

	@Override
	public void run() {
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		// Recorded so removeCreditCardPaymentRequestTask can interrupt this thread; it is cleared
		// again in finally.
		mTask.setPaymentRequestThread(Thread.currentThread());
		try {
			mTask.handleTaskState(TASK_STARTED);

			// interrupted() also clears the flag; an interrupt before this point skips the
			// request, res stays empty, and failure is reported.
			if (Thread.interrupted()) {
				Log.d("debug", "thread interrupted");
			} else {
				Log.d("debug", "thread started");
				HttpPost httppost = new HttpPost(mTask.getUrl());
				HttpClient httpclient = HttpUtils.getNewHttpClient();

				try {
					String httpID = "";
					String httpPwd = "";
					FileHelper fh = new FileHelper();
					// Credentials come from the host activity's cache; a listener that is neither
					// a Fragment nor an Activity leaves both empty.
					if (mTask.getListener() instanceof Fragment) {
						Fragment fm = (Fragment) mTask.getListener();
						Activity ac = fm.getActivity();
						httpID = fh.readCache(ac, "httpID");
						httpPwd = fh.readCache(ac, "httpPwd");
					} else if (mTask.getListener() instanceof Activity) {
						Activity ac = (Activity) mTask.getListener();
						httpID = fh.readCache(ac, "httpID");
						httpPwd = fh.readCache(ac, "httpPwd");
					}

					// Flag 2 is Base64.NO_WRAP, which keeps a line break out of the header value.
					httppost.addHeader(
							"Authorization",
							"Basic "
									+ Base64.encodeToString((httpID + ":"
											+ httpPwd).getBytes(), 2) + "");

					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new BasicNameValuePair("libCardNo", mTask
							.getLibCardNo()));
					pairs.add(new BasicNameValuePair("password", mTask
							.getPassword()));
					pairs.add(new BasicNameValuePair("language", mTask
							.getLanguage()));
					pairs.add(new BasicNameValuePair("LoginDate", mTask
							.GetDeviceDate()));
					pairs.add(new BasicNameValuePair("AccessToken", mTask
							.GetAccessToken()));
					pairs.add(new BasicNameValuePair("requestOS", "Android"));
					// requestLocale repeats the language value, and LoginDate carries the device
					// date captured when the task was built.
					pairs.add(new BasicNameValuePair("requestLocale", mTask
							.getLanguage()));
					pairs.add(new BasicNameValuePair("orderList", mTask
							.getOrderList()));
					pairs.add(new BasicNameValuePair("cardType", mTask
							.getCardType()));
					pairs.add(new BasicNameValuePair("paymentmethod", mTask
							.getPaymentmethod()));

					httppost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));

					HttpResponse response = httpclient.execute(httppost);
					BufferedReader reader;
					reader = new BufferedReader(new InputStreamReader(response
							.getEntity().getContent(), "UTF-8"), 8);
					StringBuilder sb = new StringBuilder();
					try {
						// An empty body leaves sb empty, so it counts as failure.
						String first = reader.readLine();
						if (first != null) {
							sb.append(first + "\n");
						}

						String line = "0";
						// Every line is stored with a trailing newline, so a two-line body "a",
						// "b" becomes "a\nb\n".
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
					} finally {
						reader.close();
					}
					res = sb.toString();

					// An error status (unauthorised, not found, server error) counts as a failure
					if (response.getStatusLine().getStatusCode() >= 400) {
						res = "";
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
			if (res.equals("")) {
				mTask.handleTaskState(TASK_FAILED);
			} else {
				mTask.setXmlResult(res);
				mTask.handleTaskState(TASK_COMPLETED);
			}
			// Cleared before returning, so a later removal does not interrupt whatever this pool
			// thread runs next.
			mTask.setPaymentRequestThread(null);

			// Clears any interrupt that arrived during the request, so the reused pool thread
			// starts its next runnable uninterrupted.
			Thread.interrupted();
		}
	}
}
