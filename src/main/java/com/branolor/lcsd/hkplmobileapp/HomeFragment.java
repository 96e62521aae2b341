/*
 * Runs the home screen: an account summary with five count buttons, a keyword search box with
 * history, a swipeable news pager with dots, and shortcut buttons. onActivityCreated wires the
 * listeners, then takes one path: it opens the account-summary screen for the privacy-policy flag,
 * asks to confirm account removal when the "performLogout" argument is "Y", or calls
 * CheckLoginAction, which shows cached sign-in XML or calls processLogin. Background sign-in,
 * notification-count, resource-update and token-removal tasks report back through the implemented
 * callbacks. Those callbacks write the "app" preferences and cache files and refresh the views.
 * onAttach must store the SlidingActivity host before the other callbacks use it.
 */
package com.branolor.lcsd.hkplmobileapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.branolor.lcsd.hkplmobileapp.asynctask.GetResourcesUpdateTask;
import com.branolor.lcsd.hkplmobileapp.asynctask.GetResourcesUpdateTaskInterface;
import com.branolor.lcsd.hkplmobileapp.catalog.SearchResultsActivity;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;
import com.branolor.lcsd.hkplmobileapp.common.FileHelper;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.LibraryNews;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SearchHistoryHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.common.TopBarFragment;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.infosettings.EResourceFragment;
import com.branolor.lcsd.hkplmobileapp.infosettings.NotificationListActivity;
import com.branolor.lcsd.hkplmobileapp.json.NotificationListJsonHelper;
import com.branolor.lcsd.hkplmobileapp.myaccount.AccountFragment;
import com.branolor.lcsd.hkplmobileapp.myaccount.CheckoutsMainFragment;
import com.branolor.lcsd.hkplmobileapp.myaccount.ReservationsMainFragment;
import com.branolor.lcsd.hkplmobileapp.network.HttpUtils;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.news.NewsActivity;
import com.branolor.lcsd.hkplmobileapp.news.NewsHelper;
import com.branolor.lcsd.hkplmobileapp.news.ScreenSlidePagerAdapter;
import com.branolor.lcsd.hkplmobileapp.thread.GetNotificationCntTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.GetNotificationCntTaskManager;
import com.branolor.lcsd.hkplmobileapp.thread.RemoveApnTokenTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.RemoveApnTokenTaskManager;
import com.branolor.lcsd.hkplmobileapp.thread.SignInTask;
import com.branolor.lcsd.hkplmobileapp.thread.SignInTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.SignInTaskManager;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.GetResourcesUpdateXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.GetResourcesUpdateXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.LBMessageXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.LBMessageXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.NotificationCntXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.NotificationCntXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.RemoveApnTokenXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.RemoveApnTokenXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.SignInXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.SignInXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.XmlParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements five callback interfaces so the task managers, and the dialog helper created with
 * this fragment as its listener, can hand results back here. The sign-in and token-removal
 * callbacks check getView() before touching views, because a reply can arrive after the view has
 * been destroyed. The notification-count and resources callbacks do not make that check.
 */
public class HomeFragment extends Fragment implements GetResourcesUpdateTaskInterface, SignInTaskInterface, DialogHelperInterface, GetNotificationCntTaskInterface, RemoveApnTokenTaskInterface {
    public CommonFunction CF = new CommonFunction();
    /**
     * Used as a boolean extra key, always set to true, when this fragment starts the user-list,
     * notification-list and account-summary activities; what those screens do with it is decided
     * in their own code.
     */
    public final static String FRAGMENT_HOME = "homeFragment";
    /**
     * Web prefix for the store listing. The package name is appended to it, and the result is used
     * only as the fallback when the market: scheme in the update dialog cannot be opened.
     */
    private static final String URL_STRING = "https://play.google.com/store/apps/details?id=";
    /**
     * Static, so every instance shares it; it is assigned only inside the update-now handler of
     * AskUpdateVersion, just before both store URIs are built from it.
     */
    private static String PACKAGE_NAME;
    // Tokens for bundle key
    public final static String DEFAULT_LIB_CARD_NO = "defaultLibCardNo";

    private FileHelper mFileHelper;
    private TimeHelper mTimeHelper;
    private FragmentHelper mFragmentHelper;
    private SearchHistoryHelper mSearchHistoryHelper;
    private DialogHelper mDialogHelper;
    private NetworkHelper mNetworkHelper;
    private SharedPreferencesHelper mPrefsHelper;
    /**
     * Sign-in parser with two users: onSignInTaskCompleted parses fresh replies with it and
     * CheckLoginAction parses the cached summary file with it, so both must stay in the same XML
     * format. The notification-count and resources callbacks use local parsers that shadow this
     * field.
     */
    private XmlParser mXmlParser;
    /**
     * Created by processRemoveApnToken before its request starts, so it already exists when
     * onRemoveApnTokenTaskCompleted parses the reply.
     */
    private XmlParser mRemoveApnTokenXmlParser;
    private LBMessageXmlParser mLbMessageXmlParser;
    private SignInTask mSignInTask;
    /**
     * Parsed resources reply. onGetResourcesUpdateTaskCompleted assigns it right before
     * processResources reads every value from it, so that order must be kept.
     */
    private GetResourcesUpdateXmlResponse xmlResponse;

    /**
     * True when the global user account holds a non-empty card number. It is set during creation
     * and after a declined removal, and cleared after a confirmed removal. CheckLoginAction
     * branches on it, onResume uses it to decide on a pending re-login, and the message button
     * combines it with the cached card-number file.
     */
    private boolean mIsLoggedIn = false;
    /**
     * Each dialog field holds the most recent dialog of its kind, so onAlertDialogCompleted and
     * dismissDialog can find and close it later. Every new dialog of the same kind overwrites the
     * field.
     */
    private AlertDialog mLoadBalancerErrorDialog;
    private AlertDialog mSignInErrorDialog;
    private AlertDialog mNetworkErrorDialog;
    /**
     * Assigned only when the "performLogout" argument is "Y". onConfirmDialogCompleted acts only
     * when this field is non-null, so a yes either removes the account and a no resumes the normal
     * login check.
     */
    private AlertDialog mRemoveAccountDialog;
    private AlertDialog mPasswordDialog = null;
    private AlertDialog mNonNotifiDialog;
    private AlertDialog mRemoveApnTokenErrorDialog;
    private NavigationMenuFragment g_NavigationMenuFragment;
    protected String TAG = "Home";
    /**
     * Application object, cast in onActivityCreated. It carries the current account, the
     * saved-account store and flags such as firstTime, showOverdueItemsMessage, startForLogin and
     * callFromGCMNotif, which outlive this fragment and steer what each new home screen does.
     */
    private HkplMobileGlob mGlobal;
    private AlertDialog mEmptyDialog;
    private InputMethodManager mInputManager;
    /**
     * prefs is the private "app" store read throughout; appPrefs is the same store, fetched again
     * only in processRemoveApnToken.
     */
    private SharedPreferences appPrefs, prefs;
    private ProgressBar mloadingImage;

    private HttpClient httpClient;
    /**
     * Set by showLoading and cleared by hideLoading; it records whether the spinner has replaced
     * the refresh button.
     */
    private boolean g_loading = false;
    private String lang;

    /**
     * Card number of the most recent processLogin call, also copied into SysParams under "cardNO".
     * The change-password redirect in onSignInTaskCompleted needs it non-empty and shows a sign-in
     * toast otherwise.
     */
    private String mProcessCardNo = "";

    private LinearLayout mSummaryMessageBtn, mSummaryOverdueBtn, mSummaryPickupBtn, mSummaryTotalBalanceBtn, mSummaryCheckedOutBtn;
    private TextView mSummaryLibCardNo;

    /**
     * The host activity stored in onAttach. Nearly every method uses it as context, for views
     * found in the activity layout, and for the activity-level flags targetTag, home and search
     * shown.
     */
    private SlidingActivity mActivityListener;
    private ScreenHelper mScreenHelper;
    private FragmentManager mFragmentManager;
    private TopBarFragment currentTopBar;
    private EditText mSummarySearchText;
    private ImageView mSummarySearchButton;

    private TextView clearSearchHistoryBtn;
    private TextView mSummaryOverdueItemBtn;
    private ImageView mSummaryOverdueItemCloseBtn;

    private TextView mSummaryOverdueValue;
    private TextView mSummaryPickupValue;
    private TextView mSummaryTotalBalanceValue;
    private TextView mSummaryMessageValue;
    private TextView mSummaryCheckedOutValue;
    private TextView mSummaryLastUpdateTimeTextView;

    private RelativeLayout mSummaryContentLayout;
    private RelativeLayout mSummaryOverdueItemMsgLayout;
    private ListView searchHistoryList;

    private LinearLayout mSummaryInfoLayout;
    private LinearLayout linear_layout;
    /**
     * Static, so one list reference is shared by every instance of this fragment. It is the list
     * the adapter displays, and the clear-history handler replaces list and adapter together so
     * item positions keep matching the visible rows.
     */
    private static ArrayList<String> searchHistoryKeywordsList;
    private LinearLayout searchHistoryLayout;
    private ArrayAdapter<String> searchHistoryAdapter;

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private FrameLayout mPagerFrameLayout;
    private LinearLayout mDotsLayout;

    /**
     * Shared by showLoading and processRemoveApnToken; dismissDialog closes whichever progress
     * dialog was opened last.
     */
    private ProgressDialog mProgressDialog;
    private Button g_btn_eResource;
    private ImageButton g_btn_facebook, g_btn_twitter, g_btn_youtube, g_btn_instagram;
    private ScrollView g_scrollView1;
    private TextView top_bar_user;
    private ImageView mRefreshBtn, top_bar_save, btn_user_list;
    private Button home_user_list_button;
    /**
     * Request codes for startActivityForResult. UPDATE_NOTIFICATION_COUNT is used for the user
     * list and the notification list, and onActivityResult acts on it only for RESULT_OK.
     * RELOAD_ACCOUNT is used for the account-summary and change-password screens and triggers
     * RefreshAccount for any result code.
     */
    private static final int UPDATE_NOTIFICATION_COUNT = 100;
    private static final int RELOAD_ACCOUNT = 200;
    private static final int SHOW_RELOGIN = 300;
    /**
     * Connect timeout in milliseconds for VersionCheckingTask. A value of 3000 means a server that
     * does not accept the connection within three seconds makes the task end with an empty string.
     */
    private static final int TIME_OUT_MILLIS = 3000;

    /**
     * Holds the news loaded with code "P" for the pager. updateNewsPager replaces it on each call;
     * the methods that load "L" news use local lists of the same name instead.
     */
    private List<LibraryNews> newsList = new ArrayList<LibraryNews>();
    /**
     * Editor over prefs, committed after each group of writes. It is re-created in
     * onGetNotificationCntTaskCompleted and processResources, while AskUpdateVersion uses a local
     * editor of its own.
     */
    private SharedPreferences.Editor editor;

