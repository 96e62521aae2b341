/*
 * Runs one sign-in request on a pool thread and reports its outcome to the task. It records its
 * thread on the task, reports TASK_STARTED, and then, unless the thread is interrupted, posts the
 * task's fields and the device build values as a UTF-8 form. The request carries a Basic
 * Authorization header built from cached credentials. The finally block turns an empty res into
 * TASK_FAILED and anything else into TASK_COMPLETED, then clears the thread reference so
 * removeSignInTask has nothing to interrupt.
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

public class SignInTaskRunnable implements Runnable {
	//Constructor  
	SignInTaskRunnable(SignInTask signInTask) {  
		mSignInTask = signInTask;  
	}  

	final SignInTask mSignInTask;
	
	
	// Defines the sign-in thread states  
	static final int TASK_STARTED =0;  
	static final int TASK_COMPLETED=1;  
	static final int TASK_FAILED =2;  
	/**
	 * The only signal read by the finally block: an empty value means failure there.
	 */
	String res = "";
	@Override
	public void run() {
		android.os.Process.setThreadPriority(
				android.os.Process.THREAD_PRIORITY_BACKGROUND);
		// Recorded so removeSignInTask can interrupt this thread while the request is in flight.
		mSignInTask.setSignInThread(Thread.currentThread());
		
		try{  
			// Runs the sign-in request if the thread hasn't been interrupted  
            mSignInTask.handleTaskState(TASK_STARTED);  
			// Thread.interrupted() clears the flag as it tests it; an interrupted thread sends
			// nothing and leaves res empty, which is reported as a failure.
			if (!Thread.interrupted()){
    		  String url = mSignInTask.getUrl();
    		  Log.d("debug","thread started");
    		  HttpPost httppost = new HttpPost(url);
    		  HttpClient httpclient = HttpUtils.getNewHttpClient();
    		  try {
	    			String httpId = "";
	    			String httpPwd = "";
	    			FileHelper fileHelper = new FileHelper();
	    			
    			  
    			  // The cache is read through an Activity: the Fragment's host activity or the
    			  // Activity itself. Any other listener leaves both values empty, so the header
    			  // encodes just ":".
    			  if(mSignInTask.getListener() instanceof Fragment){
    				  Activity activity = 
    						  ((Fragment) mSignInTask.getListener()).getActivity();
    				  httpId = fileHelper.readCache(activity, "httpID");
    				  httpPwd = fileHelper.readCache(activity, "httpPwd");
    			  }else if(mSignInTask.getListener() instanceof Activity){
    				  Activity activity = 
    						  (Activity) mSignInTask.getListener();
    				  httpId = fileHelper.readCache(activity, "httpID");
    				  httpPwd = fileHelper.readCache(activity, "httpPwd");
    			  }
    			    String auth = httpId+":"+httpPwd;
    			    // NO_WRAP keeps the Base64 text on one line as a header value needs; for
    			    // example, id "a" and password "b" give "a:b", sent as "Basic YTpi".
    			    httppost.addHeader("Authorization","Basic " + android.util.Base64.encodeToString(auth.getBytes(), android.util.Base64.NO_WRAP));
    				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    				nameValuePairs.add(new BasicNameValuePair("login", mSignInTask.getLogin()));
    				nameValuePairs.add(new BasicNameValuePair("password", mSignInTask.getPassword()));
    				nameValuePairs.add(new BasicNameValuePair("isEncrypted", mSignInTask.getIsEncrypted()));
    				nameValuePairs.add(new BasicNameValuePair("deviceType", mSignInTask.getDeviceType()));
    				nameValuePairs.add(new BasicNameValuePair("oldAPNToken", mSignInTask.getOldAPNToken()));
    				nameValuePairs.add(new BasicNameValuePair("newAPNToken", mSignInTask.getNewAPNToken()));
    				nameValuePairs.add(new BasicNameValuePair("isNewSession", mSignInTask.getIsNewSession()));
    				nameValuePairs.add(new BasicNameValuePair("language", mSignInTask.getLanguage()));
    				nameValuePairs.add(new BasicNameValuePair("notificationLastUpdateDate",mSignInTask.getNotificationLastUpdateDate()));
    				nameValuePairs.add(new BasicNameValuePair("macAddress", mSignInTask.getMacAddress()));
    				nameValuePairs.add(new BasicNameValuePair("osVersion", android.os.Build.VERSION.RELEASE));
    				nameValuePairs.add(new BasicNameValuePair("brand", android.os.Build.BRAND));
    				nameValuePairs.add(new BasicNameValuePair("modelNumber", android.os.Build.MODEL));
    				nameValuePairs.add(new BasicNameValuePair("LoginDate", mSignInTask.GetDeviceDate()));
    				nameValuePairs.add(new BasicNameValuePair("AccessToken", mSignInTask.GetAccessToken()));
    				nameValuePairs.add(new BasicNameValuePair("devicePkey", mSignInTask.getdevicePkey()));
    				nameValuePairs.add(new BasicNameValuePair("guest", mSignInTask.getguest()));
    				
    				// The checkStrongPwd field is sent only when the task's value is not the empty
    				// string.
    				if(!"".equals(mSignInTask.getCheckStrongPWD())){
    					nameValuePairs.add(new BasicNameValuePair("checkStrongPwd", mSignInTask.getCheckStrongPWD()));
    				}

    				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
    				httppost.setEntity(entity);
    				HttpResponse response = httpclient.execute(httppost);
    				// Each line is appended with "\n", so even a body of one blank line yields
    				// "\n", which is non-empty and is reported as completed.
    				BufferedReader r = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"UTF-8"), 8);
    				StringBuilder total = new StringBuilder();
    				try {
    				String line;
    				while ((line = r.readLine()) != null) {
    				   total.append(line + "\n");
    				}
    				} finally {
    				r.close();
    				}
    				res = total.toString();
    				
    				
    				// An unauthorized response counts as a failure
    				if(response.getStatusLine().getStatusCode()==401){
    					// A 401 discards whatever body was read, so the finally block reports
    					// failure.
    					res = "";
    				}
    								
    			} catch (ClientProtocolException e) {  
    				// res is assigned only after the whole body is read, so an exception before
    				// that point leaves it empty and ends as a failure.
    				e.printStackTrace();  
    			} catch (IOException e) {  
    				e.printStackTrace();  
    			} catch (Exception e) {  
    				e.printStackTrace();  
    			}
			}else{
				Log.d("debug","thread interrupted");
			}
		}finally{
			 // Reports the outcome once, whether the request ran, failed or was interrupted
			 if(res.equals("")){  
    			  mSignInTask.handleTaskState(TASK_FAILED);  
    			  
    		  } else{
    			  // The result is stored before the state is posted, so the main-thread handler's
    			  // completion callback can read it.
    			  mSignInTask.setXmlResult(res);
    			  mSignInTask.handleTaskState(TASK_COMPLETED);
    		  } 
			 mSignInTask.setSignInThread(null);
			 // Clears any interrupt that arrived late, so the pool thread does not start its next
			 // runnable already interrupted.
			 Thread.interrupted(); 
		}
	}
}
