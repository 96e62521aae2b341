/*
 * Performs one transaction-history request on a pool thread for a TransactionHistoryTask. run
 * registers its thread on the task and reports started. It then posts a form built from the task's
 * fields to the task's url, with a Basic Authorization header from cached credentials, and reads
 * the whole body into res. In the finally block an empty res reports failure; anything else is
 * stored as the task's xmlResult and reported as completed, and the manager then delivers the
 * outcome on the main thread.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;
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

public class TransactionHistoryTaskRunnable implements Runnable {

    static final int TASK_COMPLETED = 1;
    static final int TASK_FAILED = 2;
    static final int TASK_STARTED = 0;
    final TransactionHistoryTask mTransactionHistoryTask;
    /**
     * Response text. The empty string marks failure, so it stays empty when the request throws, is
     * interrupted or gets a 401, and an empty body also counts as failure.
     */
    String res = "";

    TransactionHistoryTaskRunnable(TransactionHistoryTask transactionHistoryTask) {
        mTransactionHistoryTask = transactionHistoryTask;
    }

    public void run() {
        // Lowers this pool thread's priority so the network work competes less with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        mTransactionHistoryTask.setTransactionHistoryThread(Thread.currentThread());

        try {
            mTransactionHistoryTask.handleTaskState(TASK_STARTED);
            // Returning here still runs the finally block, where res is still empty, so an
            // interrupted request is reported as failed.
            if (Thread.interrupted()) {
                Log.d("debug", "thread interrupted");
                return;
            }
            Log.d("debug", "thread started");
            HttpPost httppost = new HttpPost(mTransactionHistoryTask.getUrl());
            HttpClient httpclient = HttpUtils.getNewHttpClient();
            String PreAuthentication_httpID = "";
            String PreAuthentication_Pwd = "";
            try {
                FileHelper fileHelper = new FileHelper();
                // The listener is read back as a fragment or an activity to get an Activity for
                // the cache lookups; if it is neither, both credentials stay empty.
                if (mTransactionHistoryTask.getListener() instanceof Fragment) {
                    Activity mainActivity = ((Fragment) mTransactionHistoryTask.getListener()).getActivity();
                    PreAuthentication_httpID = fileHelper.readCache(mainActivity, "httpID");
                    PreAuthentication_Pwd = fileHelper.readCache(mainActivity, "httpPwd");
                } else if (mTransactionHistoryTask.getListener() instanceof Activity) {
                    PreAuthentication_httpID = fileHelper.readCache((Activity) mTransactionHistoryTask.getListener(), "httpID");
                    PreAuthentication_Pwd = fileHelper.readCache((Activity) mTransactionHistoryTask.getListener(), "httpPwd");
                }
                String writeIdPw = PreAuthentication_httpID + ":"
                        + PreAuthentication_Pwd;
                // Joins id and password as id:password and Base64-encodes them without line
                // breaks, as HTTP Basic authentication expects; e.g. id abc and password xyz give
                // "Basic YWJjOnh5eg==".
                writeIdPw = "Basic "
                        + android.util.Base64.encodeToString(
                        writeIdPw.getBytes(), android.util.Base64.NO_WRAP);
                httppost.addHeader("Authorization", writeIdPw);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("libCardNo",
                        mTransactionHistoryTask.getLibCardNo()));
                nameValuePairs.add(new BasicNameValuePair("password",
                        mTransactionHistoryTask.getPassword()));
                // Page is sent only when it is not the first page: "1" or an empty string is left
                // out, while "2" adds page=2. getPage and getOrderBy must not be null, since
                // isEmpty would throw and the general catch would turn that into a failure.
                if (!mTransactionHistoryTask.getPage().isEmpty()
                        && !mTransactionHistoryTask.getPage().equals("1")) {
                    nameValuePairs.add(new BasicNameValuePair("page",
                            mTransactionHistoryTask.getPage()));
                }
                if (!mTransactionHistoryTask.getOrderBy().isEmpty()) {
                    nameValuePairs.add(new BasicNameValuePair("sortBy",
                            mTransactionHistoryTask.getOrderBy()));
                }
                // Device date and token were fixed when the task was built, so every run of this
                // task sends the same pair.
                nameValuePairs.add(new BasicNameValuePair("LoginDate", mTransactionHistoryTask.GetDeviceDate()));
                nameValuePairs.add(new BasicNameValuePair("AccessToken", mTransactionHistoryTask.GetAccessToken()));

                nameValuePairs.add(new BasicNameValuePair("lang", mTransactionHistoryTask.getLang()));
                // Form fields are URL-encoded as UTF-8, so non-ASCII values reach the server
                // intact.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                        "UTF-8"));

                HttpResponse response = httpclient.execute(httppost);
                // The reader's buffer holds 8 chars. Every line, the last one included, gets a
                // trailing newline, so a one-line body abc becomes abc followed by a newline.
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(response.getEntity()
                                .getContent(), "UTF-8"), 8);
                StringBuilder builder = new StringBuilder();
                try {
                    String line = reader.readLine();
                    if (line != null) {
                        builder.append(line + '\n');
                    }
                    while ((line = reader.readLine()) != null) {
                        builder.append(line + "\n");
                    }
                } finally {
                    // Closed in finally so the stream is released even if reading throws.
                    reader.close();
                }
                res = builder.toString();
                // checking for if response status is 401
                if (response.getStatusLine().getStatusCode() == 401) {
                    // Only 401 clears the body; other error statuses that return a body still
                    // count as completed.
                    res = "";
                }
            } catch (ClientProtocolException e) {

                // Errors are only printed; res keeps its empty value, so the finally block reports
                // failure.
                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            } catch (Exception e) {

                e.printStackTrace();
            }
        } finally {
            // Runs whether the request succeeded, threw or returned early. xmlResult is stored
            // before the completed state is sent, so the main-thread callback can read it.
            if (res.equals("")) {
                mTransactionHistoryTask.handleTaskState(TASK_FAILED);
            } else {
                mTransactionHistoryTask.setXmlResult(res);
                mTransactionHistoryTask.handleTaskState(TASK_COMPLETED);
            }
            // Clears the task's thread reference now that the work is done.
            mTransactionHistoryTask.setTransactionHistoryThread(null);
            // Clears any interrupt flag so it does not carry over to the next job this pool thread
            // runs.
            Thread.interrupted();
        }
    }
}
