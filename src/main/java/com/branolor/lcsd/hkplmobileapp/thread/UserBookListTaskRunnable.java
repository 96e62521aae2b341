/*
 * Fetches one page of a user's book list as a form POST on a pool thread and reports the outcome
 * to its task. It records its thread, posts a started state, and sends the task's fkey, page and
 * language plus a fixed list type, using Basic credentials read from cache. The response body is
 * read into res. The finally block reports an empty res as a failure; otherwise it stores the text
 * on the task and reports completion, then clears the thread reference and the interrupt flag.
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

public class UserBookListTaskRunnable implements Runnable {
	/**
	 * Starts empty; still being empty at the end means the run failed.
	 */
	String res;
	
	static final int TASK_STARTED = 0;
    static final int TASK_COMPLETED = 1;
    static final int TASK_FAILED = 2;
    final UserBookListTask mUserBookListTask;

    UserBookListTaskRunnable(UserBookListTask userBookListTask) {
        this.mUserBookListTask = userBookListTask;
        res = "";
    }

    @Override
	public void run() {
    	
    	Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    	// Set first, so a cancel that arrives now can interrupt this thread.
    	mUserBookListTask.setUserBookListThread(Thread.currentThread());
    	
    	try {
    		mUserBookListTask.handleTaskState(TASK_STARTED);
            // interrupted() clears the flag; returning here still runs the finally block, which
            // reports failure while res is empty.
            if (Thread.interrupted()) {
            	Log.d("debug", "thread interrupted");
					return;
            }
        	Log.d("debug", "thread started");
            HttpPost httppost = null;
            HttpClient httpclient = null;
            httppost = new HttpPost(mUserBookListTask.getUrl());
        	httpclient = HttpUtils.getNewHttpClient();
            
        	try {
				
	            String httpID = "";
	            String httpPwd = "";
	            
	            FileHelper fileHelper = new FileHelper();
	            // The host activity supplies the cached credentials; other listener types send
	            // empty ones.
	            if (mUserBookListTask.getListener() instanceof Fragment) {
					Fragment fragment = (Fragment) mUserBookListTask.getListener();
					FragmentActivity fragmentActivity = fragment.getActivity();
					httpID = fileHelper.readCache(fragmentActivity, "httpID");
					httpPwd = fileHelper.readCache(fragmentActivity, "httpPwd");
				}else if (mUserBookListTask.getListener() instanceof Activity) {
					Activity activity = (Activity) mUserBookListTask.getListener();
					httpID = fileHelper.readCache(activity, "httpID");
					httpPwd = fileHelper.readCache(activity, "httpPwd");
				}
				
				httppost.addHeader("Authorization", "Basic " + Base64.encodeToString((httpID + ":" + httpPwd).getBytes(), Base64.NO_WRAP));
	            
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	            nameValuePairs.add(new BasicNameValuePair("fkey", mUserBookListTask.getFkey()));
	            // The page number is sent as decimal text; for example, page 3 is sent as "3".
	            nameValuePairs.add(new BasicNameValuePair("page", ""+mUserBookListTask.getPage()));
	            nameValuePairs.add(new BasicNameValuePair("language", mUserBookListTask.getLanguage()));
	            // listType is fixed at "BL" for every request from this runnable.
	            nameValuePairs.add(new BasicNameValuePair("listType", "BL"));
	 
	            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
	            // 取得HTTP response 
	            HttpResponse httpResponse = httpclient.execute(httppost);
	            // 取出回應字串
	            	
	            BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(httpResponse.getEntity()
								.getContent(), "UTF-8"), 8); // 数据流服务器获取数据
		
				StringBuilder sb = new StringBuilder();
				try {
				// The first line is read outside the loop but appended the same way, so a two-line
				// body a, b gives "a\nb\n", and an empty body leaves res empty.
				String line = bufferedReader.readLine();
				if (line != null) sb.append(line + "\n");
				while ((line = bufferedReader.readLine()) != null)
					sb.append(line + "\n");
				} finally {
				bufferedReader.close();
				}
				res = sb.toString();

	            // A 401 clears the body, which makes the run a failure.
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
    			mUserBookListTask.handleTaskState(TASK_FAILED);
    		}else{
    			// Stored before COMPLETED is posted, because the main-thread callback reads
    			// xmlResult.
    			mUserBookListTask.setXmlResult(res);
    			mUserBookListTask.handleTaskState(TASK_COMPLETED);
    		}
    		mUserBookListTask.setUserBookListThread(null);
    		// Clears an interrupt that arrived mid-run, so the next runnable on this pool thread
    		// does not see it.
    		Thread.interrupted();
        }
    	
    }
}
