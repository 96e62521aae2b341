/*
 * Lets a library user send a suggestion, optionally with a name and contact details for a reply,
 * and reports the outcome in alert dialogs. Setup runs in onActivityCreated: it applies the saved
 * language, wires up the reply checkbox, the submit button and the overdue-items banner, and loads
 * an HTML notice from resources into a WebView. Submitting checks the network, validates the
 * fields, shows a progress dialog and starts a SuggestionTaskManager task with this fragment as
 * listener; its callbacks parse the XML reply and pick a success or error dialog. The dialog
 * fields and isSuggestionSuccessShow are shared state: onPause dismisses every dialog, onResume
 * re-shows the success dialog, and onAlertDialogCompleted uses whichever field is set to decide
 * between closing an error and returning home.
 */
package com.branolor.lcsd.hkplmobileapp.infosettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.HomeFragment;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.common.TopBarFragment;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.myaccount.CheckoutsMainFragment;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.SuggestionTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.SuggestionTaskManager;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.SuggestionXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.SuggestionXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.XmlParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Must be hosted in a SlidingActivity. It is also the listener for DialogHelper and for the
 * suggestion task, so dialog confirmations and task results all come back to this object.
 */
public class SuggestionsFragment extends Fragment implements DialogHelperInterface,
        SuggestionTaskInterface {

    /**
     * The host activity, set in onAttach. It is used for views in the shared top bar, for the
     * fragment manager, and as the context for every dialog.
     */
    private SlidingActivity mActivityListener;

    private DialogHelper mDialogHelper;
    private AlertDialog mNetworkErrorDialog;
    private AlertDialog mSuggestionErrorDialog;
    /**
     * Each dialog is kept after it is shown, so dismissDialog can close it and
     * onAlertDialogCompleted can tell which kind of dialog was confirmed.
     */
    private AlertDialog mSuggestionSuccessDialog;

    private ProgressDialog mProgressDialog;

    private WebView mWebView;

    private Button mSubmitBtn;

    private EditText mNameText;
    private EditText mEmailText;
    private EditText mContentText;

    private HkplMobileGlob mGlobal;

    private TextView mOverdueItemBtn;
    private ImageView mOverdueItemCloseBtn;

    private FragmentHelper mFragmentHelper;
    private FragmentManager mFragmentManager;

    private RelativeLayout mOverdueItemMsgLayout;

    private TimeHelper mTimeHelper;

    private NetworkHelper mNetworkHelper;

    /**
     * Set when the server reports success and cleared only when that dialog is confirmed. Because
     * of this, a success dialog closed by onPause is rebuilt in onResume.
     */
    private boolean isSuggestionSuccessShow = false;

    private CheckBox reply_checkbox;
    private ScrollView scrollView1;
    private TextView suggestion_msg_label;
    private TextView suggestion_name_label;
    private EditText suggestion_name_text;
    private TextView suggestion_email_label;
    private EditText suggestion_email_text;
    private TextView suggestion_contact_num_label;
    private EditText suggestion_contact_num_text;

    /**
     * Created in onActivityCreated; its parse result is cast to SuggestionXmlResponse in
     * onSuggestionTaskCompleted.
     */
    private XmlParser mSuggestionXmlParser;

    /**
     * The "app" preferences, read for the language and the device key.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private SharedPreferencesHelper mPrefsHelper;

    private ProgressBar mloadingImage;
    private TextView mloginBtn;
    private ImageView top_bar_save;

    public SuggestionsFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Any host that is not a SlidingActivity fails here with a ClassCastException, so
            // every later use of mActivityListener can rely on the cast.
            mActivityListener = (SlidingActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_suggestions, container, false);

        reply_checkbox = (CheckBox) rootView.findViewById(R.id.reply_checkbox);
        scrollView1 = (ScrollView) rootView.findViewById(R.id.scrollView1);
        suggestion_msg_label = (TextView) rootView.findViewById(R.id.suggestion_msg_label);
        suggestion_name_label = (TextView) rootView.findViewById(R.id.suggestion_name_label);
        suggestion_name_text = (EditText) rootView.findViewById(R.id.suggestion_name_text);
        suggestion_email_label = (TextView) rootView.findViewById(R.id.suggestion_email_label);
        suggestion_email_text = (EditText) rootView.findViewById(R.id.suggestion_email_text);
        suggestion_contact_num_label = (TextView) rootView.findViewById(R.id.suggestion_contact_num_label);
        suggestion_contact_num_text = (EditText) rootView.findViewById(R.id.suggestion_contact_num_text);
        mNameText = (EditText) rootView.findViewById(R.id.suggestion_name_text);
        mEmailText = (EditText) rootView.findViewById(R.id.suggestion_email_text);
        mContentText = (EditText) rootView.findViewById(R.id.suggestion_content_text);
        mSubmitBtn = (Button) rootView.findViewById(R.id.suggestion_submit_btn);

        mOverdueItemMsgLayout = (RelativeLayout) rootView
                .findViewById(R.id.suggestions_overdue_msg_layout);
        mOverdueItemBtn = (TextView) rootView
                .findViewById(R.id.suggestions_overdue_msg_btn);
        mOverdueItemCloseBtn = (ImageView) rootView
                .findViewById(R.id.suggestions_overdue_msg_close_btn);

        mWebView = (WebView) rootView.findViewById(R.id.suggestion_notice);
        WebSettings webSettings = mWebView.getSettings();
        float scale = getResources()
                .getDisplayMetrics().density;
        // getDimension returns pixels, so dividing by the density gives a density-independent
        // size, and the int casts truncate it. Example: a 15dp dimension at density 1.5 is 22.5
        // px, which becomes 22; 22 / 1.5 = 14.67, stored as 14.
        webSettings.setDefaultFontSize((int) ((int) getResources().getDimension(R.dimen.cust_font_size_mid) / scale));

        // The save icon belongs to the shared top bar, so it is looked up in the activity and not
        // in rootView. The activity is available here because onAttach runs before onCreateView.
        top_bar_save = (ImageView) mActivityListener.findViewById(R.id.top_bar_save);
        top_bar_save.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);

            mPrefsHelper = new SharedPreferencesHelper();
            prefs = getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
            // The saved language, zh_TW by default, is applied before the getString calls below,
            // so the title and all messages use it.
            String language = prefs.getString("lang", "zh_TW");
            new LanguageHelper().switchLanguage(getResources(), language);

            mFragmentManager = mActivityListener.getSupportFragmentManager();
            // This expects a TopBarFragment in R.id.toppane of the host; its title is replaced
            // with this screen's title.
            TopBarFragment topBar = (TopBarFragment) mFragmentManager
                    .findFragmentById(R.id.toppane);
            topBar.changeTitle(getString(R.string.suggestion_title));

            mloadingImage = (ProgressBar) mActivityListener.findViewById(R.id.top_bar_loading);
            mloginBtn = (TextView) mActivityListener.findViewById(R.id.top_bar_user);
            mGlobal = (HkplMobileGlob) mActivityListener.getApplicationContext();
            // The top bar's loading spinner and user label are hidden while this screen is shown.
            mloadingImage.setVisibility(View.INVISIBLE);
            mloginBtn.setVisibility(View.INVISIBLE);
            mWebView.setScrollContainer(false);

            mFragmentHelper = new FragmentHelper();
            mTimeHelper = new TimeHelper();
            mDialogHelper = new DialogHelper(this);
            mNetworkHelper = new NetworkHelper();

            reply_checkbox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Checking the box shows the seven reply views (message, name, e-mail and
                    // contact number); unchecking hides them with GONE, so they take no space.
                    if (((CheckBox) v).isChecked()) {
                        suggestion_msg_label.setVisibility(View.VISIBLE);
                        suggestion_name_label.setVisibility(View.VISIBLE);
                        suggestion_name_text.setVisibility(View.VISIBLE);
                        suggestion_email_label.setVisibility(View.VISIBLE);
                        suggestion_email_text.setVisibility(View.VISIBLE);
                        suggestion_contact_num_label.setVisibility(View.VISIBLE);
                        suggestion_contact_num_text.setVisibility(View.VISIBLE);

                        // The scroll is posted rather than run at once, so it happens after the
                        // newly visible views have been laid out. fullScroll then reaches the new
                        // bottom before focus moves to the name field.
                        scrollView1.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView1.fullScroll(View.FOCUS_DOWN);
                                suggestion_name_text.requestFocus();
                            }
                        });
                    } else {
                        suggestion_msg_label.setVisibility(View.GONE);
                        suggestion_name_label.setVisibility(View.GONE);
                        suggestion_name_text.setVisibility(View.GONE);
                        suggestion_email_label.setVisibility(View.GONE);
                        suggestion_email_text.setVisibility(View.GONE);
                        suggestion_contact_num_label.setVisibility(View.GONE);
                        suggestion_contact_num_text.setVisibility(View.GONE);

                    }

                }
            });

            mSuggestionXmlParser = new SuggestionXmlParser();
            mSubmitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Without a connection nothing is validated; only the no-connection dialog is
                    // shown.
                    if (mNetworkHelper.isNetworkConnected(mActivityListener)) {

                        // The name and contact fields are validated only when a reply is
                        // requested. Otherwise only the content check further down applies.
                        if (reply_checkbox.isChecked()) {
                            //先驗證requester_name
                            //再驗證contact_num
                            //再驗證Email
                            if (suggestion_name_text.getText().toString().trim().equals("")) {
                                // A blank or whitespace-only name stops the submission here,
                                // because trim() makes "   " equal to "".
                                mSuggestionErrorDialog = mDialogHelper.alertDialog(
                                        mActivityListener,
                                        getString(R.string.suggestion_mgs_07),
                                        getString(R.string.button_ok_label)
                                );
                                mSuggestionErrorDialog.show();

                                // The dialog has to be shown before its message and button views
                                // exist, so findViewById comes after show(). The size is
                                // cust_font_size_mid turned from pixels into dp; the same
                                // conversion is repeated for every dialog in this class.
                                TextView txtView = (TextView) mSuggestionErrorDialog.findViewById(android.R.id.message);

                                float scale = getResources()
                                        .getDisplayMetrics().density;
                                float dp = (int) getResources()
                                        .getDimension(R.dimen.cust_font_size_mid) / scale;
                                txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);

                                Button okBtn = (Button) mSuggestionErrorDialog
                                        .findViewById(android.R.id.button1);
                                okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);


                                return;
                            } else if (!suggestion_name_text.getText().toString().trim().equals("") && suggestion_email_text.getText().toString().trim().equals("") && suggestion_contact_num_text.getText().toString().trim().equals("")) {
                                // A name with neither an e-mail nor a contact number gives no way
                                // to reply, so at least one of the two is required. Example: name
                                // "Chan" with both left blank shows suggestion_mgs_06.
                                mSuggestionErrorDialog = mDialogHelper.alertDialog(
                                        mActivityListener,
                                        getString(R.string.suggestion_mgs_06),
                                        getString(R.string.button_ok_label)
                                );
                                mSuggestionErrorDialog.show();

                                TextView txtView = (TextView) mSuggestionErrorDialog.findViewById(android.R.id.message);

                                float scale = getResources()
                                        .getDisplayMetrics().density;
                                float dp = (int) getResources()
                                        .getDimension(R.dimen.cust_font_size_mid) / scale;
                                txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);

                                Button okBtn = (Button) mSuggestionErrorDialog
                                        .findViewById(android.R.id.button1);
                                okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);


                                return;
                            } else if (suggestion_name_text.getText().toString().trim().equals("") && suggestion_email_text.getText().toString().trim().equals("") && suggestion_contact_num_text.getText().toString().trim().equals("")) {
                                mSuggestionErrorDialog = mDialogHelper.alertDialog(
                                        mActivityListener,
                                        getString(R.string.suggestion_mgs_05),
                                        getString(R.string.button_ok_label)
                                );
                                mSuggestionErrorDialog.show();

                                TextView txtView = (TextView) mSuggestionErrorDialog.findViewById(android.R.id.message);

                                float scale = getResources()
                                        .getDisplayMetrics().density;
                                float dp = (int) getResources()
                                        .getDimension(R.dimen.cust_font_size_mid) / scale;
                                txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);

                                Button okBtn = (Button) mSuggestionErrorDialog
                                        .findViewById(android.R.id.button1);
                                okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);


                                return;
                            }

                            // The number is checked only when one is entered, so a reply with only
                            // an e-mail passes. Example: "9123 4567" fails isNumeric because of
                            // the space and shows msg_contact_no.
                            if (!suggestion_contact_num_text.getText().toString().trim().equals("")) {
                                //Switch 沒on就不用驗證contact_num
                                if (!isNumeric(suggestion_contact_num_text.getText().toString().trim())) {
                                    mSuggestionErrorDialog = mDialogHelper.alertDialog(
                                            mActivityListener,
                                            getString(R.string.msg_contact_no),
                                            getString(R.string.button_ok_label)
                                    );
                                    mSuggestionErrorDialog.show();

                                    TextView txtView = (TextView) mSuggestionErrorDialog.findViewById(android.R.id.message);

                                    float scale = getResources()
                                            .getDisplayMetrics().density;
                                    float dp = (int) getResources()
                                            .getDimension(R.dimen.cust_font_size_mid) / scale;
                                    txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);

                                    Button okBtn = (Button) mSuggestionErrorDialog
                                            .findViewById(android.R.id.button1);
                                    okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);


                                    return;
                                }
                            }

                            // The e-mail is likewise checked only when it is given. It is trimmed
                            // before isEmailValid, the same trimmed form that is sent later.
                            if (!suggestion_email_text.getText().toString().trim().equals("")) {
                                if (!isEmailValid(suggestion_email_text.getText().toString().trim())) {
                                    mSuggestionErrorDialog = mDialogHelper.alertDialog(
                                            mActivityListener,
                                            getString(R.string.msg_invalid_email),
                                            getString(R.string.button_ok_label)
                                    );
                                    mSuggestionErrorDialog.show();

                                    TextView txtView = (TextView) mSuggestionErrorDialog.findViewById(android.R.id.message);

                                    float scale = getResources()
                                            .getDisplayMetrics().density;
                                    float dp = (int) getResources()
                                            .getDimension(R.dimen.cust_font_size_mid) / scale;
                                    txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);

                                    Button okBtn = (Button) mSuggestionErrorDialog
                                            .findViewById(android.R.id.button1);
                                    okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);


                                    return;
                                }
                            }
                        }

                        // Content is required whether or not a reply is requested; content made
                        // only of whitespace counts as empty.
                        if (!mContentText.getText().toString().trim().equals("")) {
                            // This stays open until dismissDialog runs from a task callback or
                            // from onPause.
                            mProgressDialog = ProgressDialog.show(
                                    mActivityListener, "",
                                    getString(R.string.msg_loading_label)
                            );

                            // An empty string is sent when no device key has been saved.
                            String devicePkey = prefs.getString("devicePkey", "");

                            // Locale.ENGLISH keeps the digits and separators fixed whatever the
                            // app language is. The result is a 19-character local time in 24-hour
                            // form.
                            SimpleDateFormat timeFormat = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                            String lastActiveTime = timeFormat.format(new Date());

                            // The e-mail address is sent trimmed, as it was checked; the other
                            // values are sent untrimmed. mNameText and mEmailText are the same
                            // views as suggestion_name_text and suggestion_email_text.
                            SuggestionTaskManager.startSuggestionTask(mNameText.getText().toString(),
                                    mEmailText.getText().toString().trim(), mContentText.getText().toString(),
                                    mPrefsHelper.getVersionName(mActivityListener),
                                    getString(R.string.api_device_type),
                                    suggestion_contact_num_text.getText().toString(),
                                    devicePkey,
                                    lastActiveTime,
                                    getString(R.string.api_server_path) + getString(R.string.api_suggestion_path),
                                    SuggestionsFragment.this);
                        } else {
                            // Reached only after any reply validation has passed, when the content
                            // box is blank.
                            mSuggestionErrorDialog = mDialogHelper.alertDialog(
                                    mActivityListener,
                                    getString(R.string.suggestion_please_enter_content_msg),
                                    getString(R.string.button_ok_label)
                            );
                            mSuggestionErrorDialog.show();

                            TextView txtView = (TextView) mSuggestionErrorDialog.findViewById(android.R.id.message);

                            float scale = getResources()
                                    .getDisplayMetrics().density;
                            float dp = (int) getResources()
                                    .getDimension(R.dimen.cust_font_size_mid) / scale;
                            txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);

                            Button okBtn = (Button) mSuggestionErrorDialog
                                    .findViewById(android.R.id.button1);
                            okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);


                        }
                    } else {
                        mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener,
                                getString(R.string.msg_no_connection_label),
                                getString(R.string.button_ok_label));
                        mNetworkErrorDialog.show();

                        TextView txtView = (TextView) mNetworkErrorDialog.findViewById(android.R.id.message);

                        float scale = getResources()
                                .getDisplayMetrics().density;
                        float dp = (int) getResources()
                                .getDimension(R.dimen.cust_font_size_mid) / scale;
                        txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);

                        Button okBtn = (Button) mNetworkErrorDialog
                                .findViewById(android.R.id.button1);
                        okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
                    }
                }
            });

            // The banner follows the app-wide flag, so it stays hidden once any handler below has
            // cleared it.
            if (mGlobal.showOverdueItemsMessage) {
                mOverdueItemMsgLayout.setVisibility(View.VISIBLE);
            } else {
                mOverdueItemMsgLayout.setVisibility(View.GONE);
            }
            mOverdueItemBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The highlightOverdue argument is passed to the checkouts screen.
                    bundle.putBoolean("highlightOverdue", true);

                    Fragment fragment = new CheckoutsMainFragment();
                    fragment.setArguments(bundle);

                    mGlobal.showOverdueItemsMessage = false;

                    // The back stack is emptied first, so the checkouts screen replaces this one
                    // as the new root instead of stacking on top of it. targetTag is set to the
                    // same tag that is used in the transaction.
                    mFragmentHelper.removeAllBackStack(mFragmentManager);
                    mFragmentManager.beginTransaction()
                            .replace(R.id.rightpane, fragment, "CHECKOUT_TAG").commit();
                    mActivityListener.targetTag = "CHECKOUT_TAG";
                }
            });

            mOverdueItemCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the banner also clears the global flag, so the check above keeps it
                    // hidden when this screen is built again.
                    mOverdueItemMsgLayout.setVisibility(View.GONE);

                    mGlobal.showOverdueItemsMessage = false;
                }
            });

            initWebView();

            // Records in the global object when this screen was set up.
            mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();

        } catch (Exception e) {
        }
        // Runs outside the try, after setup, so the font changes apply to views that are already
        // inflated.
        updateFontSize();
    }

    /**
     * Resizes labels, inputs and the submit button through DisplayUtil only when the user's font
     * size offset is nonzero; when it is zero the layout sizes stay as they are. Labels that have
     * no field of their own are found through the activity's view hierarchy.
     */
    private void updateFontSize() {
        int SizeDiff = mGlobal.fontSizeDiff;

        if (SizeDiff != 0) {
            DisplayUtil mDisplayUtil = new DisplayUtil(mActivityListener);

            mDisplayUtil.changeFontSize(mActivityListener.findViewById(R.id.suggestions_overdue_msg_btn));

            mDisplayUtil.changeFontSize(mActivityListener.findViewById(R.id.suggestion_content_label));
            mDisplayUtil.changeFontSize(mActivityListener.findViewById(R.id.notification_library_news_label));
            mDisplayUtil.changeFontSize(mActivityListener.findViewById(R.id.suggestion_msg_label));
            mDisplayUtil.changeFontSize(mActivityListener.findViewById(R.id.suggestion_name_label));
            mDisplayUtil.changeFontSize(mActivityListener.findViewById(R.id.suggestion_email_label));
            mDisplayUtil.changeFontSize(mActivityListener.findViewById(R.id.suggestion_contact_num_label));

            mDisplayUtil.changeFontSize(mContentText);
            mDisplayUtil.changeFontSize(suggestion_name_text);
            mDisplayUtil.changeFontSize(suggestion_email_text);
            mDisplayUtil.changeFontSize(suggestion_contact_num_text);
            mDisplayUtil.changeFontSize(mSubmitBtn);
        }
    }

    /**
     * Closes whichever of the four dialogs exists. The fields keep their references after
     * dismissal, so the null checks in onAlertDialogCompleted still see them.
     */
    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
        }
        if (mSuggestionSuccessDialog != null) {
            mSuggestionSuccessDialog.dismiss();
        }
        if (mSuggestionErrorDialog != null) {
            mSuggestionErrorDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // onPause dismissed the success dialog, so it is rebuilt here while the success is still
        // unconfirmed. dismissDialog first closes anything still open.
        if (isSuggestionSuccessShow) {
            dismissDialog();

            mSuggestionSuccessDialog = mDialogHelper.alertDialog(mActivityListener,
                    getString(R.string.suggestion_success_msg),
                    getString(R.string.button_ok_label));
            mSuggestionSuccessDialog.show();

            TextView txtView = (TextView) mSuggestionSuccessDialog.findViewById(android.R.id.message);

            float scale = getResources()
                    .getDisplayMetrics().density;
            float dp = (int) getResources()
                    .getDimension(R.dimen.cust_font_size_mid) / scale;
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);

            Button okBtn = (Button) mSuggestionSuccessDialog
                    .findViewById(android.R.id.button1);
            okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
        }
        // Re-applied each time the screen returns to the foreground.
        SetColorTemplate();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Any open dialog is closed while the fragment is paused; of these, only the success
        // dialog is restored in onResume.
        dismissDialog();
    }

    @Override
    public void onAlertDialogCompleted() {
        // The dialogs are checked in a fixed order: error, then network, then success. An error
        // dialog's field is cleared once it is confirmed, so confirming the success dialog leaves
        // for the home screen.
        if (mSuggestionErrorDialog != null) {
            mSuggestionErrorDialog.dismiss();
            mSuggestionErrorDialog = null;
        } else if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
            mNetworkErrorDialog = null;
        } else if (mSuggestionSuccessDialog != null) {
            // The flag is cleared before leaving, so onResume will not show the success dialog
            // again.
            isSuggestionSuccessShow = false;

            FragmentManager fragmentManager = mActivityListener.getSupportFragmentManager();
            // The back stack is emptied, so the home screen becomes the new root and targetTag
            // matches its tag.
            mFragmentHelper.removeAllBackStack(fragmentManager);
            fragmentManager.beginTransaction()
                    .replace(R.id.rightpane, new HomeFragment(), "HOME_TAG").commit();
            mActivityListener.targetTag = "HOME_TAG";
        }
    }

    @Override
    public void onSuggestionTaskCompleted(String result) {
        // Results that arrive after the view is gone are dropped, because the dialogs and fields
        // below need a live view.
        if (getView() != null) {
            try {
                // Closes the progress dialog opened on submit before any result dialog appears.
                dismissDialog();

                SuggestionXmlResponse response = (SuggestionXmlResponse) mSuggestionXmlParser
                        .parse(result);

                String error = response.getError();

                // An empty error string is the only case treated as success.
                if (error.equals("")) {
                    isSuggestionSuccessShow = true;

                    mSuggestionSuccessDialog = mDialogHelper.alertDialog(mActivityListener,
                            getString(R.string.suggestion_success_msg),
                            getString(R.string.button_ok_label));
                    mSuggestionSuccessDialog.show();

                    TextView txtView = (TextView) mSuggestionSuccessDialog.findViewById(android.R.id.message);

                    float scale = getResources()
                            .getDisplayMetrics().density;
                    float dp = (int) getResources()
                            .getDimension(R.dimen.cust_font_size_mid) / scale;
                    txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);

                    Button okBtn = (Button) mSuggestionSuccessDialog
                            .findViewById(android.R.id.button1);
                    okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);

                    // The inputs are cleared only on success, so after an error the user can
                    // correct the text and resubmit.
                    clearContent();
                } else {
                    // The codes are matched with contains, so the server's error text only has to
                    // include the code string from resources. e01 gets the invalid-account
                    // message; e02, e03 and any other error all get the retry message.
                    if (error.contains(getString(R.string.error_e01))) {
                        mSuggestionErrorDialog = mDialogHelper.alertDialog(mActivityListener,
                                getString(R.string.msg_invalid_account_label),
                                getString(R.string.button_ok_label));
                    } else if (error.contains(getString(R.string.error_e02))) {
                        mSuggestionErrorDialog = mDialogHelper.alertDialog(mActivityListener,
                                getString(R.string.msg_retry_label),
                                getString(R.string.button_ok_label));
                    } else if (error.contains(getString(R.string.error_e03))) {
                        mSuggestionErrorDialog = mDialogHelper.alertDialog(mActivityListener,
                                getString(R.string.msg_retry_label),
                                getString(R.string.button_ok_label));
                    } else {
                        mSuggestionErrorDialog = mDialogHelper.alertDialog(mActivityListener,
                                getString(R.string.msg_retry_label),
                                getString(R.string.button_ok_label));
                    }

                    mSuggestionErrorDialog.show();

                    TextView txtView = (TextView) mSuggestionErrorDialog.findViewById(android.R.id.message);

                    float scale = getResources()
                            .getDisplayMetrics().density;
                    float dp = (int) getResources()
                            .getDimension(R.dimen.cust_font_size_mid) / scale;
                    txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);

                    Button okBtn = (Button) mSuggestionErrorDialog
                            .findViewById(android.R.id.button1);
                    okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                // A reply that cannot be parsed shows the retry message; this dialog keeps its
                // default font size.
                mSuggestionErrorDialog = mDialogHelper.alertDialog(mActivityListener,
                        getString(R.string.msg_retry_label),
                        getString(R.string.button_ok_label));
                mSuggestionErrorDialog.show();
            } catch (IOException e) {
                // An IOException is only logged. The progress dialog is already dismissed, so the
                // user sees no message.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSuggestionTaskFailed(String errorMsg) {
        if (getView() != null) {
            // Closes the progress dialog before the error is shown.
            dismissDialog();

            // The errorMsg text is not shown; the user sees the generic retry message.
            mSuggestionErrorDialog = mDialogHelper.alertDialog(mActivityListener,
                    getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
            mSuggestionErrorDialog.show();

            TextView txtView = (TextView) mSuggestionErrorDialog.findViewById(android.R.id.message);

            float scale = getResources()
                    .getDisplayMetrics().density;
            float dp = (int) getResources()
                    .getDimension(R.dimen.cust_font_size_mid) / scale;
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);

            Button okBtn = (Button) mSuggestionErrorDialog
                    .findViewById(android.R.id.button1);
            okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
        }
    }

    /**
     * This fragment creates only alert dialogs through DialogHelper, so the confirm callback has
     * nothing to handle.
     */
    @Override
    public void onConfirmDialogCompleted(boolean isPositive) {

    }

    private void initWebView() {
        mWebView.setWebChromeClient(new WebChromeClient());
        // The notice is plain static HTML, shown with JavaScript, zoom controls and wide-viewport
        // layout turned off.
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setLoadWithOverviewMode(false);
        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only URLs that contain the text 1823 are handed to an external viewer through
                // ACTION_VIEW; other links do nothing.
                if (url.contains("1823")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
                // Returning true in every case means the WebView never navigates away from the
                // notice itself.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only logs the loaded URL.
                Log.i(SuggestionsFragment.class.getName(), "Finished loading URL: "
                        + url);
            }

            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            }

        });

        String suggestionNotice = getString(R.string.suggestion_notice);
        // The HTML comes from a string resource, so it follows the language applied in
        // onActivityCreated. It is loaded with an empty base URL and UTF-8 encoding.
        mWebView.loadDataWithBaseURL("", suggestionNotice, "text/html", "UTF-8", "");
    }

    /**
     * Resets the four inputs after a successful submission; the reply checkbox and the visibility
     * of its fields are left as they are.
     */
    private void clearContent() {
        mNameText.setText("");
        mEmailText.setText("");
        mContentText.setText("");
        suggestion_contact_num_text.setText("");

    }

    /**
     * Passes the submit button to the global object's MA_SetBtnBackground with the argument "N".
     */
    public void SetColorTemplate() {
        mGlobal.MA_SetBtnBackground(mSubmitBtn, "N");
    }

    //判斷電話號碼輸入是否正確
    public static boolean isNumeric(String text) {
        // Accepts an optional leading minus, one or more digits, and an optional dot followed by
        // digits. "91234567" and "-1.5" match, while "+852 91234567" and "12." do not.
        return text.matches("-?\\d+(\\.\\d+)?");  //匹配數字
    }

    //判斷email輸入是否正確
    public static boolean isEmailValid(String email) {
        String regex = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        // CASE_INSENSITIVE lets [A-Z] also match lowercase endings such as "hk", and matches()
        // requires the whole string to fit.
        return Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(email).matches();
    }


}
