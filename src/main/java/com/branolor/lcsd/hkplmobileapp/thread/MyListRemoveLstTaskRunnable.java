/*
 * Performs one form POST on a background thread for a MyListRemoveLstTask and returns the body as
 * its result. It records its thread on the task, builds an HTTP Basic header from credentials
 * cached for the listener, and sends card number, password, one listName field per name, page,
 * device date and access token. States go to the task's handleTaskState, which turns them into
 * manager messages that reach the listener on the main thread. A non-empty body whose status is
 * not 401 is stored and reported as completed. Any other outcome on a first run is reported as
 * failed.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;
import android.os.Process;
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

public class MyListRemoveLstTaskRunnable implements Runnable {
    static final int TASK_FAILED = 2;
    static final int TASK_STARTED = 0;
    static final int TASK_COMPLETED = 1;
    String res = "";
    final MyListRemoveLstTask mMRLstTask;
    
    MyListRemoveLstTaskRunnable(MyListRemoveLstTask myListRemoveLstTask) {
        mMRLstTask = myListRemoveLstTask;
    }

    // Implements Runnable.run()
    @Override
    public void run() {

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        
        // Stores the current thread in this object
        mMRLstTask.setMyListThread(Thread.currentThread());

        try {
            
            // The manager's Handler has no case for the started state, so this message reaches no
            // listener.
            mMRLstTask.handleTaskState(TASK_STARTED);

            // Before continuing, checks to see that the Thread hasn't been interrupted
            if (Thread.interrupted()) {
                // Skips the request. res stays empty, so failure is reported, and the call above
                // also cleared the interrupt flag.
                Log.d("debug", "thread interrupted");
            } else {

                Log.d("debug", "thread started");

                HttpPost httppost = new HttpPost(mMRLstTask.getUrl());
                HttpClient httpclient = HttpUtils.getNewHttpClient();
    			
        		try {
        			FileHelper h = new FileHelper();
        			String httpName = "";
        			String httpPass = "";
                    
                    // The HTTP credentials are read from the cache of the listener's activity
                    if(mMRLstTask.getListener() instanceof Fragment){
                		Fragment fragment = (Fragment) mMRLstTask.getListener();
                		httpName = h.readCache(fragment.getActivity(), "httpID");
                		httpPass = h.readCache(fragment.getActivity(), "httpPwd");
                	} 
            		else if(mMRLstTask.getListener() instanceof Activity) {
                		Activity activity = (Activity) mMRLstTask.getListener();
                		httpName = h.readCache(activity, "httpID");
                		httpPass = h.readCache(activity, "httpPwd");
                	}
            		
        	        String usernamePassword = httpName + ":" + httpPass;
        	        String encoded = Base64.encodeToString(usernamePassword.getBytes(), Base64.NO_WRAP);
        	        // The credentials are joined with a colon and Base64-encoded without line
        	        // breaks, as a single header value needs.
        	        httppost.addHeader("Authorization", "Basic " + encoded);

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    
                    //Add the data to the POST request  
                    nameValuePairs.add(new BasicNameValuePair("libCardNo", mMRLstTask.getLibCardNo()));
                    nameValuePairs.add(new BasicNameValuePair("password", mMRLstTask.getPassword()));
        			List<String> listName = mMRLstTask.getListName();
        			// Each name becomes its own listName field. Names [A, B] give
        			// listName=A&listName=B, and an empty list sends no listName at all.
        			for(String bibid:listName){
        				nameValuePairs.add(new BasicNameValuePair("listName", bibid));
        			}
                    nameValuePairs.add(new BasicNameValuePair("page", mMRLstTask.getPage()));
                    nameValuePairs.add(new BasicNameValuePair("LoginDate", mMRLstTask.GetDeviceDate()));
                    nameValuePairs.add(new BasicNameValuePair("AccessToken", mMRLstTask.GetAccessToken()));
                    
        			// No Content-Type is set by hand here. The UrlEncodedFormEntity carries the
        			// form content type with UTF-8.
        			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));

        			HttpResponse response = httpclient.execute(httppost);

        			// Lines are re-terminated with \n after readLine strips their endings. For
        			// example, "x\r\ny" is stored as "x\ny\n".
        			BufferedReader reader = new BufferedReader(new InputStreamReader(
        							response.getEntity().getContent(), "UTF-8"),8);
        			StringBuilder sb = new StringBuilder();
        			try {
                
        			String tmpLine;
                
        			tmpLine = reader.readLine();
        			// A body with no lines leaves sb empty, so the run is reported as failed
        			// whatever the status code.
        			if (tmpLine != null) {
        				sb.append(tmpLine + "\n");
        			}

        			while (null != (tmpLine = reader.readLine())) {
        				tmpLine = tmpLine + "\n";
                    
        				sb.append(tmpLine);
        			}

        			} finally {
        				// Closing in finally releases the response stream even if a read throws.
        				reader.close();
        			}

        			res = sb.toString();

                    // An unauthorized response counts as a failure
                    if (response.getStatusLine().getStatusCode() == 401)
                    {
                        // A 401 drops the body so the task reports failure. Other error statuses
                        // with a body still count as completed.
                        res = "";
                    }
        			} catch (ClientProtocolException e) {
        				// Exceptions are only logged, leaving res at its empty start value, which
        				// the finally block reports as failure.
        				e.printStackTrace();
        			}  catch (IOException e) {
        				e.printStackTrace();
        			}catch (Exception e) {
        				e.printStackTrace();
        			}
            }
            
        } finally {

            // Reports the result, then clears the thread reference held by the task
            if(res.equals("")){
            	// The manager then calls onBackgroundTaskFailed, which hands the task's current
            	// xmlResult to the listener.
            	mMRLstTask.handleTaskState(TASK_FAILED);
            }else{
            	// Stored first because the manager's Handler reads xmlResult when it delivers the
            	// completed state to the listener.
            	mMRLstTask.setXmlResult(res);
            	mMRLstTask.handleTaskState(TASK_COMPLETED);
            }
            
            // The reference is cleared before the interrupt flag is reset, so a later cancelAll no
            // longer finds this pool thread through the task.
            mMRLstTask.setMyListThread(null);
            Thread.interrupted();

        }
    }

}
