/*
 * Sends one renewal request on a pool thread and reports its outcome through the RenewTask it was
 * built for. run records its thread on the task and reports started. It then posts a UTF-8 form to
 * the task's URL with Basic credentials read from the listener's cache and reads the whole body
 * into the res field. The finally block stores the body and reports completed when res is
 * non-empty, and otherwise reports failed; it then clears the thread reference and the interrupt
 * flag. res is never reset, so it starts empty only on a runnable's first run.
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

public class RenewTaskRunnable implements Runnable {
    final RenewTask mRenewTask;

    static final int TASK_STARTED = 0;
    static final int TASK_COMPLETED = 1;
    static final int TASK_FAILED = 2;

    String res = "";

    RenewTaskRunnable(RenewTask renewTask) {
        mRenewTask = renewTask;
    }

    @Override
    public void run() {
        // Runs the request at background priority
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // Stored first so that removeRenewTask can interrupt this thread while the request runs.
        mRenewTask.setRenewThread(Thread.currentThread());

        try {
            mRenewTask.handleTaskState(TASK_STARTED);

            // Thread.interrupted also clears the flag; returning here still runs the finally
            // block, which reports failure because res is still empty.
            if (Thread.interrupted()) {
                Log.d("debug","thread interrupted");
                return;
            } else {
                Log.d("debug","thread started");
                HttpPost httppost = new HttpPost(mRenewTask.getUrl());
                HttpClient httpclient = HttpUtils.getNewHttpClient();

                try {

                    String httpID="";
                    String httpPwd="";
                    FileHelper fh=new FileHelper();
                    // The cache is read through an activity, so a fragment listener is resolved to
                    // its activity; a listener of neither type leaves both values empty, and the
                    // header then encodes only ":".
                    if(mRenewTask.getListener() instanceof Fragment){
                        Activity activity=((Fragment) mRenewTask.getListener()).getActivity();
                        httpID=fh.readCache(activity,"httpID");
                        httpPwd=fh.readCache(activity,"httpPwd");
                    }else if(mRenewTask.getListener() instanceof  Activity){
                        Activity activity = (Activity) mRenewTask.getListener();
                        httpID=fh.readCache(activity,"httpID");
                        httpPwd=fh.readCache(activity,"httpPwd");
                    }
                    String appcredential = httpID+":"+httpPwd;
                    // NO_WRAP keeps the Base64 value on one line so that no line break ends up
                    // inside the header.
                    httppost.addHeader("Authorization", "Basic " + Base64.encodeToString(appcredential.getBytes(), Base64.NO_WRAP));

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("libCardNo", mRenewTask.getLibCardNo()));
                    nameValuePairs.add(new BasicNameValuePair("password", mRenewTask.getPassword()));
                    // Adds one renewBarcode field per barcode, so the name repeats; an empty list
                    // sends none, and a null list throws NullPointerException, which the catch
                    // below turns into a failure.
                    for (String ibm : mRenewTask.getRenewBarcode()) {
                        nameValuePairs.add(new BasicNameValuePair("renewBarcode", ibm));
                    }
                    nameValuePairs.add(new BasicNameValuePair("renewItemString", mRenewTask.getRenewPageItemsList()));
                    nameValuePairs.add(new BasicNameValuePair("LoginDate", mRenewTask.GetDeviceDate()));
                    nameValuePairs.add(new BasicNameValuePair("AccessToken", mRenewTask.GetAccessToken()));
                    nameValuePairs.add(new BasicNameValuePair("confirmRenewOverdue", mRenewTask.getconfirmRenewOverdue()));
                    nameValuePairs.add(new BasicNameValuePair("groupRenewal", mRenewTask.getGroupRenewal()));
                    nameValuePairs.add(new BasicNameValuePair("language", mRenewTask.getLanguage()));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpResponse httpresponse = httpclient.execute(httppost);
                    // readLine strips line endings and each line is re-terminated with "\n", so a
                    // body "A\r\nB" becomes "A\nB\n".
                    BufferedReader reader = new BufferedReader(new InputStreamReader(httpresponse.getEntity().getContent(), "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    try {
                    // The first line is appended only when present, so an empty body leaves res
                    // empty and counts as failure.
                    String line = reader.readLine();
                    if (line != null) sb.append(line + "\n");

                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    } finally {
                        reader.close();
                    }
                    res = sb.toString();
                    // An unauthorised response counts as a failure
                    if (httpresponse.getStatusLine().getStatusCode() == 401)
                        res = "";

                } catch (ClientProtocolException e) {
                    // Exceptions are only printed and res keeps its value, so a request that fails
                    // before the body is read ends as failure.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        } finally {
            // Reports the result; an empty response means the renewal failed
            if (res.equals("")) {
                mRenewTask.handleTaskState(TASK_FAILED);
            } else {
                mRenewTask.setXmlResult(res);
                mRenewTask.handleTaskState(TASK_COMPLETED);
            }
            // Clearing the thread stops a later removeRenewTask from interrupting a pool thread
            // that has moved on to other work.
            mRenewTask.setRenewThread(null);
            // Drops any interrupt delivered during the request so the reused pool thread does not
            // start its next runnable interrupted.
            Thread.interrupted();
        }
    }
}
