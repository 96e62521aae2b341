/*
 * Does the network work of one AccountTask on a pool thread. It posts the card number, password,
 * language, device date and access token as a UTF-8 form to the task's URL, with Basic credentials
 * read from cache, and reads the whole reply. The finally block decides the outcome: an empty
 * result reports TASK_FAILED, and anything else is stored in the task and reports TASK_COMPLETED.
 * The thread is registered with the task at the start and cleared at the end, so
 * AccountTaskManager can interrupt it in between.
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

public class AccountTaskRunnable implements Runnable {
    /**
     * Translated to manager codes by AccountTask.handleTaskState.
     */
    static final int TASK_STARTED = 0;
    static final int TASK_COMPLETED = 1;
    static final int TASK_FAILED = 2;

    final AccountTask mAccountTask;

    /**
     * Stays empty unless a reply body is read and the status is not 401; the finally block reads
     * empty as failure.
     */
    String res = "";

    AccountTaskRunnable(AccountTask ConnTask) {
        mAccountTask = ConnTask;
    }

    @Override
    public void run() {
        android.os.Process
                .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // Registered before any work so removeAccountTask can interrupt this thread.
        mAccountTask.setAccountThread(Thread.currentThread());
        try {
            mAccountTask.handleTaskState(TASK_STARTED);
            // Thread.interrupted also clears the flag; an interrupt that came before this point
            // skips the request and leaves res empty.
            if (!Thread.interrupted()) {
                Log.d("debug", "thread started");
                HttpPost httppost = new HttpPost(mAccountTask.getUrl());
                HttpClient httpclient;
                httpclient =  HttpUtils.getNewHttpClient();
                /************ Basic Authorization ***************/
                try {
                    // add data
                    FileHelper mFileHelper = new FileHelper();
                    String httpID ="";
                    String httpPwd ="";

                    // The listener supplies the context for the cached credentials; for a Fragment
                    // its activity is used, and a listener of neither type leaves both empty.
                    if(mAccountTask.getListener() instanceof Fragment) {
                        Fragment mTmp = (Fragment) mAccountTask.getListener();
                        FragmentActivity mActivity = mTmp.getActivity();
                        httpID = mFileHelper.readCache( mActivity,"httpID");
                        httpPwd = mFileHelper.readCache( mActivity,"httpPwd");
                    } else if (mAccountTask.getListener() instanceof  Activity) {
                        Activity mTmp = (Activity) mAccountTask.getListener();
                        httpID = mFileHelper.readCache( mTmp,"httpID");
                        httpPwd = mFileHelper.readCache( mTmp,"httpPwd");
                    }

                    String credentials = httpID + ":" + httpPwd;
                    // NO_WRAP keeps the value on one line, which a header needs; for example,
                    // user:pw becomes dXNlcjpwdw==.
                    String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                    httppost.addHeader("Authorization", "Basic " + base64EncodedCredentials);

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("libCardNo", mAccountTask.getLibCardNo()));
                    nameValuePairs.add(new BasicNameValuePair("password", mAccountTask.getPassword()));
                    nameValuePairs.add(new BasicNameValuePair("language", mAccountTask.getLanguage()));
                    nameValuePairs.add(new BasicNameValuePair("LoginDate",mAccountTask.GetDeviceDate()));
                    nameValuePairs.add(new BasicNameValuePair("AccessToken",mAccountTask.GetAccessToken()));

                    // Fields are percent-encoded as UTF-8, so non-ASCII values survive in the form
                    // body.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    // execute HTTP post request
                    HttpResponse response = httpclient.execute(httppost);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            response.getEntity().getContent(), "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    try {
                        // An empty body leaves the result empty, so it counts as failed.
                        String first = reader.readLine();
                        if (first != null) {
                            sb.append(first + "\n");
                        }
                        String line = "0";
                        // Each line gets a newline appended, so a reply with CRLF line ends comes
                        // back with plain newline ends, including one after the last line.
                        while ((line = reader.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                    } finally {
                        reader.close();
                    }
                    res = sb.toString();
                    // A 401 blanks the result, so it reports failure even with a body; other
                    // non-success statuses that carry a body count as completed.
                    if(response.getStatusLine().getStatusCode()==401) {
                        res = "";
                    }

                } catch (ClientProtocolException e) {
                    // An exception thrown before res is assigned leaves it empty.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            // Also runs when the HttpPost constructor throws on a null or malformed URL outside
            // the inner try; failure is reported, and the exception still propagates out of run.
            if (res.equals("")) {
                mAccountTask.handleTaskState(TASK_FAILED);
            } else {
                // The result is stored before the state is posted, so the main-thread callback
                // reads it.
                mAccountTask.setXmlResult(res);
                mAccountTask.handleTaskState(TASK_COMPLETED);
            }
            // Clearing the thread stops a later removeAccountTask from interrupting this pool
            // thread while it runs other work, and Thread.interrupted drops any leftover interrupt
            // flag before the thread is reused.
            mAccountTask.setAccountThread(null);
            Thread.interrupted();
        }

    }
}
