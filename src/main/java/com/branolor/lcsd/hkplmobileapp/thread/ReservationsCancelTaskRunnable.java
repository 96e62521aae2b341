/*
 * Runs one reservation-cancel request on a background thread and reports the outcome to its
 * ReservationsCancelTask. The runnable records its thread on the task and reports TASK_STARTED. It
 * then posts Basic-authenticated form fields taken from the task to the task's URL and reads the
 * response body into a string. In the finally block a non-empty body is stored with setXmlResult
 * and reported as TASK_COMPLETED, and anything else is reported as TASK_FAILED. The thread
 * reference and the interrupt flag are then cleared.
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

public class ReservationsCancelTaskRunnable implements Runnable {

    // Constants
    static final int TASK_COMPLETED               = 1;
    static final int TASK_FAILED                  = 2;
    static final int TASK_STARTED                 = 0;
    
    // Fields
    String res = "";
    /**
     * Task that supplies every request field and receives both the state reports and the result.
     */
    final ReservationsCancelTask mReservationsCancelTask;

    ReservationsCancelTaskRunnable(ReservationsCancelTask ReservationsCancelTask) {
        this.mReservationsCancelTask = ReservationsCancelTask;
    }

    @Override
    public void run() {
        // Moves the current Thread into the background
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // Records the running thread on the task while the request is in progress; the finally
        // block sets it back to null.
        mReservationsCancelTask.setReservationsCancelThread(Thread.currentThread());

		try {
			mReservationsCancelTask.handleTaskState(TASK_STARTED);
			// Thread.interrupted() reads and clears the flag. An interrupt before the request
			// skips the POST and leaves res empty, so the finally block reports TASK_FAILED.
			if (Thread.interrupted()) {
				Log.d("debug", "thread interrupted");
			} else {
				Log.d("debug", "thread started");

				HttpPost httppost = new HttpPost(mReservationsCancelTask.getUrl());
				HttpClient client = HttpUtils.getNewHttpClient();

				try {
					// Add Authenticate to your
					// headers
					FileHelper fh = new FileHelper();
					String httpID = "",httpPwd = "";
					// Cached HTTP credentials are read through the listener's Activity. A listener
					// that is neither a Fragment nor an Activity leaves both values empty, so the
					// header then carries an encoded lone ':'.
					if (mReservationsCancelTask.getListener() instanceof Fragment) {
						Activity mActivity = ((Fragment) mReservationsCancelTask.getListener()).getActivity();
						httpID = fh.readCache(mActivity, "httpID");
						httpPwd = fh.readCache(mActivity, "httpPwd");
					} else if (mReservationsCancelTask.getListener() instanceof Activity) {
						Activity mActivity = (Activity) mReservationsCancelTask.getListener();
						httpID = fh.readCache(mActivity, "httpID");
						httpPwd = fh.readCache(mActivity, "httpPwd");
					}

					// NO_WRAP keeps the Base64 output on one line, which a single header value
					// needs.
					httppost.addHeader("Authorization",
							"Basic " + Base64.encodeToString((httpID + ":" + httpPwd).getBytes(), Base64.NO_WRAP));

					// Add your data
					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new BasicNameValuePair("libCardNo", mReservationsCancelTask.getLibCardNo()));
					pairs.add(new BasicNameValuePair("password", mReservationsCancelTask.getPassword()));
					pairs.add(new BasicNameValuePair("itemBibId", mReservationsCancelTask.getItemBibId()));
					pairs.add(new BasicNameValuePair("unit", mReservationsCancelTask.getUnit()));
					pairs.add(new BasicNameValuePair("LoginDate", mReservationsCancelTask.GetDeviceDate()));
					pairs.add(new BasicNameValuePair("AccessToken", mReservationsCancelTask.GetAccessToken()));

					httppost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));

					// Execute HTTP Post Request
					HttpResponse responseGet = client.execute(httppost);

					// XML Convert to String
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(responseGet.getEntity().getContent(), "UTF-8"), 8);
					// The body is rebuilt line by line with each line ending in '\n', so a reply
					// with lines "a" and "b" becomes "a\nb\n". An empty body stays "" and counts
					// as a failure.
					StringBuilder builder = new StringBuilder();
					String currentLine;
					try {
					currentLine = reader.readLine();
					if (currentLine != null) {
						builder.append(currentLine + "\n");
					}
					while ((currentLine = reader.readLine()) != null) {

						builder.append(currentLine + "\n");

					}
					} finally {
					reader.close();
					}
					res = builder.toString();

					// A 401 reply discards the body, so an authentication failure is reported as
					// TASK_FAILED rather than delivered as a result.
					if (responseGet.getStatusLine().getStatusCode() == 401) {
						res = "";
					}

				} catch (ClientProtocolException ex) {
					ex.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					// Exceptions are only printed. If one is thrown before res is assigned, res
					// stays empty and the finally block reports failure.
					e.printStackTrace();
				}

			}

		} finally {
			// Reports the result; an empty response counts as a failure
			if (res.equals("")) {
				mReservationsCancelTask.handleTaskState(TASK_FAILED);
			} else {
				// The result is stored before the completed state is reported, so whatever handles
				// that state can already read it.
				mReservationsCancelTask.setXmlResult(res);
				mReservationsCancelTask.handleTaskState(TASK_COMPLETED);
			}
			// Clears the Thread reference in the task object to avoid memory leaks
			mReservationsCancelTask.setReservationsCancelThread(null);
			// Clears the thread's interrupt flag
			Thread.interrupted();
		}
	}
}
