/*
 * Shows paged book dispenser search results in an expandable list and loads further pages as the
 * user scrolls. The search filters arrive as intent extras. LoadPage starts a background search
 * task with the current page and sort value, and the task reports back through
 * onBookDispenserSearchTaskCompleted or onBookDispenserSearchTaskFailed. A successful response is
 * parsed and its items are appended to mylistItemList, which the list adapter reads directly. The
 * fields currentPage, totalPage and mloadPage are shared by the scroll listener, the task
 * callbacks and the sort handler, and they keep at most one page request in flight at a time.
 */
package com.branolor.lcsd.hkplmobileapp.catalog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.ListSelectionActivity;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.adapter.BookDispenserExpandableListAdapter;
import com.branolor.lcsd.hkplmobileapp.adapter.BookDispenserSearchListAdapter;
import com.branolor.lcsd.hkplmobileapp.adapter.MyListDetailsAdapter;
import com.branolor.lcsd.hkplmobileapp.common.BookDispenserDetailItem;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.ListSelectionItem;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.BookDispenserTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.BookDispenserTaskManager;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.BookDispenserParamXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.BookDispenserSearchXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.BookDispenserSearchXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.MyListRemoveItemXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.XmlParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class BookDispenserSearchResultsActivity extends FragmentActivity implements BookDispenserTaskInterface, DialogHelperInterface {

	/**
	 * Location, layer and status filters taken from the intent extras and sent unchanged with
	 * every search request.
	 */
	private String mSelectedLocation;
	private String mSelectedLayer;
	private String mSelectedStatus;

	private AlertDialog mErrorDialog;
	private AlertDialog mNetworkErrorDialog;
	protected AlertDialog mEmptyDialog;
	private AlertDialog mRemoveItemDialog;
	private ProgressDialog mProgressDialog;
	private ScreenHelper mScreenHelper;
	private NetworkHelper mNetworkHelper;
	private SharedPreferencesHelper mPrefsHelper;
	/**
	 * Set on each InitAllView call; in landscape a navigation menu fragment fills the left pane.
	 */
	private boolean isLandscapeMode;
	private FragmentHelper mFragmentHelper;
	private TimeHelper mTimeHelper;
	private FragmentManager mFragmentManager;
	/**
	 * Raw XML of the last search response, written to the saved state under "resources" and passed
	 * to InitAllView.
	 */
	private String mXmlResponse;
	private DialogHelper mDialogHelper;

	BookDispenserExpandableListAdapter listAdapter;
	ExpandableListView expListView;
	/**
	 * Every item loaded so far across all fetched pages, in load order; the list adapter is built
	 * on this same list object.
	 */
	public List<BookDispenserDetailItem> mylistItemList;
	/**
	 * Selected item ids, saved and restored under "remove"; its size drives the remove, email and
	 * select-all buttons.
	 */
	public List<String> removeList;
	private MyListDetailsAdapter mylistDtlAdapter;
	private XmlParser mMyDtlListXmlParser;
	private XmlParser mMyDtlRmvItmXmlParser;
	private BookDispenserSearchXmlResponse mylistXmlResponse;
	private MyListRemoveItemXmlResponse myRemoveXmlResponse;
	private String mCurrListName;
	private int mCurrListPage;
	private BookDispenserSearchListAdapter adapter;

	private SharedPreferences prefs;

	private Button mBtnRemove;
	private Button mBtnEmail;
	private Button mBtnSelectAll;
	private Button mBtnDeselectAll;
	private LinearLayout mNavBtnLayout;
	private TextView mBtnPrev;
	private TextView mBtnNext;
	/**
	 * Page last requested, 1-based; the scroll listener raises it and onPageLoadFailed lowers it
	 * again.
	 */
	private int currentPage;
	private TextView mtxt_page;
	private TextView mtxt_no_data;
	/**
	 * Page count from the last response that carried a non-empty total; stays 0 until then, which
	 * updatePageText shows as the no-data state.
	 */
	private int totalPage;
	private TextView mbtn_sort;
	private RelativeLayout top_bar_mylist;
	/**
	 * Holds the sort option titles, values and current selection; only one option can be selected
	 * at a time.
	 */
	private ListSelectionItem mTransactionHistorySortBy;

	/**
	 * Request code that ties the sort picker result back to onActivityResult.
	 */
	private static final int REQ_SORT_BY = 100;
	private HkplMobileGlob mGlobal;
	/**
	 * Sort value sent with each search; an empty string means no sort option is selected.
	 */
	private String sortBy = "";
	/**
	 * True while a page request is in flight, which stops the scroll listener from asking for the
	 * next page again; cleared on success or failure.
	 */
	private boolean mloadPage = false;
	/**
	 * True from performGetDetailsList until a search completes; while set,
	 * updateNavigationButtonView hides the page buttons.
	 */
	private boolean isOnLoad = false;
	private boolean onSaveInstance = false;

	private String mTitle = "";
	private String mAuthor = "";
	/**
	 * Defaults to "0", but onCreate overwrites it (and the title and author) with the extras, so a
	 * missing extra leaves null here.
	 */
	private String misThematic = "0";

	@Override
	public void onConfirmDialogCompleted(boolean confirm) {

	}

	/**
	 * Saves the page position, the last response and the selection so onCreate can restore them
	 * after the activity is recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		onSaveInstance = true;

		outState.putInt("currentPage", currentPage);
		outState.putInt("totalPage", totalPage);
		outState.putString("resources", mXmlResponse);
		// The cast works because removeList is always built as an ArrayList, either in onCreate or
		// from Bundle.getStringArrayList.
		outState.putStringArrayList("remove", (ArrayList<String>) removeList);
	}

	private void showProgressDialog() {
		mProgressDialog = ProgressDialog.show(this, "", getString(R.string.msg_loading_label));
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Applies the stored language, inflates the layout and binds every view and listener. It runs
	 * from onCreate and again from onConfigurationChanged. It also replaces mylistItemList with a
	 * new empty list, so a caller that wants to keep the loaded items must save them first.
	 */
	private void InitAllView(String XmlResponse) {
		prefs = getSharedPreferences("app", MODE_PRIVATE);
		String lang = prefs.getString("lang", "zh_TW");
        LanguageHelper langHelper = new LanguageHelper();
        langHelper.switchLanguage(getResources(), lang);

        setContentView(R.layout.activity_book_dispenser_search_details);

        mGlobal = (HkplMobileGlob) getApplicationContext();
        mScreenHelper.checkOrientation(this);
        if (mScreenHelper.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
            this.isLandscapeMode = true;
        } else {
            this.isLandscapeMode = false;
        }

        // The back stack is cleared first so the navigation fragment is not stacked again when
        // this runs after a rotation.
        if (isLandscapeMode) {
            mFragmentHelper.removeAllBackStack(mFragmentManager);
            mFragmentManager.beginTransaction()
                    .replace(R.id.mylist_details_leftpane, new NavigationMenuFragment(),
                            "NAVIGATION_MENU_TAG").commitAllowingStateLoss();
        }

        expListView = findViewById(R.id.mylist_details_listv_2);
        mtxt_page = findViewById(R.id.txt_page);
        mtxt_no_data = findViewById(R.id.txt_no_data);
		// Tapping a group header opens the item details for that position's bib id; returning true
		// marks the click as handled, so the group does not expand or collapse.
		expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
				Bundle b = new Bundle();
				b.putString("bibId", mylistItemList.get(i).getBib());
				Intent intent = new Intent(view.getContext(), ItemDetailsActivity.class);
				intent.putExtras(b);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				BookDispenserSearchResultsActivity.this.overridePendingTransition(0, 0);
				return true;
			}
		});

        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                return false;
            }
        });

        expListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            	Log.d("debug", "pos: " + position + " clicked");
                Bundle b = new Bundle();
                b.putString("bibId", mylistItemList.get(position).getBib());
                Intent intent = new Intent(view.getContext(), ItemDetailsActivity.class);
                intent.putExtras(b);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);

				BookDispenserSearchResultsActivity.this.overridePendingTransition(0, 0);
			}
		});

        expListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
            }

            // The end is reached when the first visible index plus the visible count equals the
            // item count. For example, with 20 items, 10 visible from index 10, page 1 of 3 and no
            // load running, currentPage becomes 2 and that page is requested. The mloadPage check
            // stops repeated scroll events from firing duplicate requests before the page arrives.
            @Override
            public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                int currentPg = currentPage;
                int totalPg = totalPage;

                // load the next page once the end of the list is reached
                if ((firstVisibleItem + visibleItemCount == totalItemCount)
                        && totalItemCount > 0 && currentPg < totalPg
                        && !mloadPage) {
                    currentPage++;
                    LoadPage();
                }
            }
        });

        mMyDtlListXmlParser = new BookDispenserSearchXmlParser();
        // Starts empty so that processBookDispenserDetail appends the first page to this list.
        mylistItemList = new ArrayList<>();

        ImageView backBtn = findViewById(R.id.top_bar_mylist_details_back);
		// The accessibility label follows the app's current language setting, which defaults to
		// "en" when unset.
		if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
			backBtn.setContentDescription("返回");
		} else {
			backBtn.setContentDescription("back");
		}
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BookDispenserSearchResultsActivity.this.finish();
				BookDispenserSearchResultsActivity.this.overridePendingTransition(0, 0);
			}
		});

        top_bar_mylist = findViewById(R.id.top_bar_mylist);

		// Records the time of the latest user-facing activity on the shared application object.
		mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();

		mbtn_sort = findViewById(R.id.btn_sort);
		// Opens the single-select sort picker with the current selection preselected; the choice
		// comes back in onActivityResult under REQ_SORT_BY.
		mbtn_sort.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle b = new Bundle();
				String[] listTitle = getResources().getStringArray(R.array.book_dispenser_sort_by_title_list);
                String[] list = getResources().getStringArray(R.array.book_dispenser_sort_by_value_list);
				b.putString("activityTitle", getString(R.string.search_results_filter_sorting_label));
				b.putStringArray("listTitle", listTitle);
				b.putStringArray("listValue", list);
				b.putStringArrayList("listSelected", mTransactionHistorySortBy.getSelectedList());
				b.putBoolean("listMultiSelectMode", false);

				Intent intent = new Intent(v.getContext(), ListSelectionActivity.class);
				intent.putExtras(b);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(intent, REQ_SORT_BY);
				overridePendingTransition(0, 0);
			}
		});

    }
	
	/**
	 * Builds the helpers, restores any saved state, reads the search filters from the extras, then
	 * builds the views and requests the first page. The helpers must exist before InitAllView,
	 * which uses the screen, fragment and time helpers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        currentPage = 1;
        mScreenHelper = new ScreenHelper();
        mFragmentManager = getSupportFragmentManager();
        mFragmentHelper = new FragmentHelper();
        mPrefsHelper = new SharedPreferencesHelper();
        mTimeHelper = new TimeHelper();
        mNetworkHelper = new NetworkHelper();
        // InitAllView runs after this and assigns the search parser, and that search parser is the
        // one used when responses are parsed.
        mMyDtlListXmlParser = new BookDispenserParamXmlParser();
        mDialogHelper = new DialogHelper(this);

        // The saved page count is not read back here; totalPage is set again when the next
        // response arrives.
        if (savedInstanceState != null) {
            removeList = savedInstanceState.getStringArrayList("remove");
            currentPage = savedInstanceState.getInt("currentPage");
            mXmlResponse = savedInstanceState.getString("resources");
        } else {
            removeList = new ArrayList<>();
        }

        mTransactionHistorySortBy = new ListSelectionItem();
		mTransactionHistorySortBy.setTitle(getResources().getStringArray(R.array.book_dispenser_sort_by_title_list));
		mTransactionHistorySortBy.setValue(getResources().getStringArray(R.array.book_dispenser_sort_by_value_list));

		Bundle b = getIntent().getExtras();
        if (b != null) {
            mTitle = b.getString("title");
			mAuthor = b.getString("author");

			mSelectedLocation = b.getString("selectedLocation");
			mSelectedLayer = b.getString("selectedLayer");
			mSelectedStatus = b.getString("selectedStatus");

			misThematic = b.getString("isThematic");
		}

        InitAllView(mXmlResponse);
        LoadPage();

        updateFontSize();
    }

	/**
	 * Scales the fixed labels only when the global font size differs from the default (a non-zero
	 * difference).
	 */
	private void updateFontSize() {
		// apply new font size dynamic
		if (mGlobal.fontSizeDiff != 0) {
			DisplayUtil displayUtil = new DisplayUtil(this);
			displayUtil.changeFontSize(findViewById(R.id.top_bar_mylist_details_title));
			displayUtil.changeFontSize(findViewById(R.id.txt_no_data));
			displayUtil.changeFontSize(mbtn_sort);
			displayUtil.changeFontSize(mtxt_page);
			displayUtil.changeFontSize(mBtnPrev);
			displayUtil.changeFontSize(mBtnNext);
		}
	}

	/**
	 * Requests the page held in currentPage; callers set currentPage before calling this. The
	 * request URL is the API server path followed by the dispenser search path, and this activity
	 * receives the callback.
	 */
	private void LoadPage() {
		showProgressDialog();
        mloadPage = true;
		BookDispenserTaskManager.startSearchTask(getString(R.string.language_code), getString(R.string.api_server_path) + getString(R.string.api_book_dispenser_search_path) ,this, currentPage, sortBy, mTitle, mAuthor, mSelectedLocation, mSelectedLayer, mSelectedStatus, misThematic);
	}

	/**
	 * Hides the pager while a load is running or when there is only one page. Otherwise, Prev is
	 * hidden on page 1 and Next is hidden from the last page onward. For example, page 3 of 3
	 * shows Prev only.
	 */
	private void updateNavigationButtonView() {
		if (isOnLoad) {
			mNavBtnLayout.setVisibility(View.GONE);
			return;
		}

		if (totalPage == 1) {
			mNavBtnLayout.setVisibility(View.GONE);
			return;
		} else {
			mNavBtnLayout.setVisibility(View.VISIBLE);
		}

		if (currentPage == 1) {
			mBtnPrev.setVisibility(View.INVISIBLE);
		} else {
			mBtnPrev.setVisibility(View.VISIBLE);
		}
		if (currentPage >= totalPage) {
			mBtnNext.setVisibility(View.INVISIBLE);
		} else {
			mBtnNext.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Marks a load as running, shows the progress dialog and locks the screen orientation; the
	 * orientation is unlocked in the finally block of onBookDispenserSearchTaskCompleted.
	 */
	public void performGetDetailsList(String username, String listName) {
		if (mNetworkHelper.isNetworkConnected(this)) {
			isOnLoad = true;

            mProgressDialog = ProgressDialog.show(this, "", getString(R.string.msg_loading_label));

			mScreenHelper.lockOrientation(this);
		}
	}

    @Override
	public void onDestroy() {
		super.onDestroy();
	}

    /**
     * Clears the in-flight flag and appends the new page's items. The adapter is created on the
     * first page and only told to refresh on later pages, because it holds the same list object
     * that grows here. An empty total keeps the previous page count.
     */
    public void processBookDispenserDetail(BookDispenserSearchXmlResponse res) {
        mloadPage = false;

        if (mylistItemList == null){
            this.mylistItemList = res.getDetailList();
        } else {
			this.mylistItemList.addAll(res.getDetailList());
		}

		final String total = res.getTotalPage();
		if (!total.equals("")) {
            totalPage = Integer.parseInt(total);
        }

        if (listAdapter == null) {

            listAdapter = new BookDispenserExpandableListAdapter(BookDispenserSearchResultsActivity.this, this.mylistItemList, this.mylistItemList, null, expListView, HkplMobileGlob.fontSize);

            expListView.setAdapter(listAdapter);
        } else {
            ((BaseAdapter) expListView.getAdapter()).notifyDataSetChanged();
        }


		updatePageText();
    }

    /**
     * With a selection, the labels include the count through the format strings; with none, the
     * plain labels are used.
     */
    public void updateRemoveBtnText() {
		if (removeList.size() > 0) {
			mBtnRemove.setText(String.format(getString(R.string.mylist_remove_selected), removeList.size()));
			mBtnEmail.setText(String.format(getString(R.string.mylist_email_selected), removeList.size()));
		} else {
			mBtnRemove.setText(getString(R.string.mylist_remove));
			mBtnEmail.setText(getString(R.string.mylist_email));
		}
	}
	
	/**
	 * Select-all turns into deselect-all once the selection count equals the number of loaded
	 * items.
	 */
	private void updateSelectAllButtons() {
		if (removeList.size() == mylistItemList.size()) {
			mBtnSelectAll.setVisibility(View.GONE);
			mBtnDeselectAll.setVisibility(View.VISIBLE);
		} else {
			mBtnSelectAll.setVisibility(View.VISIBLE);
			mBtnDeselectAll.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAlertDialogCompleted() {
		if (mEmptyDialog != null) {
			mEmptyDialog.dismiss();
		}
	}

	/**
	 * Rebuilds the layout for the new configuration. The loaded items are held across InitAllView,
	 * which empties the list, and then put back. A new adapter is bound only if one already
	 * existed, because the old one refers to the list view that was just replaced.
	 */
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		List<BookDispenserDetailItem> items = mylistItemList;
		InitAllView(mXmlResponse);
		mylistItemList = items;
		if (listAdapter != null) {
			listAdapter = new BookDispenserExpandableListAdapter(BookDispenserSearchResultsActivity.this, this.mylistItemList, this.mylistItemList, null, expListView, HkplMobileGlob.fontSize);
			expListView.setAdapter(listAdapter);
			updatePageText();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		SetColorTemplate();
	}
	
	/**
	 * Gives the top bar to the application object's template color routine; this runs on every
	 * resume, so a changed template takes effect when the user returns.
	 */
	public void SetColorTemplate(){
		mGlobal.MA_GetTemplateColor(top_bar_mylist, true,false,"N");
	}

	/**
	 * Dismisses the progress dialog and parses the response. An empty error field means success
	 * and the page is merged. Otherwise the failed page is rolled back and the error text is
	 * matched against known codes to choose a message. An XML parse error shows a retry dialog,
	 * while an I/O error is only logged. The orientation lock is released in every case.
	 */
	@Override
	public void onBookDispenserSearchTaskCompleted(String result) {
		try {
			dismissProgressDialog();
			isOnLoad = false;

			mXmlResponse = result;
			mylistXmlResponse = (BookDispenserSearchXmlResponse) mMyDtlListXmlParser.parse(mXmlResponse);

			if (!mylistXmlResponse.equals("")) {

				if (mylistXmlResponse.getError().equals("")) {
					mXmlResponse = result;

					processBookDispenserDetail(mylistXmlResponse);
				} else {
					onPageLoadFailed();
					if (mylistXmlResponse.getError().contains(getString(R.string.error_el1))) {
						mErrorDialog = mDialogHelper.alertDialog(this,
								getString(R.string.msg_lost_card_account_label),
								getString(R.string.button_ok_label));
					} else if (mylistXmlResponse.getError().contains(getString(R.string.error_e01))) {
						mErrorDialog = mDialogHelper.alertDialog(this,
								getString(R.string.msg_invalid_account_label),
								getString(R.string.button_ok_label));
					} else if (mylistXmlResponse.getError().contains(getString(R.string.error_e02))) {
						mErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label),
								getString(R.string.button_ok_label));

					} else if (mylistXmlResponse.getError().contains(getString(R.string.error_e03))) {
						mErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label),
								getString(R.string.button_ok_label));
					} else {

						mErrorDialog = mDialogHelper.alertDialog(this,
								getString(R.string.msg_retry_label),
								getString(R.string.button_ok_label));
					}
					// The dialog is shown before its views are looked up, because an AlertDialog
					// creates its message and button views only when it is first shown.
					mErrorDialog.show();
					TextView errorTextView = mErrorDialog.findViewById(android.R.id.message);
					final float scale = getResources().getDisplayMetrics().density;
					// The dimension in pixels is truncated to an int and divided by the display
					// density to give a dp size. For example, 42 px at density 3.0 gives 14,
					// applied to both the message and the OK button.
					float textSizeSP = (int) getResources().getDimension(R.dimen.cust_font_size_mid);
					float realSizeSp = textSizeSP / scale;
					errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, realSizeSp);

					Button okButton = (Button) mErrorDialog.findViewById(android.R.id.button1);
					okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, realSizeSp);
				}
			}
		} catch (XmlPullParserException e) {
			mErrorDialog = mDialogHelper.alertDialog(this,
					getString(R.string.msg_retry_label),
					getString(R.string.button_ok_label));
			mErrorDialog.show();
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			mScreenHelper.unlockOrientation(this);
		}
	}

	@Override
	public void onBookDispenserSearchTaskFailed(String result) {
		dismissProgressDialog();
		onPageLoadFailed();
	}

	/**
	 * Steps the page back so the next scroll to the end asks for the same page again. For example,
	 * a failed request for page 3 sets currentPage to 2, and the next end-of-list scroll requests
	 * 3 again. Page 1 is never lowered.
	 */
	private void onPageLoadFailed() {
		mloadPage = false;
		if (currentPage > 1) {
			currentPage--;
		}
	}

	/**
	 * Builds the "page X of Y" text from three localized string pieces; a total of 0 shows the
	 * no-data message in place of the page text.
	 */
	private void updatePageText() {
		mtxt_page.setText(getString(R.string.new_addition_book_list_page_num_prefix_label) + " "
				+ currentPage + " "
				+ getString(R.string.new_addition_book_list_page_num_mid_label) + " "
				+ totalPage + " "
				+ getString(R.string.new_addition_book_list_page_num_suffix_label));

		if (totalPage == 0) {
			mtxt_page.setVisibility(View.GONE);
			mtxt_no_data.setVisibility(View.VISIBLE);
		} else {
			mtxt_page.setVisibility(View.VISIBLE);
			mtxt_no_data.setVisibility(View.GONE);
		}

	}

	/**
	 * Both OK and cancel read the selection from the returned extras. Exactly one selection shows
	 * its name on the sort button; any other count shows the plain label. The list is then cleared
	 * and the adapter refreshed before page 1 is reloaded with the new sort, so old results never
	 * mix with the re-sorted ones.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQ_SORT_BY:
			if (resultCode == RESULT_OK) {
				mTransactionHistorySortBy.setSelectedList(data.getExtras().getStringArrayList("selectedList"));
			} else if (resultCode == RESULT_CANCELED) {
				mTransactionHistorySortBy.setSelectedList(data.getExtras().getStringArrayList("selectedList"));
			}

			if (mTransactionHistorySortBy.getSelectedList().size() == 1) {
				mbtn_sort.setText(String.format(getString(R.string.item_details_copies_sort_by_label_format,
						mTransactionHistorySortBy.getNameFromValue(0))));
			} else {
				mbtn_sort.setText(getString(R.string.item_details_copies_sort_by_label));
			}

			sortBy = getSelectedSortByIdValue();

			mylistItemList.clear();
			currentPage = 1;
			if (expListView.getAdapter() != null) {
				((BaseAdapter) expListView.getAdapter()).notifyDataSetChanged();
			}
			LoadPage();
			break;
		}
	}

	/**
	 * Returns the value of the single selected sort option, or an empty string when the selection
	 * count is not exactly one; the empty case also clears the sortBy field directly.
	 */
	private String getSelectedSortByIdValue() {
		if (mTransactionHistorySortBy.getSelectedList().size() == 1) {
			return mTransactionHistorySortBy.getSelectedList().get(0);
		} else {
			sortBy = "";
			return "";
		}
	}

	@Override
	public void onBookDispenserParamTaskCompleted(String result) {

	}

	@Override
	public void onBookDispenserParamTaskFailed(String result) {

	}
}
