/*
 * Shows the push notifications for one library card and lets the user remove one or all of them.
 * onCreate picks the card for the title, builds the screen and calls processGetNotification. That
 * method starts an async fetch, and the result comes back in onGetNotificationTaskCompleted, which
 * parses the XML, saves the update time and count to the "app" preferences and binds the adapter.
 * Deletes run through processRemoveNotification or processRemoveAllNotification, and a completed
 * remove triggers a fresh fetch. Back navigation depends on mGlobal.callFromStartActivity and on
 * the MA_RELOGIN flag that processGetNotification sets.
 */
package com.branolor.lcsd.hkplmobileapp.infosettings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.StartActivity;
import com.branolor.lcsd.hkplmobileapp.adapter.NotificationListAdapter;
import com.branolor.lcsd.hkplmobileapp.common.FileHelper;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.NavigationHelper;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.NotificationListItem;
import com.branolor.lcsd.hkplmobileapp.common.NotificationListItemInfo;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.json.NotificationListJsonHelper;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.GetNotificationTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.GetNotificationTaskManager;
import com.branolor.lcsd.hkplmobileapp.thread.RemoveNotificationTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.RemoveNotificationTaskManager;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.GetNotificationXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.GetNotificationXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.XmlParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Serves as the callback target for the fetch and remove tasks, for DialogHelper's alert and
 * confirm dialogs, and for the adapter's per-row delete button.
 */
