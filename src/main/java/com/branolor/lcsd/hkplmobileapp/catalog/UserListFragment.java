/*
 * Fetches a list of users from the server on a background task, parses the XML reply and shows it
 * in a ListView; tapping a row opens that user's book list. Control runs onAttach, onCreate,
 * onCreateView, then onActivityCreated, which reads the saved language, creates the parser and
 * calls performRequest. performRequest checks the network, locks the screen orientation and starts
 * the task. The task answers through onUserListTaskCompleted or onUserListTaskFailed, which show
 * content, an error dialog or a load balancer notice, and unlock the orientation. The host
 * activity, the language code and the dialog fields are state shared across these callbacks.
 */
package com.branolor.lcsd.hkplmobileapp.catalog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.LoadBalancerMaintenanceActivity;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.adapter.ListingUserListAdapter;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.common.UserListItem;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.UserListTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.UserListTaskManager;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.LBMessageXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.LBMessageXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.UserListXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.UserListXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.XmlParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements the user list task callbacks and the dialog callbacks, and passes itself to
 * DialogHelper in onCreate.
 */
public class UserListFragment extends Fragment implements UserListTaskInterface, DialogHelperInterface {

    /**
     * Set in onAttach by a cast, so a host that is not a SlidingActivity throws ClassCastException
     * there; later used as the context for preferences, dialogs, intents and orientation locks.
     */
    private SlidingActivity mActivityListener;
    private ListView mUserList; // user list
    /**
     * Created in onCreate and set to null in onDestroy.
     */
    private ArrayList<UserListItem> receivedList;


    /**
     * Each new error dialog replaces the reference, so dismissDialog can only reach the most
     * recent one.
     */
    private AlertDialog mUserListErrorDialog;
    private AlertDialog mNetworkErrorDialog;

    private LinearLayout mNoNetworkErrorLayout;
    private ListingUserListAdapter mListingUserListAdapter;

    private XmlParser mUserListXmlParser;
    private LBMessageXmlParser mLbMessageXmlParser;
    /**
     * Unlike the other dialogs, this busy notice is not dismissed in onPause but in onDestroyView.
     */
    private Dialog mLoadBalancerErrorDialog;

    private DialogHelper mDialogHelper;
    private NetworkHelper mNetworkHelper;
    private ScreenHelper mScreenHelper;
    private TimeHelper mTimeHelper;
    /**
     * Holds the last parsed reply; updateContent reads its list.
     */
    private UserListXmlResponse mUserListXmlResponse;

    private SharedPreferences prefs;
    private SharedPreferencesHelper mPrefsHelper;

    /**
     * Read from the "app" preferences with "zh_TW" as the default; only the exact value "en"
     * selects the English load balancer URL and content, any other value selects the Tc fields.
     */
    private String lang;

    private TextView title;

    private HkplMobileGlob mGlobal;

    /**
     * Keeps performRequest from stacking no-connection dialogs; reset by dismissDialog when the
     * fragment pauses.
     */
    private boolean isNetworkErrorShown; // true if network error shown, else false

    /**
     * Uses the deprecated Activity overload, which still runs before onCreate, so
     * mActivityListener is set by the time onCreate casts its application context.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // obtain activity listener
        mActivityListener = (SlidingActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // retain instance when configuration changes
        setRetainInstance(true);

        // The application object is cast to HkplMobileGlob, which holds the last active time and
        // the shared font size.
        mGlobal = (HkplMobileGlob) mActivityListener.getApplicationContext();

        // init helper and class instances
        mTimeHelper = new TimeHelper();
        // The helper receives this fragment as its DialogHelperInterface.
        mDialogHelper = new DialogHelper(this);
        mNetworkHelper = new NetworkHelper();
        mScreenHelper = new ScreenHelper();

        receivedList = new ArrayList<>();

        // Starts false so the first offline request shows its dialog.
        isNetworkErrorShown = false;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate user list layout
        View view = inflater.inflate(R.layout.fragment_user_list, container, false);


        // init list
        mUserList = view.findViewById(R.id.user_list);

        // init network error layout
        mNoNetworkErrorLayout = view.findViewById(R.id.user_list_no_internet_layout);

        // Despite the field name, this is the no-internet text, whose font size is adjusted at the
        // end of onActivityCreated.
        title = view.findViewById(R.id.user_list_no_internet_text);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // All setup sits in one try, so an exception at any step is printed and the remaining
        // steps, including the request, are skipped.
        try {
            super.onActivityCreated(savedInstanceState);

            mPrefsHelper = new SharedPreferencesHelper();
            prefs = mActivityListener.getSharedPreferences("app", SlidingActivity.MODE_PRIVATE);
            // Falls back to "zh_TW" when no language was saved.
            lang = prefs.getString("lang", "zh_TW");


            LanguageHelper languageHelper = new LanguageHelper();
            // The locale is switched before performRequest, whose getString calls for the language
            // code and API paths read these same resources.
            languageHelper.switchLanguage(getResources(), lang);

            // set screen orientation
            ScreenHelper screenHelper = new ScreenHelper();
            // Applies the orientation rule to the host activity before the request locks it.
            screenHelper.checkOrientation(mActivityListener);

            // create user list xml parser instance
            mUserListXmlParser = new UserListXmlParser();

            // request user list data
            performRequest();

            // store the current active time
            mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();

            // Scales the no-internet text to the app's font setting.
            DisplayUtil displayUtil = new DisplayUtil();
            displayUtil.changeFontSize(title, mActivityListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Needs the views from onCreateView and the parser from onActivityCreated. Once the task is
     * started, the orientation stays locked until one of the task callbacks unlocks it.
     */
    public void performRequest() {

        // check the network state before start request
        if (mNetworkHelper.isNetworkConnected(mActivityListener)) {
            // Hides the no-internet layout before a new attempt.
            mNoNetworkErrorLayout.setVisibility(View.GONE);
            // lock orientation while the request runs
            mScreenHelper.lockOrientation(mActivityListener);
            // start user list task thread with required parameters
            UserListTaskManager.startUserListTask(getString(R.string.language_code), getString(R.string.api_server_path) + getString(R.string.api_new_addition_path), this);
        } else {
            // While offline, the no-connection dialog appears on the first attempt only, until
            // onPause resets the flag.
            if (!isNetworkErrorShown) {
                // Builds an alert with the no-connection text and an OK button.
                mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
                mNetworkErrorDialog.show();

                // The dialog must already be shown for its text views to exist when the font is
                // updated.
                DisplayUtil displayUtil2 = new DisplayUtil(mActivityListener);
                displayUtil2.updateDialogFont(mNetworkErrorDialog);

                isNetworkErrorShown = true;
            }
        }
    }

