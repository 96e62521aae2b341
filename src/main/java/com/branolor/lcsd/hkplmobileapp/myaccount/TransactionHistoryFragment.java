/*
 * Shows the signed-in user's loan transaction history as a list that grows page by page. onAttach
 * keeps the host SlidingActivity, onCreateView finds the views, and onActivityCreated wires the
 * listeners and sends the first request. loadTransactionHistories sends an asynchronous request
 * through TransactionHistoryTaskManager, and the answer comes back through
 * onTransactionHistoryTaskCompleted or onTransactionHistoryTaskFailed. A successful answer is
 * parsed and added to the list by updateContent. currentPage, maxPage, TotelItems and mloadPage
 * are shared between the scroll listener, the buttons and the callbacks. Error dialogs report back
 * through the DialogHelperInterface methods, which send the user to the home fragment.
 */
package com.branolor.lcsd.hkplmobileapp.myaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.HomeFragment;
import com.branolor.lcsd.hkplmobileapp.ListSelectionActivity;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.adapter.TransactionHistoryListAdapter;
import com.branolor.lcsd.hkplmobileapp.catalog.ItemDetailsActivity;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.ListSelectionItem;
import com.branolor.lcsd.hkplmobileapp.common.TransactionHistory;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.thread.TransactionHistoryTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.TransactionHistoryTaskManager;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.TransactionHistoryXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.TransactionHistoryXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.XmlParser;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class TransactionHistoryFragment extends Fragment implements TransactionHistoryTaskInterface, DialogHelperInterface {
    /**
     * Request code that marks the sort-selection result in onActivityResult.
     */
    private static final int REQ_SORT_BY = 100;

    private HkplMobileGlob mGlobal;
    private SlidingActivity mActivityListener;
    private Fragment mFragment;
    private FragmentManager mFragmentManager;
    private FragmentHelper mFragmentHelper;

    private ProgressBar mloadingImage;
    private ImageView mRefreshBtn;
    private ImageView top_bar_save;

    private ListView transactionHistoryListView;
    private LinearLayout mNavBtnLayout;
    private TextView mPrevBtn;
    private TextView mNextBtn;
    private TextView mSortByBtn;
    private TextView mtxt_page;
    private TransactionHistoryListAdapter adapter;
    private ListSelectionItem mTransactionHistorySortBy;

    private XmlParser mTransactionHistoryXmlParser;
    private TransactionHistoryXmlResponse mTransactionHistoryXmlResponse;

    private DialogHelper mDialogHelper;

    private List<TransactionHistory> mTransactionHistoryList;

    private ProgressDialog mProgressDialog;

    private AlertDialog mItemDetailsErrorDialog;
    private AlertDialog mNetworkErrorDialog;

    /**
     * Same value as Activity.RESULT_OK; it is compared with the result code that
     * ListSelectionActivity returns.
     */
    private final static int RESULT_OK = -1;

    /**
     * One-based page to request next. Buttons and the scroll listener change it before a request,
     * and updateContent then sets it to the page the server reports.
     */
    private int currentPage = 1;
    private int maxPage;
    private boolean isLoading;
    private String sortBy = "";

    /**
     * Total item count from the last response. Because it starts at 0, the scroll listener's
     * "fewer than total" test cannot pass before the first response arrives.
     */
    private int TotelItems =0;
    /**
     * True while a page request is outstanding, so the scroll listener does not send duplicate
     * requests. It is cleared in updateContent after a successful response, and when a request fails.
     */
    private int loadcnt = 0;

    /**
     * Set when a request is sent, and cleared by updateContent and onTransactionHistoryTaskFailed.
     * The scroll listener checks it so that repeated onScroll calls during one request don't raise
     * the page again.
     */
    private boolean mloadPage = false;


    /**
     * Builds "prefix N mid M suffix" from string resources; for example, page 2 of 5 gives prefix
     * + " 2 " + mid + " 5 " + suffix.
     */
    private String pageNumText(int pageNum, int maxPageNum) {

        return getString(R.string.search_results_page_num_prefix_label) + " "
                + pageNum + " "
                + getString(R.string.search_results_page_num_mid_label) + " "
                + maxPageNum + " "
                + getString(R.string.search_results_page_num_suffix_label);
    }

    /**
     * Result-count label followed by a space and the count; for example, 37 gives "<title> 37".
     */
    private String TotalNumText(int TCnt) {

        return getString(R.string.search_results_result_title) + " "+ TCnt;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The fragment needs SlidingActivity for the top-bar views, the fragment manager and
            // targetTag, so any other host makes this cast throw.
            mActivityListener = (SlidingActivity) activity;
            mFragment = this;
        } catch (ClassCastException e) {
            throw new ClassCastException();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_transaction_history_main, container, false);

        // The application object holds the logged-in account and the font settings read below.
        mGlobal =(HkplMobileGlob) mActivityListener.getApplicationContext();



        mTransactionHistoryXmlParser = new TransactionHistoryXmlParser();
        mDialogHelper = new DialogHelper(this);
        // The loading spinner and refresh button are in the activity's top bar, not in this
        // fragment's layout, so they are looked up through the activity.
        mloadingImage = mActivityListener.findViewById(R.id.top_bar_loading);
        mRefreshBtn = mActivityListener.findViewById(R.id.top_bar_refresh);
        mPrevBtn = (TextView) rootView.findViewById(R.id.transaction_history_prev_page);
        mNextBtn = (TextView) rootView.findViewById(R.id.transaction_history_next_page);
        mNavBtnLayout = (LinearLayout) rootView.findViewById(R.id.transaction_history_navigationBtnLayout);
        mSortByBtn = (TextView) rootView.findViewById(R.id.transaction_history_sort_by_btn);
        mtxt_page = (TextView) rootView.findViewById(R.id.txt_page);

        top_bar_save = mActivityListener.findViewById(R.id.top_bar_save);
        // The top-bar save button is hidden while this screen is shown.
        top_bar_save.setVisibility(View.GONE);

        transactionHistoryListView = (ListView) rootView.findViewById(R.id.transaction_histories_list);

        // setup selectable item for sort by
        mTransactionHistorySortBy = new ListSelectionItem();
        // Title and value arrays are parallel: titles are shown to the user, and the selected
        // entries hold the matching values that are sent to the server as sortBy.
        mTransactionHistorySortBy.setTitle(getResources().getStringArray(R.array.transaction_history_sort_by_title_list));
        mTransactionHistorySortBy.setValue(getResources().getStringArray(R.array.transaction_history_sort_by_value_list));

        return rootView;
    }


    /**
     * Reads the language from the "app" preferences (default "zh_TW") and sends the card number,
     * encrypted password, currentPage, sortBy and the full endpoint URL. The caller sets
     * currentPage first, and the result arrives later through the task callbacks on this fragment.
     */
    private void loadTransactionHistories() {
        FragmentActivity activity = getActivity();
        SharedPreferences preferences = activity.getSharedPreferences("app", Context.MODE_PRIVATE);
        String currentLang = preferences.getString("lang", "zh_TW");

        // Raised before sending, so the scroll listener can't start a second request while this
        // one is outstanding.
        mloadPage = true;
        TransactionHistoryTaskManager.loadTransactionHistory(
                mGlobal.mUserAccount.getmLibCardNo(),
                mGlobal.mUserAccount.getmEncryptedPassword(),
                currentPage,
                sortBy,
                getString(R.string.api_server_path) + getString(R.string.api_transaction_history_path),
                this,
                currentLang);
        // Swaps the refresh button for the spinner until a callback calls hideLoading.
        showLoading();
    }

    /**
     * The first response's list becomes the backing list, and later responses are added to it, so
     * scrolled pages pile up in one list. The adapter is created only once, and later responses
     * only notify it.
     */
    private void updateContent(TransactionHistoryXmlResponse response) {

        if (mTransactionHistoryList == null) {
            mTransactionHistoryList = response.getHistoryList();
        } else {
            mTransactionHistoryList.addAll(response.getHistoryList());
        }
        // page, maxPage and total must be numeric strings, or parseInt throws
        // NumberFormatException.
        currentPage = Integer.parseInt(response.getPage());
        maxPage = Integer.parseInt(response.getMaxPage());
        TotelItems = Integer.parseInt(response.getTotal());


        // The sort button and total label appear only when there is at least one entry; an empty
        // history hides the button and blanks the label.
        if(mTransactionHistoryList.size() > 0) {
            mSortByBtn.setVisibility(View.VISIBLE);
            mtxt_page.setText(TotalNumText(TotelItems));
        }else {
            mSortByBtn.setVisibility(View.GONE);
            mtxt_page.setText("");
        }


        if (adapter == null) {
            adapter = new TransactionHistoryListAdapter(
                    getActivity(),
                    mTransactionHistoryList,
                    1,
                    HkplMobileGlob.fontSize);
            transactionHistoryListView.setAdapter(adapter);

        } else {
            ((BaseAdapter) transactionHistoryListView.getAdapter()).notifyDataSetChanged();
        }
        updateNavigationButtonView();

        mloadPage = false;
    }


    /**
     * Does nothing unless the user has changed the font size (fontSizeDiff non-zero); otherwise it
     * rescales the four text views of this screen.
     */
    private void updateFontSize(){

        if(mGlobal.fontSizeDiff != 0){

            DisplayUtil display=new DisplayUtil(mActivityListener);
            display.changeFontSize(mSortByBtn);
            display.changeFontSize(mPrevBtn);
            display.changeFontSize(mNextBtn);
            display.changeFontSize(mtxt_page);

        }


    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFragmentManager = mActivityListener.getSupportFragmentManager();
        mFragmentHelper = new FragmentHelper();
        transactionHistoryListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page when the last row is visible, the list isn't empty and fewer
                // rows are held than the server total. For example, with 20 rows and a total of
                // 45, showing rows 12 to 19 (12 + 8 = 20) requests page 2; once all 45 rows are
                // held, the test fails and loading stops.
                if ((firstVisibleItem + visibleItemCount == totalItemCount)
                        && totalItemCount>0 && (totalItemCount < TotelItems)) {
                    if (!mloadPage){
                        currentPage++;
                        loadTransactionHistories();
                    }
                }
            }
        });
        transactionHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Log.d("debug", "pos: " + position + " clicked");
                Bundle bundle = new Bundle();
                // position indexes the backing list directly; its bibId is handed to
                // ItemDetailsActivity.
                bundle.putString("bibId", mTransactionHistoryList.get(position).getBibId());

                Intent intent = new Intent(mActivityListener, ItemDetailsActivity.class);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                // Together with FLAG_ACTIVITY_NO_ANIMATION, this turns off the screen transition.
                mActivityListener.overridePendingTransition(0, 0);
            }
        });

        mRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests currentPage again behind a blocking progress dialog.
                showProgressDialog();
                loadTransactionHistories();
            }
        });
        mPrevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prev and Next change the page before the request; the server's reported page
                // then replaces it in updateContent.
                currentPage--;
                showProgressDialog();
                loadTransactionHistories();
            }
        });
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPage++;
                showProgressDialog();
                loadTransactionHistories();
            }
        });
        mSortByBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] titleList = getResources().getStringArray(R.array.transaction_history_sort_by_title_list);
                String[] valueList = getResources().getStringArray(R.array.transaction_history_sort_by_value_list);

                Bundle bundle = new Bundle();
                bundle.putString("activityTitle", getString(R.string.item_details_copies_sort_by_label));
                bundle.putStringArray("listTitle", titleList);
                bundle.putStringArray("listValue", valueList);
                // Passes the current selection so that ListSelectionActivity opens with it marked,
                // in single-select mode.
                bundle.putStringArrayList("listSelected", mTransactionHistorySortBy.getSelectedList());
                bundle.putBoolean("listMultiSelectMode", false);

                Intent intent = new Intent(mActivityListener, ListSelectionActivity.class);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(intent, REQ_SORT_BY);
                mActivityListener.overridePendingTransition(0, 0);
            }
        });

        // First load, of page 1 with an empty sortBy, shown with a progress dialog; the font
        // change is applied after the request is sent.
        showProgressDialog();
        loadTransactionHistories();
        updateFontSize();
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch(reqCode) {
            case REQ_SORT_BY:

                if (resultCode == RESULT_OK) {
                    // Both OK and cancel read "selectedList" from the extras, so data and its
                    // extras must be present for either result.
                    mTransactionHistorySortBy.setSelectedList(data.getExtras().getStringArrayList("selectedList"));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    mTransactionHistorySortBy.setSelectedList(data.getExtras().getStringArrayList("selectedList"));
                }

                // With exactly one value selected, the button shows its name through the format
                // string; otherwise it falls back to the plain label.
                if (mTransactionHistorySortBy.getSelectedList().size() == 1) {
                    mSortByBtn.setText(String.format(getString(R.string.item_details_copies_sort_by_label_format, mTransactionHistorySortBy.getNameFromValue(0))));
                } else {
                    mSortByBtn.setText(getString(R.string.item_details_copies_sort_by_label));
                }
                sortBy = getSelectedSortByIdValue();
                showProgressDialog();
                // Clearing and going back to page 1 makes the newly sorted pages replace the old
                // ones rather than add to them. This needs mTransactionHistoryList to exist
                // already, meaning a first response has been handled.
                mTransactionHistoryList.clear();
                currentPage = 1;
                ((BaseAdapter) transactionHistoryListView.getAdapter()).notifyDataSetChanged();
                loadTransactionHistories();

                break;


        }
    }

    /**
     * Returns the single selected value. With zero or several selected, it resets the sortBy field
     * to "" and returns it, so the server gets no sort.
     */
    private String getSelectedSortByIdValue() {

        if (mTransactionHistorySortBy.getSelectedList().size() == 1) {
            return mTransactionHistorySortBy.getSelectedList().get(0);
        } else {
            sortBy = "";
            return sortBy;
        }
    }

    private void showProgressDialog() {
        // Each call shows a new dialog and replaces the reference, so dismissProgressDialog closes
        // only the most recent one.
        mProgressDialog = ProgressDialog.show(mActivityListener, "", getString(R.string.msg_loading_label));
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        hideAllNavButtons();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts a page of 0 back to the first page when the fragment resumes.
        if (currentPage == 0) {
            currentPage = 1;
        }
    }

    private void showLoading() {
        mRefreshBtn.setVisibility(View.GONE);
        mloadingImage.setVisibility(View.VISIBLE);
    }
    private void hideLoading() {
        // Hides both the spinner and the refresh button.
        mRefreshBtn.setVisibility(View.GONE);
        mloadingImage.setVisibility(View.GONE);
    }

    private void hideAllNavButtons() {
        mRefreshBtn.setVisibility(View.GONE);
        mloadingImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the whole navigation bar when there is only one page. Otherwise it hides Prev on page
     * 1 and Next once currentPage reaches maxPage.
     */
    private void updateNavigationButtonView() {
        if (isLoading) {
            mNavBtnLayout.setVisibility(View.GONE);
        } else {
            if (maxPage == 1) {
                mNavBtnLayout.setVisibility(View.GONE);
            } else {
                mNavBtnLayout.setVisibility(View.VISIBLE);
                if (currentPage == 1) {
                    mPrevBtn.setVisibility(View.INVISIBLE);
                } else {
                    mPrevBtn.setVisibility(View.VISIBLE);
                }

                if (currentPage >= maxPage) {
                    mNextBtn.setVisibility(View.INVISIBLE);
                } else {
                    mNextBtn.setVisibility(View.VISIBLE);
                }
            }
        }
        mPrevBtn.setVisibility(View.INVISIBLE);
        mNextBtn.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onTransactionHistoryTaskCompleted(String xml) {
        try {
            // The spinner and progress dialog are cleared first, so they close whether parsing
            // succeeds, reports an error or throws.
            hideLoading();
            dismissProgressDialog();

            mTransactionHistoryXmlResponse = (TransactionHistoryXmlResponse) mTransactionHistoryXmlParser.parse(xml);

            String error = mTransactionHistoryXmlResponse.getError();
            // An empty error string means success. A non-empty one is matched by substring against
            // the error codes in order, so the first code it contains decides the dialog.
            if (error.equals("")) {

                updateContent(mTransactionHistoryXmlResponse);

            } else { // error
                if (error.contains(getString(R.string.error_e01))) {
                    mItemDetailsErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_invalid_account_label), getString(R.string.button_ok_label));

                } else if (error.contains(getString(R.string.error_e02))) {
                    mItemDetailsErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_item_not_found), getString(R.string.button_ok_label));

                } else if (error.contains(getString(R.string.error_e03))) {
                    mItemDetailsErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_item_not_found), getString(R.string.button_ok_label));

                } else if (error.contains(getString(R.string.error_e04))) {
                    // E04 is the only case that uses a two-button confirm dialog; its answer is
                    // handled in onConfirmDialogCompleted.
                    mItemDetailsErrorDialog = mDialogHelper.confirmDialog(mActivityListener, "", getString(R.string.e04), getString(R.string.confirm_exit_negative_label), getString(R.string.btn_go_to_webcat));

                } else if (error.contains(getString(R.string.error_e05))) {
                    mItemDetailsErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.e05), getString(R.string.button_ok_label));

                } else {
                    mItemDetailsErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));

                }
                mItemDetailsErrorDialog.show();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            mItemDetailsErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
            mItemDetailsErrorDialog.show();

        } catch (IOException e) {
            e.printStackTrace();

        }

    }

    @Override
    public void onTransactionHistoryTaskFailed(String reason) {
        mItemDetailsErrorDialog = mDialogHelper.alertDialog(getActivity(), getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
        mItemDetailsErrorDialog.show();
        hideLoading();
        dismissProgressDialog();
        mloadPage = false;
    }

    @Override
    public void onAlertDialogCompleted() {
        backToHome();
    }

    @Override
    public void onConfirmDialogCompleted(boolean confirmed) {
        if (confirmed) {
            backToHome();
        } else {
            // Go home and open the web catalogue in a browser
            backToHome();
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://webcat.hkpl.gov.hk"));
            startActivity(i);
        }
    }

    /**
     * Empties the back stack before replacing the right pane with a new HomeFragment tagged
     * "HOME_TAG", and stores the same tag in the activity's targetTag.
     */
    private void backToHome() {
        mFragmentHelper.removeAllBackStack(mFragmentManager);
        mFragmentManager
                .beginTransaction()
                .replace(R.id.rightpane, new HomeFragment(), "HOME_TAG")
                .commit();

        mActivityListener.targetTag = "HOME_TAG";
    }
}
