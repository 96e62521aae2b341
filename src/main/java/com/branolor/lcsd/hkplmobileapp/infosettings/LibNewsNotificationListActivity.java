/*
 * Shows the library news notifications the server holds for this device and lets the user delete
 * one. onCreate builds the views, reads the "app" preferences and starts a fetch through
 * processGetLibNewsNotification, which needs a network connection and a stored registration_id.
 * The fetch callback parses the XML reply. On success it saves the server's update date and the
 * item count to preferences and fills the list, or shows the empty text. On error it shows a
 * dialog chosen by the error code. A delete from the adapter runs the remove task, and that task's
 * completion starts a fresh fetch, so the list always shows what the server returned.
 */
package com.branolor.lcsd.hkplmobileapp.infosettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.StartActivity;
import com.branolor.lcsd.hkplmobileapp.adapter.LibNewsNotificationListAdapter;
import com.branolor.lcsd.hkplmobileapp.common.FileHelper;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.LibraryNewsNotification;
import com.branolor.lcsd.hkplmobileapp.common.NavigationHelper;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.json.NotificationListJsonHelper;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.GetLibNewsNotificationTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.GetLibNewsNotificationTaskManager;
import com.branolor.lcsd.hkplmobileapp.thread.RemoveLibNotificationTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.RemoveLibNotificationTaskManager;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.GetLibraryNewsNotificationXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.GetLibraryNewsNotificationXmlResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as the callback target for four interfaces: the fetch task, the dialog helper, the
 * adapter's delete button and the remove task.
 */