    /**
     * Reached only from onUserListTaskCompleted with an empty error string. An empty list gives a
     * no-result dialog; otherwise an adapter is built with the global font size and bound to the
     * list.
     */
    private void updateContent() {
        // no result
        if (mUserListXmlResponse.getLists().size() == 0) {
            // show error alert dialog
            mUserListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.user_list_no_result_label), getString(R.string.button_ok_label));
            // Shows the no-result message instead of an empty list.
            mUserListErrorDialog.show();
            DisplayUtil displayUtil1 = new DisplayUtil(mActivityListener);
            displayUtil1.updateDialogFont(mUserListErrorDialog);

        } else {
            // init listing user list adapter
            mListingUserListAdapter = new ListingUserListAdapter(mActivityListener, mUserListXmlResponse.getLists(), HkplMobileGlob.fontSize);

            // init list view for list all user types
            this.initUserList();
        }
        // The view is non-null here because the only caller checks getView first.
        this.getView().invalidate();
    }


    /**
     * The instance is retained across configuration changes, so view references are cleared here
     * while the fields themselves outlive the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The load balancer notice stays up while paused and goes with the view.
        if (mLoadBalancerErrorDialog != null) {
            // Goes with the view, as the comment above says, rather than in onPause.
            mLoadBalancerErrorDialog.dismiss();
        }
        // These views belong to the destroyed hierarchy; holding them would keep it in memory.
        mUserList = null;
        mNoNetworkErrorLayout = null;
    }

    /**
     * Needs mListingUserListAdapter to be set, which updateContent does just before calling this.
     */
    private void initUserList() {
        // set adapter to user list
        mUserList.setAdapter(mListingUserListAdapter);

        // user list item click listener
        mUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Opens the book list for the tapped row only when online. For example, tapping
            // position 2 sends that item's pkey under the key "fkey" and its name under "name".
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // check the network state before start request
                if (mNetworkHelper.isNetworkConnected(mActivityListener)) {
                    // activity intent
                    Intent intent;

                    // fkey
                    String fkey = mListingUserListAdapter.getItem(position).getPkey();
                    // The display name travels with the key for the next screen.
                    String name = mListingUserListAdapter.getItem(position).getName();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("fkey", fkey);
                    mBundle.putString("name", name);

                    // user book list section
                    intent = new Intent(mActivityListener, UserBookListActivity.class);
                    intent.putExtras(mBundle);
                    // The flag and the zero transition below together suppress the animation on
                    // both sides.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    // disable default transition animation
                    mActivityListener.overridePendingTransition(0, 0);


                } else {
                    // Unlike performRequest, each offline tap shows a new dialog, with no
                    // isNetworkErrorShown check.
                    mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
                    mNetworkErrorDialog.show();

                    DisplayUtil displayUtil3 = new DisplayUtil(mActivityListener);
                    displayUtil3.updateDialogFont(mNetworkErrorDialog);
                }
            }
        });
    }

    /**
     * Runs after onDestroyView; clears the adapter's items and drops the references.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // release the user list view
        if (mUserList != null) {
            mUserList = null;

        }

        // clear all items in listing user list adapter
        if (mListingUserListAdapter != null) {
            // Empties the adapter before dropping it.
            mListingUserListAdapter.clear();
            mListingUserListAdapter = null;
        }

        if (receivedList != null) {
            receivedList = null;
        }
    }


    /**
     * Results that arrive after the view is gone are discarded. A load balancer message is checked
     * first; anything else is parsed as a user list.
     */
    @Override
    public void onUserListTaskCompleted(String result) {

        if (getView() != null) {
            try {
                // Load balancer messages use a different XML format and a different parser.
                if (!LBMessageXmlResponse.isLoadBalancerErrorMessage(result)) {
                    // parse XML string to user list XML response object
                    mUserListXmlResponse = (UserListXmlResponse) mUserListXmlParser.parse(result);

                    // response error is empty, give valid response
                    if ((mUserListXmlResponse.getError()).equals("")) {
                        updateContent();
                    } else {
                        // Error codes are matched with contains. e01 maps to the invalid-account
                        // message; e02, e03 and any other error show the retry message.
                        if (mUserListXmlResponse.getError().contains(getString(R.string.error_e01))) {
                            mUserListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_invalid_account_label), getString(R.string.button_ok_label));
                        } else if (mUserListXmlResponse.getError().contains(getString(R.string.error_e02))) {
                            mUserListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                        } else if (mUserListXmlResponse.getError().contains(getString(R.string.error_e03))) {
                            mUserListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                        } else {
                            mUserListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                        }
                        // show dialog
                        mUserListErrorDialog.show();
                        DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
                        displayUtil.updateDialogFont(mUserListErrorDialog);

                    }
                } else {
                    // A type containing "M" opens the maintenance screen; one containing "B" shows
                    // a busy dialog. Other types show nothing.
                    try {
                        // Created on demand because this branch is taken only for load balancer
                        // replies.
                        mLbMessageXmlParser = new LBMessageXmlParser();
                        LBMessageXmlResponse lbResponse = (LBMessageXmlResponse) mLbMessageXmlParser.parse(result);
                        String loadBalancerType = lbResponse.getType();


                        if (loadBalancerType.contains("M")) {
                            String lb_url;
                            // The page URL follows the saved language.
                            if ("en".equals(lang)) {
                                lb_url = lbResponse.getUrlEn();
                            } else {
                                lb_url = lbResponse.getUrlTc();
                            }

                            // Go to Maintenance Activity
                            Intent intent = new Intent(mActivityListener, LoadBalancerMaintenanceActivity.class);

                            Bundle bundle = new Bundle();
                            bundle.putString("url", lb_url);
                            intent.putExtras(bundle);
                            // CLEAR_TOP removes activities above an existing maintenance screen
                            // instead of stacking another.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            // Started with request code 1.
                            startActivityForResult(intent, 1);

                        } else if (loadBalancerType.contains("B")) {
                            String content;
                            if ("en".equals(lang)) {
                                content = lbResponse.getContentEn();
                            } else {
                                content = lbResponse.getContentTc();
                            }

                            // Show Dialog for Busy Load-Balancer
                            mLoadBalancerErrorDialog = mDialogHelper.alertDialog(mActivityListener, content, getString(R.string.ok));
                            mLoadBalancerErrorDialog.show();
                            DisplayUtil displayUtil2 = new DisplayUtil(mActivityListener);
                            displayUtil2.updateDialogFont(mLoadBalancerErrorDialog);

                        }
                    } catch (XmlPullParserException e) {
                        // a malformed load balancer message is ignored
                    }

                }


            } catch (XmlPullParserException e) {
                e.printStackTrace();

                mUserListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                // show dialog
                mUserListErrorDialog.show();
                DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
                displayUtil.updateDialogFont(mUserListErrorDialog);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // unlock orientation when complete update data
                mScreenHelper.unlockOrientation(mActivityListener);
            }
        }
    }

    /**
     * A failed task shows the retry dialog and unlocks the orientation, but only while the view
     * exists.
     */
    @Override
    public void onUserListTaskFailed(String result) {
        if (getView() != null) {
            mUserListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
            // show dialog
            mUserListErrorDialog.show();
            DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
            displayUtil.updateDialogFont(mUserListErrorDialog);
            // unlock orientation when complete update data
            mScreenHelper.unlockOrientation(mActivityListener);
        }
    }

    /**
     * Resetting isNetworkErrorShown here lets the no-connection dialog appear again after the
     * fragment resumes.
     */
    private void dismissDialog() {
        if (mUserListErrorDialog != null) {
            mUserListErrorDialog.dismiss();
        }
        if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
            isNetworkErrorShown = false;
        }
    }

    /**
     * Dismisses the error dialogs so they do not leak with the paused window.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismissDialog();
    }

    /**
     * Empty because this fragment creates only alert dialogs, never confirm dialogs.
     */
    @Override
    public void onConfirmDialogCompleted(boolean isConfirmed) {

    }

    /**
     * Only the network dialog is dismissed here; the other dialog fields are left alone.
     */
    @Override
    public void onAlertDialogCompleted() {
        // dismiss network error alert dialog
        if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
        }
    }
}
