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

/**
 * Runs one category list request on a pool thread and reports the outcome to the owning task as a
 * state code.
 */
public class NewAdditionCategoryTaskRunnable implements Runnable {
    String res = "";
    final NewAdditionCategoryTask mNewAdditionCategoryTask;

    /*
     * Creates an NewAdditionCategoryTaskRunnable object containing a reference to the NewAdditionCategoryTask
     * instance that instantiated it.
     */
    NewAdditionCategoryTaskRunnable(NewAdditionCategoryTask newAdditionCategoryTask) {
        this.mNewAdditionCategoryTask = newAdditionCategoryTask;
    }

    /*
     * Defines this object's task, which is a set of instructions designed to be run on a Thread.
     */
    @Override
    public void run() {
		/*
		 * Sets the priority of this thread to be slightly lower
		 * than the priority of the UI thread.
		 */
        android.os.Process.setThreadPriority(
                android.os.Process.THREAD_PRIORITY_BACKGROUND);

        /*
         * Stores the current Thread in the NewAdditionCategoryTask instance, so that the instance
         * can interrupt the Thread.
         */
        mNewAdditionCategoryTask.setNewAdditionCategoryThread(Thread.currentThread());


        // Whatever happens in this block, the finally clause reports either TASK_FAILED or
        // TASK_COMPLETED for the run.
        try{
            // Reports that the task has started
            mNewAdditionCategoryTask.handleTaskState(TASK_STARTED);

			/*
			 * Test for the Thread being interrupted.
			 * When one thread interrupts another in Java, it doesn't
			 * stop the second thread. It just sets a flag in the second thread
			 * that says the second thread has been interrupted. The receiving thread
			 * must check for this flag explicitly.
			 *
			 * The Thread.interrupted() method does two things:
			 *
			 * 		1) It tests whether the current thread as been interrupted.
			 * 		2) It resets the "interrupted" flag in the current thread.
			 *
			 * If Thread.interrupted() returns "true", this particular implementation
			 * of the method just throws an InterruptedException.
			 */
            if (Thread.interrupted()) {
                Log.d("debug", "thread interrupted");
                // This is the only interrupt check in this method, so an interrupt that arrives
                // after this point does not stop the request.
                throw new InterruptedException();
            } else {
                Log.d("debug", "thread started");
            }

            /*
             * Creates an HTTP request and sets its HTTP method
             * and URL
             */
            HttpPost httpPost = new HttpPost(mNewAdditionCategoryTask.getUrl());

			/*
			 * Defines a new Http client object to perform network
			 * communication.
			 */
            HttpClient httpclient = HttpUtils.getNewHttpClient();

            try {

                String httpID = "";
                String httpPwd = "";

                FileHelper fileHelper = new FileHelper();
                // Credentials are read through the listener's context. If the listener is neither
                // a Fragment nor an Activity, both stay empty and the header becomes "Basic Og==".
                if(mNewAdditionCategoryTask.getListener() instanceof  Fragment){
                    Fragment fragment = (Fragment)mNewAdditionCategoryTask.getListener();
                    // getActivity() returns null when the fragment is not attached, and that null
                    // is what readCache receives.
                    FragmentActivity activity = fragment.getActivity();
                    httpID = fileHelper.readCache(activity, "httpID");
                    httpPwd = fileHelper.readCache(activity, "httpPwd");
                }else if(mNewAdditionCategoryTask.getListener() instanceof  Activity){
                    Activity activity = (Activity)mNewAdditionCategoryTask.getListener();
                    httpID = fileHelper.readCache(activity, "httpID");
                    httpPwd = fileHelper.readCache(activity, "httpPwd");
                }

                String toEncode = httpID+":"+httpPwd;
                // NO_WRAP keeps line breaks out of the header value. For example, "a:b" encodes to
                // "YTpi".
                String encoded = Base64.encodeToString(toEncode.getBytes(), Base64.NO_WRAP);
                httpPost.addHeader("Authorization", "Basic "+encoded);

                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // This request sends only lang and list_type=NA, with no key or page.
                nameValuePairs.add(new BasicNameValuePair("lang", mNewAdditionCategoryTask.getLanguage()));
                nameValuePairs.add(new BasicNameValuePair("list_type", "NA"));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                        HTTP.UTF_8));

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httpPost);

                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), HTTP.UTF_8), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                try {
                    if ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                } finally {
                    reader.close();
                }

                res = sb.toString();

                // An error status (unauthorized, not found, server error) counts as a failure
                if(response.getStatusLine().getStatusCode() >= 400){
                    res = "";
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch(Exception e) {
                // Exceptions are only logged here. The value of res in the finally clause decides
                // the outcome.
                e.printStackTrace();
            }

        } catch (InterruptedException e3) {

			/*
			 * The task was interrupted before the request was sent
			 */

        } finally {
			/*
			 * Reports the result to the UI thread and clears the task's
			 * reference to this Thread, to indicate that the Thread is done
			 */
            if(res.equals("")) {
                // An empty res covers interruption, swallowed exceptions and an error status.
                mNewAdditionCategoryTask.handleTaskState(TASK_FAILED);
            } else {
                // The result must be stored before TASK_COMPLETED is reported, because the
                // main-thread callback reads it from the task.
                mNewAdditionCategoryTask.setXmlResult(res);
                mNewAdditionCategoryTask.handleTaskState(TASK_COMPLETED);
            }

            // After this, the interrupted flag is cleared, so a pooled thread does not carry an
            // interrupt into its next task.
            mNewAdditionCategoryTask.setNewAdditionCategoryThread(null);


			/*
			 * Clears the interrupted flag of the current thread
			 */
            Thread.interrupted();
        }
    }

    /**
     * These codes are mapped to the manager's codes by NewAdditionCategoryTask.handleTaskState.
     */
    static final int TASK_STARTED = 0;
    static final int TASK_COMPLETED = 1;
    static final int TASK_FAILED = 2;
}
