/*
 * Sends one suggestion submission for a SuggestionTask on a pool thread and reports whether it
 * succeeded. After registering its thread and reporting the started state, it posts thirteen UTF-8
 * form fields under a Basic authorization header built from cached credentials. The fields combine
 * the task's values with the device's OS release, brand and model. The body is read into res and
 * cleared for any non-2xx status. The finally block then stores a non-empty res as the task's
 * result and reports completed, or reports failed when res is empty, and clears the task's thread
 * reference last.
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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class SuggestionTaskRunnable implements Runnable {

    final SuggestionTask mSuggestionTask;
    /**
     * Written only after a response is read, so it is left as it was when an interrupt or a caught
     * exception ends the request early.
     */
    String res = "";
    static final int TASK_STARTED = 0;
    static final int TASK_COMPLETED = 1;
    static final int TASK_FAILED = 2;

    //Constructs a SuggestionTaskRunnable with the given parameter
    SuggestionTaskRunnable(SuggestionTask suggestionTask) {
        mSuggestionTask = suggestionTask;
    }

    @Override
    public void run() {
        // Lowers the pool thread's priority so the upload does not compete with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // Published first, so removeSuggestionTask can interrupt this thread from the moment it
        // starts.
        mSuggestionTask.setSuggestionThread(Thread.currentThread());
        try {
            HttpPost httppost;

            mSuggestionTask.handleTaskState(TASK_STARTED);
            // This is the only interrupt check. Once the request is under way an interrupt no
            // longer skips it, and the flag is cleared at the end.
            if(Thread.interrupted()) {
                Log.d("debug", "thread interrupted");
                throw new InterruptedException();
            }
            Log.d("debug", "thread started");

            httppost = new HttpPost(mSuggestionTask.getUrl());
            HttpClient httpclient = HttpUtils.getNewHttpClient();
            String userId = "", userPwd = "";
            try {
                // basic auth credentials are read from the cache of the listener's activity
                FileHelper fileHelper = new FileHelper();
                // The listener's type decides where the credentials come from. Any other listener
                // type keeps both empty, which makes the header "Basic Og==".
                if (mSuggestionTask.getListener() instanceof Fragment) {
                    userId = fileHelper.readCache(((Fragment) mSuggestionTask.getListener()).getActivity(), "httpID");
                    userPwd = fileHelper.readCache(((Fragment) mSuggestionTask.getListener()).getActivity(), "httpPwd");
                } else if (mSuggestionTask.getListener() instanceof Activity) {
                    userId = fileHelper.readCache(((Activity) mSuggestionTask.getListener()), "httpID");
                    userPwd = fileHelper.readCache(((Activity) mSuggestionTask.getListener()), "httpPwd");
                }

                String auth = userId + ":" + userPwd;
                // NO_WRAP stops Base64 from putting line breaks into the header value. A user "ab"
                // with password "cd" gives "Basic YWI6Y2Q=".
                String sentence = "Basic " + Base64.encodeToString( auth.getBytes(), Base64.NO_WRAP);
                httppost.addHeader("Authorization", sentence);

                List nameValuePairs = new ArrayList(1);
                nameValuePairs.add(new BasicNameValuePair("name", mSuggestionTask.getName()));
                nameValuePairs.add(new BasicNameValuePair("email", mSuggestionTask.getEmail()));
                nameValuePairs.add(new BasicNameValuePair("suggestion", mSuggestionTask.getSuggestion()));
                nameValuePairs.add(new BasicNameValuePair("appVersion", mSuggestionTask.getAppVersion()));
                nameValuePairs.add(new BasicNameValuePair("devicePlatform", mSuggestionTask.getDevicePlatform()));
                // The OS release, brand and model come from the device itself, not from the task.
                nameValuePairs.add(new BasicNameValuePair("deviceOS", android.os.Build.VERSION.RELEASE));
                nameValuePairs.add(new BasicNameValuePair("deviceBrand", android.os.Build.BRAND));
                nameValuePairs.add(new BasicNameValuePair("deviceModel", android.os.Build.MODEL));
                nameValuePairs.add(new BasicNameValuePair("contactNumber",mSuggestionTask.getContact()));
                nameValuePairs.add(new BasicNameValuePair("devicePkey",mSuggestionTask.getDevicePkey()));
                nameValuePairs.add(new BasicNameValuePair("deviceDatetime",mSuggestionTask.getDeviceDatetime()));
                // LoginDate and AccessToken were computed when the task was constructed, so they
                // are not refreshed for this send.
                nameValuePairs.add(new BasicNameValuePair("LoginDate",mSuggestionTask.GetDeviceDate()));
                nameValuePairs.add(new BasicNameValuePair("AccessToken",mSuggestionTask.GetAccessToken()));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                HttpResponse response = httpclient.execute(httppost);
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"), 8);
                StringBuilder result = new StringBuilder();
                try {
                    // The first read is outside the loop; an empty body appends nothing and so
                    // counts as failed.
                    String line = reader.readLine();
                    if (line != null) result.append(line + "\n");
                    while ((line = reader.readLine()) != null) {
                        // readLine strips terminators, so each line is ended again with "\n". A
                        // body of "ok\r\n" becomes "ok\n".
                        result.append(line + "\n");
                    }
                } finally {
                    reader.close();
                }
                // A 200 response keeps this text, since 200 / 100 is 2. A 404 with a body gives 4,
                // so the text is cleared and the send is reported as failed.
                res = result.toString();
                // Any status outside the 2xx range is turned into failure.
                if (response.getStatusLine().getStatusCode() / 100 != 2)
                    res = "";
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch(InterruptedException e) {
            // do nothing
        } finally {
            if (res.equals("")) {
                // On failure no result is stored, so the listener receives whatever the task
                // already held.
                mSuggestionTask.handleTaskState(TASK_FAILED);
            } else {
                mSuggestionTask.setXmlResult(res);
                mSuggestionTask.handleTaskState(TASK_COMPLETED);
            }
            mSuggestionTask.setSuggestionThread(null);
            // Clears a pending interrupt so the pooled thread does not carry it into the next task
            // it runs.
            Thread.interrupted();
        }
    }
}
