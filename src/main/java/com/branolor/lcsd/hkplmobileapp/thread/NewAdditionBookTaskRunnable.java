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
 * Runs one new-additions book list request on a pool thread and reports the outcome to the owning
 * task as a state code.
 */
public class NewAdditionBookTaskRunnable implements Runnable {

    String res = "";
    final NewAdditionBookTask mNewAdditionBookTask;
    /*
     * Creates an NewAdditionBookTaskRunnable object containing a reference to the NewAdditionBookTask
     * instance that instantiated it.
     */
    NewAdditionBookTaskRunnable(NewAdditionBookTask mNewAdditionBookTask){
        this.mNewAdditionBookTask = mNewAdditionBookTask;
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
         * Stores the current Thread in the NewAdditionBookTask instance, so that the instance
         * can interrupt the Thread.
         */
        mNewAdditionBookTask.setNewAdditionBookThread(Thread.currentThread());


        // Whatever happens in this block, the finally clause reports either TASK_FAILED or
        // TASK_COMPLETED for the run.
        try{
            // Reports that the task has started
            mNewAdditionBookTask.handleTaskState(TASK_STARTED);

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
            HttpPost httppost = new HttpPost(mNewAdditionBookTask.getUrl());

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
                // a Fragment nor an Activity, both stay empty and the header becomes "Basic Og==",
                // the encoding of ":".
                if(mNewAdditionBookTask.getListener() instanceof  Fragment){
                    Fragment fragment = (Fragment)mNewAdditionBookTask.getListener();
                    FragmentActivity activity = fragment.getActivity();
                    // getActivity() returns null when the fragment is not attached, and that null
                    // is what readCache receives.
                    httpID = fileHelper.readCache(activity, "httpID");
                    httpPwd = fileHelper.readCache(activity, "httpPwd");
                }else if(mNewAdditionBookTask.getListener() instanceof  Activity){
                    Activity activity = (Activity)mNewAdditionBookTask.getListener();
                    httpID = fileHelper.readCache(activity, "httpID");
                    httpPwd = fileHelper.readCache(activity, "httpPwd");
                }

                String toEncode = httpID+":"+httpPwd;
                // NO_WRAP keeps line breaks out of the encoded value, because a header value
                // cannot contain them. For example, "a:b" encodes to "YTpi".
                String encoded = Base64.encodeToString(toEncode.getBytes(), Base64.NO_WRAP);
                httppost.addHeader("Authorization", "Basic "+encoded);

                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("fkey", mNewAdditionBookTask.getFkey()));
                nameValuePairs.add(new BasicNameValuePair("page", mNewAdditionBookTask.getPage()+""));
                String LIST_TYPE = "NA";
                nameValuePairs.add(new BasicNameValuePair("listType", LIST_TYPE));
                // The two modes name the language field differently. Latest mode sends "language"
                // with latest=Y; otherwise the field is "lang".
                if(mNewAdditionBookTask.doLatest()) {
                    nameValuePairs.add(new BasicNameValuePair("language", mNewAdditionBookTask.getLanguage()));
                    nameValuePairs.add(new BasicNameValuePair("latest", "Y"));
                } else {
                    nameValuePairs.add(new BasicNameValuePair("lang", mNewAdditionBookTask.getLanguage()));
                }
                // The form is URL-encoded as UTF-8, so non-ASCII keys or language values reach the
                // server intact.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                        HTTP.UTF_8));

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);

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

                // An unauthorized response counts as a failure
                if(response.getStatusLine().getStatusCode() == 401){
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
                // An empty res covers interruption, swallowed exceptions and a 401 response.
                mNewAdditionBookTask.handleTaskState(TASK_FAILED);
            } else {
                // The result must be stored before TASK_COMPLETED is reported, because the
                // main-thread callback reads it from the task.
                mNewAdditionBookTask.setXmlResult(res);
                mNewAdditionBookTask.handleTaskState(TASK_COMPLETED);
            }

            // After this, the interrupted flag is cleared, so a pooled thread does not carry an
            // interrupt into its next task.
            mNewAdditionBookTask.setNewAdditionBookThread(null);


			/*
			 * Clears the interrupted flag of the current thread
			 */
            Thread.interrupted();
        }
    }

    /**
     * These are the state codes passed to the task's handleTaskState.
     */
    static final int TASK_STARTED = 0;
    static final int TASK_COMPLETED = 1;
    static final int TASK_FAILED = 2;
}
