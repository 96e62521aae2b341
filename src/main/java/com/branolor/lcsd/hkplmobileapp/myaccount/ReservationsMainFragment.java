/*
 * Shows the signed-in user's reservations in a list, loaded either from a cached server response
 * or from a fresh server request. onActivityCreated picks the path. A logged-in user gets a server
 * fetch when the global update flag is set or the cache has expired, and otherwise the cached XML
 * is parsed. A user who is not logged in but has a saved library number is signed in again
 * silently; with no saved number the user goes back home. Results come back through the task
 * callbacks, which parse the XML, write the cache file and timestamp, and fill the list through
 * updateContent. State is shared with the rest of the app through HkplMobileGlob flags, the "app"
 * preferences and the cache file.
 */
package com.branolor.lcsd.hkplmobileapp.myaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.HomeFragment;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.adapter.ReservationsMainListAdapter;
import com.branolor.lcsd.hkplmobileapp.common.FileHelper;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.ReservationsListItem;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.common.TopBarFragment;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.network.HttpUtils;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.ReservationsListTask;
import com.branolor.lcsd.hkplmobileapp.thread.ReservationsListTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.ReservationsListTaskManager;
import com.branolor.lcsd.hkplmobileapp.thread.SignInTask;
import com.branolor.lcsd.hkplmobileapp.thread.SignInTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.SignInTaskManager;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.ReservationsListXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.ReservationsListXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.SignInXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.SignInXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.XmlParser;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as the callback target for both background tasks (their Completed and Failed methods) and
 * for DialogHelper, whose OK press arrives in onAlertDialogCompleted.
 */
