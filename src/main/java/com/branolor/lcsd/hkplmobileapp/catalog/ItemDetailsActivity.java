/*
 * Shows one catalog item's details in two tabs, general and copies, which are registered with
 * ItemDetailsTabManager. onCreate reads the bib ID and item type from the launching intent, builds
 * the tabs and starts a background request through ItemDetailsTaskManager. The result comes back
 * through onItemDetailsTaskCompleted or onItemDetailsTaskFailed. A successful XML response is kept
 * in a field and in the application global, and updateContent fills in the title, cover image,
 * library list, copies count and reserve button. Public getters and setters expose the library
 * list, sort options, copies paging and the parsed response to other components. Reservation,
 * add-to-list and sign-in run as child activities whose results are handled in onActivityResult.
 */
package com.branolor.lcsd.hkplmobileapp.catalog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SignInActivity;
import com.branolor.lcsd.hkplmobileapp.asynctask.ImageDownloadTask;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.ItemDetailsCopiesLibraryItem;
import com.branolor.lcsd.hkplmobileapp.common.ItemDetailsTabManager;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.ListSelectionItem;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.network.HttpUtils;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.ItemDetailsTask;
import com.branolor.lcsd.hkplmobileapp.thread.ItemDetailsTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.ItemDetailsTaskManager;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.ItemDetailsXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.ItemDetailsXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.XmlParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements ItemDetailsTaskInterface to receive the request outcome and DialogHelperInterface to
 * receive dialog button callbacks from DialogHelper.
 */
public class ItemDetailsActivity extends FragmentActivity implements ItemDetailsTaskInterface, DialogHelperInterface {
	/**
	 * Static so that the static createTabView can read the current colour from it. onCreate
	 * assigns it from the application context before any tab view is created, and that order is
	 * required.
	 */
	private static HkplMobileGlob mGlobal = null;

	//UI
	private ImageView mItemDetailsBackBtn, mItemDetailsShareBtn, mItemDetailsIconImageView;
	private TextView mItemDetailsTitleTextView;
	private Button mItemDetailsReserveBtn, mItemDetailsAddToMyListBtn;
	private LinearLayout mItemDetailsButtonLayout, mItemDetailsContentLayout;
	private FrameLayout mItemDetailsLeftPaneLayout;
	private TabHost mTabHost;
    private RelativeLayout top_bar_item_details_layout;

	//misc
	private ListSelectionItem mItemDetailsLibrary, mItemDetailsSortBy;
	private ItemDetailsTabManager mTabManager;
	private ProgressBar mloadingImage;

	//xml parser
	private XmlParser mItemDetailsXmlParser;
	private ItemDetailsXmlResponse mItemDetailsXmlResponse;

	//dialog
	private AlertDialog mItemDetailsErrorDialog, mNetworkErrorDialog;
	private DialogHelper mDialogHelper;

	//fragment
	private FragmentManager mFragmentManager;
	private FragmentHelper mFragmentHelper;

	//threads
	private ItemDetailsTask mItemDetailsTask;
	private ImageDownloadTask mimageDownloadTask;

	//helper
	private NetworkHelper mNetworkHelper;
	private SharedPreferencesHelper mPrefsHelper;
	private ScreenHelper mScreenHelper;
	private TimeHelper mTimeHelper;

	//activity result codes
	private static final int REQ_RESERVE_CONFIRM = 100;
	/**
	 * Request codes that onActivityResult uses to tell the child activities apart. RESULT_OK has
	 * the same value as Activity.RESULT_OK, which is -1.
	 */
	private static final int ADD_MYLIST_CONFIRM = 200;
	private static final int REQ_SIGNIN = 300;
	private static final int RESULT_OK = -1;

	//search
	private String inputBiBId = "", inputItemType = "";

	//copies
	private int copiesTargetPage = 1;
	private int copiesCurrentListPage = 1;
	/**
	 * Kept as text. Any non-empty value must be a decimal integer, because onResume and
	 * updateContent pass it to Integer.parseInt.
	 */
	private String copiesCount = "0";
	/**
	 * Chooses what the reserve button does: open the copies tab when true, or go straight to
	 * startReservation when false.
	 */
	private boolean hasVolume = false;

