/*
 * Shows and edits a user's e-mail reminder setting through one screen that switches between a
 * login prompt, a reminder check box, a terms page and an address form. onActivityCreated either
 * shows the login prompt or asks the view model for the stored setting. The view model answers
 * through the getEmailData and updateEmailData callbacks, and updateUI then redraws the screen for
 * an int state. The updateType field, TERMS_TYPE and the stored isEmailRegistered flag link the
 * requests to their results. Turning reminders on follows a fixed order: touch the unchecked box,
 * accept the terms, enter an address, save, confirm, then send.
 */
package com.branolor.lcsd.hkplmobileapp.email;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.HomeFragment;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.common.TopBarFragment;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.email.model.GetEmail;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;

/**
 * Plays three listener roles: DialogHelperInterface callbacks from the DialogHelper built in
 * onAttach, the view model's IEmailService result callbacks, and a touch listener installed only
 * on the reminder check box.
 */
public class EmailNTFragment extends Fragment implements DialogHelperInterface, EmailNtViewModel.IEmailService, View.OnTouchListener {
    SlidingActivity activity;
    HkplMobileGlob mGlobal;

    private FragmentHelper mFragmentHelper;
    private FragmentManager mFragmentManager;
    private DialogHelper mDialogHelper;
    private ProgressDialog mProgressDialog;

    private EmailNtViewModel mViewModel;

    /**
     * Screen states accepted by updateUI, where OPT_OFF is accepted but changes nothing.
     * PORTAL_EMAIL and PORTAL_PAPER are not screen states but values of TERMS_TYPE.
     */
    public static final int NOT_AUTO_LOGIN = 0;
    public static final int REMINDER = 1;
    public static final int TERMS = 2;
    public static final int OPT_ON = 3;
    public static final int OPT_OFF = 4;
    public static final int UPDATE_EMAIL = 5;
    public static final int PORTAL_EMAIL = 6;
    public static final int PORTAL_PAPER = 7;
    /**
     * Starts as PORTAL_PAPER (7) and is reset by getEmailData: an EMAIL preference gives
     * PORTAL_EMAIL, and any other value, including null, gives PORTAL_PAPER. It picks the terms
     * text in updateUI and the registration dialog on save.
     */
    public int TERMS_TYPE = 7;

    boolean isAutoLogin = false;
    /**
     * Copied from the fetched reminder field; only the exact string YES counts as on.
     */
    String isReminderOn = "YES";
    private String TAG = "EmailNTFragment";
    /**
     * Set when the terms page is shown, so the next press of the save button (labelled Accept
     * there) opens the address form instead of validating an address.
     */
    private boolean isTermsDisplaying = false;
    /**
     * Kind of the last update request sent. updateEmailData reads it to choose the result view:
     * ENABLE leads to UPDATE_EMAIL, and any other value leads to REMINDER.
     */
    private String updateType = "DISABLE_APP_AND_LIB";

    private TimeHelper mTimeHelper;

    private AlertDialog emailUpdatedDialog;
    private AlertDialog emailAlertDialog;
    private AlertDialog.Builder oneDialogBuilder;
    /**
     * Kept as a field because its own button handlers and onConfirmDialogCompleted dismiss it
     * through this reference.
     */
    private AlertDialog mDisableEmail;
    private AlertDialog.Builder builder;
    private AlertDialog invalidAddrDialog;
    AlertDialog mRegisterEmailDialog;
    private AlertDialog mUpdateEmailDialog;
    AlertDialog mRegisterPaperEmailDialog;
    private AlertDialog mErrorDialog;
    private AlertDialog mNetworkErrorDialog;
    private AlertDialog mSettingDialog;
    private DisplayUtil displayUtil;

    public static EmailNTFragment newInstance() {
        return new EmailNTFragment();
    }

    @BindView(R.id.opt_selector_ll)
    LinearLayout optSelectorLl;
    @BindView(R.id.opt_selector)
    CheckBox optSelector;
    @BindView(R.id.notification_ll)
    LinearLayout notificationLl;
    @BindView(R.id.notification_title)
    TextView notificationTitle;
    @BindView(R.id.reminderDesp)
    TextView reminderDesp;
    @BindView(R.id.AutoLoginDesp)
    LinearLayout autoLoginDespll;
    @BindView(R.id.AutoLoginDespTv)
    TextView autoLoginDespTv;
    @BindView(R.id.login_ll)
    LinearLayout loginLl;
    @BindView(R.id.login_bt)
    Button loginBt;
    @BindView(R.id.save_bt)
    Button saveBt;
    @BindView(R.id.email_address_et)
    EditText emailAddressEt;
    @BindView(R.id.email_address_tv)
    TextView emailAddressTv;
    @BindView(R.id.divider)
    View divider;

