/*
 * Startup screen that prepares the device settings, language, push token and cached library data,
 * then hands over to SlidingActivity. onCreate measures the screen, lays out the splash images and
 * fills the "app" preferences. It loads the library descriptor from the files folder or from the
 * bundled zip, asks Firebase for a token and starts the library information task. startFirebase
 * then calls initResources, which either requests a resources update from the server or, when
 * offline, reads the stored resources file after one second. The result reaches processResources
 * through onGetResourcesUpdateTaskCompleted. There, load-balancer messages are routed first and
 * any failure falls back to the stored XML. processResources checks the app version, caches news
 * and compares the terms, then either shows the two consent dialogs or opens SlidingActivity.
 */
package com.branolor.lcsd.hkplmobileapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.branolor.lcsd.hkplmobileapp.asynctask.GetResourcesUpdateTask;
import com.branolor.lcsd.hkplmobileapp.asynctask.GetResourcesUpdateTaskInterface;
import com.branolor.lcsd.hkplmobileapp.asynctask.RegisterGcmTaskInterface;
import com.branolor.lcsd.hkplmobileapp.common.APNTokenInterface;
import com.branolor.lcsd.hkplmobileapp.common.BitmapHelper;
import com.branolor.lcsd.hkplmobileapp.common.FileHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.LibraryNews;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TermsAndConditions;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.network.HttpUtils;
import com.branolor.lcsd.hkplmobileapp.news.NewsActivity;
import com.branolor.lcsd.hkplmobileapp.news.NewsHelper;
import com.branolor.lcsd.hkplmobileapp.push.notification.GcmBroadcastReceiver;
import com.branolor.lcsd.hkplmobileapp.push.notification.GcmHelper;
import com.branolor.lcsd.hkplmobileapp.push.notification.NotificationChannelConstants;
import com.branolor.lcsd.hkplmobileapp.push.notification.RegistrationIntentService;
import com.branolor.lcsd.hkplmobileapp.thread.LibraryInformationTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.LibraryInformationTaskManager;
import com.branolor.lcsd.hkplmobileapp.thread.LibraryMapTaskRunnable;
import com.branolor.lcsd.hkplmobileapp.thread.SignInTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.SignInTaskManager;
import com.branolor.lcsd.hkplmobileapp.thread.UpdateNotificationTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.UpdateNotificationTaskManager;
import com.branolor.lcsd.hkplmobileapp.xml.GetResourcesUpdateXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.GetResourcesUpdateXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.LBMessageXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.LBMessageXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.LibraryInformationXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.LibraryInformationXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.TermsAndConditionsXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.TermsAndConditionsXmlResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.client.HttpClient;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements the callback interfaces of the tasks it starts, so each background task reports back
 * here; those callbacks run the next step of the startup chain, such as parsing the update result
 * or posting the notification settings after a sign-in.
 */
