/*
 * Sends the device's stored update dates, identifiers, settings and build details as a UTF-8 form
 * POST to each URL given to execute, and hands the response text to a listener on the UI thread.
 * Each constructor copies the values, picks the listener, reads the device date and then has CF
 * compute an access token from this task through its getters, so those getters must already return
 * their final values. doInBackground reads only fields set at construction. onPostExecute passes
 * its result to the listener.
 */
package com.branolor.lcsd.hkplmobileapp.asynctask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import androidx.fragment.app.Fragment;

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

public class GetResourcesUpdateTask extends AsyncTask<String, Integer, String> {
    /**
     * Each value is posted as a form field of the same name and is set only in the constructors.
     */
    private String newsLastUpdateDate, libInfoLastUpdateDate, libMapLastUpdateDate, termsAndConditionslastUpdateDate, androidMacAddr, apnToken, libNewsNotfSetting, language, isFirstTime, libNewsLastUpdateDate;
    /**
     * Supplied by the caller and used for every request. This task never creates or closes it.
     */
    private HttpClient httpClient;
    /**
     * Receives the result in onPostExecute. It is the fragment or activity passed in, cast at
     * construction.
     */
    private GetResourcesUpdateTaskInterface listener;
    private HkplMobileGlob mGlobal;
    public CommonFunction CF = new CommonFunction();
    public Context g_Context;
    /**
     * Device date from CF, read once at construction. It is posted as LoginDate and returned by
     * GetDeviceDate.
     */
    private String LoginDate;
    /**
     * Token that CF computes from this task at construction, posted as AccessToken.
     */
    private String AccessToken;

    private String devicePkey;
    private String deviceAppVersion;

    /**
     * Calls back to frag, while activity supplies the application object and CF's context. frag
     * must implement GetResourcesUpdateTaskInterface or the cast throws ClassCastException, and
     * the application context must be an HkplMobileGlob.
     */
    public GetResourcesUpdateTask(String newsLastUpdateDate, String libInfoLastUpdateDate, String libMapLastUpdateDate, String termsAndConditionslastUpdateDate, String androidMacAddr, String apnToken, String libNewsNotfSetting, String language, String isFirstTime, String libNewsLastUpdateDate, HttpClient httpClient, Activity activity, Fragment frag, String devicePkey, String deviceAppVersion) {
        super();
        this.newsLastUpdateDate = newsLastUpdateDate;
        this.libInfoLastUpdateDate = libInfoLastUpdateDate;
        this.libMapLastUpdateDate = libMapLastUpdateDate;
        this.termsAndConditionslastUpdateDate = termsAndConditionslastUpdateDate;
        this.androidMacAddr = androidMacAddr;
        this.apnToken = apnToken;
        this.libNewsNotfSetting = libNewsNotfSetting;
        this.language = language;
        this.isFirstTime = isFirstTime;

        this.libNewsLastUpdateDate = libNewsLastUpdateDate;
        this.httpClient = httpClient;
        listener = (GetResourcesUpdateTaskInterface) frag;

        this.devicePkey = devicePkey;
        this.deviceAppVersion = deviceAppVersion;

        mGlobal = ((HkplMobileGlob) activity.getApplicationContext());
        LoginDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
        // CF gets the context before CF_GetResourcesUpdateAccessToken runs. That call is passed this task, so it
        // stays last, after every field its getters can return has been set.
        CF.CF_SetContext(activity);
        AccessToken = CF.CF_GetResourcesUpdateAccessToken(this);

    }
    /**
     * Works like the fragment form, but activity is both the callback target and the context
     * source, so it must implement GetResourcesUpdateTaskInterface.
     */
    public GetResourcesUpdateTask(String newsLastUpdateDate, String libInfoLastUpdateDate, String libMapLastUpdateDate, String termsAndConditionslastUpdateDate, String androidMacAddr, String apnToken, String libNewsNotfSetting, String language, String isFirstTime, String libNewsLastUpdateDate, HttpClient httpClient, Activity activity,String devicePkey, String deviceAppVersion) {
        super();
        this.newsLastUpdateDate = newsLastUpdateDate;
        this.libInfoLastUpdateDate = libInfoLastUpdateDate;
        this.libMapLastUpdateDate = libMapLastUpdateDate;
        this.termsAndConditionslastUpdateDate = termsAndConditionslastUpdateDate;
        this.androidMacAddr = androidMacAddr;
        this.apnToken = apnToken;
        this.libNewsNotfSetting = libNewsNotfSetting;
        this.language = language;
        this.isFirstTime = isFirstTime;

        this.libNewsLastUpdateDate = libNewsLastUpdateDate;
        this.httpClient = httpClient;
        listener = (GetResourcesUpdateTaskInterface) activity;

        this.devicePkey = devicePkey;
        this.deviceAppVersion = deviceAppVersion;

        mGlobal = ((HkplMobileGlob) activity.getApplicationContext());
        LoginDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
        CF.CF_SetContext(activity);
        AccessToken = CF.CF_GetResourcesUpdateAccessToken(this);

    }