	//activity life cycle
	private boolean isActivityClosed = false;
	private boolean isLandscapeMode;
	/**
	 * Makes the first-time tab selection run once, from either updateContent or onResume,
	 * whichever comes first while the screen is active.
	 */
	private boolean isInit = true;

	//misc
	private String mItemDetailTitle = "";
	private String mItemDetailImageLink = "";
	/**
	 * Only read and written through its accessors in this class.
	 */
	private int selectedTab = 2;

	private HttpClient httpClient;

	private String lang;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mPrefsHelper = new SharedPreferencesHelper();
        prefs = getSharedPreferences("app", Context.MODE_PRIVATE);
        // Falls back to "zh_TW" when no language has been saved. The switch runs before
        // setContentView, so the layout is inflated after the locale change.
        lang = prefs.getString("lang", "zh_TW");

        //set language
        LanguageHelper langHelper = new LanguageHelper();
        langHelper.switchLanguage(getResources(), lang);

		setContentView(R.layout.activity_item_details);

		/** Check screen orientation **/
		mScreenHelper = new ScreenHelper();
		mScreenHelper.checkOrientation(this);
		mFragmentManager = getSupportFragmentManager();
		mFragmentHelper = new FragmentHelper();
		// Clears the fragment back stack before the navigation menu fragment is placed in the left
		// pane.
		mFragmentHelper.removeAllBackStack(mFragmentManager);

