/*
 * Shows the saved library accounts in a list and lets the user re-verify each one by signing in
 * again. Tapping a row looks up that account's stored password and starts a background sign-in
 * task. The result comes back through onSignInTaskCompleted or onSignInTaskFailed. These either
 * mark the row as checked, ask for a new password, open the password-change or maintenance screen,
 * or show an error dialog. mProcessCardNo and mProcessItemIdx carry the tapped row from the click
 * to these callbacks and to onActivityResult. Once every row is checked, a flag is saved to
 * preferences and the activity finishes with result code 200; the back button is ignored.
 */
package com.branolor.lcsd.hkplmobileapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.branolor.lcsd.hkplmobileapp.adapter.AccountSummaryAdapter;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.network.HttpUtils;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.SignInTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.SignInTaskManager;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.LBMessageXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.LBMessageXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.SignInXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.SignInXmlResponse;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.http.client.HttpClient;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Receives dialog callbacks from DialogHelper and sign-in results from SignInTaskManager; the
 * dialog callbacks have empty bodies, so only the sign-in callbacks and onActivityResult move the
 * flow forward.
 */
public class AccountSummaryActivity extends FragmentActivity implements DialogHelperInterface, SignInTaskInterface {
    private HkplMobileGlob mGlobal;

    private ListView mListView;
    private TextView mbottom_bar;

    private RelativeLayout top_bar_notification_list_layout;

    private TimeHelper mTimeHelper;
    private NetworkHelper mNetworkHelper;
    private DialogHelper mDialogHelper;
    private SharedPreferencesHelper mPrefsHelper;
    private LBMessageXmlParser mLbMessageXmlParser;

    private AlertDialog mNotificationListErrorDialog;
    private AlertDialog mMaxCntErrorDialog;
    private ProgressDialog mProgressDialog;

    private AlertDialog mLoadBalancerErrorDialog;
    private AlertDialog mNetworkErrorDialog;
    private AlertDialog mSignInErrorDialog;

    private SharedPreferences prefs;
    private String lang;
    private HttpClient httpClient;

    private SharedPreferences.Editor editor;

    private AccountSummaryAdapter mListAdapter;

    /**
     * Three parallel lists that share one index per list row: display name, card number (the
     * preference key), and a "Y"/"N" flag for whether that account has signed in successfully on
     * this screen.
     */
    private List<String> AccoutItemName;
    private List<String> AccoutItemNo;
    private List<String> AccoutChecked;

