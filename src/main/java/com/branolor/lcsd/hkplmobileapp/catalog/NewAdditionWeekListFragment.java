/*
 * Shows the list of weeks of new additions for the key pkey and opens the book list for a tapped
 * week. It also keeps paging state for a paged book list that shares the same layout.
 * onActivityCreated wires the views and copies the page state from the host
 * NewAdditionWeekListActivity once. It then sends the week request through
 * NewAdditionWeekTaskManager with the screen orientation locked, and the completion or failure
 * callback unlocks it and fills the week ListView or shows a dialog. The host activity owns
 * targetPage and currentListPage: the Next and Previous buttons write new values into it and ask
 * it to refresh. Responses recognised as load-balancer messages open a maintenance screen or a
 * message dialog instead of being parsed as data.
 */
package com.branolor.lcsd.hkplmobileapp.catalog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.LoadBalancerMaintenanceActivity;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.adapter.NewAdditionBookListAdapter;
import com.branolor.lcsd.hkplmobileapp.adapter.NewAdditionWeekListAdapter;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.NewAdditionBookListItem;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.network.HttpUtils;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.NewAdditionBookTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.NewAdditionWeekTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.NewAdditionWeekTaskManager;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.LBMessageXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.LBMessageXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.NewAdditionBookListXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.NewAdditionBookListXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.NewAdditionWeekXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.NewAdditionWeekXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.XmlParser;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as the listener for both the week task and the book task, and as the DialogHelper callback,
 * so every network result and dialog button press comes back through methods of this class.
 */
public class NewAdditionWeekListFragment extends Fragment implements NewAdditionBookTaskInterface, NewAdditionWeekTaskInterface, DialogHelperInterface {
    /**
     * Host activity, set by the cast in onAttach; it supplies the name, date, latest flag and page
     * numbers, and receives the page numbers back when the user moves between pages.
     */
    private NewAdditionWeekListActivity mActivityListener;
    private HkplMobileGlob mGlobal;
    /**
     * Collects the items of book-list responses until the book adapter exists; the adapter is then
     * built over this list.
     */
    private ArrayList<NewAdditionBookListItem> receivedList;
    /**
     * pkey is sent with the week request and passed on as "fkey" by the calendar button; name is
     * shown as the heading once the request is sent.
     */
    private String pkey, name;

    private HttpClient httpClient;
    private NewAdditionWeekListAdapter mNewAdditionWeekListAdapter;
    private NewAdditionWeekXmlResponse mNewAdditionXmlResponse;
    private XmlParser mNewAdditionWeekListXmlParser;
    private ListView mNewAdditionWeekList;
    private LBMessageXmlParser mLbMessageXmlParser;
    private SharedPreferencesHelper mPrefsHelper;
    private SharedPreferences prefs;
    private Dialog mLoadBalancerErrorDialog;
    private String lang;
    private NetworkHelper mNetworkHelper;
    private AlertDialog mNetworkErrorDialog;
    private DialogHelper mDialogHelper;
    private AlertDialog mNewAdditionErrorDialog;
    private LinearLayout mNoNetworkErrorLayout;
    private TimeHelper mTimeHelper;
    private ScreenHelper mScreenHelper;
    /**
     * Stops performRequest from stacking a second no-connection dialog; it is cleared again when
     * that dialog is dismissed in dismissDialog or onAlertDialogCompleted.
     */
    private boolean isNetworkErrorShown;
    private TextView mListHeading;
    /**
     * True only when the host activity's getLatest() returns exactly "Y".
     */
    private boolean doLatest;

    /**
     * Lets onActivityCreated copy the page numbers from the host activity on the first call only;
     * because the instance is retained, later calls keep the fragment's own values.
     */
    private boolean openedFirstTime;
    /**
     * targetPage is the next server page to request, currentListPage is the on-screen page number
     * shown in the page texts, startPage is the server page the current screen page began at, and
     * pageSize is the item count per server page.
     */
    private int targetPage, currentListPage, startPage, pageSize;
    /**
     * maxListPage is the number of on-screen pages; limitRecords is how many items one on-screen
     * page holds, taken from the book adapter.
     */
    private int maxListPage, limitRecords;
    /**
     * totalRecords is the capped item total, lastPage the last server page, limitPage the server
     * pages per screen page, and maxPage the first server page beyond the current screen page.
     */
    private int totalRecords, lastPage, maxPage, limitPage;
    /**
     * Set while more book data is loading so the scroll listener does not start another load;
     * every book callback clears it.
     */
    private boolean loadingMoreData;
    /**
     * True until the first non-empty book-list response creates the adapter; it decides whether
     * items are collected into receivedList or appended to the adapter.
     */
    private boolean isInitList;

    private FragmentManager mFragmentManager;
    private FragmentHelper mFragmentHelper;

    private RelativeLayout mPageHeaderLayout;
    private TextView mPageHeaderPreviousBtn;
    private TextView mPageHeaderPageText;
    private ListView mNewAdditionBookList;
    private LinearLayout mPageFooterLayout;
    private TextView mPageFooterNextBtn;
    private TextView mPageFooterPageText;
    private LinearLayout mLoadMoreDataLayout;
    private TextView mLoadMoreDataPageText;
    private Button mLatestBtn;

