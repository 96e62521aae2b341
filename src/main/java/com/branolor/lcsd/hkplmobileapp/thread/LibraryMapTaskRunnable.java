package com.branolor.lcsd.hkplmobileapp.thread;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.common.FileHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.network.HttpUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Runs on a pool thread and posts lastUpdateDate to the task's URL, then unpacks the zip response
 * into the app's files directory. On success it reports the marker "success" rather than file
 * contents.
 */
public class LibraryMapTaskRunnable implements Runnable {

    final static int TASK_STARTED = 0;
    final static int TASK_COMPLETED = 1;
    final static int TASK_FAILED = 2;

    final LibraryMapTask mLibraryMapTask;
    /**
     * An empty string means failure. The finally block reports TASK_FAILED while result is still
     * "", including after an interrupt or a caught exception.
     */
    String result = "";

    LibraryMapTaskRunnable(LibraryMapTask task) {
        mLibraryMapTask = task;
    }

    /*
     * Downloads the library map archive, unpacks it into the app's files directory and
     * reports the outcome to the LibraryMapTask.
     */
    @Override
    public void run() {

        // Runs the download at background priority
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        /*
         * Stores the current Thread in the LibraryMapTask instance, so that the instance
         * can interrupt the Thread.
         */
        mLibraryMapTask.setLibraryMapThread(Thread.currentThread());

        try {

			/*
             * Calls the LibraryMapTask implementation of handleState() to set the state for
			 * this Runnable
			 */
            mLibraryMapTask.handleTaskState(TASK_STARTED);

            // interrupted() clears the flag as it tests it. An interrupt before this point skips
            // the download and ends as TASK_FAILED.
            if (Thread.interrupted()) {
                Log.d("debug", "thread interrupted");
            } else {

                Log.d("debug", "thread started");

                //Create a http post for fetching the library map
                HttpPost httppost = new HttpPost(mLibraryMapTask.getUrl());
                HttpClient httpclient = HttpUtils.getNewHttpClient();
                HttpResponse response;
                Activity mainActivity;
                // The listener is either an Activity or a Fragment. For a Fragment, its host
                // Activity supplies the files directory and preferences.
                if(mLibraryMapTask.getListener() instanceof Activity) {
                    mainActivity = (Activity)mLibraryMapTask.getListener();
                }else {
                    mainActivity = ((Fragment)mLibraryMapTask.getListener()).getActivity();
                }

                try {
                    //Setup Post Content
                    FileHelper fileHelper = new FileHelper();
                    String userHttpID = "";
                    String userHttpPwd = "";

                    if(mLibraryMapTask.getListener() instanceof Fragment) {
                        Activity listenerActivity = ((Fragment)mLibraryMapTask.getListener()).getActivity();
                        userHttpID = fileHelper.readCache(listenerActivity, "httpID");
                        userHttpPwd = fileHelper.readCache(listenerActivity, "httpPwd");
                    }else if(mLibraryMapTask.getListener() instanceof Activity){
                        Activity listenerActivity = (Activity)mLibraryMapTask.getListener();
                        userHttpID = fileHelper.readCache(listenerActivity, "httpID");
                        userHttpPwd = fileHelper.readCache(listenerActivity, "httpPwd");
                    }

                    // Basic credentials come from the cached httpID and httpPwd joined by a colon.
                    // NO_WRAP keeps the Base64 text on one line.
                    httppost.addHeader("Authorization", "Basic " + Base64.encodeToString((userHttpID+":"+userHttpPwd).getBytes(),
                            Base64.NO_WRAP));

                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // Sent as a UTF-8 url-encoded form field.
                    params.add(new BasicNameValuePair("lastUpdateDate", mLibraryMapTask.getLastUpdateDate()));
                    httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

                    //Execute Post to get Result
                    response = httpclient.execute(httppost);

                    // The status is checked before the body is saved or extracted, so an error
                    // answer leaves the local files as they were. An empty result reports failure.
                    StatusLine statusLine = response.getStatusLine();
                    int statusCode = statusLine.getStatusCode();
                    //Handling error
                    if (statusCode >= 400) {
                        return;
                    }

                    // Stored as templibmap.zip; the File below must use the same name.
                    fileHelper.writeBinaryToFile(mainActivity, "templibmap.zip", response.getEntity().getContent());

                    File tempFile = new File(mainActivity.getFilesDir(), "templibmap.zip");
                    ZipFile zipFile = null;
                    try {
                    zipFile = new ZipFile(tempFile);
                    Enumeration entries = zipFile.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = (ZipEntry)entries.nextElement();
                        String entryName = entry.getName();
                        // Every entry other than datetimefile.txt is written under its own name to
                        // private storage, replacing any existing file.
                        if(!entryName.equals("datetimefile.txt")) {
                            Log.d("UnZip", "Extracting file: " + entryName);
                            copyInputStream(zipFile.getInputStream(entry), mainActivity.openFileOutput(entryName, Activity.MODE_PRIVATE));
                        }else {
                            // Only the first line is kept, as libMapLastUpdateDate in the "app"
                            // preferences. An empty entry leaves the stored date unchanged.
                            BufferedReader br = new BufferedReader(new InputStreamReader(zipFile.getInputStream(entry)));
                            String dateTimeString = br.readLine();
                            if(dateTimeString != null) {
                                SharedPreferencesHelper sph = new SharedPreferencesHelper();
                                SharedPreferences.Editor ed = mainActivity.getSharedPreferences("app", Activity.MODE_PRIVATE).edit();
                                ed.putString("libMapLastUpdateDate", dateTimeString);
                                ed.commit();
                            }
                        }
                    }
                    Log.d("Unzip", "Unzip Finished.");
                    } finally {
                        // The archive is closed before its temporary file is deleted.
                        try {
                            if (zipFile != null) zipFile.close();
                        } finally {
                            tempFile.delete();
                        }
                    }

                    // Any non-empty value makes the finally block report completion; listeners
                    // receive this marker.
                    result = "success";

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {

			/*
             * Stores the result in the LibraryMapTask instance.
			 */
            if(result.equals("")){
                // Both branches release the thread reference and clear any pending interrupt, so
                // neither carries over to the next Runnable on this pooled thread.
                mLibraryMapTask.handleTaskState(TASK_FAILED);
                // Sets the Thread in the LibraryMapTask instance to null, releasing the Thread
                mLibraryMapTask.setLibraryMapThread(null);

                // Clears the Thread's interrupt flag
                Thread.interrupted();
            }else{
                // The result is stored before TASK_COMPLETED so the main-thread callback can read
                // it.
                mLibraryMapTask.setXmlResult(result);
                mLibraryMapTask.handleTaskState(TASK_COMPLETED);
                // Sets the Thread in the LibraryMapTask instance to null, releasing the Thread
                mLibraryMapTask.setLibraryMapThread(null);

                // Clears the Thread's interrupt flag
                Thread.interrupted();
            }
        }

    }

    /**
     * copy input to output stream and close both
     */
    public static final void copyInputStream(InputStream in, OutputStream out)
            throws IOException
    {
        // Copies in 1024-byte chunks until read returns -1. Both streams are closed once the copy
        // finishes or fails.
        byte[] buffer = new byte[1024];
        int len;

        try {
            while((len = in.read(buffer)) >= 0)
                out.write(buffer, 0, len);
        } finally {
            try {
                in.close();
            } finally {
                out.close();
            }
        }
    }

}
