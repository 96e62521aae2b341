/*
 * Downloads a zipped set of library-information files on a pool thread and reports the outcome to
 * its LibraryInformationTask. The run posts the stored last update date with a Basic Authorization
 * header built from the cached "httpID" and "httpPwd" values, saves the response body as a
 * temporary archive and extracts its entries into private app files. The datetimefile.txt entry is
 * stored in preferences instead, and descriptor.xml is then read back as the result. The thread is
 * registered on the task before any work and cleared in the finally block, so the task can
 * interrupt it only while it runs.
 */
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

public class LibraryInformationTaskRunnable implements Runnable {

    /**
     * State codes passed to handleTaskState: 0 when the run begins, then exactly one of 1 or 2
     * from the finally block.
     */
    final static int TASK_STARTED = 0;
    final static int TASK_COMPLETED = 1;
    final static int TASK_FAILED = 2;

    final LibraryInformationTask mLibraryInformationTask;
    /**
     * An empty string means failure in the finally block, and only the descriptor.xml read assigns
     * it anything else.
     */
    String result = "";

    LibraryInformationTaskRunnable(LibraryInformationTask task) {
        mLibraryInformationTask = task;
    }

    /*
     * Downloads the library information archive, unpacks it into the app's files directory and
     * reports the outcome to the LibraryInformationTask.
     */
    @Override
    public void run() {

        // Runs the download at background priority
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        /*
         * Stores the current Thread in the LibraryInformationTask instance, so that the instance
         * can interrupt the Thread.
         */
        mLibraryInformationTask.setLibraryInformationThread(Thread.currentThread());

        // The finally block reports the final state and releases the thread even after an early
        // return or an exception.
        try {

			/*
             * Calls the LibraryInformationTask implementation of handleState() to set the state for
			 * this Runnable
			 */
            mLibraryInformationTask.handleTaskState(TASK_STARTED);

            // Thread.interrupted() also clears the flag, so an interrupt before the start skips
            // the request, leaves result empty and ends in TASK_FAILED.
            if (Thread.interrupted()) {
                Log.d("debug", "thread interrupted");
            } else {

                Log.d("debug", "thread started");

                //Create a http post for fetching library info
                HttpPost httppost = new HttpPost(mLibraryInformationTask.getUrl());
                HttpClient httpclient = HttpUtils.getNewHttpClient();
                HttpResponse response;
                Activity mainActivity;
                if(mLibraryInformationTask.getListener() instanceof Activity) {
                    mainActivity = (Activity)mLibraryInformationTask.getListener();
                }else {
                    mainActivity = ((Fragment)mLibraryInformationTask.getListener()).getActivity();
                }

                try {
                    //Setup Post Content
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // The date goes as a UTF-8 form field named lastUpdateDate.
                    params.add(new BasicNameValuePair("lastUpdateDate", mLibraryInformationTask.getLastUpdateDate()));
                    httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

                    FileHelper fileHelper = new FileHelper();
                    String userHttpID = "";
                    String userHttpPwd = "";

                    // A listener that is neither a Fragment nor an Activity leaves both values
                    // empty, so the header still goes out, encoding only ":".
                    if(mLibraryInformationTask.getListener() instanceof Fragment) {
                        Activity listenerActivity = ((Fragment)mLibraryInformationTask.getListener()).getActivity();
                        userHttpID = fileHelper.readCache(listenerActivity, "httpID");
                        userHttpPwd = fileHelper.readCache(listenerActivity, "httpPwd");
                    }else if(mLibraryInformationTask.getListener() instanceof Activity){
                        Activity listenerActivity = (Activity)mLibraryInformationTask.getListener();
                        userHttpID = fileHelper.readCache(listenerActivity, "httpID");
                        userHttpPwd = fileHelper.readCache(listenerActivity, "httpPwd");
                    }

                    // NO_WRAP keeps the encoded credentials on one line, since a header value
                    // can't carry the line break that the default flag appends.
                    httppost.addHeader("Authorization", "Basic " + Base64.encodeToString((userHttpID + ":" + userHttpPwd).getBytes(),
                            Base64.NO_WRAP));

                    //Execute Post to get Result
                    response = httpclient.execute(httppost);

                    // The status is checked before the body is saved or extracted, so an error
                    // answer leaves the local files as they were. An empty result turns the run
                    // into TASK_FAILED.
                    StatusLine statusLine = response.getStatusLine();
                    int statusCode = statusLine.getStatusCode();
                    //Handling error
                    if (statusCode == 401 || statusCode >= 400) {
                        result = "";
                        return;
                    }

                        // The archive is opened by the same name under getFilesDir() just below,
                        // so the two names must stay equal.
                        fileHelper.writeBinaryToFile(mainActivity, "templibinfo.zip", response.getEntity().getContent());

                    File tempFile = new File(mainActivity.getFilesDir(), "templibinfo.zip");
                    ZipFile zipFile = null;
                    try {
                    zipFile = new ZipFile(tempFile);
                    Enumeration entries = zipFile.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = (ZipEntry)entries.nextElement();
                        String entryName = entry.getName();
                        if(!entryName.equals("datetimefile.txt")) {
                            Log.d("UnZip", "Extracting file: " + entryName);
                            // MODE_PRIVATE replaces any existing file of the same name. An entry
                            // name with a path separator makes openFileOutput throw, which stops
                            // extraction partway, leaving the earlier entries written and the run
                            // failed.
                            copyInputStream(zipFile.getInputStream(entry), mainActivity.openFileOutput(entryName, Activity.MODE_PRIVATE));
                        }else {
                            BufferedReader br = new BufferedReader(new InputStreamReader(zipFile.getInputStream(entry)));
                            // Only the first line is kept, and it is written under
                            // libInfoLastUpdateDate with commit, which writes synchronously.
                            String dateTimeString = br.readLine();
                            if(dateTimeString != null) {
                                SharedPreferencesHelper sph = new SharedPreferencesHelper();
                                SharedPreferences.Editor ed = mainActivity.getSharedPreferences("app", Activity.MODE_PRIVATE).edit();
                                ed.putString("libInfoLastUpdateDate", dateTimeString);
                                ed.commit();
                            }
                        }
                    }
                    Log.d("Unzip", "Unzip Finished.");
                    } finally {
                        // The archive is closed before the temporary file is deleted, and the
                        // delete runs even if close throws.
                        try {
                            if (zipFile != null) zipFile.close();
                        } finally {
                            tempFile.delete();
                        }
                    }

                    // descriptor.xml is expected among the extracted entries. If this read gives
                    // an empty string, the run still ends in TASK_FAILED.
                    result = fileHelper.readCache(mainActivity, "descriptor.xml");

                } catch (ClientProtocolException e) {
                    // Exceptions are only printed; result is still empty at this point, so each of
                    // these paths ends in TASK_FAILED.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {

			/*
             * Stores the result in the LibraryInformationTask instance.
			 */
            if(result.equals("")){
                mLibraryInformationTask.handleTaskState(TASK_FAILED);
            }else{
                // The result is stored before the completed state is reported, so whatever handles
                // that state can already read it.
                mLibraryInformationTask.setDescriptorXmlResult(result);
                mLibraryInformationTask.handleTaskState(TASK_COMPLETED);
            }

            // Sets the Thread in the LibraryInformationTask instance to null, releasing the Thread
            mLibraryInformationTask.setLibraryInformationThread(null);

            // Clears the Thread's interrupt flag
            Thread.interrupted();

        }

    }

    /**
     * copy input to output stream and close both
     */
    public static final void copyInputStream(InputStream in, OutputStream out)
            throws IOException
    {
        // One copy loop serves every extraction; both streams are closed even when the copy fails.
        LibraryMapTaskRunnable.copyInputStream(in, out);
    }

}
