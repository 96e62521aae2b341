/*
 * Runs the library card sign-in screen: it collects a card number, password and optional display
 * name, checks them, and starts SignInTaskManager, which reports back through
 * onSignInTaskCompleted or onSignInTaskFailed. InitAllView inflates the layout and wires the
 * listeners; it runs from onCreate and again from onConfigurationChanged, which saves field values
 * before the rebuild and puts them back after. A response is first checked for a load-balancer
 * message, which leads to a maintenance screen or a dialog. Otherwise it is parsed as a sign-in
 * result, which either stores the account and moves on or maps the error to a dialog or another
 * screen. The isSigninWorking and isonDestory flags tie the task's lifetime to the activity's: the
 * progress dialog returns on resume, and callbacks that arrive after destroy are dropped.
 */
package com.branolor.lcsd.hkplmobileapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.common.FileHelper;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.network.HttpUtils;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.push.notification.GcmBroadcastReceiver;
import com.branolor.lcsd.hkplmobileapp.thread.SignInTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.SignInTaskManager;
import com.branolor.lcsd.hkplmobileapp.xml.LBMessageXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.LBMessageXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.SignInXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.SignInXmlResponse;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements SignInTaskInterface to receive the background sign-in result and
 * DialogHelperInterface to receive the callbacks of dialogs built by DialogHelper.
 */
public class SignInActivity extends FragmentActivity implements SignInTaskInterface, DialogHelperInterface {
    private EditText mSignInLogin;
    private EditText mSigninName;
    private EditText mSignInPassword;
    private CheckBox mSignInSaveAccBtn;
    private CheckBox mSignInShowInfoBtn;
    private Button mSignInBtn;
    private ProgressDialog mProgressDialog;
    private ImageView mSignInInfoBtn;
    private TextView mSignInRemark;
    /**
     * Set by showInfoDialog. dismissDialog closes it.
     */
    private Dialog infoDialog;
    /**
     * Set by showHkidNoticeDialog. dismissDialog closes it.
     */
    private Dialog noticeDialog;
    private HttpClient httpClient;
    private HkplMobileGlob mGlobal;
    private DialogHelper mDialogHelper;
    /**
     * Holds the most recent sign-in error alert so that dismissDialog and onAlertDialogCompleted
     * can close it.
     */
    private AlertDialog mSignInErrorDialog;
    private AlertDialog mNoNetworkErrorDialog;
    private ImageView mSignInCloseBtn;
    private NetworkHelper mNetworkHelper;
    private FileHelper mFileHelper;
    private ScreenHelper mScreenHelper;
    private SharedPreferencesHelper mPrefsHelper;
    private TimeHelper mTimeHelper;
    private LBMessageXmlParser mLbMessageXmlParser;
    private FragmentHelper mFragmentHelper;

    private FragmentManager mFragmentManager;
    private RelativeLayout top_bar_signin_layout ;
    private InputMethodManager mInputManager;
    /**
     * Always "N" in the shown code, and passed unchanged to every sign-in task request.
     */
    private String mIsEncrypted;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private String lang;
    private boolean isLandscapeMode;
    /**
     * Set in onDestroy. Both task callbacks return at once when it is true, so a late result never
     * touches dialogs or views of a destroyed activity.
     */
    private boolean isonDestory;
    /**
     * Read from the launch extras. It decides whether goToNextPage returns RESULT_OK to the caller
     * or opens SlidingActivity.
     */
    private boolean isStartActivityForResult = false;
    /**
     * True from the start of a sign-in task until either callback runs. onResume uses it to
     * re-show the progress dialog that onPause dismissed.
     */
    private boolean isSigninWorking = false;
    protected String TAG = "SigninActivity";
    /**
     * Together with the next three fields, holds screen state captured in onConfigurationChanged
     * so it survives the InitAllView rebuild. InitAllView reads b_show_pwd itself.
     */
    private boolean b_show_pwd = false;
    private String str_login_ID = "";
    private String str_pwd = "";
    private boolean b_save_acc = true;

    private SignInActivity act;
    private AlertDialog mLoadBalancerErrorDialog;

    /**
     * Only read in onConfirmDialogCompleted, where a non-null value makes a confirmed dialog start
     * processSignin.
     */
    protected AlertDialog mSignInNoApnDialog;

    /**
     * Reads views from the current layout, so it must run after setContentView. InitAllView calls
     * it last for that reason.
     */
    private void updateFontSize() {
        TextView signInTitle = (TextView) findViewById(R.id.top_bar_signin_title);
        setFont(signInTitle);

        TextView signInLoginLabel = (TextView) findViewById(R.id.signin_dialog_login_label);
        setFont(signInLoginLabel);

        TextView signInLogin = (TextView) findViewById(R.id.signin_dialog_login);
        setFont(signInLogin);

        TextView signShowInfoLabel = (TextView) findViewById(R.id.signin_dialog_show_info_label);
        setFont(signShowInfoLabel);

        TextView signShowInfo = (TextView) findViewById(R.id.signin_dialog_password);
        setFont(signShowInfo);

        TextView signPwdLabel = (TextView) findViewById(R.id.signin_dialog_password_label);
        setFont(signPwdLabel);

        TextView forgetPwdLabel = (TextView) findViewById(R.id.signin_dialog_forgot_pwd_label);
        setFont(forgetPwdLabel);

        TextView displayNameLabel = (TextView) findViewById(R.id.signin_dialog_name_label);
        setFont(displayNameLabel);

        TextView displayName = (TextView) findViewById(R.id.signin_dialog_name);
        setFont(displayName);

        TextView saveAccLabel = (TextView) findViewById(R.id.signin_dialog_saveacc_label);
        setFont(saveAccLabel);

        TextView notifyTitle = (TextView) findViewById(R.id.signin_dialog_auto_login_content_title);
        setFont(notifyTitle);

        TextView noticeTitle = (TextView) findViewById(R.id.signin_dialog_info_content_title);
        setFont(noticeTitle);

        setFont(mSignInBtn);
    }

