/*
 * Downloads one image on a background thread and writes it to a file through the listener's
 * Activity. run() records its thread on the ImageTask and reports TASK_STARTED. Unless the thread
 * was interrupted, it sends an HTTP GET with Basic credentials read from the "httpID" and
 * "httpPwd" cache entries, and keeps the response body stream in is. The finally block decides the
 * outcome from is alone: null reports TASK_FAILED; otherwise the stream is passed to the task and
 * written to a file named by the task's image name, then TASK_COMPLETED is reported.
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class ImageTaskRunnable implements Runnable {

	static final int TASK_STARTED = 0;
	static final int TASK_COMPLETED = 1;
	static final int TASK_FAILED = 2;

	final ImageTask mImageTask;

	String result = "";
	/**
	 * Stays null on interrupt, on any caught exception and on an error reply, and the finally block
	 * reports each of these as TASK_FAILED.
	 */
	InputStream is = null;

	ImageTaskRunnable(ImageTask imageTask) {
		this.mImageTask = imageTask;
	}

	@Override
	public void run() {
		// run the download at background priority
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		// Set before any work and cleared in the finally block, so the task refers to this thread
		// only while run() is active.
		mImageTask.setImageThread(Thread.currentThread());

		try {
			mImageTask.handleTaskState(TASK_STARTED);

			// skip the download if the thread has been interrupted
			if (Thread.interrupted()) {
				Log.d("debug", "thread interrupted");
			} else {
				Log.d("debug", "thread started");

				// set up the image request
				HttpGet httppost = new HttpGet(mImageTask.getImageUrl().replace(" ", ""));

				HttpClient httpClient = HttpUtils.getNewHttpClient();

				try {

					String strusername = "";
					String strpassword = "";
					// If the listener is neither a Fragment nor an Activity, both strings stay
					// empty and the header is still sent.
					if (mImageTask.getListener() instanceof Fragment) {

						FileHelper fileHelper = new FileHelper();
						Fragment f = (Fragment) mImageTask.getListener();
						FragmentActivity activity = f.getActivity();
						strusername = fileHelper.readCache(activity, "httpID");
						strpassword = fileHelper.readCache(activity, "httpPwd");
					} else if (mImageTask.getListener() instanceof Activity) {
						FileHelper fileHelper = new FileHelper();
						Activity activity = (Activity) mImageTask.getListener();
						strusername = fileHelper.readCache(activity, "httpID");
						strpassword = fileHelper.readCache(activity, "httpPwd");
					}

					String authString = strusername + ":" + strpassword;
					// NO_WRAP keeps the Base64 text on one line, which a header value needs.
					final String base64EncodedUsernameAndPassword = Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);
					httppost.addHeader("Authorization", "Basic " + base64EncodedUsernameAndPassword);

					HttpResponse response = httpClient.execute(httppost);
					HttpEntity httpEntity = response.getEntity();

					is = httpEntity.getContent();
					// An error reply counts as failure even though its body stream was obtained.
					if (response.getStatusLine().getStatusCode() >= 400) {
						InputStream errorStream = is;
						is = null;
						if (errorStream != null) {
							errorStream.close();
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} finally {

			if (is == null) {
				mImageTask.handleTaskState(TASK_FAILED);
			} else {
				mImageTask.setIs(is);
				writeImageToCache(mImageTask);
				mImageTask.handleTaskState(TASK_COMPLETED);
			}

			// release the task's reference to this thread
			mImageTask.setImageThread(null);

			// Clears any interrupt that arrived during the download, so the interrupted flag does
			// not carry over to whatever this thread runs next.
			Thread.interrupted();
		}
	}

	/**
	 * A listener that is not an Activity is cast to Fragment, and its getActivity() supplies the
	 * context for the file write.
	 */
	private void writeImageToCache(ImageTask mImageTask) {

		FileHelper f = new FileHelper();
		if (mImageTask.getListener() instanceof Activity)
			f.writeBinaryToFile(((Activity) mImageTask.getListener()), mImageTask.getImageName(), is);
		else {
			Fragment frag = (Fragment) mImageTask.getListener();
			Activity activity = frag.getActivity();
			f.writeBinaryToFile(activity, mImageTask.getImageName(), is);
		}
	}
}