    Unbinder unbinder;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_email_nt,
                container, false);

        // Binds the annotated view fields to the inflated layout; the returned Unbinder is
        // released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Requires a SlidingActivity host whose application object is HkplMobileGlob; otherwise
        // the catch rethrows a new ClassCastException without the original message.
        try {
            activity = (SlidingActivity) context;
            mGlobal = (HkplMobileGlob) activity.getApplicationContext();
            mDialogHelper = new DialogHelper(this);
        } catch (ClassCastException e) {
            throw new ClassCastException();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reread from getActivity so the host reference is current for the setup that follows.
        activity = (SlidingActivity) getActivity();
        displayUtil = new DisplayUtil(activity);

        // Keeps the keyboard hidden on entry and pans the window, rather than resizing it, when
        // the keyboard opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mFragmentManager = activity.getSupportFragmentManager();
        TopBarFragment mTopBarFragment = (TopBarFragment) mFragmentManager.findFragmentById(R.id.toppane);
        mTopBarFragment.changeTitle(getString(R.string.EmailNotificationSetting));

        setColorTemplate();

        // The view model is scoped to this fragment. Registering the fragment as its callback
        // routes results into getEmailData and updateEmailData, so it must happen before
        // remoteEmailData is called below.
        mViewModel = ViewModelProviders.of(this).get(EmailNtViewModel.class);
        this.mViewModel.setEmailCallback(this);

        // A touch listener is used, not a click listener, so onTouch decides the box state itself.
        // onTouch returns true, which consumes the event, so the check box's own toggle never
        // runs.
        optSelector.setOnTouchListener(this);
        // Lets the long description scroll inside its view; updateUI resets the scroll with
        // scrollTo(0, 0) whenever it swaps the text.
        autoLoginDespTv.setMovementMethod(ScrollingMovementMethod.getInstance());

        isAutoLogin = mViewModel.getIsAutoLogin(activity);

        // Without auto-login no stored credentials are read, and the screen only offers the login
        // button.
        if (!isAutoLogin) {
            updateUI(NOT_AUTO_LOGIN);
        } else {
            String libCardNo = mViewModel.getLibCardNo(mGlobal);
            String pwd = mViewModel.getPwd(mGlobal);

            CommonFunction mCF = new CommonFunction();
            // CF_libCardNo is static, so this assignment is seen by every CommonFunction user. The
            // same sequence (card number, device date, context, access token) comes before every
            // request this class sends.
            CommonFunction.CF_libCardNo = libCardNo;
            String dataUrl = mCF.CF_GetDeviceDate(((HkplMobileGlob) (activity.getApplicationContext())).MCnt);

            mCF.CF_SetContext(activity);
            String keyUrl = mCF.CF_GetAccessToken(this);

            // This progress dialog stays up until getEmailData dismisses it.
            mProgressDialog = ProgressDialog.show(activity, "", getString(R.string.msg_loading_label));
            mViewModel.remoteEmailData(activity, libCardNo, pwd, keyUrl, dataUrl);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on each resume so a font size changed while away from this screen takes
        // effect.
        updateFontSize();
    }

    public void setColorTemplate() {
        mGlobal.MA_SetBtnBackground(saveBt, "N");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView.
        unbinder.unbind();
    }

    @OnClick({R.id.login_bt, R.id.save_bt})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.login_bt:
                processRelogin();
                break;
            case R.id.save_bt:
                // On the terms page this button reads Accept. Pressing it clears the flag and
                // opens the address form without sending anything.
                if (isTermsDisplaying) {
                    isTermsDisplaying = false;
                    updateUI(OPT_ON);
                    break;
                }

                // Emptiness is tested on the raw text but validity on the trimmed text. The edit
                // path and both registration paths send the trimmed address.
                if (emailAddressEt.getText().toString().isEmpty() || !EmailNtViewModel.isEmailAddrValid(emailAddressEt.getText().toString().trim())) {
                    // An empty or invalid address only gets a one-button notice; nothing is sent.
                    this.oneDialogBuilder = new AlertDialog.Builder(activity);
                    this.oneDialogBuilder
                            .setMessage(activity.getString(R.string.InvalidEmailAddr))
                            .setPositiveButton(R.string.Ok,
                                    (dialog, id) -> {

                                    });
                    this.invalidAddrDialog = this.oneDialogBuilder.create();
                    this.invalidAddrDialog.show();
                    // Buttons are sized after show, because getButton returns a button only once
                    // the dialog has been created. The width is a quarter of the screen, e.g. 1080
                    // px gives 270 px.
                    this.invalidAddrDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            .setWidth((activity.getResources().getDisplayMetrics().widthPixels) / 4);
                } else {
                    // An already registered address gets the edit prompt. Otherwise the portal
                    // preference from getEmailData picks the e-mail or the paper registration
                    // prompt. All three send the same ENABLE request when confirmed.
                    boolean isEmailUpdt = SysParams.getInstance().getBoolean("isEmailRegistered", false);

                    if (isEmailUpdt) {
                        builder = new AlertDialog.Builder(activity);
                        builder
                                .setMessage(activity.getString(R.string.EditEmailAlert))
                                .setPositiveButton(R.string.btn_yes,
                                        (DialogInterface dialog, int id) -> {
                                            mProgressDialog = ProgressDialog.show(activity, "", getString(R.string.msg_loading_label));
                                            // Set before the request so that updateEmailData
                                            // treats the reply as an enable.
                                            updateType = "ENABLE";
                                            String libCardNo = mViewModel.getLibCardNo(mGlobal);

                                            CommonFunction mCF = new CommonFunction();
                                            CommonFunction.CF_libCardNo = libCardNo;
                                            String dataUrl = mCF.CF_GetDeviceDate(((HkplMobileGlob) (activity.getApplicationContext())).MCnt);
                                            mCF.CF_SetContext(activity);
                                            String keyUrl = mCF.CF_GetAccessToken(this);

                                            mViewModel.updateEmailData(activity, mViewModel.getLibCardNo(mGlobal), mViewModel.getPwd(mGlobal), updateType, emailAddressEt.getText().toString().trim(), keyUrl, dataUrl);
                                        })
                                .setNegativeButton(R.string.btn_no,
                                        (DialogInterface dialog, int id) -> {

                                        });

                        mUpdateEmailDialog = builder.create();
                        mUpdateEmailDialog.show();

                        // Both buttons share the screen width less 80 px, e.g. (1080 - 80) / 2 =
                        // 500 px each.
                        mUpdateEmailDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                .setWidth((activity.getResources().getDisplayMetrics().widthPixels - 80) / 2);
                        mUpdateEmailDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                                .setWidth((activity.getResources().getDisplayMetrics().widthPixels - 80) / 2);
                    } else {
                        if (TERMS_TYPE == PORTAL_EMAIL) {
                            builder = new AlertDialog.Builder(activity);
                            builder
                                    .setMessage(activity.getString(R.string.EnableEmailAlert))
                                    .setPositiveButton(R.string.Yes,
                                            (DialogInterface dialog, int id) -> {
                                                mProgressDialog = ProgressDialog.show(activity, "", getString(R.string.msg_loading_label));
                                                updateType = "ENABLE";
                                                String libCardNo = mViewModel.getLibCardNo(mGlobal);

                                                CommonFunction mCF = new CommonFunction();
                                                CommonFunction.CF_libCardNo = libCardNo;
                                                String dataUrl = mCF.CF_GetDeviceDate(((HkplMobileGlob) (activity.getApplicationContext())).MCnt);
                                                mCF.CF_SetContext(activity);
                                                String keyUrl = mCF.CF_GetAccessToken(this);

                                                mViewModel.updateEmailData(activity, mViewModel.getLibCardNo(mGlobal), mViewModel.getPwd(mGlobal), updateType, emailAddressEt.getText().toString().trim(), keyUrl, dataUrl);
                                            })
                                    .setNegativeButton(R.string.No,
                                            (DialogInterface dialog, int id) -> {

                                            });

                            mRegisterEmailDialog = builder.create();
                            mRegisterEmailDialog.show();

                            mRegisterEmailDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                    .setWidth((activity.getResources().getDisplayMetrics().widthPixels - 80) / 2);
                            mRegisterEmailDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                                    .setWidth((activity.getResources().getDisplayMetrics().widthPixels - 80) / 2);
                        } else {
                            // Paper registration uses Agree and Decline labels; Decline only
                            // closes the dialog.
                            builder = new AlertDialog.Builder(activity);
                            builder
                                    .setMessage(activity.getString(R.string.EnablePaperAlert))
                                    .setPositiveButton(R.string.Agree,
                                            (DialogInterface dialog, int id) -> {
                                                mProgressDialog = ProgressDialog.show(activity, "", getString(R.string.msg_loading_label));
                                                updateType = "ENABLE";
                                                String libCardNo = mViewModel.getLibCardNo(mGlobal);

                                                CommonFunction mCF = new CommonFunction();
                                                CommonFunction.CF_libCardNo = libCardNo;
                                                String dataUrl = mCF.CF_GetDeviceDate(((HkplMobileGlob) (activity.getApplicationContext())).MCnt);
                                                mCF.CF_SetContext(activity);
                                                String keyUrl = mCF.CF_GetAccessToken(this);

                                                mViewModel.updateEmailData(activity, mViewModel.getLibCardNo(mGlobal), mViewModel.getPwd(mGlobal), updateType, emailAddressEt.getText().toString().trim(), keyUrl, dataUrl);
                                            })
                                    .setNegativeButton(R.string.Decline,
                                            (DialogInterface dialog, int id) -> {

                                            });

                            mRegisterPaperEmailDialog = builder.create();
                            mRegisterPaperEmailDialog.show();

                            mRegisterPaperEmailDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                    .setWidth((activity.getResources().getDisplayMetrics().widthPixels - 80) / 2);
                            mRegisterPaperEmailDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                                    .setWidth((activity.getResources().getDisplayMetrics().widthPixels - 80) / 2);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onConfirmDialogCompleted(boolean actionConfirmed) {
        // Acts only once onTouch has created the disable dialog; before that this callback does
        // nothing.
        if (mDisableEmail != null) {
            mDisableEmail.dismiss();

            // The progress dialog opens for either answer; the decline branch closes it again at
            // once.
            mProgressDialog = ProgressDialog.show(activity, "", getString(R.string.msg_loading_label));

            if (actionConfirmed) {
                updateType = "DISABLE_APP_ONLY";
                String libCardNo = mViewModel.getLibCardNo(mGlobal);

                CommonFunction mCF = new CommonFunction();
                CommonFunction.CF_libCardNo = libCardNo;
                String dataUrl = mCF.CF_GetDeviceDate(((HkplMobileGlob) (activity.getApplicationContext())).MCnt);
                mCF.CF_SetContext(activity);
                String keyUrl = mCF.CF_GetAccessToken(this);

                // The disable request sends the field text untrimmed, unlike the enable paths.
                mViewModel.updateEmailData(activity, mViewModel.getLibCardNo(mGlobal), mViewModel.getPwd(mGlobal), updateType, emailAddressEt.getText().toString(), keyUrl, dataUrl);

                // The view switches to REMINDER before the reply arrives. On success
                // updateEmailData sets it again; on failure it only shows the error dialog.
                updateUI(REMINDER);
            } else {
                // Declining restores the check box that onTouch cleared when the dialog opened.
                optSelector.setChecked(true);
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onAlertDialogCompleted() {
    }

    /**
     * Routes by TimeHelper's login status. Status 1 rebuilds the navigation menu and opens
     * HomeFragment with the account's getmLibCardNo value under defaultLibCardNo. Status 0 goes
     * through redirectToHomeForGuestOrTimeout. Any other value does nothing.
     */
    private void processRelogin() {
        mTimeHelper = new TimeHelper();
        mFragmentHelper = new FragmentHelper();

        if (TimeHelper.getLoginStatus(activity) == 1) {
            mGlobal.defaultKeepAccount = true;
            mGlobal.startForLogin = true;

            Fragment homeFragment = new HomeFragment();
            Bundle args = new Bundle();
            args.putString("defaultLibCardNo", mGlobal.mUserAccount.getmLibCardNo());
            homeFragment.setArguments(args);

            mTimeHelper.timeout(activity);
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            NavigationMenuFragment mNavigationMenuFragment = new NavigationMenuFragment();

            mGlobal.mFragmentManager.beginTransaction()
                    .replace(R.id.leftpane, mNavigationMenuFragment, "NAVIGATION_MENU_TAG")
                    .commit();

            mFragmentHelper.removeAllBackStack(fragmentManager);

            fragmentManager.beginTransaction()
                    .replace(R.id.rightpane, homeFragment, "HOME_TAG")
                    .commit();

            activity.targetTag = "HOME_TAG";
        } else if (TimeHelper.getLoginStatus(activity) == 0) {
            mGlobal.defaultKeepAccount = true;
            mGlobal.startForLogin = true;

            mTimeHelper.timeout(activity);
            mTimeHelper.redirectToHomeForGuestOrTimeout(activity);
        }
    }

    public void setReminderUnchecked() {
        optSelector.setChecked(false);
    }

    /**
     * Sets the same flag that onTouch sets when it opens the terms page.
     */
    public void setTermsDisplaying() {
        isTermsDisplaying = true;
    }

    /**
     * Switches layouts by showing and hiding one shared set of views. Every case except OPT_OFF
     * sets the title, view visibilities and the top-bar back button. INVISIBLE keeps a view's
     * space; GONE removes it.
     */
    public void updateUI(int opt) {
        switch (opt) {
            // Login prompt: the check box row is hidden but keeps its space, the address views are
            // removed and the login row is shown.
            case NOT_AUTO_LOGIN:
                activity.setTitle(getString(R.string.EmailNotificationSetting));
                notificationTitle.setVisibility(View.VISIBLE);
                optSelectorLl.setVisibility(View.INVISIBLE);
                reminderDesp.setText(R.string.ReminderDesp);
                notificationLl.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                emailAddressEt.setVisibility(View.GONE);
                emailAddressTv.setVisibility(View.GONE);
                autoLoginDespTv.setText(getString(R.string.NotAutoLoginDesp));
                autoLoginDespTv.scrollTo(0, 0);
                loginLl.setVisibility(View.VISIBLE);
                autoLoginDespll.setVisibility(View.VISIBLE);
                saveBt.setVisibility(View.INVISIBLE);
                TopBarFragment mTopBarFragment = (TopBarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.toppane);
                mTopBarFragment.setBackVisibility(false);
                break;
            // Reminder switch only: the check box row is shown, the address form and save button
            // are hidden, and the back button is hidden.
            case REMINDER:
                activity.setTitle(getString(R.string.EmailNotificationSetting));
                notificationTitle.setVisibility(View.VISIBLE);
                optSelectorLl.setVisibility(View.VISIBLE);
                reminderDesp.setText(R.string.ReminderDesp);
                notificationLl.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
                loginLl.setVisibility(View.GONE);
                autoLoginDespTv.setText(getString(R.string.AutoLoginDesp));
                autoLoginDespTv.scrollTo(0, 0);
                autoLoginDespll.setVisibility(View.VISIBLE);
                saveBt.setVisibility(View.INVISIBLE);
                emailAddressEt.setVisibility(View.GONE);
                emailAddressTv.setVisibility(View.GONE);
                TopBarFragment mTopBarFragmentReminder = (TopBarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.toppane);
                mTopBarFragmentReminder.setBackVisibility(false);

                break;
            // Terms page: the back button is shown and the save button is relabelled Accept, which
            // onViewClicked treats as acceptance while isTermsDisplaying is set.
            case TERMS:
                activity.setTitle(getString(R.string.TermsAndConditions));
                notificationTitle.setVisibility(View.GONE);
                optSelectorLl.setVisibility(View.GONE);
                notificationLl.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                loginLl.setVisibility(View.GONE);

                if (TERMS_TYPE == PORTAL_EMAIL) {
                    autoLoginDespTv.setText(R.string.termsEmail);
                } else {
                    autoLoginDespTv.setText(R.string.termsPaper);
                }

                autoLoginDespll.setVisibility(View.VISIBLE);
                emailAddressEt.setVisibility(View.GONE);
                emailAddressTv.setVisibility(View.GONE);
                saveBt.setVisibility(View.VISIBLE);
                saveBt.setText(getString(R.string.Accept));

                TopBarFragment mTopBarFragment1 = (TopBarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.toppane);
                mTopBarFragment1.setBackVisibility(true);
                break;
            // Address form reached from the terms page: the check box row is removed and the back
            // button is shown.
            case OPT_ON:
                activity.setTitle(getString(R.string.EmailNotificationSetting));
                notificationTitle.setVisibility(View.VISIBLE);
                optSelectorLl.setVisibility(View.GONE);
                // The tip depends on what the field holds, so callers fill the field first, as
                // getEmailData does before it calls updateUI.
                if (emailAddressEt.getText().toString().isEmpty()) {
                    reminderDesp.setText(R.string.AddEmailTips);
                } else {
                    reminderDesp.setText(R.string.UpdateEmailTips);
                }
                notificationLl.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                loginLl.setVisibility(View.INVISIBLE);
                autoLoginDespll.setVisibility(View.INVISIBLE);
                saveBt.setText(getString(R.string.access_save));
                saveBt.setVisibility(View.VISIBLE);
                emailAddressEt.setVisibility(View.VISIBLE);
                emailAddressTv.setVisibility(View.VISIBLE);
                TopBarFragment mTopBarFragmentReg = (TopBarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.toppane);
                mTopBarFragmentReg.setBackVisibility(true);
                break;
            case OPT_OFF:

                break;

            // Address form for a reminder that is already on: the check box row stays so the
            // reminder can be turned off, and the back button is hidden.
            case UPDATE_EMAIL:
                activity.setTitle(getString(R.string.EmailNotificationSetting));
                notificationTitle.setVisibility(View.VISIBLE);
                optSelectorLl.setVisibility(View.VISIBLE);
                if (emailAddressEt.getText().toString().isEmpty()) {
                    reminderDesp.setText(R.string.AddEmailTips);
                } else {
                    reminderDesp.setText(R.string.UpdateEmailTips);
                }
                notificationLl.setVisibility(View.VISIBLE);
                divider.setVisibility(View.INVISIBLE);
                loginLl.setVisibility(View.INVISIBLE);
                autoLoginDespll.setVisibility(View.INVISIBLE);
                saveBt.setText(getString(R.string.access_save));
                saveBt.setVisibility(View.VISIBLE);
                emailAddressEt.setVisibility(View.VISIBLE);
                emailAddressTv.setVisibility(View.VISIBLE);
                TopBarFragment mTopBarFragment2 = (TopBarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.toppane);
                mTopBarFragment2.setBackVisibility(false);
                break;
        }
    }

    @Override
    public void getEmailData(GetEmail email) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        if (email == null) {
            this.oneDialogBuilder = new AlertDialog.Builder(activity);
            this.oneDialogBuilder
                    .setMessage(activity.getString(R.string.msg_retry_label))
                    .setPositiveButton(R.string.Ok,
                            (dialog, id) -> {

                            });
            this.mErrorDialog = this.oneDialogBuilder.create();
            this.mErrorDialog.show();
            this.mErrorDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setWidth((activity.getResources().getDisplayMetrics().widthPixels) / 4);
        } else {
            if ("EMAIL".equals(email.chamoCommunicationPreference)) {
                TERMS_TYPE = PORTAL_EMAIL;
            } else {
                TERMS_TYPE = PORTAL_PAPER;
            }

            // A missing address clears the field, so updateUI shows the add tip rather than the
            // update tip.
            if (email.chamoPrimaryAddressEmail != null) {
                this.emailAddressEt.setText(email.chamoPrimaryAddressEmail);
            } else {
                this.emailAddressEt.setText("");
            }

            isReminderOn = email.maEmailDueDateReminder;

            // A null value, or any value other than YES, is treated as off.
            if ("YES".equals(isReminderOn)) {
                this.optSelector.setChecked(true);
                updateUI(UPDATE_EMAIL);
                // This stored flag later decides whether saving shows the edit prompt or a
                // registration prompt.
                SysParams.getInstance().setBoolean("isEmailRegistered", true);
            } else {
                this.optSelector.setChecked(false);
                updateUI(REMINDER);
                SysParams.getInstance().setBoolean("isEmailRegistered", false);
            }
        }
    }

    @Override
    public void updateEmailData(boolean isSuccess) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        if (isSuccess) {
            if (updateType.equals("ENABLE")) {
                updateUI(UPDATE_EMAIL);
                SysParams.getInstance().setBoolean("isEmailRegistered", true);
            } else {
                updateUI(REMINDER);
                SysParams.getInstance().setBoolean("isEmailRegistered", false);
            }

            // The saved notice is built once and reused on later successes.
            if (mSettingDialog == null) {
                this.oneDialogBuilder = new AlertDialog.Builder(activity);
                this.oneDialogBuilder
                        .setMessage(activity.getString(R.string.SettingSaved))
                        .setPositiveButton(R.string.btn_confirm,
                                (dialog, id) -> {

                                });
                mSettingDialog = this.oneDialogBuilder.create();
            }

            mSettingDialog.show();
            mSettingDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setWidth((activity.getResources().getDisplayMetrics().widthPixels) / 4);

            TopBarFragment mTopBarFragment = (TopBarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.toppane);
            mTopBarFragment.setBackVisibility(false);
        } else {
            // Reuses any existing error dialog, including one built by getEmailData; both carry
            // the same retry text.
            if (mErrorDialog == null) {
                this.oneDialogBuilder = new AlertDialog.Builder(activity);
                this.oneDialogBuilder
                        .setMessage(activity.getString(R.string.msg_retry_label))
                        .setPositiveButton(R.string.Ok,
                                (dialog, id) -> {

                                });
                this.mErrorDialog = this.oneDialogBuilder.create();
            }
            this.mErrorDialog.show();
            this.mErrorDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setWidth((activity.getResources().getDisplayMetrics().widthPixels) / 4);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (optSelector.isChecked()) {
                builder = new AlertDialog.Builder(activity);
                builder
                        .setMessage(activity.getString(R.string.DisableEmail))
                        .setPositiveButton(R.string.btn_yes,
                                (DialogInterface dialog, int id) -> {
                                    // Runs only after show, by which time mDisableEmail has been
                                    // assigned below.
                                    mDisableEmail.dismiss();

                                    mProgressDialog = ProgressDialog.show(activity, "", getString(R.string.msg_loading_label));
                                    updateType = "DISABLE_APP_ONLY";
                                    String libCardNo = mViewModel.getLibCardNo(mGlobal);

                                    CommonFunction mCF = new CommonFunction();
                                    CommonFunction.CF_libCardNo = libCardNo;
                                    String dataUrl = mCF.CF_GetDeviceDate(((HkplMobileGlob) (activity.getApplicationContext())).MCnt);
                                    mCF.CF_SetContext(activity);
                                    String keyUrl = mCF.CF_GetAccessToken(this);

                                    // The same disable request as in onConfirmDialogCompleted,
                                    // again followed at once by a switch to REMINDER.
                                    mViewModel.updateEmailData(activity, mViewModel.getLibCardNo(mGlobal), mViewModel.getPwd(mGlobal), updateType, emailAddressEt.getText().toString(), keyUrl, dataUrl);

                                    updateUI(REMINDER);
                                })
                        .setNegativeButton(R.string.btn_no,
                                (DialogInterface dialog, int id) -> {
                                    mDisableEmail.dismiss();
                                    optSelector.setChecked(true);
                                })
                        .setOnCancelListener(dialog -> {
                            mDisableEmail.dismiss();
                            CheckBox optSelector = activity.findViewById(R.id.opt_selector);
                            optSelector.setChecked(true);
                            updateUI(UPDATE_EMAIL);
                        });

                mDisableEmail = builder.create();
                mDisableEmail.show();

                mDisableEmail.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setWidth((activity.getResources().getDisplayMetrics().widthPixels - 80) / 2);
                mDisableEmail.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setWidth((activity.getResources().getDisplayMetrics().widthPixels - 80) / 2);

                // The box is cleared while the dialog is open; No and cancel set it back.
                optSelector.setChecked(false);
            } else {
                isTermsDisplaying = true;
                updateUI(TERMS);
                // The box is checked at once, although the enable request is sent only after the
                // terms are accepted and an address is saved.
                optSelector.setChecked(true);
            }
        }

        return true;
    }

    /**
     * Every text view and both buttons take the global size, in dp.
     */
    private void updateFontSize() {
        setFont(notificationTitle);
        setFont(reminderDesp);
        setFont(emailAddressTv);
        setFont(emailAddressEt);
        setFont(autoLoginDespTv);
        setFont(loginBt);
        setFont(saveBt);
    }

    private void setFont(TextView tv) {
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
    }

    /**
     * Button extends TextView, so this overload does the same as the one above; Java picks it for
     * Button arguments.
     */
    private void setFont(Button bt) {
        bt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
    }
}