    /**
     * Card number and row of the account currently being signed in. The row click sets them, and
     * the sign-in callbacks, the password prompt and RefreshAccountList read them. A row index of
     * -1 means no row has been tapped yet.
     */
    private String mProcessCardNo = "";
    private int mProcessItemIdx = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_summary);
        // Blocks screenshots and the recent-apps thumbnail for this window, because it lists card
        // numbers.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);


        mGlobal = (HkplMobileGlob)getApplicationContext();

        mListView = (ListView) findViewById(R.id.notification_list_content);
        mbottom_bar = (TextView)findViewById(R.id.bottom_bar);
        top_bar_notification_list_layout = (RelativeLayout) findViewById(R.id.top_bar_notification_list_layout);

        mTimeHelper = new TimeHelper();
        mNetworkHelper = new NetworkHelper();
        mDialogHelper = new DialogHelper(this);
        mPrefsHelper = new SharedPreferencesHelper();
        // The "app" preferences supply the display language, the sign-in parameters read in
        // processLogin, and the PP_Checked flag written by RefreshAccountList.
        prefs = getSharedPreferences("app", MODE_PRIVATE);
        lang = prefs.getString("lang", "zh_TW");
        editor = prefs.edit();

        // Fills the three lists before the click listener can read them. When no accounts are
        // stored, the adapter is never set and the list stays empty.
        processGetUserList();

        SetColorTemplate();
        mbottom_bar.setMovementMethod(new ScrollingMovementMethod());

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // The row position indexes straight into AccoutItemNo because the adapter was
                // built from the same lists in the same order.
                String CardNo = AccoutItemNo.get(position);

                // The password is looked up by card number in the app-wide store, not taken from
                // the list row.
                String CardPWD = mGlobal.MA_GetUserPwd(CardNo);

                mProcessCardNo = CardNo;
                mProcessItemIdx = position;

                // Passes "Y" for both saveCardNo and autoLogon; the retry from the
                // incorrect-password prompt passes "N" for both instead.
                processLogin(CardNo, CardPWD, "Y", "Y");
                return;
            }
        });

        updateFontSize();
    }

    private void updateFontSize() {
        // A difference of zero means the default font size, so the views keep the sizes set in the
        // layout.
        if(mGlobal.fontSizeDiff != 0) {
            DisplayUtil displayUtil = new DisplayUtil(this);
            displayUtil.changeFontSize(findViewById(R.id.top_bar_notification_list_title));
            displayUtil.changeFontSize(findViewById(R.id.top_bar_add_account));
            displayUtil.changeFontSize(findViewById(R.id.notification_list_empty));

            //　底部欄
            displayUtil.changeFontSize(findViewById(R.id.bottom_bar_user_list));
        }
    }


    //讀取儲存帳戶資料
    private void processGetUserList() {
        // Stays -1 when the signed-in card is not among the stored entries; it is passed to the
        // adapter as the position of the current account.
        int CurIdx = -1;
        int Idx = 0;

        // Each entry in this preference file is one saved account, with the card number as key and
        // the display name as value. Row order follows the iteration order of the map returned by
        // getAll().
        SharedPreferences sharedPrefs = this.getSharedPreferences("MA_nA3sVA", Context.MODE_PRIVATE);
        Map<String, ?> allEntries = sharedPrefs.getAll();

        List<String> PatronCardNo = new ArrayList<String>();

        AccoutItemName = new ArrayList<String>();
        AccoutItemNo = new ArrayList<String>();
        AccoutChecked = new ArrayList<String>();

        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            AccoutItemName.add(entry.getValue().toString());
            AccoutItemNo.add(entry.getKey().toString());
            // Every account starts unchecked each time this screen is created, so all of them must
            // be verified again.
            AccoutChecked.add("N");

            if(entry.getKey().toString().equals(mGlobal.mUserAccount.getmLibCardNo()))
                CurIdx = Idx;

            Idx++;
        }

        if(AccoutItemName.size() <= 0 && AccoutItemName.size() <= 0)
            return;

        // The adapter gets the same list objects, so later changes to AccoutChecked show up after
        // notifyDataSetChanged.
        mListAdapter = new AccountSummaryAdapter(this, AccoutItemName, null, CurIdx, AccoutChecked);
        mListView.setAdapter(mListAdapter);
    }


    private void showLoading() {
        // Kept in a field so dismissDialog can close it when the sign-in callback arrives.
        mProgressDialog =  ProgressDialog.show(this, "",  getString(R.string.msg_loading_label));
    }

    private void hideLoading() {
    }

    private void processLogin(String cardNo, String cardPwd, String saveCardNo, String autoLogon) {
        if (mNetworkHelper.isNetworkConnected(this)) {
            // Has network
            String lcsdMacAddress;
            String lastPrefDate;
            String gcmRegistrationKey;

            // Each sign-in attempt creates a new HTTP client.
            httpClient = HttpUtils.getNewHttpClient();
            showLoading();

            lastPrefDate = prefs.getString("summaryLastUpdate", "");

            // 現在
            String now = mTimeHelper.getCurrentTime();

            lcsdMacAddress = prefs.getString("lcsdMacAddress", "");
            gcmRegistrationKey = prefs.getString("devicePkey", "");

            // Runs the sign-in in the background against the server path joined with the
            // without-summary sign-in path. This activity is passed as the callback, so the result
            // arrives in onSignInTaskCompleted or onSignInTaskFailed.
            SignInTaskManager.startSignInTask(
                    cardNo,
                    cardPwd,
                    autoLogon,
                    getString(R.string.api_device_type),
                    mGlobal.newApnToken,
                    mGlobal.newApnToken,
                    saveCardNo,
                    getString(R.string.language_code),
                    now,
                    lcsdMacAddress,
                    getString(R.string.api_server_path) + getString(R.string.api_signin_WO_Summary_path),
                    this,
                    gcmRegistrationKey,
                    "N",
                    "Y");
        } else {
            // No network
            hideLoading();
            mNetworkErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
            mNetworkErrorDialog.show();
            TextView textView = mNetworkErrorDialog.findViewById(android.R.id.message);
            float scaledDensity = getResources().getDisplayMetrics().density;
            // Converts the dimension from pixels back to dp for setTextSize. For example, a 48px
            // dimension at density 3.0 gives 16 dp. The cast to int drops any fraction of a pixel
            // before the division.
            float fontsize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / scaledDensity;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontsize);
            Button btn = mNetworkErrorDialog.findViewById(android.R.id.button1);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontsize);
        }
    }

    @Override
    public void onSignInTaskCompleted(String s) {
        // Closes the loading dialog first, so every branch below starts without it.
        dismissDialog();
        Intent intent;

        try {
            // A load-balancer reply has its own XML shape, so it is recognised before the normal
            // sign-in parser runs.
            if (LBMessageXmlResponse.isLoadBalancerErrorMessage(s)) {
                //Load balancer
                try {
                    mLbMessageXmlParser = new LBMessageXmlParser();
                    LBMessageXmlResponse response = (LBMessageXmlResponse) mLbMessageXmlParser.parse(s);

                    String type = response.getType();
                    // "M" is tested before "B", so a type containing both letters opens the
                    // maintenance screen. A type with neither letter shows nothing.
                    if (type.contains("M")) {
                        //M - Maintenance

                        String LoadBalancerUrl = "en".equals(lang) ? response.getUrlEn() : response.getUrlTc();
                        intent = new Intent(this, LoadBalancerMaintenanceActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", LoadBalancerUrl);
                        intent.putExtras(bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                        // Request code 1 makes onActivityResult call RefreshAccountList when this
                        // screen returns.
                        startActivityForResult(intent, 1);
                    } else if (type.contains("B")) {
                        String message = "en".equals(lang) ? response.getContentEn() : response.getContentTc();
                        mLoadBalancerErrorDialog = mDialogHelper.alertDialog(this, message, getString(R.string.ok));
                        mLoadBalancerErrorDialog.show();
                    }
                } catch (XmlPullParserException e) {
                    // Rethrown so the outer catch shows the retry dialog.
                    throw e;
                }
            } else {
                //Otherwise - Continue to parse login error
                SignInXmlParser signInXmlParser = new SignInXmlParser();
                SignInXmlResponse signInXmlResponse = (SignInXmlResponse) signInXmlParser.parse(s);

                // An empty error string means the sign-in succeeded.
                if (signInXmlResponse.getError().equals("")) {

                    // Stores the user and password returned by the server both as the current
                    // account and in the saved-password store. The row is then marked checked.
                    mGlobal.mUserAccount.setUserAccount(signInXmlResponse.getUser(), signInXmlResponse.getPassword());
                    mGlobal.MA_SetUserPwd(signInXmlResponse.getUser(), signInXmlResponse.getPassword());

                    RefreshAccountList();
                    return;
                } else {
                    // Show error and do nothing
                    mSignInErrorDialog = null;
                    if (signInXmlResponse.getError().contains(getString(R.string.error_el1))) {
                        mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_lost_card_account_label), getString(R.string.button_ok_label));
                    } else if (signInXmlResponse.getError().contains(getString(R.string.error_e01))) {
                        //Incorrect Password
                        // 無效密碼
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        // The prompt names the account by its display name, looked up from the
                        // card number of the tapped row.
                        builder.setMessage(mGlobal.MA_GetUserDisplayName(mProcessCardNo) + "\n" + getString(R.string.msg_incorrect_pwd));

                        // Set up the input
                        final EditText input = new EditText(this);
                        // Specify the type of input expected;
                        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        builder.setView(input);

                        // Set up the buttons
                        builder.setPositiveButton(getString(R.string.button_ok_label), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String m_Text = input.getText().toString();
                                // Retries the same card with the typed password; its result comes
                                // back into this method again.
                                processLogin(mProcessCardNo, m_Text, "N", "N");
                            }
                        });

                        builder.show();
                    } else if (signInXmlResponse.getError().contains(getString(R.string.error_e02))) {
                        // 儲存戶口問題
                        mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_e02_save_account), getString(R.string.button_ok_label));
                    } else if (signInXmlResponse.getError().contains(getString(R.string.error_el2))) {
                        // 無效證件號碼
                        mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_not_valid_card_no), getString(R.string.button_ok_label));
                    } else if (signInXmlResponse.getError().contains(getString(R.string.error_e03))) {
                        mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                    } else if (signInXmlResponse.getError().equals(getString(R.string.error_ESP))) {

                        Intent iChangePWDActivityActivity = new Intent(this, ChangePWDActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("patron", mProcessCardNo);
                        bundle.putString("ChangePWDFrom", "AccountSummary");
                        iChangePWDActivityActivity.putExtras(bundle);
                        // Uses request code 1, so returning from the password change runs
                        // RefreshAccountList and marks the row checked.
                        startActivityForResult(iChangePWDActivityActivity, 1);
                    } else {
                        // Show to retry
                        mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                    }

                    if (mSignInErrorDialog != null) {
                        mSignInErrorDialog.show();
                        TextView textView = mSignInErrorDialog.findViewById(android.R.id.message);
                        float scaledDensity = getResources().getDisplayMetrics().density;
                        // Same pixel-to-dp conversion as in processLogin, applied to the message
                        // text and the OK button.
                        float fontsize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / scaledDensity;
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontsize);
                        Button btn = mSignInErrorDialog.findViewById(android.R.id.button1);
                        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontsize);
                    }
                }
            }
        } catch (XmlPullParserException e) {
            // Show to retry
            mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
            mSignInErrorDialog.show();
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            // File and I/O errors are only logged; the loading dialog is already closed and no
            // message is shown.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSignInTaskFailed(String s) {
        dismissDialog();
        // A failed task shows the same retry message as an unrecognised error; the row stays
        // unchecked.
        mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
        mSignInErrorDialog.show();
    }

    private void dismissDialog() {
        // Closes the loading dialog and three of the alert fields, skipping any that were never
        // created.
        if (mMaxCntErrorDialog != null) mMaxCntErrorDialog.dismiss();
        if (mProgressDialog != null) mProgressDialog.dismiss();
        if (mNotificationListErrorDialog != null) mNotificationListErrorDialog.dismiss();
        if (mNetworkErrorDialog != null) mNetworkErrorDialog.dismiss();
    }

    @Override
    public void onAlertDialogCompleted() {

    }

    @Override
    public void onConfirmDialogCompleted(boolean positive) {

    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the back button does not close this screen.
        return;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any return from the maintenance or change-password screen
        // marks the current row as checked.
        if (requestCode == 1) {
            RefreshAccountList();
        }
    }

    public void RefreshAccountList(){
        Intent intent = new Intent();

        // Requires a row to have been tapped, so that mProcessItemIdx is a valid index into
        // AccoutChecked.
        AccoutChecked.set(mProcessItemIdx,"Y");

        mListAdapter.notifyDataSetChanged();

        boolean AllChecked = true;

        // For example, with three accounts and flags [Y, Y, N], AllChecked ends false and the
        // screen stays open. Checking the third row gives [Y, Y, Y], and the activity finishes.
        for (int i =0; i < AccoutChecked.size(); i++){
            if(AccoutChecked.get(i).toString().equals("N"))
                AllChecked = false;
        }

        if(AllChecked) {
            // commit writes the flag before finish so the next screen can read it.
            editor.putString("PP_Checked", "Y");
            editor.commit();
            // Result code 200 tells the caller that every stored account passed sign-in.
            setResult(200, intent);
            finish();
            return;
        }


    }

    public void SetColorTemplate(){
        // Applies the app-wide colour template to the top bar layout.
        mGlobal.MA_GetTemplateColor(top_bar_notification_list_layout, true, false, "N");
    }

}
