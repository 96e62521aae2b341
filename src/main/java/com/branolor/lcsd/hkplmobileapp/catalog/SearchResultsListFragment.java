/*
 * Shows catalog search results as a paged list that loads more as the user scrolls, inside
 * SearchResultsActivity, which holds the search parameters, the filter panel and the current
 * result URL. When no list adapter exists yet, onActivityCreated calls performSearch, which picks
 * a simple, advanced or filter search from the activity's search method and starts a background
 * task for targetPage. The task reports back through one of the six completed or failed callbacks;
 * they parse the XML reply, and updateContent either builds the adapter from the first reply or
 * appends the items of later pages. Reaching the bottom of the list asks for further server pages
 * until the list is full or the last page is reached, while the next and previous list screens are
 * reached through the activity's refreshSearchResults. The instance is retained across
 * configuration changes, so paging fields, adapter and latest reply outlive the views, and
 * loadingMoreData and the orientation lock bracket each running request.
 */
package com.branolor.lcsd.hkplmobileapp.catalog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.branolor.lcsd.hkplmobileapp.adapter.SearchResultsMainListAdapter;
import com.branolor.lcsd.hkplmobileapp.adapter.SearchResultsRemoveTermListAdapter;
import com.branolor.lcsd.hkplmobileapp.common.FileHelper;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SearchResultsListItem;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.json.SearchHistoryJsonHelper;
import com.branolor.lcsd.hkplmobileapp.network.HttpUtils;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.AdvancedSearchTask;
import com.branolor.lcsd.hkplmobileapp.thread.AdvancedSearchTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.AdvancedSearchTaskManager;
import com.branolor.lcsd.hkplmobileapp.thread.FilterSearchTask;
import com.branolor.lcsd.hkplmobileapp.thread.FilterSearchTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.FilterSearchTaskManager;
import com.branolor.lcsd.hkplmobileapp.thread.SimpleSearchTask;
import com.branolor.lcsd.hkplmobileapp.thread.SimpleSearchTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.SimpleSearchTaskManager;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.LBMessageXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.LBMessageXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.SearchResultsListXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.SearchResultsListXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.XmlParser;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The four interfaces are the callbacks this fragment hands to the three search task managers and
 * to DialogHelper, so all search replies and dialog closes come back here.
 */
public class SearchResultsListFragment extends Fragment implements SimpleSearchTaskInterface, AdvancedSearchTaskInterface,  FilterSearchTaskInterface, DialogHelperInterface {
	
	/**
	 * The host activity, set on every attach; it supplies the keyword, search method, advanced and
	 * filter selections, filter buttons and sliding menu, and receives the page to load next.
	 */
	private SearchResultsActivity mActivityListener;
	
	// view
	private LinearLayout mSearchResultsListLayout;
	private TextView mSearchResultsKeywordTextView;
	private TextView mSearchResultsResultTextView;
	private ImageView mBackBtn;
	private ImageButton mBackToTopBtn;
	private ImageView mSearchResultsFilterBtn;
	private ProgressBar mloadingImage;
    private ListView mSearchResultsList;
    private LinearLayout mSearchResultsRemoveListLayout;
    private TextView mSearchResultsRemoveTermTextView;
    private ListView mSearchResultsRemoveTermList;
    private RelativeLayout mPageHeaderLayout;
    private TextView mPageHeaderPageText;
    private TextView mPageHeaderPreviousBtn;
    private LinearLayout mPageFooterLayout;
    private TextView mPageFooterPageText;
    private TextView mPageFooterNextBtn;
    private LinearLayout mNoNetworkErrorLayout;
    private TextView mLoadMoreDataPageText;
    private RelativeLayout top_bar_search_results_layout;
    
	
    private SimpleSearchTask mSimpleSearchTask;
    private AdvancedSearchTask mAdvancedSearchTask;
    private FilterSearchTask mFilterSearchTask;
    
    private FragmentManager mFragmentManager;
    
    private HkplMobileGlob mGlobal;
    private ScreenHelper mScreenHelper;
	private DialogHelper mDialogHelper;
	private AlertDialog mNetworkErrorDialog;
	private AlertDialog mSearchResultErrorDialog;
	private Dialog mLoadBalancerErrorDialog;
	/**
	 * True while the "no connection" dialog opened by performSearch is up, so repeated
	 * bottom-of-list scrolls do not stack more copies; dismissDialog and onAlertDialogCompleted
	 * reset it.
	 */
	private boolean isNetworkErrorShown;
	private FragmentHelper mFragmentHelper;
	private NetworkHelper mNetworkHelper;
    private XmlParser mSearchResultsListXmlParser;
    /**
     * Latest parsed reply, kept so that a recreated view can restore the total, remove terms and
     * page text without a new request.
     */
    private SearchResultsListXmlResponse latestSearchxmlResponse;
    private SearchResultsMainListAdapter mSearchResultsListAdapter;
	private SearchResultsRemoveTermListAdapter mSearchResultsRemoveTermListAdapter;
	private LBMessageXmlParser mLbMessageXmlParser;
    private HttpClient httpClient;
    /**
     * Collects the items of the first reply; it is handed to the main adapter when that adapter is
     * built, and later pages go straight to the adapter.
     */
    private ArrayList<SearchResultsListItem> receivedList;
    /**
     * Guard set by performSearch before a task starts and cleared by every callback; onScroll
     * checks it so the many scroll events at the bottom start only one request.
     */
    boolean loadingMoreData;
    /**
     * True until a reply with at least one item has built the adapter; it picks between building
     * the list and appending to it in updateContent.
     */
    boolean isInitList;
    //paging variables
    private int startPage;
    /**
     * Server page the next request will ask for; startPage keeps the page this list screen began
     * at, and updateContent moves targetPage up by one after each reply that carries items.
     */
    private int targetPage;
    /**
     * One-based number of the list screen being shown, as counted in the "page X of Y" text and by
     * the previous and next buttons.
     */
    private int currentListPage;
    /**
     * Number of server pages one list screen can hold, derived from the adapter's capacity and the
     * server page size.
     */
    private int limitPage;
    /**
     * Items per server page, as reported in the reply.
     */
    private int pageSize;
    /**
     * Exclusive upper bound on targetPage for this list screen, so scrolling stops asking once the
     * screen is full.
     */
    private int maxPage;
    /**
     * Total number of list screens for the result set, shown as Y in "page X of Y" and used to
     * hide the next button on the last one.
     */
    private int maxListPage;
    /**
     * Capacity of one list screen in items, taken from the main adapter.
     */
    private int limitRecords;
    private int totalRecords;
    /**
     * Last server page holding results, derived from the total and the page size.
     */
    private int lastPage;
    /**
     * Makes the start pages be read from the activity only on the first onActivityCreated, so a
     * view rebuilt after rotation keeps the retained paging state.
     */
    private boolean openedFirstTime;
    private TimeHelper mTimeHelper;
    private FileHelper mFileHelper;
    private SharedPreferencesHelper mPrefsHelper;
    private SearchHistoryJsonHelper mJsonHelper;
    private String lang;
    
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;