    private NewAdditionBookListXmlParser mNewAdditionBookListXmlParser;
    private NewAdditionBookListXmlResponse mNewAdditionBookListXmlResponse;
    private AlertDialog mNewAdditionBookListErrorDialog;
    private NewAdditionBookListAdapter mNewAdditionBookListAdapter;
    private LinearLayout mNewAdditionBookListLayout;
    private TextView mNewAdditionTypeTextView;
    private TextView mNewAdditionWeekTextView;
    private ImageButton mBackToTopBtn;
    private ImageView mBackBtn;
    private ProgressBar mLoadingImage;
    private ImageView top_bar_history;
    private RelativeLayout top_bar_layout;
    private SharedPreferences.Editor editor;

    /**
     * pkey is sent with the week request and name becomes the list heading. Both also go into the
     * arguments, which onCreate reads, so the system can re-create the fragment without them.
     */
    public NewAdditionWeekListFragment(String pkey, String name) {
        this.pkey = pkey;
        this.name = name;
        Bundle arguments = new Bundle();
        arguments.putString("pkey", pkey);
        arguments.putString("name", name);
        setArguments(arguments);
    }

    /**
     * Used when the framework re-creates the fragment; pkey and name are then restored from the
     * arguments bundle in onCreate.
     */
    public NewAdditionWeekListFragment() {
    }

    /**
     * Colours the top bar through the application object, so it must run after onCreateView has
     * set top_bar_layout.
     */
    public void SetColorTemplate(){
        mGlobal.MA_GetTemplateColor(top_bar_layout,true,false,"N");
    }


