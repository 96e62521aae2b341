/*
 * Performs one reservation-activation request on a pool thread and reports success or failure back
 * through its task. run records its thread on the task so the manager can interrupt it, and
 * reports the start state. It then posts the card number, password, item id, unit, device date and
 * access token as a UTF-8 form with a Basic Authorization header built from cached credentials.
 * The response body becomes the task's result, and the finally block ends with one completed or
 * failed report and clears the thread reference.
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
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class ReservationsActivateTaskRunnable implements Runnable {
    static final int TASK_COMPLETED = ReservationsActivateTaskManager.TASK_COMPLETED;
    
    static final int TASK_FAILED = ReservationsActivateTaskManager.TASK_FAILED;
    
    static final int TASK_STARTED = ReservationsActivateTaskManager.TASK_STARTED;
    
    final ReservationsActivateTask mReservationsActivateTask;
    
    /**
     * Result text; it becomes non-empty only when a non-401 response with a body is read, and the
     * finally block treats an empty value as failure.
     */
    String res = "";
    
    ReservationsActivateTaskRunnable(ReservationsActivateTask ReservationsActivateTask) {
        mReservationsActivateTask = ReservationsActivateTask;
    }
    
    @Override
    public void run() {
        // Background priority keeps this network work from competing with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        
        // Stored before any work so the manager's remove can interrupt this thread from the start;
        // the finally block clears it again.
        mReservationsActivateTask.setReservationsActivateThread(Thread.currentThread());
        
        try {
            mReservationsActivateTask.handleTaskState(TASK_STARTED);
            
            // Checked once, before the request, so an interrupt after this point does not stop the
            // HTTP call. The early return still runs the finally block, which reports TASK_FAILED
            // while res is empty.
            if (Thread.interrupted()) {
                Log.d("debug", "thread interrupted");
                return;
            }
            
            Log.d("debug", "thread started");
            
            HttpPost httppost = new HttpPost(mReservationsActivateTask.getUrl());
            
            HttpClient httpclient = HttpUtils.getNewHttpClient();
            
            try {
                
                // If the listener is neither a Fragment nor an Activity, these empty defaults
                // remain and the header encodes just ":".
                String etlId = "";
                
                String etlPwd = "";
                
                FileHelper fileHelper = new FileHelper();
                
                if (mReservationsActivateTask.getListener() instanceof Fragment) {
                    // Both branches read the same two cache keys; they differ only in how the
                    // context is obtained.
                    FragmentActivity ctx = ((Fragment) mReservationsActivateTask.getListener()).getActivity();
                    etlId = fileHelper.readCache(ctx, "httpID");
                    
                    etlPwd = fileHelper.readCache(ctx, "httpPwd");
                    
                } else if (mReservationsActivateTask.getListener() instanceof Activity) {
                    Activity ctx = (Activity) mReservationsActivateTask.getListener();
                    
                    etlId = fileHelper.readCache(ctx, "httpID");
                    
                    etlPwd = fileHelper.readCache(ctx, "httpPwd");
                }
                
                // NO_WRAP keeps the Base64 text on one line, since a line break inside a header
                // value would break the request. For example, id "a" and password "b" join to
                // "a:b", which encodes as "YTpi".
                httppost.addHeader("Authorization", "Basic " + Base64.encodeToString((etlId + ":" + etlPwd).getBytes(), Base64.NO_WRAP));
                
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                pairs.add(new BasicNameValuePair("libCardNo", mReservationsActivateTask.getLibCardNo()));
                pairs.add(new BasicNameValuePair("password", mReservationsActivateTask.getPassword()));
                pairs.add(new BasicNameValuePair("itemBibId", mReservationsActivateTask.getItemBibId()));
                pairs.add(new BasicNameValuePair("unit", mReservationsActivateTask.getUnit()));
                
                pairs.add(new BasicNameValuePair("LoginDate", mReservationsActivateTask.GetDeviceDate()));
                pairs.add(new BasicNameValuePair("AccessToken", mReservationsActivateTask.GetAccessToken()));
                
                // Encoded as an application/x-www-form-urlencoded body in UTF-8, so non-ASCII
                // field values keep their characters.
                httppost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
                
                HttpResponse response = httpclient.execute(httppost);
                
                // The 8-character buffer only means frequent refills; readLine still returns whole
                // lines.
                BufferedReader sbr = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"), 8);
                
                StringBuilder sb = new StringBuilder();
                
                try {
                    // The first read is appended only when present, so an empty body leaves the
                    // result empty.
                    String first = sbr.readLine();
                    if (first != null) {
                        sb.append(first + "\n");
                    }
                    
                    String line;
                    
                    // Each line, the last included, gets a trailing "\n", so a body "ok" yields
                    // "ok\n", and any body of at least one line makes res non-empty.
                    while ((line = sbr.readLine()) != null) {
                        
                        sb.append(line + "\n");
                        
                    }
                } finally {
                    // Closing in finally releases the response stream even when a read throws.
                    sbr.close();
                }
                
                res = sb.toString();
                
                // A 401 discards the body already read, so the finally block reports failure; any
                // other status with a body counts as completed.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                    res = "";
                }
                
            } catch (ClientProtocolException e) {
                // The catches only print, leaving res as it was; for a fresh runnable that is "",
                // which leads to TASK_FAILED.
                e.printStackTrace();
                
            } catch (IOException e) {
                e.printStackTrace();
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // An empty result counts as a failure, also when interrupted or on error
            if (!res.equals("")) {
                // The result is stored before the state is reported, because the completion
                // callback reads it on the main thread.
                mReservationsActivateTask.setXmlResult(res);
                mReservationsActivateTask.handleTaskState(TASK_COMPLETED);
            } else {
                mReservationsActivateTask.handleTaskState(TASK_FAILED);
            }
            
            // Cleared so a later interrupt from the manager cannot reach whatever task this pool
            // thread runs next.
            mReservationsActivateTask.setReservationsActivateThread(null);
            
            // Clears any interrupt flag left by a cancel, so the pooled thread starts its next
            // runnable uninterrupted.
            Thread.interrupted();
        }
    }
}
