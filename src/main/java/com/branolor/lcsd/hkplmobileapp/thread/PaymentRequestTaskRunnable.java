/*
 * Performs one payment request on a pool thread. It posts form fields taken from its task to the
 * task's URL with a Basic Authorization header, reads the whole response body, and reports through
 * the task, storing the text on success. It records its thread on the task at the start so a
 * removal can interrupt it, and clears that record at the end. Success or failure rests on the
 * result string alone: an empty string reports TASK_FAILED, any other text reports TASK_COMPLETED.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;
import android.content.Context;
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
import org.apache.http.protocol.HTTP;

public class PaymentRequestTaskRunnable implements Runnable {
    final PaymentRequestTask mTask;
    Context context;
    /**
     * Starts empty and is set only after the body has been read; the finally block treats an empty
     * value as failure.
     */
    String result = "";
    /**
     * Must match the manager's codes, which route the message on the main thread.
     */
    static final int TASK_STARTED = 0;
    static final int TASK_COMPLETED = 1;
    static final int TASK_FAILED = 2;

    PaymentRequestTaskRunnable(PaymentRequestTask task, Context cxt) {
        mTask = task;
        context = cxt;
    }

    @Override
    public void run() {
        // Background priority keeps the network work from competing with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // Published before any work so that removePaymentRequestTask can find and interrupt this
        // thread.
        mTask.setPaymentRequestThread(Thread.currentThread());
        try
        {
            // The manager's Handler has no case for TASK_STARTED, so this post reaches no
            // listener.
            mTask.handleTaskState(TASK_STARTED);
            // Thread.interrupted clears the flag while it tests it; an interrupt here skips the
            // request, and result keeps its prior value.
            if (Thread.interrupted()) {
                Log.d("debug", "thread interrupted");

            } else {

                Log.d("debug", "thread started");

                String url = mTask.getUrl();
                HttpPost httppost = new HttpPost(url);
                HttpClient httpclient = HttpUtils.getNewHttpClient();
                
                try {
                	FileHelper fHelper = new FileHelper();
    				String httpID = "";
    				String httpPwd = "";
                	
                	// The cached credentials are read through the listener's Activity; if the
                	// listener is neither a Fragment nor an Activity, both values stay empty and
                	// the header is built from them anyway.
                	if (mTask.getListener() instanceof Fragment) {
						
						Fragment fragment = (Fragment) mTask.getListener();
						httpID= fHelper.readCache(fragment.getActivity(), "httpID");
	    				httpPwd = fHelper.readCache(fragment.getActivity(), "httpPwd");
	    				
    				} else if (mTask.getListener() instanceof Activity) {
						
		            	
						Activity activity = (Activity) mTask.getListener();
						httpID= fHelper.readCache(activity, "httpID");
	    				httpPwd = fHelper.readCache(activity, "httpPwd");
				    }
					
					String basicValue= httpID + ":" + httpPwd;
					// NO_WRAP keeps the encoded value on one line, as a header value cannot hold
					// line breaks; getBytes uses the platform default charset.
					httppost.addHeader("Authorization", "Basic " + Base64.encodeToString(basicValue.getBytes(), Base64.NO_WRAP));
                	
                	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // The card number is sent twice, as libCardNo and as patron, and the language
                    // twice, as language and requestLocale.
                    nameValuePairs.add(new BasicNameValuePair("libCardNo", mTask.getLibCardNo()));
                    nameValuePairs.add(new BasicNameValuePair("password", mTask.getPassword()));
                    nameValuePairs.add(new BasicNameValuePair("language", mTask.getLanguage()));

                    nameValuePairs.add(new BasicNameValuePair("LoginDate", mTask.GetDeviceDate()));
                    nameValuePairs.add(new BasicNameValuePair("AccessToken", mTask.GetAccessToken()));

                    nameValuePairs.add(new BasicNameValuePair("requestOS", "Android"));
                    nameValuePairs.add(new BasicNameValuePair("requestLocale", mTask.getLanguage()));
                    
                    nameValuePairs.add(new BasicNameValuePair("patron", mTask.getLibCardNo()));
                    nameValuePairs.add(new BasicNameValuePair("paymentmethod", mTask.getPaymentmethod()));
                    nameValuePairs.add(new BasicNameValuePair("paymentData", mTask.getPaymentData()));
                    nameValuePairs.add(new BasicNameValuePair("orderList", mTask.getOrderList()));
                    
                    // Fields are URL-encoded as UTF-8 in the POST body.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                    /* Execute the request. */
                    HttpResponse response;
                    response = httpclient.execute(httppost);
                    /* Read the server response into a string. */
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    try {
                        // Each line, including the last, gets a newline appended, so a one-line
                        // body "OK" becomes "OK\n"; an empty body leaves the builder empty, which
                        // later counts as failure.
                        String firstLine = reader.readLine();
                        if (firstLine != null) {
                            sb.append(firstLine + "\n");
                        }
                        String line;

                        while ((line = reader.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                    } finally {
                        // Closes the stream even when a read throws.
                        reader.close();
                    }
                    result = sb.toString();
                    // A 401 response discards the body that was read, so the finally block reports
                    // failure.
                    if (response.getStatusLine().getStatusCode() == 401) {
                    	result = "";
                    }

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }            
        } finally{            
            if(result.equals("")){
                mTask.handleTaskState(TASK_FAILED);
            }else{
                // The result is stored before the state is posted, so the main-thread callback can
                // read it.
                mTask.setXmlResult(result);
                mTask.handleTaskState(TASK_COMPLETED);
            }
            // Cleared so a later removal does not interrupt this pool thread while it runs another
            // task.
            mTask.setPaymentRequestThread(null);
            // Clears any interrupt left from a removal, so the flag does not carry into the next
            // runnable on this pooled thread.
            Thread.interrupted();
        }
    }
}
