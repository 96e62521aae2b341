/*
 * Runs one my-list-details request on a pool thread. It reads cached HTTP credentials through the
 * task's listener, POSTs the task's form fields as UTF-8 to the task's URL with a Basic
 * Authorization header, and reads the whole response body into res. The finally block ends every
 * run in one of two ways: it stores the body and reports TASK_COMPLETED, or it reports TASK_FAILED
 * when res is empty. It then detaches the thread from the task. The task supplies every input and
 * receives every state change through handleTaskState.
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
import java.io.InputStream;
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

public class MyListDetailsTaskRunnable  implements Runnable {
	
	final MyListDetailsTask mMyListDetailsTask;
	/**
	 * State codes passed to handleTaskState; they carry the same values, 0, 1 and 2, as the
	 * manager's TASK_* constants.
	 */
	static final int TASK_STARTED = 0;
	static final int TASK_COMPLETED = 1;
	static final int TASK_FAILED=2;
	
	MyListDetailsTaskRunnable(MyListDetailsTask myListDetailsTask) {
		mMyListDetailsTask = myListDetailsTask;
	}
	
	/**
	 * Response body, kept as a field so the outer finally block can read it; it stays empty on
	 * interruption or on any caught exception, and the finally block reports that as failure.
	 */
	String res = "";
    @Override
    public void run() {

    	// Lowers this pool thread's scheduling priority so the network work competes less with the
    	// UI thread.
    	Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
 
        /*
         * Stores the current Thread in the task object,
         * so that other methods can interrupt the Thread.
         *
         */
        mMyListDetailsTask.setMyListDetailsThread(Thread.currentThread());
        
        try  {
            // Before continuing, checks to see that the Thread hasn't been
            // interrupted
        	mMyListDetailsTask.handleTaskState(MyListDetailsTaskRunnable.TASK_STARTED);
        	
            // Thread.interrupted() also clears the flag; when it was set, the request is skipped
            // and res stays empty, so the run ends as TASK_FAILED.
            if (Thread.interrupted()) {
            
            	Log.d("debug","thread interrupted");
            }
            
            else {
            	
            	Log.d("debug","thread started");
            	HttpPost httppost = null;
		   		 
				httppost = new HttpPost(mMyListDetailsTask.getUrl());
				HttpClient httpclient = HttpUtils.getNewHttpClient();
				
				InputStream inputStream = null;
		  
		   		try{
		   			
		            FileHelper fileHelper = new FileHelper();
		            
		            String HttpID = "";
		            String HttpPwd = "";
		            

		            // Credentials are read through an Activity; a Fragment listener gives its host
		            // Activity. If the listener is neither, both stay empty and the header below
		            // becomes "Basic Og==", the Base64 of ":".
		            if(mMyListDetailsTask.getListener() instanceof Fragment){
		            	Fragment fragment = (Fragment)mMyListDetailsTask.getListener();
		            	Activity activityfrom_fragment = fragment.getActivity();
	               	 
		               	HttpID = fileHelper.readCache(activityfrom_fragment, "httpID");
		               	HttpPwd = fileHelper.readCache(activityfrom_fragment, "httpPwd");    
		            }
		            else if(mMyListDetailsTask.getListener() instanceof Activity){
		            	
		            	Activity activity = (Activity)mMyListDetailsTask.getListener();
		            	
		               	HttpID = fileHelper.readCache(activity, "httpID");
		               	HttpPwd = fileHelper.readCache(activity, "httpPwd");
		            }  
		            
		            String combine = HttpID+":"+HttpPwd;
		            byte[] auth = combine.getBytes();
		        	// NO_WRAP keeps the Base64 text on one line so the header stays valid; for
		        	// example "u:p" encodes to "dTpw".
		        	String authHeader = "Basic "+Base64.encodeToString(auth, Base64.NO_WRAP);
		           
		        	httppost.addHeader("Authorization", authHeader);
			   		     
		   			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		    								
		   			nameValuePairs.add(new BasicNameValuePair("libCardNo", mMyListDetailsTask.getLibCardNo()));
		   			// Appending "" means a null password is sent as the text "null" instead of
		   			// throwing.
		   			nameValuePairs.add(new BasicNameValuePair("password", new String(mMyListDetailsTask.getPassword() + "")));			
		   			nameValuePairs.add(new BasicNameValuePair("listName", mMyListDetailsTask.getListName()));
		   			nameValuePairs.add(new BasicNameValuePair("listInPage", mMyListDetailsTask.getListInPage() ));	
		   			nameValuePairs.add(new BasicNameValuePair("itemInPage", mMyListDetailsTask.getItemInPage() ));
		   			nameValuePairs.add(new BasicNameValuePair("LoginDate", mMyListDetailsTask.GetDeviceDate()));
		   			nameValuePairs.add(new BasicNameValuePair("AccessToken", mMyListDetailsTask.GetAccessToken()));
		   			httppost.setHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
		   			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
		   			// The entity has already encoded the pairs, so clearing the list does not
		   			// change the request body.
		   			nameValuePairs.clear();
		             
		   			HttpResponse response = httpclient.execute(httppost);
		   		    HttpEntity entity = response.getEntity();
		   		            
		   		    inputStream = entity.getContent();
			   
		   		    // The 8 is the reader's buffer size in characters.
		   		    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
				    
				    StringBuilder myString = new StringBuilder();

			        // Every line, the first included, gets a trailing newline, so a body "a\nb"
			        // becomes "a\nb\n"; an empty body leaves res empty.
			        String firstLine = reader.readLine();
			        if (firstLine != null) myString.append(firstLine + "\n");
			            
				    String line;
		            while ((line = reader.readLine()) != null) {
		               myString.append(line + "\n");
		            }
				       
		            reader.close();
			
		            res = myString.toString();	
		   
		          	// A 401 status discards whatever body was read, so the run is reported as
		          	// failed.
		          	if (response.getStatusLine().getStatusCode() == 401) res="";
		   		}catch(ClientProtocolException e){
		   			e.printStackTrace();
		   		}catch(IOException e){
		   			e.printStackTrace();
		   		}catch(Exception e){
		   			e.printStackTrace();		
		   		}finally{
		   			// Closes the stream when an exception stopped the request before
		   			// reader.close() was reached.
		   			if (inputStream != null) try { inputStream.close(); } catch (IOException e) { e.printStackTrace(); }
		   		}
            }           
            
        } finally {
        	// The outcome depends only on res being empty: an empty 200 body also fails, and any
        	// non-empty body completes, whatever its status other than 401.
        	if(res.equals("")) mMyListDetailsTask.handleTaskState(MyListDetailsTaskRunnable.TASK_FAILED);
			else {
		     		
				// Stored before TASK_COMPLETED is reported, so the result is in place when the
				// completion message reaches the task.
				mMyListDetailsTask.setXmlResult(res);	
	     		
				mMyListDetailsTask.handleTaskState(MyListDetailsTaskRunnable.TASK_COMPLETED);   		    						
			}
        
            
			// Detaching the thread stops a later removeMyListDetailsTask on this task from
			// interrupting a pool thread that has moved on. The interrupted() call that follows
			// clears any pending interrupt, so the next task on this thread doesn't see it.
			mMyListDetailsTask.setMyListDetailsThread(null);
        	// Clears the interrupted flag of the Thread
			Thread.interrupted();
          
        }		
    }

}