    private int pre_top_idx = 0;
    private boolean b_footer_displayed = false;
    
    /**
     * Runs on every attach, including reattachment of the retained instance to a recreated
     * activity, and fails with ClassCastException if the host is not a SearchResultsActivity.
     */
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mActivityListener = (SearchResultsActivity) activity;
            // The retained remove-term adapter was built with the earlier activity, so it is
            // pointed at the new one before anything uses it.
            if(mSearchResultsRemoveTermListAdapter != null){
                mSearchResultsRemoveTermListAdapter.updateActivityReference(mActivityListener);
            }
		} catch (ClassCastException e) {
			throw new ClassCastException();
		}
	}
    
    /**
     * Runs once per retained instance, after onAttach, so mActivityListener is already set; it
     * builds the helpers and the starting paging state.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance and its fields across rotation; only the view is rebuilt, which is
		// why onActivityCreated checks the adapter before searching again.
		setRetainInstance(true);
        // The application object carries app-wide state such as lastActiveTime and fontSizeDiff,
        // read later in this class.
        mGlobal = (HkplMobileGlob)mActivityListener.getApplicationContext();
        mTimeHelper = new TimeHelper();
        mFileHelper = new FileHelper();
        mJsonHelper = new SearchHistoryJsonHelper();
		mDialogHelper = new DialogHelper(this);
        mFragmentManager  = mActivityListener.getSupportFragmentManager();
        mFragmentHelper = new FragmentHelper();
        mNetworkHelper = new NetworkHelper();
        mScreenHelper = new ScreenHelper();
        receivedList = new ArrayList<SearchResultsListItem>();
        isNetworkErrorShown = false;
        loadingMoreData = false;
        isInitList = true;
        // Both start at 1 as a default; onActivityCreated replaces them with the activity's values
        // the first time.
        startPage = targetPage = 1;
        currentListPage = 1;
        maxListPage = 1;
        // The paging limits stay 0 until the first reply with items lets updateContent compute
        // them.
        limitRecords = totalRecords = lastPage = limitPage = pageSize = maxPage = 0;
        openedFirstTime = true;
	}
	
	/**
	 * Inflates the list layout and binds every view field; it runs again after each rotation
	 * because the view is not retained, and onDestroyView clears these fields.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_results_list, container, false);
		mSearchResultsListLayout = (LinearLayout)view.findViewById(R.id.search_results_list_layout);
		mBackToTopBtn = (ImageButton)view.findViewById(R.id.btnGoTop);
		mBackBtn = (ImageView)view.findViewById(R.id.top_bar_search_results_back);
        mSearchResultsFilterBtn = (ImageView)view.findViewById(R.id.top_bar_search_results_filter_btn);
        mloadingImage = (ProgressBar)view.findViewById(R.id.top_bar_search_results_loading);
        mSearchResultsList = (ListView)view.findViewById(R.id.search_results_list);
        mSearchResultsKeywordTextView = (TextView)view.findViewById(R.id.search_results_keyword_label);
        mSearchResultsResultTextView = (TextView)view.findViewById(R.id.search_results_result_label);
        mSearchResultsRemoveListLayout = (LinearLayout)view.findViewById(R.id.search_results_remove_list_layout);
        mSearchResultsRemoveTermTextView = (TextView)view.findViewById(R.id.search_results_remove_term_label);
        mSearchResultsRemoveTermList = (ListView)view.findViewById(R.id.search_results_remove_term_list);
        mPageHeaderLayout = (RelativeLayout)view.findViewById(R.id.search_results_header_layout);
        mPageHeaderPageText = (TextView)view.findViewById(R.id.search_results_header_page);
        mPageHeaderPreviousBtn = (TextView)view.findViewById(R.id.search_results_header_previous_btn);
        mPageFooterLayout = (LinearLayout)view.findViewById(R.id.search_results_footer_layout);
        mPageFooterPageText = (TextView)view.findViewById(R.id.search_results_footer_page);
        mPageFooterNextBtn = (TextView)view.findViewById(R.id.search_results_footer_next_btn);
        mLoadMoreDataPageText = (TextView)view.findViewById(R.id.search_results_loading_more_data_page);
        mNoNetworkErrorLayout = (LinearLayout)view.findViewById(R.id.search_results_no_internet_layout);
        top_bar_search_results_layout = (RelativeLayout) view.findViewById(R.id.top_bar_search_results_layout);
		return view;
	}

    /**
     * Runs after every view creation: it applies language, colours and swipe behaviour, then
     * either starts the first search or restores the list from retained state, and wires the
     * toolbar and paging buttons. Any exception in the body is only printed, and the font sizes
     * are adjusted even then.
     */
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    try {
            super.onActivityCreated(savedInstanceState);
            mPrefsHelper = new SharedPreferencesHelper();
            // The "app" preferences hold the chosen language, "zh_TW" when none is stored; lang
            // also picks the English or Chinese text of load balancer messages.
            prefs = mActivityListener.getSharedPreferences(
                    "app",
                    Activity.MODE_PRIVATE);
            editor = prefs.edit();
            lang = prefs.getString("lang", "zh_TW");
            // It must run after onCreateView, because it colours the top bar view bound there.
            SetColorTemplate();
            new LanguageHelper().switchLanguage(getResources(), lang);
            ScreenHelper oScreenHelper = new ScreenHelper();
            oScreenHelper.checkOrientation(mActivityListener);

            // The sliding menu gets the outer layout and the list as scroll targets; the first
            // flag is false in landscape and true otherwise, and the second is true in both cases.
            switch (oScreenHelper.getScreenOrientation(mActivityListener)){
                case Configuration.ORIENTATION_LANDSCAPE:
                    mActivityListener.getSlidingMenuLayout().setScrollEvent(mSearchResultsListLayout, false, true);
                    mActivityListener.getSlidingMenuLayout().setScrollEvent(mSearchResultsList, false, true);
                    break;
                default:
                    mActivityListener.getSlidingMenuLayout().setScrollEvent(mSearchResultsListLayout, true, true);
                    mActivityListener.getSlidingMenuLayout().setScrollEvent(mSearchResultsList, true, true);
                    break;
            }

            // On later view rebuilds this block is skipped, so the retained targetPage, which has
            // moved past the pages already loaded, is not reset.
            if(openedFirstTime){
                openedFirstTime = false;
                if(mActivityListener != null){
                    targetPage = mActivityListener.getTargetPage();
                    currentListPage = mActivityListener.getCurrentListPage();
                }
                startPage = targetPage;
            }

            // Html.fromHtml turns markup in the keyword into styled text, and joining it to a
            // String keeps only its plain text.
            mSearchResultsKeywordTextView.setText(getString(R.string.search_results_search_title) + " " +Html.fromHtml(mActivityListener.getInputKeyword()));

            // No adapter means no reply with items has been shown yet, so a new client and parser
            // are made and the first page is requested.
            if(mSearchResultsListAdapter == null){
                httpClient = HttpUtils.getNewHttpClient();
                mSearchResultsListXmlParser = new SearchResultsListXmlParser();
                performSearch();
            }
            else if(!isInitList){
                // The retained adapter and reply are attached to the new views, so the list
                // returns without a new request.
                initSearchResultsList();
                mSearchResultsResultTextView.setText(getString(R.string.search_results_result_title) + " " +latestSearchxmlResponse.getTotal());
                if(latestSearchxmlResponse.getRemoveList().getRemoveTermList().size() > 0){
                    initSearchResultsRemoveTermsList();
                }
                else{
                    mSearchResultsRemoveListLayout.setVisibility(View.GONE);
                }
                updatePageText();
                // The footer is hidden because no request runs at this point; onScroll shows it
                // again when the bottom is reached.
                mPageFooterLayout.setVisibility(View.GONE);
                showPageHeader();
            }

            // The toolbar filter button toggles the right-hand filter menu; the remove-term list
            // is hidden from accessibility services while the menu is about to close and given
            // automatic accessibility while it is about to open.
            mSearchResultsFilterBtn.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            //toolbar button
                            if(mActivityListener.getSlidingMenuLayout().isRightLayoutVisible()){
                                mActivityListener.findViewById(R.id.search_results_remove_term_list).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                            }
                            else{
                                mActivityListener.findViewById(R.id.search_results_remove_term_list).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                            }
                            if(mActivityListener.getSlidingMenuLayout().isRightLayoutVisible()){
                                mActivityListener.getSlidingMenuLayout().scrollToContentFromRightMenu();
                            }
                            else{
                                mActivityListener.getSlidingMenuLayout().scrollToRightMenu();
                            }

                        }
                    }
            );

            // Scrolls back to the first row; the button is shown by onScroll once more than six
            // rows have been passed.
            mBackToTopBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchResultsList.smoothScrollToPosition(0);
                }
            });

            // Closes the results activity without a transition animation.
            mBackBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivityListener.finish();
                    mActivityListener.overridePendingTransition(0, 0);
                }
            });

            // By now targetPage points past the last page loaded, so the next list screen starts
            // at the first server page not yet shown; the activity then reloads with the raised
            // list page.
            mPageFooterNextBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivityListener.setTargetPage(targetPage);
                    mActivityListener.setCurrentListPage(currentListPage + 1);
                    mActivityListener.refreshSearchResults(true);
                }
            });
            // Records this moment as the user's last activity in the shared application state.
            mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();
        }
            catch(Exception e){
            e.printStackTrace();
        }
        // Placed after the try block so font sizes are adjusted even when setup threw.
        updateFontSize();
	}
    /**
     * Resizes the fragment's text views through DisplayUtil only when the global font size setting
     * differs from the default, i.e. fontSizeDiff is not 0; some views are found by id through the
     * activity, as the fragment's views are part of its hierarchy once attached.
     */
    private void updateFontSize(){
        if(mGlobal.fontSizeDiff != 0){
            DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
            displayUtil.changeFontSize((TextView) mActivityListener.findViewById(R.id.top_bar_search_results_title));
            displayUtil.changeFontSize((TextView) mActivityListener.findViewById(R.id.search_results_keyword_label));
            displayUtil.changeFontSize((TextView) mActivityListener.findViewById(R.id.search_results_remove_term_label));
            displayUtil.changeFontSize((TextView) mActivityListener.findViewById(R.id.search_results_result_label));
            displayUtil.changeFontSize((TextView) mActivityListener.findViewById(R.id.search_results_header_previous_btn));
            displayUtil.changeFontSize((TextView) mActivityListener.findViewById(R.id.search_results_no_internet_text));
            displayUtil.changeFontSize((TextView) mActivityListener.findViewById(R.id.search_results_footer_page));
            displayUtil.changeFontSize((TextView) mActivityListener.findViewById(R.id.search_results_loading_more_data_page));
            displayUtil.changeFontSize((TextView) mActivityListener.findViewById(R.id.search_results_loading_more_data_text));
            displayUtil.changeFontSize(mPageHeaderPreviousBtn);
            displayUtil.changeFontSize(mPageHeaderPageText);
            displayUtil.changeFontSize(mPageFooterNextBtn);
        }
    }

    /**
     * Starts one search request for targetPage, choosing the task from the activity's search
     * method string; the reply arrives later through the matching callback. Without a network it
     * instead shows the "no connection" dialog once, until that dialog is dismissed.
     */
    public void performSearch(){
        mSearchResultsFilterBtn.setVisibility(View.INVISIBLE);
        if(mNetworkHelper.isNetworkConnected(mActivityListener)){
            // Set before the task starts so that the next onScroll call at the bottom does not
            // start a second request.
            loadingMoreData = true;
            mNoNetworkErrorLayout.setVisibility(View.GONE);
            mPageFooterLayout.setVisibility(View.VISIBLE);
            // Locks rotation while the request runs; every completed and failed callback unlocks
            // it.
            mScreenHelper.lockOrientation(mActivityListener);
            // The three methods are compared in turn; each start shows the spinner and disables
            // the filter panel buttons until updateContent enables them again.
            if(mActivityListener.getSearchMethod().equals(getString(R.string.search_method_simple_search))){
                SimpleSearchTaskManager.startSimpleSearchTask(
                        mActivityListener.getInputKeyword()
                        , targetPage
                        , getString(R.string.language_code)
                        , getString(R.string.api_server_path) + getString(R.string.api_simple_search_path)
                        , this
                );
                mloadingImage.setVisibility(View.VISIBLE);
                enableFilterBtn(false);
            }
            else if(mActivityListener.getSearchMethod().equals(getString(R.string.search_method_advanced_search))){
                AdvancedSearchTaskManager.startAdvancedSearchTask(
                        mActivityListener.getAdvSearchFieldList()
                        , mActivityListener.getInputKeyword()
                        , mActivityListener.getAdvSearchFormatList()
                        , mActivityListener.getAdvSearchLibraryList()
                        , mActivityListener.getAdvSearchCollectionList()
                        , mActivityListener.getAdvSearchItemClassList()
                        , mActivityListener.getAdvSearchMatchList()
                        , targetPage
                        , getString(R.string.language_code)
                        , getString(R.string.api_server_path) + getString(R.string.api_advanced_search_path)
                        , this
                );
                mloadingImage.setVisibility(View.VISIBLE);
                enableFilterBtn(false);
            }
            else if(mActivityListener.getSearchMethod().equals(getString(R.string.search_method_filter_search))){
                // A filter search sends the selections of the seven filter groups, the remove
                // terms, custom links and the current result URL saved by updateContent, so it
                // refines the last result set.
                FilterSearchTaskManager.startFilterSearchTask(
                        mActivityListener.getSearchResultsFilterSorting().getSelectedList()
                        , mActivityListener.getSearchResultsFilterPublicationYear().getSelectedList()
                        , mActivityListener.getSearchResultsFilterLanguage().getSelectedList()
                        , mActivityListener.getSearchResultsFilterPlaceOfPublication().getSelectedList()
                        , mActivityListener.getSearchResultsFilterFormat().getSelectedList()
                        , mActivityListener.getSearchResultsFilterLibrary().getSelectedList()
                        , mActivityListener.getSearchResultsFilterItemClass().getSelectedList()
                        , mActivityListener.getSearchResultsFilterRemoveTerm()
                        , mActivityListener.getSearchResultsCustomLinks()
                        , targetPage
                        , getString(R.string.language_code)
                        , mActivityListener.getCurrentResultUrl()
                        , getString(R.string.api_server_path) + getString(R.string.api_filter_search_path)
                        , this
                );
                mloadingImage.setVisibility(View.VISIBLE);
                enableFilterBtn(false);
            }
        }
        else{
            // Clearing the flag lets a later bottom scroll try again once the network is back.
            loadingMoreData = false;
            // The dialog is shown only if it is not already up, so repeated bottom scrolls while
            // offline do not open more copies.
            if(!isNetworkErrorShown){
                mPageFooterLayout.setVisibility(View.GONE);
                mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
                mNetworkErrorDialog.show();
                // update dialog font size
                TextView dialogMsg = (TextView) mNetworkErrorDialog.findViewById(android.R.id.message);
                // getDimension gives pixels for this screen, truncated to an int; dividing by
                // density turns them back into dp, so that setting the size in dp keeps the
                // dimension's size. For 16 dp at density 1.5, 24 px / 1.5 = 16.
                int intBaseFontSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid);
                float scaledDensity = getResources().getDisplayMetrics().density;
                float newSize = intBaseFontSize / scaledDensity;
                dialogMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newSize);
                Button dialogBtn = (Button) mNetworkErrorDialog.findViewById(android.R.id.button1);
                dialogBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newSize);
                isNetworkErrorShown = true;
            }
        }
    }

    /**
     * Applies a reply without an error: it shows the total, saves the result URL, and either
     * appends the reply's items to the list or, on the first reply with items, builds the list,
     * the paging limits, the remove-term list and the activity's sort and filter options. It ends
     * by hiding the footer, clearing loadingMoreData and enabling the filter buttons.
     */
    private void updateContent(){
        // Integer.parseInt throws NumberFormatException if the total is not a number; a total of 0
        // shows the "no result" dialog, and the rest of the method still runs.
        if(Integer.parseInt(latestSearchxmlResponse.getTotal()) == 0){
            mSearchResultErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.search_results_no_search_result_label), getString(R.string.button_ok_label));
            mSearchResultErrorDialog.show();
            // update dialog font size
            TextView dialogMsg = (TextView) mSearchResultErrorDialog.findViewById(android.R.id.message);
            int intBaseFontSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid);
            float scaledDensity = getResources().getDisplayMetrics().density;
            float newSize = intBaseFontSize / scaledDensity;
            dialogMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newSize);
            Button dialogBtn = (Button) mSearchResultErrorDialog.findViewById(android.R.id.button1);
            dialogBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newSize);
        }

        mSearchResultsResultTextView.setText(getString(R.string.search_results_result_title) + " " +latestSearchxmlResponse.getTotal());
        // An empty URI keeps the earlier one, which a filter search sends back as
        // getCurrentResultUrl.
        if(!latestSearchxmlResponse.getUri().equals("")){
            mActivityListener.setCurrentResultUrl(latestSearchxmlResponse.getUri());
        }
        ArrayList<SearchResultsListItem> itemList = latestSearchxmlResponse.getItemList();
        if(itemList.size() > 0){
            // Later pages go straight into the live adapter, and targetPage moves on only when
            // items arrived, so a page that comes back empty would be asked for again.
            if(!isInitList){
                for(int i=0; i<itemList.size(); i++){
                    mSearchResultsListAdapter.addItem(itemList.get(i));
                }
                mSearchResultsListAdapter.notifyDataSetChanged();
                updatePageText();
                // Raised only after the page text update, so the count moves to the page after the
                // one just appended.
                targetPage = targetPage + 1;
            }
            else{
                // The first reply's items are gathered in receivedList so that the adapter can be
                // built from them just below.
                for(int i=0; i<itemList.size(); i++){
                    receivedList.add(itemList.get(i));
                }
            }
        }
        // Runs once, for the first reply with items; a first reply with none leaves isInitList
        // true and the list unbuilt.
        if(receivedList.size() > 0 && isInitList){
            mSearchResultsListAdapter = new SearchResultsMainListAdapter(mActivityListener, receivedList, mActivityListener.getCurrentListPage(), HkplMobileGlob.fontSize);
            initSearchResultsList();
            isInitList = false;
            // The limits are worked out from the adapter's capacity and the server's paging, so
            // they must come after the adapter is built.
            limitRecords = mSearchResultsListAdapter.getListMaxSize();
            totalRecords = Integer.parseInt(latestSearchxmlResponse.getTotal());
            pageSize = Integer.parseInt(latestSearchxmlResponse.getPageSize());
            // lastPage and limitPage both use FragmentHelper.division, on the total and on the
            // capacity against the page size.
            lastPage = mFragmentHelper.division(totalRecords, pageSize);
            limitPage = mFragmentHelper.division(limitRecords, pageSize);
            // targetPage is still the first page fetched here, so maxPage is one past the last
            // page this screen may hold. With targetPage 1 and limitPage 5, maxPage is 6, and
            // onScroll asks for pages 2 to 5.
            maxPage = limitPage + targetPage;
            // Number of list screens, from the total against the capacity of one screen.
            maxListPage = mFragmentHelper.division(totalRecords, limitRecords);
            updatePageText();
            showPageHeader();
            // Moves to the first page not yet fetched, ready for the next bottom scroll.
            targetPage = targetPage + 1;
            if(latestSearchxmlResponse.getRemoveList().getRemoveTermList().size() > 0){
                String tmpKeyword = mActivityListener.getInputKeyword();
                boolean canRemoveKeyword = true;
                // Without a keyword the remove-term adapter is told that the keyword cannot be
                // removed.
                if(tmpKeyword.equals("") || tmpKeyword == null){
                    canRemoveKeyword = false;
                }
                // The activity is passed twice, once as context and once as the receiver of
                // remove-term actions.
                mSearchResultsRemoveTermListAdapter = new SearchResultsRemoveTermListAdapter(
                        mActivityListener
                        , latestSearchxmlResponse.getRemoveList().getRemoveTermList()
                        , mActivityListener
                        , canRemoveKeyword
                );
                initSearchResultsRemoveTermsList();
            }
            else{
                mSearchResultsRemoveListLayout.setVisibility(View.GONE);
            }
            // The sort options and the filter values of this reply are handed to the activity's
            // filter panel, so the filters offered match the result set.
            mActivityListener.setSortListString(latestSearchxmlResponse.getSortList().getSortItemList(), mActivityListener.getSearchResultsFilterSorting());
            // Publication years come from the first list when it has entries and from the second
            // one otherwise; if both are empty that filter is left unchanged.
            if(latestSearchxmlResponse.getFilterList().getPublicationYearList().size() > 0){
                mActivityListener.setFilterListString(latestSearchxmlResponse.getFilterList().getPublicationYearList(), mActivityListener.getSearchResultsFilterPublicationYear());
            }
            else if(latestSearchxmlResponse.getFilterList().getPublicationYearsList().size() > 0){
                mActivityListener.setFilterListString(latestSearchxmlResponse.getFilterList().getPublicationYearsList(), mActivityListener.getSearchResultsFilterPublicationYear());
            }
            mActivityListener.setFilterListString(latestSearchxmlResponse.getFilterList().getLanguageList(), mActivityListener.getSearchResultsFilterLanguage());
            mActivityListener.setFilterListString(latestSearchxmlResponse.getFilterList().getPublicationPlaceList(), mActivityListener.getSearchResultsFilterPlaceOfPublication());
            mActivityListener.setFilterListString(latestSearchxmlResponse.getFilterList().getFormatList(), mActivityListener.getSearchResultsFilterFormat());
            mActivityListener.setFilterListString(latestSearchxmlResponse.getFilterList().getLibraryList(), mActivityListener.getSearchResultsFilterLibrary());
            mActivityListener.setFilterListString(latestSearchxmlResponse.getFilterList().getItemClassList(), mActivityListener.getSearchResultsFilterItemClass());
        }
        // Reached on every call, also when the reply had no items, so the loading footer and the
        // guard are always reset.
        mPageFooterLayout.setVisibility(View.GONE);
        loadingMoreData = false;
        enableFilterBtn(true);
        // Asks for a redraw of the fragment's view once the list and labels have changed.
        getView().invalidate();
    }

    /**
     * Attaches the remove-term adapter and shows its section; callers make sure that the adapter
     * exists and that the reply has terms.
     */
    private void initSearchResultsRemoveTermsList(){
        mSearchResultsRemoveTermList.setAdapter(mSearchResultsRemoveTermListAdapter);
        mSearchResultsRemoveListLayout.setVisibility(View.VISIBLE);
        // limit the list height to a fifth of the screen when there are many terms
        if(latestSearchxmlResponse.getRemoveList().getRemoveTermList().size() > 5){
            Display display = mActivityListener.getWindowManager().getDefaultDisplay();
            @SuppressWarnings("deprecation")
			int height = display.getHeight();
            // More than 5 means 6 or more terms; on a display 1920 pixels tall the section becomes
            // 384 pixels tall and its list scrolls.
            mSearchResultsRemoveListLayout.getLayoutParams().height = height/5;
        }
    }

    /**
     * Writes the same "page X of Y" text into the header, the footer and the loading-more label.
     */
    private void updatePageText(){
        mPageHeaderPageText.setText(pageNumText(currentListPage, maxListPage));
        mPageFooterPageText.setText(pageNumText(currentListPage, maxListPage));
        mLoadMoreDataPageText.setText(pageNumText(currentListPage, maxListPage));
    }

    /**
     * Attaches the main adapter and installs the row click and scroll listeners; it runs once for
     * the first reply and again each time the view is rebuilt.
     */
    private void initSearchResultsList(){
        mSearchResultsList.setAdapter(mSearchResultsListAdapter);
        mSearchResultsList.setOnItemClickListener(
                new OnItemClickListener(){
                    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                        // When user clicks an item, go to the item details page
                        if(mNetworkHelper.isNetworkConnected(mActivityListener)){
                            // The details page gets the row's bib id and item type, and opens
                            // without an animation.
                            Bundle bundle = new Bundle();
                            bundle.putString("bibId", mSearchResultsListAdapter.getItem(position).getBib());
                            bundle.putString("itemType", mSearchResultsListAdapter.getItem(position).getType());
                            Intent intent = new Intent(mActivityListener, ItemDetailsActivity.class);
                            intent.putExtras(bundle);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            mActivityListener.overridePendingTransition(0, 0);
                        }
                        else{
                            // This offline dialog does not set isNetworkErrorShown, so
                            // performSearch may still open its own.
                            mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
                            mNetworkErrorDialog.show();
                        }
                    }
                }
        );

        mSearchResultsList.setOnScrollListener(
                new OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // cancel image loading for the item scrolled off the top
                        if(firstVisibleItem > 0){
                            mSearchResultsListAdapter.cancelImageTasks(firstVisibleItem-1);
                        }
                        // Index one past the last visible row; when it equals the item count, the
                        // bottom row is on screen.
                        int lastInScreen = firstVisibleItem + visibleItemCount;
                        //is the bottom item visible & not loading more data
                        if((lastInScreen == totalItemCount) && !loadingMoreData){
                            // onScroll fires often, and loadingMoreData is what stops a second
                            // request from starting while one runs.
                            b_footer_displayed = false;
                            Log.d("debug", "current target page: " + targetPage + " max page: " + maxPage + " last Page: " + lastPage);
                            // Another page is asked for only while the screen is not full and the
                            // last server page has not been fetched. With maxPage 6 and lastPage
                            // 3, requests stop once targetPage reaches 4.
                            if((targetPage < maxPage) && (targetPage <= lastPage)){
                                // load the next page of results into this list
                                b_footer_displayed = false;
                                mPageFooterNextBtn.setVisibility(View.INVISIBLE);
                                performSearch();
                            }
                            else if(mPageFooterLayout.getVisibility() != View.VISIBLE){
                                // At the end of what this screen may hold, the footer is shown
                                // with its next button, unless this is the last list screen.
                                mPageFooterLayout.setVisibility(View.VISIBLE);
                                if(currentListPage >= maxListPage){
                                    mPageFooterNextBtn.setVisibility(View.GONE);
                                }
                                else{
                                    mPageFooterNextBtn.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // The back-to-top button appears once the bottom visible row is past the
                        // sixth. At first row 0 with 5 rows visible it stays hidden (5); at first
                        // row 3 it shows (8).
                        if(lastInScreen > 6){
                            mBackToTopBtn.setVisibility(View.VISIBLE);
                        }
                        else{
                            mBackToTopBtn.setVisibility(View.INVISIBLE);
                        }
                    }
                 }
        );
    }

    /**
     * The fragment outlives its view when retained, so view fields are cleared here and bound
     * again in the next onCreateView.
     */
    @Override
	public void onDestroyView() {
		super.onDestroyView();
        // The load balancer notice stays up while paused and goes with the view.
        if(mLoadBalancerErrorDialog != null){
            mLoadBalancerErrorDialog.dismiss();
        }
        // Release view references
        mSearchResultsListLayout = null;
        mSearchResultsKeywordTextView = null;
        mSearchResultsResultTextView = null;
        mSearchResultsFilterBtn = null;
        mSearchResultsList = null;
        mBackBtn = null;
        mBackToTopBtn = null;
        mSearchResultsRemoveListLayout = null;
        mSearchResultsRemoveTermTextView = null;
        mSearchResultsRemoveTermList = null;
        mNoNetworkErrorLayout = null;
        mLoadMoreDataPageText = null;
        mPageHeaderLayout = null;
        mPageHeaderPageText = null;
        mPageHeaderPreviousBtn = null;
        mPageFooterLayout = null;
        mPageFooterPageText = null;
        mPageFooterNextBtn = null;
        mloadingImage = null;

	}

    /**
     * Unlike onDestroyView, this runs only when the fragment is really discarded, so the list
     * state and any running searches are dropped here.
     */
    @Override
	public void onDestroy() {
        super.onDestroy();
        if (mSearchResultsList != null){
            mSearchResultsList = null;
        }
        if(mSearchResultsListAdapter != null){
            // Pending image loads for the rows are stopped before the adapter is dropped.
            mSearchResultsListAdapter.cancelAllImageTasks();
            mSearchResultsListAdapter = null;
        }
        if(receivedList != null){
            receivedList = null;
        }
        // Cancel running search tasks
        stopSearchTask();
	}
    
	/**
	 * Cancels the tasks of all three search managers through their static cancelAll, whichever
	 * kind of search was started.
	 */
	private void stopSearchTask(){
        SimpleSearchTaskManager.cancelAll();
        AdvancedSearchTaskManager.cancelAll();
        FilterSearchTaskManager.cancelAll();
        Log.d("debug", "Stop search task");
    }
    
    /**
     * Shows the header with the page text; the previous button is visible only from list screen 2
     * on.
     */
    private void showPageHeader(){
    	mPageHeaderLayout.setVisibility(View.VISIBLE);
        if(currentListPage > 1){
            mPageHeaderPreviousBtn.setVisibility(View.VISIBLE);
        }
        else{
            mPageHeaderPreviousBtn.setVisibility(View.INVISIBLE);
        }
        mPageHeaderPreviousBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one screen's worth of server pages from where this screen began. With
                // startPage 6 and limitPage 5 the activity reloads from page 1 on list screen
                // currentListPage - 1.
                mActivityListener.setTargetPage(startPage - limitPage);
                mActivityListener.setCurrentListPage(currentListPage - 1);
                mActivityListener.refreshSearchResults(true);
            }
        });
    }
    
    /**
     * Shows the footer with its next button, unless this is the last list screen; its click loads
     * the next screen by swapping in a new fragment.
     */
    private void showPageFooter(){
        if(currentListPage >= maxListPage){
            mPageFooterNextBtn.setVisibility(View.GONE);
        }
        else{
            mPageFooterNextBtn.setVisibility(View.VISIBLE);
        }
        
    	mPageFooterLayout.setVisibility(View.VISIBLE);
        mPageFooterNextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivityListener.setTargetPage(targetPage);
                mActivityListener.setCurrentListPage(currentListPage + 1);

                // The back stack is emptied first, so the new fragment replaces the current one
                // without a way back to it.
                mFragmentHelper.removeAllBackStack(mFragmentManager);
                Fragment fragment = new SearchResultsListFragment();
                mFragmentManager.beginTransaction().replace(R.id.search_results_list_main_pane, fragment, "SEARCH_RESULTS_LIST_TAG").commit();
            }
        });
    }
    
    /**
     * Builds the "page X of Y" text from the prefix, middle and suffix strings, each part
     * separated by a single space.
     */
    private String pageNumText(int currPageNo, int maxPageNo){
    	return getString(R.string.search_results_page_num_prefix_label) + " " + currPageNo + " " +
        getString(R.string.search_results_page_num_mid_label) + " " +  (maxPageNo) + " " + 
        getString(R.string.search_results_page_num_suffix_label);
    }
    
    /**
     * Sets the enabled state of eight activity filter buttons together: the done button, sorting
     * and the six filter groups.
     */
    public void enableFilterBtn(boolean enableBool){
    	mActivityListener.getSearchResultsFilterDoneBtn().setEnabled(enableBool);
        mActivityListener.getSearchResultsFilterSortingBtn().setEnabled(enableBool);
        mActivityListener.getSearchResultsFilterPublicationYearBtn().setEnabled(enableBool);
        mActivityListener.getSearchResultsFilterLanguageBtn().setEnabled(enableBool);
        mActivityListener.getSearchResultsFilterPlaceOfPublicationBtn().setEnabled(enableBool);
        mActivityListener.getSearchResultsFilterFormatBtn().setEnabled(enableBool);
        mActivityListener.getSearchResultsFilterLibraryBtn().setEnabled(enableBool);
        mActivityListener.getSearchResultsFilterItemClassBtn().setEnabled(enableBool);
    }

	/**
	 * Handles a simple search reply: a load balancer notice leads to the maintenance page or to a
	 * message dialog, an error reply to an error dialog, and a normal reply to updateContent.
	 * Whatever the path, the finally block clears the guard, restores the toolbar, hides the
	 * footer and unlocks rotation.
	 */
	@Override
	public void onSimpleSearchTaskCompleted(String content) {
        if(getView() != null){
            try{
                try {
                	// The load balancer check comes before the result parser, so a notice is never
                	// parsed as results.
                	if(LBMessageXmlResponse.isLoadBalancerErrorMessage(content))
                	{
                		try {
                			mLbMessageXmlParser = new LBMessageXmlParser();
                			LBMessageXmlResponse xmlResponse = (LBMessageXmlResponse) mLbMessageXmlParser.parse(content);
                			String strType=xmlResponse.getType();
                			
                			// The type is tested for "M" before "B", so a type that holds both
                			// goes to the maintenance page.
                			if(strType.contains("M"))
                			{
                				String msg;
                				if("en".equals(lang))
                					msg = xmlResponse.getUrlEn();
                				else
                					msg= xmlResponse.getUrlTc();

                				Intent newIntent = new Intent(mActivityListener, LoadBalancerMaintenanceActivity.class);
                				Bundle bundle= new Bundle();
                				bundle.putString("url", msg);

                				newIntent.putExtras(bundle);
                				// CLEAR_TOP removes activities above an existing maintenance page
                				// in the task, and no animation is shown.
                				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                				newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                				// Request code 1 is given, but the result is not handled in this
                				// class.
                				startActivityForResult(newIntent, 1);
                			}
                			else if(strType.contains("B"))
                			{
                				// The message follows the same rule as the maintenance page:
                				// English text when lang is "en", Chinese text otherwise.
                				String msg;
                				if("en".equals(lang))
                					msg = xmlResponse.getContentEn();
                				else
                					msg= xmlResponse.getContentTc();

                				mLoadBalancerErrorDialog = mDialogHelper.alertDialog(mActivityListener, msg, getString(R.string.ok));
                				mLoadBalancerErrorDialog.show();

                				// update dialog font size
                				TextView dialogMsg = (TextView) mLoadBalancerErrorDialog.findViewById(android.R.id.message);
                				int intBaseFontSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid);
                				float scaledDensity = getResources().getDisplayMetrics().density;
                				float newSize = intBaseFontSize / scaledDensity;
                				dialogMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newSize);
                				Button dialogBtn = (Button) mLoadBalancerErrorDialog.findViewById(android.R.id.button1);
                				dialogBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newSize);
                			}

                		} catch (XmlPullParserException e) {
                			// an unparsable load balancer message is ignored
                		}

                		// The return still runs the finally block, so the guard is cleared and
                		// rotation is unlocked after a load balancer notice too.
                		return;
                	}
                	else
                	{
					// The reply is kept in latestSearchxmlResponse before its error field is
					// checked, so a rebuilt view uses this reply even when it carried an error.
					latestSearchxmlResponse = (SearchResultsListXmlResponse) mSearchResultsListXmlParser.parse(content);
					if(latestSearchxmlResponse.getError().equals("")){
							updateContent();
					}
					else{
						// The guard is cleared at once so that a later bottom scroll can retry;
						// the finally block clears it again.
						loadingMoreData = false;
						
						// Only error code e01 gets the invalid account message; e02, e03 and
						// unknown codes all get the retry message.
						if(latestSearchxmlResponse.getError().contains(getString(R.string.error_e01))){
							mSearchResultErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_invalid_account_label), getString(R.string.button_ok_label));
						}
						else if(latestSearchxmlResponse.getError().contains(getString(R.string.error_e02))){
							mSearchResultErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
						}
						else if(latestSearchxmlResponse.getError().contains(getString(R.string.error_e03))){
							mSearchResultErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
						}
						else{
							mSearchResultErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
						}
						mSearchResultErrorDialog.show();
						
						TextView dialogMsg = (TextView) mSearchResultErrorDialog.findViewById(android.R.id.message);
						int intBaseFontSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid);
						float scaledDensity = getResources().getDisplayMetrics().density;
						float newSize = intBaseFontSize / scaledDensity;
						dialogMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newSize);
						Button dialogBtn = (Button) mSearchResultErrorDialog.findViewById(android.R.id.button1);
						dialogBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newSize);
					}

				}

				} catch (XmlPullParserException e) {
					// An XML reply that does not parse gets the retry dialog, without the font
					// size adjustment of the other dialogs.
					e.printStackTrace();
					mSearchResultErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
					mSearchResultErrorDialog.show();
				} catch (IOException e) {
					// A read error is only printed; no dialog is shown, and the finally block
					// still restores the view.
					e.printStackTrace();
				}
            }
            finally {
                // Runs after every outcome, including the load balancer return, so the guard,
                // spinner, footer and orientation lock never stay set.
                loadingMoreData = false;
                updateFailedSimpleSearchView();
                mScreenHelper.unlockOrientation(mActivityListener);
            }
        }
	}

	/**
	 * Called when the simple search request itself failed: it restores the view and shows the
	 * retry dialog with adjusted font size.
	 */
	@Override
	public void onSimpleSearchTaskFailed(String content) {
        if(getView() != null){
            loadingMoreData = false;
            updateFailedSimpleSearchView();
            mSearchResultErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
            mSearchResultErrorDialog.show();
            
            TextView dialogMsg = (TextView) mSearchResultErrorDialog.findViewById(android.R.id.message);
            int intBaseFontSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid);
            float scaledDensity = getResources().getDisplayMetrics().density;
            float newSize = intBaseFontSize / scaledDensity;
            dialogMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newSize);
            Button dialogBtn = (Button) mSearchResultErrorDialog.findViewById(android.R.id.button1);
            dialogBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newSize);
            mScreenHelper.unlockOrientation(mActivityListener);
        }
	}
	
	/**
	 * Restores the toolbar through updateFailedSearchView and hides the loading footer; in spite
	 * of the name it also runs after successful replies.
	 */
	private void updateFailedSimpleSearchView(){
		updateFailedSearchView();
		mPageFooterLayout.setVisibility(View.GONE);
	}

	/**
	 * Handles an advanced search reply like the simple one, without the load balancer check, and
	 * without hiding the footer in finally; on success updateContent hides it.
	 */
	@Override
	public void onAdvancedSearchTaskCompleted(String content) {
        if(getView() != null){
            // The toolbar is restored before parsing, so the spinner goes away whatever the
            // outcome.
            updateFailedSearchView();
            try {
                latestSearchxmlResponse = (SearchResultsListXmlResponse) mSearchResultsListXmlParser.parse(content);
                if(latestSearchxmlResponse.getError().equals("")){
                    updateContent();
                }
                else{
                    if(latestSearchxmlResponse.getError().contains(getString(R.string.error_e01))){
                        mSearchResultErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_invalid_account_label), getString(R.string.button_ok_label));
                    }
                    else if(latestSearchxmlResponse.getError().contains(getString(R.string.error_e02))){
                        mSearchResultErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                    }
                    else if(latestSearchxmlResponse.getError().contains(getString(R.string.error_e03))){
                        mSearchResultErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                    }
                    else{
                        mSearchResultErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                    }
                    mSearchResultErrorDialog.show();
                    
                    TextView dialogMsg = (TextView) mSearchResultErrorDialog.findViewById(android.R.id.message);
                    int intBaseFontSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid);
                    float scaledDensity = getResources().getDisplayMetrics().density;
                    float newSize = intBaseFontSize / scaledDensity;
                    dialogMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newSize);
                    Button dialogBtn = (Button) mSearchResultErrorDialog.findViewById(android.R.id.button1);
                    dialogBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newSize);
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                mSearchResultErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                mSearchResultErrorDialog.show();
            } catch (IOException e) {
                e.printStackTrace();
            }
            finally {
            	// Clears the guard and unlocks rotation after every outcome.
            	loadingMoreData = false;
                mScreenHelper.unlockOrientation(mActivityListener);
            }
        }
	}

	/**
	 * Called when the advanced search request failed: it restores the toolbar, hides the footer
	 * and shows the retry dialog.
	 */
	@Override
	public void onAdvancedSearchTaskFailed(String content) {
        if(getView() != null){
            loadingMoreData = false;
            updateFailedSearchView();
            mPageFooterLayout.setVisibility(View.GONE);
            mSearchResultErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
            mSearchResultErrorDialog.show();
            
            TextView dialogMsg = (TextView) mSearchResultErrorDialog.findViewById(android.R.id.message);
            int intBaseFontSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid);
            float scaledDensity = getResources().getDisplayMetrics().density;
            float newSize = intBaseFontSize / scaledDensity;
            dialogMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newSize);
            Button dialogBtn = (Button) mSearchResultErrorDialog.findViewById(android.R.id.button1);
            dialogBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newSize);
            mScreenHelper.unlockOrientation(mActivityListener);
        }
	}
	
	/**
	 * Hides the spinner, shows the toolbar filter button again and tells the activity to show its
	 * filter list.
	 */
	private void updateFailedSearchView(){
		mloadingImage.setVisibility(View.INVISIBLE);
        mSearchResultsFilterBtn.setVisibility(View.VISIBLE);
        mActivityListener.showFilterList();
	}

	/**
	 * Handles a filter search reply like the advanced one; after parsing, it also clears the six
	 * filter groups' selections and button texts, whether or not the reply carried an error.
	 */
	@Override
	public void onFilterSearchTaskCompleted(String content) {
        if(getView() != null){
            updateFailedSearchView();
            try {
                // If parsing throws, the filter clearing below is skipped, and the selections and
                // button texts stay as they were.
                latestSearchxmlResponse = (SearchResultsListXmlResponse) mSearchResultsListXmlParser.parse(content);
                if(latestSearchxmlResponse.getError().equals("")){
                    updateContent();
                }
                else{
                    if(latestSearchxmlResponse.getError().contains(getString(R.string.error_e01))){
                        mSearchResultErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_invalid_account_label), getString(R.string.button_ok_label));
                    }
                    else if(latestSearchxmlResponse.getError().contains(getString(R.string.error_e02))){
                        mSearchResultErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                    }
                    else if(latestSearchxmlResponse.getError().contains(getString(R.string.error_e03))){
                        mSearchResultErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                    }
                    else{
                        mSearchResultErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                    }
                    mSearchResultErrorDialog.show();
                    
                    TextView dialogMsg = (TextView) mSearchResultErrorDialog.findViewById(android.R.id.message);
                    int intBaseFontSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid);
                    float scaledDensity = getResources().getDisplayMetrics().density;
                    float newSize = intBaseFontSize / scaledDensity;
                    dialogMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newSize);
                    Button dialogBtn = (Button) mSearchResultErrorDialog.findViewById(android.R.id.button1);
                    dialogBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newSize);

                }
                // Clear the selected filters
                mActivityListener.getSearchResultsFilterPublicationYear().getSelectedList().clear();
                // Only the six filter groups are cleared; the sorting selection and its button are
                // left as chosen.
                mActivityListener.getSearchResultsFilterLanguage().getSelectedList().clear();
                mActivityListener.getSearchResultsFilterPlaceOfPublication().getSelectedList().clear();
                mActivityListener.getSearchResultsFilterFormat().getSelectedList().clear();
                mActivityListener.getSearchResultsFilterLibrary().getSelectedList().clear();
                mActivityListener.getSearchResultsFilterItemClass().getSelectedList().clear();

                // Clear the filter button texts
                mActivityListener.getSearchResultsFilterPublicationYearBtn().setText("");
                mActivityListener.getSearchResultsFilterLanguageBtn().setText("");
                mActivityListener.getSearchResultsFilterPlaceOfPublicationBtn().setText("");
                mActivityListener.getSearchResultsFilterFormatBtn().setText("");
                mActivityListener.getSearchResultsFilterLibraryBtn().setText("");
                mActivityListener.getSearchResultsFilterItemClassBtn().setText("");
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                mSearchResultErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                mSearchResultErrorDialog.show();
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
				// The footer is hidden here as well, since an error reply does not pass through
				// updateContent.
				loadingMoreData = false;
				mPageFooterLayout.setVisibility(View.GONE);
				mScreenHelper.unlockOrientation(mActivityListener);
			}
        }
	}

	/**
	 * Called when the filter search request failed: it restores the toolbar, hides the footer and
	 * shows the retry dialog, leaving the filter selections unchanged.
	 */
	@Override
	public void onFilterSearchTaskFailed(String content) {
        if(getView() != null){
            loadingMoreData = false;
            updateFailedSearchView();
            mPageFooterLayout.setVisibility(View.GONE);
            mSearchResultErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
            mSearchResultErrorDialog.show();
            
            TextView dialogMsg = (TextView) mSearchResultErrorDialog.findViewById(android.R.id.message);
            int intBaseFontSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid);
            float scaledDensity = getResources().getDisplayMetrics().density;
            float newSize = intBaseFontSize / scaledDensity;
            dialogMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newSize);
            Button dialogBtn = (Button) mSearchResultErrorDialog.findViewById(android.R.id.button1);
            dialogBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newSize);
            mScreenHelper.unlockOrientation(mActivityListener);
        }
	}
	
    // dismiss any alert dialogs still shown
    private void dismissDialog(){
        if(mSearchResultErrorDialog != null){
            mSearchResultErrorDialog.dismiss();
        }
        if(mNetworkErrorDialog != null){
            mNetworkErrorDialog.dismiss();
            // Clearing the flag lets performSearch show the "no connection" dialog again on the
            // next offline attempt.
            isNetworkErrorShown = false;
        }
    }

	
    /**
     * Error dialogs are closed when the fragment pauses; the load balancer dialog stays up until
     * onDestroyView.
     */
    @Override
    public void onPause(){
        super.onPause();
        dismissDialog();
    }
    

	/**
	 * Called through DialogHelper, which was built with this fragment as its listener.
	 */
	@Override
	public void onAlertDialogCompleted() {
        // Only one dialog is closed per call. A showing search error dialog wins, and
        // isNetworkErrorShown is cleared only when that dialog is not showing.
        if (mSearchResultErrorDialog != null && mSearchResultErrorDialog.isShowing()){
            mSearchResultErrorDialog.dismiss();
        }
        else if(mNetworkErrorDialog != null){
            mNetworkErrorDialog.dismiss();
            isNetworkErrorShown = false;
        }
	}

	@Override
	public void onConfirmDialogCompleted(boolean isConfirmed) {
		// do nothing
		
	}

	/**
	 * Colours the top bar through the application object; it needs the top bar view from
	 * onCreateView, so it is called from onActivityCreated.
	 */
	public void SetColorTemplate()
	{
		mGlobal.MA_GetTemplateColor(top_bar_search_results_layout, true, false, "N");
		
	}
	private void updateView(){
    }

}
