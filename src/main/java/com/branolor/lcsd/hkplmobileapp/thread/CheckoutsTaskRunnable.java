/*
 * Performs the checkouts request for a CheckoutsTask on a pool thread. It posts the card number,
 * password, language, device date and access token as a UTF-8 form with a Basic Authorization
 * header built from two cached values, and collects the reply line by line. The finally block
 * turns an empty result into TASK_FAILED and anything else into a stored result plus
 * TASK_COMPLETED. CheckoutsTask forwards both states to the manager's main-thread Handler, which
 * calls the listener.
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class CheckoutsTaskRunnable implements Runnable {

	final static int TASK_STARTED= 0;
	final static int TASK_COMPLETED = 1;
	final static int TASK_FAILED = 2;
	final CheckoutsTask mCheckoutsTask;

	String result = "";



    CheckoutsTaskRunnable(CheckoutsTask checkoutsTask) {
        this.mCheckoutsTask = checkoutsTask;
    }
    
	@Override
	public void run() {
		
		final Thread currentThread = Thread.currentThread();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // Publishes this thread so removeCheckoutsTask can interrupt it; an interrupt that arrives
        // before the check below skips the request entirely.
        mCheckoutsTask.setCheckoutsThread(currentThread);
        
		try {
			mCheckoutsTask.handleTaskState(TASK_STARTED);
			// check if this thread is interrupted
            if (Thread.interrupted()) {
                Log.d("debug", "thread interrupted");
                
            } else {
               
			    Log.d("debug", "thread started");
			    
			    HttpPost httppost = new HttpPost(mCheckoutsTask.getUrl());
			    HttpClient client=HttpUtils.getNewHttpClient();

				try {
					
					FileHelper FH = new FileHelper();
			    	
			    	String httpID = "";
			    	String httpPwd = "";
			    	
			    	// A listener that is neither a Fragment nor an Activity leaves both cached
			    	// values empty; NO_WRAP keeps the encoded header value on one line.
			    	if (mCheckoutsTask.getListener() instanceof Fragment) {
			    		Fragment listener = (Fragment) mCheckoutsTask.getListener();
				    	FragmentActivity activity = listener.getActivity();
				    	httpID =  FH.readCache(activity, "httpID");
				    	httpPwd = FH.readCache(activity, "httpPwd");
			    	}else  if (mCheckoutsTask.getListener() instanceof Activity) {
			    		Activity activity = (Activity) mCheckoutsTask.getListener();
				    	httpID =  FH.readCache(activity, "httpID");
				    	httpPwd = FH.readCache(activity, "httpPwd");
			    	}

			    	/// add authentication
			    	httppost.addHeader("Authorization", "Basic " + Base64.encodeToString((httpID + ":" + httpPwd).getBytes(), Base64.NO_WRAP));
			    	
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("libCardNo", mCheckoutsTask.getLibCardNo()));
					nameValuePairs.add(new BasicNameValuePair("password", mCheckoutsTask.getPassword()));
					nameValuePairs.add(new BasicNameValuePair("language", mCheckoutsTask.getLanguage()));
					nameValuePairs.add(new BasicNameValuePair("LoginDate", mCheckoutsTask.GetDeviceDate()));
					nameValuePairs.add(new BasicNameValuePair("AccessToken", mCheckoutsTask.GetAccessToken()));

					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
					HttpResponse response = client.execute(httppost);

					HttpEntity entity = response.getEntity();
					BufferedReader br = new BufferedReader(new InputStreamReader(
					entity.getContent(),"UTF-8"),8);
					StringBuilder sbuf = new StringBuilder();
					try {
					// A null first line is not appended, so an empty body leaves the result empty
					// and is reported as failure.
					String firstline = br.readLine();
					if (firstline != null) {
					sbuf.append(firstline+"\n");
					}
					String alline;                        

					// Line endings are stripped and replaced with \n, so "a\r\nb" yields "a\nb\n";
					// a body of one blank line yields "\n" and still counts as success.
					while ((alline = br.readLine()) != null) {                            
					sbuf.append(alline+"\n");
					}                             
					} finally {
					// Closes the reader even when reading throws; that exception then reaches the
					// catches below and leaves result unchanged.
					br.close();
					}
					result = sbuf.toString();
					// an unauthorized response counts as a failure
					if(response.getStatusLine().getStatusCode() == 401){
						// Only status 401 empties the result; any other status keeps its body and
						// is reported as completed.
						result = "";
					}
			    } catch (ClientProtocolException e) {
			    	// Failures are only logged; the outcome is decided solely by whether result is
			    	// empty in the finally block.
			    	e.printStackTrace();
			    } catch (IOException e) {
			    	e.printStackTrace();
				
			    } catch (Exception e) {
			    	e.printStackTrace();
			    }
   
            }
			
		//// code of task completed runs in the finally block	
        } finally {
        	 // Runs after the interrupted skip, after every caught exception and after an
        	 // exception from handleTaskState(TASK_STARTED), so each run ends in one final state.
        	 if (result.equals("")) {
        		 
                 mCheckoutsTask.handleTaskState(TASK_FAILED);
             } else {
            	 mCheckoutsTask.setXmlResult(result);
            	 mCheckoutsTask.handleTaskState(TASK_COMPLETED);
             }
			
        	mCheckoutsTask.setCheckoutsThread(null);
            // Clears the interrupt flag so an interrupt from removeCheckoutsTask does not carry
            // over into the next Runnable this pool thread runs.
            Thread.interrupted();
            
        }

		
		
	}

}
