/*
 * Downloads one news image on a pool thread and writes it to a file through FileHelper. run sends
 * a GET to the task's image url with Basic credentials read from the listener's activity cache,
 * and keeps the response stream only for a 2xx status. Its finally block either writes the stream
 * to a file named after the news code and reports completed, or reports failed when no stream was
 * kept.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.branolor.lcsd.hkplmobileapp.common.FileHelper;
import com.branolor.lcsd.hkplmobileapp.network.HttpUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class NewsImageTaskRunnable implements Runnable{

	static final int TASK_STARTED = 0;
    static final int TASK_COMPLETED = 1;
    static final int TASK_FAILED = 2;
    
    final NewsImageTask mNewsImageTask;
	
	String res = "";
	
	InputStream is = null;
	
    NewsImageTaskRunnable(NewsImageTask task) {
        mNewsImageTask = task;
    }
    
	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
	
        mNewsImageTask.setNewsImageThread(Thread.currentThread());
        
		try {
            mNewsImageTask.handleTaskState(TASK_STARTED);
            
            // Checking also clears the flag. If it was set, no request is sent, is stays null and
            // the task is reported failed.
            if (Thread.interrupted() == true){
            	Log.d("debug", "thread interrupted");
            }
            else {
            	Log.d("debug", "thread started");
            	
            	HttpGet httpget = new HttpGet(mNewsImageTask.getImageUrl());
            	
            	HttpClient httpClient = HttpUtils.getNewHttpClient();
            	try {
						
						FileHelper fh = new FileHelper();
						
						String httpID ;
						String httpPwd;
						
						// Credentials come from the listener's activity; a listener that is
						// neither kind gets empty ones, so only ":" is encoded.
						if (mNewsImageTask.getListener() instanceof Fragment) {
							FragmentActivity f = ((Fragment) mNewsImageTask.getListener()).getActivity();

							httpID = fh.readCache(f, "httpID");
							httpPwd = fh.readCache(f, "httpPwd");
						}else if (mNewsImageTask.getListener() instanceof Activity) {
							Activity a = (Activity) mNewsImageTask.getListener();
							
							httpID =  fh.readCache(a, "httpID");
							httpPwd =  fh.readCache(a, "httpPwd");
						}else{
							httpID = "";
							httpPwd = "";
						}
						
						String httpConcatStr = httpID + ":" + httpPwd;
						// NO_WRAP keeps a trailing line break out of the header value.
						String encodedStr = Base64.encodeToString(httpConcatStr.getBytes(), Base64.NO_WRAP);

						httpget.addHeader("Authorization", "Basic " + encodedStr);
						HttpResponse response = httpClient.execute(httpget);

						this.is = response.getEntity().getContent();

						// A non-2xx response counts as a failure and leaves nothing cached.
						int statusCode = response.getStatusLine().getStatusCode();
						if(statusCode < 200 || statusCode >= 300){
							// The stream is nulled before closing, so the finally block treats
							// this as a failure even if close throws.
							InputStream body = is;
							is = null;
							body.close();
						}
							

            	} catch (ClientProtocolException e1) {
            		e1.printStackTrace();
            	} catch (IOException e1) {
            		e1.printStackTrace();
            	} catch (Exception e1) {
            		e1.printStackTrace();
            	}
			}
            
        } finally {
			// Runs on every path; is stays null after an exception, an error status or an early interrupt.
			if (null == is) {
				mNewsImageTask.handleTaskState(TASK_FAILED);
			} else {
                // The file is written and the stream closed before completed is posted, so the
                // file is finished when the listener's callback runs.
                mNewsImageTask.setIs(is);
                writeImageToCache(mNewsImageTask);
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
				mNewsImageTask.handleTaskState(TASK_COMPLETED);
			}
            
            mNewsImageTask.setNewsImageThread(null);
            
            // Resets the thread to "no thread"
            Thread.interrupted();
        }
    }

	/**
	 * The task's constructors set the listener only from an Activity or a Fragment. Anything that
	 * is not an Activity is therefore cast to a Fragment, and its hosting activity is used.
	 */
	private void writeImageToCache(NewsImageTask task) {
		FileHelper fh = new FileHelper();
		
		NewsImageTaskInterface listener = task.getListener();
		
		Activity activity;
		if (listener instanceof Activity) {
			activity = (Activity) listener;
		} else {
			activity = ((Fragment) listener).getActivity();
		}
		
		// The file name is "news" followed by the news code; for example, code 12 gives "news12".
		fh.writeBinaryToFile(activity, "news" + task.getNews().getNewsCode(), is);
	}
	
}
