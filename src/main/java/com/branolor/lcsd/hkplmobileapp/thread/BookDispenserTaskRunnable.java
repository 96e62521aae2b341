/*
 * Performs one book dispenser request on a pool thread for the task it was built with. It reads
 * the HTTP Basic credentials cached for the task's listener, then posts a UTF-8 form with the
 * language, plus the search filters for SEARCH tasks. It reads the whole response body as text.
 * The finally block then reports TASK_COMPLETED with the body if one was kept, or TASK_FAILED
 * otherwise, and detaches the task from this thread. The state constants mirror the manager's, so
 * the task can forward them.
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
import org.apache.http.protocol.HTTP;

public class BookDispenserTaskRunnable implements Runnable {

    static final int TASK_STARTED = 0;
    static final int TASK_COMPLETED = 1;
    static final int TASK_FAILED = 2;

    final BookDispenserTask mNewAdditionBookTask;
    /**
     * Response body of the last request; the finally block treats an empty value as failure.
     */
    String res = "";

    BookDispenserTaskRunnable(BookDispenserTask bookTask){
        mNewAdditionBookTask = bookTask;
    }

    public void run() {
        // Background priority keeps the network work from competing with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // Records this thread on the task so it can be found and interrupted while the request
        // runs; the finally block clears it again.
        mNewAdditionBookTask.setBookDispenserThread(Thread.currentThread());

        try{
            mNewAdditionBookTask.handleTaskState(TASK_STARTED);

            // Thread.interrupted also clears the flag. If the task was interrupted before
            // starting, no request is sent and res keeps its value, so the finally block decides
            // the outcome from that value.
            if(Thread.interrupted()){
                Log.d("debug","thread interrupted");
            }else{
                Log.d("debug","thread started");

                HttpPost httppost = new HttpPost(mNewAdditionBookTask.getUrl());
                HttpClient client = HttpUtils.getNewHttpClient();

                try{
                    FileHelper fh = new FileHelper();
                    String httpID = "";
                    String httpPwd = "";
                    // Credentials are read through the listener's Activity, either the listener
                    // itself or the Fragment's getActivity; for any other listener they stay
                    // empty.
                    if(mNewAdditionBookTask.getListener() instanceof Fragment){
                        FragmentActivity parent = ((Fragment)mNewAdditionBookTask.getListener()).getActivity();
                        httpID = fh.readCache(parent, "httpID");
                        httpPwd = fh.readCache(parent, "httpPwd");
                    }else if(mNewAdditionBookTask.getListener() instanceof Activity){
                        Activity parent = (Activity) mNewAdditionBookTask.getListener();
                        httpID = fh.readCache(parent,  "httpID");
                        httpPwd = fh.readCache(parent,  "httpPwd");
                    }

                    String credential = httpID + ":" + httpPwd;

                    // Builds an HTTP Basic header from id:password encoded in Base64; NO_WRAP
                    // keeps the value on one line, as a header requires.
                    httppost.addHeader("Authorization", "Basic " + Base64.encodeToString(credential.getBytes(), Base64.NO_WRAP));

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("lang", mNewAdditionBookTask.getLanguage()));

                    // Only SEARCH tasks send the filter fields; every other type sends the
                    // language alone.
                    if(mNewAdditionBookTask.getType().equals("SEARCH")){
                        nameValuePairs.add(new BasicNameValuePair("page", mNewAdditionBookTask.getPage() + ""));
                        nameValuePairs.add(new BasicNameValuePair("title", mNewAdditionBookTask.getTitle() + ""));
                        nameValuePairs.add(new BasicNameValuePair("author", mNewAdditionBookTask.getAuthor() + ""));
                        nameValuePairs.add(new BasicNameValuePair("site", mNewAdditionBookTask.getLocation() + ""));
                        nameValuePairs.add(new BasicNameValuePair("layer", mNewAdditionBookTask.getLayer() + ""));
                        nameValuePairs.add(new BasicNameValuePair("status", mNewAdditionBookTask.getStatus() + ""));
                        nameValuePairs.add(new BasicNameValuePair("isThematic", mNewAdditionBookTask.getIsThematic() + ""));
                        // sortBy is left out when empty, so the form then carries no sortBy field
                        // at all.
                        if(!mNewAdditionBookTask.getSortBy().equals("")){
                            nameValuePairs.add(new BasicNameValuePair("sortBy", mNewAdditionBookTask.getSortBy()));
                        }
                    }
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                    HttpResponse response = client.execute(httppost);
                    // Reads the body as UTF-8 through a reader with an 8-character buffer.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"), 8);

                    StringBuilder sb = new StringBuilder();
                    try {
                        // Each line is stored followed by a newline, so a two-line body a, b
                        // becomes a, newline, b, newline.
                        String line = reader.readLine();
                        if (line != null) {
                            sb.append(line + "\n");
                        }

                        while ((line = reader.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                    } finally {
                        // Closing the reader in finally releases the response stream even when
                        // reading throws.
                        reader.close();
                    }
                    res = sb.toString();

                    // A 401 reply discards the body, so the task is reported as failed instead of
                    // completed.
                    if (response.getStatusLine().getStatusCode() == 401) {
                        res = "";
                    }
                } catch (ClientProtocolException e1) {
                    // Exceptions are only logged. They arise before res is assigned, so the
                    // finally block reports from the value res already had.
                    e1.printStackTrace();
                }  catch (IOException e1) {
                    e1.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }finally{
            // Runs on every path, including the interrupted one, so each run ends by reporting
            // either TASK_COMPLETED or TASK_FAILED.
            if (!res.equals("")) {
                mNewAdditionBookTask.setXmlResult(res);
                mNewAdditionBookTask.handleTaskState(TASK_COMPLETED);
            } else {
                mNewAdditionBookTask.handleTaskState(TASK_FAILED);
            }

            // Once the thread is detached, a later interrupt aimed at this task no longer reaches
            // the pool thread. Clearing the flag then keeps a pending interrupt from affecting the
            // next task this thread runs.
            mNewAdditionBookTask.setBookDispenserThread(null);
            Thread.interrupted();
        }
    }
}