    /**
     * Takes the activity from frag, so frag must be attached when this runs. Otherwise getActivity
     * gives null and reading its application context throws.
     */
    public GetResourcesUpdateTask(String newsLastUpdateDate, String libInfoLastUpdateDate, String libMapLastUpdateDate, String termsAndConditionslastUpdateDate, String androidMacAddr, String apnToken, String libNewsNotfSetting, String language, String isFirstTime, String libNewsLastUpdateDate, HttpClient httpClient, Fragment frag, Context g_Context, String devicePkey, String deviceAppVersion) {
        super();
        this.newsLastUpdateDate = newsLastUpdateDate;
        this.libInfoLastUpdateDate = libInfoLastUpdateDate;
        this.libMapLastUpdateDate = libMapLastUpdateDate;
        this.termsAndConditionslastUpdateDate = termsAndConditionslastUpdateDate;
        this.androidMacAddr = androidMacAddr;
        this.apnToken = apnToken;
        this.libNewsNotfSetting = libNewsNotfSetting;
        this.language = language;
        this.isFirstTime = isFirstTime;

        this.libNewsLastUpdateDate = libNewsLastUpdateDate;
        this.httpClient = httpClient;
        listener = (GetResourcesUpdateTaskInterface) frag;

        this.devicePkey = devicePkey;
        this.deviceAppVersion = deviceAppVersion;

        Activity activity =frag.getActivity();
        mGlobal = ((HkplMobileGlob) activity.getApplicationContext());
        LoginDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
        CF.CF_SetContext(activity);
        AccessToken = CF.CF_GetResourcesUpdateAccessToken(this);

    }

    public String GetdeviceAppVersion() {return deviceAppVersion;}
    public String GetdevicePkey() {return devicePkey;}
    public GetResourcesUpdateTaskInterface GetListener() {return listener;}
    public String GetnewsLastUpdateDate() {return newsLastUpdateDate;}
    public String GetlibInfoLastUpdateDate() {return libInfoLastUpdateDate;}
    public String GetlibMapLastUpdateDate() {return libMapLastUpdateDate;}
    public String GettermsAndConditionslastUpdateDate() {return termsAndConditionslastUpdateDate;}
    public String GetandroidMacAddr() {return androidMacAddr;}
    /**
     * Maps a null token to an empty string. doInBackground posts the raw field, not this value.
     */
    public String GetapnToken() {if(apnToken==null) return ""; else return apnToken;}
    public String GetlibNewsNotfSetting() {return libNewsNotfSetting;}
    public String Getlanguage() {return language;}
    public String GetisFirstTime() {return isFirstTime;}
    public String GetlibNewsLastUpdateDate() {return libNewsLastUpdateDate;}
    public String GetDeviceDate() {return LoginDate; }

    @Override
    protected String doInBackground(String... urls) {
        String result="";
        // Each URL gets its own POST with the same fields. result keeps the body of the last
        // request that succeeded: with two URLs where the second throws, the first one's text is
        // returned, and with no URLs it stays empty.
        for(int i=0;i<urls.length;i++){
            HttpPost httppost = new HttpPost(urls[i]);
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("newsLastUpdateDate",newsLastUpdateDate));
                nameValuePairs.add(new BasicNameValuePair("libInfoLastUpdateDate",libInfoLastUpdateDate));
                nameValuePairs.add(new BasicNameValuePair("libMapLastUpdateDate",libMapLastUpdateDate));
                nameValuePairs.add(new BasicNameValuePair("termsAndConditionslastUpdateDate",termsAndConditionslastUpdateDate));
                nameValuePairs.add(new BasicNameValuePair("androidMacAddr",androidMacAddr));
                nameValuePairs.add(new BasicNameValuePair("apnToken",apnToken));
                nameValuePairs.add(new BasicNameValuePair("libNewsNotfSetting",libNewsNotfSetting));
                nameValuePairs.add(new BasicNameValuePair("language",language));
                //Android type
                nameValuePairs.add(new BasicNameValuePair("deviceType","android"));
                nameValuePairs.add(new BasicNameValuePair("isFirstTime",isFirstTime));
                nameValuePairs.add(new BasicNameValuePair("libNewsLastUpdateDate",libNewsLastUpdateDate));
                // Build values come from the running device and are read again on each request.
                nameValuePairs.add(new BasicNameValuePair("osVersion", Build.VERSION.RELEASE));
                nameValuePairs.add(new BasicNameValuePair("brand", Build.BRAND));
                nameValuePairs.add(new BasicNameValuePair("modelNumber",Build.MODEL));
                nameValuePairs.add(new BasicNameValuePair("LoginDate", LoginDate));
                nameValuePairs.add(new BasicNameValuePair("AccessToken", AccessToken));
                nameValuePairs.add(new BasicNameValuePair("devicePkey",devicePkey));

                // The second group repeats values under other names: androidMacAddr also goes as
                // deviceID, apnToken as deviceAPNToken, and the Build values as deviceOSVersion,
                // deviceBrand and deviceModel.
                nameValuePairs.add(new BasicNameValuePair("deviceID",androidMacAddr));
                nameValuePairs.add(new BasicNameValuePair("deviceAPNToken",apnToken));
                //Android type
                nameValuePairs.add(new BasicNameValuePair("deviceOS","android"));
                nameValuePairs.add(new BasicNameValuePair("deviceOSVersion",Build.VERSION.RELEASE));
                nameValuePairs.add(new BasicNameValuePair("deviceBrand",Build.BRAND));
                nameValuePairs.add(new BasicNameValuePair("deviceModel",Build.MODEL));
                nameValuePairs.add(new BasicNameValuePair("deviceAppVersion",deviceAppVersion));


                // Encodes the pairs as an application/x-www-form-urlencoded body in UTF-8.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                // Blocks this background thread until the server answers. Network failures land in
                // the catch blocks below.
                HttpResponse r_response = httpClient.execute(httppost);

                // Decodes the body as UTF-8 through a reader with an 8-character buffer.
                BufferedReader reader = new BufferedReader(new InputStreamReader(r_response.getEntity().getContent(), "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                // An empty body gives empty text. Every line gets "\n" back, so lines "a" and "b"
                // read as "a\nb\n".
                try {
                    if ((line = reader.readLine()) != null) sb.append(line + "\n");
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
        // Runs on the UI thread with the text from doInBackground, which is empty if no request
        // succeeded.
        listener.onGetResourcesUpdateTaskCompleted(result);
    }
}