public class StartActivity extends Activity implements GetResourcesUpdateTaskInterface,
        APNTokenInterface, DialogHelperInterface, RegisterGcmTaskInterface,
        SignInTaskInterface, UpdateNotificationTaskInterface, LibraryInformationTaskInterface {

    private static final String TAG = "StartActivity";

    /**
     * Filled in only by the VersionCheckingTask dialog click handler, just before it builds the
     * store URLs.
     */
    private static String PACKAGE_NAME;
    private static final String URL_STRING = "https://play.google.com/store/apps/details?id=";
    private static final int TIME_OUT_MILLIS = 3000; // for checking newer version

    private RelativeLayout mMainLayout;
    private RelativeLayout mBackgroundTitleLayout;
    private ScreenHelper mScreenHelper;
    private TimeHelper mTimeHelper;
    private DialogHelper mDialogHelper;

    private ImageView backgroundImage;
    private ImageView titleImage;
    private ImageView footerImage;

    /**
     * Parsed form of the resources XML. processResources reads it, so every caller must first
     * parse it from the same text it then passes in.
     */
    private GetResourcesUpdateXmlResponse xmlResponse;
    private LBMessageXmlParser mLbMessageXmlParser;
    private GetResourcesUpdateXmlParser mGetResourcesUpdateXmlParser;
    /**
     * True when the resources text comes from the local file rather than the server;
     * processResources then skips copying the consent texts into preferences.
     */
    private boolean loadResourcefile = false;

    private HttpClient httpClient;

    /**
     * Last-update timestamps sent to the server; each defaults to "1900-01-01 00:00:00" when
     * nothing is stored, so a fresh install asks for all data.
     */
    private String mNewsLastUpdateDate;
    private String mLibInfoLastUpdateDate;
    private String libMapLastUpdateDate;
    private String termsAndConditionslastUpdateDate;
    private String libNewsLastUpdateDate; // Check to see if the library news notification needs to be updated or not.

    private FileHelper mFileHelper;

    /**
     * onAlertDialogCompleted decides what its OK press does by checking which of these dialog
     * fields is non-null.
     */
    private AlertDialog mStartErrorDialog;
    private AlertDialog mGetResourcesUpdateErrorDialog;
    private AlertDialog mLoadBalancerErrorDialog;
    private AlertDialog mOutdateVersionErrorDialog;

    /**
     * Latest resources text. It is set from the server reply and also overwritten as a side effect
     * of every extractStoredResourcesXml call, so after a fallback it holds the stored XML.
     */
    private String res;

    private HkplMobileGlob mGlobal;
    private SharedPreferencesHelper mPrefsHelper;

    private GcmHelper mGcmHelper;

    /**
     * Both point at the "app" preferences file. Several methods replace editor with a fresh
     * prefs.edit() before writing.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * True only during the launch that sent isFirstRun "Y" to the server; processResources then
     * saves the news dates returned for that first run.
     */
    private boolean misfurstrun = false;
    /**
     * Screen size class and the font size derived from it; the derived size is used when no
     * "userFontSize" preference exists.
     */
    private int defaultSizeType = 0;
    private int defaultFontSize = 0;
    /**
     * Language code read from preferences in onCreate. It selects the English or Traditional
     * Chinese load-balancer text and is mapped by mPrefsHelper for the server.
     */
    private String lang;
    private GetResourcesUpdateTask mGetResourcesUpdateTask;
    private static final int REQUEST_POST_NOTIFICATIONS_PERMISSION = 1;

    /**
     * Record which consent dialog is open, because onPause dismisses every dialog and onResume
     * uses these flags to rebuild the right one.
     */
    private boolean isDisclaimerDialogShown = false;
    private boolean isPrivacyPolicyDialogShown = false;

    private Dialog disclaimerDialog;
    private Dialog privacyPolicyDialog;

    /**
     * Set once in onCreate from the orientation before it is locked; it picks the smaller target
     * heights for the splash bitmaps.
     */
    private boolean isLandscapeMode = false;


    /**
     * Last step of the sign-in started by processLoginFix20141118; it goes on to post the stored
     * notification settings.
     */
    @Override
    public void onSignInTaskCompleted(String result) {
        FIX20141118_Step2();
    }

    /**
     * Gathers the notification preferences with their defaults: overdue Y, reserve N, pickup Y,
     * due date Y, day "3", library news Y. It sends them with the cached card number, the tmp_key
     * from "MY_SHARED_PREF" and the stored token and device key. The reply arrives in
     * onUpdateNotificationTaskCompleted.
     */
    private void FIX20141118_Step2(){
        SharedPreferences prefs1 = getApplicationContext().getSharedPreferences(
                "MY_SHARED_PREF", MODE_PRIVATE);
        String lastOverdue = prefs.getString("notificationOverdue", "Y");
        String lastRes = prefs.getString("notificationItemReserve", "N");
        String lastPickup = prefs.getString("notificationPickup", "Y");
        String lastDueDate = prefs.getString("notificationDueDate", "Y");
        String lastDay = prefs.getString("notificationDay", "3");
        String lastsignInTaskUpdateLibNews = prefs.getString("notificationLibraryNews", "Y");
        String lang = mPrefsHelper.getLanguageCode(this.lang);
        String tmp_key = prefs1.getString("tmp_key", "");
        String regId = prefs.getString("registration_id", "");
        String deviceKey = prefs.getString("devicePkey","");
        UpdateNotificationTaskManager.startUpdateNotificationTask(mFileHelper.readCache(this, getString(R.string.app_usr_lib_no)), tmp_key, regId,
                lastsignInTaskUpdateLibNews, lastOverdue, lastDueDate, lastDay, lastRes, lastPickup, lang,
                getString(R.string.api_server_path)
                        + getString(R.string.api_notification_update_path), this,deviceKey);
    }

    /**
     * Computes the physical screen size and stores two "Y"/"N" flags in the "app" preferences.
     * "isPhone" records a portrait natural orientation. "LandscapeOK" requires a diagonal of at
     * least 7 inches and a shorter side of at least 600 px.
     */
    private void setRealDeviceSizeInPixels() {
        WindowManager windowManager = this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;

        // includes window decorations (statusbar bar/menu bar)
        try {
            Point realSize = new Point();
            // getRealSize is called through reflection. If the call fails, the exception is
            // swallowed and the smaller getMetrics size, which leaves out the system bars, is
            // kept.
            Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
            widthPixels = realSize.x;
            heightPixels = realSize.y;
        } catch (Exception ignored) {
        }

        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);

        // Diagonal in inches is sqrt((w/xdpi)^2 + (h/ydpi)^2). For example, 1200 x 1920 px at 240
        // dpi gives sqrt(25 + 64), about 9.43 inches, and min side 1200, so LandscapeOK becomes
        // "Y".
        double x = Math.pow(widthPixels / dm.xdpi, 2);
        double y = Math.pow(heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);

        SharedPreferences.Editor editor = getSharedPreferences("app", Context.MODE_PRIVATE).edit();
        boolean isLandscapeOK = false;
        int getMinRealPixels = Math.min(widthPixels, heightPixels);
        // Portrait natural orientation means rotation 0/180 with width <= height, or rotation
        // 90/270 with width > height. A rotated phone therefore still counts as portrait.
        boolean isPortrait =
                ((display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180) &&
                        widthPixels <= heightPixels) ||
                        ((display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270) &&
                                widthPixels > heightPixels);

        if (isPortrait){
            editor.putString("isPhone", "Y");
        }else{
            editor.putString("isPhone", "N");
        }

        if (screenInches >= 7.0 && getMinRealPixels >= 600) {
            isLandscapeOK = true;
        } else {
            isLandscapeOK = false;
        }

        if (isLandscapeOK) {
            editor.putString("LandscapeOK", "Y");
        } else {
            editor.putString("LandscapeOK", "N");
        }

        // commit writes synchronously, so the flags are stored before the layout below is
        // inflated.
        editor.commit();
    }

    /**
     * Returns the system ANDROID_ID for this device and app signing key.
     */
    public String getUniqueID() {
        return Settings.Secure
                .getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Runs the whole startup setup inside one try block. Any exception is only printed, so a
     * failure skips every later step, including startFirebase and the library information task.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseApp.initializeApp(this);
        // Do not run on the Google SDK emulator
        if (Build.MODEL.equals("google_sdk")) {
            finish();
        }
        mPrefsHelper = new SharedPreferencesHelper();

        // The screen flags are measured before setContentView so they are already stored when the
        // layout and later screens read them.
        setRealDeviceSizeInPixels();

        setContentView(R.layout.activity_start);

        mGlobal = (HkplMobileGlob) getApplicationContext();

        try {
            // Finish if GCM is not supported
            mGcmHelper = new GcmHelper(StartActivity.this);
            if (!mGcmHelper.checkPlayServices()) {
                finish();
            }
            else {
                //to add channelID
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // The channel must exist before notifications can be posted on Android 8 and
                // later. It is created only when Play Services are available, and the registration
                // service is then started in the foreground.
                NotificationChannel notificationChannel = new NotificationChannel("20180724", NotificationChannelConstants.name, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("My Library Notification");

                notificationManager.createNotificationChannel(notificationChannel);
                startForegroundService(new Intent(this, RegistrationIntentService.class));
            }

            mGlobal = (HkplMobileGlob) getApplicationContext();
            // firstTime and callFromStartActivity are global flags for later screens; loadLibNews
            // here also checks firstTime.
            mGlobal.firstTime = true;

            mGlobal.callFromStartActivity = true;

            mMainLayout = (RelativeLayout) findViewById(R.id.summary_content_layout);

            mScreenHelper = new ScreenHelper();
            mScreenHelper.checkOrientation(this);
            // The orientation is read before lockOrientation pins it, so isLandscapeMode reflects
            // how the device was held at launch.
            if (mScreenHelper.getScreenOrientation(this) == 2) { // landscape
                isLandscapeMode = true;
            }
            mScreenHelper.lockOrientation(this);
            mTimeHelper = new TimeHelper();
            mDialogHelper = new DialogHelper(this);

            backgroundImage = (ImageView) findViewById(R.id.splash_background);

            // Add content description for accessibility
            String currentLang = SysParams.getInstance().getString("CURRENT_LANG", "en");
            if ("zh_TW".equals(currentLang)) {
                backgroundImage.setContentDescription("我的圖書館");
            }
            else {
                backgroundImage.setContentDescription("My Library");
            }

            titleImage = (ImageView) findViewById(R.id.splash_title);
            footerImage = (ImageView) findViewById(R.id.splash_footer);
            mBackgroundTitleLayout = (RelativeLayout) findViewById(R.id.splash_title_layout);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int displayWidthWithDpi = metrics.widthPixels;
            int displayHeightWithDpi = metrics.heightPixels;
            // The title block gets 70% of the display width and each image at most 50%. On a 1080
            // px wide screen that is 756 px and 540 px.
            double width = 0.7 * displayWidthWithDpi;
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                    (int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
            mBackgroundTitleLayout.setLayoutParams(mLayoutParams);
            int maxWidthForTitleImage = (int) (displayWidthWithDpi * 0.5);
            titleImage.setMaxWidth(maxWidthForTitleImage);
            footerImage.setMaxWidth(maxWidthForTitleImage);

            // The bitmaps are decoded at the display width and a target height chosen by
            // orientation. A null result leaves the image from the layout in place.
            int deviceHeightDpi = isLandscapeMode ? 98 : 140; //Start Splash Title"s resources' dpi
            Bitmap bitmap = BitmapHelper.decodeSampledBitmapFromResource(this, R.drawable.splash_title, displayWidthWithDpi, deviceHeightDpi);
            if (bitmap != null) {
                titleImage.setImageBitmap(bitmap);
            }

            deviceHeightDpi = isLandscapeMode ? 70 : 100; //Start Splash Footer"s resources' dpi
            bitmap = BitmapHelper.decodeSampledBitmapFromResource(this, R.drawable.splash_footer, displayWidthWithDpi, deviceHeightDpi);
            if (bitmap != null) {
                footerImage.setImageBitmap(bitmap);
            }

            this.prefs = getSharedPreferences("app", Context.MODE_PRIVATE);
            this.editor = prefs.edit();

            mGlobal.fontSizeDiff = prefs.getInt("fontSizeDiff", 0);

            // These puts, like the ones below, are persisted together by the single commit after
            // the MAC address step.
            editor.putString("tmpkey0", "");
            editor.putString("tmpkey1", "");

            mFileHelper = new FileHelper();

            // Any language other than "en", "zh_CN" or "zh_TW" falls back to "zh_TW". For example,
            // "ja" becomes "zh_TW", while "en" stays "en".
            String language = Locale.getDefault().getLanguage();
            String activeLang = SysParams.getInstance().getString("CURRENT_LANG", "N/A");

            //The initialization of the language
            if (language.equals("") || !(language.equals("en") || language.equals("zh_CN") || language.equals("zh_TW"))) {
                language = "zh_TW";
            }
            if (activeLang == "N/A") // active language information has not initialized in SysParams
                SysParams.getInstance().setString("CURRENT_LANG", language);
            // Preference values are written only when absent, so the language, first start time
            // and MAC address are kept from the first launch on.
            if (prefs.getString("lang", "").equals("")) {
                editor.putString("lang", language);
            }
            if (prefs.getString("firstTimeStartApp", "").equals("")) {
                editor.putString("firstTimeStartApp", mTimeHelper.getCurrentTime());
            }
            if (prefs.getString("lcsdMacAddress", "").equals("")) {
                WifiManager wifiMan = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                String macAddress = wifiInfo.getMacAddress();
                // Fall back to the hardware address of the wlan0 interface
                if (macAddress == null) {
                    // If both the WifiInfo address and the wlan0 lookup give nothing, an empty
                    // string is stored. That empty value makes this block run again on the next
                    // launch.
                    macAddress = getMACAddress("wlan0");
                }
                editor.putString("lcsdMacAddress", macAddress);
            }
            editor.commit();

            // Read after the commit, so a stored user choice wins over the system language just
            // computed.
            lang = prefs.getString("lang", language);
            LanguageHelper langHelper = new LanguageHelper();
            langHelper.switchLanguage(getResources(), lang);

            mScreenHelper = new ScreenHelper();
            defaultSizeType = mScreenHelper.getScreenSizeType(this);
            defaultFontSize = mScreenHelper.getDefaultFontSize(defaultSizeType);
            // The global font size comes from the user's saved size, or from the default for this
            // screen size class.
            HkplMobileGlob.fontSize = prefs.getInt("userFontSize", defaultFontSize);
            mGlobal.lastActiveTime = mTimeHelper.getDefaultTime();

            // Tokens from the previous launch. initResources sends newApnToken before the
            // asynchronous Firebase request can replace it.
            mGlobal.oldApnToken = prefs.getString("old_registration_id", "");
            mGlobal.newApnToken = prefs.getString("registration_id", "");

            // Library information using descriptor.xml, extracted from the bundled zip on first run
            File descriptorFile = new File(getFilesDir(), "descriptor.xml");
            // On the first run the bundled libInfo.zip is unpacked, which writes descriptor.xml
            // and the stored update date. Later launches read the file directly.
            String descriptor = descriptorFile.exists()  ?
                    mFileHelper.readCache(this, "descriptor.xml") : extractLibInfoZipFromAsset();

            mGlobal.libraryInformationXmlResponse = processDescriptor(descriptor);

            // Started after the descriptor step so that the unzip has already stored
            // "libInfoLastUpdateDate". The task below then asks only for changes newer than the
            // bundled data.
            startFirebase();

            LibraryInformationTaskManager.startLibraryInformationTask(
                    prefs.getString("libInfoLastUpdateDate", "1900-01-01 00:00:00"),
                    getString(R.string.api_server_path) + getString(R.string.api_library_info_path), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the notification permission only when it is not already granted; the answer is
     * delivered to the activity under request code 1.
     */
    private void askForPostNotificationsPermission(Activity activity) {
        if (activity.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS)
                != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
                    REQUEST_POST_NOTIFICATIONS_PERMISSION );
        }
    }

    /**
     * Registers a listener for the Firebase token and then calls initResources at once without
     * waiting for it. The first update request therefore uses the token loaded from preferences. A
     * token that arrives later is prefixed with "firebase-" and saved for the next launch.
     */
    private void startFirebase() {
        Activity activity = this;
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.e("Token via new Code -v2", "Failed");
                        } else {
                            // The permission is requested only after a token was obtained
                            // successfully.
                            askForPostNotificationsPermission(activity);
                            String firebaseToken = task.getResult();
                            Log.e("Token via new Code", "Received");

                            mGlobal.newApnToken = "firebase-"+ firebaseToken;

                            editor.putString("registration_id", mGlobal.newApnToken);
                            editor.commit();
                        }
                    }
                }
        );
        String token = mGlobal.newApnToken;

        initResources();
    }

    /**
     * Returns the MD5 digest as lowercase hex with two digits per byte. For example, byte 0x0A
     * becomes "0a" and 0xFF becomes "ff". The input bytes use the platform default charset, and an
     * empty string is returned if MD5 is unavailable.
     */
    public static final String md5(final String toEncrypt) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("md5");
            digest.update(toEncrypt.getBytes());
            final byte[] bytes = digest.digest();
            final StringBuilder sb = new StringBuilder();
            for (byte aByte : bytes) {
                String s = Integer.toHexString(aByte & 0xFF);
                while (s.length() < 2) {
                    s = "0" + s;
                }
                sb.append(s);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    //get mac address
    public static String getMACAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac==null) return "";
                StringBuilder buf = new StringBuilder();
                for (int idx=0; idx<mac.length; idx++)
                    buf.append(String.format("%02X:", mac[idx]));
                // Drops the colon left after the last byte.
                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
                return buf.toString();
            }
        } catch (Exception ex) { } // for now eat exceptions
        return "";
    }

    /**
     * Builds the resources update request from the stored dates and token, or reads the local
     * resources file when there is no connection. Each call starts a new request, and it is called
     * from startFirebase, onRegisterGcmTaskCompleted and onTokenReceived.
     */
    private void initResources() {
        String newsdate = new SimpleDateFormat ("yyyy-MM-dd 00:00:00").format(new Date());

        mTimeHelper = new TimeHelper();
        httpClient = HttpUtils.getNewHttpClient();
        mNewsLastUpdateDate = prefs.getString("mNewsLastUpdateDate", "1900-01-01 00:00:00");
        mLibInfoLastUpdateDate = prefs.getString("libInfoLastUpdateDate", "1900-01-01 00:00:00");
        libMapLastUpdateDate = prefs.getString("libMapLastUpdateDate", "1900-01-01 00:00:00");
        // The terms date is always the earliest value, so every request asks the server for the
        // full terms.
        termsAndConditionslastUpdateDate = "1900-01-01 00:00:00";
        libNewsLastUpdateDate = prefs.getString("mLibNewsNotfLastUpdateDate", "");
        // When the library news date is missing, the current time is stored and sent. A new
        // install therefore gets no older library news counted as new.
        if (libNewsLastUpdateDate.equals("")) {
            editor.putString("mLibNewsNotfLastUpdateDate", mTimeHelper.getCurrentTime());
            libNewsLastUpdateDate = mTimeHelper.getCurrentTime();
            editor.commit();
        }

        mGetResourcesUpdateXmlParser = new GetResourcesUpdateXmlParser();

        if (isOnline()) {
            String apnoldregid = mGlobal.newApnToken;
            String mac = prefs.getString("lcsdMacAddress", "");

            loadResourcefile = false;
            String notificationLibraryNews = prefs.getString("notificationLibraryNews", "Y");
            String isFirstRun = prefs.getString("isFirstRun", "Y");
            String deviceKey = prefs.getString("devicePkey","");
            // Runs once per install, while "FIRST_RUN_V3" is still "Y": it removes the stored
            // account from the device and then flips the flag.
            if (prefs.getString("FIRST_RUN_V3", "Y").equals("Y")) {
                mTimeHelper.deleteAccountFromDevice(this);
                editor.putString("FIRST_RUN_V3", "N");
                editor.commit();
            }
            // A device that already has a card number is never reported as a first run, even if
            // the "isFirstRun" flag was never cleared.
            if (!mGlobal.mUserAccount.getmLibCardNo().equals("")) {
                if (isFirstRun.equals("Y")) {
                    isFirstRun = "N";
                    misfurstrun = false;
                    editor = prefs.edit();
                    editor.putString("isFirstRun", "N");
                    editor.commit();
                }
            }
            mGetResourcesUpdateTask =
                    new GetResourcesUpdateTask(mNewsLastUpdateDate,
                            mLibInfoLastUpdateDate,
                            libMapLastUpdateDate,
                            termsAndConditionslastUpdateDate,
                            mac, mGlobal.newApnToken,
                            notificationLibraryNews, mPrefsHelper.getLanguageCode(lang),
                            isFirstRun, libNewsLastUpdateDate, httpClient, this, deviceKey, mPrefsHelper.getVersionName(this));
            // Only the launch that sent "Y" sets misfurstrun. The flag is stored as "N" right
            // away, so later launches send "N".
            if (isFirstRun.equals("Y")) {
                misfurstrun = true;
                editor = prefs.edit();
                editor.putString("isFirstRun", "N");
                editor.commit();
            } else {
                misfurstrun = false;
            }

            // The reply arrives in onGetResourcesUpdateTaskCompleted.
            mGetResourcesUpdateTask.execute(getString(R.string.api_server_path) + getString(R.string.api_get_resources_update));
        } else {
            // Read file if no network
            new CountDownTimer(1000, 1000) {
                public void onFinish() {
                    try {
                        File resFile = new File(getFilesDir(), "resources");
                        if (!resFile.exists()) {
                            mFileHelper.writeBinaryToFile(StartActivity.this, "resources", getAssets().open("resources"));
                        }

                        res = mFileHelper.readCache(StartActivity.this, "resources");
                        loadResourcefile = true;
                        // Per isResponseNormal, text with no error content is replaced by
                        // extractStoredResourcesXml. That method re-reads the same file but fills
                        // an empty libNewsNotfLastUpdateDate element with the current time.
                        if (isResponseNormal(res))
                            res = extractStoredResourcesXml();
                        xmlResponse = (GetResourcesUpdateXmlResponse) mGetResourcesUpdateXmlParser.parse(res);
                        processResources(res);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    }
                }

                public void onTick(long millisUntilFinished) {
                }
            }.start();
        }
    }

    /**
     * Opens SlidingActivity without animation and finishes this activity.
     * overridePendingTransition(0, 0) after finish also removes the exit animation.
     */
    private void startAttempt() {
        Intent intent = new Intent(StartActivity.this, SlidingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * First of the two consent dialogs. processResources fills it with the "policy_Dialog_" text,
     * while onResume fills it with about_privacy_policy_content. Accepting dismisses it and opens
     * the second dialog.
     */
    private void showDisclaimerDialog(String disclaimerContent) {
        disclaimerDialog = new Dialog(this, R.style.start_disclaimer_dialog_style);
        disclaimerDialog.setContentView(R.layout.dialog_start_disclaimer);

        WindowManager.LayoutParams lp = disclaimerDialog.getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        disclaimerDialog.getWindow().setAttributes(lp);
        disclaimerDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Canceling the start alert by the hard button is prevented.
        disclaimerDialog.setCancelable(false);
        disclaimerDialog.show();
        // Set so that onResume can rebuild this dialog after onPause has dismissed it.
        isDisclaimerDialogShown = true;

        TextView disclaimerText = (TextView) disclaimerDialog.findViewById(R.id.start_disclaimer_content);
        disclaimerText.setText(disclaimerContent);

        Button acceptBtn = (Button) disclaimerDialog.findViewById(R.id.start_disclaimer_accept_btn);
        mGlobal.MA_SetBtnBackground(acceptBtn, "N");

        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                isDisclaimerDialogShown = false;

                // The second dialog shows the "disclaimer_Dialog_" text for the current language
                // code, saved by processResources, or the about_disclaimer_content string when
                // none was saved.
                String prefKey = String.format("disclaimer_Dialog_%s", getString(R.string.language_code));

                String defaultDisclaimer = getString(R.string.about_disclaimer_content);
                String privacyContent = prefs.getString(prefKey, defaultDisclaimer);
                showPrivacyPolicyDialog(privacyContent);
            }
        });

        Button rejectBtn = (Button) disclaimerDialog.findViewById(R.id.start_disclaimer_reject_btn);
        mGlobal.MA_SetBtnBackground(rejectBtn, "N");

        rejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog for 不接受
                mStartErrorDialog = mDialogHelper.alertDialog(
                        StartActivity.this,
                        getString(R.string.about_read_term_msg),
                        getString(R.string.button_ok_label));
                mStartErrorDialog.show();

                TextView messageText = (TextView) mStartErrorDialog.findViewById(android.R.id.message);
                float scale = getResources().getDisplayMetrics().density;
                // getDimension gives pixels, which are truncated to an int and divided by density
                // to get dp. For example, 24 px at density 1.5 gives 16 dp for both the message
                // and the button.
                float topTitle_textSize_sp = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / scale;
                messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, topTitle_textSize_sp);

                Button button = (Button) mStartErrorDialog.findViewById(android.R.id.button1);
                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, topTitle_textSize_sp);
            }
        });
    }

    /**
     * Second consent dialog, using the same layout and style as the first. Accepting it is the
     * only way from the consent flow into SlidingActivity.
     */
    private void showPrivacyPolicyDialog(String disclaimerContent) {
        privacyPolicyDialog = new Dialog(this, R.style.start_disclaimer_dialog_style);
        privacyPolicyDialog.setContentView(R.layout.dialog_start_disclaimer);

        WindowManager.LayoutParams lp = privacyPolicyDialog.getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        privacyPolicyDialog.getWindow().setAttributes(lp);
        privacyPolicyDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Canceling the start alert by the hard button is prevented.
        privacyPolicyDialog.setCancelable(false);
        privacyPolicyDialog.show();
        isPrivacyPolicyDialogShown = true;

        TextView disclaimerText = (TextView) privacyPolicyDialog.findViewById(R.id.start_disclaimer_content);
        disclaimerText.setText(disclaimerContent);

        Button acceptBtn = (Button) privacyPolicyDialog.findViewById(R.id.start_disclaimer_accept_btn);
        mGlobal.MA_SetBtnBackground(acceptBtn, "N");

        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before startAttempt so that onResume cannot rebuild the
                // dialog while this activity is finishing.
                isPrivacyPolicyDialogShown = false;
                startAttempt();
            }
        });

        Button rejectBtn = (Button) privacyPolicyDialog.findViewById(R.id.start_disclaimer_reject_btn);
        mGlobal.MA_SetBtnBackground(rejectBtn, "N");

        rejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog for 不接受
                mStartErrorDialog = mDialogHelper.alertDialog(
                        StartActivity.this,
                        getString(R.string.about_read_term_msg),
                        getString(R.string.button_ok_label));
                mStartErrorDialog.show();

                TextView messageText = (TextView) mStartErrorDialog.findViewById(android.R.id.message);
                float scale = getResources().getDisplayMetrics().density;
                float topTitle_textSize_sp = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / scale;
                messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, topTitle_textSize_sp);

                Button button = (Button) mStartErrorDialog.findViewById(android.R.id.button1);
                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, topTitle_textSize_sp);
            }
        });
    }

    /**
     * Dismisses every consent and alert dialog that was created, except the load-balancer dialog.
     * The fields are not set back to null.
     */
    public void dismissDialog() {
        if (disclaimerDialog != null) {
            disclaimerDialog.dismiss();
        }

        if (privacyPolicyDialog != null) {
            privacyPolicyDialog.dismiss();
        }

        if (mStartErrorDialog != null) {
            mStartErrorDialog.dismiss();
        }
        if (mOutdateVersionErrorDialog != null) {
            mOutdateVersionErrorDialog.dismiss();
        }
        if (mGetResourcesUpdateErrorDialog != null) {
            mGetResourcesUpdateErrorDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        // Rebuilds whichever consent dialog was open before the pause. At most one is rebuilt,
        // with the disclaimer checked first.
        if (isDisclaimerDialogShown) {
            showDisclaimerDialog(getString(R.string.about_privacy_policy_content));
        } else if (isPrivacyPolicyDialogShown) {
            String prefKey = String.format("disclaimer_Dialog_%s", getString(R.string.language_code));
            String defaultDisclaimer = getString(R.string.about_disclaimer_content);
            String privacyContent = prefs.getString(prefKey, defaultDisclaimer);
            showPrivacyPolicyDialog(privacyContent);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Dialogs are dismissed on pause but their flags are kept, so onResume can show them
        // again.
        dismissDialog();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mMainLayout != null) {
            mMainLayout = null;
        }
        if (mTimeHelper != null) {
            mTimeHelper = null;
        }
        // Clears the splash bitmaps so the decoded images are no longer held by the views.
        backgroundImage.setImageBitmap(null);
        titleImage.setImageBitmap(null);
        footerImage.setImageBitmap(null);
        super.onDestroy();
    }

    /**
     * OK-button callback for the alerts made by mDialogHelper. Apart from the load-balancer dialog,
     * the dialog fields are never reset to null, so once such a dialog has been created its branch
     * runs on every later OK press. For
     * example, after the outdated-version alert has been shown, any OK press finishes the
     * activity.
     */
    @Override
    public void onAlertDialogCompleted() {
        // Added: protection for null-pointer
        if (mStartErrorDialog != null) {
            // Dialog for 您需要同意選項才可繼續使用本應用程式。
            mStartErrorDialog.dismiss();
        }

        // After the outdated-version alert has been created, any later OK press closes the
        // activity.
        if (mOutdateVersionErrorDialog != null) {
            // Dialog for 有新版本
            mOutdateVersionErrorDialog.dismiss();
            finish();
            overridePendingTransition(0, 0);
        }

        // The resources-update alert leads on to the main screen.
        if (mGetResourcesUpdateErrorDialog != null) {
            mGetResourcesUpdateErrorDialog.dismiss();
            startAttempt();
        }

        if (mLoadBalancerErrorDialog != null) {
            mLoadBalancerErrorDialog.dismiss();
            // Set to null so this branch runs only once. It continues with res and xmlResponse,
            // which onGetResourcesUpdateTaskCompleted had already set from the stored resources.
            mLoadBalancerErrorDialog = null;

            try {
                processResources(res);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the server reply. An empty reply uses the stored XML, and a load-balancer message
     * goes to the maintenance screen for type "M" or an alert for type "B". Any other reply is
     * processed, with the stored XML replacing it when it carries an error. Every exception falls
     * back to the stored XML.
     */
    @Override
    public void onGetResourcesUpdateTaskCompleted(String result) {
        try {
            res = result; // added for keeping a res variable for MA usage.
            if (result.equals("")) {
                result = extractStoredResourcesXml();
            }

            // A load-balancer message still parses the stored resources first. That call also sets
            // res to the stored XML, so the later processResources(res) from onActivityResult or
            // the alert works on valid data.
            if (LBMessageXmlResponse.isLoadBalancerErrorMessage(result)) {
                try {
                    mLbMessageXmlParser = new LBMessageXmlParser();
                    LBMessageXmlResponse lbMessageXmlResponse =
                            (LBMessageXmlResponse) mLbMessageXmlParser.parse(result);

                    String type = lbMessageXmlResponse.getType();

                    String resources = extractStoredResourcesXml();
                    xmlResponse = (GetResourcesUpdateXmlResponse) mGetResourcesUpdateXmlParser.parse(resources);

                    // "M" is checked before "B", so a type holding both letters opens the
                    // maintenance screen. Any other type shows nothing and leaves startup waiting.
                    if (type.contains("M")) {
                        String url = "en".equals(lang) ?
                                lbMessageXmlResponse.getUrlEn() :
                                lbMessageXmlResponse.getUrlTc();

                        Intent intent = new Intent(StartActivity.this, LoadBalancerMaintenanceActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        intent.putExtras(bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                        // Request code 1 makes onActivityResult continue with processResources
                        // when the maintenance screen returns.
                        startActivityForResult(intent, 1);
                    }
                    else if (type.contains("B")) {
                        String content = "en".equals(lang) ?
                                lbMessageXmlResponse.getContentEn() :
                                lbMessageXmlResponse.getContentTc();

                        mLoadBalancerErrorDialog = mDialogHelper.alertDialog(
                                StartActivity.this,
                                content,
                                getString(R.string.ok));
                        mLoadBalancerErrorDialog.show();
                        TextView messageText = (TextView) mLoadBalancerErrorDialog.findViewById(android.R.id.message);
                        float scale = getResources().getDisplayMetrics().density;
                        float topTitle_textSize_sp = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / scale;
                        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, topTitle_textSize_sp);

                        Button button = (Button) mLoadBalancerErrorDialog.findViewById(android.R.id.button1);
                        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, topTitle_textSize_sp);
                    }
                } catch (XmlPullParserException e) {
                    // Rethrown to the outer catch, which falls back to the stored resources.
                    throw e;
                }
            }
            else {
                if (GetResourcesUpdateXmlResponse.hasError(result)) {
                    result = extractStoredResourcesXml();
                }
                xmlResponse = (GetResourcesUpdateXmlResponse) mGetResourcesUpdateXmlParser.parse(result);
                processResources(result);
            }
        }catch (Exception e) {
            e.printStackTrace();
            // Fallback: extractStoredResourcesXml also sets res, so processResources(res) and
            // xmlResponse both come from the same stored text. If this also fails, only the stack
            // trace is printed.
            try {
                result = extractStoredResourcesXml();
                xmlResponse = (GetResourcesUpdateXmlResponse) mGetResourcesUpdateXmlParser.parse(result);
                processResources(res);
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (XmlPullParserException e2) {
                e2.printStackTrace();
            }
        }
    }

    // Extract all needed locally stored resources xml from asset data
    private String extractStoredResourcesXml() throws IOException {

        File resFile = new File(getFilesDir(), "resources");
        if (!resFile.exists()) {
            mFileHelper.writeBinaryToFile(StartActivity.this, "resources", getAssets().open("resources"));
        }

        res = mFileHelper.readCache(StartActivity.this, "resources");
        if (res != null) {
            // Add for libNewsNotfLastUpdateDate
            res = res.replace("<libNewsNotfLastUpdateDate></libNewsNotfLastUpdateDate>",
                    "<libNewsNotfLastUpdateDate>" + mTimeHelper.getCurrentTime() + "</libNewsNotfLastUpdateDate>");
        }
        else {
            res = "<libNewsNotfLastUpdateDate>" + mTimeHelper.getCurrentTime() + "</libNewsNotfLastUpdateDate>";
        }

        return res;
    }

    /**
     * Applies a parsed resources reply; xmlResponse must already hold the parse of result. An
     * outdated app gets an update alert and returns before anything else is saved. Otherwise the
     * method caches news, saves the consent texts and compares the terms, which decides between
     * the consent dialogs and startAttempt. Last, it stores the notification count, device key and
     * library update flags.
     */
    private void processResources(String result) throws IOException, XmlPullParserException {
        long start = System.currentTimeMillis();

        String currentLatestAndroidVersionName = xmlResponse.getCurrentAndroidVersion();
        String localVersionName = mPrefsHelper.getVersionName(this);

        //Update the news into the cache
        String newsdate = xmlResponse.getLibNewsNotfLastUpdateDate();
        mGlobal.MCnt = xmlResponse.GetLongMCnt();

        // Only on the first run are the server's news date and a fresh library news timestamp
        // kept.
        if (misfurstrun) {
            editor.putString("notificationLastUpdate", newsdate);
            editor.putString("mLibNewsNotfLastUpdateDate", newsdate);
            libNewsLastUpdateDate = mTimeHelper.getCurrentTime();
            editor.commit();
        }

        if (localAndroidOutdated(currentLatestAndroidVersionName, localVersionName)) { // For new version checking
            mOutdateVersionErrorDialog = mDialogHelper.alertDialog(
                    StartActivity.this,
                    getString(R.string.start_outdated_version_msg),
                    getString(R.string.button_ok_label));
            mOutdateVersionErrorDialog.show();
            TextView messageText = (TextView) mOutdateVersionErrorDialog.findViewById(android.R.id.message);
            float scale = getResources().getDisplayMetrics().density;
            float topTitle_textSize_sp = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / scale;
            messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, topTitle_textSize_sp);

            Button button = (Button) mOutdateVersionErrorDialog.findViewById(android.R.id.button1);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, topTitle_textSize_sp);
            // The dialog's OK button is given its own listener that opens the store app page, or
            // the web store page when no app handles market links, and then finishes.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String appPackageName = StartActivity.this.getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    finish();
                }
            });
            return;
        }

        editor = prefs.edit();

        // A reply with news replaces the cached "resources" file, so the next offline start uses
        // it. Old news thumbnails are deleted only when online, so they can be downloaded again.
        if (xmlResponse.getLibNewsList().size() > 0) {
            mFileHelper.writeCache(this, "resources", result);
            newsdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            editor.putString("mNewsLastUpdateDate", newsdate);
            if (isOnline()) {
                ClearNewsImage(xmlResponse.getLibNewsList());
            }
        }


        if (xmlResponse.getTacMap().size() > 0) {
            mGlobal.tacMap = xmlResponse.getTacMap();
            // Entries "8" and "9" are each saved in three languages under "disclaimer_Dialog_" and
            // "policy_Dialog_". This is skipped for the local file, so those preferences change
            // only from a server reply.
            if (!loadResourcefile) {
                String t = mGlobal.tacMap.get("8").getTc();

                editor.putString("disclaimer_Dialog_en", mGlobal.tacMap.get("8").getEn());
                editor.putString("disclaimer_Dialog_tc", mGlobal.tacMap.get("8").getTc());
                editor.putString("disclaimer_Dialog_sc", mGlobal.tacMap.get("8").getSc());

                editor.putString("policy_Dialog_en", mGlobal.tacMap.get("9").getEn());
                editor.putString("policy_Dialog_tc", mGlobal.tacMap.get("9").getTc());
                editor.putString("policy_Dialog_sc", mGlobal.tacMap.get("9").getSc());

                editor.commit();
            }

            String termsAndConditionsfromfile = mFileHelper.readCache(this, "tac");
            // Cut out the TermsAndConditions element and strip control characters
            String termsAndConditionsfromServer = result.substring(
                    result.indexOf("<TermsAndConditions>"),
                    result.indexOf("</TermsAndConditions>") + 21)
                    .replaceAll("[\0-\u001f]", "");

            boolean isFileExist = !termsAndConditionsfromfile.equals("");
            boolean isChanged = checkUserAcceptTermsChanged(termsAndConditionsfromServer, termsAndConditionsfromfile);

            // A missing or changed local copy is saved and the consent dialogs are shown again;
            // otherwise startup goes straight to the main screen. With an empty terms map neither
            // happens in this method.
            if (!isFileExist || isChanged) {
                mFileHelper.writeCache(this, "tac", termsAndConditionsfromServer);
                String prefKey = String.format("policy_Dialog_%s", getString(R.string.language_code));
                String defaultDisclaimer = getString(R.string.about_privacy_policy_content);
                String disclaimer = prefs.getString(prefKey, defaultDisclaimer);
                showDisclaimerDialog(prefs.getString(prefKey, defaultDisclaimer));
            }
            else {
                startAttempt();
            }

            Log.d(TAG, "termsAndConditionsChanged: " + isChanged);
        }

        // Adds the server's unread count to the stored one. For example, stored 2 plus "3" gives
        // 5. A non-numeric count throws NumberFormatException to the caller's catch.
        int number = prefs.getInt("libNewsNotificationCount", 0);
        int newLibNews = Integer.parseInt(xmlResponse.getUnreadLibNewsCount());
        number += newLibNews;

        String deviceKey = xmlResponse.getdevicePkey();
        editor.putString("devicePkey", deviceKey);
        editor.putInt("libNewsNotificationCount", number);
        editor.commit();

        // Each update flag is true when the reply field contains "Y". The sizes are copied as
        // given.
        mGlobal.libInfoUpdate = xmlResponse.getLibInfoUpdate().contains("Y");
        mGlobal.libmapUpdate = xmlResponse.getLibmapUpdate().contains("Y");
        mGlobal.libInfoSize = xmlResponse.getLibInfoSize();
        mGlobal.libmapSize = xmlResponse.getLibmapSize();

        Log.d(TAG, "Start: libInfoUpdate = " + mGlobal.libInfoUpdate);
        Log.d(TAG, "Start: libmapUpdate = " + mGlobal.libmapUpdate);
        Log.d(TAG, "Start: libInfoSize = " + mGlobal.libInfoSize);
        Log.d(TAG, "Start: libmapSize = " + mGlobal.libmapSize);
        long stop = System.currentTimeMillis();
        Log.d("profiling", "Processing time: " + (stop - start));
    }

    /**
     * Returns true when the local terms cannot be parsed, and otherwise compares the en and tc
     * texts of entries "8" and "9". A difference only in the sc text counts as unchanged. A server
     * text that cannot be parsed throws to the caller.
     */
    private boolean checkUserAcceptTermsChanged(String serverTerm, String localTerms) throws XmlPullParserException, IOException {
        boolean isChanged = true;
        Map<String, TermsAndConditions> fileTerms;
        // Try to parse File data to identify if any changes of TermsAndConditions
        try {
            TermsAndConditionsXmlParser termsAndConditionsXmlParser = new TermsAndConditionsXmlParser();
            TermsAndConditionsXmlResponse fileTermsAndConditionsXmlResponse =
                    (TermsAndConditionsXmlResponse) termsAndConditionsXmlParser.parse(localTerms);
            fileTerms = fileTermsAndConditionsXmlResponse.getTacMap();
        } catch (XmlPullParserException e) {
            return true;
        } catch (IOException e) {
            return true;
        }

        TermsAndConditionsXmlParser termsAndConditionsXmlParser = new TermsAndConditionsXmlParser();
        TermsAndConditionsXmlResponse serverTermsAndConditionsXmlResponse =
                (TermsAndConditionsXmlResponse) termsAndConditionsXmlParser.parse(serverTerm);
        Map<String, TermsAndConditions> serverTerms = serverTermsAndConditionsXmlResponse.getTacMap();

        TermsAndConditions fileInfo = fileTerms.get("8");
        TermsAndConditions fileUse = fileTerms.get("9");

        TermsAndConditions serverInfo = serverTerms.get("8");
        TermsAndConditions serverUse = serverTerms.get("9");

        if (fileInfo.getEn().equals(serverInfo.getEn()) && fileInfo.getTc().equals(serverInfo.getTc()) &&
                fileUse.getEn().equals(serverUse.getEn()) && fileUse.getTc().equals(serverUse.getTc())) {
            isChanged = false;
        }

        return isChanged;
    }

    /**
     * Returns true when "<error/>" appears, or when there is no <error>...</error> pair. Returns
     * false only when the text between the opening and closing tags contains the letter "e".
     */
    private boolean isResponseNormal(String result) {
        // Check to see if the server's responded xml is without "e"
        if (result.contains("<error/>")) return true;
        // For example, "<error>none</error>" contains "e" and gives false, while
        // "<error>0</error>" gives true. Tags in the wrong order leave the response empty, which
        // also gives true.
        int startIndex = result.indexOf("<error>");
        int endIndex = result.indexOf("</error>");
        String response = "";
        if(startIndex>=0 && endIndex>=0 && startIndex<=endIndex) response = result.substring(startIndex + "<error>".length(), endIndex);
        if(response.contains("e")) return false;
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the maintenance screen started from onGetResourcesUpdateTaskCompleted.
        // Whatever its result code, startup continues with the stored resources already in res and
        // xmlResponse.
        if (requestCode == 1) {
            try {
                processResources(res);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the cached files for each news item in all three languages. For example, code 12
     * removes news12_tc, news12_en and news12_sc when they exist.
     */
    private void ClearNewsImage(List<LibraryNews> mlist)
    {
        for (LibraryNews item : mlist)
        {
            File thumb = new File(getFilesDir(), "news" + item.getNewsCode() + "_tc");
            if (thumb.exists())
                thumb.delete();

            thumb = new File(getFilesDir(), "news" + item.getNewsCode() + "_en");
            if (thumb.exists())
                thumb.delete();

            thumb = new File(getFilesDir(), "news" + item.getNewsCode() + "_sc");
            if (thumb.exists())
                thumb.delete();
        }
    }

    // Extract the zip file in assets folder
    private String extractLibInfoZipFromAsset() throws IOException {
        // Copy the zip file into a temporary file in the files folder
        mFileHelper.writeBinaryToFile(this, "templibinfo.zip", getAssets().open("libInfo.zip"));

        File tmpFile = new File(getFilesDir(), "templibinfo.zip");

        // Unzip the file
        String out = unzipLibraryInformation(tmpFile);

        // Remove the temporary zip file
        tmpFile.delete();

        return out;
    }

    /**
     * Each entry is written to the files folder under its own name, except "datetimefile.txt".
     * That file's first line is stored as "libInfoLastUpdateDate" instead of being extracted. The
     * returned text comes from descriptor.xml, so the zip must contain it.
     */
    private String unzipLibraryInformation(File file) throws IOException {
        ZipFile zf = new ZipFile(file);
        Enumeration<? extends ZipEntry> entries = zf.entries();
        while (entries.hasMoreElements()) {
            ZipEntry ze = entries.nextElement();
            String name = ze.getName();
            if (name.equals("datetimefile.txt")) {
                BufferedReader br = new BufferedReader(new InputStreamReader(zf.getInputStream(ze)));
                String line = br.readLine();
                if (line != null) {
                    SharedPreferences prefs = getSharedPreferences("app", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("libInfoLastUpdateDate", line);
                    editor.commit();
                }
                continue;
            }
            Log.d("UnZip", "Extracting file: " + name);
            InputStream is = zf.getInputStream(ze);
            FileOutputStream fos = this.openFileOutput(name, Context.MODE_PRIVATE);
            copyInputStream(is, fos);
        }
        Log.d("Unzip", "Unzip Finished.");
        zf.close();
        return mFileHelper.readCache(this, "descriptor.xml");
    }

    public static final void copyInputStream(InputStream in, OutputStream out) throws IOException {
        // One copy loop serves every extraction; both streams are closed even when the copy fails.
        LibraryMapTaskRunnable.copyInputStream(in, out);
    }

    // Check to see whether the local Android version is outdated
    private boolean localAndroidOutdated(String latest, String local) {
        String[] latestNums = latest.split("\\.");
        String[] versionNums = local.split("\\.");

        int len = latestNums.length;
        if (len > versionNums.length) len = versionNums.length;
        for (int i = 0; i < len; i++) {
            int ver2 = Integer.parseInt(versionNums[i]);
            int ver1 = Integer.parseInt(latestNums[i]);
            if (ver2 < ver1) return true;
            if (ver2 > ver1) return false;
        }

        return false;
    }

    /**
     * Parses the library descriptor XML; it is used both for the local file and for the task
     * result.
     */
    private LibraryInformationXmlResponse processDescriptor(String xml) throws XmlPullParserException, IOException {
        LibraryInformationXmlParser parser = new LibraryInformationXmlParser();
        return (LibraryInformationXmlResponse) parser.parse(xml);
    }

    // clear all cached update dates
    private void clearCache() {
        this.editor.remove("mNewsLastUpdateDate");
        this.editor.remove("libInfoLastUpdateDate");
        this.editor.remove("libMapLastUpdateDate");
        this.editor.remove("termsAndConditio0lastUpdateDate");
        this.editor.remove("mLibNewsNotfLastUpdateDate");
        editor.commit();
    }

    @Override
    public void onRegisterGcmTaskCompleted(String regid) {
        // An empty id falls back to the static regId from GcmBroadcastReceiver without saving it;
        // a real id is also saved. Either way a new resources request is started.
        if (regid == null || regid.equals("")) {
            mGlobal.newApnToken = GcmBroadcastReceiver.regId;
        }
        else {
            mGlobal.newApnToken = regid;
            editor.putString("registration_id", regid);
            editor.commit();
        }
        initResources();
    }

    /**
     * True only when an active network exists and reports connected.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Marks the notification fix as done, so FIX20141118_Step1 returns at once on later calls.
     */
    @Override
    public void onUpdateNotificationTaskCompleted(String result) {
        editor = prefs.edit();
        editor.putString("FIX20141118", "Y");
        editor.commit();
    }

    @Override
    public void onUpdateNotificationTaskFailed(String message) {

    }

    /**
     * Replaces the global library information with the server result and clears the pending update
     * flag and size. A parse error leaves the local descriptor data in place.
     */
    @Override
    public void onLibraryInformationTaskCompleted(String result) {
        try {
            mGlobal.libraryInformationXmlResponse = processDescriptor(result);
            mGlobal.libInfoUpdate = false;
            mGlobal.libInfoSize = "0";
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLibraryInformationTaskFailed(String message) {

    }

    /**
     * Runs only while firstTime is set, and opens NewsActivity when news of type "L" exists.
     */
    public void loadLibNews() {
        if (mGlobal.firstTime) {
            try {
                NewsHelper newsHelper = new NewsHelper(StartActivity.this);
                List<LibraryNews> newsList = newsHelper.loadCurrentNews("L");

                if (newsList.size() > 0) {
                    Intent intent = new Intent(this, NewsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                    startActivity(intent);
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same "firebase-" prefix as startFirebase. A null or empty token is ignored, and
     * each accepted token starts another resources request.
     */
    @Override
    public void onTokenReceived(String token) {
        if (token !=null && !token.equals("")) {
            token = "firebase-"+ token;
            mGlobal.newApnToken = token;
            editor.putString("registration_id", mGlobal.newApnToken);
            editor.commit();
            initResources();
        }
    }

    /**
     * Runs once, until "FIX20141118" is "Y". With a cached card number it signs in with the
     * tmp_key from "MY_SHARED_PREF". The chain then goes through onSignInTaskCompleted and the
     * notification update to the callback that sets the flag. Without a card number the flag is
     * set at once.
     */
    private void FIX20141118_Step1() {
        String fix = prefs.getString("FIX20141118", "N");
        if (fix.equals("Y")) {
            return;
        }

        String user = mFileHelper.readCache(this, getString(R.string.app_usr_lib_no));
        if (!user.equals("")) {
            SharedPreferences prefs1 = getApplicationContext().getSharedPreferences(
                    "MY_SHARED_PREF", MODE_PRIVATE);
            String tmp_key = prefs1.getString("tmp_key", "");

            processLoginFix20141118(mFileHelper.readCache(this, getString(R.string.app_usr_lib_no)), tmp_key, "Y");
        }
        else {
            editor = prefs.edit();
            editor.putString("FIX20141118", "Y");
            editor.commit();
        }
    }

    private void processLoginFix20141118(String barcode, String tmpKey, String isFirstRun) {
        httpClient = HttpUtils.getNewHttpClient();
        // Stores the current time as the notification date if none exists, so the sign-in always
        // sends a date.
        if ((prefs.getString("notificationLastUpdate", "")).equals("")) {
            editor.putString("notificationLastUpdate", mTimeHelper.getCurrentTime());
            editor.commit();
        }

        String lastsignInTaskUpdateDate = prefs.getString("notificationLastUpdate", "");

        String lastSummaryUpdateDate = prefs.getString("summaryLastUpdate", "");

        String macaddress = prefs.getString("lcsdMacAddress", "");

        String regId = prefs.getString("registration_id", "");
        String deviceKey = prefs.getString("devicePkey","");
        SignInTaskManager.startSignInTask(barcode, tmpKey, "Y", getString(R.string.api_device_type), "", regId,
                isFirstRun, getString(R.string.language_code), lastsignInTaskUpdateDate, macaddress,
                getString(R.string.api_server_path) + getString(R.string.api_signin_path), this, deviceKey,"N");
    }

    @Override
    public void onConfirmDialogCompleted(boolean isConfirm) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onSignInTaskFailed(final String errorMessage) {

    }

    /**
     * AsyncTask that reads the store page at the given URL to check for a newer version
     */
    private class VersionCheckingTask extends AsyncTask<String, Void, String> {
        /**
         * Reads the whole reply body as UTF-8 in 10000-character chunks, with a 3000 ms connect
         * timeout. Any exception returns the text read so far, which may be empty.
         */
        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                URL url = new URL(params[0]);

                URLConnection urlConnection = url.openConnection();
                urlConnection.setConnectTimeout(TIME_OUT_MILLIS);
                urlConnection.setDoInput(true);
                urlConnection.connect();

                try (Reader in = new InputStreamReader(urlConnection.getInputStream(),
                        "UTF-8")) {
                    int length;
                    for (char[] buffer = new char[10000]; (length = in.read(buffer)) != -1; buffer = new char[10000]) {
                        result = result + new String(buffer, 0, length);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(final String jsonResponse) {
            if (!jsonResponse.isEmpty()) {
                // Takes the text after "softwareVersion", between the first ">" and the next "</".
                // For example, softwareVersion">2.1 </div> gives "2.1", which is then compared
                // with "2".
                String newestVersion = jsonResponse.substring(jsonResponse.indexOf("softwareVersion"));
                int startIndex = newestVersion.indexOf(">") + 1;
                int endIndex = newestVersion.indexOf("</");
                newestVersion = newestVersion.substring(startIndex, endIndex).trim();

                if (!newestVersion.equals("2")) {
                    AlertDialog dialog = new AlertDialog.Builder(StartActivity.this).create();
                    dialog.setMessage(getResources().getString(R.string.start_outdated_version_msg));
                    // The negative button opens the store app page, or the web page when that
                    // fails. The positive button does nothing.
                    dialog.setButton(Dialog.BUTTON_NEGATIVE,
                            getResources().getString(R.string.reservations_confirm_cancel_reservation_yes_btn),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    PACKAGE_NAME = getPackageName();
                                    intent.setData(Uri.parse("market://details?id=" + PACKAGE_NAME));
                                    try {
                                        startActivity(intent);
                                    } catch (Exception exception) {
                                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" +
                                                PACKAGE_NAME));
                                        startActivity(intent);
                                    }
                                }
                            });
                    dialog.setButton(Dialog.BUTTON_POSITIVE,
                            getResources().getString(R.string.reservations_confirm_cancel_reservation_no_btn),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                }
            }
        }
    }
}
