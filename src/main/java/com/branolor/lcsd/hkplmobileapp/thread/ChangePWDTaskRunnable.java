/*
 * Runs a password change request on a background thread for a ChangePWDTask. It records its thread
 * on the task and reports a started state. It then posts the card number, old and new password,
 * device date and access token as a UTF-8 form, with Basic authorization built from two cached
 * values, and reads the whole reply as text. A finally block reports failure when no text was
 * kept, or else stores the text and reports completion, then clears the task's thread and the
 * interrupt flag.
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class ChangePWDTaskRunnable implements Runnable {

    final static int TASK_STARTED = 0;
    final static int TASK_COMPLETED = 1;
    final static int TASK_FAILED = 2;
    final ChangePWDTask mAccountTask;
    /**
     * Starts empty and is replaced only by the body of a non-401 reply, so an interrupt, an
     * exception or an empty body all end as TASK_FAILED.
     */
    String result = "";

    ChangePWDTaskRunnable(ChangePWDTask accountTask) {
        this.mAccountTask = accountTask;
    }

    @Override
    public void run() {

        final Thread currentThread = Thread.currentThread();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // Publishes this thread on the task while the request runs; the finally block sets it back
        // to null.
        mAccountTask.setChangePWDThread(currentThread);

        try {
            mAccountTask.handleTaskState(TASK_STARTED);
            // check if this thread is interrupted
            if (Thread.interrupted()) {
                // An interrupt before the request skips all network work, and the empty result
                // then reports failure.
                Log.d("debug", "thread interrupted");

            } else {

                Log.d("debug", "thread started");

                HttpPost httppost = new HttpPost(mAccountTask.getUrl());
                HttpClient client = HttpUtils.getNewHttpClient();
                BufferedReader br = null;

                try {

                    FileHelper FH = new FileHelper();

                    String httpID = "";
                    String httpPwd = "";
                    // Credentials are read through the listener's activity; a listener that is
                    // neither a Fragment nor an Activity leaves both empty, so the header encodes
                    // just ":", and NO_WRAP keeps the encoded value on one line.
                    if (mAccountTask.getListener() instanceof Fragment) {
                        Fragment listener = (Fragment) mAccountTask.getListener();
                        FragmentActivity activity = listener.getActivity();
                        httpID = FH.readCache(activity, "httpID");
                        httpPwd = FH.readCache(activity, "httpPwd");
                    }else  if (mAccountTask.getListener() instanceof Activity) {
                        Activity activity = (Activity) mAccountTask.getListener();
                        httpID = FH.readCache(activity, "httpID");
                        httpPwd = FH.readCache(activity, "httpPwd");
                    }

                    /// add authentication
                    httppost.addHeader("Authorization", "Basic " + Base64.encodeToString((httpID + ":" + httpPwd).getBytes(), Base64.NO_WRAP));

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("patron", mAccountTask.getLibCardNo()));
                    nameValuePairs.add(new BasicNameValuePair("oldPassword", mAccountTask.getOldPWD()));
                    nameValuePairs.add(new BasicNameValuePair("newPassword", mAccountTask.getNewPWD()));
                    nameValuePairs.add(new BasicNameValuePair("LoginDate", mAccountTask.GetDeviceDate()));
                    nameValuePairs.add(new BasicNameValuePair("AccessToken", mAccountTask.GetAccessToken()));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    HttpResponse response = client.execute(httppost);

                    HttpEntity entity = response.getEntity();
                    br = new BufferedReader(new InputStreamReader(
                            entity.getContent(), "UTF-8"), 8);
                    StringBuilder sbuf = new StringBuilder();
                    // The first line is appended only when present, so an empty body leaves
                    // result empty and counts as failure.
                    String firstline = br.readLine();
                    if (firstline != null) {
                        sbuf.append(firstline + "\n");
                    }
                    String alline;

                    // readLine strips line endings and each line is re-ended with \n, so
                    // "ok\r\ndone" becomes "ok\ndone\n", and a body of one blank line becomes
                    // "\n", which is non-empty and counts as success.
                    while ((alline = br.readLine()) != null) {
                        sbuf.append(alline + "\n");
                    }
                    // If an exception skips this close, the finally block below closes the reader;
                    // closing a BufferedReader a second time has no effect.
                    br.close();
                    result = sbuf.toString();
                    // an unauthorized response counts as a failure
                    if (response.getStatusLine().getStatusCode() == 401) {
                        // Only status 401 discards the body; any other status keeps its body and
                        // is reported as completed.
                        result = "";
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

            //// code of task completed runs in the finally block    
        } finally {
            // Runs even when the request or handleTaskState(TASK_STARTED) throws, so each run ends
            // in either the failed or the completed state.
            if (result.equals("")) {

                mAccountTask.handleTaskState(TASK_FAILED);
            } else {
                // The text is stored before the completed state is reported, so whoever handles
                // that state can read it.
                mAccountTask.setXmlResult(result);
                mAccountTask.handleTaskState(TASK_COMPLETED);
            }

            mAccountTask.setChangePWDThread(null);
            // Clears the interrupt flag so this thread does not carry an interrupt into whatever
            // it runs next.
            Thread.interrupted();

        }

    }

}