public class LibNewsNotificationListActivity extends FragmentActivity implements GetLibNewsNotificationTaskInterface,
        DialogHelperInterface, LibNewsNotificationListAdapter.LibNotificationListAdapterCallback, RemoveLibNotificationTaskInterface{

    /**
     * Preferences file "app": stores lang, registration_id, devicePkey, lcsdMacAddress, the last
     * update date and the notification count.
     */
    private SharedPreferences prefs;
    private SharedPreferencesHelper mPrefsHelper;
    private SharedPreferences.Editor editor;

    /**
     * Read from preferences with default "zh_TW" and used both to switch the resources' language
     * and to build the adapter.
     */
    private String lang;

    private TextView mNotificationEmptyTextView;

    private ListView mNotificationListView;
    private LibNewsNotificationListAdapter mNotificationListAdapter;
    private List<LibraryNewsNotification> mNotificationList;
    /**
     * Created anew and empty on each successful fetch and handed to the adapter next to the server
     * list; its size also counts in the empty check.
     */
    private List<LibraryNewsNotification> cacheMsgList;
    private NetworkHelper mNetworkHelper;
    private DialogHelper mDialogHelper;

    private TimeHelper mTimeHelper;
    private NotificationListJsonHelper mNotificationListJsonHelper;
    private FileHelper mFileHelper;

    private GetLibraryNewsNotificationXmlParser mGetLibraryNewsNotificationXmlParser;

    /**
     * Loaded once in onCreate and sent with every fetch request. The date saved from a reply goes
     * to preferences only, so a refetch after a delete still sends the value read here.
     */
    private String notificationLastUpdateTime = "";

    private FragmentManager mFragmentManager;
    private FragmentHelper mFragmentHelper;

    /**
     * These three dialogs are tracked so that dismissDialog can close whichever ones exist when
     * the activity pauses or a remove completes.
     */
    private ProgressDialog mProgressDialog;
    private AlertDialog mNotificationListErrorDialog;
    private AlertDialog mNetworkErrorDialog;

    private ImageView notificationListBackBtn;
    private ProgressBar mloadingImage;
    private HkplMobileGlob mGlobal;
    private ScreenHelper mScreenHelper;
    private NavigationHelper mNavigationHelper;
    /**
     * Set once in onCreate from the current orientation and used only to decide whether the
     * navigation pane is built.
     */
    private boolean isLandscapeMode = false;
    private RelativeLayout top_bar_lib_news_notification_list_layout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lib_news_notification_list);

        mScreenHelper = new ScreenHelper();
        mScreenHelper.checkOrientation(this);

        if ( mScreenHelper.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscapeMode = true;
        }

        mFragmentManager = getSupportFragmentManager();

        mFragmentHelper = new FragmentHelper();

        // remove all stack in container
        if (isLandscapeMode)
        {
            // In landscape the back stack is cleared before the navigation menu fragment is put in
            // the left pane under the tag "NAVIGATION_MENU_TAG", so fragments from earlier screens
            // do not stay stacked under it.
            mFragmentHelper.removeAllBackStack(mFragmentManager);

            Fragment fragment = new NavigationMenuFragment();
            mFragmentManager.beginTransaction()
                    .replace(R.id.lib_news_notification_list_leftpane, fragment, "NAVIGATION_MENU_TAG").commit();

        }

        mNotificationListView = (ListView) findViewById(R.id.lib_news_notification_list_content);

        mloadingImage = (ProgressBar) findViewById(R.id.top_bar_lib_news_notification_list_loading);
        notificationListBackBtn = (ImageView) findViewById(R.id.top_bar_lib_news_notification_list_back);

        // The accessibility label comes from the SysParams value CURRENT_LANG (default "en"), not
        // from the lang preference read further down.
        if(("zh_TW").equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))){
            notificationListBackBtn.setContentDescription("返回");
        }else{
            notificationListBackBtn.setContentDescription("back");
        }

        mNotificationEmptyTextView = (TextView) findViewById(R.id.lib_news_notification_list_empty);
        top_bar_lib_news_notification_list_layout = (RelativeLayout) findViewById(R.id.top_bar_lib_news_notification_list_layout);

        mGlobal = (HkplMobileGlob) getApplicationContext();

        // Must run after top_bar_lib_news_notification_list_layout is looked up, because it passes
        // that view to the global template-color call; called earlier it would pass null.
        SetColorTemplate();

        mPrefsHelper = new SharedPreferencesHelper();
        prefs = getSharedPreferences(
                "app", MODE_PRIVATE);
        editor = prefs.edit();

        lang = prefs.getString("lang", "zh_TW");
        LanguageHelper languageHelper = new LanguageHelper();
        languageHelper.switchLanguage(getResources(), lang);

        mNetworkHelper = new NetworkHelper();
        mTimeHelper = new TimeHelper();
        mDialogHelper = new DialogHelper(this);
        mGetLibraryNewsNotificationXmlParser = new GetLibraryNewsNotificationXmlParser();
        mNotificationList = new ArrayList<LibraryNewsNotification>();
        mNotificationListJsonHelper = new NotificationListJsonHelper();
        mFileHelper = new FileHelper();
        // An empty string is used when no fetch has ever succeeded.
        notificationLastUpdateTime = prefs.getString("mLibNewsNotfLastUpdateDate", "");

        // Runs only after the network helper, preferences, parser and list are created above,
        // because the fetch uses all of them.
        processGetLibNewsNotification();

        notificationListBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the screen was not opened from StartActivity, it finishes and brings
                // StartActivity forward with CLEAR_TOP. Otherwise it returns RESULT_OK to the
                // caller and turns off the transition animation.
                if(!mGlobal.callFromStartActivity){
                    finish();
                    Intent intent = new Intent(LibNewsNotificationListActivity.this, StartActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else {
                    Intent returnIntent = new Intent();
                    LibNewsNotificationListActivity.this.setResult(Activity.RESULT_OK, returnIntent);

                    LibNewsNotificationListActivity.this.overridePendingTransition(0, 0);

                    finish();
                }
            }
        });
        ((HkplMobileGlob) getApplicationContext()).lastActiveTime = mTimeHelper.getCurrentTime();

        updateFontSize();

    }
    private void updateFontSize(){

        HkplMobileGlob myGlobals = (HkplMobileGlob) getApplicationContext();

        // A fontSizeDiff of 0 leaves the default sizes. Otherwise only the title and the
        // empty-list text are resized here; list rows get HkplMobileGlob.fontSize through the
        // adapter.
        if (myGlobals.fontSizeDiff != 0) {

            DisplayUtil displayUtil = new DisplayUtil(this);
            displayUtil.changeFontSize(findViewById(R.id.top_bar_lib_news_notification_list_title));
            displayUtil.changeFontSize(findViewById(R.id.lib_news_notification_list_empty));
        }
    }

    private void processGetLibNewsNotification() {
        // With no connection, no request is sent and only the no-connection dialog appears.
        if (mNetworkHelper.isNetworkConnected(LibNewsNotificationListActivity.this)) {
            // Detaching the adapter removes the old rows while a new request runs, so a refetch
            // after a delete never shows stale items.
            if (mNotificationList != null) {
                mNotificationListView.setAdapter(null);
            }

            String apnToken = prefs.getString("registration_id", "");
            String deviceKey = "";
            deviceKey= prefs.getString("devicePkey", "");
            // A non-empty registration_id means the device can be asked about. The request URL is
            // api_server_path plus the notification endpoint, and the task reports back to this
            // activity.
            if(!"".equals(apnToken)) {
                Log.i("apnToken exists notifi", "registration id present");
                GetLibNewsNotificationTaskManager.startGetLibNewsNotificationTask(notificationLastUpdateTime,
                        apnToken,
                        getString(R.string.api_server_path) + getString(R.string.api_lib_news_notification_get_path),
                        LibNewsNotificationListActivity.this,deviceKey);

                showLoading();
            }
            else{
                // Without a token: when not opened from StartActivity, it sets callFromGCMNotif,
                // sends the user to StartActivity and closes this screen. When opened from
                // StartActivity, it only shows a message.
                if(!mGlobal.callFromStartActivity){
                    ((HkplMobileGlob) getApplication()).callFromGCMNotif = true;
                    Log.i("apnToken  notifi", apnToken);
                    Intent intent2 = new Intent(LibNewsNotificationListActivity.this, StartActivity.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent2);
                    finish();
                }else {

                    // not registered for push messages
                    mNetworkErrorDialog = mDialogHelper.alertDialog(LibNewsNotificationListActivity.this,getString(R.string.push_after_login_out),
                            getString(R.string.button_ok_label));
                    mNetworkErrorDialog.show();
                  (new DisplayUtil(LibNewsNotificationListActivity.this)).updateDialogFont(mNetworkErrorDialog);
                }
            }
        }
        else{
            // network error
            mNetworkErrorDialog = mDialogHelper.alertDialog(LibNewsNotificationListActivity.this,getString(R.string.msg_no_connection_label),
                    getString(R.string.button_ok_label));
            mNetworkErrorDialog.show();
          (new DisplayUtil(LibNewsNotificationListActivity.this)).updateDialogFont(mNetworkErrorDialog);
        }
    }

    private void showLoading(){
        mloadingImage.setVisibility(View.VISIBLE);
    }

    private void hideLoading(){
        // INVISIBLE rather than GONE keeps the spinner's space in the top bar, so the title does
        // not shift.
        mloadingImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Each dialog is null-checked because any of them may never have been created during this
     * activity's life.
     */
    private void dismissDialog(){
        if (mProgressDialog != null)
            mProgressDialog.dismiss();

        if (mNotificationListErrorDialog != null)
            mNotificationListErrorDialog.dismiss();

        if (mNetworkErrorDialog != null)
            mNetworkErrorDialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissDialog();
    }

    @Override
    public void onAlertDialogCompleted() {
        // Fields are never cleared, so once a list error dialog exists it is the one dismissed
        // here, even if the network dialog was shown later.
        if (mNotificationListErrorDialog != null) {
            mNotificationListErrorDialog.dismiss();
        } else if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
        }
    }

    @Override
    public void onConfirmDialogCompleted(boolean isCancel) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onGetLibNewsNotificationTaskCompleted(String result) {
        hideLoading();
        try {

            // result is the raw XML body from the fetch task; the parser's result is cast to the
            // notification response type.
            GetLibraryNewsNotificationXmlResponse response = (GetLibraryNewsNotificationXmlResponse) mGetLibraryNewsNotificationXmlParser.parse(result);

            // An empty error string marks success; any other text is matched against known error
            // codes below.
            if ( response.getError().equals("") ) {

                // Saves the server's date so that the next onCreate sends it as
                // notificationLastUpdateTime.
                editor.putString("mLibNewsNotfLastUpdateDate", response.getLibNewsNotfLastUpdateDate());
                editor.commit();

                mNotificationList = response.getLibNewsNotfList();

                cacheMsgList = new ArrayList<LibraryNewsNotification>();

                // Example: a reply with 0 items gives sizes 0 and 0, so the list view is hidden
                // and the empty text is shown; with 3 items an adapter is built over those 3.
                if ( (mNotificationList.size() > 0) || (cacheMsgList.size() > 0) ) {
                    mNotificationListAdapter = new LibNewsNotificationListAdapter(LibNewsNotificationListActivity.this,
                            mNotificationList,
                            cacheMsgList,
                            HkplMobileGlob.fontSize,
                            getString(R.string.notificationLibNewsCacheFilename), lang,LibNewsNotificationListActivity.this);
                    mNotificationListAdapter.setCallback(LibNewsNotificationListActivity.this);
                    mNotificationListView.setAdapter(mNotificationListAdapter);
                } else {
                    mNotificationListView.setVisibility(View.GONE);
                    mNotificationEmptyTextView.setVisibility(View.VISIBLE);
                }

                // Stores the count even when it is 0, so the saved value always matches the latest
                // successful reply.
                editor.putInt("libNewsNotificationCount", mNotificationList.size());
                editor.commit();

            } else {
                // Codes are found by substring and checked in this order, so the first match wins.
                // Only error_el1 and error_e01 get their own messages; e02, e03 and unknown codes
                // all get the retry message.
                if (response.getError().contains(getString(R.string.error_el1))) {
                    mNotificationListErrorDialog = mDialogHelper.alertDialog(LibNewsNotificationListActivity.this,getString(R.string.msg_lost_card_account_label),
                            getString(R.string.button_ok_label));
                } else if (response.getError().contains(getString(R.string.error_e01))) {
                    mNotificationListErrorDialog = mDialogHelper.alertDialog(LibNewsNotificationListActivity.this,getString(R.string.msg_invalid_account_label),
                            getString(R.string.button_ok_label));

                } else if (response.getError().contains(getString(R.string.error_e02))) {
                    mNotificationListErrorDialog = mDialogHelper.alertDialog(LibNewsNotificationListActivity.this,getString(R.string.msg_retry_label),
                            getString(R.string.button_ok_label));

                } else if (response.getError().contains(getString(R.string.error_e03))) {
                    mNotificationListErrorDialog = mDialogHelper.alertDialog(LibNewsNotificationListActivity.this,getString(R.string.msg_retry_label),
                            getString(R.string.button_ok_label));
                } else {
                    mNotificationListErrorDialog = mDialogHelper.alertDialog(LibNewsNotificationListActivity.this,getString(R.string.msg_retry_label),
                            getString(R.string.button_ok_label));
                }

                mNotificationListErrorDialog.show();
              (new DisplayUtil(LibNewsNotificationListActivity.this)).updateDialogFont(mNotificationListErrorDialog);
            }
        } catch (XmlPullParserException e2) {
            // A reply that cannot be parsed is treated like a server error and shows the retry
            // message; the loading spinner was already hidden above.
            e2.printStackTrace();
            mNotificationListErrorDialog = mDialogHelper.alertDialog(LibNewsNotificationListActivity.this,getString(R.string.msg_retry_label),
                    getString(R.string.button_ok_label));
            mNotificationListErrorDialog.show();
          (new DisplayUtil(LibNewsNotificationListActivity.this)).updateDialogFont(mNotificationListErrorDialog);
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onGetLibNewsNotificationTaskFailed(String result) {
        // A failed request gets the same retry dialog as a failed parse, and the list stays as it
        // was before the request.
        hideLoading();

        mNotificationListErrorDialog = mDialogHelper.alertDialog(LibNewsNotificationListActivity.this,getString(R.string.msg_retry_label),
                getString(R.string.button_ok_label));
        mNotificationListErrorDialog.show();
      (new DisplayUtil(LibNewsNotificationListActivity.this)).updateDialogFont(mNotificationListErrorDialog);
    }


    @Override
    public void onBackPressed() {
        // Uses the same two branches as the top-bar back button before the default back handling
        // runs.
        if(!mGlobal.callFromStartActivity) {
            finish();
            Intent intent = new Intent(LibNewsNotificationListActivity.this, StartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }else {
            Intent returnIntent = new Intent();
            LibNewsNotificationListActivity.this.setResult(Activity.RESULT_OK, returnIntent);
            finish();
            LibNewsNotificationListActivity.this.overridePendingTransition(0, 0);
        }
        super.onBackPressed();
    }

    @Override
    public void deletePressed(int index) {
        // index is the row position in mNotificationList, the same list the adapter was built
        // from. The server is told which item to remove by its news code, not by position.
        processRemoveNotification(mNotificationList.get(index).getNewsCode());
    }
    /**
     * The token here is mGlobal.newApnToken rather than the registration_id preference used for
     * fetching; the MAC address and device key come from preferences.
     */
    private void processRemoveNotification(String index){
        if(mNetworkHelper.isNetworkConnected(LibNewsNotificationListActivity.this)) {
            String account = "";
            String pin = "";

            SharedPreferences prefs = getSharedPreferences(
                    "app", MODE_PRIVATE);
            String apnToken = "";
            String lcsdMacAddress = "";
            String deviceKey = "";
            apnToken = mGlobal.newApnToken;
            lcsdMacAddress = prefs.getString("lcsdMacAddress", "");
            deviceKey = prefs.getString("devicePkey", "");

            // The progress dialog stays up until the completion callback calls dismissDialog, or
            // until the activity pauses.
            mProgressDialog = ProgressDialog.show(LibNewsNotificationListActivity.this, "", getString(R.string.msg_loading_label));
          (new DisplayUtil(LibNewsNotificationListActivity.this)).updateDialogFont(mProgressDialog);
            RemoveLibNotificationTaskManager.startRemoveLibNotificationTask(
                    account,
                    pin,
                    apnToken,
                    lcsdMacAddress,
                    getString(R.string.api_server_path) + getString(R.string.api_remove_lib_news_notification_path),
                    LibNewsNotificationListActivity.this,
                    deviceKey,
                    index);
        }
        else{
            // network error
            mNetworkErrorDialog = mDialogHelper.alertDialog(LibNewsNotificationListActivity.this,getString(R.string.msg_no_connection_label),
                    getString(R.string.button_ok_label));
            mNetworkErrorDialog.show();
          (new DisplayUtil(LibNewsNotificationListActivity.this)).updateDialogFont(mNetworkErrorDialog);
        }
    }
    @Override
    public void onRemoveLibNotificationTaskCompleted(String result) {
        dismissDialog();
        // After a delete, the whole list is fetched again rather than the row being removed
        // locally, so what the user sees matches the server.
        processGetLibNewsNotification();
    }

    @Override
    public void onRemoveLibNotificationTaskFailed(String result) {

    }
    public void SetColorTemplate() {
        // Colors the top bar through the application object's template. The flags and "N" are
        // passed as they stand.
        mGlobal.MA_GetTemplateColor(top_bar_lib_news_notification_list_layout,true,false, "N");
    }
}
