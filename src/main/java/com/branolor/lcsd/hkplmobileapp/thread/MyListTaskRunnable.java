/*
 * Performs the network call for one MyListTask on a pool thread. It posts a UTF-8 form (card
 * number, password, page, device date, access token) with a Basic Authorization header built from
 * cached credentials, and reads the whole response body as text. The finally block chooses the
 * outcome only by whether res is empty. Any exception, an empty body or a 401 therefore ends as
 * TASK_FAILED, and anything else as TASK_COMPLETED with the body. State travels through
 * MyListTask.handleTaskState to the manager's main-thread Handler.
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

public class MyListTaskRunnable implements Runnable {

    private static final String TAG = "MyListTaskRunnable";
    /**
     * The empty string is the failure marker that the finally block tests.
     */
    String res = "";
    final static int TASK_FAILED = 2;
    final static int TASK_STARTED = 0;
    final static int TASK_COMPLETED = 1;

    final MyListTask mMyListTask;

    MyListTaskRunnable(MyListTask myListTask) {
        mMyListTask = myListTask;
    }

    @Override
    public void run() {

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // Recording the thread lets removeMyListTask interrupt it; the finally block clears it
        // again.
        mMyListTask.setMyListThread(Thread.currentThread());

        try{
            mMyListTask.handleTaskState(MyListTaskRunnable.TASK_STARTED);

            // An interrupt before the request returns early, and the finally block then reports
            // TASK_FAILED because res is still empty. Thread.interrupted also clears the flag.
            if(Thread.interrupted()) {
                Log.d("debug", "thread interrupted");
                return;
            }
            Log.d("debug", "thread started");

            HttpPost httppost = new HttpPost(mMyListTask.getUrl());
            HttpClient httpclient = HttpUtils.getNewHttpClient();
			try {
				FileHelper mFileHelper=new FileHelper();
				String httpId = "";
				String httpPwd = "";
				// Credentials come from the cache through the listener's host activity. If the
				// listener is neither a Fragment nor an Activity, both stay empty and the
				// credentials string is just ":".
				if(mMyListTask.getListener() instanceof Fragment) {
					final Fragment fragment = (Fragment) mMyListTask.getListener();
					final FragmentActivity activity = fragment.getActivity();
					httpId = mFileHelper.readCache(activity, "httpID");
					httpPwd = mFileHelper.readCache(activity, "httpPwd");
				} else if(mMyListTask.getListener() instanceof Activity) {
					final Activity activity = (Activity) mMyListTask.getListener();
					httpId = mFileHelper.readCache(activity, "httpID");
					httpPwd = mFileHelper.readCache(activity, "httpPwd");
				}
				String credentials = httpId + ":" + httpPwd;
				// NO_WRAP keeps the Base64 text on one line; a line break would split the header
				// value.
				final String basicAuth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
				httppost.addHeader("Authorization", basicAuth);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("libCardNo", mMyListTask.getLibCardNo())); 
				// Concatenating with "" turns a null password into the text "null" rather than
				// passing null.
				nameValuePairs.add(new BasicNameValuePair("password", new String(""+mMyListTask.getPassword())));
				nameValuePairs.add(new BasicNameValuePair("page", mMyListTask.getPage()));

				nameValuePairs.add(new BasicNameValuePair("LoginDate", mMyListTask.GetDeviceDate()));
				Log.e(TAG,"LoginDate: " + mMyListTask.GetDeviceDate());

				nameValuePairs.add(new BasicNameValuePair("AccessToken", mMyListTask.GetAccessToken()));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				nameValuePairs.clear();				

				HttpResponse response = httpclient.execute(httppost);
				BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),  "UTF-8"),8); 
				StringBuilder sb = new StringBuilder(); 
				try {
					String line = null; 
					// The first line is appended only when readLine returns one. An empty body
					// therefore leaves res empty, which counts as failure.
					line = br.readLine();
					if (line != null) sb.append(line + "\n"); 

					while ((line = br.readLine()) != null) { 
						sb.append(line + "\n"); 
					} 
				} finally {
					br.close();
				}
				// Every line, including the last, gets a trailing newline, so a body "a\nb"
				// becomes "a\nb\n".
				res = sb.toString();

				// An unauthorized response counts as a failure
				if (response.getStatusLine().getStatusCode() == 401) {
					res = "";
				}
			}catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}finally{
			if(res.equals(""))
				mMyListTask.handleTaskState(MyListTaskRunnable.TASK_FAILED);
			else{
				mMyListTask.setXmlResult(res);
				mMyListTask.handleTaskState(MyListTaskRunnable.TASK_COMPLETED);
			}
			// Clearing the thread and any pending interrupt keeps a late interrupt from reaching
			// the next runnable on this pooled thread.
			mMyListTask.setMyListThread(null);
			Thread.interrupted();

		}


	}

}