public class ReservationsMainFragment extends Fragment implements SignInTaskInterface,
        ReservationsListTaskInterface, DialogHelperInterface {

    /**
     * Host activity, set in onAttach. It supplies the top-bar views, the preferences, the fragment
     * manager and the application context used all through the class.
     */
    private SlidingActivity mActivityListener;

    /**
     * Request code given to startActivityForResult when a list row opens the details screen;
     * onActivityResult only reloads when it sees this code.
     */
    private static final int REQ_CHANGE_RSERVATION = 100;
    private static final int RESULT_CANCELED = 1;
    /**
     * Same value as Activity.RESULT_OK (-1). It is the only result code compared in
     * onActivityResult.
     */
    private static final int RESULT_OK = -1;

    private HkplMobileGlob mGlobal;

    private FragmentHelper mFragmentHelper;
    private FragmentManager mFragmentManager;
    private FileHelper mFileHelper;
    private DialogHelper mDialogHelper;
    private NetworkHelper mNetworkHelper;

    private SignInTask mSignInTask;
    private ReservationsListTask mReservationListTask;
    private HttpClient httpClient;

    private XmlParser mSignInListXmlParser;
    private XmlParser mReservationsListXmlParser;

    private AlertDialog mNetworkErrorDialog;
    private AlertDialog mSignInErrorDialog;
    private AlertDialog mReservationsListErrorDialog;
    private ProgressDialog mProgressDialog;
    private ImageView mRefreshBtn;

    private TimeHelper mTimeHelper;

    /**
     * True when the global account holds a non-empty library card number. It is computed in
     * onActivityCreated and again on each refresh click.
     */
    private boolean mIsLoggedIn;

    private RelativeLayout mReservationOverdueItemMsgLayout;
    private TextView mReservationOverdueItemBtn;
    private ImageView mReservationOverdueItemCloseBtn;

    private ListView mReservationsList;
    private TextView mReservationsListLastUpdateTimeTextView;
    private TextView mReservationEmptyList;

    /**
     * Both top-bar views belong to the activity layout rather than this fragment's view, so they
     * outlive this fragment and are reset in onDestroyView.
     */
    private ProgressBar mloadingImage;
    private ImageView top_bar_save;

    private SharedPreferencesHelper mPrefsHelper;
    /**
     * The "app" preferences store the language, the "reservationsListLastUpdate" timestamp and the
     * device values sent with sign-in; the editor is kept for writing the timestamp.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public ReservationsMainFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try
        {
            // Any host that is not a SlidingActivity fails here with a ClassCastException that
            // carries no message.
            mActivityListener = (SlidingActivity) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_reservations_main, container, false);
        mReservationOverdueItemMsgLayout = view.findViewById(R.id.reservation_overdue_msg_layout);
        mReservationOverdueItemBtn = (TextView) view.findViewById(R.id.reservation_overdue_msg_btn);
        mReservationOverdueItemCloseBtn = view.findViewById(R.id.reservation_overdue_msg_close_btn);
        // Language for the accessibility descriptions comes from SysParams with default "en", a
        // different source from the "lang" preference read in onActivityCreated.
        String mCurrentLang = SysParams.getInstance().getString("CURRENT_LANG", "en");
        if ("zh_TW".equals(mCurrentLang))
            mReservationOverdueItemCloseBtn.setContentDescription("關閉");
        else
            mReservationOverdueItemCloseBtn.setContentDescription("close");

        mReservationsList = view.findViewById(R.id.reservations_list);
        mReservationsListLastUpdateTimeTextView = view.findViewById(R.id.reservations_list_last_update_text);
        mReservationEmptyList = view.findViewById(R.id.reservations_list_empty);
        // Looked up on the activity because the save button sits in the shared top bar. It stays
        // hidden while this list is shown.
        top_bar_save = ((ImageView) mActivityListener.findViewById(R.id.top_bar_save));
        if ("zh_TW".equals(mCurrentLang))
            top_bar_save.setContentDescription("儲存");
        else
            top_bar_save.setContentDescription("save");
        top_bar_save.setVisibility(View.GONE);

        return view;
    }

    private void updateFontSize() {
        // A difference of zero means the default size, so the two text views are only resized when
        // the user has changed the font size.
        if (mGlobal.fontSizeDiff != 0) {
            DisplayUtil displayUtil = new DisplayUtil(mActivityListener);

            displayUtil.changeFontSize(mReservationOverdueItemBtn);
            displayUtil.changeFontSize(mReservationsListLastUpdateTimeTextView);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Any exception during setup is printed and the remaining steps are skipped.
        // updateFontSize still runs after the catch.
        try {
            super.onActivityCreated(savedInstanceState);

            // Retain this fragment across configuration changes
            setRetainInstance(true);

            //get the preference files
            mPrefsHelper = new SharedPreferencesHelper();
            prefs = mActivityListener.getSharedPreferences("app", Context.MODE_PRIVATE);
            editor = prefs.edit();
            mActivityListener.hideLoginBtn(true);
            mActivityListener.HideLibNews(true);
            //Set up the language
            String lang = prefs.getString("lang", "zh_TW");
            LanguageHelper mLanguageHelper = new LanguageHelper();
            mLanguageHelper.switchLanguage(getResources(), lang);

            // The application object holds the shared account, session time and reservation flags
            // used below.
            mGlobal = (HkplMobileGlob) mActivityListener.getApplicationContext();

            mFragmentManager = mActivityListener.getSupportFragmentManager();
            mFragmentHelper = new FragmentHelper();

            mTimeHelper = new TimeHelper();
            mFileHelper = new FileHelper();
            mDialogHelper = new DialogHelper(this);
            mNetworkHelper = new NetworkHelper();

            mSignInListXmlParser = new SignInXmlParser();
            mReservationsListXmlParser = new ReservationsListXmlParser();

            httpClient = HttpUtils.getNewHttpClient();

            String mainTitle = getString(R.string.reservations_main_text);
            // The title combines the screen name with the patron name for the current card number.
            String libCardNo = mGlobal.mUserAccount.getmLibCardNo();
            String title = mGlobal.MA_AddPartronName(libCardNo, mainTitle);

            TopBarFragment topBarFragment = ((TopBarFragment) mFragmentManager.findFragmentById(R.id.toppane));
            topBarFragment.changeTitle(title);

            // These top-bar views must be found before hideLoading or showLoading is called
            // further down, since both methods use them.
            mloadingImage = (ProgressBar) mActivityListener.findViewById(R.id.top_bar_loading);
            mRefreshBtn = (ImageView) mActivityListener.findViewById(R.id.top_bar_refresh);

            // The session is compared with the last activity time. On expiry the activity's
            // timeout handling runs, and setup continues after it.
            if (mTimeHelper.checkSessionExpired(mGlobal.lastActiveTime)) {
                mTimeHelper.timeout(mActivityListener);
                Log.d("debug", "timeout");
            }


            if (!mGlobal.mUserAccount.getmLibCardNo().equals("")) {
                mIsLoggedIn = true;
            } else {
                mIsLoggedIn = false;
            }

            //user has overdue items
            if (mGlobal.showOverdueItemsMessage) {
                mReservationOverdueItemMsgLayout.setVisibility(View.VISIBLE);
            } else {
                mReservationOverdueItemMsgLayout.setVisibility(View.GONE);
            }


            if (mIsLoggedIn) {
                // remove loading symbol if the loading process has finished
                hideLoading();

                // Precedence: a pending update flag wins, then an expired cache, and only
                // otherwise the cache file is used. The flag is cleared before the request so the
                // fetch happens once.
                if (mGlobal.reservationHasUpdates)
                {
                    // Get data from server
                    mGlobal.reservationHasUpdates = false;
                    processReservationList();
                    Log.d ("debug", "Get from server");
                }
                else if (mTimeHelper.checkCacheExpired(prefs.getString("reservationsListLastUpdate", mTimeHelper.getDefaultTime())))
                {
                    // Get data from server
                    mGlobal.reservationHasUpdates = false;
                    processReservationList();
                    Log.d ("debug", "Get from server");
                }
                else
                {
                    // Get data from cache
                    String text = mFileHelper.readCache(mActivityListener, getString(R.string.reservationsListCacheFilename));

                    try
                    {
                        Log.d ("debug", "text: " + text);
                        updateContent((ReservationsListXmlResponse) mReservationsListXmlParser.parse(text));
                    }
                    catch (XmlPullParserException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    Log.d ("debug", "Get cache");
                }
            } else {
                // Not logged in but a library number is cached: sign-in runs with the stored key
                // and login method "Y". On success onSignInTaskCompleted swaps in a new instance,
                // which then finds a card number and loads the list.
                if (!mFileHelper.readCache(mActivityListener, getString(R.string.app_usr_lib_no)).equals("")) {
                    String mPasscode = "";
                    String mUseLibId = mFileHelper.readCache(mActivityListener, getString(R.string.app_usr_lib_no));

                    Context mfrgActivity = mActivityListener.getApplicationContext();
                    SharedPreferences settings = mfrgActivity.getSharedPreferences("MY_SHARED_PREF",
                            Context.MODE_PRIVATE);
                    String temp_tmp_key =  settings.getString("tmp_key", "");

                    mPasscode = temp_tmp_key;

                    processLogin(mUseLibId, mPasscode,"Y");

                } else {
                    backToHome();
                }
            }

            // Refresh repeats the logged-in check but always goes to the server, ignoring cache
            // age. Without a connection it shows the no-connection message instead.
            mRefreshBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mNetworkHelper.isNetworkConnected(mActivityListener)) {
                        if (!mGlobal.mUserAccount.getmLibCardNo().equals("")) {
                            mIsLoggedIn = true;
                        } else {
                            mIsLoggedIn = false;
                        }
                        if (mIsLoggedIn)
                        {
                            // Get data from server
                            mGlobal.reservationHasUpdates = false;
                            processReservationList();
                            Log.d ("debug", "Get from server");
                        }
                        else {
                            if (!mFileHelper.readCache(mActivityListener, getString(R.string.app_usr_lib_no)).equals("")) {
                                String mPasscode = "";
                                String mUseLibId = mFileHelper.readCache(mActivityListener, getString(R.string.app_usr_lib_no));

                                Context mfrgActivity = mActivityListener.getApplicationContext();
                                SharedPreferences settings = mfrgActivity.getSharedPreferences("MY_SHARED_PREF",
                                        Context.MODE_PRIVATE);
                                String temp_tmp_key =  settings.getString("tmp_key", "");

                                mPasscode = temp_tmp_key;

                                processLogin(mUseLibId, mPasscode,"Y");
                            } else {
                                backToHome();
                            }
                        }
                    } else {
                        mNetworkErrorDialog = mDialogHelper.alertDialog(
                                mActivityListener,
                                getString(R.string.msg_no_connection_label),
                                getString(R.string.button_ok_label));

                        mNetworkErrorDialog.show();
                        // With no connection the refresh button is hidden but still takes its
                        // space; it comes back when the message is closed, for a retry.
                        mRefreshBtn.setVisibility(View.INVISIBLE);
                        mNetworkErrorDialog.setOnDismissListener(dialog -> mRefreshBtn.setVisibility(View.VISIBLE));
                    }
                }
            }); 

            // Opens the checkouts screen with "highlightOverdue" set, clears the banner flag and
            // the back stack, and records CHECKOUT_TAG as the activity's target tag.
            mReservationOverdueItemBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();

                    bundle.putBoolean("highlightOverdue", true);

                    Fragment fragment = new CheckoutsMainFragment();
                    fragment.setArguments(bundle);

                    mGlobal.showOverdueItemsMessage = false;

                    mFragmentHelper.removeAllBackStack(mFragmentManager);
                    mFragmentManager
                            .beginTransaction()
                            .replace(R.id.rightpane, fragment,
                                    "CHECKOUT_TAG")
                            .commit();

                    mActivityListener.targetTag = "CHECKOUT_TAG";
                }
            });

            // Closing the banner hides it now and clears the global flag, so it is not shown again
            // on the next visit.
            mReservationOverdueItemCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mReservationOverdueItemMsgLayout.setVisibility(View.GONE);
                    mGlobal.showOverdueItemsMessage = false;
                }
            });

            // Stamped at the end of setup so the next session-expiry check measures from this
            // visit.
            mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // Font scaling is applied after setup whether or not setup threw.
        updateFontSize();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == REQ_CHANGE_RSERVATION) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                mGlobal.reservationHasUpdates = false;
                processReservationList();
            }
        }

    }
    private void processReservationList() {
        if (mNetworkHelper.isNetworkConnected(mActivityListener)) {
            // Clearing the adapter removes stale rows while the new request is running.
            if (mReservationsList != null) mReservationsList.setAdapter(null);

            // The card number and encrypted password come from the global account. This fragment
            // is the callback, and the loading spinner replaces the refresh button right after the
            // task starts.
            ReservationsListTaskManager.startReservationsListTask(mGlobal.mUserAccount
                            .getmLibCardNo(),
                    mGlobal.mUserAccount.getmEncryptedPassword(),
                    getString(R.string.language_code),
                    (getString(R.string.api_server_path) + getString(R.string.api_reservations_list_path)), // request URL
                    this);
            showLoading();
        } else {
            mNetworkErrorDialog = mDialogHelper.alertDialog(
                    mActivityListener,
                    getString(R.string.msg_no_connection_label),
                    getString(R.string.button_ok_label));

            mNetworkErrorDialog.show();

            TextView msgTxt = mNetworkErrorDialog
                    .findViewById(android.R.id.message);

            // The dimension is truncated to whole pixels and then divided by density so it can be
            // set back as dp. For example, 30 px at density 2.0 gives 15 dp, which shows as 30 px
            // again.
            float msgPx = (int) getResources().getDimension(
                    R.dimen.cust_font_size_mid);
            float msgDp = msgPx / getResources().getDisplayMetrics().density;

            msgTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, msgDp);

            Button button1 = mNetworkErrorDialog
                    .findViewById(android.R.id.button1);

            button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    msgDp);
        }
    }

    @Override
    public void onReservationsListTaskCompleted(String text) {
        // Task results can arrive after the view has been destroyed; they are dropped then,
        // because the list views and dialogs need a live view.
        if (getView() == null)
            return;

        try {
            hideLoading();

            ReservationsListXmlResponse xmlResponse = (ReservationsListXmlResponse) mReservationsListXmlParser
                    .parse(text);

            // An empty error string means success. Only then are the cache file and the
            // "reservationsListLastUpdate" timestamp written, which the cache-age check in
            // onActivityCreated relies on.
            if (xmlResponse.getError().equals("")) {
                // Cache the response and record the update time
                mFileHelper.writeCache(mActivityListener,getString(R.string.reservationsListCacheFilename), text);

                editor.putString("reservationsListLastUpdate", mTimeHelper.getCurrentTime());
                editor.commit();
                updateContent(xmlResponse);
            } else {
                // Error codes are matched with contains in this order. Only e01 gets the
                // invalid-account text; e02, e03 and any other code all show the retry message.
                if (xmlResponse.getError().contains(
                        getString(R.string.error_e01))) {
                    mReservationsListErrorDialog = mDialogHelper.alertDialog(
                            mActivityListener,
                            getString(R.string.msg_invalid_account_label),
                            getString(R.string.button_ok_label));

                } else if (xmlResponse.getError().contains(
                        getString(R.string.error_e02))) {
                    mReservationsListErrorDialog = mDialogHelper.alertDialog(
                            mActivityListener, getString(R.string.msg_retry_label),
                            getString(R.string.button_ok_label));
                } else if (xmlResponse.getError().contains(
                        getString(R.string.error_e03))) {
                    mReservationsListErrorDialog = mDialogHelper.alertDialog(
                            mActivityListener, getString(R.string.msg_retry_label),
                            getString(R.string.button_ok_label));
                } else {
                    mReservationsListErrorDialog = mDialogHelper.alertDialog(
                            mActivityListener, getString(R.string.msg_retry_label),
                            getString(R.string.button_ok_label));
                }

                mReservationsListErrorDialog.show();

                TextView msgTxt = (TextView) mReservationsListErrorDialog
                        .findViewById(android.R.id.message);

                float msgPx = (int) getResources().getDimension(
                        R.dimen.cust_font_size_mid);
                float msgDp = msgPx
                        / getResources().getDisplayMetrics().density;

                msgTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, msgDp);

                Button button1 = (Button) mReservationsListErrorDialog
                        .findViewById(android.R.id.button1);

                button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                        msgDp);
            }

        } catch (XmlPullParserException e) {
            mReservationsListErrorDialog = mDialogHelper.alertDialog(
                    mActivityListener, getString(R.string.msg_retry_label),
                    getString(R.string.button_ok_label));

            mReservationsListErrorDialog.show();

            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReservationsListTaskFailed(String text) {
        if (getView() == null)
            return;

        hideLoading();

        // Task failure always shows the retry message, with the same px-to-dp font adjustment as
        // the other dialogs.
        mReservationsListErrorDialog = mDialogHelper.alertDialog(
                mActivityListener, getString(R.string.msg_retry_label),
                getString(R.string.button_ok_label));

        mReservationsListErrorDialog.show();

        TextView msgTxt = (TextView) mReservationsListErrorDialog
                .findViewById(android.R.id.message);

        float msgPx = (int) getResources().getDimension(R.dimen.cust_font_size_mid);
        float msgDp = msgPx / getResources().getDisplayMetrics().density;

        msgTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, msgDp);

        Button button1 = (Button) mReservationsListErrorDialog.findViewById(android.R.id.button1);

        button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, msgDp);
    }

    private void updateContent(ReservationsListXmlResponse xmlResponse) {
        final ArrayList<ReservationsListItem> list = xmlResponse.getList();

        // An empty result shows the empty-list text and hides the list. The last-update text is
        // set only in the non-empty branch.
        if (list.size() > 0) {
            mReservationEmptyList.setVisibility(View.GONE);
            mReservationsList.setVisibility(View.VISIBLE);
            ReservationsMainListAdapter adapter = new ReservationsMainListAdapter(mActivityListener, list, HkplMobileGlob.fontSize);
            mReservationsList.setAdapter(adapter);

            // The listener captures the same list the adapter was built from, so the clicked
            // position indexes the matching item.
            AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(view.getContext(),
                            ReservationsDetailsActivity.class);

                    Bundle bundle = new Bundle();
                    // Each item field is copied into the extras as a string under its own key for
                    // the details activity.
                    bundle.putString("bib", list.get(position).getBib());
                    bundle.putString("expiryDate", list.get(position).getExpiryDate());
                    bundle.putString("name", list.get(position).getName());
                    bundle.putString("pickupLibraryId", list.get(position).getPickupLibraryId());
                    bundle.putString("queuePlace", list.get(position).getQueuePlace());
                    bundle.putString("reservedDate", list.get(position).getReservedDate());
                    bundle.putString("statusCode", list.get(position).getStatusCode());
                    bundle.putString("units", list.get(position).getUnits());
                    bundle.putString("canModify", list.get(position).getCanModify());
                    bundle.putString("canCancel", list.get(position).getCanCancel());
                    bundle.putString("ActivateMode", list.get(position).getActivateMode());

                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // Started for a result with REQ_CHANGE_RSERVATION so a change made there
                    // triggers a reload in onActivityResult.
                    startActivityForResult(intent,REQ_CHANGE_RSERVATION);
                    // Together with FLAG_ACTIVITY_NO_ANIMATION, the zero transitions make the
                    // switch to the details screen instant.
                    mActivityListener.overridePendingTransition(0, 0);
                }
            };

            mReservationsList.setOnItemClickListener(itemListener);


            String reservationsListLastUpdateTime = prefs.getString("reservationsListLastUpdate", "");
            if (!reservationsListLastUpdateTime.equals("")) {
                // Drops the last three characters of the stored time, so a 19-character value
                // shows its first 16. The stored value needs at least three characters for this
                // substring.
                mReservationsListLastUpdateTimeTextView.setText(getString(R.string.last_update_time) + " " + reservationsListLastUpdateTime.substring(0, reservationsListLastUpdateTime.length() - 3));
            }
        } else { // no reservation
            mReservationEmptyList.setVisibility(View.VISIBLE);
            mReservationsList.setVisibility(View.GONE);
        }
    }

    /**
     * The device address and key are read from the "app" preferences with empty defaults. The
     * caller's LogMethod is passed through, and the other flags are fixed values.
     */
    private void processLogin(String accNo, String encryptedPwd, String LogMethod) {
        if (mNetworkHelper.isNetworkConnected(mActivityListener)) {
            String mlcsdMacAddress = prefs.getString("lcsdMacAddress", "");
            String mDevicePkey = prefs.getString("devicePkey", "");
            SignInTaskManager.startSignInTask(
                    accNo,
                    encryptedPwd,
                    "Y",
                    getString(R.string.api_device_type),
                    mGlobal.oldApnToken,
                    mGlobal.newApnToken,
                    LogMethod,
                    getString(R.string.language_code),
                    "",
                    mlcsdMacAddress,
                    (getString(R.string.api_server_path) + getString(R.string.api_signin_path)), // request URL
                    this,
                    mDevicePkey,
                    "N");

            showLoading();
        } else {
            mNetworkErrorDialog = mDialogHelper.alertDialog(
                    mActivityListener,
                    getString(R.string.msg_no_connection_label),
                    getString(R.string.button_ok_label));

            mNetworkErrorDialog.show();

            TextView msgTxt = (TextView) mNetworkErrorDialog
                    .findViewById(android.R.id.message);

            float msgPx = (int) getResources().getDimension(
                    R.dimen.cust_font_size_mid);
            float msgDp = msgPx / getResources().getDisplayMetrics().density;

            msgTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, msgDp);

            Button button1 = mNetworkErrorDialog
                    .findViewById(android.R.id.button1);

            button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    msgDp);
        }
    }

    private void backToHome () {

        // Clears the back stack before replacing, so Back cannot return to this screen.
        mFragmentHelper.removeAllBackStack(mFragmentManager);

        mFragmentManager
                .beginTransaction()
                .replace(R.id.rightpane, new HomeFragment(),
                        "HOME_TAG")
                .commit();

        mActivityListener.targetTag = "HOME_TAG";
    }

    @Override
    public void onSignInTaskCompleted(String text) {
        if (getView() == null)
            return;

        hideLoading();

        try {
            SignInXmlResponse xmlResponse = (SignInXmlResponse) mSignInListXmlParser
                    .parse(text);

            // On success the returned user and password are stored in the global account. A fresh
            // ReservationsMainFragment then replaces this one and runs the logged-in path.
            if (xmlResponse.getError().equals("")) {
                mGlobal.mUserAccount.setUserAccount(xmlResponse.getUser(),
                        xmlResponse.getPassword());

                mFragmentHelper.removeAllBackStack(mFragmentManager);

                mFragmentManager
                        .beginTransaction()
                        .replace(R.id.rightpane, new ReservationsMainFragment(),
                                "RESERVATION_TAG")
                        .commit();

                mActivityListener.targetTag = "RESERVATION_TAG";

            } else {
                // Checked in order: el1 gives the lost-card text, e01 the invalid-account text,
                // and everything else the retry text.
                if (xmlResponse.getError().contains(
                        getString(R.string.error_el1))) {
                    mSignInErrorDialog = mDialogHelper.alertDialog(
                            mActivityListener,
                            getString(R.string.msg_lost_card_account_label),
                            getString(R.string.button_ok_label));
                } else if (xmlResponse.getError().contains(
                        getString(R.string.error_e01))) {
                    mSignInErrorDialog = mDialogHelper.alertDialog(
                            mActivityListener,
                            getString(R.string.msg_invalid_account_label),
                            getString(R.string.button_ok_label));

                } else if (xmlResponse.getError().contains(
                        getString(R.string.error_e02))) {
                    mSignInErrorDialog = mDialogHelper.alertDialog(
                            mActivityListener, getString(R.string.msg_retry_label),
                            getString(R.string.button_ok_label));
                } else if (xmlResponse.getError().contains(
                        getString(R.string.error_e03))) {
                    mSignInErrorDialog = mDialogHelper.alertDialog(
                            mActivityListener, getString(R.string.msg_retry_label),
                            getString(R.string.button_ok_label));
                } else {
                    mSignInErrorDialog = mDialogHelper.alertDialog(
                            mActivityListener, getString(R.string.msg_retry_label),
                            getString(R.string.button_ok_label));
                }

                mSignInErrorDialog.show();

                TextView msgTxt = (TextView) mSignInErrorDialog
                        .findViewById(android.R.id.message);

                float msgPx = (int) getResources().getDimension(
                        R.dimen.cust_font_size_mid);
                float msgDp = msgPx / getResources().getDisplayMetrics().density;

                msgTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, msgDp);

                Button button1 = (Button) mSignInErrorDialog
                        .findViewById(android.R.id.button1);

                button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                        msgDp);
            }

        } catch (XmlPullParserException e) {
            mSignInErrorDialog = mDialogHelper.alertDialog(mActivityListener,
                    getString(R.string.msg_retry_label),
                    getString(R.string.button_ok_label));

            mSignInErrorDialog.show();

            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSignInTaskFailed(String text) {
        if (getView() == null)
            return;

        hideLoading();

        mSignInErrorDialog = mDialogHelper.alertDialog(mActivityListener,
                getString(R.string.msg_retry_label),
                getString(R.string.button_ok_label));

        mSignInErrorDialog.show();

        TextView msgTxt = (TextView) mSignInErrorDialog
                .findViewById(android.R.id.message);

        float msgPx = (int) getResources().getDimension(R.dimen.cust_font_size_mid);
        float msgDp = msgPx / getResources().getDisplayMetrics().density;

        msgTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, msgDp);

        Button button1 = (Button) mSignInErrorDialog.findViewById(android.R.id.button1);

        button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, msgDp);
    }

    @Override
    public void onDestroyView() {
        // Calls cancelAll on both task managers so no callback targets this destroyed view. Each
        // stop also calls hideLoading before the buttons are finally made invisible.
        stopSignInTask();
        stopReservationsListTask();
        hideAllNavButtons();

        super.onDestroyView();
    }

    private void showLoading () {
        mRefreshBtn.setVisibility(View.GONE);
        mloadingImage.setVisibility(View.VISIBLE);
    }

    private void hideLoading () {
        mRefreshBtn.setVisibility(View.VISIBLE);
        mloadingImage.setVisibility(View.GONE);
    }

    private void hideAllNavButtons() {
        // INVISIBLE rather than GONE keeps the top-bar space reserved for the next screen.
        mRefreshBtn.setVisibility(View.INVISIBLE);
        mloadingImage.setVisibility(View.INVISIBLE);
    }

    private void stopSignInTask(){
        SignInTaskManager.cancelAll();

        hideLoading();

        Log.d("debug", "Stop signin list task");
    }

    private void stopReservationsListTask() {
        ReservationsListTaskManager.cancelAll();

        hideLoading();

        Log.d("debug", "Stop reservations list task");
    }

    private void dismissDialog () {
        // Each dialog field that is non-null is dismissed when the fragment pauses, so no window
        // stays attached to the paused activity.
        if (mProgressDialog != null) mProgressDialog.dismiss();
        if (mSignInErrorDialog != null) mSignInErrorDialog.dismiss();
        if (mReservationsListErrorDialog != null) mReservationsListErrorDialog.dismiss();
        if (mNetworkErrorDialog != null) mNetworkErrorDialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissDialog();
    }

    @Override
    public void onAlertDialogCompleted() {
        // Checked in this order. A sign-in error dialog takes precedence and sends the user home;
        // list and network errors just dismiss.
        if (mSignInErrorDialog != null) {
            mSignInErrorDialog.dismiss();
            backToHome();
        } else if (mReservationsListErrorDialog != null) {
            mReservationsListErrorDialog.dismiss();
        } else if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
        }
    }

    @Override
    public void onConfirmDialogCompleted(boolean isConfirm) {
        // do nothing
    }
}