    /**
     * Uses a dip unit with the app-wide HkplMobileGlob.fontSize, so the size follows the app
     * setting and not the system font scale.
     */
    private void setFont(TextView mTv) {
        mTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
    }

    /**
     * Java picks this overload for Button arguments because it is more specific than the TextView
     * one. The result is the same either way.
     */
    private void setFont(Button mBtn) {
        mBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
    }

    /**
     * Builds the whole screen. It needs prefs, lang, mScreenHelper and mGlobal, which onCreate
     * sets before calling it.
     */
    private void InitAllView(){
        // Takes a new editor from prefs, so prefs must already be assigned.
        editor = prefs.edit();
        LanguageHelper mLanguageHelper = new LanguageHelper();
        // Switches the resource locale before setContentView, so the layout inflates with strings
        // in the chosen language.
        mLanguageHelper.switchLanguage(getResources(), lang);

        setContentView(R.layout.activity_signin);
        // The extras may be null when the activity is launched without them, which is why every
        // read below checks mBundle first.
        Bundle mBundle = getIntent().getExtras();

        // Check orientation
        mScreenHelper.checkOrientation(this);
        // The orientation decides whether a navigation menu is placed in the left pane below.
        if (mScreenHelper.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE)
            isLandscapeMode = true;
        else
            isLandscapeMode = false;

        mFragmentManager = getSupportFragmentManager();
        mFragmentHelper = new FragmentHelper();
        if (isLandscapeMode) {
            // Clears the back stack before putting in a new NavigationMenuFragment. A rebuild
            // after a configuration change therefore keeps one menu instead of stacking another on
            // top.
            mFragmentHelper.removeAllBackStack(mFragmentManager);
            mFragmentManager.beginTransaction().replace(R.id.signin_leftpane, new NavigationMenuFragment(),
                    "NAVIGATION_MENU_TAG").commit();
        }

        mSignInLogin = (EditText) findViewById(R.id.signin_dialog_login);
        mSigninName = (EditText) findViewById(R.id.signin_dialog_name);
        // A "defaultLibCardNo" extra takes priority, and an empty value leaves the field blank.
        // Without the extra, the one-time "loginTempLibCardno" preference fills the field.
        if (mBundle != null && mBundle.getString("defaultLibCardNo") != null) {
            String libCardNo = mBundle.getString("defaultLibCardNo");
            if (!libCardNo.equals(""))
                mSignInLogin.setText(libCardNo);
        } else {
            mSignInLogin.setText(prefs.getString("loginTempLibCardno",""));
        }

        // Clears the temporary card number after each build so it pre-fills only once.
        // onConfigurationChanged restores the typed text itself.
        editor.putString("loginTempLibCardno","");
        editor.commit();

        mSignInPassword = (EditText) findViewById(R.id.signin_dialog_password);
        mSignInSaveAccBtn = (CheckBox) findViewById(R.id.signin_dialog_saveacc);
        mSignInShowInfoBtn = (CheckBox) findViewById(R.id.signin_dialog_show_info);
        mSignInCloseBtn = (ImageView) findViewById(R.id.top_bar_signin_close);
		// Picks the close icon's accessibility description from the current language stored in
		// SysParams.
		if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))){
			mSignInCloseBtn.setContentDescription("返回");
		}else {
			mSignInCloseBtn.setContentDescription("back");
		}
        mSignInBtn = (Button) findViewById(R.id.signin_dialog_signin_btn);
        mSignInInfoBtn = (ImageView) findViewById(R.id.signin_dialog_info_btn);
        mSignInRemark = (TextView) findViewById(R.id.signin_dialog_info_content_title);
        top_bar_signin_layout = (RelativeLayout) findViewById(R.id.top_bar_signin_layout);
        mNetworkHelper = new NetworkHelper();
        mDialogHelper = new DialogHelper(this);
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mTimeHelper = new TimeHelper();
        mFileHelper = new FileHelper();

        // Marks the password as sent in the form the user typed it.
        mIsEncrypted = "N";

        // Once any account is saved (MA_UserCnt above zero), the save-account box is forced on and
        // locked, so later sign-ins always save.
        if(mGlobal.MA_UserCnt() > 0) {
            mSignInSaveAccBtn.setChecked(true);
            mSignInSaveAccBtn.setEnabled(false);
        } else {
            mSignInSaveAccBtn.setEnabled(true);
        }

        // Walks the whole dialog view tree so that touching outside a text field hides the
        // keyboard.
        setupUI(findViewById(R.id.signin_dialog));


        // Only a true "isStartActivityForResult" extra sets the flag. A missing bundle or key
        // leaves it false.
        if (mBundle != null && mBundle.getBoolean("isStartActivityForResult"))
            isStartActivityForResult = true;
        else
            isStartActivityForResult = false;


        // Action for Close button
        mSignInCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before finishing so it does not stay up over the previous
                // screen. The zero transition removes the exit animation.
                hideKeyboard();
                finish();
                overridePendingTransition(0, 0);
            }
        });

        // Action for Show Info checkbox
        mSignInShowInfoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the card number field between visible text and masked password input,
                // following the checkbox state.
                if (mSignInShowInfoBtn.isChecked()) {
                    mSignInLogin.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mSignInShowInfoBtn.setChecked(true);

                } else {
                    mSignInLogin.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mSignInShowInfoBtn.setChecked(false);
                }
            }
        });

        // Action for SignIn button
        mSignInBtn.setOnClickListener(new OnClickListener() {
            // Checks run in this order: network, display name (required only when saving the
            // account), card number, password, duplicate display name, push token, then device id.
            // Each failed check shows an alert and stops. For example, a blank display name with
            // save-account unchecked passes through to the card number check.
            @Override
            public void onClick(View v) {
                // If network is available, start to sign in and hide the keyboard
                // Show error message otherwise
                if (mNetworkHelper.isNetworkConnected(SignInActivity.this)) {
                    final String libCardNo = mSignInLogin.getText().toString();
                    final String tmpPwd = mSignInPassword.getText().toString();
                    final String tmpDisplayName = mSigninName.getText().toString();
                    // A name made only of spaces counts as empty because of trim.
                    if (tmpDisplayName.trim().equals("")) {
                        if(mSignInSaveAccBtn.isChecked()) {
                            final AlertDialog tmp_alert = mDialogHelper.alertDialog(SignInActivity.this, getString(R.string.msg_signin_display_name), getString(R.string.button_ok_label));
                            tmp_alert.show();
                            final TextView textView = (TextView) tmp_alert.findViewById(android.R.id.message);
                            // Converts the dimension from pixels to dp, because setTextSize is
                            // given a dip unit. For example, 24 px at density 1.5 gives 24 / 1.5 =
                            // 16 dp. The int cast drops any fraction of the pixel value before the
                            // division. The other alerts in this file use the same steps.
                            float scale = getResources().getDisplayMetrics().density;
                            float mFontSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / scale;
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
                            Button positiveButton = (Button) tmp_alert.findViewById(android.R.id.button1);
                            positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
                            return;
                        }
                    }
                    {
                        if (libCardNo.trim().equals("")) {
                            final AlertDialog tmp_alert = mDialogHelper.alertDialog(SignInActivity.this, getString(R.string.msg_missing_lib_no_label), getString(R.string.button_ok_label));
                            tmp_alert.show();
                            final TextView textView = (TextView) tmp_alert.findViewById(android.R.id.message);
                            float scale = getResources().getDisplayMetrics().density;
                            float mFontSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / scale;
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
                            Button positiveButton = (Button) tmp_alert.findViewById(android.R.id.button1);
                            positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
                            return;
                        } else if (tmpPwd.trim().equals("")) {
                            final AlertDialog tmp_alert = mDialogHelper.alertDialog(SignInActivity.this, getString(R.string.msg_missing_password_label), getString(R.string.button_ok_label));
                            tmp_alert.show();
                            final TextView textView = (TextView) tmp_alert.findViewById(android.R.id.message);
                            float scale = getResources().getDisplayMetrics().density;
                            float mFontSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / scale;
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
                            Button positiveButton = (Button) tmp_alert.findViewById(android.R.id.button1);
                            positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
                            return;
                        } else if (!tmpDisplayName.trim().equals("") && mGlobal.MA_CardNameExists(null,tmpDisplayName)) {
                            final AlertDialog tmp_alert = mDialogHelper.alertDialog(SignInActivity.this, getString(R.string.msg_display_name_exists_error), getString(R.string.button_ok_label));
                            tmp_alert.show();
                            final TextView textView = (TextView) tmp_alert.findViewById(android.R.id.message);
                            float scale = getResources().getDisplayMetrics().density;
                            float mFontSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / scale;
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
                            Button positiveButton = (Button) tmp_alert.findViewById(android.R.id.button1);
                            positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
                            return;
                        }
                    }
                    // When the application holds no new push token yet, it takes the registration
                    // id from GcmBroadcastReceiver if one is present.
                    if ((mGlobal.newApnToken == null || mGlobal.newApnToken.equals(""))
                            && GcmBroadcastReceiver.regId != null && !GcmBroadcastReceiver.regId.equals(""))
                        mGlobal.newApnToken = GcmBroadcastReceiver.regId;

                    // Logs only whether a token is present, never its value.
                    Log.e("Current Token:", mGlobal.newApnToken == null || mGlobal.newApnToken.equals("") ? "empty" : "set");

                    if (mGlobal.newApnToken != null && !mGlobal.newApnToken.equals("")) {

                        hideKeyboard();
                        // Signing in with a token needs a stored device key. An empty key shows an
                        // alert and no request is sent.
                        String deviceId = prefs.getString("devicePkey", "");
                        if (deviceId == null || deviceId.equals("")) {
                            final AlertDialog tmp_alert = mDialogHelper.alertDialog(SignInActivity.this, getString(R.string.msg_missing_device_id), getString(R.string.button_ok_label));
                            tmp_alert.show();
                            final TextView textView = (TextView) tmp_alert.findViewById(android.R.id.message);
                            float scale = getResources().getDisplayMetrics().density;
                            float mFontSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / scale;
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
                            Button positiveButton = (Button) tmp_alert.findViewById(android.R.id.button1);
                            positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
                            return;
                        }

                        // The progress dialog goes up before the task starts. It is removed by
                        // dismissDialog in either callback or in onPause.
                        mProgressDialog = ProgressDialog.show(SignInActivity.this, "",
                                getString(R.string.msg_loading_label));
                        httpClient = HttpUtils.getNewHttpClient();

                        isSigninWorking = true;

                        // Initialise the last update timestamp for the notification list if it is not set yet
                        if (prefs.getString("notificationLastUpdate", "").equals("")) {
                            editor.putString("notificationLastUpdate", mTimeHelper.getCurrentTime());
                            editor.commit();
                        }
                        String notificationLastUpdate = prefs.getString("notificationLastUpdate", "");
                        String deviceMacAddress = prefs.getString("lcsdMacAddress", "");

                        // With no old token recorded, the new token is sent in both slots.
                        if (mGlobal.oldApnToken == null || mGlobal.oldApnToken.equals(""))
                            mGlobal.oldApnToken = mGlobal.newApnToken;

                        // The flag sent is the opposite of the checkbox: checked sends "N" and
                        // unchecked sends "Y".
                        String SaveAcc_Flag = "N";
                        if(mSignInSaveAccBtn.isChecked()) {
                            SaveAcc_Flag = "N";
                        } else {
                            SaveAcc_Flag = "Y";
                        }
                        // Start to sign in
                        SignInTaskManager.startSignInTask(libCardNo, tmpPwd, mIsEncrypted, getString(R.string.api_device_type)
                                , mGlobal.oldApnToken, mGlobal.newApnToken, "Y", getString(R.string.language_code), notificationLastUpdate
                                , deviceMacAddress, getString(R.string.api_server_path) + getString(R.string.api_signin_PP_path)
                                , SignInActivity.this, deviceId, SaveAcc_Flag, "Y");
                    } else {
                        // If user has no APN token and need to sign as subscriber, show error
                        if(mSignInSaveAccBtn.isChecked()) {
                            final AlertDialog tmp_alert = mDialogHelper.alertDialog(SignInActivity.this, getString(R.string.msg_err_apn_null), getString(R.string.button_ok_label));
                            tmp_alert.show();
                            final TextView textView = (TextView) tmp_alert.findViewById(android.R.id.message);
                            float scale = getResources().getDisplayMetrics().density;
                            float mFontSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / scale;
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
                            Button positiveButton = (Button) tmp_alert.findViewById(android.R.id.button1);
                            positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
                        } else {
                            // If user has no APN token but can sign in as guest, ignore error and Sign in with no APN token
                            processSignin();
                        }
                    }
                } else {
                    // If network is not available, show error
                    mNoNetworkErrorDialog = mDialogHelper.alertDialog(SignInActivity.this, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
                    mNoNetworkErrorDialog.show();
                    final TextView textView = (TextView) mNoNetworkErrorDialog.findViewById(android.R.id.message);
                    float scale = getResources().getDisplayMetrics().density;
                    float mFontSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / scale;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
                    Button positiveButton = (Button) mNoNetworkErrorDialog.findViewById(android.R.id.button1);
                    positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
                }
            }
        });

		// Picks the info icon's accessibility description by language, in the same way as the
		// close icon.
		if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))){
			mSignInInfoBtn.setContentDescription("返回");
		}else {
			mSignInInfoBtn.setContentDescription("back");
		}
        // Action for Show Info button
        mSignInInfoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog();
            }
        });

        // Set Remark of TAC
        if (lang.equals("en"))
            mSignInRemark.setText(mGlobal.tacMap.get("1").getEn());
        else if (lang.equals("zh_CN"))
            mSignInRemark.setText(mGlobal.tacMap.get("1").getSc());
        else
            mSignInRemark.setText(mGlobal.tacMap.get("1").getTc());

        // Records the screen's start time as the app's last activity time.
        mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();

        // Applies the show-info state saved before a rebuild. On the first build b_show_pwd is
        // false, so the field starts masked.
        if(b_show_pwd) {
            mSignInLogin.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mSignInShowInfoBtn.setChecked(true);
        } else {
            mSignInLogin.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mSignInShowInfoBtn.setChecked(false);
        }

        // Check the save account checkbox once if requested, then reset the flag
        if (mGlobal.defaultKeepAccount) {
            mSignInSaveAccBtn.setChecked(true);
            mGlobal.defaultKeepAccount = false;
        }

        // Runs last so every view it resizes has already been inflated and found.
        updateFontSize();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window's content out of screenshots and the recent-apps preview
        // while credentials are on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        isonDestory = false;
        mPrefsHelper = new SharedPreferencesHelper();
        prefs = getSharedPreferences("app", Context.MODE_PRIVATE);

        // When no language is stored, "zh_TW" is used.
        lang = prefs.getString("lang", "zh_TW");
        mScreenHelper = new ScreenHelper();
        act = this;
        // The application object must be an HkplMobileGlob, or this cast throws.
        mGlobal = (HkplMobileGlob) getApplicationContext();

        InitAllView();
    }

    /**
     * Recursively visits the view and every descendant. Each view that is not an EditText gets a
     * touch listener that hides the keyboard, replacing any touch listener it had.
     */
    public void setupUI(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    // Returning false leaves the touch unconsumed, so clicks and scrolling on the
                    // touched view still work.
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    /**
     * Acts only when the focused view is an EditText. If focus is elsewhere or nothing has focus,
     * nothing happens.
     */
    private void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            if (getCurrentFocus() instanceof EditText) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Method used to show the Info Dialog
     */
    private void showInfoDialog() {
        // Each call builds a new dialog and overwrites infoDialog. The body shows the same tacMap
        // "1" text as the on-screen remark, chosen by the same language rule.
        infoDialog = new Dialog(SignInActivity.this, R.style.signin_info_dialog);
        infoDialog.setContentView(R.layout.dialog_sign_info);

        if (lang.equals("en"))
            ((TextView) infoDialog.findViewById(R.id.signin_dialog_info_content)).setText(mGlobal.tacMap.get("1").getEn());
        else if (lang.equals("zh_CN"))
            ((TextView) infoDialog.findViewById(R.id.signin_dialog_info_content)).setText(mGlobal.tacMap.get("1").getSc());
        else
            ((TextView) infoDialog.findViewById(R.id.signin_dialog_info_content)).setText(mGlobal.tacMap.get("1").getTc());

        WindowManager.LayoutParams dialogParams = infoDialog.getWindow().getAttributes();
        // Dims the screen behind the dialog to half strength.
        dialogParams.dimAmount = 0.5f;
        infoDialog.getWindow().setAttributes(dialogParams);
        infoDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Not cancelable, so the confirm button is the only way to close it. That button calls
        // dismissDialog, which closes every tracked dialog.
        infoDialog.setCancelable(false);
        infoDialog.show();

        Button dialogConfirmBtn = (Button) infoDialog.findViewById(R.id.signin_dialog_info_confirm_btn);
        mGlobal.MA_SetBtnBackground(dialogConfirmBtn,"N");
        dialogConfirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    /**
     * Method used to show the Notice Dialog for setting HKID
     * @param isShown boolean whether show the warning message or not
     */
    private void showHkidNoticeDialog(boolean isShown) {
        // Shown after a successful sign-in that saves the account. When isShown is true, the body
        // gets tacMap entry "3" in the current language. When false, the layout's own text stays.
        noticeDialog = new Dialog(SignInActivity.this, R.style.signin_info_dialog);
        noticeDialog.setContentView(R.layout.dialog_hkid_notice);

        if (isShown) {
            if (lang.equals("en"))
                ((TextView) noticeDialog.findViewById(R.id.signin_dialog_hkid_notice_content)).setText(mGlobal.tacMap.get("3").getEn());
            else if (lang.equals("zh_CN"))
                ((TextView) noticeDialog.findViewById(R.id.signin_dialog_hkid_notice_content)).setText(mGlobal.tacMap.get("3").getSc());
            else
                ((TextView) noticeDialog.findViewById(R.id.signin_dialog_hkid_notice_content)).setText(mGlobal.tacMap.get("3").getTc());
        }

        WindowManager.LayoutParams dialogParams = noticeDialog.getWindow().getAttributes();
        dialogParams.dimAmount = 0.5f;
        noticeDialog.getWindow().setAttributes(dialogParams);
        noticeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        noticeDialog.setCancelable(false);
        noticeDialog.show();

        Button dialogSettingBtn = (Button) noticeDialog.findViewById(R.id.signin_dialog_hkid_notice_setting_btn);
        mGlobal.MA_SetBtnBackground(dialogSettingBtn,"N");
        // The settings button closes all tracked dialogs and then opens the settings page. The
        // confirm button below does the same but continues to the normal next page.
        dialogSettingBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                // Go to Settings page
                goToSettingPage();

            }
        });

        Button dialogConfirmBtn = (Button) noticeDialog.findViewById(R.id.signin_dialog_hkid_notice_confirm_btn);
        mGlobal.MA_SetBtnBackground(dialogConfirmBtn,"N");
        dialogConfirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                // Go to next page
                goToNextPage();
            }
        });
    }

    /**
     * Method used to reduce the code which always appeared when the EditText is losed the focus
     */
    private void hideKeyboard() {
        // Any exception is swallowed. For example, when no view has focus, getCurrentFocus returns
        // null and the resulting NullPointerException is ignored.
        try {
            if (mInputManager != null)
                mInputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {

        }
    }

    @Override
    public void onSignInTaskCompleted(String value) {
        if (isonDestory) {
            return;
        }
        // Dismisses the progress dialog and any other tracked dialog before showing a result.
        dismissDialog();
        isSigninWorking = false;

        try {
            // Check whether it is a load balancer message
            if (!LBMessageXmlResponse.isLoadBalancerErrorMessage(value)) {
                // Parse the sign in response returned from the server
                SignInXmlParser signinXmlParser = new SignInXmlParser();
                SignInXmlResponse p = (SignInXmlResponse) signinXmlParser.parse(value);
                // An empty error string means the sign-in succeeded.
                if (p.getError().equals("")) {
                    // If Sign In success, remove the data in the sharedpref which are used for checking user cards status
                    editor.remove("reservationsListLastUpdate");
                    editor.remove("checkoutLastUpdate");
                    editor.remove("accountLastUpdate");
                    editor.remove("message");
                    editor.remove("notificationCount");
                    editor.remove("notificationLastUpdate");
                    editor.commit();

                    mGlobal.mUserAccount.setUserAccount(p.getUser(), p.getPassword());


                    // Save the sign in response without the password to a cache file
                    String content = value.replace(p.getPassword(), "");
                    mFileHelper.writeCache(this, getString(R.string.summaryCacheFilename), content);

                    // These local variables shadow the fields of the same name but open the same
                    // "app" preferences file. The password goes to the separate "MY_SHARED_PREF"
                    // file.
                    SharedPreferences prefs = getSharedPreferences("app", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = prefs.edit();

                    SharedPreferences.Editor editor2 =  getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE).edit();
                    // If keep me signed in is checked, save the card no. and password,
                    // otherwise, remove the account previously saved for sign in
                    if(mSignInSaveAccBtn.isChecked()) {
                        mFileHelper.writeCache(this, getString(R.string.app_usr_lib_no), p.getUser());
                        editor2.putString("tmp_key", p.getPassword());
                        editor2.commit();
                        mGlobal.MA_AddUser(p.getUser(), mSigninName.getText().toString(), p.getPassword());
                    } else {
                        // Use the entered display name, or the card no. if none is entered
                        String displayNameTmp;
                        // With no display name entered, the card number stands in, so the stored
                        // displayName is never empty here.
                        if(mSigninName.getText().toString() == null || mSigninName.getText().toString().equals(""))
                            displayNameTmp = p.getUser();
                        else
                            displayNameTmp = mSigninName.getText().toString();

                        mFileHelper.writeCache(this, getString(R.string.app_usr_lib_no), "");
                        editor1.putString("displayName", displayNameTmp);
                        editor2.putString("tmp_key", "");
                        editor2.commit();
                    }

                    // Any positive overdue count, such as "2", turns on the overdue message. "0"
                    // turns it off.
                    if (Integer.parseInt(p.getOverdue()) > 0)
                        mGlobal.showOverdueItemsMessage = true;
                    else
                        mGlobal.showOverdueItemsMessage = false;

                    editor1.putString("summaryLastUpdate", mTimeHelper.getCurrentTime());
                    editor1.commit();


                    // "notificationCount" was removed and committed above, so originNum reads 0
                    // here. The stored count becomes the server's message count; for example, "3"
                    // stores 3.
                    if (mSignInSaveAccBtn.isChecked()) {
                        int originNum = prefs.getInt("notificationCount", 0);
                        int newNum = originNum + Integer.parseInt(p.getMessage());
                        editor1.putInt("notificationCount", newNum);
                    }

                    editor1.commit();

                    // For a saved account, a card field of 9 characters or fewer shows the notice
                    // with tacMap "3" text, while a longer one shows it without that text. An
                    // unsaved sign-in goes straight to the next page.
                    if (mSignInSaveAccBtn.isChecked() && mSignInLogin.length() <= 9) {
                        showHkidNoticeDialog(true);
                    } else if (mSignInSaveAccBtn.isChecked()) {
                        showHkidNoticeDialog(false);
                    } else {
                        goToNextPage();
                    }
                } else {
                    // The first four checks use contains and run in order, so an error string
                    // holding several codes gets the message of the first match. The two
                    // account-action codes must match exactly.
                    if (p.getError().contains(getString(R.string.error_el1))) {
                        String tmp_str = getString(R.string.msg_lost_card_account_label);
                        mSignInErrorDialog = mDialogHelper.alertDialog(this, tmp_str,getString(R.string.button_ok_label));
                    } else if (p.getError().contains(getString(R.string.error_e01))) {
                        mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_invalid_account_label), getString(R.string.button_ok_label));
                    } else if(p.getError().contains(getString(R.string.error_e02))){
                        mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_invalid_account_label), getString(R.string.button_ok_label));
                    } else if(p.getError().contains(getString(R.string.error_el2))){
                        mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_not_valid_card_no), getString(R.string.button_ok_label));
                    } else if (p.getError().contains(getString(R.string.error_e03))) {
                        mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                    } else if (p.getError().equals(getString(R.string.error_ESP))) {
                        // Opens the password-change screen with the upper-cased card number as
                        // patron, finishes this screen and returns early, so no error dialog and
                        // no menu refresh happen.
                        Intent intentx = new Intent(this, ChangePWDActivity.class);
                        Bundle b = new Bundle();
                        b.putString("patron", mSignInLogin.getText().toString().toUpperCase());
                        b.putString("ChangePWDFrom", "SignIn");
                        intentx.putExtras(b);
                        startActivityForResult(intentx,200);
                        finish();
                        return;
                    }else if(p.getError().equals(getString(R.string.error_ESP_DOB_ID))) {
                        // Opens account validation with the upper-cased card number. CLEAR_TOP
                        // removes any activities above an existing instance of that screen.
                        Intent intentx = new Intent(this, ValidateAccountActivity.class);
                        intentx.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentx.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        String mPatron = mSignInLogin.getText().toString().toUpperCase();
                        Bundle b = new Bundle();
                        b.putString("patron", mPatron);
                        intentx.putExtras(b);
                        startActivity(intentx);
                        finish();
                        return;
                    }else {
                        mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                    }

                    mSignInErrorDialog.show();

                    final TextView textView = (TextView) mSignInErrorDialog.findViewById(android.R.id.message);
                    float scale = getResources().getDisplayMetrics().density;
                    float mFontSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / scale;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
                    Button positiveButton = (Button) mSignInErrorDialog.findViewById(android.R.id.button1);
                    positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
                }
            } else {
                // The message type is matched with contains: a type holding "M" opens the
                // maintenance page, one holding only "B" shows its text in a dialog, and any other
                // type does nothing.
                try {

                    mLbMessageXmlParser = new LBMessageXmlParser();
                    LBMessageXmlResponse messageResponse = (LBMessageXmlResponse) mLbMessageXmlParser.parse(value);


                    String messageType = messageResponse.getType();
                    String url;
                    // English uses the English URL. Every other language, including simplified
                    // Chinese, gets the traditional-Chinese URL.
                    if (messageType.contains("M")) { // if message type is Maintenance message type
                        // check language
                        if ("en".equals(lang)){
                            url = messageResponse.getUrlEn();
                        } else { // if lang is zh, or other.
                            url = messageResponse.getUrlTc();
                        }
                        Intent _intent = new Intent(this,LoadBalancerMaintenanceActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        _intent.putExtras(bundle);
                        _intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        _intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivityForResult(_intent,1);
                    } else if (messageType.contains("B")){ // if message type is "B", show the message content
                        String content ="";
                        // check language
                        if ("en".equals(lang)) {
                            content = messageResponse.getContentEn();
                        } else {
                            content = messageResponse.getContentTc();
                        }

                        mLoadBalancerErrorDialog = mDialogHelper.alertDialog(this, content, getString(R.string.ok));
                        mLoadBalancerErrorDialog.show();
                    }

                } catch (XmlPullParserException e) {
                    // Rethrown so the outer handler shows the same retry alert as other parse
                    // failures.
                    throw e;
                }

            }
        } catch (FileNotFoundException e) {
            mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
            mSignInErrorDialog.show();
            e.printStackTrace();
        } catch (IOException e) {
            mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
            mSignInErrorDialog.show();
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
            mSignInErrorDialog.show();
            e.printStackTrace();
        }
        // Refresh the Navigation Menu
        mGlobal.mFragmentManager
                .beginTransaction()
                .replace(R.id.leftpane, new NavigationMenuFragment(),
                        "NAVIGATION_MENU_TAG")
                .commitAllowingStateLoss();
    }

    @Override
    public void onSignInTaskFailed(String value) {
        if (isonDestory) {
            return;
        }
        dismissDialog();
        isSigninWorking = false;

        mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
        mSignInErrorDialog.show();

        final TextView textView = (TextView) mSignInErrorDialog.findViewById(android.R.id.message);
        float scale = getResources().getDisplayMetrics().density;
        float mFontSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / scale;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
        Button positiveButton = (Button) mSignInErrorDialog.findViewById(android.R.id.button1);
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
    }

    /**
     * Method used to go to Settings Page
     */
    private void goToSettingPage() {
        Bundle msgBundle = new Bundle();
        msgBundle.putInt("menuType", 4);
        msgBundle.putInt("menuPosition", 0);
        Intent settingPageIntent = new Intent(this, SlidingActivity.class);
        settingPageIntent.putExtras(msgBundle);
        settingPageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        settingPageIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(settingPageIntent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Called after a successful sign-in, directly or from the HKID notice buttons.
     */
    private void goToNextPage() {
        // If this activity was started for a result,
        // setResult() is used to return to the caller
        if (isStartActivityForResult) {
            // The returned intent carries no data. Only RESULT_OK tells the caller that the
            // sign-in succeeded.
            Intent retIntent = new Intent();
            setResult(RESULT_OK, retIntent);
            finish();
            overridePendingTransition(0, 0);
        } else {
            Intent mIntent = new Intent(this, SlidingActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(mIntent);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Method used to reduce the code which always show up when need to dismiss the dialog
     */
    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (infoDialog != null) {
            infoDialog.dismiss();
        }
        if (noticeDialog != null) {
            noticeDialog.dismiss();
        }
        if (mSignInErrorDialog != null) {
            mSignInErrorDialog.dismiss();
        }
        if (mNoNetworkErrorDialog != null) {
            mNoNetworkErrorDialog.dismiss();
        }

    }

    @Override
    public void onPause() {
        // Dismissing here avoids leaking dialog windows when the activity leaves the foreground. A
        // running sign-in's progress dialog is brought back in onResume.
        super.onPause();

        dismissDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If sign in task is running and dialog is dismissed, re-show the dialog
        if (isSigninWorking)
            mProgressDialog = ProgressDialog.show(this, "", getString(R.string.msg_loading_label));
        // Applies the app's colour template to the top bar and the sign-in button on every resume,
        // so the colours follow the current template.
        SetColorTemplate();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        isonDestory = true;
    }

    @Override
    public void onAlertDialogCompleted() {
        if (mSignInErrorDialog != null) {
            mSignInErrorDialog.dismiss();
        } else if (mNoNetworkErrorDialog != null) {
            mNoNetworkErrorDialog.dismiss();
        }
    }

    /**
     * Sign-in path used without a push token. It sends empty old and new tokens and an empty
     * notification timestamp. Unlike the token path, it does not check the device key before
     * sending.
     */
    public void processSignin(){
        final String libCardNo = mSignInLogin.getText().toString();
        final String tmpPwd = mSignInPassword.getText().toString();

        hideKeyboard();
        mProgressDialog = ProgressDialog.show(SignInActivity.this, "", getString(R.string.msg_loading_label));
        httpClient = HttpUtils.getNewHttpClient();

        isSigninWorking = true;

        Log.d(TAG,"Signin without APN");

        // The flag is read before the box is unchecked below, so it reflects the state at the
        // moment of the tap.
        String SaveAcc_Flag = "N";
        if(mSignInSaveAccBtn.isChecked()) {
            SaveAcc_Flag = "N";
        } else {
            SaveAcc_Flag = "Y";
        }

        // Unchecking here means the success handler later takes the not-saved branch for this
        // sign-in.
        mSignInSaveAccBtn.setChecked(false);
        String deviceId = prefs.getString("devicePkey", "");
        String deviceMacAddress = prefs.getString("lcsdMacAddress", "");

        // Start to sign in without APN token
        SignInTaskManager.startSignInTask(libCardNo, tmpPwd, mIsEncrypted, getString(R.string.api_device_type)
                ,"", "", "Y", getString(R.string.language_code), ""
                , deviceMacAddress, getString(R.string.api_server_path) + getString(R.string.api_signin_PP_path)
                , SignInActivity.this,deviceId, SaveAcc_Flag, "Y");
    }

    @Override
    public void onConfirmDialogCompleted(boolean isContinue) {
        if (isContinue) {
            if(mSignInNoApnDialog != null) {
                processSignin();
                return;
            }
            mSignInNoApnDialog = null;
        } else {
            mSignInNoApnDialog = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        hideKeyboard();

        if (mSignInShowInfoBtn.isChecked()) {
            b_show_pwd = true;
        } else {
            b_show_pwd = false;
        }

        if (mSignInSaveAccBtn.isChecked()) {
            b_save_acc = true;
        } else {
            b_save_acc = false;
        }
        str_login_ID = mSignInLogin.getText().toString();
        // The password is captured here because InitAllView inflates new, empty fields.
        str_pwd = mSignInPassword.getText().toString();
        InitAllView();
        mSignInLogin.setText(str_login_ID);
        mSignInPassword.setText(str_pwd);
        mSignInSaveAccBtn.setChecked(b_save_acc);
    }

    /**
     * Applies colours through HkplMobileGlob. It is called from onResume after the views exist.
     */
    public void SetColorTemplate() {
        mGlobal.MA_GetTemplateColor(top_bar_signin_layout, true, false, "N");
        mGlobal.MA_SetBtnBackground(mSignInBtn,"N");
    }

    /**
     * Public with a View parameter, the shape a layout onClick handler needs. It shows the
     * forgot-password text first.
     */
    public void onClickForgotPwd(View v) {
        final AlertDialog tmp_alert = mDialogHelper.alertDialog(this, getString(R.string.FORGET_PWD_WORDINGS), getString(R.string.button_ok_label));
        tmp_alert.show();
        final TextView textView = (TextView) tmp_alert.findViewById(android.R.id.message);
        float scale = getResources().getDisplayMetrics().density;
        float mFontSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / scale;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
        final Button positiveButton = (Button) tmp_alert.findViewById(android.R.id.button1);
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
        // Replacing the positive button's listener after show changes what OK does: it opens the
        // forgot-password address in a viewer through ACTION_VIEW and then closes the alert
        // itself.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String forgotPwdURL = getString(R.string.forgot_pwd_URL);
                Intent forgotPwdPage = new Intent(Intent.ACTION_VIEW, Uri.parse(forgotPwdURL));
                startActivity(forgotPwdPage);
                tmp_alert.dismiss();
            }
        });
    }
}
