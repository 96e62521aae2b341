/*
 * Fragment that loads the weekly new-addition groupings for one key and lists them, opening a book
 * list when a week or the latest button is picked. The host is cast to SlidingActivity in onAttach
 * and supplies the context that onCreate uses, so attach must come first. The views found in
 * onCreateView must exist before onActivityCreated styles the button and calls performRequest.
 * performRequest locks orientation and starts the background task. The result returns through
 * onNewAdditionWeekTaskCompleted or onNewAdditionWeekTaskFailed, which fill the list or show
 * dialogs and unlock orientation. Dialog fields are shared across these callbacks and dismissed in
 * onPause.
 */
package com.branolor.lcsd.hkplmobileapp.catalog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.LoadBalancerMaintenanceActivity;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.adapter.NewAdditionWeekListAdapter;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.NewAdditionWeekTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.NewAdditionWeekTaskManager;
import com.branolor.lcsd.hkplmobileapp.xml.LBMessageXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.LBMessageXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.NewAdditionWeekXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.NewAdditionWeekXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.XmlParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class CopyOfNewAdditionWeekListFragment extends Fragment implements NewAdditionWeekTaskInterface, DialogHelperInterface {
    private SharedPreferences prefs;
    private String lang;
    private SharedPreferencesHelper mPrefsHelper;

    private ListView mNewAdditionWeekList;
    private LinearLayout mNoNetworkErrorLayout;
    private ScreenHelper mScreenHelper;
    private NewAdditionWeekListAdapter mNewAdditionWeekListAdapter;
    private NewAdditionWeekXmlResponse mNewAdditionXmlResponse;
    private XmlParser mNewAdditionWeekListXmlParser;
    private DialogHelper mDialogHelper;
    private AlertDialog mNetworkErrorDialog;
    private AlertDialog mNewAdditionErrorDialog;
    private TimeHelper mTimeHelper;
    /**
     * Keeps performRequest from opening a second no-connection dialog while one is counted as
     * shown. Only dismissDialog sets it back to false.
     */
    private boolean isNetworkErrorShown;
    private Button mLatestBtn;
    private TextView mListHeading;
    private String name;
    private String pkey;

    private SlidingActivity mActivityListener;
    private HkplMobileGlob mGlobal;
    private NetworkHelper mNetworkHelper;
    private Dialog mLoadBalancerErrorDialog;
    private LBMessageXmlParser mLbMessageXmlParser;
    /**
     * pkey is the key sent with the request and forwarded as "fkey". name is shown as the list
     * heading. Both also go into the arguments, which onCreate reads, so the system can re-create
     * the fragment without them.
     */
    public CopyOfNewAdditionWeekListFragment(String pkey, String name) {
        this.pkey = pkey;
        this.name = name;
        Bundle arguments = new Bundle();
        arguments.putString("pkey", pkey);
        arguments.putString("name", name);
        setArguments(arguments);
    }

    /**
     * Leaves pkey and name null until onCreate reads them from the arguments. An instance built
     * this way therefore needs arguments holding both keys before onCreate runs.
     */
    public CopyOfNewAdditionWeekListFragment() {
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a SlidingActivity and throws ClassCastException
        // otherwise. The stored reference serves as the context for every helper call, dialog and
        // Intent below.
        mActivityListener = (SlidingActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes. Fields such as
        // mNewAdditionXmlResponse and the dialogs stay set while only the view is rebuilt.
        this.setRetainInstance(true);
        pkey = getArguments().getString("pkey");
        name = getArguments().getString("name");

        // Relies on onAttach having set mActivityListener. The application object is cast to
        // HkplMobileGlob, which holds lastActiveTime and the button styling used below.
        mGlobal = (HkplMobileGlob) mActivityListener.getApplicationContext();
        mTimeHelper = new TimeHelper();
        mDialogHelper = new DialogHelper(this);
        mNetworkHelper = new NetworkHelper();
        mScreenHelper = new ScreenHelper();
        isNetworkErrorShown = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_new_addition_week_list, container, false);
        mNewAdditionWeekList = (ListView) view.findViewById(R.id.new_addition_week_list);
        mNoNetworkErrorLayout = (LinearLayout) view.findViewById(R.id.new_addition_week_no_internet_layout);
        mListHeading = (TextView) view.findViewById(R.id.new_addition_week_list_heading);
        mLatestBtn = (Button) view.findViewById(R.id.new_addition_week_btn);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try{
            super.onActivityCreated(savedInstanceState);

            mPrefsHelper = new SharedPreferencesHelper();
            // Language comes from the "app" preferences file and falls back to "zh_TW". Later
            // branches treat only "en" as English, so any other stored value picks the Tc texts.
            prefs = mActivityListener.getSharedPreferences("app", Context.MODE_PRIVATE);
            lang = prefs.getString("lang", "zh_TW");
            // Must run after onCreateView, because it styles mLatestBtn, and after onCreate,
            // because it uses mGlobal.
            SetColorTemplate();
            new LanguageHelper().switchLanguage(this.getResources(), lang);
            new ScreenHelper().checkOrientation(mActivityListener);
            mNewAdditionWeekListXmlParser = new NewAdditionWeekXmlParser();
            // The request starts before the heading is set. If performRequest throws, the catch
            // below also skips the heading and the lastActiveTime update.
            this.performRequest();
            mListHeading.setText(name);
            mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void performRequest() {
        // Orientation is locked and the task started only when a connection exists.
        // onNewAdditionWeekTaskCompleted or onNewAdditionWeekTaskFailed later unlocks it.
        if (mNetworkHelper.isNetworkConnected(mActivityListener)) {
            mNoNetworkErrorLayout.setVisibility(View.GONE);
            mScreenHelper.lockOrientation(mActivityListener);
            // The endpoint is the server path resource joined with the week-list path resource.
            // language_code is read from the string resources of the active locale.
            NewAdditionWeekTaskManager.startNewAdditionWeekTask(pkey, getString(R.string.language_code), getString(R.string.api_server_path) + getString(R.string.api_new_addition_week_path), this);
        } else {
            if (!isNetworkErrorShown) {
                mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener, this.getString(R.string.msg_no_connection_label), this.getString(R.string.button_ok_label));
                mNetworkErrorDialog.show();
                TextView tv = (TextView)mNetworkErrorDialog.findViewById(android.R.id.message);
                float pxSize = getResources().getDimension(R.dimen.cust_font_size_mid);
                // Converts the dimension from pixels to dp: the cast truncates only pxSize, and
                // the int is then divided by density as a float. Example: pxSize 37.5 and density
                // 2.0 give 37 / 2.0 = 18.5 dp, which setTextSize with COMPLEX_UNIT_DIP scales back
                // to 37 px.
                float dpSize = (int)pxSize/this.getResources().getDisplayMetrics().density;
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);

                // button1 is the positive button of an AlertDialog, and its text is sized to match
                // the message.
                Button dialogButton = (Button) mNetworkErrorDialog.findViewById(android.R.id.button1);
                dialogButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);
                isNetworkErrorShown = true;
            }
        }
    }

    private void updateContent() {
        // An empty list gets a no-result dialog and the list view keeps whatever adapter it had.
        // Otherwise a new adapter is built from the parsed lists and bound to the view.
        if (mNewAdditionXmlResponse.getLists().size() == 0) {
            mNewAdditionErrorDialog = mDialogHelper.alertDialog(mActivityListener, this.getString(R.string.new_addition_week_no_result_label), this.getString(R.string.button_ok_label));
            mNewAdditionErrorDialog.show();
            TextView tv = (TextView)mNewAdditionErrorDialog.findViewById(android.R.id.message);
            float pxSize = getResources().getDimension(R.dimen.cust_font_size_mid);
            float dpSize = (int)pxSize/this.getResources().getDisplayMetrics().density;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);

            Button dialogButton = (Button) mNewAdditionErrorDialog.findViewById(android.R.id.button1);
            dialogButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);
        } else {
            mNewAdditionWeekListAdapter = new NewAdditionWeekListAdapter(mActivityListener, mNewAdditionXmlResponse.getLists(),
                    HkplMobileGlob.fontSize);
            mNewAdditionWeekListAdapter.addAll(mNewAdditionXmlResponse.getLists());
            initNewAdditionList();
        }

        // Requests a redraw of the fragment's root view in both branches.
        this.getView().invalidate();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the old view hierarchy go while the retained fragment
        // lives on. onCreateView looks the views up again.
        mNewAdditionWeekList = null;
        mNoNetworkErrorLayout = null;
    }

    private void initNewAdditionList() {
        mNewAdditionWeekList.setAdapter(mNewAdditionWeekListAdapter);
        mNewAdditionWeekList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Connectivity is checked again on each click. Without it, a no-connection dialog
                // is shown and nothing opens.
                if (mNetworkHelper.isNetworkConnected(mActivityListener)) {
                    Bundle extras = new Bundle();
                    // Extras for a specific week: fkey is the clicked item's pkey, date is built
                    // by the adapter from the item's year, month and week, and latest is "N".
                    extras.putString("fkey", mNewAdditionWeekListAdapter.getItem(position).getPkey());
                    extras.putString("name", mNewAdditionWeekListAdapter.getItem(position).getName());
                    extras.putString("date", mNewAdditionWeekListAdapter.getDate(
                            mNewAdditionWeekListAdapter.getItem(position).getYear(),
                            mNewAdditionWeekListAdapter.getItem(position).getMonth(),
                            mNewAdditionWeekListAdapter.getItem(position).getWeek()));
                    extras.putString("latest", "N");

                    Intent nextScreen = new Intent(mActivityListener, NewAdditionBookListActivity.class);
                    nextScreen.putExtras(extras);
                    // NO_ANIMATION together with overridePendingTransition(0, 0) removes the
                    // transition animation when the next screen opens.
                    nextScreen.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(nextScreen);
                    mActivityListener.overridePendingTransition(0, 0);

                } else {
                    mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
                    mNetworkErrorDialog.show();
                }
            }
        });
        mLatestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mNetworkHelper.isNetworkConnected(mActivityListener)) {
                    Bundle extras = new Bundle();
                    // For the latest entries, the fragment's own pkey and name are passed, date
                    // holds the latest label text instead of a date, and latest is "Y".
                    extras.putString("fkey", pkey);
                    extras.putString("name", name);
                    extras.putString("date",mActivityListener.getString(R.string.new_addition_book_list_latest));
                    extras.putString("latest", "Y");

                    Intent nextScreen = new Intent(mActivityListener, NewAdditionBookListActivity.class);
                    nextScreen.putExtras(extras);
                    nextScreen.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(nextScreen);
                    mActivityListener.overridePendingTransition(0, 0);

                } else {
                    mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
                    mNetworkErrorDialog.show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mNewAdditionWeekList != null) {
            mNewAdditionWeekList = null;
        }

        if (mNewAdditionWeekListAdapter != null) {
            // The adapter is emptied and released, so after onDestroy the fragment holds no list
            // data through it.
            mNewAdditionWeekListAdapter.clear();
            mNewAdditionWeekListAdapter = null;
        }
    }

    @Override
    public void onNewAdditionWeekTaskCompleted(String result) {
        LBMessageXmlResponse lbMsg = null;

        // The task can finish after onDestroyView. With no view, the whole result is skipped,
        // including the orientation unlock in the finally block.
        if (this.getView() != null) {
            try {
                // Load balancer messages are checked first, so a maintenance or blocked response
                // never reaches the week-list parser.
                if (LBMessageXmlResponse.isLoadBalancerErrorMessage(result)) {
                    //Load balancer error
                    try {
                        mLbMessageXmlParser = new LBMessageXmlParser();
                        lbMsg = (LBMessageXmlResponse) mLbMessageXmlParser.parse(result);
                        String type = lbMsg.getType();

                        String content = "";
                        // "M" is tested before "B", so a type containing both letters takes the
                        // maintenance path. With lang "en" the English URL or content is used, and
                        // with any other value the Tc one.
                        if (type.contains("M")) {
                            //Handle mainteance
                            String url = "";
                            if("en".equals(lang)){
                                url = lbMsg.getUrlEn();
                            }else{
                                url = lbMsg.getUrlTc();
                            }
                            Intent lbActivity = new Intent(this.mActivityListener, LoadBalancerMaintenanceActivity.class);
                            Bundle extras = new Bundle();
                            extras.putString("url", url);
                            lbActivity.putExtras(extras);
                            // If a LoadBalancerMaintenanceActivity is already in the task,
                            // CLEAR_TOP closes the activities above it. The result comes back
                            // under request code 1.
                            lbActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            lbActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivityForResult(lbActivity, 1);
                        } else if (type.contains("B")) {
                            //Handle blocked service
                            if("en".equals(lang)){
                                content = lbMsg.getContentEn();
                            }else{
                                content = lbMsg.getContentTc();
                            }
                            mLoadBalancerErrorDialog = mDialogHelper.alertDialog(this.mActivityListener, content, this.getString(R.string.ok));
                            mLoadBalancerErrorDialog.show();
                            TextView tv = (TextView)mLoadBalancerErrorDialog.findViewById(android.R.id.message);
                            float pxSize = getResources().getDimension(R.dimen.cust_font_size_mid);
                            float dpSize = (int)pxSize/this.getResources().getDisplayMetrics().density;
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);

                            Button dialogButton = (Button) mLoadBalancerErrorDialog.findViewById(android.R.id.button1);
                            dialogButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);
                        } else {
                            //Unexpected case
                        }
                    } catch (XmlPullParserException ex0) {
                        // A malformed load balancer message is ignored
                    }
                } else {
                    //Load balancer success
                    mNewAdditionXmlResponse = (NewAdditionWeekXmlResponse) mNewAdditionWeekListXmlParser.parse(result);

                    // An empty error string means success. Otherwise the error text is matched
                    // with contains against the e01, e02 and e03 resources in that order. Only e01
                    // gets the invalid-account message, and every other case gets the retry
                    // message.
                    if (mNewAdditionXmlResponse.getError().equals("")) {
                        updateContent();
                    } else {
                        if (mNewAdditionXmlResponse.getError().contains(this.getString(R.string.error_e01))) {
                            mNewAdditionErrorDialog = mDialogHelper.alertDialog(mActivityListener, this.getString(R.string.msg_invalid_account_label), this.getString(R.string.button_ok_label));
                        } else if (mNewAdditionXmlResponse.getError().contains(this.getString(R.string.error_e02))) {
                            mNewAdditionErrorDialog = mDialogHelper.alertDialog(mActivityListener, this.getString(R.string.msg_retry_label), this.getString(R.string.button_ok_label));
                        } else if (mNewAdditionXmlResponse.getError().contains(this.getString(R.string.error_e03))) {
                            mNewAdditionErrorDialog = mDialogHelper.alertDialog(mActivityListener, this.getString(R.string.msg_retry_label), this.getString(R.string.button_ok_label));
                        } else {
                            mNewAdditionErrorDialog = mDialogHelper.alertDialog(mActivityListener, this.getString(R.string.msg_retry_label), this.getString(R.string.button_ok_label));
                        }
                        mNewAdditionErrorDialog.show();
                        TextView tv = (TextView)mNewAdditionErrorDialog.findViewById(android.R.id.message);
                        float pxSize = getResources().getDimension(R.dimen.cust_font_size_mid);
                        float dpSize = (int)pxSize/this.getResources().getDisplayMetrics().density;
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);

                        Button dialogButton = (Button) mNewAdditionErrorDialog.findViewById(android.R.id.button1);
                        dialogButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);
                    }
                }
            } catch (XmlPullParserException ex1) {
                //Unexpected case
                ex1.printStackTrace();
                // A parse failure of the week-list XML lands here and shows the retry dialog
                // without the font resizing used elsewhere. An IOException only prints its trace.
                mNewAdditionErrorDialog = mDialogHelper.alertDialog(mActivityListener, this.getString(R.string.msg_retry_label), this.getString(R.string.button_ok_label));
                mNewAdditionErrorDialog.show();
            } catch (IOException ex2) {
                //Unexpected case
                ex2.printStackTrace();
            } finally {
                // Runs for every outcome once the view check has passed, undoing the lock taken in
                // performRequest.
                mScreenHelper.unlockOrientation(mActivityListener);
            }
        }
    }

    @Override
    public void onNewAdditionWeekTaskFailed(String message) {
        if (this.getView() != null) {
            // Any task failure shows the retry dialog with the same font sizing as the other
            // dialogs.
            mNewAdditionErrorDialog = mDialogHelper.alertDialog(mActivityListener, this.getString(R.string.msg_retry_label), this.getString(R.string.button_ok_label));
            mNewAdditionErrorDialog.show();
            TextView tv = (TextView)mNewAdditionErrorDialog.findViewById(android.R.id.message);
            float pxSize = getResources().getDimension(R.dimen.cust_font_size_mid);
            float dpSize = (int)pxSize/this.getResources().getDisplayMetrics().density;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);

            Button dialogButton = (Button) mNewAdditionErrorDialog.findViewById(android.R.id.button1);
            dialogButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);
            // The unlock happens only when the view exists, as in onNewAdditionWeekTaskCompleted.
            mScreenHelper.unlockOrientation(mActivityListener);
        }
    }

    /**
     * Dismisses whichever of the two dialogs was created. The network flag is reset only here, so
     * after a pause performRequest can show the no-connection dialog again.
     */
    private void dismissDialog() {
        if (this.mNewAdditionErrorDialog != null) {
            this.mNewAdditionErrorDialog.dismiss();
        }

        if (this.mNetworkErrorDialog != null) {
            this.mNetworkErrorDialog.dismiss();
            isNetworkErrorShown = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissDialog();
    }

    @Override
    public void onAlertDialogCompleted() {
        // Leaves isNetworkErrorShown true, so a later performRequest on this instance shows no new
        // no-connection dialog until dismissDialog runs.
        if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
        }
    }

    @Override
    public void onConfirmDialogCompleted(boolean positiveOrNegative) {

    }


    public void SetColorTemplate(){
        // Needs mGlobal from onCreate and mLatestBtn from onCreateView. The "N" argument is passed
        // through as it stands.
        mGlobal.MA_SetBtnBackground( mLatestBtn,"N" );

    }

}