public class NotificationListActivity extends FragmentActivity implements GetNotificationTaskInterface,
        DialogHelperInterface, NotificationListAdapter.NotificationListAdapterCallback, RemoveNotificationTaskInterface{
    private TextView mNotificationListTitle;
    private ListView mNotificationListView;
    private ProgressBar mloadingImage;
    private RelativeLayout top_bar_notification_list_layout;

    private TextView mNotificationEmptyTextView;
    private ImageView notificationListBackBtn;

    private ProgressDialog mProgressDialog;

    private Button btn_remove_all;

    private NavigationHelper mNavigationHelper;
    private FragmentManager mFragmentManager;
    private FragmentHelper mFragmentHelper;
    private NetworkHelper mNetworkHelper;
    private TimeHelper mTimeHelper;
    private DialogHelper mDialogHelper;
    private AlertDialog mNetworkErrorDialog;
    private AlertDialog mNotificationListErrorDialog;
    private XmlParser mGetNotificationXmlParser;

    /**
     * Starts empty and is replaced by the parsed item list after each successful fetch; both
     * delete paths read it in reverse order.
     */
    private ArrayList<NotificationListItem> mNotificationList;
    private NotificationListJsonHelper mNotificationListJsonHelper;
    /**
     * Read from preferences only once, in onCreate; later fetches in the same activity send that
     * value, even after onGetNotificationTaskCompleted has stored a newer one.
     */
    private String notificationLastUpdateTime = "";

    private NotificationListAdapter mNotificationListAdapter;

    private HkplMobileGlob mGlobal;

    private FileHelper mFileHelper;
    /**
     * Each successful fetch sets this to a new empty list, which is handed to the adapter.
     */
    private ArrayList<NotificationListItem> cacheMsgList;

    private ScreenHelper mScreenHelper;
    private boolean isLandscapeMode = false;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private SharedPreferencesHelper mPrefsHelper;

    /**
     * Card number from the "NotificationPatron" extra; it stays empty without extras and can be
     * null when extras exist without that key, which processGetNotification checks.
     */
    private String g_NotificationPatron;
    /**
     * Set when the intent has the "homeFragment" flag; only the back button reads it, to decide
     * whether to return RESULT_OK.
     */
    private boolean  isCalledFromHome = false;

    private AlertDialog mConfirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        g_NotificationPatron = "";
        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        Bundle bundle = getIntent().getExtras();
        // bundle is null when the intent carries no extras, so it is only read inside this check.
        if (getIntent().getExtras() != null) {
            g_NotificationPatron = bundle.getString("NotificationPatron");
        }
        mScreenHelper = new ScreenHelper();
        mScreenHelper.checkOrientation(this);

        if( mScreenHelper.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {

            isLandscapeMode = true;
        }
        mFragmentManager = this.getSupportFragmentManager();
        mFragmentHelper = new FragmentHelper();
        // In landscape the back stack is cleared and the navigation menu fragment fills the left
        // pane; portrait has no such pane.
        if (isLandscapeMode) {
            mFragmentHelper.removeAllBackStack(mFragmentManager);
            /* Insert left navigation menu fragment into the left pane */
            mFragmentManager.beginTransaction()
                    .replace(
                            R.id.notification_list_leftpane,
                            new NavigationMenuFragment(),
                            "NAVIGATION_MENU_TAG").commit();
        }


        mNotificationListTitle = (TextView) findViewById(R.id.top_bar_notification_list_title);
        mNotificationListView = (ListView) findViewById(R.id.notification_list_content);
        mloadingImage = (ProgressBar) findViewById(R.id.top_bar_notification_list_loading);

        notificationListBackBtn = (ImageView) findViewById(R.id.top_bar_notification_list_back);
        // The back button's accessibility label follows the SysParams language, with a Chinese
        // label for zh_TW and "back" for anything else.
        if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
            notificationListBackBtn.setContentDescription("\u8fd4\u56de");
        } else {
            notificationListBackBtn.setContentDescription("back");
        }

        mNotificationEmptyTextView = (TextView) findViewById(R.id.notification_list_empty);

        top_bar_notification_list_layout = (RelativeLayout) findViewById(R.id.top_bar_notification_list_layout);
        btn_remove_all = findViewById(R.id.btn_remove_all);
        /* The application object holds the global state */
        mGlobal = (HkplMobileGlob) this.getApplicationContext();

        mGlobal.MA_GetTemplateColor(top_bar_notification_list_layout, true, false, "N");

        mPrefsHelper = new SharedPreferencesHelper();
        // Every read and write in this class goes to the same "app" file.
        prefs = this.getSharedPreferences("app", Context.MODE_PRIVATE);
        editor = prefs.edit();

        // The UI language comes from the "lang" preference and defaults to zh_TW when it is unset.
        String  curLang = prefs.getString("lang", "zh_TW");
        LanguageHelper langHelper = new LanguageHelper();
        langHelper.switchLanguage(getResources(), curLang);


        mNetworkHelper = new NetworkHelper();
        mTimeHelper = new TimeHelper();
        mDialogHelper = new DialogHelper(this);
        mGetNotificationXmlParser = new GetNotificationXmlParser();
        mNotificationList = new ArrayList<NotificationListItem>();
        mNotificationListJsonHelper = new NotificationListJsonHelper();
        mFileHelper = new FileHelper();

        String titleTxt = getString(R.string.home_message_text);

        if (bundle != null && bundle.getBoolean("homeFragment")) {
            titleTxt = getString(R.string.home_message_text);
            isCalledFromHome = true;
        }

        mNotificationListTitle.setText(titleTxt);

        String queryPatron;
        String titleText, nameTitle;

        // queryPatron only sets the title; the fetch resolves its own card in
        // processGetNotification, so the two can differ.
        if (bundle != null && bundle.getBoolean("homeFragment")) {

         queryPatron = mGlobal.mUserAccount.getmLibCardNo();

        } else {

         queryPatron = g_NotificationPatron;

        }

		titleText = getString(R.string.home_message_text);
		nameTitle = mGlobal.MA_AddPartronName(queryPatron, titleText);
		mNotificationListTitle.setText(nameTitle);
        mNotificationListTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, HkplMobileGlob.fontSize);

        titleTxt = getString(R.string.lbl_remove_notification);

        btn_remove_all.setText(titleTxt);
        mGlobal.MA_GetTemplateColor(btn_remove_all, true, false, "N");

        // Must be read before processGetNotification, because the fetch sends this time to the
        // server.
        notificationLastUpdateTime = prefs.getString("notificationLastUpdate", "");

        processGetNotification();

        // Without callFromStartActivity the user is sent back to StartActivity. Otherwise, when
        // MA_RELOGIN is "Y", they go to SlidingActivity, and in every other case the activity just
        // finishes.
        notificationListBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String checkReLogin = prefs
                    .getString("MA_RELOGIN", "");
                if (!mGlobal.callFromStartActivity) {
                    Intent intent = new Intent(NotificationListActivity.this, StartActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else  {
                    if (isCalledFromHome) {
                        Intent resultIntent = new Intent();
                        NotificationListActivity.this.setResult(RESULT_OK, resultIntent);
                    }
                    // MA_RELOGIN becomes "Y" once processGetNotification has used a non-empty
                    // intent patron; nothing in this class resets it.
                    if (checkReLogin.equals("Y")) {
                        Intent intent = new Intent(NotificationListActivity.this, SlidingActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                    } else {

                        overridePendingTransition(0, 0);
                        finish();

                    }
                }
            }
        });

        // Only shows the confirmation here; the removal itself starts from
        // onConfirmDialogCompleted when the user taps yes.
        btn_remove_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mConfirmDialog = mDialogHelper.confirmDialog(NotificationListActivity.this, "", getString(R.string.msg_remove_notification),
                        getString(R.string.reservations_confirm_cancel_reservation_yes_btn),
                        getString(R.string.reservations_confirm_cancel_reservation_no_btn));
                mConfirmDialog.show();

                DisplayUtil mDisplayUtil = new DisplayUtil(NotificationListActivity.this);
                mDisplayUtil.updateDialogFont(mConfirmDialog);
            }
        });

        // Records this screen as activity on the shared application object.
        mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();
        updateFontSize();
    }

    @Override
    public void onAlertDialogCompleted() {
        // Neither dialog field is ever reset to null, so once a list error dialog has been created
        // this always dismisses it rather than the network dialog.
        if (mNotificationListErrorDialog != null) {
            mNotificationListErrorDialog.dismiss();
        } else  if(mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
        }
    }

    @Override
    public void onConfirmDialogCompleted(boolean isYesClicked) {
        // A "no" answer does nothing here, and the removal runs only when the confirm dialog field
        // is set.
        if (isYesClicked) {
            if (mConfirmDialog != null) {
                mConfirmDialog.dismiss();
                processRemoveAllNotification();
            }
        }
    }

    private void updateFontSize() {

        // Fonts are rescaled only when the global size offset is non-zero; the list rows get their
        // size through the adapter.
        if (mGlobal.fontSizeDiff != 0) {
            DisplayUtil displayUtil = new DisplayUtil(this);
            displayUtil.changeFontSize(findViewById(R.id.top_bar_notification_list_title));
            displayUtil.changeFontSize(findViewById(R.id.notification_list_empty));
            displayUtil.changeFontSize(btn_remove_all);


        }
    }

    private void processGetNotification() {

        if (mNetworkHelper.isNetworkConnected(this)) {
            // Clears the old adapter so stale rows are not shown while the new fetch runs.
            if (mNotificationList != null) {

                mNotificationListView.setAdapter(null);
            }

            String apnToken = prefs.getString("registration_id", "");
            // By default the card number comes from the cache file holding the signed-in user's
            // card.
            String defLibCardNo = mFileHelper.readCache(NotificationListActivity.this,
                    getString(R.string.app_usr_lib_no));
            String libCardNo = defLibCardNo;
            // A non-empty intent patron replaces the cached card. It sets MA_RELOGIN to "Y",
            // switches the global account to that card with its stored password, and clears
            // summaryLastUpdate so the summary reloads.
            if (g_NotificationPatron != null) {
                if (!g_NotificationPatron.equals("")) {
                    libCardNo = g_NotificationPatron;
                    editor.putString("MA_RELOGIN", "Y");
                    editor.commit();
                    String libCardPwd = mGlobal.MA_GetUserPwd(libCardNo);
                    mGlobal.mUserAccount.setUserAccount(libCardNo, libCardPwd);
                    editor.putString("summaryLastUpdate", "");
                    editor.commit();
                }
            }


            // The fetch needs both a push registration token and a card number; if either is empty
            // the request is skipped.
            if(!"".equals(apnToken) && !"".equals(libCardNo)){
                Log.i("apnToken exists notifi",apnToken);
                Log.i("LibCardNo exists notifi",libCardNo);
                String macAddress = prefs.getString("devicePkey", "");

                // The "devicePkey" preference is passed as the macAddress argument here, while the
                // remove requests send "lcsdMacAddress" for that argument.
                GetNotificationTaskManager.startGetNotificationTask(notificationLastUpdateTime, libCardNo, apnToken, getString(R.string.api_server_path) + getString(R.string.api_notification_get_path), NotificationListActivity.this, macAddress);
                // The spinner is hidden again in both onGetNotificationTaskCompleted and
                // onGetNotificationTaskFailed.
                showLoading();
            }else{
                // When the screen was not reached through StartActivity, the app flags
                // callFromGCMNotif, restarts StartActivity and returns at once, so nothing below
                // runs.
                if (!mGlobal.callFromStartActivity) {
                    ((HkplMobileGlob)getApplication()).callFromGCMNotif  = true;
                    Log.i("apnToken  notifi",apnToken);
                    Log.i("LibCardNo  notifi",libCardNo);
                    Intent intent =  new Intent(NotificationListActivity.this , StartActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    return;

                } else {

                    // Reached from StartActivity but with no token or card, which shows the
                    // push_after_login_out message instead of fetching.
                    mNetworkErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.push_after_login_out), getString(R.string.button_ok_label));
                    mNetworkErrorDialog.show();
                    DisplayUtil displayUtil = new DisplayUtil(this);
                    displayUtil.updateDialogFont(mNetworkErrorDialog);
                }
            }
        } else {
            mNetworkErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
            mNetworkErrorDialog.show();
            DisplayUtil displayUtil = new DisplayUtil(this);
            displayUtil.updateDialogFont(mNetworkErrorDialog);
        }
    }

    /**
     * Sends one request for every notification entry. It walks the items from last to first and
     * adds one type and one date per info entry. Example: items A(date "YYYY-MM-DD", infos t1, t2)
     * and B(date d2, info t3) give types [t3, t1, t2] and dates [d2, "YYYYMMDD", "YYYYMMDD"].
     */
    private void processRemoveAllNotification() {

        if (mNetworkHelper.isNetworkConnected(this)) {

            SharedPreferences sharedpreferences = this.getSharedPreferences("app", Context.MODE_PRIVATE);
            // dismissDialog closes this progress dialog, and both
            // onRemoveNotificationTaskCompleted and onPause call it.
            mProgressDialog = ProgressDialog.show(this, "", getString(R.string.msg_loading_label));

            DisplayUtil mDisplayUtil = new DisplayUtil(this);
            mDisplayUtil.updateDialogFont(mProgressDialog);

            String macAddress = sharedpreferences.getString("lcsdMacAddress", "");
            String devicePkey = sharedpreferences.getString("devicePkey", "");
            String libCardNo = mGlobal.mUserAccount.getmLibCardNo();
            // The remove API takes the account's encrypted password, not the plain one.
            String password = mGlobal.mUserAccount.getmEncryptedPassword();
            ArrayList<String> notificationType = new ArrayList<String>();
            ArrayList<String> notificationDate = new ArrayList<String>();

            ArrayList<NotificationListItem> list = new ArrayList<NotificationListItem>();

            for (int i = mNotificationList.size()-1; i >=0; i--) {
                list.add(mNotificationList.get(i));
            }

            for (int i = 0; i < list.size(); i++) {

                for (int j = 0; j < list.get(i).getItemInfoList().size(); j++) {

                    String dateTxt = list.get(i).getDate();
                    NotificationListItemInfo notificationListItemInfo = list.get(i).getItemInfoList().get(j);
                    notificationDate.add(dateTxt.replace("-",""));
                    notificationType.add(notificationListItemInfo.getType());
                }
            }


            // Uses mGlobal.newApnToken as the push token, not the "registration_id" preference
            // that the fetch reads.
            RemoveNotificationTaskManager.startRemoveAllNotificationTask(libCardNo, password, mGlobal.newApnToken, macAddress, getString(R.string.api_server_path) + getString(R.string.api_remove_all_notification_path), this, devicePkey, notificationType, notificationDate);

        } else {

            mNetworkErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
            mNetworkErrorDialog.show();
            DisplayUtil displayUtil = new DisplayUtil(this);
            displayUtil.updateDialogFont(mNetworkErrorDialog);

        } //end of if
    }

    /**
     * dateTxt must already have its hyphens removed; deletePressed strips them before calling
     * this.
     */
    private void processRemoveNotification(String typeTxt, String dateTxt) {

        if (mNetworkHelper.isNetworkConnected(this)) {

            SharedPreferences sharedpreferences = this.getSharedPreferences("app", Context.MODE_PRIVATE);
            mProgressDialog = ProgressDialog.show(this, "", getString(R.string.msg_loading_label));

            DisplayUtil mDisplayUtil = new DisplayUtil(this);
            mDisplayUtil.updateDialogFont(mProgressDialog);

            String macAddress = sharedpreferences.getString("lcsdMacAddress", "");
            String devicePkey = sharedpreferences.getString("devicePkey", "");

            String libCardNo = mGlobal.mUserAccount.getmLibCardNo();
            String password = mGlobal.mUserAccount.getmEncryptedPassword();

            RemoveNotificationTaskManager.startRemoveNotificationTask(libCardNo, password, mGlobal.newApnToken, macAddress, getString(R.string.api_server_path) + getString(R.string.api_remove_notification_path), this, devicePkey,typeTxt,dateTxt);

        } else {

            mNetworkErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
            mNetworkErrorDialog.show();
            DisplayUtil displayUtil = new DisplayUtil(this);
            displayUtil.updateDialogFont(mNetworkErrorDialog);

        } //end of if
    }


    private void showLoading() {

        mloadingImage.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {

        // INVISIBLE rather than GONE, so the top bar layout does not shift when the spinner hides.
        mloadingImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Dismisses every dialog this activity has ever created, checking each field for null because
     * any of them may never have been built.
     */
    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        if (mNotificationListErrorDialog != null) {
            mNotificationListErrorDialog.dismiss();
        }

        if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any open dialog so none stays attached to the window while the activity is
        // paused.
        dismissDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onGetNotificationTaskCompleted(String getNotificationXmlResponse) {
        hideLoading();
        try {

            GetNotificationXmlResponse mGetNotificationXmlResponse = (GetNotificationXmlResponse) mGetNotificationXmlParser.parse(getNotificationXmlResponse);

            // An empty error string marks success; any other value is matched against the known
            // error codes below.
            if (mGetNotificationXmlResponse.getError().equals("")) {

                // The stored update time is the server's NotfLastUpdateDate when it is present,
                // and the device's current time otherwise.
                String lastUpdateTime = mTimeHelper.getCurrentTime();

                if (!mGetNotificationXmlResponse.getNotfLastUpdateDate().equals("")) {
                    lastUpdateTime = mGetNotificationXmlResponse.getNotfLastUpdateDate();
                }
                editor.putString("notificationLastUpdate", lastUpdateTime);
                editor.commit();

                mNotificationList = mGetNotificationXmlResponse.getItemList();
                cacheMsgList = new ArrayList<NotificationListItem>();

                // cacheMsgList was just created empty, so in practice this branch depends only on
                // whether the fetch returned any items.
                if (mNotificationList.size()>0 || cacheMsgList.size() > 0) {

                    mNotificationListAdapter = new NotificationListAdapter(this, mNotificationList, cacheMsgList, HkplMobileGlob.fontSize, getString(R.string.notificationMessageCacheFilename), this);
                    mNotificationListView.setAdapter(mNotificationListAdapter);
                    mNotificationListAdapter.setCallback(this);
                    btn_remove_all.setVisibility(View.VISIBLE);
                } else {

                    mNotificationListAdapter = null;
                    // setEmptyView makes the ListView show the "no notifications" text while it
                    // has no rows.
                    mNotificationListView.setEmptyView(mNotificationEmptyTextView);
                    btn_remove_all.setVisibility(View.GONE);
                }

                // The adapter field holds the adapter built by this fetch, if any, so the stored
                // count comes from its getListMaxSize(). It is 0 when this fetch built no adapter.
                if (mNotificationListAdapter != null) {
                    int listMax = mNotificationListAdapter.getListMaxSize();
                    editor.putInt("notificationCount", listMax);

                } else {
                    editor.putInt("notificationCount", 0);

                }
                editor.commit();

            } else {

                // Matching uses contains, so order matters: el1 means a lost card, e01 an invalid
                // account, and e02, e03 or any other code gets the generic retry message.
                if (mGetNotificationXmlResponse.getError().contains(getString(R.string.error_el1))) {

                    mNotificationListErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_lost_card_account_label), getString(R.string.button_ok_label));
                } else if (mGetNotificationXmlResponse.getError().contains(getString(R.string.error_e01))) {

                    mNotificationListErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_invalid_account_label), getString(R.string.button_ok_label));
                } else if (mGetNotificationXmlResponse.getError().contains(getString(R.string.error_e02))) {

                    mNotificationListErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                } else if (mGetNotificationXmlResponse.getError().contains(getString(R.string.error_e03))) {

                    mNotificationListErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                } else {

                    mNotificationListErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                }

                mNotificationListErrorDialog.show();

                DisplayUtil displayUtil = new DisplayUtil(this);
                displayUtil.updateDialogFont(mNotificationListErrorDialog);
            }

        } catch (XmlPullParserException e) {

            e.printStackTrace();

            mNotificationListErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
            mNotificationListErrorDialog.show();

            DisplayUtil displayUtil = new DisplayUtil(this);
            displayUtil.updateDialogFont(mNotificationListErrorDialog);
        } catch (IOException e) {

            e.printStackTrace();
        }

    }

    @Override
    public void onGetNotificationTaskFailed(String error) {

        hideLoading();

        // Any transport failure gets the same retry message, whatever the error string says.
        mNotificationListErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
        mNotificationListErrorDialog.show();

        DisplayUtil displayUtil = new DisplayUtil(this);
        displayUtil.updateDialogFont(mNotificationListErrorDialog);
    }

    /**
     * Follows the top-bar back button's logic, except the final branch always returns RESULT_OK,
     * even when not opened from home.
     */
    @Override
    public void onBackPressed() {
        String checkReLogin = prefs
                .getString("MA_RELOGIN", "");

        if (!mGlobal.callFromStartActivity) {
            finish();

            Intent intent = new Intent(NotificationListActivity.this, StartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {

            if (checkReLogin.equals("Y")) {
                Intent intent = new Intent(NotificationListActivity.this, SlidingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            } else {
                Intent i = new Intent();
                setResult(RESULT_OK, i);
                finish();
                overridePendingTransition(0, 0);
            }
        }

        // This runs after every branch, so the activity has already been finished or navigated
        // away from before the default back handling.
        super.onBackPressed();
    }


    /**
     * Flattens the list into one map per info entry, using the same reverse item order as
     * processRemoveAllNotification, and position indexes that flat list. Example: reversed items
     * B(1 info) and A(2 infos) give position 0 for B's entry and positions 1 and 2 for A's. A
     * position at or past the flat size throws from List.get.
     */
    @Override
    public void deletePressed(int position) {
        String dateTxt;
        NotificationListItemInfo notificationListItemInfo;

        List<Map<String, Object>> notificationList = new ArrayList<Map<String, Object>>();

        ArrayList<NotificationListItem> list = new ArrayList<NotificationListItem>();

        for (int i = mNotificationList.size()-1; i >=0; i--) {
            list.add(mNotificationList.get(i));
        }

        for (int i = 0; i < list.size(); i++) {

            for (int j = 0; j < list.get(i).getItemInfoList().size(); j++) {

                Map<String, Object> itemMap = new HashMap<String, Object>();
                dateTxt = list.get(i).getDate();
                notificationListItemInfo = list.get(i).getItemInfoList().get(j);

                itemMap.put("date", dateTxt);
                itemMap.put("type", notificationListItemInfo.getType());
                // The itemCount is put into the map but is not read later in this method.
                itemMap.put("itemCount", notificationListItemInfo.getItemCount());

                notificationList.add(itemMap);

            }
        }

        dateTxt = notificationList.get(position).get("date").toString();
        String typeTxt = notificationList.get(position).get("type").toString();
        // The server takes the date without hyphens, for example "YYYY-MM-DD" becomes "YYYYMMDD".
        String dateParameterTxt = dateTxt.replace("-","");
        processRemoveNotification(typeTxt,dateParameterTxt);
    }

    /**
     * The response body is not parsed. The stored count is reset to 0, open dialogs are closed,
     * and a fresh fetch rewrites the count from the new list.
     */
    @Override
    public void onRemoveNotificationTaskCompleted(String removeNotificationXmlResponse) {
        editor.putInt("notificationCount", 0);
        editor.commit();
        dismissDialog();
        processGetNotification();
    }

    @Override
    public void onRemoveNotificationTaskFailed(String error) {

    }
}