		/** Left Pane **/
		mFragmentManager.beginTransaction().replace(R.id.item_details_leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG").commit();

		/** Retrieve search parameters **/
		Bundle bundle = getIntent().getExtras();
		// A missing extra leaves the empty-string default. An item type of "ISBN" later selects a
		// different request path.
		if (bundle.getString("bibId") != null) {
			inputBiBId = bundle.getString("bibId");
		}

		if (bundle.getString("itemType") != null) {
			inputItemType = bundle.getString("itemType");
		}

        mGlobal = (HkplMobileGlob) getApplicationContext();
		mFragmentManager = getSupportFragmentManager();
		mFragmentHelper = new FragmentHelper();
		mTimeHelper = new TimeHelper();
		mDialogHelper = new DialogHelper(this);
		mNetworkHelper = new NetworkHelper();
		httpClient = HttpUtils.getNewHttpClient();
		mItemDetailsXmlParser = new ItemDetailsXmlParser();

		/** Reference the components **/
		mItemDetailsBackBtn = (ImageView) findViewById(R.id.top_bar_item_details_back);
        // The content description follows the SysParams CURRENT_LANG value, which defaults to
        // "en", not the lang preference read above. Only "zh_TW" gets the Chinese text.
        if("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en")))
                mItemDetailsBackBtn.setContentDescription("返回");
                            else
                mItemDetailsBackBtn.setContentDescription("back");
        mItemDetailsTitleTextView = (TextView) findViewById(R.id.item_details_title);
		mItemDetailsIconImageView = (ImageView) findViewById(R.id.item_details_image);
		mItemDetailsButtonLayout = (LinearLayout) findViewById(R.id.item_details_button_layout);
		mItemDetailsReserveBtn = (Button) findViewById(R.id.item_details_reserve_btn);
		mItemDetailsAddToMyListBtn = (Button) findViewById(R.id.item_details_add_to_my_list_btn);
		mItemDetailsShareBtn = (ImageView) findViewById(R.id.top_bar_item_details_share);
        if("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en")))
            mItemDetailsShareBtn.setContentDescription("分享");
        else
            mItemDetailsShareBtn.setContentDescription("share");
        top_bar_item_details_layout = (RelativeLayout) findViewById(R.id.top_bar_item_details_layout);
		mloadingImage = (ProgressBar) findViewById(R.id.top_bar_item_details_loading);
		mItemDetailsLeftPaneLayout = (FrameLayout) findViewById(R.id.item_details_leftpane);
		mItemDetailsContentLayout = (LinearLayout) findViewById(R.id.item_details_layout);



		/** Prepare items **/
		mItemDetailsLibrary = new ListSelectionItem();
		mItemDetailsSortBy = new ListSelectionItem();
		mItemDetailsSortBy.setTitle(getResources().getStringArray(R.array.item_details_copies_sort_by_title_list));
		mItemDetailsSortBy.setValue(getResources().getStringArray(R.array.item_details_copies_sort_by_value_list));

		// The buttons stay hidden until a response arrives.
		hideButtonLayout();

		/** Set up tabs **/
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// The request and the tabs are set up on every creation, including recreation from
		// saved state.
		{
			// Start loading the item details
			processItemDetailsTask();

			// setup() must run before tabs are added to a TabHost found by ID.
			mTabHost.setup();
			mTabManager = new ItemDetailsTabManager(this, mTabHost, R.id.realtabcontent);

			View generalTabView = createTabView(this, getString(R.string.item_details_general_label));
			// General is added first and copies second, so they sit at indexes 0 and 1.
			// setCurrentTab(1) and setTabLabel(1, …) depend on this order.
			mTabManager.addTab(mTabHost.newTabSpec("general").setIndicator(generalTabView), ItemDetailsGeneralFragment.class,
					null);

			View copiesTabView = createTabView(this, getString(R.string.item_details_copies_label));
			mTabManager.addTab(mTabHost.newTabSpec("copies").setIndicator(copiesTabView), ItemDetailsCopiesFragment.class, null);

		}

		/** Set up views **/
		mItemDetailsReserveBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With volumes the user picks a copy on the copies tab; startVolumeReservation
				// takes the chosen library and issue for that path.
				if (hasVolume)
				{
                    mTabHost.setCurrentTab(1);
				}
				else
                	startReservation();
			}

		});

		mItemDetailsAddToMyListBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty library card number means no one is signed in. Sign-in then opens for a
				// result, and onActivityResult continues to startAddToMyList when it succeeds.
				if(!mGlobal.mUserAccount.getmLibCardNo().equals(""))
				{
					startAddToMyList();
				}
				else {
					Bundle bundle = new Bundle();
					bundle.putBoolean("isStartActivityForResult", true);

					Intent intent = new Intent(ItemDetailsActivity.this, SignInActivity.class);
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivityForResult(intent, REQ_SIGNIN);
					overridePendingTransition(0, 0);
				}

			}
		});

		mItemDetailsBackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, 0);
			}
		});

        // Hidden until onItemDetailsTaskCompleted makes it visible, which it does even when the
        // response holds an error.
        mItemDetailsShareBtn.setVisibility(View.GONE);
		mItemDetailsShareBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The share text is the item title, then on a new line a catalog link built from
				// inputBiBId and lang.
				String stringShare = mItemDetailTitle + "\nhttps://catalog.example/lib/item?id=chamo:" + inputBiBId.toString()
                        + "&locale=" + lang;
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, stringShare);
				startActivity(Intent.createChooser(sharingIntent, ""));
			}
		});

		// Records this screen's start as the latest activity time in the shared global.
		mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();

        updateFontSize();
	}

    private void updateFontSize(){
        // Resizes only when the global font size offset is non-zero, so the default sizes from the
        // layout stay otherwise.
        if(mGlobal.fontSizeDiff!=0) {
            DisplayUtil displayUtil = new DisplayUtil(this);
            displayUtil.changeFontSize((TextView)findViewById(R.id.top_bar_item_details_title));
            displayUtil.changeFontSize((TextView)findViewById(R.id.item_details_title));
            displayUtil.changeFontSize(mItemDetailsAddToMyListBtn);
            displayUtil.changeFontSize(mItemDetailsReserveBtn);
        }
    }

	/** Override Methods **/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        getSharedPreferences("app", Context.MODE_PRIVATE).getString("LandscapeOK","N");
		// The left pane shows in landscape and hides in portrait. Any other orientation value
		// leaves its visibility unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			mItemDetailsLeftPaneLayout.setVisibility(View.VISIBLE);
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
			mItemDetailsLeftPaneLayout.setVisibility(View.GONE);
	}

	private void ShareToFB(){
		String shareBody = "http://stackoverflow.com/questions/7545254";
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Foo bar");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

		/** Find application to share with **/
		boolean isFBShare = false;
		List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(sharingIntent, 0);
		for (ResolveInfo ri : resInfos) {
			if (ri.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
				sharingIntent.setPackage(ri.activityInfo.packageName);
				isFBShare = true;
				break;
			}
		}

		/** Open browser if FB app is not available **/
		if (!isFBShare)
			sharingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sharer/sharer.php?u=http://stackoverflow.com/questions/7545254"));

		startActivity(sharingIntent);
	}



	private void processItemDetailsTask() {
		// The orientation stays locked and the buttons stay hidden and disabled until one of the
		// two task callbacks unlocks the orientation.
		if (mNetworkHelper.isNetworkConnected(this)) {
			mScreenHelper.lockOrientation(this);
			disableButtonLayout();
			hideButtonLayout();
			mloadingImage.setVisibility(View.VISIBLE);

			String itemDetailsPath = getString(R.string.api_item_details_path);

			// The request URL is api_server_path followed by either the default item path or the
			// ISBN path.
			if (inputItemType.equals("ISBN"))
				itemDetailsPath = getString(R.string.api_item_details_path_ISBN);

			// Passes the bib ID, item type, language code, full URL and this activity as the
			// callback receiver.
			ItemDetailsTaskManager.startItemDetailsTask(inputBiBId, inputItemType, getString(R.string.language_code), getString(R.string.api_server_path) + itemDetailsPath, this);
		} else {
			// With no connection, no request is made and the orientation is not locked. The text
			// sizes are set after show(), because the dialog's message and button views only exist
			// once it is shown.
			mNetworkErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
			mNetworkErrorDialog.show();
            TextView textView = (TextView) mNetworkErrorDialog.findViewById(android.R.id.message);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
            getResources();
            Button myButton = (Button) mNetworkErrorDialog.findViewById(android.R.id.button1);
            myButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.item_share, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);


		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Built again on every selection from the current title and bib ID, so before the response
		// arrives the title part is empty.
		String subject = mItemDetailTitle;
		String body = subject + " https://catalog.example/lib/item?id=chamo:" + inputBiBId.toString() + "&locale=" + lang;

		switch (menuItem.getItemId()) {
			// Copy puts the text on the clipboard; email opens a chooser with the same text as the
			// body and an empty subject.
			case R.id.item_details_share_copy:
				copyItem(body);
				return true;
			case R.id.item_details_share_email:
				emailItem(body);
				return true;
		}

		return super.onOptionsItemSelected(menuItem);
	}

	@SuppressWarnings("deprecation")
	private void copyItem(String body) {
		// Uses the older android.text.ClipboardManager, hence the deprecation suppression.
		android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(body);
	}

	private void emailItem(String body) {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		startActivity(Intent.createChooser(sharingIntent, getString(R.string.email_chooser)));
		overridePendingTransition(0, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set before stopping tasks, so that a late updateContent skips the tab and button
		// updates.
		isActivityClosed = true;
		stopItemDetailsTask();

		if (mItemDetailsErrorDialog != null)
			mItemDetailsErrorDialog.dismiss();
		if (mNetworkErrorDialog != null)
			mNetworkErrorDialog.dismiss();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void stopItemDetailsTask() {
		// Cancels the item details request through the manager and the cover image download if it
		// has started, then hides the spinner.
		ItemDetailsTaskManager.cancelAll();

		if (mimageDownloadTask != null)
			mimageDownloadTask.cancel(true);

		hideLoading();
	}

	/**
	 * The body is empty and super is not called, so the framework's default restore of view state
	 * does not run. onCreate rebuilds the tabs and reloads the data on recreation.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle inState) {
	}

	public void showLoading() {
		mloadingImage.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		// INVISIBLE rather than GONE keeps the spinner's space in the top bar, so the layout does
		// not shift.
		mloadingImage.setVisibility(View.INVISIBLE);
	}

	private void updateContent(ItemDetailsXmlResponse r) {
		// The fields are updated first so that sharing, reserving and adding to a list use the
		// server's values from now on.
		mItemDetailTitle = r.getInfoList().getTitle();
		mItemDetailImageLink = r.getInfoList().getImageLink();
		// For example, a server bib ID of "000123" is stored as "123".
		inputBiBId = RemoveLeading0(r.getInfoList().getBibID());
		copiesCount = r.getCopiesList().getCount();

		/** Item Details **/
		mItemDetailsTitleTextView.setText(mItemDetailTitle);
        mItemDetailsTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);

		mimageDownloadTask = new ImageDownloadTask(mItemDetailsIconImageView);
		mimageDownloadTask.execute(mItemDetailImageLink);

		/** Copies List **/
		setLibraryListString(r.getCopiesList().getCopiesLibsList(), mItemDetailsLibrary);

		// The tab and button updates run only while the screen is active. On the first load it
		// selects copies and then general, so both tabs have been selected once and general ends
		// up showing.
		if (isActivityClosed == false) {
			if (isInit) {
                mTabHost.setCurrentTab(1);
                mTabHost.setCurrentTab(0);
                isInit = false;
            }

			// An empty count leaves the label unchanged. A count of "3" sets the copies tab to its
			// label followed by " (3)".
			if (!r.getCopiesList().getCount().equals(""))
				setTabLabel(1, Integer.parseInt(r.getCopiesList().getCount()));

			showButtonLayout();
			enableButtonLayout();
		}

		// This check comes after enableButtonLayout so it can override it: reserving is allowed
		// only when CanReserve is "Y".
		if (r.getInfoList().getCanReserve().equals("Y")) {
			mItemDetailsReserveBtn.setEnabled(true);

			// HasVolume "Y" switches both the button label and the click behaviour to the volume
			// path.
			if (r.getInfoList().getHasVolume().equals("Y")) {
				hasVolume = true;
				mItemDetailsReserveBtn.setText(getString(R.string.item_details_reserve_volume_label));
			} else {
				hasVolume = false;
				mItemDetailsReserveBtn.setText(getString(R.string.item_details_reserve_label));
			}
		}
		else
		{
			mItemDetailsReserveBtn.setEnabled(false);
		}
	}

	/** Custom Methods **/
	private static View createTabView(final Context context, final String text) {
        // The colour codes "B", "G" and "GRAY" each pick a tab layout. The tab text uses the
        // global font size.
        View view = null;
        String color = mGlobal.MA_GetCurrentColor();
        if(color.equals("B"))
            view = LayoutInflater.from(context).inflate(R.layout.custom_tab_item_b, null, false);
		else if(color.equals("G"))
            view = LayoutInflater.from(context).inflate(R.layout.custom_tab_item, null, false);
		else if(color.equals("GRAY"))
            view = LayoutInflater.from(context).inflate(R.layout.custom_tab_item_gray, null, false);

		TextView tv = (TextView) view.findViewById(R.id.tabTitleText);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
		tv.setText(text);
		return view;
	}

	public String getInputBiBId() {
		return inputBiBId;
	}

	public int getSelectedTab() {
		return selectedTab;
	}

	public void setSelectedTab(int selectedTab) {
		this.selectedTab = selectedTab;
	}

	public void disableButtonLayout() {
		mItemDetailsReserveBtn.setEnabled(false);
		mItemDetailsAddToMyListBtn.setEnabled(false);
	}

	public void enableButtonLayout() {
		mItemDetailsReserveBtn.setEnabled(true);
		mItemDetailsAddToMyListBtn.setEnabled(true);
	}

	public void showButtonLayout() {
		if (mItemDetailsButtonLayout != null)
			mItemDetailsButtonLayout.setVisibility(View.VISIBLE);
	}

	public void hideButtonLayout() {
		mItemDetailsButtonLayout.setVisibility(View.GONE);
	}

	public ItemDetailsXmlResponse getItemDetailsXmlResponse() {
		return mItemDetailsXmlResponse;
	}

	public ListSelectionItem getItemDetailsLibrary() {
		return mItemDetailsLibrary;
	}

	public ListSelectionItem getItemDetailsSortBy() {
		return mItemDetailsSortBy;
	}

	public int getCopiesTargetPage() {
		return copiesTargetPage;
	}

	public void setCopiesTargetPage(int copiesTargetPage) {
		this.copiesTargetPage = copiesTargetPage;
	}

	public int getCopiesCurrentListPage() {
		return copiesCurrentListPage;
	}

	public void setCopiesCurrentListPage(int copiesCurrentListPage) {
		this.copiesCurrentListPage = copiesCurrentListPage;
	}

	/**
	 * Only index 1 gets a text, the copies label plus the count in parentheses. Any other index
	 * sets an empty label.
	 */
	public void setTabLabel(int index, int number) {
		TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(index).findViewById(R.id.tabTitleText);

		String label = "";
		if (index == 1)
			label = getString(R.string.item_details_copies_label) + " (" + number + ")";

		if (tv != null)
			tv.setText(label);
	}

	/**
	 * Opens the search results screen with a filter search for the keyword and the given custom
	 * search links.
	 */
	public void preformSearch(String keyword, ArrayList<String> customSearchLinks) {
		Bundle bundle = new Bundle();
		bundle.putString("keyword", keyword);
		bundle.putString("method", getString(R.string.search_method_filter_search));
		bundle.putStringArrayList("customSearchLink", customSearchLinks);

		Intent intent = new Intent(ItemDetailsActivity.this, SearchResultsActivity.class);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	/**
	 * Sends the same extras as startReservation plus library and issue. Both use
	 * REQ_RESERVE_CONFIRM, so a successful reservation closes this screen.
	 */
	public void startVolumeReservation(String library, String issue) {
		Bundle bundle = new Bundle();
		bundle.putString("imageUrl", mItemDetailImageLink);
		bundle.putString("itemTitle", mItemDetailTitle);
		bundle.putString("library", library);
		bundle.putString("issue", issue);
		bundle.putString("bibId",inputBiBId);

		Intent intent = new Intent(this, ItemDetailsReservationActivity.class);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(intent, REQ_RESERVE_CONFIRM);
		overridePendingTransition(0, 0);
	}

	public void startReservation() {
		Bundle bundle = new Bundle();
		bundle.putString("imageUrl", mItemDetailImageLink);
		bundle.putString("itemTitle", mItemDetailTitle);
		bundle.putString("bibId",inputBiBId);

		Intent intent = new Intent(this, ItemDetailsReservationActivity.class);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(intent, REQ_RESERVE_CONFIRM);
		overridePendingTransition(0, 0);
	}

	/**
	 * Fills two parallel arrays of the same length, so label i pairs with library ID i. An empty
	 * list gives empty arrays.
	 */
	public void setLibraryListString(ArrayList<ItemDetailsCopiesLibraryItem> list, ListSelectionItem targetItem) {
		String[] labels = new String[list.size()];
		String[] libId = new String[list.size()];

		for (int i = 0; i < list.size(); i++) {
			labels[i] = list.get(i).getLabel();
			libId[i] = list.get(i).getLibId();
		}

		targetItem.setTitle(labels);
		targetItem.setValue(libId);
	}

	private void startAddToMyList() {
		Bundle bundle = new Bundle();
		// The key here is "bibid", all lower case, unlike the "bibId" key used in the reservation
		// extras.
		bundle.putString("bibid", inputBiBId);

		Intent intent = new Intent(ItemDetailsActivity.this, AddToMyListActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, ADD_MYLIST_CONFIRM);
	}

	/**
	 * Dismisses only the network error dialog. onPause calls it.
	 */
	private void dismissDialog() {
		if (mNetworkErrorDialog != null)
			mNetworkErrorDialog.dismiss();
	}

	/** Activity Life Cycle **/
	@Override
	public void onResume() {
		super.onResume();

		// Replays the UI work that updateContent skipped while paused. Before any response,
		// copiesCount is still "0", so the label shows a count of 0.
		if (isActivityClosed == true) {
			if (isInit) {
                mTabHost.setCurrentTab(0);
                isInit = false;
            }

			if (copiesCount != null && !copiesCount.equals(""))
				setTabLabel(1, Integer.parseInt(copiesCount));

			// Add-to-list is re-enabled only when a stored response has no error.
			if (mItemDetailsXmlResponse != null && mItemDetailsXmlResponse.getError().equals(""))
				mItemDetailsAddToMyListBtn.setEnabled(true);

			isActivityClosed = false;
		}

        // Reapplies the colour template on every resume, so a colour change made elsewhere shows
        // on return.
        SetColorTemplate();

	}

	@Override
	public void onPause() {
		super.onPause();
		isActivityClosed = true;
		dismissDialog();
	}

	/** Delegates **/
	@Override
	public void onItemDetailsTaskCompleted(String result) {
		// The share button, the spinner and the buttons are updated before parsing, so they change
		// even when the response holds an error.
		mItemDetailsShareBtn.setVisibility(View.VISIBLE);
		hideLoading();
		showButtonLayout();

		try {
			// Process the xml
			mItemDetailsXmlResponse = (ItemDetailsXmlResponse) mItemDetailsXmlParser.parse(result);

			// An empty error string means success, and only then is the response shared through
			// the global. The error codes are matched with contains, so each code may appear
			// inside a longer message: e01 gives the invalid account text, e02 and e03 give item
			// not found, and anything else asks the user to retry.
			if (mItemDetailsXmlResponse.getError().equals("")) {
				mGlobal.itemDetailsXmlResponse = mItemDetailsXmlResponse;
				updateContent(mItemDetailsXmlResponse);
			} else {
				if (mItemDetailsXmlResponse.getError().contains(getString(R.string.error_e01)))
					mItemDetailsErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_invalid_account_label), getString(R.string.button_ok_label));
				else if (mItemDetailsXmlResponse.getError().contains(getString(R.string.error_e02)))
					mItemDetailsErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_item_not_found), getString(R.string.button_ok_label));
				else if (mItemDetailsXmlResponse.getError().contains(getString(R.string.error_e03)))
					mItemDetailsErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_item_not_found), getString(R.string.button_ok_label));
				else
					mItemDetailsErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));

				mItemDetailsErrorDialog.show();
                TextView textView = (TextView) mItemDetailsErrorDialog.findViewById(android.R.id.message);
                // Turns a pixel dimension back into dp so that setTextSize with DIP renders at
                // that pixel size. For example, 32 px at density 2.0 gives 16 dp. The int cast
                // drops any fraction of the pixel size first.
                float densityMultiplier = this.getResources().getDisplayMetrics().density;
                int msgSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid);
                float msgPixels = msgSize / densityMultiplier;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, msgPixels);
                Button myButton = (Button) mItemDetailsErrorDialog.findViewById(android.R.id.button1);
                myButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, msgPixels);

			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			mItemDetailsErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
			mItemDetailsErrorDialog.show();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			mScreenHelper.unlockOrientation(this);
		}
	}

	@Override
	public void onItemDetailsTaskFailed(String errMsg) {
		hideLoading();

		// The button layout stays hidden and disabled from processItemDetailsTask, so a failed
		// load leaves no actions on screen.
		mItemDetailsErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
		mItemDetailsErrorDialog.show();
        TextView textView = (TextView) mItemDetailsErrorDialog.findViewById(android.R.id.message);
        float densityMultiplier = this.getResources().getDisplayMetrics().density;
        int msgSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid);
        float msgPixels = msgSize / densityMultiplier;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, msgPixels);
        Button myButton = (Button) mItemDetailsErrorDialog.findViewById(android.R.id.button1);
        myButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, msgPixels);

		mScreenHelper.unlockOrientation(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A successful reservation or add-to-list closes this screen. A successful sign-in goes on
		// to add the item to a list. Other results are ignored.
		switch (requestCode) {
			case REQ_RESERVE_CONFIRM:
				if (resultCode == RESULT_OK) {
					finish();
					overridePendingTransition(0, 0);
				}
				break;
			case ADD_MYLIST_CONFIRM:
				if (resultCode == RESULT_OK) {
					finish();
					overridePendingTransition(0, 0);
				}
				break;

			case REQ_SIGNIN:
				if (resultCode == RESULT_OK)
					startAddToMyList();
				break;
		}
	}

	@Override
	public void onConfirmDialogCompleted(boolean result) {
	}

	@Override
	public void onAlertDialogCompleted() {
		if (mNetworkErrorDialog != null)
			mNetworkErrorDialog.dismiss();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the open tab index under "current".
        outState.putInt("current", mTabHost.getCurrentTab());

    }

	private String RemoveLeading0(String str){
		String nStr = "";
		// Only leading zeros are removed: "000123" becomes "123" and "0" becomes an empty string.
		nStr = str.replaceAll("^0+","");
		return nStr;
	}

    public void SetColorTemplate(){
        // Applies the global colour template to the top bar and the two action buttons. onResume
        // calls it each time the screen returns.
        mGlobal.MA_GetTemplateColor(top_bar_item_details_layout,true,false,"N");
        mGlobal.MA_SetBtnBackground(mItemDetailsAddToMyListBtn, "N");
        mGlobal.MA_SetBtnBackground(mItemDetailsReserveBtn, "D");
    }
}
