/*
 * Shows one page of a new-additions book list. The page is built from several smaller server
 * pages, each fetched by a background task and appended into a single ListView. The host
 * NewAdditionBookListActivity holds the shared paging state (target server page, current list
 * page, keys, name and date). This fragment reads that state on first creation, writes it back
 * after each fetch, and asks the host to refresh when the user moves to the previous or next list
 * page. performSearch starts a NewAdditionBookTaskManager task, and its callbacks parse either a
 * load balancer message or a book list response, which updateContent turns into the adapter;
 * orientation is locked from the start of a request until its callback runs.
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
import android.util.TypedValue;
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
import com.branolor.lcsd.hkplmobileapp.adapter.NewAdditionBookListAdapter;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.NewAdditionBookListItem;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.network.HttpUtils;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.NewAdditionBookTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.NewAdditionBookTaskManager;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.LBMessageXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.LBMessageXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.NewAdditionBookListXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.NewAdditionBookListXmlResponse;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements the task and dialog callbacks; because the instance is retained, its fields outlive
 * each view built for it.
 */
public class NewAdditionBookListFragment extends Fragment implements NewAdditionBookTaskInterface, DialogHelperInterface {

	private HkplMobileGlob mGlobal;
	private TimeHelper mTimeHelper;

	private FragmentManager mFragmentManager;
	private FragmentHelper mFragmentHelper;

	private DialogHelper mDialogHelper;

	private SharedPreferencesHelper mPrefsHelper;

	private AlertDialog mNetworkErrorDialog;
	private AlertDialog mNewAdditionBookListErrorDialog;
	private HttpClient httpClient;
	private Dialog mLoadBalancerErrorDialog;

	private NetworkHelper mNetworkHelper;

	private NewAdditionBookListActivity mActivityListener;

	private NewAdditionBookListAdapter mNewAdditionBookListAdapter;
	private NewAdditionBookListXmlParser mNewAdditionBookListXmlParser;
	private LBMessageXmlParser mLbMessageXmlParser;
	private NewAdditionBookListXmlResponse mNewAdditionBookListXmlResponse;

	private ImageButton mBackToTopBtn;

	private LinearLayout mNewAdditionBookListLayout;

	private TextView mPageHeaderPreviousBtn;
	private TextView mPageHeaderPageText;
	private RelativeLayout mPageHeaderLayout;
	private ImageView mBackBtn;
	private ListView mNewAdditionBookList;
	private TextView mNewAdditionTypeTextView;
	private TextView mNewAdditionWeekTextView;
	private ProgressBar mLoadingImage;

	private TextView mPageFooterPageText;
	private TextView mPageFooterNextBtn;
	private LinearLayout mPageFooterLayout;

	private LinearLayout mLoadMoreDataLayout;
	private TextView mLoadMoreDataPageText;

	private LinearLayout mNoNetworkErrorLayout;
	private ScreenHelper mScreenHelper;

	/**
	 * First response's items, collected before the adapter exists and then handed to the adapter's
	 * constructor.
	 */
	private ArrayList<NewAdditionBookListItem> receivedList;

	private String lang;

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	/**
	 * Set while a no-connection dialog from performSearch is up, so repeated offline attempts from
	 * scrolling do not stack dialogs; cleared in onAlertDialogCompleted.
	 */
	private boolean isNetworkErrorShown;
	/**
	 * True from the start of a request until its callback, which keeps the scroll listener from
	 * starting a second fetch for the same page.
	 */
	private boolean loadingMoreData;
	/**
	 * True until the first non-empty response has built the adapter and computed the paging
	 * values; later responses are appended instead.
	 */
	private boolean isInitList;

