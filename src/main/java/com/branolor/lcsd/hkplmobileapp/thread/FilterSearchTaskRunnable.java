/*
 * Performs one filter search over HTTP on a pool thread and reports the outcome through its
 * FilterSearchTask. run records the worker thread on the task and reports a start. It then POSTs a
 * form body built from the task's filter lists, language and page, with Basic credentials read
 * from the listener's cache, and reads the reply into result. The finally block reports an empty
 * result as a failure and a non-empty one as a completion. It then clears the thread reference and
 * any interrupt flag before the pool thread moves on.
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
import java.io.InputStream;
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

public class FilterSearchTaskRunnable implements Runnable {
    /** Result **/
    String result = "";

    static final int TASK_STARTED = 0;

    static final int TASK_COMPLETED = 1;

    static final int TASK_FAILED = 2;

    final FilterSearchTask mFilterSearchTask;

    FilterSearchTaskRunnable(FilterSearchTask filterSearchTask) {
        mFilterSearchTask = filterSearchTask;
    }

    @Override
    public void run() {
        // Lowers the pool thread's priority so the network work competes less with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // Set before any work begins, so removeFilterSearchTask can find and interrupt this thread
        // while the request runs.
        mFilterSearchTask.setFilterSearchThread(Thread.currentThread());

        try {
            mFilterSearchTask.handleTaskState(TASK_STARTED);

            // Thread.interrupted clears the flag while testing it. Returning here still runs the
            // finally block, where the empty result reports TASK_FAILED.
            if (Thread.interrupted()) {
                Log.d("debug","thread interrupted");
                return;
            }

            Log.d("debug","thread started");

            // Initialize the request command
            HttpPost getrequest;
            getrequest = new HttpPost(mFilterSearchTask.getUrl());

            String id = "";
            String pw = "";
            HttpClient Client = HttpUtils.getNewHttpClient();
            try
            {
                FileHelper fileHelper = new FileHelper();
                // Credentials come from the cache of the listener's Activity. If the listener is
                // neither a Fragment nor an Activity, id and pw stay empty and only the colon is
                // encoded.
                if(mFilterSearchTask.getListener() instanceof Fragment){
                    Activity activity = ((Fragment)mFilterSearchTask.getListener()).getActivity() ;
                    id = fileHelper.readCache(activity,"httpID");
                    pw = fileHelper.readCache(activity,"httpPwd");
                }else if(mFilterSearchTask.getListener() instanceof Activity){
                    Activity activity = (Activity) mFilterSearchTask.getListener();
                    id = fileHelper.readCache(activity,"httpID");
                    pw = fileHelper.readCache(activity,"httpPwd");
                }
                String authString = id + ":" + pw;
                // NO_WRAP keeps line breaks out of the encoded value, because a header value
                // cannot contain them.
                String authStringEnc = Base64.encodeToString(authString.getBytes(),Base64.NO_WRAP);
                getrequest.addHeader("Authorization", "Basic " + authStringEnc);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                // Every filter value is sent under the same field name filterLink, in this order:
                // sorting, publication year, language, publication place, format, library, item
                // class, removed terms, then custom links.
                for(int i = 0; i < mFilterSearchTask.getSorting().size(); i++){
                    nameValuePairs.add(new BasicNameValuePair("filterLink", mFilterSearchTask.getSorting().get(i)));
                }

                for(int i = 0; i < mFilterSearchTask.getPublicationYear().size(); i++){
                    nameValuePairs.add(new BasicNameValuePair("filterLink", mFilterSearchTask.getPublicationYear().get(i)));
                }

                for(int i = 0; i < mFilterSearchTask.getLanguage().size(); i++){
                    nameValuePairs.add(new BasicNameValuePair("filterLink", mFilterSearchTask.getLanguage().get(i)));
                }

                for(int i = 0; i < mFilterSearchTask.getPulicationPlace().size(); i++){
                    nameValuePairs.add(new BasicNameValuePair("filterLink", mFilterSearchTask.getPulicationPlace().get(i)));
                }

                for(int i = 0; i < mFilterSearchTask.getFormat().size(); i++){
                    nameValuePairs.add(new BasicNameValuePair("filterLink", mFilterSearchTask.getFormat().get(i)));
                }

                for(int i = 0; i < mFilterSearchTask.getLibrary().size(); i++){
                    nameValuePairs.add(new BasicNameValuePair("filterLink", mFilterSearchTask.getLibrary().get(i)));
                }

                for(int i = 0; i < mFilterSearchTask.getItemClass().size(); i++){
                    nameValuePairs.add(new BasicNameValuePair("filterLink", mFilterSearchTask.getItemClass().get(i)));
                }

                for(int i = 0; i < mFilterSearchTask.getRemoveTerm().size(); i++){
                    nameValuePairs.add(new BasicNameValuePair("filterLink", mFilterSearchTask.getRemoveTerm().get(i)));
                }

                for(int i = 0; i < mFilterSearchTask.getCustomLinks().size(); i++){
                    nameValuePairs.add(new BasicNameValuePair("filterLink", mFilterSearchTask.getCustomLinks().get(i)));
                }

                // The current URL is added as one more filterLink only when every list except
                // sorting and custom links is empty and the URL is not blank. Example: one sorting
                // entry, all other lists empty and a current URL "u" give two filterLink fields,
                // the sorting entry and then "u".
                if(mFilterSearchTask.getPublicationYear().size() == 0 && mFilterSearchTask.getLanguage().size() == 0 && mFilterSearchTask.getPulicationPlace().size() == 0 && mFilterSearchTask.getFormat().size() == 0 && mFilterSearchTask.getLibrary().size() == 0 && mFilterSearchTask.getItemClass().size() == 0 && mFilterSearchTask.getRemoveTerm().size() == 0 && !mFilterSearchTask.getCurrentUrl().equals("")){
                    nameValuePairs.add(new BasicNameValuePair("filterLink", mFilterSearchTask.getCurrentUrl()));
                }

                nameValuePairs.add(new BasicNameValuePair("language", mFilterSearchTask.getSystemLanguage()));

                nameValuePairs.add(new BasicNameValuePair("page", new String("" + mFilterSearchTask.getPage())));

                getrequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                //executing the request
                HttpResponse response;
                response = Client.execute(getrequest);

                //getting content from the request
                final org.apache.http.HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();

                // Get the response body
                BufferedReader input = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                StringBuilder builder = new StringBuilder();
                String line = null;
                // The first line is read outside the loop, but both paths append a newline. Lines
                // "a" and "b" therefore become "a\nb\n", and an empty body leaves result empty.
                try {
                    line = input.readLine();
                    if (line != null) {
                        builder.append(line + "\n");
                    }
                    while ((line = input.readLine()) != null) {
                        builder.append(line + "\n");
                    }
                } finally {
                    // Closes the reader, and the stream beneath it, even if a read throws.
                    input.close();
                }
                result = builder.toString();

                // An error status (401, 404, 500...) clears the body already read, so the finally
                // block reports TASK_FAILED.
                if(response.getStatusLine().getStatusCode() >= 400){
                    result = "";
                }

            }
            catch (ClientProtocolException e)
            {
                // Exceptions are printed and swallowed. result is assigned only after the whole
                // body is read, so a failure before that point leaves it empty and the task is
                // reported as failed.
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        } finally {
            if(result.equals("")){
                mFilterSearchTask.handleTaskState(TASK_FAILED);
            }
            else{
                // The result is stored before TASK_COMPLETED is posted, because the main-thread
                // callback reads it when the message arrives.
                mFilterSearchTask.setXmlResult(result);
                mFilterSearchTask.handleTaskState(TASK_COMPLETED);
            }

            // Cleared so that a later interrupt aimed at this task does not hit the pool thread
            // while it runs other work.
            mFilterSearchTask.setFilterSearchThread(null);

            // Clears an interrupt that arrived during the request so that it does not carry into
            // the next runnable on this thread.
            Thread.interrupted();
        }
    }
}
