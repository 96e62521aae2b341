/*
 * Performs the removal request on a pool thread and reports its outcome through the task. It
 * records the current thread on the task, reports TASK_STARTED, and returns early if the thread
 * was interrupted. Otherwise it posts a UTF-8 form to the task's URL with a Basic Authorization
 * header built from credentials in the listener's cache, the card and device fields, and either
 * one nType and nDate pair or repeated array fields. The response body becomes the result; the
 * finally block reports TASK_FAILED when it is empty and TASK_COMPLETED otherwise, then clears the
 * task's thread.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;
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

public class RemoveNotificationTaskRunnable implements Runnable{

	static final int TASK_STARTED = 0;
	static final int TASK_COMPLETED = TASK_STARTED + 1;
	static final int TASK_FAILED = TASK_COMPLETED + 1;
	
	/**
	 * Stays empty on an early return, on any caught exception before it is set, or on a 401 reply,
	 * and the finally block treats empty as failure.
	 */
	String res = "";
	final RemoveNotificationTask mRemoveApnTokenTask;
	
	
	RemoveNotificationTaskRunnable(RemoveNotificationTask rRemoveApnTokenTask)
	{
		this.mRemoveApnTokenTask = rRemoveApnTokenTask;
	}
	@Override
	public void run() {
		// Lowers this pool thread's priority so the network work competes less with the UI thread.
		android.os.Process
		.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		
		// Recorded before any work so removeRemoveNotificationTask can interrupt this thread.
		mRemoveApnTokenTask.setRemoveNotificationThread(Thread.currentThread());
		
		try
		{
			/*
			 * Stops the Runnable from running if the Thread has been interrupted by another Thread while the
			 * Runnable is waiting to run.
			 */
			mRemoveApnTokenTask.handleTaskState(TASK_STARTED);
			// Also clears the interrupt flag; on this early return res is still empty, so the
			// finally block reports failure.
			if(Thread.interrupted())
			{
				Log.d("debug","thread interrupted");
				return;
			}
			else
			{
				Log.d("debug","thread started");
				mRemoveApnTokenTask.getUrl();
				
				HttpPost httppost = new HttpPost(mRemoveApnTokenTask.getUrl());
				
				HttpClient client = HttpUtils.getNewHttpClient();

				try 
				{
					FileHelper FH = new FileHelper();
					String httpID = "";
					String httpPWD = "";

					// Credentials come from the cache of the listener's Activity; if the listener
					// is neither a Fragment nor an Activity, both stay empty.
					if(mRemoveApnTokenTask.getListener() instanceof Fragment)
					{
						Activity cxt = ((Fragment) mRemoveApnTokenTask.getListener()).getActivity();
						httpID = FH.readCache(cxt,"httpID");
						httpPWD = FH.readCache(cxt, "httpPwd");
					}

					else if(mRemoveApnTokenTask.getListener() instanceof Activity)
					{
						Activity cxt = (Activity) mRemoveApnTokenTask.getListener();
						httpID = FH.readCache(cxt,"httpID");
						httpPWD = FH.readCache(cxt, "httpPwd");
					}
					
					String authen = httpID + ":" + httpPWD;
					
					// NO_WRAP keeps the encoded credentials on one line, as a header value needs.
					httppost.addHeader(
							"Authorization",
							"Basic "
									+ Base64.encodeToString(authen.getBytes(),
											Base64.NO_WRAP));

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("libCardNo", mRemoveApnTokenTask.getLibCardNo()));
					nameValuePairs.add(new BasicNameValuePair("password", mRemoveApnTokenTask.getPassword()));
					nameValuePairs.add(new BasicNameValuePair("apnToken", mRemoveApnTokenTask.getApnToken()));
					nameValuePairs.add(new BasicNameValuePair("macAddress", mRemoveApnTokenTask.getMacAddress()));

					nameValuePairs.add(new BasicNameValuePair("LoginDate",
							mRemoveApnTokenTask.GetDeviceDate()));
					nameValuePairs.add(new BasicNameValuePair("AccessToken",
							mRemoveApnTokenTask.GetAccessToken()));
					
					nameValuePairs.add(new BasicNameValuePair("devicePkey", mRemoveApnTokenTask.getdevicePkey()));
					
					ArrayList<String> nDates = mRemoveApnTokenTask.getnDateList();
					ArrayList<String> nTypes = mRemoveApnTokenTask.getnTypeList();
					
					// A non-null date list selects the multi-removal form; for two entries the
					// fields are nTypeArray, nDateArray, nTypeArray, nDateArray in index order.
					if(nDates != null)
					{
						for(int i = 0; i < nDates.size(); i++)
						{
							String nextDate = nDates.get(i);
							String nextType = nTypes.get(i);
							
							nameValuePairs.add(new BasicNameValuePair("nTypeArray", nextType));
							nameValuePairs.add(new BasicNameValuePair("nDateArray", nextDate));
						}
					}
					else
					{
						nameValuePairs.add(new BasicNameValuePair("nType", mRemoveApnTokenTask.getnType()));
						nameValuePairs.add(new BasicNameValuePair("nDate", mRemoveApnTokenTask.getnDate()));
					}

					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
							"UTF-8"));

					HttpResponse response = client.execute(httppost);


					BufferedReader reader = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent(), "UTF-8"), 8);
					StringBuilder sb = new StringBuilder();
					// With an empty body readLine returns null, which is appended as the text
					// "null", so res is non-empty and the task reports completion.
					sb.append(reader.readLine() + "\n");
					String line = "0";
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					reader.close();

					res = sb.toString();

					// A 401 reply discards the body so the task reports failure; any other status
					// keeps it and counts as completion.
					if (response.getStatusLine().getStatusCode() == 401) {
						
						res = "";
					}

				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Closes this client's connections whether the request succeeded or threw.
					client.getConnectionManager().shutdown();
				}
				
			}
		}
		finally
		{
			// Runs on every path, including the early return, so each run posts exactly one
			// completed or failed message.
			if(res.equals(""))
			{
				// failed
				mRemoveApnTokenTask.handleTaskState(TASK_FAILED);
			}
			else
			{
				// completed
				mRemoveApnTokenTask.setXmlResult(res);
				// The result is stored before the state is posted, so the main thread reads it in
				// onBackgroundTaskCompleted.
				mRemoveApnTokenTask.handleTaskState(TASK_COMPLETED);
			}
			// Clears the recorded thread and any pending interrupt so this pooled thread starts
			// its next runnable uninterrupted.
			mRemoveApnTokenTask.setRemoveNotificationThread(null);
			Thread.interrupted();
		}
		
		
	}
	
}
