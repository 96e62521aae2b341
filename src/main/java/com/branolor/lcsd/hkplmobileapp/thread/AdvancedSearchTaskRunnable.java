/*
 * Performs one advanced search on a pool thread. It posts the task's fields as a UTF-8 form with
 * HTTP Basic credentials, reads the response body as text, and reports the outcome through the
 * task. It records its thread on the task at the start and clears it at the end, so
 * removeAdvancedSearchTask can interrupt it in between. The outer finally decides success or
 * failure only by whether res is non-empty, so early returns, exceptions and 401 replies all end
 * in TASK_FAILED.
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

public class AdvancedSearchTaskRunnable implements Runnable {
    /**
     * These codes have the same values as the manager's state codes.
     */
    static final int TASK_STARTED = 0;
    static final int TASK_COMPLETED = 1;
    static final int TASK_FAILED = 2;
    final AdvancedSearchTask mAdvancedSearchTask;
    /**
     * Stays empty on every error path, and the finally block reads an empty value as failure.
     */
    String res ="";
    AdvancedSearchTaskRunnable(AdvancedSearchTask task) {
        mAdvancedSearchTask = task;
    }

    @Override
    public void run() {

        // Lowers the thread priority so the network work does not compete with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        mAdvancedSearchTask.setAdvancedSearchThread(Thread.currentThread());

        try {

            mAdvancedSearchTask.handleTaskState(TASK_STARTED);

            // A cancel that arrives before any network work returns here. The finally block still
            // runs and reports TASK_FAILED, because res is empty.
            if (Thread.interrupted()) {
                Log.d("debug", "thread interrupted");
                return;
            }

            Log.d("debug", "thread started");

            HttpPost httppost = new HttpPost(mAdvancedSearchTask.getUrl());
            HttpClient httpclient = HttpUtils.getNewHttpClient();
            String httpID = "";
            String httpPwd = "";

            try {

                FileHelper fileHelper = new FileHelper();

                // Credentials are read through the listener's Activity. If the listener is neither
                // a Fragment nor an Activity, both stay as empty strings.
                if(mAdvancedSearchTask.getListener() instanceof Fragment)
                {
                    Activity activity = ((Fragment)mAdvancedSearchTask.getListener()).getActivity();
                    httpID = fileHelper.readCache(activity, "httpID");
                    httpPwd = fileHelper.readCache(activity, "httpPwd");

                }
                else if(mAdvancedSearchTask.getListener() instanceof Activity)
                {
                    Activity activity = ((Activity)mAdvancedSearchTask.getListener());
                    httpID = fileHelper.readCache(activity, "httpID");
                    httpPwd = fileHelper.readCache(activity, "httpPwd");
                }

                // The Basic auth value is the Base64 of "id:password" with no line wrapping, so it
                // fits on one header line.
                String userAuthString = Base64.encodeToString((httpID + ":" + httpPwd).getBytes(),Base64.NO_WRAP);
                httppost.addHeader("Authorization", "Basic " + userAuthString);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // Empty match and type lists each fall back to a single default: no matches sends
                // match=MUST, and no types sends type=text. Otherwise each list entry becomes its
                // own pair with a repeated key.
                if (mAdvancedSearchTask.getMatch().size() == 0) {
                    nameValuePairs.add(new BasicNameValuePair("match", "MUST"));
                } else {
                    for (int i = 0; i < mAdvancedSearchTask.getMatch().size(); i++)
                        nameValuePairs.add(new BasicNameValuePair("match", mAdvancedSearchTask.getMatch().get(i)));
                }
                if (mAdvancedSearchTask.getType().size() == 0) {
                    nameValuePairs.add(new BasicNameValuePair("type", "text"));
                } else {
                    for (int i = 0; i < mAdvancedSearchTask.getType().size(); i++)
                        nameValuePairs.add(new BasicNameValuePair("type", mAdvancedSearchTask.getType().get(i)));
                }
                nameValuePairs.add(new BasicNameValuePair("criteria", mAdvancedSearchTask.getCriteria()));
                // Lists with no default contribute nothing when empty; a format list of [book,
                // dvd] gives format=book&format=dvd.
                for (int i = 0; i < mAdvancedSearchTask.getFormat().size(); i++)
                    nameValuePairs.add(new BasicNameValuePair("format", mAdvancedSearchTask.getFormat().get(i)));
                for (int i = 0; i < mAdvancedSearchTask.getLibLocation().size(); i++)
                    nameValuePairs.add(new BasicNameValuePair("libLocation", mAdvancedSearchTask.getLibLocation().get(i)));
                for (int i = 0; i < mAdvancedSearchTask.getCollection().size(); i++)
                    nameValuePairs.add(new BasicNameValuePair("collection", mAdvancedSearchTask.getCollection().get(i)));
                for (int i = 0; i < mAdvancedSearchTask.getItemClass().size(); i++)
                    nameValuePairs.add(new BasicNameValuePair("itemclass", mAdvancedSearchTask.getItemClass().get(i)));
                // The page is sent as decimal text, so 3 becomes "3".
                nameValuePairs.add(new BasicNameValuePair("page", new String("" + mAdvancedSearchTask.getPage())));
                nameValuePairs.add(new BasicNameValuePair("language", mAdvancedSearchTask.getLanguage()));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));



                // Blocks the worker thread until the server replies.
                HttpResponse response = httpclient.execute(httppost);
                BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"), 8);

                StringBuilder sb = new StringBuilder();
                try {
                    String line = null;
                    // The first line is appended only when it is not null, so an empty body yields
                    // an empty result and reports failed.
                    line = in.readLine();
                    if (line != null) {
                        sb.append ( line + "\n");
                    }

                    // readLine drops line terminators, so each line gets "\n" back, and a
                    // non-empty result always ends with a newline.
                    while ((line = in.readLine()) != null) {
                        sb.append ( line + "\n");
                    }
                } finally {
                    in.close();
                }


                res = sb.toString();
                // verify http error 401(Unauthorized)
                int responseCode = response.getStatusLine().getStatusCode();
                // A 401 body is discarded, so an unauthorized reply reports failure even when the
                // server sent content.
                if (responseCode == 401) {
                    res = "";
                }

            } catch (ClientProtocolException e) {
                // Errors are only logged here; res keeps its empty value, so the task fails.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } finally {
            // Runs alike after success, an exception or an early return.
            if (res.equals("")) {
                mAdvancedSearchTask.handleTaskState(TASK_FAILED);
            }
            else {
                // The result is stored before the state is posted, so the main-thread callback can
                // read it.
                mAdvancedSearchTask.setXmlResult(res);
                mAdvancedSearchTask.handleTaskState(TASK_COMPLETED);
            }
            // With the reference cleared, removeAdvancedSearchTask finds null and interrupts
            // nothing.
            mAdvancedSearchTask.setAdvancedSearchThread(null);
            // Clears any pending interrupt so the pooled thread does not carry it into its next
            // task.
            Thread.interrupted();
        }



    }

}
