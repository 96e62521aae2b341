/*
 * Lets the signed-in user add one catalogue record, identified by the "bibid" intent extra, to one
 * of their saved lists: either an existing list picked from a paged ListView, or a new list named
 * in a text box. onCreate wires the views, then fetches page 1 through MyListTaskManager, or
 * replays the saved XML after recreation. onMyListTaskCompleted parses the reply, derives the page
 * count and fills the list through processMyList. Picking a list or confirming a name calls
 * MyListAddItemTaskManager, and its callbacks show a result message or an error. Each request
 * locks orientation and shows a progress dialog, and each callback dismisses the dialog and
 * unlocks orientation.
 */
package com.branolor.lcsd.hkplmobileapp.catalog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.adapter.MyListMainListAdapter;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.MyListItem;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.MyListAddItemTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.MyListAddItemTaskManager;
import com.branolor.lcsd.hkplmobileapp.thread.MyListTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.MyListTaskManager;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.MyListXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.MyListXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.XmlParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class AddToMyListActivity extends FragmentActivity implements MyListTaskInterface, DialogHelperInterface, MyListAddItemTaskInterface {

	private SharedPreferences prefs;
	private SharedPreferencesHelper mPrefsHelper;

	private HkplMobileGlob mGlobal;
	private List<MyListItem> mylistItemList;
	private XmlParser mMyListXmlParser;
	private NetworkHelper mNetworkHelper;
	
	private DialogHelper mDialogHelper;
	private AlertDialog mNetworkErrorDialog;
	private AlertDialog mErrorDialog;
	private ProgressDialog mProgressDialog;
	
	private TimeHelper mTimeHelper;
	private ScreenHelper mScreenHelper;
	private FragmentHelper mFragmentHelper;
	
	private FragmentManager mFragmentManager;
	/**
	 * 1-based page last loaded successfully; it changes only when a list reply parses without
	 * error, not when a page button is pressed.
	 */
	private int currentPage;
	/**
	 * Derived from the server's list count at 10 lists per page; it is not saved, but it is
	 * recomputed when the saved XML is replayed.
	 */
	private int totalPage;
	/**
	 * Raw XML of the last error-free list reply, kept so recreation can rebuild the list without a
	 * network call.
	 */
	private String mXmlResponse;
	/**
	 * Name of the list being added to, set before the add request so the success message can show
	 * it; it is not saved across recreation.
	 */
	private String curSelList;

	/**
	 * Record id sent with every add request; it stays null when the intent carries no "bibid"
	 * extra.
	 */
	private String inBiBId;

	private ListView myListView;

	private LinearLayout mNavBtnLayout;
	private Button mBtnPrev;
	private Button mBtnNext;

	private Button btn_create_new;
	private Button btn_confrim;
	private Button btn_back_search;

	private LinearLayout ll_result_msg;
	private LinearLayout ll_exists_list;
	private LinearLayout ll_create_new;

	/**
	 * True once "create new" is pressed; it keeps the page buttons hidden and is restored after
	 * recreation.
	 */
	private boolean creatingNewList;
	private MyListXmlResponse mylistXmlResponse;
	private boolean isLandscapeMode;
	private FrameLayout myListLeftPane;

	/**
	 * Created only when the font size differs from default, so each dialog path checks it for null
	 * before resizing fonts.
	 */
	private DisplayUtil displayUtil;

	private RelativeLayout top_bar_mylist;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPrefsHelper = new SharedPreferencesHelper();
		prefs = getSharedPreferences("app", MODE_PRIVATE);

		mTimeHelper = new TimeHelper();
		mNetworkHelper = new NetworkHelper();

		// The stored language is applied to the resources before setContentView, so the layout is
		// inflated after the switch.
		String language = prefs.getString("lang", "zh_TW");
		LanguageHelper mLangHelper = new LanguageHelper();
        mLangHelper.switchLanguage(getResources(), language);

		setContentView(R.layout.activity_addto_mylist);

		mScreenHelper = new ScreenHelper();
		mScreenHelper.checkOrientation(this);

		myListLeftPane = findViewById(R.id.addto_mylist_leftpane);
		top_bar_mylist = findViewById(R.id.top_bar_mylist);

		mGlobal = (HkplMobileGlob) getApplicationContext();

		mFragmentManager = getSupportFragmentManager();
		mFragmentHelper = new FragmentHelper();

		// The back stack is cleared before the left pane is replaced with a fresh navigation menu,
		// so no stale fragments stay stacked under it.
		mFragmentHelper.removeAllBackStack(mFragmentManager);

		FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
		mFragmentTransaction.replace(R.id.addto_mylist_leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG").commit();

		Bundle extras = getIntent().getExtras();
		if (extras.getString("bibid") != null) {
			inBiBId = extras.getString("bibid");
		}
		mMyListXmlParser = new MyListXmlParser();

		myListView = findViewById(R.id.lst_view_exists);
		mylistItemList = new ArrayList<>();
		mDialogHelper = new DialogHelper(this);

		ll_result_msg = findViewById(R.id.layout_message_result);
		ll_exists_list = findViewById(R.id.layout_exists_list);

		ll_create_new = findViewById(R.id.layout_create_list);

		btn_create_new = findViewById(R.id.btn_create_new);
		btn_confrim = findViewById(R.id.btn_cfm_create);

		btn_back_search = findViewById(R.id.btn_mylist_back);

		mNavBtnLayout = findViewById(R.id.addToMyList_details_navigationBtnLayout);
		mBtnPrev = findViewById(R.id.addToMyList_details_prev_page);
		mBtnNext = findViewById(R.id.addToMyList_details_next_page);

		setupUI(findViewById(R.id.addToMylistMain));

		ImageView top_bar_mylist_details_back = findViewById(R.id.top_bar_mylist_details_back);
		// The accessibility label follows SysParams "CURRENT_LANG" (default "en"), not the "lang"
		// preference read above.
		if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
			top_bar_mylist_details_back.setContentDescription("返回");
		} else {
			top_bar_mylist_details_back.setContentDescription("back");
		}
		
		// The back icon returns RESULT_CANCELED, while the back-to-search button below returns
		// RESULT_OK; both finish with no transition animation.
		top_bar_mylist_details_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), ItemDetailsActivity.class);
				setResult(RESULT_CANCELED, i);
				finish();
				overridePendingTransition(0, 0);
			}
		});

		btn_create_new.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				creatingNewList = true;
				showCreateNewListLayout();
			}
		});

		btn_back_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), ItemDetailsActivity.class);
				setResult(RESULT_OK, i);
				finish();
				overridePendingTransition(0, 0);
			}
		});

		// The name is trimmed first, so "  Fav  " is sent as "Fav", and a blank or whitespace-only
		// entry shows a prompt instead of a request.
		btn_confrim.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText editText = (EditText) findViewById(R.id.etxt_create_name);
				if (!editText.getText().toString().trim().equals("")) {
					curSelList = editText.getText().toString().trim();
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					performAddNewList(editText.getText().toString().trim());
				} else {
					mErrorDialog = mDialogHelper.alertDialog(AddToMyListActivity.this, getString(R.string.mylist_nameing_input), getString(R.string.mylist_addto_btnok));
					mErrorDialog.show();
					if (displayUtil != null) {
						displayUtil.updateDialogFont(mErrorDialog);
					}
				}
			}
		});

		// The position indexes mylistItemList, which processMyList replaces with the same list it
		// gives the adapter, so rows and items line up.
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				curSelList = mylistItemList.get(position).getName();
				performAddExistsList(mylistItemList.get(position).getName());
			}

		});

		// A page is requested only inside 1..totalPage. Because performGetMyList shows the
		// progress dialog at once, the following update hides the bar until the reply arrives.
		mBtnPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (currentPage > 1) {
					performGetMyList(Integer.toString(currentPage - 1));
				}
				updateNavigationButtonView();
			}
		});

		mBtnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (currentPage < totalPage) {
					performGetMyList(Integer.toString(currentPage + 1));
				}
				updateNavigationButtonView();
			}
		});

		// Records activity time in the shared application object.
		mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();

		// On recreation, the saved XML is replayed through the completion handler (with none saved,
		// the lists are fetched again), and create mode is restored on top of it.
		if (savedInstanceState != null) {
			currentPage = savedInstanceState.getInt("currentPage");
			mXmlResponse = savedInstanceState.getString("mXmlResponse");
			creatingNewList = savedInstanceState.getBoolean("creatingNewList");
			if (mXmlResponse != null) {
				onMyListTaskCompleted(mXmlResponse, Integer.toString(currentPage));
			} else {
				performGetMyList(Integer.toString(currentPage));
			}
			if(creatingNewList) {
				showCreateNewListLayout();
			}
		} else {
			// Fresh start: always page 1, not in create mode.
			currentPage = 1;
			creatingNewList = false;
			performGetMyList(Integer.toString(1));
		}

		SetColorTemplate();

		updateFontSize();
	}

	/**
	 * Font scaling runs only when the global size difference is non-zero; otherwise displayUtil
	 * stays null and dialogs keep their default font.
	 */
	private void updateFontSize() {
		if (mGlobal.fontSizeDiff!=0)
		{
			displayUtil = new DisplayUtil(this);
			displayUtil.changeFontSize(findViewById(R.id.top_bar_mylist_details_title));
			displayUtil.changeFontSize(findViewById(R.id.txt_result_msg));

			displayUtil.changeFontSize(findViewById(R.id.textView1));
			displayUtil.changeFontSize(findViewById(R.id.textView2));
			displayUtil.changeFontSize(findViewById(R.id.textView3));
			displayUtil.changeFontSize(findViewById(R.id.etxt_create_name));
			displayUtil.changeFontSize(btn_back_search);
			displayUtil.changeFontSize(mBtnPrev);
			displayUtil.changeFontSize(mBtnNext);
			displayUtil.changeFontSize(btn_create_new);
			displayUtil.changeFontSize(btn_confrim);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The navigation pane shows only in landscape and hides in portrait; any other orientation
		// value leaves it unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			myListLeftPane.setVisibility(View.VISIBLE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			myListLeftPane.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentPage", currentPage);
		outState.putString("mXmlResponse", mXmlResponse);
		outState.putBoolean("creatingNewList", creatingNewList);
	}

	/**
	 * Matches ASCII letters and digits only; the empty string matches because of "*". For example,
	 * "abc123" is true and "ab c" is false.
	 */
	public boolean isAlphaNumeric(String s){
		String pattern= "^[a-zA-Z0-9]*$";

		if(s.matches(pattern)){
			return true;
		}
		return false;
	}

	/**
	 * The page is a 1-based number as a string. Card number, encrypted password and page are
	 * posted to the server path plus "/myList", and the reply comes back through the
	 * MyListTaskInterface callbacks. Without a network connection, only an alert is shown and no
	 * state changes.
	 */
	public void performGetMyList(String page) {
		if (mNetworkHelper.isNetworkConnected(this)) {

			mScreenHelper.lockOrientation(this);
			mProgressDialog = null;
			mProgressDialog = ProgressDialog.show(this, "", getString(R.string.msg_loading_label));
			MyListTaskManager.startMyListTask(mGlobal.mUserAccount.getmLibCardNo(), mGlobal.mUserAccount.getmEncryptedPassword(), page,
						getString(R.string.api_server_path) + "/myList", this);
		} else {
			
			mNetworkErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
			mNetworkErrorDialog.show();
			if (displayUtil != null) {
				displayUtil.updateDialogFont(mNetworkErrorDialog);
			}
		}
	}

	public void processMyList(MyListXmlResponse mylistResp) {
		// Only an error-free reply replaces the list. A new adapter is built on each call, and an
		// empty or null list hides the existing-lists section but keeps its space (INVISIBLE).
		if (mylistResp.getError().equals("")) {
			mylistItemList.clear();
			mylistItemList = mylistResp.getMyLists();

			MyListMainListAdapter myListAdapter = new MyListMainListAdapter(this, mylistItemList,false,HkplMobileGlob.fontSize, false);
			myListView.setAdapter(myListAdapter);

			if(mylistItemList == null || mylistItemList.size() == 0){
				ll_exists_list.setVisibility(View.INVISIBLE);
			}

		}
	}

	private void showCreateNewListLayout(){
		ll_exists_list.setVisibility(View.GONE);
		btn_create_new.setVisibility(View.GONE);
		ll_create_new.setVisibility(View.VISIBLE);
	}

	private void updateNavigationButtonView() {
		// Example: 23 lists give totalPage 3, so page 2 shows both buttons and page 3 hides
		// "next". With 0 lists, totalPage is 0 and the bar is shown, but both buttons are
		// invisible.
		if ((mProgressDialog != null && mProgressDialog.isShowing()) || creatingNewList) {
			mNavBtnLayout.setVisibility(View.GONE);
		} else {
			if (totalPage == 1) {
				mNavBtnLayout.setVisibility(View.GONE);
			} else {
				mNavBtnLayout.setVisibility(View.VISIBLE);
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
		}
	}

	/**
	 * Adds inBiBId to an existing list by name, with flag "N". It uses the same endpoint and
	 * callbacks as performAddNewList, which passes "Y".
	 */
	public void performAddExistsList(String name){

		if (mNetworkHelper.isNetworkConnected(this)) {

			mScreenHelper.lockOrientation(this);
			mProgressDialog = null;
			mProgressDialog = ProgressDialog.show(this, "", getString(R.string.msg_loading_label));
			MyListAddItemTaskManager.startMyListAddItemTask(mGlobal.mUserAccount.getmLibCardNo(), mGlobal.mUserAccount.getmEncryptedPassword(),
					name, "N", inBiBId,
					getString(R.string.api_server_path) + "/addMyListItem", this);
		} else {

			mNetworkErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
			mNetworkErrorDialog.show();
			if (displayUtil != null) {
				displayUtil.updateDialogFont(mNetworkErrorDialog);
			}
		}
	}

	/**
	 * Same request with flag "Y" for a new list; here the offline alert is not passed through
	 * displayUtil for font sizing.
	 */
	public void performAddNewList(String name){

		if (mNetworkHelper.isNetworkConnected(this)) {

			mScreenHelper.lockOrientation(this);
			mProgressDialog = null;
			mProgressDialog = ProgressDialog.show(this, "", getString(R.string.msg_loading_label));
			MyListAddItemTaskManager.startMyListAddItemTask(mGlobal.mUserAccount.getmLibCardNo(), mGlobal.mUserAccount.getmEncryptedPassword(),
					name, "Y", inBiBId,
					getString(R.string.api_server_path) + "/addMyListItem", this);
		} else {
			
			mNetworkErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
			mNetworkErrorDialog.show();
		}
	}

	@Override
	public void onAlertDialogCompleted() {
		// Either dialog may never have been created, so each is checked before dismissing.
		if (mNetworkErrorDialog != null) {
			mNetworkErrorDialog.dismiss();
		}
		if (mErrorDialog != null) {
			mErrorDialog.dismiss();
		}
	}
	
	@Override
	public void onConfirmDialogCompleted(boolean result) {
	}

	@Override
	public void onMyListTaskCompleted(String zResponse, String pNo) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		
		try {
			mylistXmlResponse = (MyListXmlResponse) mMyListXmlParser.parse(zResponse);

			if(mylistXmlResponse.getError().equals("")){
				// Saved only for error-free replies, so a replay after recreation never reopens an
				// error dialog.
				mXmlResponse = zResponse;
				currentPage = Integer.parseInt(pNo);
				// 10 lists per page
				int maxCount = Integer.parseInt(mylistXmlResponse.getListCount().trim());
				// Ceiling division: 23 lists give 23/10 + 1 = 3 pages, 20 give 2, and 0 give 0.
				if ((maxCount % 10) == 0) {
					totalPage = maxCount / 10;
				} else {
					totalPage = (maxCount / 10) + 1;
				}
				processMyList(mylistXmlResponse);
				updateNavigationButtonView();
			} else {
				mErrorDialog = mDialogHelper.alertDialog(this, mylistXmlResponse.getError(), getString(R.string.mylist_addto_btnok));
				mErrorDialog.show();
				TextView tv=  mErrorDialog.findViewById(android.R.id.message);
				// The dimension in pixels, cast to int, is divided by density to get dp. For
				// example, 24 px at density 1.5 gives 16 dp, applied to the message and to the
				// positive button (button1).
				float intFontSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / getResources().getDisplayMetrics().density;
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, intFontSize);
				Button button = (Button) mErrorDialog.findViewById(android.R.id.button1);
				button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, intFontSize);
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			mErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_error_occurred), getString(R.string.mylist_addto_btnok));
			mErrorDialog.show();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			
			mScreenHelper.unlockOrientation(this);
		}
	}

	@Override
	public void onMyListTaskFailed(String zResponse) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		mErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_error_occurred), getString(R.string.mylist_addto_btnok));
		mErrorDialog.show();
		TextView tv=  mErrorDialog.findViewById(android.R.id.message);
		float intFontSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / getResources().getDisplayMetrics().density;
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, intFontSize);
		Button button = (Button) mErrorDialog.findViewById(android.R.id.button1);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, intFontSize);
		
		mScreenHelper.unlockOrientation(this);
	}

	@Override
	public void onMyListAddItemTaskCompleted(String zResponse) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		ll_result_msg.setVisibility(View.VISIBLE);
		ll_exists_list.setVisibility(View.GONE);
		ll_create_new.setVisibility(View.GONE);

		TextView txt_result_msg = findViewById(R.id.txt_result_msg);
		txt_result_msg.setText(String.format(getString(R.string.mylist_addto_list_msg),curSelList));

		mScreenHelper.unlockOrientation(this);
	}

	@Override
	public void onMyListAddItemTaskFailed(String zResponse) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		mErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_error_occurred), getString(R.string.mylist_addto_btnok));
		mErrorDialog.show();

		mScreenHelper.unlockOrientation(this);
	}

	/**
	 * Walks the view tree from the given root. Every view that is not an EditText or a Button gets
	 * a listener that hides the keyboard and returns false, so the touch still reaches the view's
	 * own handling. It runs once from onCreate, so views added later get no listener.
	 */
	public void setupUI(View view) {
		if (view == null)
			return;

		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText) && !(view instanceof Button)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard();
					return false;
				}
			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	private void hideSoftKeyboard() {
		// Hides the keyboard only when an EditText holds focus.
		if (this.getCurrentFocus() != null && this.getCurrentFocus() instanceof EditText) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(AddToMyListActivity.this.getCurrentFocus().getWindowToken(),
					0);
		}
	}

	/**
	 * Applies the app template colour to the top bar and the three action buttons, all with the
	 * same arguments.
	 */
	public void SetColorTemplate(){
		mGlobal.MA_GetTemplateColor(top_bar_mylist, true, false, "N");
		mGlobal.MA_GetTemplateColor(btn_create_new, true, false, "N");
		mGlobal.MA_GetTemplateColor(btn_confrim, true, false, "N");
		mGlobal.MA_GetTemplateColor(btn_back_search, true, false, "N");
	}
	
}