    /**
     * The cast ties this fragment to NewAdditionWeekListActivity; attaching it to any other
     * activity type throws ClassCastException here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivityListener = (NewAdditionWeekListActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance survives configuration changes with its adapters, parsed responses
        // and page numbers, so onCreate does not run again on rotation while onCreateView and
        // onActivityCreated do.
        setRetainInstance(true);
        pkey = getArguments().getString("pkey");
        name = getArguments().getString("name");
        // The application context is expected to be the app's HkplMobileGlob, which holds the font
        // settings, colour template and last active time used below.
        mGlobal = (HkplMobileGlob) mActivityListener.getApplicationContext();
        mTimeHelper = new TimeHelper();
        mDialogHelper = new DialogHelper(this);
        mNetworkHelper = new NetworkHelper();
        mScreenHelper = new ScreenHelper();

        mFragmentManager = mActivityListener.getSupportFragmentManager();
        mFragmentHelper = new FragmentHelper();

        isNetworkErrorShown = false;

        loadingMoreData = false;
        isInitList = true;

        // Neutral starting values; the real page numbers come from the host activity in
        // onActivityCreated and the page limits from the first book-list response in
        // updateContent222.
        targetPage = 1;
        startPage = 1;
        currentListPage = 1;
        maxListPage = 1;
        limitRecords = 0;
        pageSize = 0;
        totalRecords = 0;
        lastPage = 0;
        limitPage = 0;
        maxPage = 0;

        // The flag from the host activity is a string, so only "Y" turns it on and any other
        // value, including "y", leaves it off.
        doLatest = mActivityListener.getLatest().equals("Y") ? true : false;

        openedFirstTime = true;
        receivedList = new ArrayList<NewAdditionBookListItem>();

        setRetainInstance(true);
        mGlobal = (HkplMobileGlob) mActivityListener.getApplicationContext();
        mTimeHelper = new TimeHelper();
        mDialogHelper = new DialogHelper(this);
        mNetworkHelper = new NetworkHelper();
        mScreenHelper = new ScreenHelper();
        isNetworkErrorShown = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, as a fragment must; the framework adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_new_addition_week_list_new, container, false);
        mNewAdditionBookListLayout = (LinearLayout) view.findViewById(R.id.new_addition_book_list_layout);
        mBackBtn = (ImageView) view.findViewById(R.id.top_bar_back);
        // The language for accessibility labels comes from SysParams with "en" as default, and
        // only an exact "zh_TW" gives the Chinese labels.
        if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
            mBackBtn.setContentDescription("返回");
        } else {
            mBackBtn.setContentDescription("back");
        }
        mLoadingImage = (ProgressBar) view.findViewById(R.id.top_bar_loading);
        mNewAdditionTypeTextView = (TextView) view.findViewById(R.id.new_addition_book_list_type_label);
        mNewAdditionWeekTextView = (TextView) view.findViewById(R.id.new_addition_book_list_week_label);
        mBackToTopBtn = (ImageButton) view.findViewById(R.id.btnGoTop);
        if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
            mBackToTopBtn.setContentDescription("返回頂部");
        } else {
            mBackToTopBtn.setContentDescription("go to top");
        }
        mPageHeaderLayout = (RelativeLayout) view.findViewById(R.id.new_addition_book_list_header_layout);
        mPageHeaderPreviousBtn = (TextView) view.findViewById(R.id.new_addition_book_list_header_previous_btn);
        mPageHeaderPageText = (TextView) view.findViewById(R.id.new_addition_book_list_header_page);
        mNewAdditionBookList = (ListView) view.findViewById(R.id.new_addition_book_list);
        mPageFooterLayout = (LinearLayout) view.findViewById(R.id.new_addition_book_list_footer_layout);
        mPageFooterPageText = (TextView) view.findViewById(R.id.new_addition_book_list_footer_page);
        mPageFooterNextBtn = (TextView) view.findViewById(R.id.new_addition_book_list_footer_next_btn);
        mLoadMoreDataLayout = (LinearLayout) view.findViewById(R.id.new_addition_book_list_loading_more_data_layout);
        mLoadMoreDataPageText = (TextView) view.findViewById(R.id.new_addition_book_list_loading_more_data_page);
        mNoNetworkErrorLayout = (LinearLayout) view.findViewById(R.id.new_addition_book_list_no_internet_layout);

        top_bar_history =  view.findViewById(R.id.top_bar_history);
        if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
            top_bar_history.setContentDescription("日歷");
        } else {
            top_bar_history.setContentDescription("calendar");
        }
        top_bar_layout = view.findViewById(R.id.top_bar_layout);
        mNewAdditionWeekList = (ListView) view.findViewById(R.id.new_addition_week_list);
        mNoNetworkErrorLayout = (LinearLayout) view.findViewById(R.id.new_addition_week_no_internet_layout);
        mListHeading = (TextView) view.findViewById(R.id.new_addition_week_list_heading);
        mLatestBtn = (Button) view.findViewById(R.id.new_addition_week_btn);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Setup runs inside a catch-all so that an exception is printed instead of crashing, and
        // the week request in the second block below still runs.
        try{
            super.onActivityCreated(savedInstanceState);
            mPrefsHelper = new SharedPreferencesHelper();
            // The display language is read from the "app" preferences with "zh_TW" as default and
            // applied to the resources before any text is set from them.
            prefs = mActivityListener.getSharedPreferences("app", Context.MODE_PRIVATE);
            editor = prefs.edit();
            lang = prefs.getString("lang", "zh_TW");
            LanguageHelper mLanguageHelper = new LanguageHelper();
            mLanguageHelper.switchLanguage(getResources(), lang);
            new ScreenHelper().checkOrientation(mActivityListener);

            // Runs once per instance: for example, if the activity holds target page 3 and list
            // page 2, targetPage becomes 3, currentListPage 2 and startPage 3, and a later call
            // after rotation leaves them as they are.
            if (openedFirstTime) {
                openedFirstTime = false;

                if (mActivityListener != null) {
                    targetPage = mActivityListener.getTargetPage();
                    currentListPage = mActivityListener.getCurrentListPage();
                }
                startPage = targetPage;
            }

            mNewAdditionTypeTextView.setText(mActivityListener.getName());
            mNewAdditionWeekTextView.setText(mActivityListener.getDate());
            SetColorTemplate();

            // No book adapter means no book-list response has built one yet, so a new HTTP client
            // and parser are prepared and performSearch is called; if an adapter survived in the
            // retained instance, it is re-bound to the new ListView and the page text and header
            // are restored while the footer and loading row stay hidden.
            if (mNewAdditionBookListAdapter == null) {
                httpClient = HttpUtils.getNewHttpClient();
                mNewAdditionBookListXmlParser = new NewAdditionBookListXmlParser();
                performSearch();
            } else if (!isInitList) {
                initNewAdditionBookList();
                updatePageText();
                mPageFooterLayout.setVisibility(View.GONE);
                mLoadMoreDataLayout.setVisibility(View.GONE);
                showPageHeader();
            }

            // Scrolls the book list back to the first row with animation.
            mBackToTopBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mNewAdditionBookList.smoothScrollToPosition(0);
                }
            });

            // Closes the host activity, and overridePendingTransition(0, 0) suppresses the exit
            // animation.
            mBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivityListener.finish();
                    mActivityListener.overridePendingTransition(0, 0);
                }
            });

            // Keeps the current target page, raises the list page by one and asks the activity to
            // refresh; the activity holds both values, so a replacement fragment reads them back
            // in onActivityCreated.
            mPageFooterNextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivityListener.setTargetPage(targetPage);
                    mActivityListener.setCurrentListPage(currentListPage + 1);
                    mActivityListener.refreshNewAdditionBookList(true);
                }
            });

            // Opens another week list activity for the same pkey (sent as "fkey") and name,
            // without animation, when a connection is available; otherwise a no-connection dialog
            // is shown.
            top_bar_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mNetworkHelper.isNetworkConnected(mActivityListener)){
                        if (mNetworkHelper.isNetworkConnected(mActivityListener)){
                            Intent intent = new Intent(mActivityListener, NewAdditionWeekListActivity.class);
                            intent.putExtra("fkey", pkey).putExtra("name", name);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            mActivityListener.overridePendingTransition(0, 0);
                        } else {
                            mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
                            mNetworkErrorDialog.show();
                            new DisplayUtil(mActivityListener).updateDialogFont(mNetworkErrorDialog);
                        }
                    } else {
                        mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
                        mNetworkErrorDialog.show();
                        new DisplayUtil(mActivityListener).updateDialogFont(mNetworkErrorDialog);
                    }

                }
            });

            // Records the time of this user activity in the application object.
            mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();

        }catch (Exception ex){
            ex.printStackTrace();
        }

        try {

            mPrefsHelper = new SharedPreferencesHelper();
            prefs = mActivityListener.getSharedPreferences("app", Context.MODE_PRIVATE);
            lang = prefs.getString("lang", "zh_TW");
            SetColorTemplate();
            LanguageHelper mLanguageHelper = new LanguageHelper();
            mLanguageHelper.switchLanguage(getResources(), lang);
            new ScreenHelper().checkOrientation(mActivityListener);

            // The week parser must exist before performRequest starts the task, because the
            // completion callback parses with it.
            mNewAdditionWeekListXmlParser = new NewAdditionWeekXmlParser();
            performRequest();
            mListHeading.setText(name);

            mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();


        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Sends the week request when a network connection is available and shows a no-connection
     * dialog once otherwise; font sizes are adjusted in both cases. The orientation is locked
     * before the task starts so a rotation cannot rebuild the view while the request runs;
     * onNewAdditionWeekTaskCompleted and onNewAdditionWeekTaskFailed unlock it. The task gets
     * pkey, the language code resource and the URL formed by joining the server path and week path
     * resources, and reports back to this fragment.
     */
    public void performRequest() {
        if (mNetworkHelper.isNetworkConnected(mActivityListener)) {

            mNoNetworkErrorLayout.setVisibility(View.GONE);
            mScreenHelper.lockOrientation(mActivityListener);
            NewAdditionWeekTaskManager.startNewAdditionWeekTask(pkey, getString(R.string.language_code), getString(R.string.api_server_path) + getString(R.string.api_new_addition_week_path), this);


        } else { //no network connection
            if (!isNetworkErrorShown) {
                mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
                mNetworkErrorDialog.show();
                new DisplayUtil(mActivityListener).updateDialogFont(mNetworkErrorDialog);
                isNetworkErrorShown = true;
            }
        }
        updateFontSize();
    }

