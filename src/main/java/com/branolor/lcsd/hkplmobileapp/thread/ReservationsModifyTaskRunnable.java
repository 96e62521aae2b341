/*
 * Performs one reservation-change request on a pool thread. It reads Basic-auth credentials from
 * the cache through the listener's Activity and posts the task's fields as a UTF-8 form. It then
 * reads the whole response body and stores it on the task. The finally block turns a non-empty
 * body into completed and anything else into failed. It then clears the task's thread and resets
 * the interrupt flag before the pool thread is reused.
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
import org.apache.http.protocol.HTTP;

public class ReservationsModifyTaskRunnable implements Runnable {
	final ReservationsModifyTask mReservationsModifyTask;
	/**
	 * Runnable-side state codes; the task maps each one to the manager's own constant in
	 * handleTaskState.
	 */
	static final int TASK_STARTED = 0;
	static final int TASK_COMPLETED = 1;
	static final int TASK_FAILED = 2;
	/**
	 * Response body. It stays empty on an exception, an empty body or a 401, and the finally block
	 * treats all of these as failure.
	 */
	String res = "";

	ReservationsModifyTaskRunnable(ReservationsModifyTask ReservationsModifyTask) {
		mReservationsModifyTask = ReservationsModifyTask;
	}

	@Override
	public void run() {
		// Lowers the worker's priority so the request competes less with the UI thread.
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		// Records the worker so removeReservationsModifyTask can interrupt it.
		mReservationsModifyTask.setReservationsModifyThread(Thread.currentThread());

		try {

			mReservationsModifyTask.handleTaskState(ReservationsModifyTaskRunnable.TASK_STARTED);

			// A cancellation before the request returns here, but the outer finally still runs
			// and, with res empty, reports failure. Thread.interrupted also clears the flag.
			if (Thread.interrupted()) {
				Log.d("debug", "thread interrupted");
				return;
			}

			Log.d("debug", "thread started");
			HttpPost httpPosta = new HttpPost(mReservationsModifyTask.getUrl());
			HttpClient client = HttpUtils.getNewHttpClient();

			try {
				FileHelper fileHelper = new FileHelper();
				String id="";
				String pwd="";
				// Credentials come from the Activity behind the listener. If the listener is
				// neither a Fragment nor an Activity, id and pwd stay empty.
				if (mReservationsModifyTask.getListener() instanceof Fragment) {
					Activity activity = ((Fragment) mReservationsModifyTask.getListener()).getActivity();
					id = fileHelper.readCache(activity, "httpID");
					pwd = fileHelper.readCache(activity, "httpPwd");
				} else if (mReservationsModifyTask.getListener() instanceof Activity) {
					Activity activity = (Activity) mReservationsModifyTask.getListener();
					id = fileHelper.readCache(activity, "httpID");
					pwd = fileHelper.readCache(activity, "httpPwd");
				}
				// Example: id a and pwd b give a:b, encoded as YTpi, so the header is Basic YTpi;
				// with both empty it is Basic Og==. NO_WRAP keeps a line break out of the header
				// value.
				httpPosta.addHeader("Authorization", "Basic "+ Base64.encodeToString((id+":"+pwd).getBytes(), Base64.NO_WRAP));
				// Form fields sent with the request; LoginDate and AccessToken were captured when
				// the task was constructed.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("libCardNo",
						mReservationsModifyTask.getLibCardNo()));
                nameValuePairs.add(new BasicNameValuePair("password",
                        mReservationsModifyTask.getPassword()));
                nameValuePairs.add(new BasicNameValuePair("itemBibId",
						mReservationsModifyTask.getItemBibId()));
                nameValuePairs.add(new BasicNameValuePair("pickUpLibraryId",
						mReservationsModifyTask.getPickUpLibraryId()));
                nameValuePairs.add(new BasicNameValuePair("expiryDate",
						mReservationsModifyTask.getExpiryDate()));
				nameValuePairs.add(new BasicNameValuePair("unit",
						mReservationsModifyTask.getUnit()));
                nameValuePairs.add(new BasicNameValuePair("LoginDate",
						mReservationsModifyTask.GetDeviceDate()));
				nameValuePairs.add(new BasicNameValuePair("AccessToken",
						mReservationsModifyTask.GetAccessToken()));

				httpPosta.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));

				// Execute HTTP Post Request

				HttpResponse response = client.execute(httpPosta);

				// Decodes the body as UTF-8 through a reader with an 8-character buffer.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent(),
								"UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				try {
					// An empty body appends nothing, so res stays empty and counts as failure.
					String line = reader.readLine();
					if (line != null) {
						sb.append(line + "\n");
					}
					// Each line gets a trailing newline, so a body of A then B on two lines
					// becomes A\nB\n.
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
				} finally {
					reader.close();
				}
				res = sb.toString();
				// A 401 discards the body, so an authorisation error is reported as failure and
				// not as a result.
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
		} finally {
			// Report the outcome once, however the request ended
			if (!res.equals("")) {
				mReservationsModifyTask.setXmlResult(res);
				mReservationsModifyTask.handleTaskState(ReservationsModifyTaskRunnable.TASK_COMPLETED);
			} else {
				mReservationsModifyTask.handleTaskState(ReservationsModifyTaskRunnable.TASK_FAILED);
			}

			// Clears the thread after reporting, so a later cancel finds no thread to interrupt.
			mReservationsModifyTask.setReservationsModifyThread(null);

			// Clears any interrupt status so it does not carry over into the next task run on this
			// pool thread.
			Thread.interrupted();
		}

	}
}
