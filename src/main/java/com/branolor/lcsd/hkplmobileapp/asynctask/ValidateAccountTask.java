/*
 * Checks a library account by posting the patron number, HKID and date of birth, with the device
 * date and an access token, as a UTF-8 form to each URL given to execute, and passes the response
 * text to the listener on the UI thread. The constructor stores the patron in the static
 * CommonFunction.CF_libCardNo, reads the device date and then has CF build the access token from
 * this task. Getters and setters expose the values, and the setters change what a later
 * doInBackground posts.
 */
package com.branolor.lcsd.hkplmobileapp.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;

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
import org.apache.http.protocol.HTTP;

public class ValidateAccountTask extends AsyncTask<String, Integer, String> {
    private String patron, HKID, DOB;
    private HttpClient httpClient;
    private ValidateAccountTaskInterface listener;
    private HkplMobileGlob mGlobal;
    public CommonFunction CF = new CommonFunction();


    /**
     * Posted as LoginDate. It is set from CF at construction and can be replaced through
     * setDeviceDate before execution.
     */
    private String DeviceDate;
    public String getDeviceDate() {
        return DeviceDate ;
    }
    public void setDeviceDate(String LoginDate) {
        this.DeviceDate = LoginDate;
    }

    private String AccessToken;
    public String getAccessToken() {
        return AccessToken ;
    }
    public void setAccessToken(String acc) {
        AccessToken = acc;
    }



    /**
     * activity must implement ValidateAccountTaskInterface and its application context must be an
     * HkplMobileGlob, or construction throws.
     */
    public ValidateAccountTask(String patron, String HKID, String DOB, Activity activity, HttpClient httpClient) {
        super();
        this.patron = patron;
        this.HKID = HKID;
        this.DOB = DOB;
        this.listener = (ValidateAccountTaskInterface) activity;
        this.httpClient = httpClient;

        mGlobal = ((HkplMobileGlob) activity.getApplicationContext());
        // Stores patron in a static CommonFunction field, which is visible beyond this task and
        // overwritten by each new task.
        CommonFunction.CF_libCardNo = patron;
        mGlobal = ((HkplMobileGlob) activity.getApplicationContext());
        DeviceDate = CF.CF_GetDeviceDate(mGlobal.MCnt);

        // CF gets the context before CF_GetAccessToken is passed this task. The token is worked out only
        // once, here. Calling setPatron, setHKID or setDOB later leaves AccessToken unchanged
        // unless setAccessToken is also called.
        CF.CF_SetContext(activity);
        AccessToken = CF.CF_GetAccessToken(this);

    }

    public ValidateAccountTaskInterface getListener() {

        return listener;
    }

    /**
     * Replaces the target of onPostExecute, so the result can go to an object other than the
     * activity.
     */
    public void setListener(ValidateAccountTaskInterface listener) {
        this.listener = listener;
    }


    public String getPatron() {
        return patron;
    }

    public void setPatron(String patron) {
        this.patron = patron;
    }

    public String getHKID() {
        return HKID;
    }

    public void setHKID(String HKID) {
        this.HKID = HKID;
    }

    public String getDOB() {
        return DOB;
    }

    public void setDOB(String DOB) {
        this.DOB = DOB;
    }

    @Override
    protected String doInBackground(String... urls) {
        String result="";
        // Each URL gets the same five fields. result keeps the body of the last request that
        // succeeded and stays empty if none does.
        for(int i=0;i<urls.length;i++){
            HttpPost httppost = new HttpPost(urls[i]);
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("patron", patron));
                nameValuePairs.add(new BasicNameValuePair("DOB", DOB));
                nameValuePairs.add(new BasicNameValuePair("HKID", HKID));

                // The device date goes under the LoginDate name, as in the resources-update
                // request.
                nameValuePairs.add(new BasicNameValuePair("LoginDate", DeviceDate));
                nameValuePairs.add(new BasicNameValuePair("AccessToken", AccessToken));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                HttpResponse r_response = httpClient.execute(httppost);

                BufferedReader reader = new BufferedReader(new InputStreamReader(r_response.getEntity().getContent(), "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                try {
                sb.append(reader.readLine() + "\n");
                // Each further line gets "\n" back, so the text ends with a newline.
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                } finally {
                    reader.close();
                }

                result = sb.toString();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch(Exception e){
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread and hands the text to whichever listener is set at that moment.
        listener.onValidateAccountTaskCompleted(result);
    }
}