    /**
     * Only runs when the global font size difference is non-zero. Several views are looked up by
     * id through the activity, so this must run after the fragment's view is in the activity's
     * hierarchy.
     */
    private void updateFontSize() {
        if (mGlobal.fontSizeDiff != 0) {
            DisplayUtil mDisplayUtil = new DisplayUtil(mActivityListener);
            mDisplayUtil.changeFontSize(mActivityListener.findViewById(R.id.top_bar_title));
            mDisplayUtil.changeFontSize(mActivityListener.findViewById(R.id.new_addition_week_no_internet_text));
            mDisplayUtil.changeFontSize(mActivityListener.findViewById(R.id.new_addition_week_list_heading));
            mDisplayUtil.changeFontSize(mActivityListener.findViewById(R.id.new_addition_book_list_type_label));
            mDisplayUtil.changeFontSize(mActivityListener.findViewById(R.id.new_addition_book_list_week_label));
            mDisplayUtil.changeFontSize(mActivityListener.findViewById(R.id.new_addition_book_list_no_internet_text));
            mDisplayUtil.changeFontSize(mActivityListener.findViewById(R.id.new_addition_book_list_loading_more_data_text));

            mDisplayUtil.changeFontSize(mLatestBtn);
            mDisplayUtil.changeFontSize(mPageHeaderPreviousBtn);
            mDisplayUtil.changeFontSize(mPageFooterNextBtn);
            mDisplayUtil.changeFontSize(mPageHeaderPageText);
            mDisplayUtil.changeFontSize(mPageFooterPageText);
            mDisplayUtil.changeFontSize(mLoadMoreDataPageText);
        }
    }