    public void loadLibNews(){

            // Acts only while the global firstTime flag is set. It loads the news stored under
            // code "L" and opens NewsActivity without animation when that list is non-empty.
            // Parse, IO and date errors are printed and the screen is not shown. The local list
            // shadows the newsList field, so the pager is left untouched.
            if (mGlobal.firstTime) {
                try {
                    NewsHelper helper = new NewsHelper(mActivityListener);
                    List<LibraryNews> newsList = helper.loadCurrentNews("L");
                    if (newsList.size() > 0) {
                        Intent i = new Intent(mActivityListener, NewsActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        mActivityListener.startActivity(i);
                        // Passing 0 for both animations suppresses the transition, matching the
                        // FLAG_ACTIVITY_NO_ANIMATION flag set on the intent.
                        mActivityListener.overridePendingTransition(0, 0);

                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
    }
    /** Returns a new instance of this fragment carrying the given logout flag. */
    public static HomeFragment newInstance(String str) {
        HomeFragment fragment = new HomeFragment();
        Bundle b = new Bundle();
        // onActivityCreated compares this value with "Y" exactly; only that value shows the
        // remove-account confirmation instead of running the normal login check.
        b.putString("performLogout", str);
        fragment.setArguments(b);

        return fragment;
    }

    /**
     * The framework re-creates fragments through a public no-argument constructor, so arguments
     * must go through newInstance rather than through constructor parameters.
     */
    public HomeFragment() {
    }
    /**
     * Stores the host as mActivityListener and calls setHome(true), which onDestroy undoes with
     * setHome(false). A host that is not a SlidingActivity fails the cast, and a new
     * ClassCastException without a message is thrown, so the attach does not complete.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            mActivityListener = (SlidingActivity) activity;
            mActivityListener.setHome(true);
        } catch (ClassCastException e) {
            // The hosting activity doesn't implement the interface, throw exception
            throw new ClassCastException();
        }
    }

    /**
     * Only inflates the layout and looks up views into fields. Listeners, data and colours are
     * applied later in onActivityCreated, which depends on every field set here being non-null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retaining the instance keeps field values across a configuration change while the view
        // hierarchy is inflated again, so the view fields are reassigned on each call.
        this.setRetainInstance(true);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        linear_layout =  (LinearLayout) v.findViewById(R.id.linear_layout);

        mSummaryOverdueItemMsgLayout = (RelativeLayout) v.findViewById(R.id.summary_overdue_msg_layout);
        mSummaryOverdueItemBtn = (TextView) v.findViewById(R.id.summary_overdue_msg_btn);
        mSummaryOverdueItemCloseBtn = (ImageView) v.findViewById(R.id.summary_overdue_msg_close_btn);
        // The accessible label follows the CURRENT_LANG value in SysParams, not the "lang"
        // preference read later. "zh_TW" gives the Chinese label; any other value, including the
        // default "en", gives the English one.
        if("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG","en"))){
            mSummaryOverdueItemCloseBtn.setContentDescription("關閉");
        }else{
            mSummaryOverdueItemCloseBtn.setContentDescription("close");
        }

        mSummarySearchText = (EditText) v.findViewById(R.id.home_search_text);
        mSummarySearchButton = (ImageView) v.findViewById(R.id.home_search_button);
        if("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG","en"))){
            mSummarySearchButton.setContentDescription("搜索");
        }else{
            mSummarySearchButton.setContentDescription("search");
        }
        mSummaryContentLayout = (RelativeLayout) v.findViewById(R.id.summary_content_layout);

        mSummaryInfoLayout = (LinearLayout) v.findViewById(R.id.summary_account_layout);
        mSummaryLibCardNo = (TextView) v.findViewById(R.id.summary_lib_card_no);
        mSummaryOverdueBtn = (LinearLayout) v.findViewById(R.id.summary_overdue_btn);
        mSummaryOverdueValue = (TextView) v.findViewById(R.id.summary_overdue_value);
        mSummaryPickupBtn = (LinearLayout) v.findViewById(R.id.summary_pickup_btn);
        mSummaryPickupValue = (TextView) v.findViewById(R.id.summary_pickup_value);
        mSummaryTotalBalanceBtn = (LinearLayout) v.findViewById(R.id.summary_total_balance_btn);
        mSummaryTotalBalanceValue = (TextView) v.findViewById(R.id.summary_total_balance_value);
        mSummaryMessageBtn = (LinearLayout) v.findViewById(R.id.summary_message_btn);
        mSummaryMessageValue = (TextView) v.findViewById(R.id.summary_message_value);
        mSummaryCheckedOutBtn = (LinearLayout) v.findViewById(R.id.summary_checked_out_btn);
        mSummaryCheckedOutValue = (TextView) v.findViewById(R.id.summary_checked_out_value);
        mSummaryLastUpdateTimeTextView = (TextView) v.findViewById(R.id.summary_last_update_text);
        
        // The pager and the dot row start empty; updateNewsPager fills them once the news list is
        // loaded.
        mPager = (ViewPager) v.findViewById(R.id.summary_pager);
        mPagerFrameLayout = (FrameLayout) v.findViewById(R.id.summary_pager_container);

        mDotsLayout = (LinearLayout) v.findViewById(R.id.summary_news_select_dots);

        // Social media and e-resource buttons
        g_btn_eResource = (Button) v.findViewById(R.id.btn_eResource);
        // These buttons get their click handlers in onActivityCreated, where each one either
        // replaces the right pane or opens an outside link.
        g_btn_youtube = (ImageButton) v.findViewById(R.id.btn_youtube);
        g_btn_facebook = (ImageButton) v.findViewById(R.id.btn_facebook);
        g_btn_twitter = (ImageButton) v.findViewById(R.id.btn_twitter);

        // scroll to top
        g_scrollView1 = (ScrollView) v.findViewById(R.id.scrollView1);

        g_btn_instagram = (ImageButton) v.findViewById(R.id.btn_ig);

        return v;
    }

    private void updateFontSize ()
    {

        // Applies the global font-size offset only when fontSizeDiff is non-zero. The label views
        // are found through the activity rather than the fragment view, which works only after the
        // fragment view is attached to the window; that is why onActivityCreated calls this as its
        // last step.
        if (mGlobal.fontSizeDiff != 0) {

            DisplayUtil du = new DisplayUtil(mActivityListener);
            du.changeFontSize(mSummaryOverdueItemBtn);

            du.changeFontSize(mSummarySearchText);
            du.changeFontSize(mSummaryLibCardNo);
            
            du.changeFontSize((TextView) mActivityListener.findViewById(R.id.summary_overdue_label));
            du.changeFontSize((TextView) mActivityListener.findViewById(R.id.summary_pickup_label));
            du.changeFontSize((TextView) mActivityListener.findViewById(R.id.summary_total_balance_label));
            du.changeFontSize((TextView) mActivityListener.findViewById(R.id.summary_message_label));
            du.changeFontSize((TextView) mActivityListener.findViewById(R.id.summary_checked_out_label));

            du.changeFontSize((TextView) mActivityListener.findViewById(R.id.lbl_eResource));
            du.changeFontSize((TextView) mActivityListener.findViewById(R.id.lbl_youtube));
            du.changeFontSize((TextView) mActivityListener.findViewById(R.id.lbl_facebook));
            du.changeFontSize((TextView) mActivityListener.findViewById(R.id.lbl_twitter));
            du.changeFontSize((TextView) mActivityListener.findViewById(R.id.lbl_ig));

            du.changeFontSize(mSummaryLastUpdateTimeTextView);

        }
    }

    /**
     * Setup runs in a fixed order: language and helpers first, so that later getString calls use
     * the stored language. Then come the top-bar views, search history, listeners and news pager,
     * and finally one of three exclusive paths. A checked exception from the news loading jumps to
     * the catch blocks and skips everything after it in the try.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {

            mPrefsHelper = new SharedPreferencesHelper();
            prefs = mActivityListener.getSharedPreferences("app", Context.MODE_PRIVATE);
            editor = prefs.edit();

            // The "lang" preference defaults to "zh_TW". Switching the resources before any
            // getString call makes every string fetched below, including the language code sent to
            // the server, follow that setting.
            lang = prefs.getString("lang", "zh_TW");
            new LanguageHelper().switchLanguage(getResources(), lang);

            mGlobal = ((HkplMobileGlob)mActivityListener.getApplicationContext());
            g_NavigationMenuFragment = new NavigationMenuFragment();
            mTimeHelper             = new TimeHelper();
            mFileHelper             = new FileHelper();
            mFragmentManager        = mActivityListener.getSupportFragmentManager();
            mFragmentHelper         = new FragmentHelper();

            // The saved search history is read from its cache file and handed to the helper, which
            // then builds the dropdown layout and the keyword list used below.
            mSearchHistoryHelper    = new SearchHistoryHelper(mActivityListener, mFileHelper.readCache(mActivityListener, getString(R.string.searchHistoryCacheFilename)));
            mDialogHelper           = new DialogHelper(this);
            mNetworkHelper          = new NetworkHelper();
            mScreenHelper           = new ScreenHelper();
            top_bar_user = (TextView) mActivityListener.findViewById(R.id.top_bar_user);
            mRefreshBtn = (ImageView) mActivityListener.findViewById(R.id.top_bar_refresh);
            mloadingImage = (ProgressBar) mActivityListener.findViewById(R.id.top_bar_loading);
            btn_user_list = (ImageView) mActivityListener.findViewById(R.id.btn_user_list);
            if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG","en"))){
                btn_user_list.setContentDescription("帳戶");
            }else{
                btn_user_list.setContentDescription("account");
            }

            top_bar_save = (ImageView) mActivityListener.findViewById(R.id.top_bar_save);
            top_bar_save.setVisibility(View.GONE);

            mInputManager           = (InputMethodManager) mActivityListener.getSystemService(Context.INPUT_METHOD_SERVICE);
            mXmlParser              = new SignInXmlParser();

            searchHistoryLayout     = mSearchHistoryHelper.createSearchHistoryLayout(mActivityListener.getApplicationContext());
            searchHistoryList       = mSearchHistoryHelper.getSearchHistoryListView();
            clearSearchHistoryBtn   = mSearchHistoryHelper.getClearSearchHistoryBtn();
            searchHistoryKeywordsList = mSearchHistoryHelper.getSearchHistoryKeywordsList();
            // The adapter wraps the helper's own keyword list, so both show the same entries until
            // the clear-history handler replaces them.
            searchHistoryAdapter = new ArrayAdapter<>(mActivityListener, R.layout.search_history_list_item, searchHistoryKeywordsList);
            searchHistoryList.setAdapter(searchHistoryAdapter);

            // The top bar is another fragment, looked up from the toppane container. Its title is
            // set to the home title and its news badge hidden until the count request answers.
            currentTopBar           = (TopBarFragment) mFragmentManager.findFragmentById(R.id.toppane);
            currentTopBar.changeTitle(getString(R.string.home_title));
            currentTopBar.setLibNewsNotfLayoutVisibility(false);

            // The card number and the five count values are sized from the global size in SP
            // units; updateFontSize adjusts the labels separately at the end of setup.
            mSummaryLibCardNo.setTextSize(TypedValue.COMPLEX_UNIT_SP,HkplMobileGlob.fontSize);
            mSummaryOverdueValue.setTextSize(TypedValue.COMPLEX_UNIT_SP,HkplMobileGlob.fontSize);
            mSummaryPickupValue.setTextSize(TypedValue.COMPLEX_UNIT_SP,HkplMobileGlob.fontSize);
            mSummaryTotalBalanceValue.setTextSize(TypedValue.COMPLEX_UNIT_SP,HkplMobileGlob.fontSize);
            mSummaryMessageValue.setTextSize(TypedValue.COMPLEX_UNIT_SP,HkplMobileGlob.fontSize);
            mSummaryCheckedOutValue.setTextSize(TypedValue.COMPLEX_UNIT_SP,HkplMobileGlob.fontSize);

            // Starts the library-news count request early; onGetNotificationCntTaskCompleted later
            // stores the count and shows or hides the top-bar badge.
            processLibNewsCounter();

            if (mGlobal.MA_UserCnt() == 0) {
                btn_user_list.setVisibility(View.GONE);
            } else {
                btn_user_list.setVisibility(View.VISIBLE);
            }

            // The expiry check reads the last active time before updateNewsPager refreshes it, so
            // an expired session is detected before the timestamp moves forward.
            if(mTimeHelper.checkSessionExpired(mGlobal.lastActiveTime)) {
                mTimeHelper.timeout(mActivityListener);
                Log.d("debug","timeout");
            }

            // The description copies whatever text the card-number view holds at this moment;
            // updateContent later changes the text but not this description.
            mSummaryLibCardNo.setContentDescription(mSummaryLibCardNo.getText().toString());

            mSummaryLibCardNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With no saved accounts there is no user list to open, so a tap does nothing.
                    if(mGlobal.MA_UserCnt() == 0){
                        return;
                    }

                    Intent i = new Intent(mActivityListener, UserListActivity.class);
                    Bundle b = new Bundle();
                    b.putBoolean(FRAGMENT_HOME, true);
                    i.putExtras(b);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // Started from the fragment rather than the activity so the result reaches
                    // this fragment's onActivityResult. On RESULT_OK that method refreshes the
                    // message count and the stored display name.
                    startActivityForResult(i, UPDATE_NOTIFICATION_COUNT);
                    mActivityListener.overridePendingTransition(0, 0);
                }
            });

            // General Events Handler ================================================================================================================================
            mSummaryOverdueItemBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the checkouts page with overdue highlighting. The global banner flag
                    // is cleared first, so the banner stays hidden when the home screen is built
                    // again.
                    Bundle b = new Bundle();
                    b.putBoolean("highlightOverdue", true);
                    Fragment fragment = new CheckoutsMainFragment();
                    fragment.setArguments(b);
                    mGlobal.showOverdueItemsMessage = false;
                    // The back stack is emptied before the right pane is replaced, and targetTag
                    // on the activity records which page now occupies it.
                    mFragmentHelper.removeAllBackStack(mFragmentManager);
                    mFragmentManager.beginTransaction()
                            .replace(R.id.rightpane, fragment, "CHECKOUT_TAG")
                            .commit();
                    mActivityListener.targetTag = "CHECKOUT_TAG";
                }
            });

            mSummaryOverdueItemCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideOverdueItemMsg();
                }
            });

            // Search Event Handlers =================================================================================================================================

            mSummarySearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Both DONE and NEXT start a search with the current text. Returning false
                    // leaves the event unconsumed, so the editor's default action for that key
                    // still runs.
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT ) {
                        startSearch(mSummarySearchText.getText().toString());
                    }
                    return false;
                }
            });
            // Sets the label the keyboard shows for its action key; the listener above handles the
            // key itself.
            mSummarySearchText.setImeActionLabel("Done",EditorInfo.IME_ACTION_UNSPECIFIED);
            mSummarySearchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Keeps the activity's search flag and the history dropdown in step with
                    // focus. Gaining focus shows the history only if it is hidden, and losing
                    // focus hides it only if it is shown, so neither call runs twice in a row.
                    if (hasFocus) {
                        mActivityListener.setIsSearchShown(true);
                    } else {
                        mActivityListener.setIsSearchShown(false);
                    }

                    if (!hasFocus && mSearchHistoryHelper.getIsSearchHistoryShown()) {
                        mSearchHistoryHelper.hideSearchHistory(mInputManager, mSummarySearchText, mSummaryContentLayout, searchHistoryLayout);
                    } else if (hasFocus && !mSearchHistoryHelper.getIsSearchHistoryShown()) {
                        mSearchHistoryHelper.showSearchHistory(mSummaryContentLayout, searchHistoryLayout);
                    }
                }
            });

            // Keyword History Event Handler ==========================================================================================================================

            searchHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes into the field list, which stays the same list as the
                    // adapter's data because the clear handler replaces both together.
                    String keywords = searchHistoryKeywordsList.get(position);
                    startSearch(keywords);
                }
            });

            clearSearchHistoryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The helper clears the history using the activity, the content layout and the
                    // dropdown layout. A fresh list and a new adapter are then fetched from it, so
                    // the view reflects the helper's new state.
                    mSearchHistoryHelper.clearSearchHistory(mActivityListener, mSummaryContentLayout, searchHistoryLayout);
                    searchHistoryKeywordsList = mSearchHistoryHelper.getSearchHistoryKeywordsList();
                    searchHistoryAdapter = new ArrayAdapter<>(mActivityListener, R.layout.search_history_list_item, searchHistoryKeywordsList);
                    searchHistoryList.setAdapter(searchHistoryAdapter);
                }
            });

            mSummarySearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSearch(mSummarySearchText.getText().toString());
                }
            });

            // Highlight Button Event Listener =======================================================================================================================
            mSummaryOverdueBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A count text of exactly "0" shows an explanatory dialog instead of
                    // navigating. Any other text opens the checkouts page with overdue
                    // highlighting and switches the top bar to a back button.
                    if (!mSummaryOverdueValue.getText().equals("0")) {
                        Bundle b = new Bundle();
                        b.putBoolean("highlightOverdue", true);
                        Fragment fragment = new CheckoutsMainFragment();
                        fragment.setArguments(b);
                        mFragmentHelper.removeAllBackStack(mFragmentManager);
                        mFragmentManager.beginTransaction()
                                .replace(R.id.rightpane, fragment, "CHECKOUT_TAG")
                                .commit();
                        mActivityListener.targetTag = "CHECKOUT_TAG";
                        currentTopBar.hideMenuShowBack(true);
                    } else {
                        mEmptyDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_overdue_item), getString(R.string.ok));
                        mEmptyDialog.show();
                        TextView textView = (TextView) mEmptyDialog.findViewById(android.R.id.message);
                        float px = getResources().getDisplayMetrics().density;
                        // Converts a pixel dimension back to density-independent units for
                        // setTextSize. With cust_font_size_mid at 16dp on a 2.0-density screen,
                        // getDimension gives 32.0, the int cast keeps 32, and 32 / 2.0 gives 16,
                        // applied as 16sp. The dialog's views only exist after show(), which is
                        // why the resizing follows it.
                        float textSize = (int)getResources().getDimension(R.dimen.cust_font_size_mid) / px;
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                        Button button = (Button) mEmptyDialog.findViewById(android.R.id.button1);
                        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    }
                }
            });

            mSummaryPickupBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same zero check as the overdue button, applied to pickups; a
                    // non-zero count opens the reservations page in the right pane.
                    if (!mSummaryPickupValue.getText().equals("0")) {
                        mFragmentHelper.removeAllBackStack(mFragmentManager);
                        mFragmentManager.beginTransaction()
                                .replace(R.id.rightpane, new ReservationsMainFragment(), "RESERVATION_TAG")
                                .commit();
                        mActivityListener.targetTag = "RESERVATION_TAG";
                        currentTopBar.hideMenuShowBack(true);
                    } else {
                        mEmptyDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_pickup_item), getString(R.string.ok));
                        mEmptyDialog.show();
                        TextView textView = (TextView)mEmptyDialog.findViewById(android.R.id.message);
                        float px = getResources().getDisplayMetrics().density;
                        float textSize = (int)getResources().getDimension(R.dimen.cust_font_size_mid) / px;
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                        Button button = (Button) mEmptyDialog.findViewById(android.R.id.button1);
                        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    }
                }
            });

            mSummaryTotalBalanceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Parses the balance that updateContent writes as "$" plus the server value.
                    // "$1,234.50" loses its first character to become "1,234.50", loses its commas
                    // to become "1234.50" and parses as 1234.5, which is above zero and opens the
                    // account page. "$0.00" parses as 0 and shows the no-balance dialog.
                    if (Float.parseFloat(mSummaryTotalBalanceValue.getText().toString().substring(1).replace(",", "")) > 0 ) {
                        mFragmentHelper.removeAllBackStack(mFragmentManager);
                        mFragmentManager.beginTransaction()
                                .replace(R.id.rightpane, new AccountFragment(), "ACCOUNT_TAG")
                                .commit();
                        mActivityListener.targetTag = "ACCOUNT_TAG";
                        currentTopBar.hideMenuShowBack(true);
                    } else {
                        mEmptyDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_outstand_balance), getString(R.string.ok));
                        mEmptyDialog.show();
                        TextView textView = (TextView)mEmptyDialog.findViewById(android.R.id.message);
                        float px = getResources().getDisplayMetrics().density;
                        float textSize = (int)getResources().getDimension(R.dimen.cust_font_size_mid) / px;
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                        Button button = (Button) mEmptyDialog.findViewById(android.R.id.button1);
                        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    }
                }
            });

            mSummaryMessageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the user is logged in but the cached card-number file is empty, an
                    // information dialog is shown. In every other case the notification list opens
                    // for a result, which refreshes the count on RESULT_OK.
                    if (mIsLoggedIn && mFileHelper.readCache(mActivityListener, getString(R.string.app_usr_lib_no)).equals("")) {
                        mNonNotifiDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.notification_empty_msg), getString(R.string.button_ok_label));
                        mNonNotifiDialog.show();
                        TextView textView = (TextView) mNonNotifiDialog.findViewById(android.R.id.message);
                        float px = getResources().getDisplayMetrics().density;
                        float textSize = (int)getResources().getDimension(R.dimen.cust_font_size_mid) / px;
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                        Button button = (Button) mNonNotifiDialog.findViewById(android.R.id.button1);
                        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    } else {
                        Intent i = new Intent(mActivityListener, NotificationListActivity.class);
                        Bundle b = new Bundle();
                        b.putBoolean(FRAGMENT_HOME, true);
                        i.putExtras(b);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivityForResult(i, UPDATE_NOTIFICATION_COUNT);

                        mActivityListener.overridePendingTransition(0, 0);
                    }
                }
            });

            mSummaryCheckedOutBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checked-out count follows the overdue rule: "0" shows a dialog, and
                    // anything else opens checkouts with overdue highlighting.
                    if (!mSummaryCheckedOutValue.getText().equals("0")) {
                        Bundle b = new Bundle();
                        b.putBoolean("highlightOverdue", true);
                        Fragment fragment = new CheckoutsMainFragment();
                        fragment.setArguments(b);
                        mFragmentHelper.removeAllBackStack(mFragmentManager);
                        mFragmentManager.beginTransaction()
                                .replace(R.id.rightpane, fragment, "CHECKOUT_TAG")
                                .commit();
                        mActivityListener.targetTag = "CHECKOUT_TAG";
                        currentTopBar.hideMenuShowBack(true);
                    } else {
                        mEmptyDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_checked_out_item), getString(R.string.ok));
                        mEmptyDialog.show();
                        TextView textView = (TextView)mEmptyDialog.findViewById(android.R.id.message);
                        float px = getResources().getDisplayMetrics().density;
                        float textSize = (int)getResources().getDimension(R.dimen.cust_font_size_mid) / px;
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                        Button button = (Button) mEmptyDialog.findViewById(android.R.id.button1);
                        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    }
                }
            });

            mRefreshBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refresh first re-runs sign-in for the current or cached account, then starts
                    // the resources-update request whose callback rebuilds the news pager.
                    RefreshAccount();
                    // refresh library news after updating the account
                    initNewsResources();

                }
            });

            //============================================================================================================================================================================
            g_btn_twitter.setOnClickListener(new View.OnClickListener() {
                public void onClick(View p1) {

                    // The package check chooses between the web profile and the app's own scheme
                    // link; both are opened with ACTION_VIEW intents.
                    if (!CF.isPackageInstalled("com.twitter.android", getContext().getPackageManager()))
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/HKPLgovhk")));
                    else
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=HKPLgovhk")));
                }
                ;
            });

            // Shows the e-resource page in the right pane after emptying the back stack, using the
            // same replacement pattern as the summary buttons.
            g_btn_eResource.setOnClickListener(new View.OnClickListener() {
                public void onClick(View p1) {

                    EResourceFragment tmp = new EResourceFragment();
                    mFragmentHelper.removeAllBackStack(mFragmentManager);
                    mFragmentManager.beginTransaction()
                            .replace(R.id.rightpane, tmp, "E_RESOURCE_TAG")
                            .commit();
                    mActivityListener.targetTag = "E_RESOURCE_TAG";
                }
                ;
            });

            g_btn_instagram.setOnClickListener(new View.OnClickListener() {
                public void onClick(View p1) {
                    // The link is opened with ACTION_VIEW, so whichever installed app handles it
                    // receives the request.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/readingisjoyful")));
                }
                ;
            });

            g_btn_youtube.setOnClickListener(new View.OnClickListener() {
                public void onClick(View p1) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/user/hkplgovhkchannel")));
                }
                ;
            });

            g_btn_facebook.setOnClickListener(new View.OnClickListener() {

                public void onClick(View p1) {

                    if (!CF.isPackageInstalled("com.facebook.katana", getContext().getPackageManager()))
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/readingisjoyful")));
                    else
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/readingisjoyful")));
                }
                ;
            });

            // Loading news can throw. A failure here skips the rest of the try block, including
            // the login check and the orientation unlock, and execution continues after the
            // catches.
            updateNewsPager();

            // Handles the privacy-policy flag "PP_Checked". With no saved accounts, an empty value
            // becomes "Y" and setup continues. With saved accounts, an empty value is stored as
            // "N"; both empty and "N" open the account-summary screen for a RELOAD_ACCOUNT result
            // and return at once. Only "Y" lets setup continue.
            String ppChangeChecked = prefs.getString("PP_Checked", "");
            if (mGlobal.MA_UserCnt() == 0) {
                if ("".equals(ppChangeChecked)){
                    editor.putString("PP_Checked", "Y");
                    editor.commit();
                }
            }
            else if ("".equals(ppChangeChecked) || "N".equals(ppChangeChecked)) {
                if ("".equals(ppChangeChecked)) {
                    editor.putString("PP_Checked", "N");
                    editor.commit();
                }
                Intent i = new Intent(mActivityListener, AccountSummaryActivity.class);
                Bundle b = new Bundle();
                b.putBoolean(FRAGMENT_HOME, true);
                i.putExtras(b);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(i, RELOAD_ACCOUNT);
                mActivityListener.overridePendingTransition(0, 0);
                // This return leaves the whole method, so the receiver registration and the font
                // update after the try are skipped on this path; onResume registers the receiver
                // again.
                return;
            }

            // get regId from shared preferences
            String regId = prefs.getString("registration_id", "");

            // Opens the notification list when the app was started from a push notification, a
            // registration id is stored and a card number is cached. The global flag is cleared
            // only when the screen actually opens.
            if(mGlobal.callFromGCMNotif && !regId.equals("")){

                if (!mFileHelper.readCache(mActivityListener, getString(R.string.app_usr_lib_no)).equals("")) {
                    Intent i = new Intent(mActivityListener, NotificationListActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                    mGlobal.callFromGCMNotif = false;
                    mActivityListener.overridePendingTransition(0, 0);
                }
            }

            // Performs the same first-time news check as loadLibNews, without suppressing the
            // transition animation.
            if (mGlobal.firstTime) {
                try {
                    NewsHelper helper = new NewsHelper(mActivityListener);
                    List<LibraryNews> newsList = helper.loadCurrentNews("L");
                    if (newsList.size() > 0) {
                        Intent i = new Intent(mActivityListener, NewsActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        mActivityListener.startActivity(i);
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

            String tmpTime = prefs.getString("LAST_VERSION_UPDATE", "");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date currentTime = new Date();

            // getArguments() can be null for an instance made with the empty constructor; in that
            // case the flag stays empty and the normal path runs.
            Bundle bundle = getArguments();
            String str_performLogout = "";
            if (bundle != null && bundle.containsKey("performLogout")) {
                str_performLogout = getArguments().getString("performLogout");
            }

            if(str_performLogout.equals("Y")){
                // The confirmation wording depends on the saved accounts: one text when at least
                // one is saved, another for the single-account case.
                if (mGlobal.MA_UserCnt() > 0) {
                    mRemoveAccountDialog = mDialogHelper.confirmDialog(mActivityListener, "", getString(R.string.manage_account_confirm_remove_acc_label), getString(R.string.manage_account_confirm_remove_acc_yes_btn), getString(R.string.manage_account_confirm_remove_acc_no_btn));
                } else {
                    mRemoveAccountDialog = mDialogHelper.confirmDialog(mActivityListener, "", getString(R.string.manage_account_confirm_remove_single_acc_label), getString(R.string.manage_account_confirm_remove_acc_yes_btn), getString(R.string.manage_account_confirm_remove_acc_no_btn));
                }
                    // The dialog is shown before its message and both buttons are looked up,
                    // because their views exist only after show(). All three get the same SP size.
                    mRemoveAccountDialog.show();

                    TextView textView = (TextView) mRemoveAccountDialog.findViewById(android.R.id.message);
                    Button button1 = (Button) mRemoveAccountDialog.findViewById(android.R.id.button1);
                    Button button2 = (Button) mRemoveAccountDialog.findViewById(android.R.id.button2);
                    float px = getResources().getDisplayMetrics().density;
                    float textSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / px;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    button1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    button2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
            else {
                // On the normal path, login state comes from whether the global account holds a
                // card number. The overdue banner follows the global flag, and then
                // CheckLoginAction chooses between cached and fresh data.
                if (!mGlobal.mUserAccount.getmLibCardNo().equals("")) {
                    mIsLoggedIn = true;
                } else {
                    mIsLoggedIn = false;
                }
                if (mGlobal.showOverdueItemsMessage) {
                    mSummaryOverdueItemMsgLayout.setVisibility(View.VISIBLE);
                } else {
                    mSummaryOverdueItemMsgLayout.setVisibility(View.GONE);
                }
                CheckLoginAction();
            }
            // Releases any orientation lock; processLogin locks it again if CheckLoginAction
            // starts a request.
            mScreenHelper.unlockOrientation(mActivityListener);
            g_scrollView1.fullScroll(ScrollView.FOCUS_UP);

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Registers for count broadcasts. onPause unregisters and onResume registers again, so the
        // receiver is active only while the fragment is resumed or running this setup.
        LocalBroadcastManager.getInstance(mActivityListener).registerReceiver(mMessageReceiver, new IntentFilter("receivedNotificationCountUpdate"));

        updateFontSize();
    }


    /**
     * Rebuilds the news pager from the news stored under code "P". It creates a new adapter, adds
     * one dot per item with the first marked selected, and installs a listener that moves the
     * selection. It also refreshes the global last-active time. It runs during creation and after
     * each resources update, so each call clears the old dots first.
     */
    private void updateNewsPager() throws XmlPullParserException, IOException, ParseException {


        NewsHelper newsHelper = new NewsHelper(mActivityListener);
        mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();
        newsList = newsHelper.loadCurrentNews("P");
        Log.e(TAG,"updateNewsPager-newsList: "+newsList.size());
        // getFragmentManager() is the manager this fragment belongs to, so the news pages are
        // added beside the other fragments in that manager rather than as children of this one.
        mPagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager(), newsList, getString(R.string.language_code));
        mPager.setAdapter(mPagerAdapter);

        //Bottom select dot
        mDotsLayout.removeAllViews();
        // Each dot is tagged "news" plus its index, such as "news0" and "news1". Both language
        // descriptions are stored in SysParams under keys built from the same index, such as
        // "contentDescTc0" and "contentDescEn0".
        for (LibraryNews news_item : newsList){

            ImageView imageView = new ImageView(mActivityListener);

            int index = newsList.indexOf(news_item);

            if (index == 0){
                imageView.setImageResource(R.drawable.news_dot_selected);
            }
            else {
                imageView.setImageResource(R.drawable.news_dot);
            }

            imageView.setTag("news"+Integer.toString(index));
            // Padding is in pixels: 10 on the left and right, 2 on the top and bottom.
            imageView.setPadding(10, 2, 10, 2);
            SysParams.getInstance().setString("contentDescTc"+index, news_item.getDESC_TC());
            SysParams.getInstance().setString("contentDescEn"+index,news_item.getDESC_EN());

            mDotsLayout.addView(imageView);
        }

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0){}
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2){}
            // Marks only the dot at the selected position. With three dots and position 1,
            // children 0 and 2 get the plain dot and child 1 gets the selected one. The dot count
            // matches the page count because both come from the same list.
            @Override
            public void onPageSelected(int pos){

                for (int i = 0; i < mDotsLayout.getChildCount(); i++) {

                    if (i == pos){
                        ImageView iv = (ImageView) mDotsLayout.getChildAt(i);
                        iv.setImageResource(R.drawable.news_dot_selected);

                    }
                    else {
                        ImageView iv = (ImageView) mDotsLayout.getChildAt(i);
                        iv.setImageResource(R.drawable.news_dot);
                    }
                }
            }
        });

    }


    /**
     * Public method that runs a setup sequence close to onActivityCreated. It differs in four
     * ways: the refresh button runs the sign-in inline, dots are appended without clearing, the
     * stored version-update date is parsed, and there is no privacy-policy or removal-confirmation
     * branch. It calls super.onActivityCreated itself and registers the count receiver at its end.
     */
    public void onActivityCreated_20180403(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {

            mPrefsHelper = new SharedPreferencesHelper();
            prefs = mActivityListener.getSharedPreferences("app", Context.MODE_PRIVATE);
            editor = prefs.edit();

            lang = prefs.getString("lang", "zh_TW");
            new LanguageHelper().switchLanguage(getResources(), lang);

            mGlobal = ((HkplMobileGlob)mActivityListener.getApplicationContext());

            mTimeHelper             = new TimeHelper();
            mFileHelper             = new FileHelper();
            mFragmentManager        = mActivityListener.getSupportFragmentManager();
            mFragmentHelper         = new FragmentHelper();
            mSearchHistoryHelper    = new SearchHistoryHelper(mActivityListener, mFileHelper.readCache(mActivityListener, getString(R.string.searchHistoryCacheFilename)));
            mDialogHelper           = new DialogHelper(this);
            mNetworkHelper          = new NetworkHelper();
            mScreenHelper           = new ScreenHelper();
            top_bar_user = (TextView) mActivityListener.findViewById(R.id.top_bar_user);
            mRefreshBtn = (ImageView) mActivityListener.findViewById(R.id.top_bar_refresh);
            mloadingImage = (ProgressBar) mActivityListener.findViewById(R.id.top_bar_loading);
            btn_user_list = (ImageView) mActivityListener.findViewById(R.id.btn_user_list);

            top_bar_save = (ImageView) mActivityListener.findViewById(R.id.top_bar_save);
            top_bar_save.setVisibility(View.GONE);

            mInputManager           = (InputMethodManager) mActivityListener.getSystemService(Context.INPUT_METHOD_SERVICE);
            mXmlParser              = new SignInXmlParser();

            searchHistoryLayout     = mSearchHistoryHelper.createSearchHistoryLayout(mActivityListener.getApplicationContext());
            searchHistoryList       = mSearchHistoryHelper.getSearchHistoryListView();
            clearSearchHistoryBtn   = mSearchHistoryHelper.getClearSearchHistoryBtn();
            searchHistoryKeywordsList = mSearchHistoryHelper.getSearchHistoryKeywordsList();
            searchHistoryAdapter = new ArrayAdapter<>(mActivityListener, R.layout.search_history_list_item, searchHistoryKeywordsList);
            searchHistoryList.setAdapter(searchHistoryAdapter);

            currentTopBar           = (TopBarFragment) mFragmentManager.findFragmentById(R.id.toppane);
            currentTopBar.changeTitle(getString(R.string.home_title));
            currentTopBar.setLibNewsNotfLayoutVisibility(false);

            mSummaryLibCardNo.setTextSize(TypedValue.COMPLEX_UNIT_SP,HkplMobileGlob.fontSize);
            mSummaryOverdueValue.setTextSize(TypedValue.COMPLEX_UNIT_SP,HkplMobileGlob.fontSize);
            mSummaryPickupValue.setTextSize(TypedValue.COMPLEX_UNIT_SP,HkplMobileGlob.fontSize);
            mSummaryTotalBalanceValue.setTextSize(TypedValue.COMPLEX_UNIT_SP,HkplMobileGlob.fontSize);
            mSummaryMessageValue.setTextSize(TypedValue.COMPLEX_UNIT_SP,HkplMobileGlob.fontSize);
            mSummaryCheckedOutValue.setTextSize(TypedValue.COMPLEX_UNIT_SP,HkplMobileGlob.fontSize);

            // One NewsHelper instance serves both the pager news ("P") and the first-time news
            // check ("L") further down.
            NewsHelper newsHelper = new NewsHelper(mActivityListener);

            processLibNewsCounter();

            if (mGlobal.MA_UserCnt() == 0) {
                btn_user_list.setVisibility(View.GONE);
            } else {
                btn_user_list.setVisibility(View.VISIBLE);
            }

            if(mTimeHelper.checkSessionExpired(mGlobal.lastActiveTime)) {
                mTimeHelper.timeout(mActivityListener);
                Log.d("debug","timeout");
            }

            Bundle bundle = getArguments();
            String str_performLogout = "";
            if (bundle != null && bundle.containsKey("performLogout")) {
                str_performLogout = getArguments().getString("performLogout");
            }

            if (!mGlobal.mUserAccount.getmLibCardNo().equals("")) {
               mIsLoggedIn = true;
            } else {
                mIsLoggedIn = false;
            }

            if (mGlobal.showOverdueItemsMessage) {
               mSummaryOverdueItemMsgLayout.setVisibility(View.VISIBLE);
            } else {
                mSummaryOverdueItemMsgLayout.setVisibility(View.GONE);
            }

            mSummaryLibCardNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(mGlobal.MA_UserCnt() == 0){
                        return;
                    }

                    Intent i = new Intent(mActivityListener, UserListActivity.class);
                    Bundle b = new Bundle();
                    b.putBoolean(FRAGMENT_HOME, true);
                    i.putExtras(b);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivityForResult(i, UPDATE_NOTIFICATION_COUNT);
                    mActivityListener.overridePendingTransition(0, 0);
                }
            });

            // General Events Handler ================================================================================================================================
            mSummaryOverdueItemBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    b.putBoolean("highlightOverdue", true);
                    Fragment fragment = new CheckoutsMainFragment();
                    fragment.setArguments(b);
                    mGlobal.showOverdueItemsMessage = false;
                    mFragmentHelper.removeAllBackStack(mFragmentManager);
                    mFragmentManager.beginTransaction()
                            .replace(R.id.rightpane, fragment, "CHECKOUT_TAG")
                            .commit();
                    mActivityListener.targetTag = "CHECKOUT_TAG";
                }
            });

            mSummaryOverdueItemCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideOverdueItemMsg();
                }
            });

            // Search Event Handlers =================================================================================================================================

            mSummarySearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT ) {
                        startSearch(mSummarySearchText.getText().toString());
                    }
                    return false;
                }
            });
            mSummarySearchText.setImeActionLabel("Done",EditorInfo.IME_ACTION_UNSPECIFIED);

            mSummarySearchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        mActivityListener.setIsSearchShown(true);
                    } else {
                        mActivityListener.setIsSearchShown(false);
                    }

                    if (!hasFocus && mSearchHistoryHelper.getIsSearchHistoryShown()) {
                        mSearchHistoryHelper.hideSearchHistory(mInputManager, mSummarySearchText, mSummaryContentLayout, searchHistoryLayout);
                    } else if (hasFocus && !mSearchHistoryHelper.getIsSearchHistoryShown()) {
                        mSearchHistoryHelper.showSearchHistory(mSummaryContentLayout, searchHistoryLayout);
                    }
                }
            });

            // Keyword History Event Handler ==========================================================================================================================

            searchHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String keywords = searchHistoryKeywordsList.get(position);
                    startSearch(keywords);
                }
            });

            clearSearchHistoryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchHistoryHelper.clearSearchHistory(mActivityListener, mSummaryContentLayout, searchHistoryLayout);
                    searchHistoryKeywordsList = mSearchHistoryHelper.getSearchHistoryKeywordsList();
                    searchHistoryAdapter = new ArrayAdapter<>(mActivityListener, R.layout.search_history_list_item, searchHistoryKeywordsList);
                    searchHistoryList.setAdapter(searchHistoryAdapter);
                }
            });

            mSummarySearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSearch(mSummarySearchText.getText().toString());
                }
            });

            // Highlight Button Event Listener =======================================================================================================================
            mSummaryOverdueBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mSummaryOverdueValue.getText().equals("0")) {
                        Bundle b = new Bundle();
                        b.putBoolean("highlightOverdue", true);
                        Fragment fragment = new CheckoutsMainFragment();
                        fragment.setArguments(b);
                        mFragmentHelper.removeAllBackStack(mFragmentManager);
                        mFragmentManager.beginTransaction()
                                .replace(R.id.rightpane, fragment, "CHECKOUT_TAG")
                                .commit();
                        mActivityListener.targetTag = "CHECKOUT_TAG";
                        ((TopBarFragment) mActivityListener.getSupportFragmentManager().findFragmentById(R.id.toppane)).hideMenuShowBack(true);
                    } else {
                        mEmptyDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_overdue_item), getString(R.string.ok));
                        mEmptyDialog.show();
                        TextView textView = (TextView) mEmptyDialog.findViewById(android.R.id.message);
                        float px = getResources().getDisplayMetrics().density;
                        float textSize = (int)getResources().getDimension(R.dimen.cust_font_size_mid) / px;
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                        Button button = (Button) mEmptyDialog.findViewById(android.R.id.button1);
                        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    }
                }
            });

            mSummaryPickupBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mSummaryPickupValue.getText().equals("0")) {
                        mFragmentHelper.removeAllBackStack(mFragmentManager);
                        mFragmentManager.beginTransaction()
                                .replace(R.id.rightpane, new ReservationsMainFragment(), "RESERVATION_TAG")
                                .commit();
                        mActivityListener.targetTag = "RESERVATION_TAG";
                        currentTopBar.hideMenuShowBack(true);
                    } else {
                        mEmptyDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_pickup_item), getString(R.string.ok));
                        mEmptyDialog.show();
                        TextView textView = (TextView)mEmptyDialog.findViewById(android.R.id.message);
                        float px = getResources().getDisplayMetrics().density;
                        float textSize = (int)getResources().getDimension(R.dimen.cust_font_size_mid) / px;
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                        Button button = (Button) mEmptyDialog.findViewById(android.R.id.button1);
                        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    }
                }
            });

            mSummaryTotalBalanceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Float.parseFloat(mSummaryTotalBalanceValue.getText().toString().substring(1).replace(",", "")) > 0 ) {
                        mFragmentHelper.removeAllBackStack(mFragmentManager);
                        mFragmentManager.beginTransaction()
                                .replace(R.id.rightpane, new AccountFragment(), "ACCOUNT_TAG")
                                .commit();
                        mActivityListener.targetTag = "ACCOUNT_TAG";
                        currentTopBar.hideMenuShowBack(true);
                    } else {
                        mEmptyDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_outstand_balance), getString(R.string.ok));
                        mEmptyDialog.show();
                        TextView textView = (TextView)mEmptyDialog.findViewById(android.R.id.message);
                        float px = getResources().getDisplayMetrics().density;
                        float textSize = (int)getResources().getDimension(R.dimen.cust_font_size_mid) / px;
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                        Button button = (Button) mEmptyDialog.findViewById(android.R.id.button1);
                        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    }
                }
            });

            mSummaryMessageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsLoggedIn && mFileHelper.readCache(mActivityListener, getString(R.string.app_usr_lib_no)).equals("")) {
                        mNonNotifiDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.notification_empty_msg), getString(R.string.button_ok_label));
                        mNonNotifiDialog.show();
                        TextView textView = (TextView) mNonNotifiDialog.findViewById(android.R.id.message);
                        float px = getResources().getDisplayMetrics().density;
                        float textSize = (int)getResources().getDimension(R.dimen.cust_font_size_mid) / px;
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                        Button button = (Button) mNonNotifiDialog.findViewById(android.R.id.button1);
                        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    } else {
                        Intent i = new Intent(mActivityListener, NotificationListActivity.class);
                        Bundle b = new Bundle();
                        b.putBoolean(FRAGMENT_HOME, true);
                        i.putExtras(b);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivityForResult(i, UPDATE_NOTIFICATION_COUNT);
                        mActivityListener.overridePendingTransition(0, 0);
                    }
                }
            });

            mSummaryCheckedOutBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mSummaryCheckedOutValue.getText().equals("0")) {
                        Bundle b = new Bundle();
                        b.putBoolean("highlightOverdue", true);
                        Fragment fragment = new CheckoutsMainFragment();
                        fragment.setArguments(b);
                        mFragmentHelper.removeAllBackStack(mFragmentManager);
                        mFragmentManager.beginTransaction()
                                .replace(R.id.rightpane, fragment, "CHECKOUT_TAG")
                                .commit();
                        mActivityListener.targetTag = "CHECKOUT_TAG";
                        currentTopBar.hideMenuShowBack(true);
                    } else {
                        mEmptyDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_checked_out_item), getString(R.string.ok));
                        mEmptyDialog.show();
                        TextView textView = (TextView)mEmptyDialog.findViewById(android.R.id.message);
                        float px = getResources().getDisplayMetrics().density;
                        float textSize = (int)getResources().getDimension(R.dimen.cust_font_size_mid) / px;
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                        Button button = (Button) mEmptyDialog.findViewById(android.R.id.button1);
                        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    }
                }
            });

            mRefreshBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With a connection, refresh re-signs the current account with flags "N" and
                    // "Y". With no current account, it uses the cached card number and the
                    // passcode stored under "tmp_key" with flags "Y" and "Y". Offline it shows the
                    // connection dialog, the same steps RefreshAccount takes.
                    if(mNetworkHelper.isNetworkConnected(mActivityListener)) {

                        if(!mGlobal.mUserAccount.getmLibCardNo().equals("")) {

                            processLogin(mGlobal.mUserAccount.getmLibCardNo(), mGlobal.mUserAccount.getmEncryptedPassword(), "N", "Y");

                        }else {
                            String encryptedPasscode = mActivityListener.getApplicationContext().getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE).getString("tmp_key", "");
                            String gLibCardNo = mFileHelper.readCache(mActivityListener, getString(R.string.app_usr_lib_no));
                            processLogin(gLibCardNo, encryptedPasscode, "Y", "Y");
                        }
                    } else {
                        mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
                        mNetworkErrorDialog.show();
                    }
                }
            });

            //============================================================================================================================================================================


            mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();
            // Loads the pager news and installs the adapter the same way updateNewsPager does.
            newsList = newsHelper.loadCurrentNews("P");
            mPagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager(), newsList, getString(R.string.language_code));
            mPager.setAdapter(mPagerAdapter);

            //Bottom select dot
            for (LibraryNews news_item : newsList){

                // Dots are added to whatever the row already holds; this method does not clear
                // mDotsLayout first.
                ImageView imageView = new ImageView(mActivityListener);

                int index = newsList.indexOf(news_item);
                if (index == 0){
                    imageView.setImageResource(R.drawable.news_dot_selected);
                }
                else {
                    imageView.setImageResource(R.drawable.news_dot);
                }

                imageView.setTag("news"+Integer.toString(index));
                imageView.setPadding(10, 2, 10, 2);
                mDotsLayout.addView(imageView);
            }

            mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int arg0){}
                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2){}
                @Override
                public void onPageSelected(int pos){

                    for (int i = 0; i < mDotsLayout.getChildCount(); i++) {

                        if (i == pos){
                            ImageView iv = (ImageView) mDotsLayout.getChildAt(i);
                            iv.setImageResource(R.drawable.news_dot_selected);

                        }
                        else {
                            ImageView iv = (ImageView) mDotsLayout.getChildAt(i);
                            iv.setImageResource(R.drawable.news_dot);
                        }
                    }
                }
                });

            // get regId from shared preferences
            String regId = prefs.getString("registration_id", "");

            if(mGlobal.callFromGCMNotif && !regId.equals("")){

                if (!mFileHelper.readCache(mActivityListener, getString(R.string.app_usr_lib_no)).equals("")) {
                    Intent i = new Intent(mActivityListener, NotificationListActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                    mGlobal.callFromGCMNotif = false;
                    mActivityListener.overridePendingTransition(0, 0);
                }
            }

            if (mGlobal.firstTime) {
                try {
                    List<LibraryNews> newsList = newsHelper.loadCurrentNews("L");
                    if (newsList.size() > 0) {
                        Intent i = new Intent(mActivityListener, NewsActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        mActivityListener.startActivity(i);
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

            String tmpTime = prefs.getString("LAST_VERSION_UPDATE", "");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date currentTime = new Date();
            // With no stored value, the empty string fails to parse and the ParseException is
            // printed; the parsed date is kept only in a local variable.
            try {
                Date savedtime = dateFormat.parse(tmpTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The login check runs whenever setup gets this far, because this method has no branch
            // on the logout argument.
            CheckLoginAction();

            mScreenHelper.unlockOrientation(mActivityListener);

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        LocalBroadcastManager.getInstance(mActivityListener).registerReceiver(mMessageReceiver, new IntentFilter("receivedNotificationCountUpdate"));
    }

    /**
     * Starts the resources-update request whose reply reaches onGetResourcesUpdateTaskCompleted.
     * It sends the stored update dates for news, library info and map (each defaulting to
     * "1900-01-01 00:00:00") and a fixed default for the fourth date. It also sends the device
     * identifiers, the news-notification toggle (default "Y"), the language code, the first-run
     * flag and the app version name. The URL is the server path resource followed by the endpoint
     * resource.
     */
    private void initNewsResources() {

        mTimeHelper = new TimeHelper();
        httpClient = HttpUtils.getNewHttpClient();
        // Get last update time from shared preferences
        String mNewsLastUpdateDate = prefs.getString("mNewsLastUpdateDate", "1900-01-01 00:00:00");
        String libInfoLastUpdateDate = prefs.getString("libInfoLastUpdateDate", "1900-01-01 00:00:00");
        String libMapLastUpdateDate = prefs.getString("libMapLastUpdateDate", "1900-01-01 00:00:00");
        String mLibNewsNotfLastUpdateDate = prefs.getString("mLibNewsNotfLastUpdateDate", "");
        // get init time for the first time request
        if(mLibNewsNotfLastUpdateDate.equals("")){
            editor.putString("mLibNewsNotfLastUpdateDate", mTimeHelper.getCurrentTime());
            mLibNewsNotfLastUpdateDate = mTimeHelper.getCurrentTime();
            editor.commit();
        }


        String macAddress = prefs.getString("lcsdMacAddress", "");
        String toggleLibNewsNotf = prefs.getString("notificationLibraryNews", "Y");
        String bAppFirstTime = prefs.getString("isFirstRun", "Y");

        String devicePkey = prefs.getString("devicePkey", "");

        new GetResourcesUpdateTask(mNewsLastUpdateDate, libInfoLastUpdateDate, libMapLastUpdateDate, "1900-01-01 00:00:00", macAddress, mGlobal.newApnToken, toggleLibNewsNotf, mPrefsHelper.getLanguageCode(lang), bAppFirstTime, mLibNewsNotfLastUpdateDate, httpClient, mActivityListener, this, devicePkey, mPrefsHelper.getVersionName(mActivityListener)).execute(getString(R.string.api_server_path) + getString(R.string.api_get_resources_update));
    }

    /**
     * Fills the summary from a parsed sign-in reply, whether fresh or read from cache. The name
     * comes from the saved-account store when accounts exist, otherwise from the "displayName"
     * preference. The last-update time loses its final three characters, so a value ending in
     * 10:15:42 is shown ending in 10:15.
     */
    private void updateContent(SignInXmlResponse response) {
        String gLibCardNo = response.getUser();
        String displayName = "";
        if(mGlobal.MA_UserCnt()>0){
            displayName = mGlobal.MA_GetUserDisplayName(gLibCardNo);
            mGlobal.MA_GetUserPic(gLibCardNo);
        }else{
            displayName = prefs.getString("displayName", "");
        }

        String lastUpdateTime = prefs.getString("summaryLastUpdate", "");
        mSummaryLibCardNo.setText(displayName);
        mSummaryOverdueValue.setText(response.getOverdue());
        mSummaryPickupValue.setText(response.getPickup());
        // The "$" prefix added here is what the balance button strips with substring(1) before
        // parsing.
        mSummaryTotalBalanceValue.setText("$" + response.getBalance());
        mSummaryMessageValue.setText(response.getMessage());
        // updateNotificationCount posts its text change, so once this method returns, the stored
        // count replaces the message value just set from the reply.
        updateNotificationCount();
        mSummaryCheckedOutValue.setText(response.getCheckout());

        if (!lastUpdateTime.equals("")) {
            mSummaryLastUpdateTimeTextView.setText(getString(R.string.last_update_time) + " " + lastUpdateTime.substring(0, lastUpdateTime.length() - 3));
        }
    }

    /**
     * Both banner methods pair the banner's visibility with the global flag, so onActivityCreated
     * can restore the banner state when the screen is built again.
     */
    private void showOverdueItemMsg() {
        mSummaryOverdueItemMsgLayout.setVisibility(View.VISIBLE);
        mGlobal.showOverdueItemsMessage = true;
    }

    private void hideOverdueItemMsg() {
        mSummaryOverdueItemMsgLayout.setVisibility(View.GONE);
        mGlobal.showOverdueItemsMessage = false;
    }

    /**
     * Starts a background sign-in for the given card number and password. With a connection it
     * hides the summary, shows loading, seeds the notification time, locks orientation and calls
     * the task manager. The reply arrives in onSignInTaskCompleted or onSignInTaskFailed, and both
     * unlock orientation. Without a connection it hides loading and shows a resized network
     * dialog. updateFlag and reloadAccountFlag pass through as "Y" or "N" strings.
     */
    private void processLogin(final String paraUser, final String para, String updateFlag, String reloadAccountFlag) {
        mProcessCardNo = paraUser;
        SysParams.getInstance().setString("cardNO", mProcessCardNo);
        String deviceType = getString(R.string.api_device_type);
        final String paraCardNo = paraUser;
        final String paraPwd = para;

        if(mNetworkHelper.isNetworkConnected(mActivityListener)) {

            httpClient = HttpUtils.getNewHttpClient();
            mSummaryInfoLayout.setVisibility(View.INVISIBLE);
            showLoading();

            // The first sign-in stores the current time as the notification update time, so the
            // request below carries a non-empty value.
            if (prefs.getString("notificationLastUpdate", "").equals("")) {
                editor.putString("notificationLastUpdate", mTimeHelper.getCurrentTime());
                editor.commit();
            }
            String lastUpdateTime = prefs.getString("notificationLastUpdate", "");
            String lastLogTime = prefs.getString("summaryLastUpdate", "");

            String macAddress = prefs.getString("lcsdMacAddress", "");

            String devicePkey = prefs.getString("devicePkey", "");
            mScreenHelper.lockOrientation(mActivityListener);

            // The global push token fills two parameters, and the sign-in path resource is
            // appended to the server path; the last two arguments are fixed "N" values.
            SignInTaskManager.startSignInTask(paraCardNo, paraPwd, reloadAccountFlag, deviceType, mGlobal.newApnToken, mGlobal.newApnToken, updateFlag, getString(R.string.language_code), lastUpdateTime, macAddress, getString(R.string.api_server_path) + getString(R.string.api_signin_PP_path), this, devicePkey, "N", "N");

        } else {
            hideLoading();
            mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
            mNetworkErrorDialog.show();
            TextView textView = (TextView) mNetworkErrorDialog.findViewById(android.R.id.message);
            float px = getResources().getDisplayMetrics().density;
            float textSize = (int)getResources().getDimension(R.dimen.cust_font_size_mid) / px;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            Button button = (Button) mNetworkErrorDialog.findViewById(android.R.id.button1);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    /**
     * Searches only non-blank text: "  " trims to "" and shows the missing-keyword dialog.
     * Non-blank text is first added to the stored history, then the dropdown and keyboard are
     * hidden and processSearch opens the results.
     */
    private void startSearch(String keywords) {
        if (!keywords.trim().equals("")) {
            mSearchHistoryHelper.updateSearchHistoryKeyWordsList(mActivityListener, keywords);
            mSearchHistoryHelper.hideSearchHistory(mInputManager, mSummarySearchText, mSummaryContentLayout, searchHistoryLayout);
            processSearch(keywords);
        } else {
            AlertDialog dialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_missing_search_keyword), getString(R.string.button_ok_label));
            dialog.show();
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            float px = getResources().getDisplayMetrics().density;
            float textSize = (int)getResources().getDimension(R.dimen.cust_font_size_mid) / px;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            Button button = (Button) dialog.findViewById(android.R.id.button1);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    /**
     * Opens the results screen with the keyword and the simple-search method string from
     * resources. Offline, only the connection dialog is shown and nothing is launched.
     */
    private void processSearch(String keywords) {
        if (mNetworkHelper.isNetworkConnected(mActivityListener)) {
            Bundle b = new Bundle();
            b.putString("keyword", keywords);
            b.putString("method", getString(R.string.search_method_simple_search));
            Intent i = new Intent(mActivityListener, SearchResultsActivity.class);
            i.putExtras(b);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            mActivityListener.overridePendingTransition(0, 0);
        } else {
            mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
            mNetworkErrorDialog.show();
        }
    }

    /**
     * Handles the raw sign-in reply. When the view is gone no UI work is done, but orientation is
     * still unlocked. Otherwise load-balancer messages are separated from sign-in XML, and an
     * empty error field counts as success. Error codes map to dialogs or screens, and the
     * navigation menu is replaced in the left pane after every handled reply.
     */
    @Override
    public void onSignInTaskCompleted(String json) {

        // Set only for the E02 error with saved accounts, so the dialog's OK button opens the user
        // list.
        boolean displayUserListBtn = false; // indicate whether user list action is needed

        if (getView() != null) {

            // Loading and the tracked dialogs are cleared first. dismissDialog also nulls
            // mSignInErrorDialog, so the check before showing an error dialog below sees only a
            // dialog created for this reply.
            hideLoading();
            dismissDialog();
            // Load-balancer messages are recognised before sign-in parsing; only other replies are
            // parsed as sign-in XML.
            try {
                // Check load balancer
                if (!LBMessageXmlResponse.isLoadBalancerErrorMessage(json)) {
                    SignInXmlResponse response = (SignInXmlResponse) mXmlParser.parse(json);
                    if (response.getError().equals("")) {
                        // The raw reply becomes the summary cache that CheckLoginAction parses
                        // while the cache is still fresh.
                        mFileHelper.writeCache(mActivityListener, getString(R.string.summaryCacheFilename), json);

                        mGlobal.mUserAccount.setUserAccount(response.getUser(), response.getPassword());
                        // With saved accounts, the card number is also written to the cache file
                        // and the returned password is stored for that account, so later automatic
                        // sign-ins use it.
                        if(mGlobal.MA_UserCnt()>0){
                            mFileHelper.writeCache(mActivityListener, getString(R.string.app_usr_lib_no), response.getUser());
                            mGlobal.MA_SetUserPwd(response.getUser(), response.getPassword());
                        }

                        // The summary time decides cache freshness in CheckLoginAction and is
                        // shown, shortened, by updateContent.
                        editor.putString("summaryLastUpdate", mTimeHelper.getCurrentTime());

                        // The card number becomes the display name only when no name is stored
                        // yet.
                        if(prefs.getString("displayName", "").equals(""))
                            editor.putString("displayName", response.getUser());

                        if(!mGlobal.mUserAccount.getmLibCardNo().equals("")) {

                            // The message count is read as an integer and stored as
                            // "notificationCount", which updateNotificationCount reads later.
                            int notificationCnt = Integer.parseInt(response.getMessage());
                            editor.putInt("notificationCount", notificationCnt);

                        }
                        editor.commit();
                        mSummaryInfoLayout.setVisibility(View.VISIBLE);
                        // get focus after login for TalkBack
                        mSummaryInfoLayout.requestFocus();

                        // Recolouring runs after the summary is made visible, because
                        // SetColorTemplate restyles the buttons only while the summary is visible.
                        SetColorTemplate();

                        mActivityListener.hideLoginBtn(true);

                        // An overdue count above zero shows the banner and sets the global flag;
                        // zero hides the banner and clears the flag.
                        if (Integer.parseInt(response.getOverdue()) > 0) {
                            showOverdueItemMsg();
                        } else {
                            hideOverdueItemMsg();
                        }

                        updateContent(response);
                        // The menu is replaced here and again after the try block.
                        // commitAllowingStateLoss lets both commits go through even after state
                        // has been saved.
                        mGlobal.mFragmentManager.beginTransaction()
                                .replace(R.id.leftpane, g_NavigationMenuFragment, "NAVIGATION_MENU_TAG")
                                .commitAllowingStateLoss();

                    }else{
                        // error message
                        if (response.getError().contains(getString(R.string.error_el1))) {
                            // Error codes are matched by substring against resource strings, and
                            // the first match wins. For this code, the "%@" placeholder in the
                            // message is replaced with the current account's card number.
                            String message = getString(R.string.msg_lost_card_account_label_p).replace("%@", mGlobal.mUserAccount.getmLibCardNo());

                            mSignInErrorDialog = mDialogHelper.alertDialog(mActivityListener, message, getString(R.string.button_ok_label));

                        } else if (response.getError().contains(getString(R.string.error_e01))) {

                            // For a wrong password, the prompt names the account (the current card
                            // number, otherwise the cached one) and offers a password field. OK
                            // signs in again with the typed text and flags "N" and "N". This
                            // branch leaves mSignInErrorDialog null, so the shared dialog block
                            // below is skipped.
                            String tmplogonname = "";
                            if(!mGlobal.mUserAccount.getmLibCardNo().equals("")) {
                                tmplogonname = mGlobal.mUserAccount.getmLibCardNo();
                            }else{
                                tmplogonname = mFileHelper.readCache(mActivityListener, getString(R.string.app_usr_lib_no));
                            }

                            AlertDialog.Builder alert = new AlertDialog.Builder(mActivityListener);
                            alert.setMessage(mGlobal.MA_GetUserDisplayName(tmplogonname)+"\n"+getString(R.string.msg_incorrect_pwd));

                            final EditText input = new EditText(mActivityListener);
                            input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                            alert.setView(input);


                            alert.setPositiveButton(getString(R.string.button_ok_label), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    String siid = input.getText().toString();

                                    String tmplogonname = "";
                                    if(!mGlobal.mUserAccount.getmLibCardNo().equals("")) {
                                        tmplogonname = mGlobal.mUserAccount.getmLibCardNo();
                                    }else{
                                        tmplogonname = mFileHelper.readCache(mActivityListener, getString(R.string.app_usr_lib_no));
                                    }

                                    processLogin(tmplogonname, siid, "N", "N");
                                }
                            });

                            alert.show();
                        } else if (response.getError().contains(getString(R.string.error_e02))) {
                                // With saved accounts, the message refers to the saved account and
                                // its OK button is redirected to the user list; otherwise a retry
                                // message is shown.
                                if (mGlobal.MA_UserCnt() > 0) {
                                    displayUserListBtn = true;
                                    mSignInErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_e02_save_account), getString(R.string.button_ok_label));
                                } else {
                                    mSignInErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                                }

                        } else if (response.getError().contains(getString(R.string.error_e03))) {
                            mSignInErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));


                        } else if (response.getError().contains(getString(R.string.error_ESP_DOB_ID)) || response.getError().contains(getString(R.string.error_ESP))) {
                            // Password-change errors open the change-password screen for the card
                            // number of the last processLogin call, telling it whether the app has
                            // saved accounts; its result triggers RefreshAccount. Without a card
                            // number only a sign-in toast appears.
                            if (mProcessCardNo != null && !TextUtils.isEmpty(mProcessCardNo)) {
                                Intent intent = new Intent(mActivityListener, ChangePWDActivity.class);
                                Bundle b = new Bundle();
                                b.putString("patron", mProcessCardNo);
                                if(mGlobal.MA_UserCnt() == 0){
                                    b.putString("ChangePWDFrom", "SummaryPageSingleAccount");
                                }else{
                                    b.putString("ChangePWDFrom", "SummaryPage");
                                }
                                intent.putExtras(b);
                                startActivityForResult(intent, RELOAD_ACCOUNT);

                            }else{
                                Toast.makeText(mActivityListener, mActivityListener.getResources().getString(R.string.please_sign_in), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            mSignInErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                        }

                        // Skipped when the branch above created no dialog.
                        if(mSignInErrorDialog!=null) {
                            mSignInErrorDialog.show();
                            TextView textView = (TextView) mSignInErrorDialog.findViewById(android.R.id.message);
                            float px = getResources().getDisplayMetrics().density;
                            float textSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / px;
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                            Button button = (Button) mSignInErrorDialog.findViewById(android.R.id.button1);
                            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                            // setup action for user list
                            if (displayUserListBtn) {
                                // A listener set on the button view replaces the dialog's own
                                // handling of that button, so the tap opens the user list for a
                                // result instead.
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Code to redirect to User list
                                        Intent i = new Intent(mActivityListener, UserListActivity.class);
                                        Bundle b = new Bundle();
                                        b.putBoolean(FRAGMENT_HOME, true);
                                        i.putExtras(b);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        startActivityForResult(i, UPDATE_NOTIFICATION_COUNT);
                                        mActivityListener.overridePendingTransition(0, 0);
                                    }
                                });
                            }


                        }
                    }
                } else {
                    // A type containing "M" opens the maintenance screen with the URL for the
                    // current language: "en" uses the English URL, anything else the Chinese one.
                    // A type containing "B" shows the message in a dialog. Any other type does
                    // nothing.
                    try {
                        mLbMessageXmlParser = new LBMessageXmlParser();
                        LBMessageXmlResponse response = (LBMessageXmlResponse) mLbMessageXmlParser.parse(json);
                        String type = response.getType();

                        if (type.contains("M")) {
                            String url;
                            if ("en".equals(lang)) {
                                url = response.getUrlEn();
                            } else {
                                url = response.getUrlTc();
                            }

                            Intent i = new Intent(mActivityListener, LoadBalancerMaintenanceActivity.class);
                            Bundle b = new Bundle();
                            b.putString("url", url);
                            i.putExtras(b);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            // Request code 1 matches no case in onActivityResult, so returning
                            // from this screen triggers no refresh.
                            startActivityForResult(i, 1);
                        } else if (type.contains("B")) {
                            String content;
                            if ("en".equals(lang)) {
                                content = response.getContentEn();
                            } else {
                                content = response.getContentTc();
                            }

                            mLoadBalancerErrorDialog = mDialogHelper.alertDialog(mActivityListener, content, getString(R.string.ok));
                            mLoadBalancerErrorDialog.show();
                            TextView textView = (TextView) mLoadBalancerErrorDialog.findViewById(android.R.id.message);
                            float px = getResources().getDisplayMetrics().density;
                            float textSize = (int)getResources().getDimension(R.dimen.cust_font_size_mid) / px;
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                            Button button = (Button) mLoadBalancerErrorDialog.findViewById(android.R.id.button1);
                            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                        }
                    } catch(XmlPullParserException e){
                        // Rethrown so the outer catch shows the retry dialog.
                        throw e;
                    }
                }
            } catch (XmlPullParserException e) {
                // A malformed reply shows the retry dialog; an IO failure is only printed.
                mSignInErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                mSignInErrorDialog.show();
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Runs for every reply handled while the view exists, whichever branch was taken.
            mGlobal.mFragmentManager.beginTransaction()
                    .replace(R.id.leftpane, g_NavigationMenuFragment, "NAVIGATION_MENU_TAG")
                    .commitAllowingStateLoss();
        }
        // Unlocks orientation even when the view is gone, pairing with the lock taken in
        // processLogin.
        mScreenHelper.unlockOrientation(mActivityListener);
    }

    /**
     * Handles a network-level failure of the sign-in task. With the view present, loading is
     * cleared and a retry dialog is shown; orientation is unlocked in both cases.
     */
    @Override
    public void onSignInTaskFailed(String errorMsg) {
        if (getView() != null) {
            hideLoading();
            dismissDialog();
            mSignInErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
            mSignInErrorDialog.show();
            TextView textView = (TextView) mSignInErrorDialog.findViewById(android.R.id.message);
            float px = getResources().getDisplayMetrics().density;
            float textSize = (int)getResources().getDimension(R.dimen.cust_font_size_mid) / px;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            Button button = (Button) mSignInErrorDialog.findViewById(android.R.id.button1);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        mScreenHelper.unlockOrientation(mActivityListener);
    }

    /**
     * Shows a dialog and sets its message and first button to the medium size in SP; a null dialog
     * is ignored.
     */
    private void showDialog(AlertDialog dialog) {
        if (dialog != null) {
            dialog.show();
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            float px = getResources().getDisplayMetrics().density;
            float textSize = (int)getResources().getDimension(R.dimen.cust_font_size_mid) / px;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            Button button = (Button) dialog.findViewById(android.R.id.button1);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    /**
     * UPDATE_NOTIFICATION_COUNT with RESULT_OK refreshes the message count and stores the current
     * account's display name as "displayName". RELOAD_ACCOUNT runs RefreshAccount whatever the
     * result code. Other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case UPDATE_NOTIFICATION_COUNT: {
                if (resultCode == Activity.RESULT_OK) {
                    updateNotificationCount();
                    // Despite its name, this local holds the display name, not the card number.
                    String gLibCardNo = mGlobal.MA_GetUserDisplayName(mGlobal.mUserAccount.getmLibCardNo());
                    mGlobal.MA_GetUserPic(mGlobal.mUserAccount.getmLibCardNo());
                    editor.putString("displayName", gLibCardNo);
                    editor.commit();
                }
                break;
            }
            case RELOAD_ACCOUNT: {

                RefreshAccount();

                break;
            }
        }
    }

    private void updateNotificationCount()
    {
        // Chooses the message count to show and hands it to updateNotificationCountThread.
        String gcmMessage = "";
        int notificationCountFromGCM = 0;

        if(!gcmMessage.equals("")){

            notificationCountFromGCM = new NotificationListJsonHelper().jsonToMessageCount(gcmMessage);

            int receivedPushNotificationCount = prefs.getInt("receivedPushNotificationCount", 0);

            // When the message string yields zero, the count of received push notifications is
            // used instead. A parsed 0 with a stored 3 gives 3, while 2 with a stored 3 stays 2.
            if (notificationCountFromGCM == 0 && receivedPushNotificationCount > 0)
                notificationCountFromGCM += receivedPushNotificationCount;

            updateNotificationCountThread(notificationCountFromGCM);

        } else {
            // Otherwise the count stored by a sign-in reply under "notificationCount" is used,
            // defaulting to 0.
            int notificationCount = prefs.getInt("notificationCount", 0);
            updateNotificationCountThread(notificationCount);
        }
    }

    /**
     * Posts the update to a Handler created on the calling thread's looper, so the text changes
     * after the current work on that thread finishes. In the same step, the top-bar news badge is
     * refreshed from the stored news count when the top bar exists.
     */
    private void updateNotificationCountThread(final int messageCount){
        Handler handler = new Handler();
        handler.post(new Runnable(){
            public void run(){
                mSummaryMessageValue.setText(messageCount + "");

                if(currentTopBar!=null){
                    currentTopBar.setLibNewsNotf(prefs.getInt("libNewsNotificationCount", 0));
                }

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Asks the task manager to cancel its sign-in tasks and logs that it did.
     */
    private void stopSignInTask() {
        SignInTaskManager.cancelAll();
        Log.d("debug","Stop signin list task");
    }

    /**
     * Swaps the refresh button for the spinner and opens a modal progress dialog kept in
     * mProgressDialog. hideLoading reverses the swap, and dismissDialog closes the progress
     * dialog.
     */
    private void showLoading() {
        g_loading = true;
        mRefreshBtn.setVisibility(View.GONE);
        mloadingImage.setVisibility(View.VISIBLE);
        mProgressDialog = ProgressDialog.show(mActivityListener, "", getString(R.string.msg_loading_label));
    }

    private void hideLoading() {
        g_loading = false;
        mRefreshBtn.setVisibility(View.VISIBLE);
        mloadingImage.setVisibility(View.GONE);
        dismissDialog();
    }

    /**
     * INVISIBLE keeps the space of both views in the top bar, unlike the GONE used by showLoading
     * and hideLoading.
     */
    private void hideAllNavButtons() {
        mRefreshBtn.setVisibility(View.INVISIBLE);
        mloadingImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Dismisses only these four dialogs; only the sign-in error field is cleared. The empty-count,
     * no-notification, load balancer and sign-out error dialogs are not touched here.
     */
    private void dismissDialog() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        if (mSignInErrorDialog  != null)
            mSignInErrorDialog.dismiss();
        mSignInErrorDialog = null;
        if (mNetworkErrorDialog  != null)
            mNetworkErrorDialog.dismiss();
        if (mPasswordDialog != null)
            mPasswordDialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering here pairs with the registration in onResume, so count broadcasts are
        // ignored while the fragment is paused.
        LocalBroadcastManager.getInstance(mActivityListener).unregisterReceiver(mMessageReceiver);

    }

    /**
     * Each resume re-registers the receiver and resets the top bar to its menu button. For a
     * logged-in user with saved accounts and "MA_RELOGIN" set to "Y", it stores the display name
     * and clears the flag before signing in again with flags "Y" and "Y", so the re-login happens
     * once. It then refreshes the count and colours. The card number is clickable only while the
     * user-list button is visible.
     */
    @Override
    public void onResume() {
        super.onResume();

        currentTopBar.hideMenuShowBack(false);
        LocalBroadcastManager.getInstance(mActivityListener).registerReceiver(mMessageReceiver, new IntentFilter("receivedNotificationCountUpdate"));

        if (mIsLoggedIn) {
            if(mGlobal.MA_UserCnt()>0) {
                hideLoading();

                if(prefs.getString("MA_RELOGIN","").equals("Y")){
                    String gLibCardNo = mGlobal.MA_GetUserDisplayName(mGlobal.mUserAccount.getmLibCardNo());
                    mGlobal.MA_GetUserPic(mGlobal.mUserAccount.getmLibCardNo());
                    editor.putString("MA_RELOGIN", "");
                    editor.putString("displayName", gLibCardNo);
                    editor.commit();

                    processLogin(mGlobal.mUserAccount.getmLibCardNo(),mGlobal.mUserAccount.getmEncryptedPassword(), "Y", "Y");
                }
            }
        }
        updateNotificationCount();

        SetColorTemplate();

        if (btn_user_list.getVisibility() == View.VISIBLE)
            mSummaryLibCardNo.setClickable(true);
        else
            mSummaryLibCardNo.setClickable(false);

    }

    /**
     * Closes the tracked dialogs and hides the activity's refresh and loading buttons. It then
     * clears the home flag set in onAttach and unregisters the receiver before the framework
     * teardown.
     */
    @Override
    public void onDestroy() {
        dismissDialog();

        mActivityListener.hideRefreshBtn();
        mActivityListener.hideLoadingBtn();

        mActivityListener.setHome(false);

        LocalBroadcastManager.getInstance(mActivityListener).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void onAlertDialogCompleted() {
        // The first non-null field decides the action, checked in this order; only the sign-in
        // error field is set back to null once dismissed. The sign-in error branch also hides the summary,
        // brings back the login button and hides refresh.
        if (mSignInErrorDialog != null) {
            mSignInErrorDialog.dismiss();
            mSignInErrorDialog = null;
            mSummaryInfoLayout.setVisibility(View.INVISIBLE);
            mActivityListener.hideLoginBtn(false);
            mRefreshBtn.setVisibility(View.GONE);
        } else if (mNetworkErrorDialog  != null) {
            mNetworkErrorDialog.dismiss();
        } else if (mNonNotifiDialog  != null) {
            mNonNotifiDialog.dismiss();
        } else if (mEmptyDialog != null) {
            mEmptyDialog.dismiss();
        } else if (mPasswordDialog != null) {
            mPasswordDialog.dismiss();
        }
    }

    /**
     * Receives the answer to the remove-account confirmation and acts only when that dialog was
     * created. Yes starts token removal and marks the user logged out. No restores the login state
     * and banner as the normal creation path does, runs CheckLoginAction and clears the tracked
     * dialogs.
     */
    @Override
    public void onConfirmDialogCompleted(boolean buttonSelected) {
        if(buttonSelected) {
            if (mRemoveAccountDialog != null) {
                processRemoveApnToken();
                mIsLoggedIn = false;
            }
        } else {
            if (mRemoveAccountDialog != null) {

                if (!mGlobal.mUserAccount.getmLibCardNo().equals("")) {
                    mIsLoggedIn = true;
                } else {
                    mIsLoggedIn = false;

                }
                if (mGlobal.showOverdueItemsMessage) {
                    mSummaryOverdueItemMsgLayout.setVisibility(View.VISIBLE);
                } else {
                    mSummaryOverdueItemMsgLayout.setVisibility(View.GONE);
                }
                CheckLoginAction();
            }
            dismissDialog();
        }
    }

    /**
     * Listens for "receivedNotificationCountUpdate" broadcasts. Only an intent whose
     * "messageCounterUpdate" extra is true refreshes the count; a missing extra counts as false.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isNewCountUpdate = intent.getBooleanExtra("messageCounterUpdate", false);
            if (isNewCountUpdate) {
                updateNotificationCount();
            }
        }
    };

    /**
     * Requests the news-notification count with an empty card number and password, passing the
     * stored registration id as the device id. Offline no request is made, and the badge keeps its
     * last state.
     */
    private void processLibNewsCounter() {
        String paraCardNo = "";
        String paraPwd = "";
        if (mNetworkHelper.isNetworkConnected(mActivityListener)) {
            httpClient = HttpUtils.getNewHttpClient();
            String deviceId = prefs.getString("registration_id", "");
            String devicePkey = prefs.getString("devicePkey", "");

            GetNotificationCntTaskManager.startGetNotificationCntTask(paraCardNo, paraPwd, deviceId, getString(R.string.api_server_path) + getString(R.string.api_notification_cnt_path), this, devicePkey);
        }
    }

    /**
     * Stores and shows the news badge count when the reply has no error and the top bar exists. A
     * null or empty count becomes "0"; "5" stores 5 and shows the badge, "0" stores 0 and hides
     * it. Preferences and editor are fetched again before writing. Parse errors are printed and
     * change nothing.
     */
    @Override
    public void onGetNotificationCntTaskCompleted(String json) {

        NotificationCntXmlParser mXmlParser = new NotificationCntXmlParser();
        try {
            NotificationCntXmlResponse response = (NotificationCntXmlResponse) mXmlParser.parse(json);
            if (response.getError().equals("")) {
                String notifCnt = response.getLibNotfCnt();
                String messageCnt = response.getNotfCnt();

                if(currentTopBar!=null){
                    if(notifCnt== null || notifCnt.equals(""))
                        notifCnt = "0";
                    int libNewsNotificationCount = 0;
                    libNewsNotificationCount = Integer.parseInt(notifCnt);
                    mPrefsHelper = new SharedPreferencesHelper();
                    prefs = mActivityListener.getSharedPreferences("app", Context.MODE_PRIVATE);
                    editor = prefs.edit();

                    editor.putInt("libNewsNotificationCount", libNewsNotificationCount);
                    editor.commit();


                    currentTopBar.setLibNewsNotf(libNewsNotificationCount);

                    if(libNewsNotificationCount>0){
                        currentTopBar.setLibNewsNotfLayoutVisibility(true);
                    }else{
                        currentTopBar.setLibNewsNotfLayoutVisibility(false);
                    }
                }

            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed count request changes nothing; the stored count and the badge stay as they were.
     */
    @Override
    public void onGetNotificationCntTaskFailed(String errorMsg) {

    }

    /**
     * Applies the account template colour from the global object to the page, the card number and
     * the user-list image. While the summary is visible, it also strokes the card number's
     * underline layer. It recolours the pressed and focused states of the five count buttons as
     * well.
     */
    public void SetColorTemplate() {
        mGlobal.MA_GetTemplateColor(linear_layout, true, false, "N");
        mGlobal.MA_GetTemplateColor(mSummaryLibCardNo, false, true, "N");
        mGlobal.MA_SetUserListImg(btn_user_list);

        if(mSummaryInfoLayout.getVisibility() == View.VISIBLE){

            //manage account btn
            LayerDrawable btn_user_list_ld = (LayerDrawable) mSummaryLibCardNo.getBackground();
            // The background must be a layer list containing the summary_lib_card_no_line layer,
            // and that layer must be a gradient shape, or these casts fail.
            GradientDrawable manage_account_btn_line_gd = (GradientDrawable) btn_user_list_ld.findDrawableByLayerId(R.id.summary_lib_card_no_line);
            // Called with a null view only to obtain the colour value; the stroke width of 2 is in
            // pixels.
            int color = mGlobal.MA_GetTemplateColor(null, false, false, "N");
            manage_account_btn_line_gd.setStroke(2, color);

            // tool bar background
            StateListDrawable stateTemp = (StateListDrawable) mSummaryOverdueBtn.getBackground();
            // Reaches the state list's child drawables through its constant state. Children 0 and
            // 1 are taken as the pressed and focused shapes and get the template colour as both
            // stroke and fill. The same steps repeat for the pickup, balance, message and
            // checked-out buttons.
            DrawableContainer.DrawableContainerState drawableContainerStateTemp = (DrawableContainer.DrawableContainerState) stateTemp.getConstantState();
            Drawable[] childrenTemp = drawableContainerStateTemp.getChildren();
            GradientDrawable _tmpPressedDrawable = (GradientDrawable) (childrenTemp[0]);
            GradientDrawable _tmpFocusedDrawable = (GradientDrawable) (childrenTemp[1]);
            _tmpPressedDrawable.setStroke(2, color);
            _tmpFocusedDrawable.setStroke(2, color);
            _tmpPressedDrawable.setColor(color);
            _tmpFocusedDrawable.setColor(color);

            stateTemp = (StateListDrawable) mSummaryPickupBtn.getBackground();
            drawableContainerStateTemp = (DrawableContainer.DrawableContainerState) stateTemp.getConstantState();
            childrenTemp = drawableContainerStateTemp.getChildren();
            _tmpPressedDrawable = (GradientDrawable) (childrenTemp[0]);
            _tmpFocusedDrawable = (GradientDrawable) (childrenTemp[1]);

            _tmpPressedDrawable.setStroke(2, color);
            _tmpFocusedDrawable.setStroke(2, color);
            _tmpPressedDrawable.setColor(color);
            _tmpFocusedDrawable.setColor(color);

            stateTemp = (StateListDrawable) mSummaryTotalBalanceBtn.getBackground();
            drawableContainerStateTemp = (DrawableContainer.DrawableContainerState) stateTemp.getConstantState();
            childrenTemp = drawableContainerStateTemp.getChildren();
            _tmpPressedDrawable = (GradientDrawable) (childrenTemp[0]);
            _tmpFocusedDrawable = (GradientDrawable) (childrenTemp[1]);

            _tmpPressedDrawable.setStroke(2, color);
            _tmpFocusedDrawable.setStroke(2, color);
            _tmpPressedDrawable.setColor(color);
            _tmpFocusedDrawable.setColor(color);

            stateTemp = (StateListDrawable) mSummaryMessageBtn.getBackground();
            drawableContainerStateTemp = (DrawableContainer.DrawableContainerState) stateTemp.getConstantState();
            childrenTemp = drawableContainerStateTemp.getChildren();
            _tmpPressedDrawable = (GradientDrawable) (childrenTemp[0]);
            _tmpFocusedDrawable = (GradientDrawable) (childrenTemp[1]);

            _tmpPressedDrawable.setStroke(2, color);
            _tmpFocusedDrawable.setStroke(2, color);
            _tmpPressedDrawable.setColor(color);
            _tmpFocusedDrawable.setColor(color);

            stateTemp = (StateListDrawable) mSummaryCheckedOutBtn.getBackground();
            drawableContainerStateTemp = (DrawableContainer.DrawableContainerState) stateTemp.getConstantState();
            childrenTemp = drawableContainerStateTemp.getChildren();
            _tmpPressedDrawable = (GradientDrawable) (childrenTemp[0]);
            _tmpFocusedDrawable = (GradientDrawable) (childrenTemp[1]);

            _tmpPressedDrawable.setStroke(2, color);
            _tmpFocusedDrawable.setStroke(2, color);
            _tmpPressedDrawable.setColor(color);
            _tmpFocusedDrawable.setColor(color);
        }
    }

    /**
     * Decides how the summary gets filled. Logged in: a stale summary time triggers a fresh
     * sign-in, otherwise the cached reply is rendered and the summary shown. Not logged in with
     * saved accounts: sign in with the cached card number or, if none, the top saved user. No
     * saved accounts: hide the summary, show the login button and open the sign-in screen if the
     * global startForLogin flag is set.
     */
    private void CheckLoginAction() {
        if(mIsLoggedIn) {
            hideLoading();
            updateNotificationCount();
            // With no stored summary time, the helper's default time is passed to the expiry
            // check.
            if (mTimeHelper.checkCacheExpired(prefs.getString("summaryLastUpdate", mTimeHelper.getDefaultTime()))) {
                processLogin(mGlobal.mUserAccount.getmLibCardNo(), mGlobal.mUserAccount.getmEncryptedPassword(), "Y", "Y");
                Log.d("debug","Get from server");
            } else {
                String xmlString = mFileHelper.readCache(mActivityListener, getString(R.string.summaryCacheFilename));
                try {
                    // A parse failure of the cache only prints the error; the summary is still
                    // made visible below.
                    updateContent((SignInXmlResponse) mXmlParser.parse(xmlString));
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.d("debug","Get cache");

                mSummaryInfoLayout.setVisibility(View.VISIBLE);
                SetColorTemplate();
                mActivityListener.hideLoginBtn(true);
            }
        } else {

            if(mGlobal.MA_UserCnt() > 0 ) {
                String gLibCardNo = mFileHelper.readCache(mActivityListener, getString(R.string.app_usr_lib_no));
                if (gLibCardNo != null && !gLibCardNo.equals("")) {
                    processLogin(gLibCardNo,mGlobal.MA_GetUserPwd(gLibCardNo), "Y", "Y");

                } else {
                    processLogin(mGlobal.MA_GetTopUserCardNo(), mGlobal.MA_GetUserPwd(mGlobal.MA_GetTopUserCardNo()), "Y", "Y");

                }
            }else{
                mSummaryInfoLayout.setVisibility(View.INVISIBLE);
                mActivityListener.hideLoginBtn(false);

                //Auto open sign in dialog
                if(mGlobal.startForLogin) {
                    Intent i = new Intent(mActivityListener, SignInActivity.class);

                    Bundle bundle = getArguments();
                    // A card number passed in the arguments under DEFAULT_LIB_CARD_NO is forwarded
                    // to the sign-in screen.
                    if (bundle != null && bundle.getString(DEFAULT_LIB_CARD_NO) != null) {
                        i.putExtra(DEFAULT_LIB_CARD_NO, bundle.getString(DEFAULT_LIB_CARD_NO));
                    }

                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);

                    mActivityListener.overridePendingTransition(0, 0);
                    // Clearing the flag keeps later login checks from opening the sign-in screen
                    // again.
                    mGlobal.startForLogin = false;
                }
            }
        }
    }

    /**
     * Downloads the text at the given URL in the background. Any exception is printed and the text
     * read so far is returned, which is empty when the connection itself fails.
     */
    private class VersionCheckingTask extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... strings) {

            String document = "";
            try {
                URL url = new URL(strings[0]);
                URLConnection conn = url.openConnection();
                // Limits only the connection phase, to three seconds; no read timeout is set here.
                conn.setConnectTimeout(TIME_OUT_MILLIS);
                conn.setDoInput(true);
                conn.connect();
                // try-with-resources closes the reader, and with it the stream, when reading ends
                // or fails.
                try (Reader isReader = new InputStreamReader(conn.getInputStream(), "UTF-8")) {
                    int length= 0;
                    char[] buffer = new char[10000];

                    while( (length = isReader.read(buffer)) != -1) {
                        // Only the characters actually read are appended: a read returning 4000
                        // adds 4000 characters, not the whole 10000-character buffer.
                        document += new String(buffer, 0, length);
                        buffer = new char[10000];
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return document;
        }


        @Override
        protected void onPostExecute(String s) {
        }
    }

    protected void AskUpdateVersion(String s)
    {
        // Looks for a softwareVersion tag in downloaded page text and compares its content with
        // the installed versionName. It trims the text between the first ">" after the tag and the
        // first "</"; from softwareVersion">  abc </div> it takes "abc". Any difference from the
        // installed name, not only a newer one, shows the update dialog; empty input returns at
        // once.
        if (s.isEmpty())
            return;
        if (s.toLowerCase().contains("softwareversion"))
        {
            String softwareVersionTag = "softwareVersion";
            int tagIndex = s.indexOf(softwareVersionTag);
            String v = s.substring(tagIndex);

            int start = v.indexOf(">") + 1;
            int end = v.indexOf("</");
            String str_newVersion = v.substring(start, end);
            str_newVersion = str_newVersion.trim();

            String str_currentVersion = "";
            try {
                // A missing package leaves the current version empty, which differs from any
                // non-empty page value.
                PackageInfo pi = mActivityListener.getPackageManager().getPackageInfo(mActivityListener.getPackageName(), 0);
                str_currentVersion = pi.versionName;

            }catch(PackageManager.NameNotFoundException e){

            }
            if (!str_newVersion.equals(str_currentVersion)){

                AlertDialog mAlertDlg;
                mAlertDlg = new AlertDialog.Builder(mActivityListener).create();
                mAlertDlg.setMessage(getResources().getString(R.string.start_outdated_version_msg_2));

                // The negative button carries the update label and tries the store's market: URI
                // first; if starting it throws, the web listing URL is opened instead.
                mAlertDlg.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.start_outdated_version_msg_2_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        PACKAGE_NAME = mActivityListener.getPackageName();
                        String url = URL_STRING + PACKAGE_NAME;
                        intent.setData(Uri.parse("market://details?id=" + PACKAGE_NAME));
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }
                    }});
                mAlertDlg.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.start_outdated_version_msg_2_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // postpone the next version check by 7 days
                        String tmpTime = (new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)).format(addDays(new Date(),  7));

                        // The positive button carries the decline label and stores a date seven
                        // days ahead, in yyyy-MM-dd form, under "LAST_VERSION_UPDATE".
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("LAST_VERSION_UPDATE", tmpTime);
                        editor.commit();
                    }});
                mAlertDlg.show();
            }
        }
    }

    /**
     * Adds calendar days through Calendar, which rolls over months and years: day 28 of a 30-day
     * month plus 7 lands on day 5 of the next month. Negative values move backwards.
     */
    public static Date addDays(Date date, int days) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(date); //minus number would decrement the days
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    /**
     * Signs the current account out on the server. The response parser is created first so the
     * callback can use it. With a connection, a progress dialog opens and the task runs with the
     * card number, encrypted password, push token and stored device identifiers against the
     * sign-out path. Offline, only a resized connection dialog appears.
     */
    private void processRemoveApnToken() {

        mRemoveApnTokenXmlParser = new RemoveApnTokenXmlParser();
        appPrefs = mActivityListener.getSharedPreferences("app", Context.MODE_PRIVATE);

        if (mNetworkHelper.isNetworkConnected(mActivityListener)) {

            mProgressDialog = ProgressDialog.show(mActivityListener, "", getString(R.string.msg_loading_label));
            String mac = appPrefs.getString("lcsdMacAddress", "");
            String devicePkey = appPrefs.getString("devicePkey", "");
            RemoveApnTokenTaskManager.startRemoveApnTokenTask(mGlobal.mUserAccount.getmLibCardNo(), mGlobal.mUserAccount.getmEncryptedPassword(), mGlobal.newApnToken, mac, getString(R.string.api_server_path) + getString(R.string.api_signout_path), this, devicePkey);
        } else {
            mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
            mNetworkErrorDialog.show();
            TextView textView = (TextView) mNetworkErrorDialog.findViewById(android.R.id.message);
            float px = getResources().getDisplayMetrics().density;
            float textSize = (int)getResources().getDimension(R.dimen.cust_font_size_mid) / px;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            Button button = (Button) mNetworkErrorDialog.findViewById(android.R.id.button1);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }
    /**
     * With the view present, closes the tracked dialogs and parses the reply. No error removes the
     * account from the saved-account store and from the device, then redirects home through
     * TimeHelper. E01 shows the invalid-account message. Every other error, and a malformed reply,
     * shows the retry message; an IO failure is only printed.
     */
    @Override
    public void onRemoveApnTokenTaskCompleted(String json) {
        if (getView() != null) {
            try {
                dismissDialog();
                RemoveApnTokenXmlResponse response = (RemoveApnTokenXmlResponse)mRemoveApnTokenXmlParser.parse(json);
                if (response.getError().equals("")) {
                    mGlobal.MA_RemoveUser(mGlobal.mUserAccount.getmLibCardNo());

                    mTimeHelper.deleteAccountFromDevice(mActivityListener);
                    mTimeHelper.redirectToHomeForGuestOrTimeout(mActivityListener);
                } else {
                    if (response.getError().contains(getString(R.string.error_e01))) {
                        mRemoveApnTokenErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_invalid_account_label), getString(R.string.button_ok_label));
                    } else if (response.getError().contains(getString(R.string.error_e02))) {
                        mRemoveApnTokenErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                    } else if (response.getError().contains(getString(R.string.error_e03))) {
                        mRemoveApnTokenErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                    } else {
                        mRemoveApnTokenErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                    }
                    mRemoveApnTokenErrorDialog.show();
                    TextView textView = (TextView) mRemoveApnTokenErrorDialog.findViewById(android.R.id.message);
                    float px = getResources().getDisplayMetrics().density;
                    float textSize = (int)getResources().getDimension(R.dimen.cust_font_size_mid) / px;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    Button button = (Button) mRemoveApnTokenErrorDialog.findViewById(android.R.id.button1);
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                mRemoveApnTokenErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                mRemoveApnTokenErrorDialog.show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Transport failure: while the view exists, the progress dialog is closed and a retry message
     * shown.
     */
    @Override
    public void onRemoveApnTokenTaskFailed(String errorMsg) {
        if (getView() != null) {
            dismissDialog();
            mRemoveApnTokenErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
            mRemoveApnTokenErrorDialog.show();
        }
    }

    /**
     * Re-runs sign-in for the summary. With a current account it uses that card number and
     * encrypted password with flags "N" and "Y". Otherwise it uses the cached card number and the
     * passcode under "tmp_key" in MY_SHARED_PREF, with "Y" and "Y". Offline it only shows the
     * connection dialog.
     */
    private void RefreshAccount(){

        if(mNetworkHelper.isNetworkConnected(mActivityListener)) {
            if(!mGlobal.mUserAccount.getmLibCardNo().equals("")) {

                processLogin(mGlobal.mUserAccount.getmLibCardNo(), mGlobal.mUserAccount.getmEncryptedPassword(), "N", "Y");

            }else {
                String encryptedPasscode = mActivityListener.getApplicationContext().getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE).getString("tmp_key", "");
                String gLibCardNo = mFileHelper.readCache(mActivityListener, getString(R.string.app_usr_lib_no));
                processLogin(gLibCardNo, encryptedPasscode, "Y", "Y");
            }
        } else {
            mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
            mNetworkErrorDialog.show();
        }
    }

    /**
     * An empty reply falls back to the stored resources XML. The reply is parsed into xmlResponse
     * before processResources, which reads from that field, and the news pager is rebuilt
     * afterwards. Any exception is printed, and the steps after it do not run.
     */
    @Override
    public void onGetResourcesUpdateTaskCompleted(String xml) {
        GetResourcesUpdateXmlParser mXmlParser = new GetResourcesUpdateXmlParser();


        try {
            Log.i(TAG,"onGetResourcesUpdateTaskCompleted-responseFromAppServer: "+xml);

            updateRes = xml;

            if(xml.equals("")){
                updateRes = extractStoredResourcesXml();
            }
            xmlResponse = (GetResourcesUpdateXmlResponse) mXmlParser.parse(updateRes);
            processResources(updateRes);

            try {
                updateNewsPager();
            }catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shared between the resources callback and extractStoredResourcesXml, which both assign it.
     */
    String updateRes = "";

    /**
     * Copies the bundled asset "resources" into the app's files directory on first use, then reads
     * it from there. An empty news-notification date element gets the current time inserted. If
     * the read gives null, the result is just that element holding the current time.
     */
    private String extractStoredResourcesXml() throws IOException  {
        if(new File(mActivityListener.getFilesDir(),"resources").exists() == false){
            mFileHelper.writeBinaryToFile(mActivityListener,"resources",mActivityListener.getAssets().open("resources"));
        }
        updateRes = mFileHelper.readCache(mActivityListener,"resources");
        if(updateRes!=null){
            updateRes = updateRes.replace("<libNewsNotfLastUpdateDate></libNewsNotfLastUpdateDate>","<libNewsNotfLastUpdateDate>"+mTimeHelper.getCurrentTime()+"</libNewsNotfLastUpdateDate>");
        }else{
            updateRes = "<libNewsNotfLastUpdateDate>"+mTimeHelper.getCurrentTime()+"</libNewsNotfLastUpdateDate>";
        }
        return updateRes;
    }

    /**
     * Applies a parsed resources reply. When the news list is non-empty, it caches the raw XML,
     * stores the current time as the news update date and, when online, deletes cached news
     * images. The unread count is added to the stored badge count: a stored 2 plus "3" gives 5.
     * The device key, the info and map update flags and their sizes are then stored.
     */
    private void processResources(String xmlString) throws IOException, XmlPullParserException {
        mGlobal.MCnt = xmlResponse.GetLongMCnt();
        editor = prefs.edit();
        if(xmlResponse.getLibNewsList().size()>0){
            mFileHelper.writeCache(mActivityListener, "resources", xmlString);

            //Get library news last update time and store it in preferences
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            String mLastUpdateTime = dateFormat.format(date);
            editor.putString("mNewsLastUpdateDate", mLastUpdateTime);

            if(isOnline()==true){
                ClearNewsImage(xmlResponse.getLibNewsList());
            }
        }
        int newsNotfCnt = prefs.getInt("libNewsNotificationCount", 0);
        newsNotfCnt += Integer.parseInt(xmlResponse.getUnreadLibNewsCount());
        String devicePkey = xmlResponse.getdevicePkey();

        editor.putString("devicePkey", devicePkey);
        editor.putInt("libNewsNotificationCount", newsNotfCnt);

        editor.commit();

        // A flag counts as set when its text contains "Y".
        mGlobal.libInfoUpdate = xmlResponse.getLibInfoUpdate().contains("Y");
        mGlobal.libmapUpdate = xmlResponse.getLibmapUpdate().contains("Y");
        mGlobal.libInfoSize = xmlResponse.getLibInfoSize();
        mGlobal.libmapSize = xmlResponse.getLibmapSize();

    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) mActivityListener.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Deletes the cached image files of each news item in all three languages: for code 12, the
     * files news12_tc, news12_en and news12_sc in the files directory. The exists checks skip
     * files that are not there.
     */
    private void ClearNewsImage(List<LibraryNews> nlist){
        for (LibraryNews news_item : nlist) {
            //TC
            if(new File(mActivityListener.getFilesDir(),"news"+news_item.getNewsCode()+"_tc").exists())
            {
                new File(mActivityListener.getFilesDir(),"news"+news_item.getNewsCode()+"_tc").delete();
            }
            //EN
            if(new File(mActivityListener.getFilesDir(),"news"+news_item.getNewsCode()+"_en").exists())
            {
                new File(mActivityListener.getFilesDir(),"news"+news_item.getNewsCode()+"_en").delete();
            }
            //SC
            if(new File(mActivityListener.getFilesDir(),"news"+news_item.getNewsCode()+"_sc").exists())
            {
                new File(mActivityListener.getFilesDir(),"news"+news_item.getNewsCode()+"_sc").delete();
            }
        }
    }
}