	/**
	 * 1-based list page shown to the user, as in page 2 of 7.
	 */
	private int currentListPage;
	/**
	 * Server page at which this list page began; the previous button goes back limitPage server
	 * pages from here.
	 */
	private int startPage;
	/**
	 * Next server page to fetch; incremented after each non-empty response and mirrored into the
	 * host activity.
	 */
	private int targetPage;
	/**
	 * Number of list pages, derived from totalRecords and limitRecords.
	 */
	private int maxListPage;
	/**
	 * Records one list page may hold, taken from the adapter's getListMaxSize.
	 */
	private int limitRecords;
	/**
	 * Server total, capped at pageSize times the server's maxPage when that value is present.
	 */
	private int totalRecords;
	/**
	 * Records per server page as reported by the response.
	 */
	private int pageSize;
	/**
	 * Last server page, derived from totalRecords and pageSize.
	 */
	private int lastPage;
	/**
	 * Server page at which the current list page stops fetching: the first fetched targetPage plus
	 * limitPage.
	 */
	private int maxPage;
	/**
	 * Server pages per list page, derived from limitRecords and pageSize.
	 */
	private int limitPage;
	/**
	 * True when the host's latest flag is "Y"; otherwise the top bar switches to the week title
	 * and the history button is hidden.
	 */
	private boolean doLatest;
	/**
	 * Makes the host's paging state be read only once per fragment instance, since the retained
	 * instance sees onActivityCreated again after recreation.
	 */
	private boolean openedFirstTime;

	private RelativeLayout top_bar_layout;
	private ImageView top_bar_history;
	private TextView top_bar_title;

	/**
	 * Applies the app's colour template to the top bar; called from onActivityCreated so a
	 * recreated view is recoloured too.
	 */
	public void SetColorTemplate() {
		mGlobal.MA_GetTemplateColor(top_bar_layout, true, false, "N");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast ties this fragment to NewAdditionBookListActivity; attaching it to any other
		// activity throws ClassCastException.
		mActivityListener = (NewAdditionBookListActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the adapter, received items and paging counters across
		// rotation; onCreate then runs once, while onCreateView and onActivityCreated run again
		// for each new view.
		setRetainInstance(true);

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

		currentListPage = 1;
		targetPage = 1;
		startPage = 1;
		maxListPage = 1;
		limitRecords = 0;
		totalRecords = 0;
		pageSize = 0;
		lastPage = 0;
		maxPage = 0;
		limitPage = 0;
		// getLatest must return a non-null string here, or equals throws.
		doLatest = mActivityListener.getLatest().equals("Y");

		openedFirstTime = true;
		receivedList = new ArrayList<NewAdditionBookListItem>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only looks views up; content and listeners are attached in onActivityCreated, once the
		// host activity exists.
		View v = inflater.inflate(R.layout.fragment_new_addition_book_list, container, false);

		mNewAdditionBookListLayout = (LinearLayout) v.findViewById(R.id.new_addition_book_list_layout);
		mBackBtn = (ImageView) v.findViewById(R.id.top_bar_back);
		mLoadingImage = (ProgressBar) v.findViewById(R.id.top_bar_loading);
		mNewAdditionTypeTextView = (TextView) v.findViewById(R.id.new_addition_book_list_type_label);
		mNewAdditionWeekTextView = (TextView) v.findViewById(R.id.new_addition_book_list_week_label);
		mBackToTopBtn = (ImageButton) v.findViewById(R.id.btnGoTop);
		mPageHeaderLayout = (RelativeLayout) v.findViewById(R.id.new_addition_book_list_header_layout);
		mPageHeaderPreviousBtn = (TextView) v.findViewById(R.id.new_addition_book_list_header_previous_btn);
		mPageHeaderPageText = (TextView) v.findViewById(R.id.new_addition_book_list_header_page);
		mNewAdditionBookList = (ListView) v.findViewById(R.id.new_addition_book_list);
		mPageFooterLayout = (LinearLayout) v.findViewById(R.id.new_addition_book_list_footer_layout);
		mPageFooterPageText = (TextView) v.findViewById(R.id.new_addition_book_list_footer_page);
		mPageFooterNextBtn = (TextView) v.findViewById(R.id.new_addition_book_list_footer_next_btn);

		mLoadMoreDataLayout = (LinearLayout) v.findViewById(R.id.new_addition_book_list_loading_more_data_layout);
		mLoadMoreDataPageText = (TextView) v.findViewById(R.id.new_addition_book_list_loading_more_data_page);

		mNoNetworkErrorLayout = (LinearLayout) v.findViewById(R.id.new_addition_book_list_no_internet_layout);

		top_bar_history = (ImageView) v.findViewById(R.id.top_bar_history);

		top_bar_layout = (RelativeLayout) v.findViewById(R.id.top_bar_layout);
		top_bar_title = (TextView) v.findViewById(R.id.top_bar_title);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Any exception in the setup below is printed and skips the remaining steps, but
		// updateFontSize still runs after the catch.
		try {
			super.onActivityCreated(savedInstanceState);
			mPrefsHelper = new SharedPreferencesHelper();
			prefs = mActivityListener.getSharedPreferences("app", Context.MODE_PRIVATE);
			editor = prefs.edit();
			// Defaults to zh_TW; kept in lang so load balancer messages can pick English or
			// Traditional Chinese text.
			lang = prefs.getString("lang", "zh_TW");
			new LanguageHelper().switchLanguage(getResources(), lang);
			new ScreenHelper().checkOrientation(mActivityListener);

			if (openedFirstTime) {
				openedFirstTime = false;

				if (mActivityListener != null) {
					targetPage = mActivityListener.getTargetPage();
					currentListPage = mActivityListener.getCurrentListPage();
				}

				// startPage records the first server page of this list page, which the previous
				// button steps back from.
				startPage = targetPage;
			}

			mNewAdditionTypeTextView.setText(mActivityListener.getName());
			mNewAdditionWeekTextView.setText(mActivityListener.getDate());

			SetColorTemplate();

			// A null adapter means no list has been built yet (first creation or only empty
			// responses so far), so a fresh client and parser are made and the first fetch starts;
			// otherwise the retained adapter is rebound to the new ListView.
			if (mNewAdditionBookListAdapter == null) {
				httpClient = HttpUtils.getNewHttpClient();
				mNewAdditionBookListXmlParser = new NewAdditionBookListXmlParser();
				performSearch();
			} else {
				// With data already present, the footer and loading row are hidden rather than
				// fetched again.
				if (!isInitList) {
					initNewAdditionBookList();
					updatePageText();
					mPageFooterLayout.setVisibility(View.GONE);
					mLoadMoreDataLayout.setVisibility(View.GONE);
					showPageHeader();
				}
			}

			mBackToTopBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mNewAdditionBookList.smoothScrollToPosition(0);
				}
			});

			mBackBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mActivityListener.finish();
					mActivityListener.overridePendingTransition(0, 0);
				}
			});

			mPageFooterNextBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// targetPage already points one past the last fetched server page, so the next
					// list page starts there; the host then rebuilds the list through
					// refreshNewAdditionBookList.
					mActivityListener.setTargetPage(targetPage);
					mActivityListener.setCurrentListPage(currentListPage + 1);
					mActivityListener.refreshNewAdditionBookList(true);
				}
			});

			top_bar_history.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Opens the week list for this category: the host's pkey goes into the bundle
					// under the key fkey, along with the name, and the activity is started for a
					// result with request code 1.
					if (mNetworkHelper.isNetworkConnected(mActivityListener)) {
						if (mNetworkHelper.isNetworkConnected(mActivityListener)) {
							String pkey = mActivityListener.getPkey();
							String fkey = mActivityListener.getFkey();

							String name = mActivityListener.getName();

							Bundle bundle = new Bundle();
							bundle.putString("fkey", pkey);
							bundle.putString("name", name);
							Intent intent = new Intent(mActivityListener, NewAdditionWeekListActivity.class);
							intent.putExtras(bundle);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							startActivityForResult(intent, 1);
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

			// Records activity time in the global state once setup has completed.
			mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		updateFontSize();
	}

	private void updateFontSize() {
		// Skipped when the user's font size difference is zero; views without fields are found
		// through the activity.
		if (mGlobal.fontSizeDiff != 0) {
			DisplayUtil du = new DisplayUtil(mActivityListener);
			du.changeFontSize(mActivityListener.findViewById(R.id.top_bar_title));
			du.changeFontSize(mActivityListener.findViewById(R.id.new_addition_book_list_type_label));
            du.changeFontSize(mActivityListener.findViewById(R.id.new_addition_book_list_week_label));
            du.changeFontSize(mActivityListener.findViewById(R.id.new_addition_book_list_no_internet_text));
            du.changeFontSize(mActivityListener.findViewById(R.id.new_addition_book_list_loading_more_data_text));
			du.changeFontSize(mPageHeaderPreviousBtn);
			du.changeFontSize(mPageFooterNextBtn);
		    du.changeFontSize(mPageHeaderPageText);
		    du.changeFontSize(mPageFooterPageText);
			du.changeFontSize(mLoadMoreDataPageText);
		}
	}

	private void updatePageText() {
		// Writes the same prefix-current-mid-max-suffix label to the header, footer and loading
		// row; for example currentListPage 2 and maxListPage 7 give prefix 2 mid 7 suffix with the
		// localized words.
		mPageHeaderPageText.setText(getString(R.string.new_addition_book_list_page_num_prefix_label) + " " + currentListPage + " " + getString(R.string.new_addition_book_list_page_num_mid_label) + " " + maxListPage + " " + getString(R.string.new_addition_book_list_page_num_suffix_label));
		mPageFooterPageText.setText(getString(R.string.new_addition_book_list_page_num_prefix_label) + " " + currentListPage + " " + getString(R.string.new_addition_book_list_page_num_mid_label) + " " + maxListPage + " " + getString(R.string.new_addition_book_list_page_num_suffix_label));
		mLoadMoreDataPageText.setText(getString(R.string.new_addition_book_list_page_num_prefix_label) + " " + currentListPage + " " + getString(R.string.new_addition_book_list_page_num_mid_label) + " " + maxListPage + " " + getString(R.string.new_addition_book_list_page_num_suffix_label));
	}

	private void showPageHeader() {
		mPageHeaderLayout.setVisibility(View.VISIBLE);

		// INVISIBLE rather than GONE keeps the header layout's spacing on the first page.
		if (currentListPage > 1) {
			mPageHeaderPreviousBtn.setVisibility(View.VISIBLE);
		} else {
			mPageHeaderPreviousBtn.setVisibility(View.INVISIBLE);
		}

		mPageHeaderPreviousBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps back one list page: with startPage 6 and limitPage 5 the host is told to
				// start at server page 1 on list page currentListPage - 1.
				mActivityListener.setTargetPage(startPage - limitPage);
				mActivityListener.setCurrentListPage(currentListPage - 1);
				mActivityListener.refreshNewAdditionBookList(true);
			}
		});
	}

	private void initNewAdditionBookList() {
		// Binds the adapter and installs the click and scroll listeners;
		// mNewAdditionBookListAdapter must be set before this runs.
		mNewAdditionBookList.setAdapter(mNewAdditionBookListAdapter);

		mNewAdditionBookList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Item details need the network, so offline taps only show the no-connection
				// dialog.
				if (mNetworkHelper.isNetworkConnected(mActivityListener)) {
					// Go to the Item Details page
					Bundle data = new Bundle();
					data.putString("bibId", mNewAdditionBookListAdapter.getItem(position).getBib());
					data.putString("itemType", mNewAdditionBookListAdapter.getItem(position).getType());
					Intent i = new Intent(mActivityListener, ItemDetailsActivity.class);
					i.putExtras(data);
					i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(i);
					mActivityListener.overridePendingTransition(0, 0);
				} else {
					mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
					mNetworkErrorDialog.show();
				}
			}
		});

		mNewAdditionBookList.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Passes the index of the row just above the visible window to the adapter's
				// cancelImageTasks.
				if (firstVisibleItem > 0)
					mNewAdditionBookListAdapter.cancelImageTasks(firstVisibleItem - 1);

				// Reaching the last row while no request is in flight either pulls the next server
				// page or, once the list page is full, reveals the footer.
				if (firstVisibleItem + visibleItemCount == totalItemCount && !loadingMoreData) {
					Log.d("debug", "current target page: " + targetPage + " max page: " + maxPage + " last Page: " + lastPage);

					// Example: startPage 1 and limitPage 5 give maxPage 6, so server pages 2 to 5
					// are appended on scroll and targetPage 6 stops here; the lastPage check stops
					// earlier when the data runs out.
					if (targetPage < maxPage && targetPage <= lastPage) {
						mPageFooterNextBtn.setVisibility(View.INVISIBLE);
						performSearch(); // search next page
					} else {
						// The footer is configured only when it is not already visible; on the
						// last list page its next button is removed with GONE.
						if (mPageFooterLayout.getVisibility() != View.VISIBLE) {
							mPageFooterLayout.setVisibility(View.VISIBLE);
							if (currentListPage >= maxListPage)
								mPageFooterNextBtn.setVisibility(View.GONE);
							else
								mPageFooterNextBtn.setVisibility(View.VISIBLE);
						}
					}
				}

				// Shows the back-to-top button once the bottom visible row is past the sixth item.
				if (firstVisibleItem + visibleItemCount > 6) {
					mBackToTopBtn.setVisibility(View.VISIBLE);
				} else {
					mBackToTopBtn.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
		});
	}

	public void performSearch() {
		if (mNetworkHelper.isNetworkConnected(mActivityListener)) {
			// Marks the request in flight and shows the loading row in the footer; the orientation
			// lock is released in the task callbacks.
			loadingMoreData = true;
			mNoNetworkErrorLayout.setVisibility(View.GONE);
			mPageFooterLayout.setVisibility(View.VISIBLE);
			mLoadMoreDataLayout.setVisibility(View.VISIBLE);
			mScreenHelper.lockOrientation(mActivityListener);
			String pkey;
			// Both modes send the host's fkey; the non-latest mode also retitles the top bar and
			// hides the history button.
			if (doLatest) {
				pkey = mActivityListener.getFkey();
			} else {

				String ls = getResources().getString(R.string.new_addition_book_list_title_week);
				top_bar_title.setText(ls);
				top_bar_history.setVisibility(View.GONE);
				pkey = mActivityListener.getFkey();
			}
			// Requests the server page held by the host, which is kept equal to targetPage after
			// each response, with the language code and the API URL built from two string
			// resources.
			NewAdditionBookTaskManager.startNewAdditionBookTask(pkey, mActivityListener.getTargetPage(), getString(R.string.language_code), doLatest, getString(R.string.api_server_path) + getString(R.string.api_new_addition_book_path), this);
			mLoadingImage.setVisibility(View.VISIBLE);
		} else {
			// Cleared so the scroll listener can try again once a connection returns.
			loadingMoreData = false;
			// The dialog is shown at most once until the user acknowledges it.
			if (!isNetworkErrorShown) {
				mPageFooterLayout.setVisibility(View.GONE);
				mLoadMoreDataLayout.setVisibility(View.GONE);
				mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
				mNetworkErrorDialog.show();

				TextView message = (TextView) mNetworkErrorDialog.findViewById(android.R.id.message);
				// getDimension returns pixels, so dividing by density gives dp for
				// COMPLEX_UNIT_DIP; for example 24 px at density 2.0 becomes 12 dp.
				final float scale = getResources().getDisplayMetrics().density;
				final int pixels = (int) getResources().getDimension(R.dimen.cust_font_size_mid);
				message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pixels / scale);

				Button positiveButton = (Button) mNetworkErrorDialog.findViewById(android.R.id.button1);
				positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pixels / scale);

				isNetworkErrorShown = true;
			}
		}
	}

	private void updateContent() {
		// Total must be numeric text; a zero total shows the no-result dialog, but the rest of the
		// update still runs.
		int total = Integer.parseInt(mNewAdditionBookListXmlResponse.getTotal());
		if (total == 0) {
			mNewAdditionBookListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.new_addition_book_list_no_result_label), getString(R.string.button_ok_label));
			mNewAdditionBookListErrorDialog.show();

			TextView message = (TextView) mNewAdditionBookListErrorDialog.findViewById(android.R.id.message);
			final float scale = getResources().getDisplayMetrics().density;
			final int pixels = (int) getResources().getDimension(R.dimen.cust_font_size_mid);
			message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pixels / scale);

			Button positiveButton = (Button) mNewAdditionBookListErrorDialog.findViewById(android.R.id.button1);
			positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pixels / scale);
		}

		// A non-empty uri from the response is stored on the host as the current result URL.
		if (!mNewAdditionBookListXmlResponse.getUri().equals(""))
			mActivityListener.setCurrentResultUrl(mNewAdditionBookListXmlResponse.getUri());

		ArrayList<NewAdditionBookListItem> originalList = mNewAdditionBookListXmlResponse.getItemList();

		// Later responses extend the adapter and advance targetPage; the first one only fills
		// receivedList, which becomes the adapter below.
		if (originalList.size() > 0) {
			if (!isInitList) {
				for (int i = 0; i < originalList.size(); i++)
					mNewAdditionBookListAdapter.addItem(originalList.get(i));

				mNewAdditionBookListAdapter.notifyDataSetChanged();
				updatePageText();
				targetPage++;
				mActivityListener.setTargetPage(targetPage);
			} else {
				for (int i = 0; i < originalList.size(); i++)
					receivedList.add(originalList.get(i));

			}
		}

		// Runs once, on the first non-empty response: builds the adapter for the current list page
		// and computes all paging values from this response.
		if (receivedList.size() > 0 && isInitList) {
			mNewAdditionBookListAdapter = new NewAdditionBookListAdapter(mActivityListener, receivedList, currentListPage, HkplMobileGlob.fontSize);
			initNewAdditionBookList();
			isInitList = false;

			pageSize = Integer.parseInt(mNewAdditionBookListXmlResponse.getPageSize());

			totalRecords = Integer.parseInt(mNewAdditionBookListXmlResponse.getTotal());

			// Example: pageSize 20 and maxPage 5 cap a total of 250 at 100 records.
			if (!mNewAdditionBookListXmlResponse.getMaxPage().isEmpty()) {

				if (totalRecords > (pageSize * Integer.parseInt(mNewAdditionBookListXmlResponse.getMaxPage())))
					totalRecords = pageSize * Integer.parseInt(mNewAdditionBookListXmlResponse.getMaxPage());
			}

			limitRecords = mNewAdditionBookListAdapter.getListMaxSize();

			maxListPage = mFragmentHelper.division(totalRecords, limitRecords);

			lastPage = mFragmentHelper.division(totalRecords, pageSize);

			limitPage = mFragmentHelper.division(limitRecords, pageSize);

			// maxPage is fixed from the targetPage of this first fetch, which for a new fragment
			// equals startPage.
			maxPage = targetPage + limitPage;

			updatePageText();

			showPageHeader();

			// Moves past the fetched server page and mirrors it into the host, which performSearch
			// reads for the next request.
			targetPage++;
			mActivityListener.setTargetPage(targetPage);
		}

		// Hides the loading row and clears the in-flight flag so the scroll listener may fetch
		// again.
		mPageFooterLayout.setVisibility(View.GONE);
		mLoadMoreDataLayout.setVisibility(View.GONE);
		loadingMoreData = false;

		View view = getView();
		view.invalidate();
	}

	@Override
	public void onNewAdditionBookTaskCompleted(String response) {
		// Responses arriving after the view is destroyed are dropped.
		if (getView() != null) {
			try {
				// Load balancer messages are handled first: a type containing M opens the
				// maintenance screen with the URL for the current language, one containing B shows
				// its content in a dialog, and M wins when both appear.
				if (LBMessageXmlResponse.isLoadBalancerErrorMessage(response)) {
					try {
						mLbMessageXmlParser = new LBMessageXmlParser();
						LBMessageXmlResponse lbMessageXmlResponse = (LBMessageXmlResponse) mLbMessageXmlParser.parse(response);
						String getType = lbMessageXmlResponse.getType();

						if (getType.contains("M")) {
							String url;
							if ("en".equals(lang)) {
								url = lbMessageXmlResponse.getUrlEn();
							} else {
								url = lbMessageXmlResponse.getUrlTc();
							}
							Intent intent = new Intent(mActivityListener, LoadBalancerMaintenanceActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("url", url);
							intent.putExtras(bundle);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							startActivityForResult(intent, 1);

						} else if (getType.contains("B")) {
							String content;
							if ("en".equals(lang)) {
								content = lbMessageXmlResponse.getContentEn();
							} else {
								content = lbMessageXmlResponse.getContentTc();
							}

							mLoadBalancerErrorDialog = mDialogHelper.alertDialog(mActivityListener, content, getString(R.string.ok));
							mLoadBalancerErrorDialog.show();

							TextView message = (TextView) mLoadBalancerErrorDialog.findViewById(android.R.id.message);
							final float scale = getResources().getDisplayMetrics().density;
							final int pixels = (int) getResources().getDimension(R.dimen.cust_font_size_mid);
							message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pixels / scale);
							Button positiveButton = (Button) mLoadBalancerErrorDialog.findViewById(android.R.id.button1);
							positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pixels / scale);
						}
					} catch (XmlPullParserException e) {
						// a load balancer message that cannot be parsed is ignored
					}
				} else {
					// An empty error string means success; otherwise the error text is matched
					// against error_e01 for the invalid-account message, and every other code
					// shows the retry message.
					mNewAdditionBookListXmlResponse = (NewAdditionBookListXmlResponse) mNewAdditionBookListXmlParser.parse(response);
					if (mNewAdditionBookListXmlResponse.getError().equals("")) {
						updateContent();
					} else {
						loadingMoreData = false;
						if (mNewAdditionBookListXmlResponse.getError().contains(getString(R.string.error_e01)))
							mNewAdditionBookListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_invalid_account_label), getString(R.string.button_ok_label));
						else if (mNewAdditionBookListXmlResponse.getError().contains(getString(R.string.error_e02)))
							mNewAdditionBookListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
						else if (mNewAdditionBookListXmlResponse.getError().contains(getString(R.string.error_e03)))
							mNewAdditionBookListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
						else
							mNewAdditionBookListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));

						mNewAdditionBookListErrorDialog.show();

						TextView message = (TextView) mNewAdditionBookListErrorDialog.findViewById(android.R.id.message);
						final float scale = getResources().getDisplayMetrics().density;
						final int pixels = (int) getResources().getDimension(R.dimen.cust_font_size_mid);
						message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pixels / scale);
						Button positiveButton = (Button) mNewAdditionBookListErrorDialog.findViewById(android.R.id.button1);
						positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pixels / scale);
					}
				}
			} catch (XmlPullParserException e) {
				// An unparsable list or load balancer response shows the retry dialog; an
				// IOException is only printed.
				e.printStackTrace();
				mNewAdditionBookListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
				mNewAdditionBookListErrorDialog.show();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs after every outcome, including success, so the top-bar spinner from
				// performSearch is hidden and the orientation unlocked here.
				loadingMoreData = false;
				updateFailedNewAdditionBookListView();
				mScreenHelper.unlockOrientation(mActivityListener);
			}
		}
	}

	@Override
	public void onNewAdditionBookTaskFailed(String response) {
		if (getView() != null) {
			// Same cleanup as the completed path, followed by a retry dialog with the enlarged
			// font.
			loadingMoreData = false;
			updateFailedNewAdditionBookListView();
			mNewAdditionBookListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
			mNewAdditionBookListErrorDialog.show();

			TextView message = (TextView) mNewAdditionBookListErrorDialog.findViewById(android.R.id.message);
			final float scale = getResources().getDisplayMetrics().density;
			final int pixels = (int) getResources().getDimension(R.dimen.cust_font_size_mid);
			message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pixels / scale);

			Button positiveButton = (Button) mNewAdditionBookListErrorDialog.findViewById(android.R.id.button1);
			positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pixels / scale);
			mScreenHelper.unlockOrientation(mActivityListener);
		}
	}

	private void updateFailedNewAdditionBookListView() {
		// Hides the top-bar spinner and both footer rows; used after successful and failed
		// requests alike.
		mLoadingImage.setVisibility(View.INVISIBLE);
		mPageFooterLayout.setVisibility(View.GONE);
		mLoadMoreDataLayout.setVisibility(View.GONE);
	}

	@Override
	public void onConfirmDialogCompleted(boolean isPositive) {
	}

	@Override
	public void onAlertDialogCompleted() {
		// Only one dialog is dismissed per acknowledgement. The network error flag is reset only
		// when no list error dialog is pending.
		if (mNewAdditionBookListErrorDialog != null) {
			mNewAdditionBookListErrorDialog.dismiss();
			mNewAdditionBookListErrorDialog = null;
		} else if (mNetworkErrorDialog != null) {
			// Resetting isNetworkErrorShown lets the next offline performSearch show its dialog
			// again.
			mNetworkErrorDialog.dismiss();
			isNetworkErrorShown = false;
		}
	}

}
