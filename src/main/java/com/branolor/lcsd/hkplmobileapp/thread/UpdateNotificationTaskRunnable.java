/*
 * Performs one notification-settings update as a form POST on a pool thread and reports the
 * outcome to its task. The runnable records its thread on the task, posts a started state, adds
 * Basic credentials read from cache, sends the task's fields, and reads the whole response into
 * res. In the finally block an empty res is reported as a failure, while any other text is stored
 * on the task as its result before completion is reported. The thread reference and interrupt flag
 * are then cleared, so the pool thread starts its next runnable uninterrupted.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;
import android.os.Process;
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

public class UpdateNotificationTaskRunnable implements Runnable {
	/**
	 * Holds the response text; it starts empty, and still being empty at the end is what marks the
	 * run as failed.
	 */
	String res;
	
	/**
	 * Runnable-side codes passed to handleTaskState; they have the same values as the manager's
	 * codes.
	 */
	static final int TASK_STARTED = 0;
    static final int TASK_COMPLETED = 1;
    static final int TASK_FAILED = 2;
    final UpdateNotificationTask mUpdateNotificationTask;

    UpdateNotificationTaskRunnable(UpdateNotificationTask updateNotificationTask) {
        this.mUpdateNotificationTask = updateNotificationTask;
        res = "";
    }
    
    @Override
	public void run() {
    	
    	// Background priority ranks this thread below the UI thread for scheduling.
    	Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    	// Recorded before any work starts, so the manager can interrupt this thread.
    	mUpdateNotificationTask.setUpdateNotificationThread(Thread.currentThread());
    	
    	try {
    		mUpdateNotificationTask.handleTaskState(TASK_STARTED);
            // interrupted() also clears the flag. An early return still runs the finally block,
            // which reports failure while res is empty.
            if (Thread.interrupted()) {
            	Log.d("debug", "thread interrupted");
					return;
            }
        	Log.d("debug", "thread started");
            HttpPost httppost = null;
            HttpClient httpclient = null;
            httppost = new HttpPost(mUpdateNotificationTask.getUrl());
        	httpclient = HttpUtils.getNewHttpClient();
            
        	try {
				
	            String httpID = "";
	            String httpPwd = "";
	            
	            // Credentials come from the listener's host activity; if the listener is neither a
	            // Fragment nor an Activity, both stay empty.
	            FileHelper fileHelper = new FileHelper();
	            if (mUpdateNotificationTask.getListener() instanceof Fragment) {
					Fragment fragment = (Fragment) mUpdateNotificationTask.getListener();
					FragmentActivity fragmentActivity = fragment.getActivity();
					httpID = fileHelper.readCache(fragmentActivity, "httpID");
					httpPwd = fileHelper.readCache(fragmentActivity, "httpPwd");
				}else if (mUpdateNotificationTask.getListener() instanceof Activity) {
					Activity activity = (Activity) mUpdateNotificationTask.getListener();
					httpID = fileHelper.readCache(activity, "httpID");
					httpPwd = fileHelper.readCache(activity, "httpPwd");
				}
				
				// The header carries base64 of "id:password"; NO_WRAP keeps the encoded value free
				// of line breaks, so the header stays on one line.
				httppost.addHeader("Authorization", "Basic " + Base64.encodeToString((httpID + ":" + httpPwd).getBytes(), Base64.NO_WRAP));
	            
				// Each form field takes its value from a matching task getter; LoginDate and
				// AccessToken come from the task's own helpers.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	            nameValuePairs.add(new BasicNameValuePair("libCardNo", mUpdateNotificationTask.getLibCardNo()));
	            nameValuePairs.add(new BasicNameValuePair("password", mUpdateNotificationTask.getPassword()));
	            nameValuePairs.add(new BasicNameValuePair("apnToken", mUpdateNotificationTask.getApnToken()));
	            nameValuePairs.add(new BasicNameValuePair("enableOverdueNotification", mUpdateNotificationTask.getEnableOverdueNotification()));
	            nameValuePairs.add(new BasicNameValuePair("enableDueDateNotification", mUpdateNotificationTask.getEnableDueDateNotification()));
	            nameValuePairs.add(new BasicNameValuePair("dueDateNotificationDays", mUpdateNotificationTask.getDueDateNotificationDays()));
	            nameValuePairs.add(new BasicNameValuePair("enableItemHasBeenReservedNotification", mUpdateNotificationTask.getEnableItemHasBeenReservedNotification()));
	            nameValuePairs.add(new BasicNameValuePair("enablePickUpNotification", mUpdateNotificationTask.getEnablePickUpNotification()));
	            nameValuePairs.add(new BasicNameValuePair("language", mUpdateNotificationTask.getLanguage()));
	            nameValuePairs.add(new BasicNameValuePair("enableLibraryNewsNotification", mUpdateNotificationTask.getEnableLibraryNewsNotification()));
	            nameValuePairs.add(new BasicNameValuePair("LoginDate", mUpdateNotificationTask.GetDeviceDate()));
	            nameValuePairs.add(new BasicNameValuePair("AccessToken", mUpdateNotificationTask.GetAccessToken()));
	            nameValuePairs.add(new BasicNameValuePair("devicePkey", mUpdateNotificationTask.getdevicePkey()));
	 
	            // UTF-8 encoding keeps non-ASCII values intact in the form body.
	            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
	            // 取得HTTP response 
	            HttpResponse httpResponse = httpclient.execute(httppost);
	            // 取出回應字串
	            	
	            BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(httpResponse.getEntity()
								.getContent(), "UTF-8"), 8); // 数据流服务器获取数据
		
				StringBuilder sb = new StringBuilder();
				// Every line, the first included, gets a trailing newline, so a one-line body "ok"
				// becomes "ok\n"; an empty body leaves res empty.
				try {
				String line;
				while ((line = bufferedReader.readLine()) != null)
					sb.append(line + "\n");
				} finally {
				bufferedReader.close();
				}
				res = sb.toString();

	            // A 401 discards the body, so the run counts as failed even if the server sent
	            // text.
	            if(httpResponse.getStatusLine().getStatusCode() == 401){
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
            // An empty response counts as a failure
            if(res.equals("")){
    			mUpdateNotificationTask.handleTaskState(TASK_FAILED);
    		}else{
    			// The result is stored before completion is posted, because the main-thread
    			// callback reads it.
    			mUpdateNotificationTask.setXmlResult(res);
    			mUpdateNotificationTask.handleTaskState(TASK_COMPLETED);
    		}
    		// Clearing the thread means a later removal cannot interrupt this pool thread while it
    		// runs other work.
    		mUpdateNotificationTask.setUpdateNotificationThread(null);
    		// Clears any interrupt that arrived during the run, so it does not carry over into the
    		// next runnable on this pool thread.
    		Thread.interrupted();
        }
    	
    }
}
