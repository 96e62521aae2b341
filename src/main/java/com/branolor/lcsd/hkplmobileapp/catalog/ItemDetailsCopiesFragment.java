/*
 * Shows the copies of a catalogue item as a paged list in the item details screen. The first rows
 * come from the activity's item details response, and further pages are fetched from the copies
 * API. Paging works on two levels: server pages of pageSize records are appended while the user
 * scrolls, until one list page of limitRecords records is full. After that, footer Next and
 * Previous controls move between list pages and refetch from that list page's first server page.
 * Library filter and sort choices come back from ListSelectionActivity through onActivityResult,
 * which resets the counters and restarts at server page 0. Each request carries a rising id, so
 * only the latest response reaches updateContent and updateCopies, which rebuild or extend the
 * adapter and recompute every counter.
 */
package com.branolor.lcsd.hkplmobileapp.catalog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.ListSelectionActivity;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.adapter.ItemDetailsCopiesListAdapter;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.ItemDetailsCopiesItem;
import com.branolor.lcsd.hkplmobileapp.common.ListSelectionItem;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.ItemCopiesTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.ItemCopiesTaskManager;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.ItemCopiesXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.ItemCopiesXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.ItemDetailsXmlResponse;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * A fragment representing the copies tab in the item details page.
 */
public class ItemDetailsCopiesFragment extends Fragment implements ItemCopiesTaskInterface, DialogHelperInterface {

    /**
     * Request codes given to startActivityForResult so onActivityResult can tell a library filter
     * result from a sort result; both open ListSelectionActivity.
     */
    private static final int REQ_FILTER_LIBRARIES = 100;
    private static final int REQ_SORT_BY = 200;

    /**
     * Same value as the platform's Activity.RESULT_OK; compared with the result code that
     * ListSelectionActivity returns.
     */
    private static final int RESULT_OK = -1;

    /**
     * These paging counters belong to this fragment instance. initCounters must run before a fresh
     * list is shown, or the previous list's page positions carry over.
     */
    private int targetPage = 0, startPage = 0, currentListPage = 1, maxListPage = 1, limitRecords = 0, pageSize = 0, totalRecords = 0;
    /**
     * lastPage is the number of server pages for all records. limitPage is the number of server
     * pages that fill one list page. maxPage is the exclusive server page bound of the current
     * list page. updateCopies recomputes all three after each response.
     */
    private int lastPage = 0, limitPage = 0, maxPage = 0;

    private HkplMobileGlob mGlobal;
    private NetworkHelper mNetworkHelper;
    private TimeHelper mTimeHelper;
    private ItemDetailsActivity mActivityListener;
    private SharedPreferencesHelper mPrefsHelper;
    private FragmentHelper mFragmentHelper;

    /**
     * Besides seeding the first list, this details response supplies the library list and sort
     * value to every new adapter. It also supplies the sort value compared in
     * getSelectedSortByIdValue.
     */
    private ItemDetailsXmlResponse xmlResponse;
    private ArrayList<ItemDetailsCopiesItem> copiesItemList;
    /**
     * updateCopies reads these two flags to decide whether to build a new adapter instead of
     * appending, and clears each one after use.
     */
    private boolean isNewListPage;
    private boolean isNewFilterLibListPage;
    /**
     * Keeps the no-network layout from being shown again on every failed scroll-triggered load. It
     * is reset when a load starts or a task fails.
     */
    private boolean isNetworkShown = false;

    /**
     * currentLibId is sent as the library id with every copies request. It starts empty, matching
     * the value paired with the all-libraries entry in the filter list.
     */
    private String currentLibId = "", querySortBy = "";
    /**
     * Tab index reported to the activity as selected, both on attach and after a library filter
     * choice.
     */
    private int tabPos = 1;
    private ItemDetailsCopiesListAdapter mItemDetailsCopiesListAdapter;
    private ListView mItemDetailsCopiesListView;
    private ItemCopiesXmlParser mItemCopiesXmlParser;

    private SharedPreferences prefs;
    private Button mItemDetailsFilterLibraryBtn, mItemDetailsSortByBtn;

    private TextView mItemDetailsCopiesListPreviousBtn, mItemDetailsCopiesListNextBtn, mPageHeaderPageText, mPageLoadingPageText, mPageFooterPageText;
    private RelativeLayout mItemDetailsCopiesListHeader, mItemDetailsCopiesListLoadingLayout;
    private TableLayout mItemDetailsCopiesListFooter;

    private DialogHelper mDialogHelper;
    private AlertDialog mNetworkErrorDialog, mItemCopiesErrorDialog;
    private LinearLayout mNoNetworkErrorLayout;

    private ArrayList<String> currentSortList;

    /**
     * True from the moment loadCopies starts a request until updateCopies finishes or an error is
     * handled. The scroll listener checks it, so repeated scroll callbacks at the list end do not
     * start duplicate requests.
     */
    boolean loadingMoreData = false;

