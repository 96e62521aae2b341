/*
 * Runs one reservations-list request on a thread from ReservationsListTaskManager's pool and hands
 * the outcome back through ReservationsListTask. It records its thread on the task, where
 * removeReservationsListTask can interrupt it. It then posts Basic-authenticated fields for card
 * number, password, language, device date and access token to the task's URL. A non-empty response
 * body is stored on the task and reported as completed, and anything else as failed. The task maps
 * the state to the manager's codes, and the manager posts it to a main-thread Handler that calls
 * the listener.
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

public class ReservationsListTaskRunnable implements Runnable {

    // Constants
    static final int TASK_COMPLETED               = 1;
    static final int TASK_FAILED                  = 2;
    /**
     * ReservationsListTask.handleTaskState maps each of these to the manager constant with the
     * same value; any other value is mapped to TASK_STARTED.
     */
    static final int TASK_STARTED                 = 0;
    
    // Fields
    String res = "";
    final ReservationsListTask mReservationsListTask;
    
    ReservationsListTaskRunnable(ReservationsListTask reservationsListTask) {
        this.mReservationsListTask = reservationsListTask;
    }

    @Override
    public void run() {
        /*
         * Sets this Thread object's priority to THREAD_PRIORITY_BACKGROUND in order to reduce resource 
         * contention between this thread and the UI thread.
         */
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // Stored under the manager's lock through setCurrentThread, so removeReservationsListTask
        // can interrupt this thread when it is given a matching card number.
        mReservationsListTask.setReservationsListThread(Thread.currentThread());

        try {
        	// STARTED is also posted to the main-thread Handler, but there it falls to the default
        	// branch and super, so no listener callback fires.
        	mReservationsListTask.handleTaskState(TASK_STARTED);
            // Reading the interrupt flag also clears it. A cancel that arrives before the request
            // skips the POST and leaves res empty, so failure is reported.
            if (Thread.interrupted()) {
                Log.d("debug", "thread interrupted");
            } else {
                Log.d("debug", "thread started");
                
				HttpPost httppost = new HttpPost(mReservationsListTask.getUrl());
				HttpClient client = HttpUtils.getNewHttpClient();
				
				try {
					// Add Authenticate to your
					// headers
					FileHelper fh = new FileHelper();
					String httpID = "", httpPwd = "";
					// Credentials come from the listener's Activity cache; any other listener type
					// leaves both values empty.
					if (mReservationsListTask.getListener() instanceof Fragment) {
						Activity mActivity = ((Fragment) mReservationsListTask
								.getListener()).getActivity();
						httpID = fh.readCache(mActivity, "httpID");
						httpPwd = fh.readCache(mActivity, "httpPwd");
					} else if (mReservationsListTask.getListener() instanceof Activity) {
						Activity mActivity = (Activity) mReservationsListTask.getListener();
						httpID = fh.readCache(mActivity, "httpID");
						httpPwd = fh.readCache(mActivity, "httpPwd");
					}

					httppost.addHeader("Authorization",
							"Basic " + Base64.encodeToString((httpID + ":" + httpPwd).getBytes(), Base64.NO_WRAP));

					// Add your data
					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new BasicNameValuePair("libCardNo", mReservationsListTask.getLibCardNo()));
					pairs.add(new BasicNameValuePair("password", mReservationsListTask.getPassword()));
					pairs.add(new BasicNameValuePair("language", mReservationsListTask.getLanguage()));
					pairs.add(new BasicNameValuePair("LoginDate", mReservationsListTask.GetDeviceDate()));
					pairs.add(new BasicNameValuePair("AccessToken", mReservationsListTask.GetAccessToken()));

					httppost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
					// Execute HTTP Post Request
					HttpResponse responseGet = client.execute(httppost);
					// XML Convert to String
					BufferedReader reader = new BufferedReader(new InputStreamReader(responseGet.getEntity().getContent(), "UTF-8"), 8);
					// Each line is appended with '\n', so lines "a" and "b" give "a\nb\n". An
					// empty body stays "" and is reported as failed.
					StringBuilder builder = new StringBuilder();
					String currentLine;
					currentLine = reader.readLine();
					if (currentLine != null) {
						builder.append(currentLine + "\n");
					}
					while ((currentLine = reader.readLine()) != null) {
						builder.append(currentLine + "\n");
					}
					reader.close();
					res = builder.toString();

					// A 401 reply is turned into an empty result so that it is reported as a
					// failure.
					if (responseGet.getStatusLine().getStatusCode() == 401) {
						res = "";
					}

				} catch (ClientProtocolException ex) {
					ex.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Each run creates its own client, so its connection manager is shut down here
					// whether the request succeeded or threw.
					client.getConnectionManager().shutdown();
				}

			}
        } 
        finally {
            // Reports the result; an empty response counts as a failure
            if (res.equals("")) {
            	mReservationsListTask.handleTaskState(TASK_FAILED);
            } else {
            	// Stored first because onBackgroundTaskCompleted, which runs later on the main
            	// thread, passes xmlResult to the listener. On failure xmlResult is left
            	// unchanged, so onReservationsListTaskFailed receives the previous value or null.
            	mReservationsListTask.setXmlResult(res);
            	mReservationsListTask.handleTaskState(TASK_COMPLETED);
            }
            // Clears the Thread reference in the task object to avoid memory leaks
        	mReservationsListTask.setReservationsListThread(null);
            // Clears the thread's interrupt flag
            Thread.interrupted();
        }
    }
}
