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

/**
 * Fetches the user list for one UserListTask on a pool thread and reports started, completed or
 * failed through that task.
 */
public class UserListTaskRunnable implements Runnable {
	// Constants for indicating the state of the task
		static final int TASK_STARTED = 0;
	    static final int TASK_COMPLETED = 1;
	    static final int TASK_FAILED = 2;
		
	    final UserListTask mUserListTask;
		
	    /**
	     * An empty result means failure: the finally block reports TASK_FAILED while res is still
	     * empty.
	     */
	    String res = "";
	
	// Defines this object's task, which is a set of instructions designed to be
    // run on a thread.
    UserListTaskRunnable(UserListTask back) {
    	mUserListTask = back;  
    }
    
	@Override
	public void run() {

        // Lowers the thread priority so the fetch does not compete with the main thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		/*
        * Stores the current Thread in the UserListTask instance, so that the instance
        * can interrupt the Thread.
        */
        mUserListTask.setUserListThread(Thread.currentThread());

		// The finally block also runs after the early return on interrupt, so an interrupted start
		// is still reported as failed.
		try {

			/*
             * Fetches the user list from the URL in the UserListTask object
             */
            mUserListTask.handleTaskState(TASK_STARTED);
            
            // Before continuing, checks to see that the Thread hasn't been
            // interrupted
            if (Thread.interrupted()) {
            	Log.d("debug","thread interrupted");
                return;
            } else {
            	Log.d("debug","thread started");
            }

			// Defines a new HttpUriRequest object
			HttpPost httppost = new HttpPost(mUserListTask.getUrl());
			// Defines a new HttpClient instance
            HttpClient client = HttpUtils.getNewHttpClient();
			try {
				String username="",password="";
                FileHelper fileHelper = new FileHelper();
                // Credentials are read from the cache through the listener's activity. A listener
                // that is neither a Fragment nor an Activity sends an empty user and password.
                if(mUserListTask.getListener() instanceof Fragment){
                	Fragment fragment = (Fragment) mUserListTask.getListener();
                	FragmentActivity activity = fragment.getActivity();
                	username= fileHelper.readCache(activity, "httpID");
                	password= fileHelper.readCache(activity, "httpPwd");
                }else if(mUserListTask.getListener() instanceof Activity){
                	Activity activity = (Activity) mUserListTask.getListener();
                	username= fileHelper.readCache(activity, "httpID");
                	password= fileHelper.readCache(activity, "httpPwd");
                }

                // For user "a" and password "b" this gives "a:b", which is sent as "Basic YTpi".
                // NO_WRAP keeps the encoded value on one header line.
                String loginInfo= username+":"+password;
                String encodedLoginInfo = Base64.encodeToString(loginInfo.getBytes(), Base64.NO_WRAP);

                httppost.addHeader("Authorization", "Basic " + encodedLoginInfo);
                
                // Adds the form parameters to the request
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                
                nameValuePairs.add(new BasicNameValuePair("lang", mUserListTask.getLanguage()));
                nameValuePairs.add(new BasicNameValuePair("list_type", "BL"));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));

                // Execute HTTP Post Request
                HttpResponse response = client.execute(httppost);
                
                BufferedReader inputReader =
                        new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"UTF-8"), 8);
                StringBuilder buffer = new StringBuilder();
                try {
                // The first line is appended only when present, so an empty body leaves res
                // empty and is reported as failed. Every line gets a trailing newline.
                String line = inputReader.readLine();
                if (line != null) buffer.append(line + "\n");
                while ((line = inputReader.readLine()) != null) {
                    buffer.append(line + "\n");
                }
                } finally {
                inputReader.close();
                }
                res = buffer.toString();
                
                // A 401 discards the body so the task is reported as failed. Other statuses keep
                // their body and count as completed.
                if(response.getStatusLine().getStatusCode()==401){
                	res ="";
                }

			} catch (ClientProtocolException e) {e.printStackTrace();
			} catch (IOException e) {e.printStackTrace();
			} catch (Exception e) {e.printStackTrace();}
			
        } finally {
        	// Exceptions are logged and swallowed above, so this check alone chooses between
        	// failed and completed.
        	if (res.equals(""))
        		mUserListTask.handleTaskState(TASK_FAILED);
        	else{
        		mUserListTask.setXmlResult(res);
                mUserListTask.handleTaskState(TASK_COMPLETED);
        	}
            // In all cases, sets the Thread of the task to null
    		mUserListTask.setUserListThread(null);
			// Clears the Thread's interrupt flag
            Thread.interrupted();
        }
	}

}