    /**
     * Builds the page label as prefix, current page, middle text, page count and suffix separated
     * by spaces; with currentListPage 2 and maxListPage 5 it reads prefix 2 mid 5 suffix. The same
     * text goes to the header, footer and loading row. It then re-applies the last week response
     * the same way updateContent does.
     */
    private void updatePageText() {
        mPageHeaderPageText.setText(getString(R.string.new_addition_book_list_page_num_prefix_label) + " " + currentListPage + " " + getString(R.string.new_addition_book_list_page_num_mid_label) + " " + maxListPage + " " + getString(R.string.new_addition_book_list_page_num_suffix_label));
        mPageFooterPageText.setText(getString(R.string.new_addition_book_list_page_num_prefix_label) + " " + currentListPage + " " + getString(R.string.new_addition_book_list_page_num_mid_label) + " " + maxListPage + " " + getString(R.string.new_addition_book_list_page_num_suffix_label));
        mLoadMoreDataPageText.setText(getString(R.string.new_addition_book_list_page_num_prefix_label) + " " + currentListPage + " " + getString(R.string.new_addition_book_list_page_num_mid_label) + " " + maxListPage + " " + getString(R.string.new_addition_book_list_page_num_suffix_label));
        if (mNewAdditionXmlResponse.getLists().size() == 0) {
            mNewAdditionErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.new_addition_week_no_result_label), getString(R.string.button_ok_label));
            mNewAdditionErrorDialog.show();
            new DisplayUtil(mActivityListener).updateDialogFont(mNewAdditionErrorDialog);
        }else
        {
            mNewAdditionWeekListAdapter = new NewAdditionWeekListAdapter(mActivityListener, mNewAdditionXmlResponse.getLists(), mGlobal.fontSize);
            mNewAdditionWeekListAdapter.addAll( mNewAdditionXmlResponse.getLists());
            initNewAdditionList();
        }
        // Asks the fragment's root view to redraw.
        getView().invalidate();
    }

    /**
     * The retained instance outlives its views, so references into the destroyed view hierarchy
     * are dropped here; onCreateView finds them again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mNewAdditionWeekList = null;
        mNoNetworkErrorLayout = null;
    }

    /**
     * The week adapter is emptied and released as the fragment is finally destroyed, which a
     * retained instance only reaches when it leaves for good.
     */
    @Override
    public void onDestroy () {
        super.onDestroy();

        if (mNewAdditionWeekList != null) {
            mNewAdditionWeekList = null;
        }

        if (mNewAdditionWeekListAdapter != null) {
            mNewAdditionWeekListAdapter.clear();
            mNewAdditionWeekListAdapter = null;
        }

    }

    /**
     * Ignores the result when the fragment has no view. A load-balancer message is detected before
     * parsing and handled with LBMessageXmlParser instead. Otherwise an empty error string means
     * success and the list is shown; a non-empty error is matched against three error code strings
     * in order, so an error containing the first code gets the invalid-account message even if it
     * also contains another. Every other error gets the retry message.
     */
    @Override
    public void onNewAdditionWeekTaskCompleted (String result) {
        if (getView() != null) {
            try {
                if (!LBMessageXmlResponse.isLoadBalancerErrorMessage(result)) {

                    mNewAdditionXmlResponse = (NewAdditionWeekXmlResponse) mNewAdditionWeekListXmlParser.parse(result);


                    if (mNewAdditionXmlResponse.getError().equals("")) {
                        updateContent();
                    } else {
                        if (mNewAdditionXmlResponse.getError().contains(getString(R.string.error_e01))) {
                            mNewAdditionErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_invalid_account_label), getString(R.string.button_ok_label));
                        } else if(mNewAdditionXmlResponse.getError().contains(getString(R.string.error_e02))) {
                            mNewAdditionErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                        } else if(mNewAdditionXmlResponse.getError().contains(getString(R.string.error_e03))) {
                            mNewAdditionErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                        } else {
                            mNewAdditionErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                        }
                        mNewAdditionErrorDialog.show();
                        new DisplayUtil(mActivityListener).updateDialogFont(mNewAdditionErrorDialog);
                    }
                } else {
                    try {
                        mLbMessageXmlParser = new LBMessageXmlParser();
                        LBMessageXmlResponse response = (LBMessageXmlResponse) mLbMessageXmlParser.parse(result);
                        String type = response.getType();
                        // Type "M" opens the maintenance screen with the URL for the current
                        // language; type "B" shows the message content in a dialog; any other type
                        // shows nothing. Any lang other than "en" picks the Tc variants.
                        if (type.contains("M")) {
                            String url = "en".equals(lang) ? response.getUrlEn() : response.getUrlTc();
                            Intent lbErrorIntent = new Intent(mActivityListener, LoadBalancerMaintenanceActivity.class);
                            Bundle lbErrorActivityBundle = new Bundle();
                            lbErrorActivityBundle.putString("url", url);
                            lbErrorIntent.putExtras(lbErrorActivityBundle);
                            lbErrorIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            lbErrorIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            // CLEAR_TOP removes activities above an existing maintenance activity
                            // in the task, and request code 1 identifies the result.
                            startActivityForResult(lbErrorIntent, 1);
                        } else if (type.contains("B")) {
                            String content = "en".equals(lang) ? response.getContentEn() : response.getContentTc();
                            mLoadBalancerErrorDialog = mDialogHelper.alertDialog(mActivityListener, content, getString(R.string.ok));
                            mLoadBalancerErrorDialog.show();
                            new DisplayUtil(mActivityListener).updateDialogFont(mLoadBalancerErrorDialog);
                        }
                    } catch (XmlPullParserException ex) {
                        // an unparsable load balancer message is ignored
                    }
                }
            } catch (XmlPullParserException ex) {
                // A week response that cannot be parsed is reported as a retry message; an
                // IOException is only printed and no dialog appears.
                ex.printStackTrace();
                mNewAdditionErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                mNewAdditionErrorDialog.show();
                new DisplayUtil(mActivityListener).updateDialogFont(mNewAdditionErrorDialog);

            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                // Runs on every path inside the view check, including parse errors, so the
                // orientation lock taken in performRequest is released.
                mScreenHelper.unlockOrientation(mActivityListener);
            }
        }
    }

    /**
     * Called from onPause so open dialogs do not outlive the paused screen; clearing
     * isNetworkErrorShown lets performRequest show the no-connection dialog again later.
     */
    private void dismissDialog() {
        if (mNewAdditionErrorDialog != null) {
            mNewAdditionErrorDialog.dismiss();
        }
        if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
            isNetworkErrorShown = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissDialog();
    }

    /**
     * Like a parse error, a failed week task shows the retry message and releases the orientation
     * lock, but only while the view exists.
     */
    @Override
    public void onNewAdditionWeekTaskFailed (String message) {
        if (getView() != null) {
            mNewAdditionErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
            mNewAdditionErrorDialog.show();
            new DisplayUtil(mActivityListener).updateDialogFont(mNewAdditionErrorDialog);
            mScreenHelper.unlockOrientation(mActivityListener);
        }
    }

    /**
     * Binds the week adapter. A tapped row opens the book list activity with that week's pkey as
     * "fkey", its name, a date string the adapter formats from year, month and week, and "latest"
     * set to "N"; without a connection a dialog is shown instead.
     */
    private void initNewAdditionList() {
        mNewAdditionWeekList.setAdapter(mNewAdditionWeekListAdapter);
        mNewAdditionWeekList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (mNetworkHelper.isNetworkConnected(mActivityListener)){
                    String fkey = mNewAdditionWeekListAdapter.getItem(position).getPkey();
                    String name = mNewAdditionWeekListAdapter.getItem(position).getName();
                    String date = mNewAdditionWeekListAdapter.getDate(mNewAdditionWeekListAdapter.getItem(position).getYear(), mNewAdditionWeekListAdapter.getItem(position).getMonth(), mNewAdditionWeekListAdapter.getItem(position).getWeek());
                    Bundle newAdditionListBundle = new Bundle();
                    newAdditionListBundle.putString("fkey", fkey);
                    newAdditionListBundle.putString("name", name);
                    newAdditionListBundle.putString("date", date);
                    newAdditionListBundle.putString("latest", "N");
                    Intent i = new Intent(mActivityListener, NewAdditionBookListActivity.class);
                    i.putExtras(newAdditionListBundle);
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                    mActivityListener.overridePendingTransition(0, 0);
                } else {
                    mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
                    mNetworkErrorDialog.show();
                    new DisplayUtil(mActivityListener).updateDialogFont(mNetworkErrorDialog);
                }

            }
        });
    }

    /**
     * The Previous button is only visible from page 2 on; INVISIBLE keeps its space so the page
     * text does not move. Pressing it rewinds the target page by one screen page, for example
     * startPage 5 and limitPage 2 give target page 3, and lowers the list page by one.
     */
    private void showPageHeader() {
        mPageHeaderLayout.setVisibility(View.VISIBLE);

        if (currentListPage > 1) {
            mPageHeaderPreviousBtn.setVisibility(View.VISIBLE);
        } else {
            mPageHeaderPreviousBtn.setVisibility(View.INVISIBLE);
        }

        mPageHeaderPreviousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivityListener.setTargetPage(startPage - limitPage);
                mActivityListener.setCurrentListPage(currentListPage - 1);
                mActivityListener.refreshNewAdditionBookList(true);
            }
        });
    }

    /**
     * Binds the book adapter. A tapped row opens the item details activity with that item's bib id
     * and type, or shows a no-connection dialog.
     */
    private void initNewAdditionBookList() {

        mNewAdditionBookList.setAdapter(mNewAdditionBookListAdapter);
        mNewAdditionBookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (mNetworkHelper.isNetworkConnected(mActivityListener)) {

                    Bundle bundle = new Bundle();
                    bundle.putString("bibId", mNewAdditionBookListAdapter.getItem(position).getBib());
                    bundle.putString("itemType", mNewAdditionBookListAdapter.getItem(position).getType());
                    Intent i = new Intent(mActivityListener, ItemDetailsActivity.class);
                    i.putExtras(bundle);
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                    mActivityListener.overridePendingTransition(0, 0);
                } else {
                    mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
                    mNetworkErrorDialog.show();
                    new DisplayUtil(mActivityListener).updateDialogFont(mNetworkErrorDialog);
                }

            }
        });

        mNewAdditionBookList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Image loading for the row just above the first visible one is cancelled through
                // the adapter once it scrolls out of view; at the top there is no such row.
                if (firstVisibleItem > 0) {
                    mNewAdditionBookListAdapter.cancelImageTasks(firstVisibleItem - 1);
                }

                int lastItem = firstVisibleItem + visibleItemCount;

                // The end of the list is reached when the last visible position equals the item
                // count, for example first visible 10 plus 8 visible equals a total of 18. If
                // server pages remain for this screen page, Next is hidden and performSearch is
                // called; otherwise the footer is shown once, with Next only while pages remain.
                if (lastItem == totalItemCount && !loadingMoreData) {
                    Log.d("debug", "current target page: " + targetPage + " max page: " + maxPage + " last Page: " + lastPage);
                    if (targetPage < maxPage && targetPage <= lastPage) {
                        mPageFooterNextBtn.setVisibility(View.INVISIBLE);
                        performSearch();
                    } else if (mPageFooterLayout.getVisibility() != View.VISIBLE) {
                        mPageFooterLayout.setVisibility(View.VISIBLE);
                        if (currentListPage >= maxListPage) {
                            mPageFooterNextBtn.setVisibility(View.GONE);
                        } else {
                            mPageFooterNextBtn.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // The back-to-top button appears once more than six rows have been scrolled
                // through, counting to the last visible row.
                if (lastItem > 6) {
                    mBackToTopBtn.setVisibility(View.VISIBLE);
                } else {
                    mBackToTopBtn.setVisibility(View.INVISIBLE);
                }

            }


        });
    }

    /**
     * An empty week list shows the no-result message; otherwise a new adapter is built from the
     * parsed lists and bound to the ListView. The root view is redrawn in either case.
     */
    private void updateContent() {

        if (mNewAdditionXmlResponse.getLists().size() ==0 ){
            mNewAdditionErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.new_addition_week_no_result_label), getString(R.string.button_ok_label));
            mNewAdditionErrorDialog.show();
            new DisplayUtil(mActivityListener).updateDialogFont(mNewAdditionErrorDialog);
        }else{

            mNewAdditionWeekListAdapter = new NewAdditionWeekListAdapter(mActivityListener, mNewAdditionXmlResponse.getLists(), mGlobal.fontSize);
            mNewAdditionWeekListAdapter.addAll( mNewAdditionXmlResponse.getLists());
            initNewAdditionList();
        }
        getView().invalidate();
    }

    /**
     * Handles a book-list response without an error. A total of zero shows the no-result message,
     * and a non-empty URI becomes the activity's current result URL. Once the adapter exists, new
     * items are appended, the page text is refreshed and the target page advances. Before that,
     * items are collected in receivedList. The first time that list is non-empty, it builds the
     * adapter and derives the page limits from the response.
     */
    private void updateContent222() {
        if (Integer.parseInt(mNewAdditionBookListXmlResponse.getTotal()) == 0) {
            mNewAdditionBookListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.new_addition_book_list_no_result_label), getString(R.string.button_ok_label));
            mNewAdditionBookListErrorDialog.show();
            new DisplayUtil(mActivityListener).updateDialogFont(mNetworkErrorDialog);
        }

        if (!mNewAdditionBookListXmlResponse.getUri().equals("")) {
            mActivityListener.setCurrentResultUrl(mNewAdditionBookListXmlResponse.getUri());
        }

        ArrayList<NewAdditionBookListItem> itemList = mNewAdditionBookListXmlResponse.getItemList();
        if (itemList.size() > 0) {
            if (!isInitList) {
                for (int i = 0; i < itemList.size(); i++) {
                    mNewAdditionBookListAdapter.addItem(itemList.get(i));
                }
                mNewAdditionBookListAdapter.notifyDataSetChanged();
                updatePageText();
                mActivityListener.setTargetPage(++targetPage);
            } else {
                for (int i = 0; i < itemList.size(); i++) {
                    receivedList.add(itemList.get(i));
                }
            }
        }
        if (receivedList.size() > 0 && isInitList) {
            mNewAdditionBookListAdapter = new NewAdditionBookListAdapter(mActivityListener, receivedList, currentListPage, mGlobal.fontSize);

            initNewAdditionBookList();
            isInitList = false;
            // The total is capped at pageSize times the response's max page, or times 50 when that
            // field is empty; with pageSize 20, a total of 1500 and no max page, totalRecords
            // becomes 1000.
            pageSize = Integer.parseInt(mNewAdditionBookListXmlResponse.getPageSize());
            totalRecords = Integer.parseInt(mNewAdditionBookListXmlResponse.getTotal());
            if (mNewAdditionBookListXmlResponse.getMaxPage().isEmpty()) {
                if (totalRecords > pageSize * 50) {
                    totalRecords = pageSize * 50;
                }
            } else {
                if (totalRecords > pageSize * Integer.parseInt(mNewAdditionBookListXmlResponse.getMaxPage())) {
                    totalRecords = pageSize * Integer.parseInt(mNewAdditionBookListXmlResponse.getMaxPage());
                }
            }
            // The on-screen page size comes from the adapter, and the page counts are derived from
            // it and the capped total with FragmentHelper.division.
            limitRecords = mNewAdditionBookListAdapter.getListMaxSize();
            maxListPage = mFragmentHelper.division(totalRecords, limitRecords);
            lastPage = mFragmentHelper.division(totalRecords, pageSize);
            limitPage = mFragmentHelper.division(limitRecords, pageSize);
            // maxPage is the first server page past the current screen page; with targetPage 1 and
            // limitPage 5 it is 6, so pages 1 to 5 fill this screen page.
            maxPage = targetPage + limitPage;
            updatePageText();
            showPageHeader();
            // The target page advances past the page just received and is stored in the activity,
            // so a replacement fragment continues from the same point.
            mActivityListener.setTargetPage(++targetPage);
        }
        // Whatever was received, the footer and loading row are hidden and loading is marked
        // finished, so the scroll listener can ask for more.
        mPageFooterLayout.setVisibility(View.GONE);
        mLoadMoreDataLayout.setVisibility(View.GONE);
        loadingMoreData = false;
        getView().invalidate();
    }

    /**
     * Follows the same flow as the week callback: load-balancer messages first, then the error
     * string, with the same code-to-message mapping. Success goes to updateContent222, and loading
     * is marked finished on an error response as well.
     */
    @Override
    public void onNewAdditionBookTaskCompleted (String result) {
        if (getView() != null) {
            try {
                if (!LBMessageXmlResponse.isLoadBalancerErrorMessage(result)) {
                    mNewAdditionBookListXmlResponse = (NewAdditionBookListXmlResponse) mNewAdditionBookListXmlParser.parse(result);

                    if (mNewAdditionBookListXmlResponse.getError().equals("")) {
                        updateContent222();
                    } else {
                        loadingMoreData = false;
                        if (mNewAdditionBookListXmlResponse.getError().contains(getString(R.string.error_e01))) {
                            mNewAdditionBookListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_invalid_account_label), getString(R.string.button_ok_label));
                        } else if(mNewAdditionBookListXmlResponse.getError().contains(getString(R.string.error_e02))) {
                            mNewAdditionBookListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                        } else if(mNewAdditionBookListXmlResponse.getError().contains(getString(R.string.error_e03))) {
                            mNewAdditionBookListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                        } else {
                            mNewAdditionBookListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                        }
                        mNewAdditionBookListErrorDialog.show();
                        new DisplayUtil(mActivityListener).updateDialogFont(mNetworkErrorDialog);
                    }
                } else {
                    try {
                        mLbMessageXmlParser = new LBMessageXmlParser();
                        LBMessageXmlResponse response = (LBMessageXmlResponse) mLbMessageXmlParser.parse(result);
                        String type = response.getType();
                        if (type.contains("M")) {
                            String url = "en".equals(lang) ? response.getUrlEn() : response.getUrlTc();
                            Intent lbErrorIntent = new Intent(mActivityListener, LoadBalancerMaintenanceActivity.class);
                            Bundle lbErrorActivityBundle = new Bundle();
                            lbErrorActivityBundle.putString("url", url);
                            lbErrorIntent.putExtras(lbErrorActivityBundle);
                            lbErrorIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            lbErrorIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivityForResult(lbErrorIntent, 1);
                        } else if (type.contains("B")) {
                            String content = "en".equals(lang) ? response.getContentEn() : response.getContentTc();
                            mLoadBalancerErrorDialog = mDialogHelper.alertDialog(mActivityListener, content, getString(R.string.ok));
                            mLoadBalancerErrorDialog.show();
                            new DisplayUtil(mActivityListener).updateDialogFont(mNetworkErrorDialog);
                        }
                    } catch (XmlPullParserException ex) {
                        // an unparsable load balancer message is ignored
                    }
                }
            } catch (XmlPullParserException ex) {
                ex.printStackTrace();
                mNewAdditionBookListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                mNewAdditionBookListErrorDialog.show();
                new DisplayUtil(mActivityListener).updateDialogFont(mNetworkErrorDialog);

            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                // Runs for every result while the view exists: loading is marked finished, the
                // spinner, footer and loading row are hidden, and the orientation lock is
                // released.
                loadingMoreData = false;
                updateFailedNewAdditionBookListView();
                mScreenHelper.unlockOrientation(mActivityListener);
            }
        }
    }

    /**
     * Marks loading finished, hides the loading views, shows the retry message and releases the
     * orientation lock, but only while the view exists.
     */
    @Override
    public void onNewAdditionBookTaskFailed (String message) {
        if (getView() != null) {
            loadingMoreData = false;
            updateFailedNewAdditionBookListView();
            mNewAdditionBookListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
            mNewAdditionBookListErrorDialog.show();
            new DisplayUtil(mActivityListener).updateDialogFont(mNetworkErrorDialog);
            mScreenHelper.unlockOrientation(mActivityListener);
        }
    }

    /**
     * Hides the top bar spinner and collapses the footer and loading row, and is used after every
     * book result, not only failures.
     */
    private void updateFailedNewAdditionBookListView() {
        mLoadingImage.setVisibility(View.INVISIBLE);
        mPageFooterLayout.setVisibility(View.GONE);
        mLoadMoreDataLayout.setVisibility(View.GONE);
    }

    /**
     * Called by DialogHelper when an alert's button is pressed. The book-list error dialog is
     * handled before the network one, so a single call dismisses at most one of them. Dismissing
     * the network dialog also clears isNetworkErrorShown.
     */
    @Override
    public void onAlertDialogCompleted() {
        if (mNewAdditionBookListErrorDialog != null) {
            mNewAdditionBookListErrorDialog.dismiss();
            mNewAdditionBookListErrorDialog = null;
        } else if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
            isNetworkErrorShown = false;
        }
    }

    /**
     * Required by DialogHelperInterface; this fragment opens only alert dialogs through
     * DialogHelper, so there is nothing to handle here.
     */
    @Override
    public void onConfirmDialogCompleted(boolean positiveButtonClicked) {

    }

    public void performSearch() {

    }
}
