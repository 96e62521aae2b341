/*
 * Performs one payment-method request on a pool thread. It posts the task's card number, password,
 * language, device date, access token and the app's version code as a UTF-8 form to the task's
 * url, with Basic authorization built from cached credentials. It then reads the whole response
 * body and reports either TASK_COMPLETED with the body or TASK_FAILED through the task. Any
 * exception, an interrupt before the request, an empty body or an HTTP 401 all end as TASK_FAILED,
 * because the outer finally decides the outcome from res alone.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;
import android.content.Context;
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

public class PaymentMethodTaskRunnable implements Runnable {
	
	final PaymentMethodTask mAccountTask;

	/**
	 * Stays empty unless the whole body was read and the status was not 401; the finally block
	 * treats empty as failure.
	 */
	String res = "";
	Context context;
    /**
     * Values match PaymentMethodTaskManager's constants, which handleTaskState passes on.
     */
    final static int TASK_STARTED=0,TASK_COMPLETED=1, TASK_FAILED=2;
	PaymentMethodTaskRunnable(Context context, PaymentMethodTask Task) {
	    
		this.mAccountTask = Task;
        this.context = context;
	}
	
	@Override
	public void run() {
	    // Lowers the worker's priority so the network work competes less with the UI thread.
	    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
	    // Registers the worker on the task so removePaymentMethodTask can interrupt it; the
	    // finally block sets it back to null.
	    mAccountTask.setPaymentMethodThread(Thread.currentThread());
	    try {
	    	// Notify the listener of the "started" state
	        mAccountTask.handleTaskState(TASK_STARTED);
	        // Thread.interrupted also clears the flag; returning here still runs the finally
	        // block, which reports TASK_FAILED because res is still empty.
	        if (Thread.interrupted()) {
	            Log.d("debug", "thread interrupted");
	            return;
	        } else {
	            Log.d("debug", "thread started");
	        }
	        HttpPost httppost = new HttpPost(mAccountTask.getUrl());
	        HttpClient httpclient = HttpUtils.getNewHttpClient();
	        try {
                String httpID = "";
                String httpPwd = "";
                FileHelper fileHelper = new FileHelper();
                // The listener is the Activity or Fragment that built the task, and the cached
                // credentials are read through that activity; for any other listener both values
                // stay empty.
                if (mAccountTask.getListener() instanceof Fragment) {
                    FragmentActivity activity = ((Fragment) mAccountTask.getListener()).getActivity();
                    httpID = fileHelper.readCache(activity, "httpID");
                    httpPwd = fileHelper.readCache(activity, "httpPwd");
                } else if (mAccountTask.getListener() instanceof Activity) {
                    Activity activity = (Activity) mAccountTask.getListener();
                    httpID = fileHelper.readCache(activity, "httpID");
                    httpPwd = fileHelper.readCache(activity, "httpPwd");
                }
                // The id and password are joined by a colon and Base64-encoded with NO_WRAP, so
                // the header value holds no line break.
                String loginString = httpID + ":" + httpPwd;
                String authString = "Basic " + Base64.encodeToString(loginString.getBytes(), Base64.NO_WRAP);
                httppost.addHeader("Authorization", authString);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
	            params.add(new BasicNameValuePair("libCardNo", mAccountTask.getLibCardNo()));
	            params.add(new BasicNameValuePair("password", mAccountTask.getPassword()));
	            params.add(new BasicNameValuePair("language", mAccountTask.getLanguage()));
	            params.add(new BasicNameValuePair("LoginDate",mAccountTask.GetDeviceDate()));
	            params.add(new BasicNameValuePair("AccessToken",mAccountTask.GetAccessToken()));

	            // getPackageInfo can throw NameNotFoundException; the catch of Exception below
	            // turns that into a failed task.
	            int version = context.getPackageManager().getPackageInfo(context.getPackageName(),  0 ).versionCode;
	            Log.e("PaymentMethodActivity", "versionCode: " + version);
	            params.add(new BasicNameValuePair("appVersionCode", version + ""));

	            httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpResponse httpResponse = httpclient.execute(httppost);
	            // Uses an 8-character buffer; readLine strips line terminators and the loop
	            // appends a newline, so a body of ok followed by CRLF becomes ok followed by a
	            // single newline.
	            BufferedReader br = new BufferedReader(new InputStreamReader
	            (httpResponse.getEntity().getContent(), "UTF-8"),8);
	            try {
	                StringBuilder sb = new StringBuilder();
	                String line;
	                while ((line = br.readLine()) != null) {
	                    sb.append(line + "\n");
	                }
	                res = sb.toString();
	            } finally {
	                br.close();
	            }
                // A 401 body is discarded after reading, so an authorization rejection reports
                // TASK_FAILED even when the server sent text.
                if (httpResponse.getStatusLine().getStatusCode() == 401){
                    res = "";
                }
            } catch (ClientProtocolException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    } finally {
	        // Runs on every exit from the try block, including the early interrupt return, so
	        // exactly one of completed or failed is reported.
	        if(res.equals(""))
	        { 
	        	mAccountTask.handleTaskState(TASK_FAILED);
	        }
	        else{
	        	// The body is stored before the state is posted, so the main-thread callback can
	        	// read it.
	        	mAccountTask.setXmlResult(res);
	        	mAccountTask.handleTaskState(TASK_COMPLETED);
	        }
	        mAccountTask.setPaymentMethodThread(null);
	        // Clears any interrupt that arrived during the request so the pooled worker does not
	        // carry it into its next task.
	        Thread.interrupted();
	    }
	}

}