    /**
     * Incremented for each request. onItemCopiesTaskCompleted drops responses with a different id:
     * if request 3 is still running when a sort change starts request 4, the late arrival of 3 is
     * discarded.
     */
    private int currentRequestId = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host must be ItemDetailsActivity. It provides the details response, the library
            // and sort selections, the tab labels and the loading overlay used throughout this
            // class.
            mActivityListener = (ItemDetailsActivity) activity;
            mActivityListener.setSelectedTab(tabPos);
        } catch (ClassCastException cce) {
            throw new ClassCastException();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are only looked up here. Listeners and data are attached in onActivityCreated,
        // once the activity reference is set.
        View rootView = inflater.inflate(R.layout.fragment_item_details_copies, container, false);

        mItemDetailsFilterLibraryBtn = (Button) rootView.findViewById(R.id.item_details_copies_list_filter_btn);
        mItemDetailsSortByBtn = (Button) rootView.findViewById(R.id.item_details_copies_list_sort_by_btn);

        mItemDetailsCopiesListView = (ListView) rootView.findViewById(R.id.item_details_copies_list);
        mItemDetailsCopiesListHeader = (RelativeLayout) rootView.findViewById(R.id.item_details_copies_list_header_layout);
        mItemDetailsCopiesListFooter = (TableLayout) rootView.findViewById(R.id.item_details_copies_list_footer_layout);
        mItemDetailsCopiesListLoadingLayout = (RelativeLayout) rootView.findViewById(R.id.item_details_copies_list_loading_layout);
        mPageHeaderPageText = (TextView) rootView.findViewById(R.id.item_details_copies_list_header_page);
        mPageLoadingPageText = (TextView) rootView.findViewById(R.id.item_details_copies_list_loading_more_data_page);
        mPageFooterPageText = (TextView) rootView.findViewById(R.id.item_details_copies_list_footer_page);
        mItemDetailsCopiesListPreviousBtn = (TextView) rootView.findViewById(R.id.item_details_copies_list_footer_previous_btn);
        mItemDetailsCopiesListNextBtn = (TextView) rootView.findViewById(R.id.item_details_copies_list_footer_next_btn);

        mNoNetworkErrorLayout = (LinearLayout) rootView.findViewById(R.id.item_details_copies_no_internet_layout);

        return rootView;
    }

    /**
     * Applies DisplayUtil scaling only when the global fontSizeDiff is nonzero. Several views are
     * found through the activity instead of the root view, so this has to run after onCreateView,
     * as it does from onActivityCreated.
     */
    private void updateFontSize() {
        if(mGlobal.fontSizeDiff != 0) {
            DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
            displayUtil.changeFontSize(mItemDetailsFilterLibraryBtn);
            displayUtil.changeFontSize(mPageHeaderPageText);
            displayUtil.changeFontSize(mPageLoadingPageText);
            displayUtil.changeFontSize(mItemDetailsSortByBtn);
            displayUtil.changeFontSize((TextView) mActivityListener.findViewById(R.id.item_details_copies_list_header_previous_btn));
            displayUtil.changeFontSize((TextView) mActivityListener.findViewById(R.id.item_details_copies_no_internet_text));
            displayUtil.changeFontSize((TextView) mActivityListener.findViewById(R.id.item_details_copies_list_loading_more_data_text));
            displayUtil.changeFontSize((TextView) mActivityListener.findViewById(R.id.item_details_copies_list_footer_previous_btn));
            displayUtil.changeFontSize((TextView) mActivityListener.findViewById(R.id.item_details_copies_list_footer_next_btn));
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The whole setup sits in one try block, so an exception skips the remaining steps,
        // listeners included, and is only printed. updateFontSize still runs afterwards.
        try {
            super.onActivityCreated(savedInstanceState);

            xmlResponse = mActivityListener.getItemDetailsXmlResponse();
            copiesItemList = new ArrayList<>();

            mItemCopiesXmlParser = new ItemCopiesXmlParser();

            mTimeHelper = new TimeHelper();
            mFragmentHelper = new FragmentHelper();

            mDialogHelper = new DialogHelper(this);

            mNetworkHelper = new NetworkHelper();

            mActivityListener.hideButtonLayout();

            mPrefsHelper = new SharedPreferencesHelper();
            prefs = mActivityListener.getSharedPreferences("app", Context.MODE_PRIVATE);

            prefs.getString("lang", "zh_TW");

            mGlobal = (HkplMobileGlob) mActivityListener.getApplicationContext();

            // Reset before seeding, so counting starts at server page 0 and list page 1.
            initCounters();

            // The copies already in the details response count as server page 0. isNewListPage
            // makes updateCopies build the first adapter from copiesItemList, and updateCopies
            // then moves targetPage to 1, so the next scroll fetches server page 1. With no
            // copies, no adapter is created, which is why the sort result handler checks for null.
            if (xmlResponse != null && xmlResponse.getCopiesList().getCopiesItemList().size() > 0) {
                copiesItemList = xmlResponse.getCopiesList().getCopiesItemList();
                isNewListPage = true;
                updateCopies(xmlResponse.getCopiesList().getCount(), xmlResponse.getCopiesList().getCopiesSize(), copiesItemList);
            }

            if (xmlResponse != null && xmlResponse.getCopiesList().getCopiesItemList().size() > 0) {
                mItemDetailsFilterLibraryBtn.setVisibility(View.VISIBLE);
            } else {
                mItemDetailsFilterLibraryBtn.setVisibility(View.GONE);
            }
            // load the list data on scroll
            mItemDetailsCopiesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Runs on every scroll callback and is true once the last row is visible. For
                    // example, first visible row 40 with 10 rows visible in a list of 50 means the
                    // end has been reached.
                    if (firstVisibleItem + visibleItemCount == totalItemCount && !loadingMoreData) {
                        // Fetches the next server page only while it is below maxPage (inside the
                        // current list page) and below lastPage (inside the data); otherwise the
                        // footer controls are shown. Example: startPage 0 and limitPage 5 give
                        // maxPage 5, so pages 1 to 4 load on scroll, and at targetPage 5 the
                        // footer appears.
                        if (targetPage < maxPage && targetPage < lastPage) {
                            Log.d("itemCopies", "### Load data on scroll");
                            loadCopies(currentLibId, getSelectedSortByIdValue(), targetPage);
                            Log.d("itemCopies", "### current target page: " + targetPage + " max page: " + maxPage + " last Page: " + lastPage);
                        } else  {
                            showPageFooter();
                        }
                    }
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }
            });

            mItemDetailsFilterLibraryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String libActivityTitle = getString(R.string.item_details_copies_filter_library_label);
                    // Both arrays gain one leading entry: the all-libraries title among the titles
                    // and an empty value at the same index. That pairing is what onActivityResult
                    // turns back into the all-libraries label.
                    String[] libTitles = updateLibraryList(mActivityListener.getItemDetailsLibrary().getTitle(), getString(R.string.item_details_copies_all_library_label));
                    String[] libValues = updateLibraryList(mActivityListener.getItemDetailsLibrary().getValue(), "");
                    ArrayList<String> libSelected = mActivityListener.getItemDetailsLibrary().getSelectedList();
                    boolean libMultiSelectMode = false;

                    showFilterLibraries(libActivityTitle, libTitles, libValues, libSelected, libMultiSelectMode, REQ_FILTER_LIBRARIES);
                }
            });

            mItemDetailsSortByBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String activityTitle = getString(R.string.item_details_copies_sort_by_label);
                    String[] titles = getResources().getStringArray(R.array.item_details_copies_sort_by_title_list);
                    String[] values = getResources().getStringArray(R.array.item_details_copies_sort_by_value_list);
                    ArrayList<String> selectedList = mActivityListener.getItemDetailsSortBy().getSelectedList();

                    Bundle listItems = new Bundle();
                    listItems.putString("activityTitle", activityTitle);
                    listItems.putStringArray("listTitle", titles);
                    listItems.putStringArray("listValue", values);
                    listItems.putStringArrayList("listSelected", selectedList);
                    listItems.putBoolean("listMultiSelectMode", false);

                    currentSortList = selectedList;

                    Intent listSelectionIntent = new Intent(mActivityListener, ListSelectionActivity.class);
                    listSelectionIntent.putExtras(listItems);
                    listSelectionIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // The chosen sort comes back to onActivityResult under REQ_SORT_BY.
                    startActivityForResult(listSelectionIntent, REQ_SORT_BY);
                    // Together with FLAG_ACTIVITY_NO_ANIMATION, this opens the picker with no
                    // transition animation.
                    mActivityListener.overridePendingTransition(0, 0);
                }
            });

            mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();
        } catch(Exception e) {
            e.printStackTrace();
        }
        updateFontSize();
    }

    /**
     * Sets the Previous control's visibility for the current list page and rebinds its click
     * listener. It runs after every updateCopies.
     */
    private void showPageHeader() {
        // show the previous button from the 2nd page onwards
        if (currentListPage > 1) {
            mItemDetailsCopiesListPreviousBtn.setVisibility(View.VISIBLE);
        } else {
            mItemDetailsCopiesListPreviousBtn.setVisibility(View.INVISIBLE);
        }

        mItemDetailsCopiesListPreviousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Steps back one list page: targetPage and startPage move back by limitPage server
                // pages, and maxPage moves with them. With limitPage 5, startPage 10 and maxPage
                // 15 become 5 and 10, and server page 5 is fetched.
                currentListPage = currentListPage - 1;
                targetPage = startPage - limitPage;
                startPage = targetPage;
                maxPage = maxPage - limitPage;

                // The adapter is emptied so the new list page's rows replace the old ones instead
                // of being appended. setStartPos receives the list page number.
                mItemDetailsCopiesListAdapter.setStartPos(currentListPage);
                mItemDetailsCopiesListAdapter.clearAllItems();
                mItemDetailsCopiesListAdapter.notifyDataSetChanged();

                // Header and footer stay hidden until the new list page has loaded.
                mItemDetailsCopiesListHeader.setVisibility(View.GONE);
                mItemDetailsCopiesListFooter.setVisibility(View.GONE);


                updatePageText();
                loadCopies(currentLibId, getSelectedSortByIdValue(), targetPage);
            }
        });
    }

    /**
     * Called from the scroll listener once the current list page has no more server pages to
     * fetch. The footer layout is made visible only when a later list page exists; on the last
     * list page, only the button visibilities change.
     */
    private void showPageFooter() {

        // display the Previous, next button for second page to page before the last , hide the next button on last page, hide the previous button on first page
        if (currentListPage < maxListPage) {
            mItemDetailsCopiesListFooter.setVisibility(View.VISIBLE);

            if (currentListPage == 1) {
                mItemDetailsCopiesListNextBtn.setVisibility(View.VISIBLE);
                mItemDetailsCopiesListPreviousBtn.setVisibility(View.INVISIBLE);
            } else if (currentListPage == maxListPage) {
                mItemDetailsCopiesListNextBtn.setVisibility(View.INVISIBLE);
                mItemDetailsCopiesListPreviousBtn.setVisibility(View.VISIBLE);
            } else {
                mItemDetailsCopiesListNextBtn.setVisibility(View.VISIBLE);
                mItemDetailsCopiesListPreviousBtn.setVisibility(View.VISIBLE);
            }


            mItemDetailsCopiesListNextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Mirror of Previous. With limitPage 5, startPage 0 and maxPage 5 become 5 and
                    // 10, the adapter is emptied, and server page 5 is requested.
                    currentListPage = currentListPage + 1;
                    targetPage = startPage + limitPage ;
                    startPage = targetPage;
                    maxPage = maxPage + limitPage;
                    
                    mItemDetailsCopiesListAdapter.setStartPos(currentListPage);
                    mItemDetailsCopiesListAdapter.clearAllItems();
                    mItemDetailsCopiesListAdapter.notifyDataSetChanged();
                    mItemDetailsCopiesListFooter.setVisibility(View.GONE);

                    updatePageText();
                    loadCopies(currentLibId, getSelectedSortByIdValue(), targetPage);
                }
            });

        } else {

            // last page, hide the next button
            if (currentListPage == 1) { //only one page
                mItemDetailsCopiesListNextBtn.setVisibility(View.INVISIBLE);
                mItemDetailsCopiesListPreviousBtn.setVisibility(View.INVISIBLE);
            } else if (currentListPage == maxListPage) {
                mItemDetailsCopiesListNextBtn.setVisibility(View.INVISIBLE);
                mItemDetailsCopiesListPreviousBtn.setVisibility(View.VISIBLE);
            } else {
                mItemDetailsCopiesListNextBtn.setVisibility(View.VISIBLE);
                mItemDetailsCopiesListPreviousBtn.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Returns an array one longer than the input, with valueName at index 0 and the input shifted
     * up by one. For example, {"A","B"} with "All" becomes {"All","A","B"}. An empty input yields
     * a one-element array.
     */
    private String[] updateLibraryList(String[] listArray, String valueName) {
        String[] tempArray = new String[listArray.length + 1];
        tempArray[0] = valueName;

        for (int i = 1; i <= listArray.length; i++) {
            tempArray[i] = listArray[i - 1];
        }

        return tempArray;
    }

    /**
     * Packs the picker settings under the same keys the sort button uses and launches
     * ListSelectionActivity. The choice returns to onActivityResult under requestCode.
     */
    private void showFilterLibraries(String activityTitle, String[] listTitle, String[] listValue, ArrayList<String> listSelected, boolean listMultiSelectMode, int requestCode) {
        Bundle listItems = new Bundle();
        listItems.putString("activityTitle", activityTitle);
        listItems.putStringArray("listTitle", listTitle);
        listItems.putStringArray("listValue", listValue);
        listItems.putStringArrayList("listSelected", listSelected);
        listItems.putBoolean("listMultiSelectMode", listMultiSelectMode);

        Intent listSelectionIntent = new Intent(mActivityListener, ListSelectionActivity.class);
        listSelectionIntent.putExtras(listItems);
        listSelectionIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(listSelectionIntent, requestCode);
        mActivityListener.overridePendingTransition(0, 0);
    }

    /**
     * With exactly one sort selection, that value is sent. If it contains the details response's
     * sort value as a substring, the response's value is sent instead. With no selection or
     * several, querySortBy is used.
     */
    private String getSelectedSortByIdValue() {
        String sortByValue = "";
        ListSelectionItem mSortBy = mActivityListener.getItemDetailsSortBy();

        if (mSortBy.getSelectedList().size() == 1) {
            sortByValue = mSortBy.getSelectedList().get(0);
            if (sortByValue.indexOf(xmlResponse.getInfoList().getSortBy()) != -1) {
                sortByValue = xmlResponse.getInfoList().getSortBy();
            }
        } else {
            sortByValue = querySortBy;
        }

        return sortByValue;
    }

    /**
     * When connected: marks a load in progress, shows the inline loading layout and the activity
     * overlay, hides the footer, and starts an asynchronous request with a new request id. The
     * page number is sent as a decimal string, and the result arrives in onItemCopiesTaskCompleted
     * or onItemCopiesTaskFailed.
     */
    private void loadCopies(String libId, String sortBy, int page) {
        if (mNetworkHelper.isNetworkConnected(mActivityListener)) {
            loadingMoreData = true;
            isNetworkShown = false;
            mNoNetworkErrorLayout.setVisibility(View.GONE);
            mItemDetailsCopiesListLoadingLayout.setVisibility(View.VISIBLE);
            mItemDetailsCopiesListFooter.setVisibility(View.GONE);

            Log.d("debug", "bib: " + mActivityListener.getInputBiBId() + " lib id: " + libId + " page:" + page);
            // show the loading screen
            mActivityListener.showLoading();
            currentRequestId += 1;
            Log.d("ItemCopies", "Init call with request Id: " + currentRequestId);
            ItemCopiesTaskManager.startItemCopiesTask(mActivityListener.getInputBiBId(), libId, new String(page + ""), getString(R.string.language_code), sortBy, getString(R.string.api_server_path) + getString(R.string.api_item_copies_path), this, currentRequestId);
        } else {
            // When offline, loadingMoreData is cleared so a later scroll can try again. The
            // no-network layout is shown only on the first failed attempt since the last load
            // start or task failure.
            loadingMoreData = false;
            if (!isNetworkShown) {
                mNoNetworkErrorLayout.setVisibility(View.VISIBLE);
                isNetworkShown = true;
            }
        }

    }

    /**
     * Returns paging to list page 1, with the next fetch at server page 0, and must run before a
     * fresh list is loaded. It clears isNewListPage but leaves isNewFilterLibListPage unchanged.
     */
    private void initCounters() {
        targetPage  = 0;
        startPage  = 0;
        currentListPage = 1;
        maxListPage = 1;
        limitRecords = 0;
        pageSize  = 0;
        totalRecords = 0;
        isNewListPage = false;
        lastPage  = 0;
        limitPage = 0;
        maxPage  = 0;
    }

    /**
     * At targetPage 0 the response starts a fresh list, so existing rows are dropped first. Later
     * server pages are appended by updateCopies.
     */
    private void updateContent(ItemCopiesXmlResponse xmlResponse) {
        if (targetPage == 0) {
            mItemDetailsCopiesListAdapter.clearAllItems();
        }
        Log.d("ItemCopies", "===== Current Target Page " + String.valueOf(targetPage));
        updateCopies(xmlResponse.getCopiesList().getCount(), xmlResponse.getCopiesList().getCopiesSize(), xmlResponse.getCopiesList().getCopiesItemList());
    }


    /**
     * Counters are derived after the rows change. limitRecords comes from the adapter's list max
     * size, and totalRecords and pageSize come from the count strings. Integer.parseInt throws
     * NumberFormatException if either string is not a decimal integer.
     */
    private void updateCopies(String count, String copiesSize, ArrayList<ItemDetailsCopiesItem> items) {
        Log.d("ItemCopies", String.valueOf(isNewListPage) + "//" + String.valueOf(isNewFilterLibListPage));
        // Builds the adapter from the copiesItemList field rather than items; on the initial call
        // from onActivityCreated they are the same list.
        if (isNewListPage) {
            mItemDetailsCopiesListAdapter = new ItemDetailsCopiesListAdapter(mActivityListener, copiesItemList, xmlResponse.getCopiesList().getCopiesLibsList(), xmlResponse.getInfoList().getSortBy(), mActivityListener, HkplMobileGlob.fontSize);
            mItemDetailsCopiesListView.setAdapter(mItemDetailsCopiesListAdapter);
            isNewListPage = false;
        } else if (isNewFilterLibListPage) {
            mItemDetailsCopiesListAdapter = new ItemDetailsCopiesListAdapter(mActivityListener, items, xmlResponse.getCopiesList().getCopiesLibsList(), xmlResponse.getInfoList().getSortBy(), mActivityListener, HkplMobileGlob.fontSize);
            mItemDetailsCopiesListView.setAdapter(mItemDetailsCopiesListAdapter);
            isNewFilterLibListPage = false;
        } else {
            Log.d("itemCopies", "====Push items");
            for (int i = 0; i < items.size(); i++) {
                mItemDetailsCopiesListAdapter.addItem(items.get(i));
            }
            Log.d("itemCopies", "====Push item completed for id: "+ (items.isEmpty() ? "none" : String.valueOf(items.get(0))));
        }

        mItemDetailsCopiesListAdapter.notifyDataSetChanged();

        // Example: limitRecords 50, pageSize 10 and totalRecords 100 give lastPage 10, limitPage
        // 5, maxPage startPage + 5 and maxListPage 2.
        limitRecords = mItemDetailsCopiesListAdapter.getListMaxSize();
        totalRecords = Integer.parseInt(count);
        pageSize = Integer.parseInt(copiesSize);
        lastPage = mFragmentHelper.division(totalRecords, pageSize);
        limitPage = mFragmentHelper.division(limitRecords, pageSize);
        maxPage = startPage + limitPage;

        maxListPage = mFragmentHelper.division(totalRecords, limitRecords);

        // Tab index 1 is labelled with the total copy count, and the filter button stays visible
        // only when that count is positive.
        mActivityListener.setTabLabel(1, totalRecords);
        if (totalRecords > 0) {
            mItemDetailsFilterLibraryBtn.setVisibility(View.VISIBLE);
        } else {
            mItemDetailsFilterLibraryBtn.setVisibility(View.GONE);
        }

        updatePageText();
        showPageHeader();
        // targetPage is advanced after the counters are set, so it names the next server page to
        // fetch; after the first response it becomes 1.
        targetPage = targetPage + 1 ;

        hideLoading();
        loadingMoreData = false;
        Log.d("ItemCopies", "finish update current list size: " + mItemDetailsCopiesListAdapter.getCount() + " count: " + totalRecords + " pageSize: " + pageSize + " target page: " + targetPage + " max page: " + maxPage + " last Page: " + lastPage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String libId = "";

        switch (requestCode) {
            case REQ_FILTER_LIBRARIES:
                if (resultCode == RESULT_OK) {
                    // Only a nonempty selection returned with RESULT_OK changes anything. The
                    // first selected value becomes the library id.
                    ArrayList<String> selectedLibraries = data.getExtras().getStringArrayList("selectedList");
                    if (selectedLibraries.size() > 0) {
                        mActivityListener.setSelectedTab(tabPos);
                        mActivityListener.getItemDetailsLibrary().setSelectedList(selectedLibraries);
                        libId = mActivityListener.getItemDetailsLibrary().getSelectedList().get(0);
                        currentLibId = libId;

                        // Paging restarts from list page 1 and server page 0 for the chosen
                        // library, and the old page texts and tab count are blanked.
                        initCounters();

                        mItemDetailsCopiesListAdapter.setStartPos(currentListPage);
                        mActivityListener.setTabLabel(1, 0);
                        mPageHeaderPageText.setText("");
                        mPageLoadingPageText.setText("");
                        mPageFooterPageText.setText("");
                        mItemDetailsCopiesListView.setSelection(0);

                        // The old adapter is emptied, invalidated and detached.
                        // isNewFilterLibListPage then makes the next response build a new adapter.
                        mItemDetailsCopiesListAdapter.clearAllItems();
                        mItemDetailsCopiesListAdapter.notifyDataSetInvalidated();
                        mItemDetailsCopiesListView.setAdapter(null);

                        isNewFilterLibListPage = true;

                        String libName = "";

                        // Button label: several selections use the multiple label. One nonempty id
                        // uses the label of the matching entry in the global details response's
                        // library list; the last match wins, and the name stays empty if none
                        // match. An empty id uses the all-libraries label.
                        if (mActivityListener.getItemDetailsLibrary().getSelectedList().size() > 1) {
                            libName = getString(R.string.adv_search_multiple_label);
                            mItemDetailsFilterLibraryBtn.setText(String.format(getString(R.string.item_details_copies_filter_library_label_format), libName));
                        } else if (mActivityListener.getItemDetailsLibrary().getSelectedList().size() == 1) {
                            libId = mActivityListener.getItemDetailsLibrary().getSelectedList().get(0);
                            if (!libId.equals("")) {
                                for (int i = 0; i < mGlobal.itemDetailsXmlResponse.getCopiesList().getCopiesLibsList().size(); i++) {
                                    String currLib = mGlobal.itemDetailsXmlResponse.getCopiesList().getCopiesLibsList().get(i).getLibId();
                                    String currLibName = mGlobal.itemDetailsXmlResponse.getCopiesList().getCopiesLibsList().get(i).getLabel();

                                    if (currLib.equals(libId)) {
                                        libName = currLibName;
                                    }
                                }
                            } else {
                                libName = getString(R.string.item_details_copies_all_library_label);
                            }
                        }
                        mItemDetailsFilterLibraryBtn.setText(String.format(getString(R.string.item_details_copies_filter_library_label_format), libName));
                        // targetPage is 0 after initCounters, so this fetches the first server
                        // page for the chosen library.
                        loadCopies(currentLibId, getSelectedSortByIdValue(), targetPage);
                        Log.d("debug", "filter current target page: " + targetPage + " max page: " + maxPage + " last Page: " + lastPage);
                    }
                }

                break;
            case REQ_SORT_BY:
                // Without copies there is no list to sort.
                if (mItemDetailsCopiesListAdapter == null) {
                    break;
                }
                // Paging restarts and the rows are cleared before the new sort choice is read, so
                // the reload below always begins at server page 0.
                initCounters();

                mItemDetailsCopiesListView.setSelection(0);
                mItemDetailsCopiesListAdapter.setStartPos(currentListPage);

                mItemDetailsCopiesListAdapter.clearAllItems();
                mItemDetailsCopiesListAdapter.notifyDataSetInvalidated();

                ListSelectionItem mSortBy = mActivityListener.getItemDetailsSortBy();

                // RESULT_OK stores the new selection and RESULT_CANCELED clears it, so
                // getSelectedSortByIdValue falls back to querySortBy. Any other result code keeps
                // the previous selection, and the list reloads in every case.
                if (resultCode == RESULT_OK) {
                    ArrayList<String> selectedSortByList = data.getExtras().getStringArrayList("selectedList");
                    mSortBy.setSelectedList(selectedSortByList);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    ArrayList<String> selectedSortByList = new ArrayList<String>();
                    mSortBy.setSelectedList(selectedSortByList);
                }
                // The button shows the chosen sort's name only for a single selection; otherwise
                // it shows the plain label.
                if (mSortBy.getSelectedList().size() == 1) {
                    mItemDetailsSortByBtn.setText(String.format(getString(R.string.item_details_copies_sort_by_label_format,
                            mSortBy.getNameFromValue(0))));
                } else {
                    mItemDetailsSortByBtn.setText(getString(R.string.item_details_copies_sort_by_label));
                }

                // The kept adapter was emptied above, so updateContent and updateCopies fill it
                // with the first server page under the new sort.
                loadCopies(currentLibId, getSelectedSortByIdValue(), targetPage);
                break;
        }

    }

    /**
     * The same "page X of Y" text is written to the header, the footer and the loading layout.
     */
    private void updatePageText() {
        mPageHeaderPageText.setText(pageNumText(currentListPage, maxListPage));
        mPageFooterPageText.setText(pageNumText(currentListPage, maxListPage));
        mPageLoadingPageText.setText(pageNumText(currentListPage, maxListPage));
    }

    /**
     * Builds the text from three string resources separated by spaces. For page 2 of 5 it gives
     * prefix, 2, middle label, 5, suffix. Adding the chars concatenates them, because the left
     * operand is already a String.
     */
    private String pageNumText(int pageNum, int pageMax) {
        return getString(R.string.search_results_page_num_prefix_label)
                + ' ' + pageNum + ' '
                + getString(R.string.search_results_page_num_mid_label)
                + ' ' + pageMax + ' '
                + getString(R.string.search_results_page_num_suffix_label);
    }

    @Override
    public void onDestroy() {
        stopItemCopiesTask();
        super.onDestroy();
    }

    /**
     * Cancels through ItemCopiesTaskManager.cancelAll, then hides both the inline loading layout
     * and the activity overlay.
     */
    private void stopItemCopiesTask() {
        ItemCopiesTaskManager.cancelAll();
        hideLoading();
        mActivityListener.hideLoading();
        Log.d("debug", "Stop item details task");
    }

    /**
     * The layout reference is null until onCreateView has run, so the check lets this be called
     * from onDestroy at any point.
     */
    private void hideLoading() {
        if (mItemDetailsCopiesListLoadingLayout != null) {
            mItemDetailsCopiesListLoadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemCopiesTaskCompleted(String result, int requestId) {
        // Stale responses from superseded requests, such as those from before a filter or sort
        // change, are dropped here before they touch the list.
        if (requestId != currentRequestId) {
            Log.d("ItemCopies", "(Discard) Current RequestID: " + currentRequestId + " --- Completed RequestID: " + requestId);
            return;
        }
        // The response is ignored once the fragment's view is gone, because every update below
        // writes to views.
        if (getView() != null) {
            hideLoading();
            mActivityListener.hideLoading();
            Log.d("ItemCopies", "Currently processing request ID: " + requestId + "(CurrId: " + currentRequestId + ")");
            try {
                ItemCopiesXmlResponse xmlResponse = (ItemCopiesXmlResponse) mItemCopiesXmlParser.parse(result);

                // Only a response whose error text is empty is applied to the list. On an error,
                // loadingMoreData is cleared so scrolling can retry.
                if (xmlResponse.getError().equals("")) {
                    copiesItemList = xmlResponse.getCopiesList().getCopiesItemList();
                    updateContent(xmlResponse);
                } else {
                    loadingMoreData = false;
                    String alertMessage = "";
                    // Error texts containing the e01 code get the invalid account message; every
                    // other error gets the retry message.
                    if (xmlResponse.getError().contains(getString(R.string.error_e01))) {
                        alertMessage = getString(R.string.msg_invalid_account_label);
                        mItemCopiesErrorDialog = mDialogHelper.alertDialog(mActivityListener, alertMessage, getString(R.string.button_ok_label));
                    } else if (xmlResponse.getError().contains(getString(R.string.error_e02))) {
                        alertMessage = getString(R.string.msg_retry_label);
                        mItemCopiesErrorDialog = mDialogHelper.alertDialog(mActivityListener, alertMessage, getString(R.string.button_ok_label));
                    } else if (xmlResponse.getError().contains(getString(R.string.error_e03))) {
                        alertMessage = getString(R.string.msg_retry_label);
                        mItemCopiesErrorDialog = mDialogHelper.alertDialog(mActivityListener, alertMessage, getString(R.string.button_ok_label));
                    } else {
                        alertMessage = getString(R.string.msg_retry_label);
                        mItemCopiesErrorDialog = mDialogHelper.alertDialog(mActivityListener, alertMessage, getString(R.string.button_ok_label));
                    }

                    //Show alert dialog
                    mItemCopiesErrorDialog.show();

                    TextView textView = (TextView) mItemCopiesErrorDialog.findViewById(android.R.id.message);
                    // getDimension returns pixels, which are truncated to an int and divided by
                    // density to get dp. For example, 32 px at density 2.0 gives 16 dp, which is
                    // applied to both the message and the OK button.
                    float tmpDensity = getResources().getDisplayMetrics().density;
                    float textViewCustFontSizeMid = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / tmpDensity;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textViewCustFontSizeMid);

                    Button messageOkBtn = (Button) mItemCopiesErrorDialog.findViewById(android.R.id.button1);
                    messageOkBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textViewCustFontSizeMid);
                }
            } catch (XmlPullParserException e) {
                // A parse failure clears loadingMoreData and shows the retry dialog, while an
                // IOException below is only logged.
                e.printStackTrace();
                loadingMoreData = false;
                mItemCopiesErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                mItemCopiesErrorDialog.show();
            } catch (IOException e) {
                e.printStackTrace();

                Log.d("itemCopies", e.toString());
            }
        } else {
            Log.d("ItemCopies", "Current View is null...");
        }
    }

    @Override
    public void onItemCopiesTaskFailed(String result) {
        // Clears both flags so scrolling can retry and the no-network layout can appear again. It
        // then shows the retry dialog with the same font sizing as a response error.
        Log.d("ItemCopies", "ItemCopiesTaskFailed");
        if (getView() != null) {
            loadingMoreData = false;
            isNetworkShown = false;
            hideLoading();
            mActivityListener.hideLoading();
            mItemCopiesErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
            mItemCopiesErrorDialog.show();

            TextView textView = (TextView) mItemCopiesErrorDialog.findViewById(android.R.id.message);
            float tmpDensity = getResources().getDisplayMetrics().density;
            float textViewCustFontSizeMid = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / tmpDensity;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textViewCustFontSizeMid);

            Button messageOkBtn = (Button) mItemCopiesErrorDialog.findViewById(android.R.id.button1);
            messageOkBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textViewCustFontSizeMid);
        }
    }

    // ===== LifeCycle ===== //
    private void dismissDialog() {
        // Called from onPause, so no dialog stays open while the fragment is off screen;
        // dismissing the network dialog also re-arms isNetworkShown.
        if (mItemCopiesErrorDialog != null) {
            mItemCopiesErrorDialog.dismiss();
        }
        if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
            isNetworkShown = false;
        }
    }

    // ===== Dialog ===== //
    @Override
    public void onAlertDialogCompleted() {
        // Dismisses the copies error dialog whenever one has been created; only if none exists is
        // the network dialog dismissed and isNetworkShown reset.
        if (mItemCopiesErrorDialog != null) {
            mItemCopiesErrorDialog.dismiss();
        } else if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
            isNetworkShown = false;
        }
    }

    @Override
    public void onConfirmDialogCompleted(boolean confirm) {
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissDialog();
    }
}
