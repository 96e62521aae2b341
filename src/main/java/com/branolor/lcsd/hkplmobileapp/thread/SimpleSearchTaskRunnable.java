/*
 * Runs one simple-search request for a SimpleSearchTask on a pool thread and reports the outcome
 * back through that task. It records its thread on the task and reports the started state. It then
 * posts the criteria, page and language fields as a UTF-8 form, with a Basic authorization header
 * built from cached credentials. The response body is collected into res, and the finally block
 * alone decides the outcome: a non-empty res is stored as the task's XML result and reported as
 * completed, and an empty one is reported as failed. The thread reference is cleared last, so a
 * cancel call no longer reaches this thread.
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

public class SimpleSearchTaskRunnable implements Runnable{

    final SimpleSearchTask mSimpleSearchTask;
    /**
     * Shared by the try and finally blocks. It is assigned only after a response body has been
     * read, so an interrupt or a caught exception leaves it as it was.
     */
    String res = "";
    /**
     * These codes go to the task's handleTaskState, which maps them to its own state codes.
     */
    static final int TASK_STARTED = 0;
    static final int TASK_COMPLETED = 1;
    static final int TASK_FAILED = 2;

    //Constructs a SimpleSearchTaskRunnable with the given parameter
    SimpleSearchTaskRunnable(SimpleSearchTask simpleSearchTask) {
        mSimpleSearchTask = simpleSearchTask;
    }

    @Override
    public void run() {
        // Background priority keeps this network work from competing with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // The thread is registered before anything else, so an interrupt issued while the task is
        // starting can reach it.
        mSimpleSearchTask.setSimpleSearchThread(Thread.currentThread());
        try {
            HttpPost httppost;

            mSimpleSearchTask.handleTaskState(TASK_STARTED);
            // The interrupt flag is checked only here, before the request is built. An interrupt
            // at this point skips the request and goes straight to the finally block.
            if(Thread.interrupted()) {
                Log.d("debug", "thread interrupted");
                throw new InterruptedException();
            }
            Log.d("debug", "thread started");

            httppost = new HttpPost(mSimpleSearchTask.getUrl());
            HttpClient httpclient = HttpUtils.getNewHttpClient();
            String userId = "", userPwd = "";
            try {
                // basic auth credentials are read from the cache of the listener's activity
                FileHelper fileHelper = new FileHelper();
                // Where the credentials come from depends on the listener's type. A listener that
                // is neither a Fragment nor an Activity leaves both as empty strings, which gives
                // the header "Basic Og==".
                if (mSimpleSearchTask.getListener() instanceof Fragment) {
                    userId = fileHelper.readCache(((Fragment) mSimpleSearchTask.getListener()).getActivity(), "httpID");
                    userPwd = fileHelper.readCache(((Fragment) mSimpleSearchTask.getListener()).getActivity(), "httpPwd");
                } else if (mSimpleSearchTask.getListener() instanceof Activity) {
                    userId = fileHelper.readCache(((Activity) mSimpleSearchTask.getListener()), "httpID");
                    userPwd = fileHelper.readCache(((Activity) mSimpleSearchTask.getListener()), "httpPwd");
                }

                String auth = userId + ":" + userPwd;
                // NO_WRAP keeps line breaks out of the encoded header value. For example, "ab" and
                // "cd" give "ab:cd" and the header "Basic YWI6Y2Q=".
                String sentence = "Basic " + Base64.encodeToString( auth.getBytes(), Base64.NO_WRAP);
                httppost.addHeader("Authorization", sentence);

                List nameValuePairs = new ArrayList(1);
                nameValuePairs.add(new BasicNameValuePair("criteria", mSimpleSearchTask.getCriteria()));
                // Appending an empty string turns the page value into its text form, so 3 becomes
                // "3".
                nameValuePairs.add(new BasicNameValuePair("page", new String( mSimpleSearchTask.getPage()+"")));
                nameValuePairs.add(new BasicNameValuePair("language", mSimpleSearchTask.getLanguage()));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                HttpResponse response = httpclient.execute(httppost);
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"), 8);
                StringBuilder result = new StringBuilder();
                try {
                // The first line is appended only when present, so an empty body leaves res
                // empty and counts as failed.
                String line = reader.readLine();
                if (line != null) result.append(line + "\n");
                while ((line = reader.readLine()) != null) {
                    // readLine drops line terminators, so each line is ended again with "\n". A
                    // body of "a\r\nb" becomes "a\nb\n".
                    result.append(line + "\n");
                }
                } finally {
                    reader.close();
                }
                res = result.toString();
                // Only a 401 status is forced to failure here; any other status with a non-empty
                // body is delivered as the result.
                if (response.getStatusLine().getStatusCode() == 401)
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
                mSimpleSearchTask.handleTaskState(TASK_FAILED);
            } else {
                mSimpleSearchTask.setXmlResult(res);
                mSimpleSearchTask.handleTaskState(TASK_COMPLETED);
            }
            mSimpleSearchTask.setSimpleSearchThread(null);
            // Clears any interrupt that arrived during the request, so the pooled thread does not
            // carry it into the next task.
            Thread.interrupted();
        }
    }
}
