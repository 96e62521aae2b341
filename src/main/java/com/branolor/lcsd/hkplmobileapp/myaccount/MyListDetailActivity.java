/*
 * Shows one page of a saved reading list fetched from a server as XML, and lets the user select
 * rows, remove them through a second server call, or mail them as an HTML attachment. onCreate
 * builds the helpers and restores saved state, then InitAllView inflates the layout, wires the
 * buttons and either requests a page or replays the saved XML through
 * onMyListDetailsTaskCompleted, which parses it and hands it to processDetailsList to rebuild the
 * list and the page controls. removeList holds the bib ids of selected rows and mirrors each
 * item's removeMe flag, while currentPage and totalPage drive the paging buttons. Every path that
 * locks the screen orientation unlocks it in its completion or failure callback, or in a finally
 * block.
 */
package com.branolor.lcsd.hkplmobileapp.myaccount;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.adapter.MyListDetailsAdapter;
import com.branolor.lcsd.hkplmobileapp.catalog.ItemDetailsActivity;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.MyListDetailsItem;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.MyListDetailsTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.MyListDetailsTaskManager;
import com.branolor.lcsd.hkplmobileapp.thread.MyListRemoveItemTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.MyListRemoveItemTaskManager;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.MyListDetailsXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.MyListDetailsXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.MyListRemoveItemXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.MyListRemoveItemXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.XmlParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements the details-task, remove-task and dialog callback interfaces, so the task managers
 * and DialogHelper report results back to this same activity instance.
 */
@SuppressWarnings("deprecation")

public class MyListDetailActivity extends FragmentActivity implements MyListDetailsTaskInterface,
		DialogHelperInterface, MyListRemoveItemTaskInterface {

	/**
	 * Request code that tags the storage permission prompt raised by verifyStoragePermissions.
	 */
	private final static int REQUEST_EXTERNAL_STORAGE = 1;
	/**
	 * Both storage permissions are requested together, although only the write permission is
	 * checked before prompting.
	 */
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	/**
	 * Last parsed details response; InitAllView treats null here, together with no saved XML, as
	 * the signal to fetch a page.
	 */
	private MyListDetailsXmlResponse mylistXmlResponse;
	private MyListDetailsAdapter mylistDtlAdapter;
	private ListView mDtlListView;

	/**
	 * Rows of the page on screen; each successful load assigns the list returned by the parser
	 * after clearing the old one, so any reference kept to the old list ends up empty.
	 */
	public List<MyListDetailsItem> mylistItemList;
	/**
	 * Bib ids of the selected rows, kept across recreation through the saved-state bundle under
	 * "remove".
	 */
	public List<String> removeList;
	/**
	 * 1-based page number of the rows shown; it is only updated when a details response arrives,
	 * not when a request is sent.
	 */
	private int currentPage;
	/**
	 * Number of pages, recomputed from the server item count at 10 items per page.
	 */
	private int totalPage;
	private boolean isLandscapeMode;
	private Button mBtnRemove, mBtnSelectAll, mBtnDeselectAll, mBtnEmail;
	private TextView mBtnPrev, mBtnNext;
	private LinearLayout mNavBtnLayout;

	private FragmentManager mFragmentManager;

	private NetworkHelper mNetworkHelper;

	private ProgressDialog mProgressDialog;

	private ScreenHelper mScreenHelper;
	private TimeHelper mTimeHelper;
	private FragmentHelper mFragmentHelper;
	private AlertDialog mErrorDialog, mRemoveItemDialog, mNetworkErrorDialog;
	protected AlertDialog mEmptyDialog;

	private XmlParser mMyDtlListXmlParser;
	private XmlParser mMyDtlRmvItmXmlParser;

	private HkplMobileGlob mGlobal;

	private String mCurrListName;
	private int mCurrListPage;

	private DialogHelper mDialogHelper;
	private SharedPreferencesHelper mPrefsHelper;

	/**
	 * True from sending a details request until its success or failure callback; while true the
	 * paging bar is hidden.
	 */
	private boolean isOnLoad = false;
	private boolean onSaveInstance = false;
	private MyListRemoveItemXmlResponse myRemoveXmlResponse;

	private RelativeLayout top_bar_mylist;

	private SharedPreferences prefs;

	/**
	 * Raw XML of the last details response, saved under "resources" so the page can be rebuilt
	 * without a network call.
	 */
	private String mXmlResponse;

	@SuppressLint("NewApi")
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// removeList is always created as an ArrayList or restored by getStringArrayList, which is
		// what makes the cast in the put call below valid.
		super.onSaveInstanceState(savedInstanceState);

		onSaveInstance = true;
		// totalPage is written but onCreate does not read it back, because replaying the saved XML
		// recomputes it.
		savedInstanceState.putInt("currentPage", currentPage);
		savedInstanceState.putInt("totalPage", totalPage);
		savedInstanceState.putString("resources", mXmlResponse);
		savedInstanceState.putStringArrayList("remove", (ArrayList<String>) removeList);
	}


	/**
	 * Runs on create and on every configuration change, so it must rebuild all views and listeners
	 * from scratch; xmlRes is a details response to replay instead of fetching.
	 */
	private void InitAllView(String xmlRes) {
		prefs = getSharedPreferences("app", Context.MODE_PRIVATE);
		// The language is applied before setContentView so the inflated layout picks up strings in
		// the chosen locale.
		String lang = prefs.getString("lang", "zh_TW");

		new LanguageHelper().switchLanguage(getResources(), lang);

		setContentView(R.layout.activity_mylist_details);
		mGlobal = (HkplMobileGlob)getApplicationContext();
		mScreenHelper.checkOrientation(this);

		if(mScreenHelper.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE){
			this.isLandscapeMode = true;
		}
		else{
			this.isLandscapeMode = false;
		}

		// In landscape the navigation menu goes into the left pane; commitAllowingStateLoss lets
		// this run even after instance state has been saved, where a plain commit would throw.
		if(isLandscapeMode){
			mFragmentHelper.removeAllBackStack(mFragmentManager);
			mFragmentManager.beginTransaction().replace(R.id.mylist_details_leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG").commitAllowingStateLoss();
		}

		// Initialize UI component
		mDtlListView = (ListView)findViewById(R.id.mylist_details_listv);

		// Initialize helper
		mMyDtlListXmlParser = new MyListDetailsXmlParser();
		mMyDtlRmvItmXmlParser = new MyListRemoveItemXmlParser();
		// Starts empty on each rebuild; the replay or fetch below fills it.
		mylistItemList = new ArrayList<>();

		ImageView btnDetailsBack = findViewById(R.id.top_bar_mylist_details_back);
		// The back button's accessibility text follows the language in SysParams, defaulting to
		// "en".
		final String cSelectLocaleDetails = SysParams.getInstance().getString("CURRENT_LANG","en");
		if ("zh_TW".equals(cSelectLocaleDetails)) {
			btnDetailsBack.setContentDescription("返回");
		}else{
			btnDetailsBack.setContentDescription("back");
		}
		btnDetailsBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyListDetailActivity.this.finish();
				overridePendingTransition(0, 0);  }
		});

		//button & layout
		mBtnRemove = (Button)findViewById(R.id.btn_remove);
		mBtnSelectAll = (Button)findViewById(R.id.btn_selectall);
		mBtnDeselectAll = (Button)findViewById(R.id.btn_deselectall);

		mNavBtnLayout = (LinearLayout)findViewById(R.id.myList_details_navigationBtnLayout);
		mBtnPrev = (TextView)findViewById(R.id.mylist_details_prev_page);
		mBtnNext = (TextView)findViewById(R.id.mylist_details_next_page);

		//color change
		top_bar_mylist = (RelativeLayout)findViewById(R.id.top_bar_mylist);

		mBtnSelectAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Rebuilds removeList from scratch rather than adding to it, so rows picked one by
				// one beforehand are not counted twice; an empty page leaves everything unchanged.
				if (mylistItemList != null && mylistItemList.size() > 0) {
					removeList = new ArrayList<String>();
					for(int i=0;i<mylistItemList.size();i++)
					{
						removeList.add(mylistItemList.get(i).getBibid());
						mylistItemList.get(i).setRemoveMe("Y");
					}

					mBtnSelectAll.setVisibility(View.GONE);
					mBtnDeselectAll.setVisibility(View.VISIBLE);
					((MyListDetailsAdapter) mDtlListView.getAdapter()).notifyDataSetChanged();

					updateRemoveBtnText();
				}

			}
		});

		mBtnDeselectAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Clears the selection and resets every row flag to "N" so the adapter redraws all
				// checkboxes unselected.
				removeList.clear();
				mBtnSelectAll.setVisibility(View.VISIBLE);
				mBtnDeselectAll.setVisibility(View.GONE);
				for(int i=0;i<mylistItemList.size();i++)
					mylistItemList.get(i).setRemoveMe("N");
				((MyListDetailsAdapter) mDtlListView.getAdapter()).notifyDataSetChanged();
				updateRemoveBtnText();
			}
		});

		mBtnRemove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removal is not started here: the confirm dialog reports back through
				// onConfirmDialogCompleted, which calls performRemoveItems.
				if(removeList.size() > 0){
					mRemoveItemDialog = mDialogHelper.confirmDialog(MyListDetailActivity.this, "", getString(R.string.mylist_confirm_remove_item), getString(R.string.mylist_confirm_remove_item_yes), getString(R.string.mylist_confirm_remove_item_no));
					mRemoveItemDialog.show();

					// Text sizes are set after show() because the AlertDialog's message and button
					// views only exist once it has been shown.
					TextView alertDialogMsgText = (TextView)mRemoveItemDialog.findViewById(android.R.id.message);
					Button positiveBtn = (Button)mRemoveItemDialog.findViewById(android.R.id.button1);
					Button negativeBtn = (Button)mRemoveItemDialog.findViewById(android.R.id.button2);

					float scale = getResources().getDisplayMetrics().density;
					// Converts the pixel dimension to dp: for example 24 px at density 1.5 gives
					// 16 dp, which setTextSize then uses with COMPLEX_UNIT_DIP.
					float fontSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / scale;

					alertDialogMsgText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
					positiveBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
					negativeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
				}
				else{
					mEmptyDialog = mDialogHelper.alertDialog(MyListDetailActivity.this, getString(R.string.msg_no_selected_item), getString(R.string.button_ok_label));
					mEmptyDialog.show();

					TextView alertDialogMsgText = (TextView)mEmptyDialog.findViewById(android.R.id.message);
					Button positiveBtn = (Button)mEmptyDialog.findViewById(android.R.id.button1);

					float scale = getResources().getDisplayMetrics().density;
					float fontSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / scale;

					alertDialogMsgText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
					positiveBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
				}
			}
		});

		mBtnEmail = (Button)findViewById(R.id.btn_email);
		mBtnEmail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the permission is missing the prompt is raised and this tap ends, so the
				// user must tap again after granting; from Android 13 the check always passes.
				if(!verifyStoragePermissions(MyListDetailActivity.this))
				{
					Log.e("EMAIL","Permission not granted");
					return;
				}
				else
				{
					if(removeList.size() > 0){
						performMailContent();
					}
					else{
						mEmptyDialog = mDialogHelper.alertDialog(MyListDetailActivity.this, getString(R.string.msg_no_selected_item), getString(R.string.button_ok_label));
						mEmptyDialog.show();

						TextView alertDialogMsgText = (TextView)mEmptyDialog.findViewById(android.R.id.message);
						Button positiveBtn = (Button)mEmptyDialog.findViewById(android.R.id.button1);

						float scale = getResources().getDisplayMetrics().density;
						float fontSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / scale;

						alertDialogMsgText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
						positiveBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
					}
				}
			}
		});

		// The launching intent must carry "myListName" and "myListPage"; the list page is sent to
		// the server with every details and remove request.
		Bundle receivedBundle = this.getIntent().getExtras();
		mCurrListName = receivedBundle.getString("myListName");
		mCurrListPage = receivedBundle.getInt("myListPage");

		((TextView)findViewById(R.id.mylist_details_title)).setText(getString(R.string.mylist_addto_name) + ": " + mCurrListName);

		// Fetches page 1 only on a fresh start; otherwise the saved XML is replayed with
		// currentPage as its page number, so pageChanged comes out false and the restored
		// selection is kept.
		if((mylistXmlResponse == null && isOnLoad == false) && xmlRes == null) {
			performGetDetailsList(Integer.toString(mCurrListPage), "1");
		} else if (xmlRes != null) {
			onMyListDetailsTaskCompleted(xmlRes, Integer.toString(currentPage));
		}

		mBtnPrev.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {

				// Paging clears the selection once the new page arrives, because selections are
				// per page and the next page replaces the rows.
				if(currentPage > 1){
					performGetDetailsList(Integer.toString(mCurrListPage), Integer.toString(currentPage - 1));
				}
				// Called right after the request, while isOnLoad is true, so the paging bar hides
				// until the response arrives; without network isOnLoad stays false and the bar is
				// just refreshed.
				updateNavigationButtonView();
			}

		});

		mBtnNext.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {

				// Next is ignored on the last page; for example with totalPage 3 and currentPage 3
				// nothing is requested.
				if(currentPage < totalPage){
					performGetDetailsList(Integer.toString(mCurrListPage), Integer.toString(currentPage + 1));
				}
				updateNavigationButtonView();
			}

		});

		// Records the time of this rebuild in the shared application object.
		mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();
	}

	@SuppressWarnings("unchecked")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The helpers must exist before InitAllView, which uses the screen, fragment, time and
		// dialog helpers straight away.
		super.onCreate(savedInstanceState);

		mScreenHelper = new ScreenHelper();
		mFragmentManager = getSupportFragmentManager();
		mFragmentHelper = new FragmentHelper();
		mPrefsHelper = new SharedPreferencesHelper();
		mTimeHelper = new TimeHelper();

		// Initialize helpers
		mNetworkHelper = new NetworkHelper();

		// Initialize xml parser
		mMyDtlListXmlParser = new MyListDetailsXmlParser();

		// Initialize dialog helper
		mDialogHelper = new DialogHelper(this);

		// On recreation the selection, page and raw XML come back from the bundle; otherwise the
		// selection starts empty.
		if (savedInstanceState != null) {
			removeList = savedInstanceState.getStringArrayList("remove");
			currentPage = savedInstanceState.getInt("currentPage");
			mXmlResponse = savedInstanceState.getString("resources");
		}
		else{
			removeList = new ArrayList<String>();
		}

		InitAllView(mXmlResponse);
		updateFontSize();
	}

	/**
	 * Sends the selected ids together with the list name, list page and current page; the result
	 * arrives in onMyListRemoveItemTaskCompleted. Without network nothing happens and no message
	 * is shown.
	 */
	public void performRemoveItems(){
		if(mNetworkHelper.isNetworkConnected(this)){
			mProgressDialog = null;
			mProgressDialog = ProgressDialog.show(this, "", getString(R.string.msg_loading_label));
			mScreenHelper.lockOrientation(this);
			MyListRemoveItemTaskManager.startMyListRemoveItemTask(mGlobal.mUserAccount.getmLibCardNo(), mGlobal.mUserAccount.getmEncryptedPassword(),mCurrListName, Integer.toString(mCurrListPage), Integer.toString(currentPage), removeList, this.getString(R.string.api_server_path) + "/removeMyListItem", this);
		}
	}

	private void updateFontSize(){
		// Only adjusts sizes when the global size offset is non-zero; it runs after each
		// InitAllView because the views are recreated every time.
		if (mGlobal.fontSizeDiff != 0){
			DisplayUtil displayUtil = new DisplayUtil(this);
			displayUtil.changeFontSize(findViewById(R.id.top_bar_mylist_details_title));
			displayUtil.changeFontSize(findViewById(R.id.mylist_details_title));
			displayUtil.changeFontSize(findViewById(R.id.mylist_details_title));
			displayUtil.changeFontSize(mBtnPrev);
			displayUtil.changeFontSize(mBtnNext);
			displayUtil.changeFontSize(mBtnEmail);
			displayUtil.changeFontSize(mBtnRemove);
			displayUtil.changeFontSize(mBtnSelectAll);
			displayUtil.changeFontSize(mBtnDeselectAll);
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps the other arrow in place; for example with totalPage 3 and
	 * currentPage 1 only Next shows, and with currentPage 3 only Prev shows.
	 */
	private void updateNavigationButtonView(){
		if(isOnLoad){
			mNavBtnLayout.setVisibility(LinearLayout.GONE);
			return;
		}
		if(totalPage == 1){
			mNavBtnLayout.setVisibility(LinearLayout.GONE);
		}
		else{
			mNavBtnLayout.setVisibility(LinearLayout.VISIBLE);
			if(currentPage == 1){
				mBtnPrev.setVisibility(TextView.INVISIBLE);
			}
			else{
				mBtnPrev.setVisibility(TextView.VISIBLE);
			}

			if(currentPage >= totalPage){
				mBtnNext.setVisibility(TextView.INVISIBLE);
			}
			else{
				mBtnNext.setVisibility(TextView.VISIBLE);
			}
		}
	}

	/**
	 * listPage selects the list on the server and pageNo the page within it; setting isOnLoad here
	 * is undone by both task callbacks.
	 */
	public void performGetDetailsList(String listPage, String pageNo){
		if(mNetworkHelper.isNetworkConnected(this)){
			isOnLoad = true;
			mProgressDialog = ProgressDialog.show(this, "", getString(R.string.msg_loading_label));
			mScreenHelper.lockOrientation(this);
			MyListDetailsTaskManager.startMyListDetailsTask(mGlobal.mUserAccount.getmLibCardNo(), mGlobal.mUserAccount.getmEncryptedPassword(), mCurrListName, listPage, pageNo, this.getString(R.string.api_server_path) + "/myListDetails", this);
		}
	}

	/**
	 * Builds two versions of the selected rows of the current page: an HTML table written to a
	 * file and attached, and a tab-separated text used as the mail body.
	 */
	public void performMailContent()
	{
		String subject= "My Book List";
		String msgBody="";
		String sourceMsgBody = "";
		String path = null;
		// Orientation is locked while the file is written and unlocked in the finally block, even
		// when an exception occurs.
		mScreenHelper.lockOrientation(this);

		sourceMsgBody+="<html>\n";
		sourceMsgBody+="<head>\n";
		sourceMsgBody+="<META content='text/html; charset=utf-8' http-equiv='Content-Type'>\n";
		sourceMsgBody+="</head>\n";
		sourceMsgBody+="<body>\n";
		sourceMsgBody+= "<table  >";
		sourceMsgBody+= "<tr>";
		sourceMsgBody+= "<td>";
		sourceMsgBody+=getString(R.string.mylist_title);
		sourceMsgBody+="</td>";
		sourceMsgBody+="<td>";
		sourceMsgBody+=getString(R.string.mylist_author);
		sourceMsgBody+="</td>";
		sourceMsgBody+="<td>";
		sourceMsgBody+=getString(R.string.mylist_bibid);
		sourceMsgBody+="</td>";
		sourceMsgBody+="<td>";
		sourceMsgBody+=getString(R.string.mylist_callno);
		sourceMsgBody+="</td>";
		sourceMsgBody+="<td>";
		sourceMsgBody+=getString(R.string.mylist_publish);
		sourceMsgBody+="</td>";
		sourceMsgBody+="<td>";
		sourceMsgBody+=getString(R.string.mylist_edition);
		sourceMsgBody+="</td>";
		sourceMsgBody+="</tr>\n";

		boolean onlyAdd=false;

		// Only the selected items go into the mail
		for(int i=0;i<mylistItemList.size();i++)
		{
			// A row is added at most once, even if its bib id appears more than once in
			// removeList; rows from other pages are never included because only mylistItemList is
			// scanned.
			onlyAdd=false;
			for(int j=0;j<removeList.size();j++)
			{
				if(Objects.equals(removeList.get(j), mylistItemList.get(i).getBibid()))
					onlyAdd=true;
			}

			if(onlyAdd==true)
			{
				sourceMsgBody+= "<tr>";
				sourceMsgBody+= "<td>";
				sourceMsgBody+=mylistItemList.get(i).getName();
				sourceMsgBody+="</td>";
				sourceMsgBody+="<td>";
				sourceMsgBody+=mylistItemList.get(i).getAuthor();
				sourceMsgBody+="</td>";
				sourceMsgBody+="<td>";
				sourceMsgBody+=mylistItemList.get(i).getBibid();
				sourceMsgBody+="</td>";
				sourceMsgBody+="<td>";
				sourceMsgBody+=mylistItemList.get(i).getCallNo();
				sourceMsgBody+="</td>";
				sourceMsgBody+="<td>";
				sourceMsgBody+=mylistItemList.get(i).getPublication();
				sourceMsgBody+="</td>";
				sourceMsgBody+="<td>";
				sourceMsgBody+=mylistItemList.get(i).getEdition();
				sourceMsgBody+="</td>";
				sourceMsgBody+="</tr>\n";

				msgBody+=mylistItemList.get(i).getName();
				msgBody+="\t";
				msgBody+=mylistItemList.get(i).getAuthor();
				msgBody+="\t";
				msgBody+=mylistItemList.get(i).getBibid();
				msgBody+="\t";
				msgBody+=mylistItemList.get(i).getCallNo();
				msgBody+="\t";
				msgBody+=mylistItemList.get(i).getPublication();
				msgBody+="\t";
				msgBody+=mylistItemList.get(i).getEdition();
				msgBody+="\t\n\n";
			}
		}

		sourceMsgBody+= "</table>";
		sourceMsgBody+="</body>\n";
		sourceMsgBody+="</html>\n";

		Writer writer = null;
		FileOutputStream fos = null;
		Context context = getApplicationContext();

		// From Android 10 the file goes to the app's own Documents directory; before that it goes
		// to the shared public Documents directory, which needs the storage permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			path = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
		} else {
			File path2 = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DOCUMENTS);
			path = path2.getAbsolutePath();
		}


		try {
			// The same temp/mylist.html file is overwritten on each mail.
			final File dir = new File(path + "/temp");
			if(!dir.exists())
				dir.mkdirs();

			final String FILENAME_SDCARD = dir + "/mylist.html";
			fos = new FileOutputStream(FILENAME_SDCARD);
			writer = new OutputStreamWriter(fos, "UTF-8");
			writer.write(sourceMsgBody.toString());
			writer.flush();
			// fos is closed again in finally so the stream is released even if the writer was
			// never created or writing failed.
			writer.close();

			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setType("message/rfc822");
			Uri uri = Uri.fromFile(new File(path + "/temp" +
					"/mylist.html"));
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT , msgBody);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			// The attachment is shared through a content URI from FileProvider, whose authority
			// must match the provider declared for the app; FLAG_GRANT_READ_URI_PERMISSION lets
			// the mail app read it.
			Uri contentUri = FileProvider.getUriForFile(this, "com.branolor.lcsd.hkplmobileapp.fileprovider", new File(FILENAME_SDCARD));
			intent.putExtra(Intent.EXTRA_STREAM, contentUri);

			startActivity(Intent.createChooser(intent, getString(R.string.email_chooser)));
			overridePendingTransition(0, 0);
		}
		catch (Exception e)
		{
			// Any failure, including a missing Documents directory, only shows a toast with the
			// exception text.
			Toast.makeText(this,"Request failed: " + e.toString(),Toast.LENGTH_LONG).show();
		}
		finally
		{
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
			}
			mScreenHelper.unlockOrientation(this);
		}
	}

	public static Spanned fromHtml(String html) {
		// Parses HTML using the legacy mode, which separates block elements with blank lines.
		return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
	}

	/**
	 * Returns false and prompts when write access is not granted; on API 33 and above it returns
	 * true even if the prompt was shown.
	 */
	public static boolean verifyStoragePermissions(Activity activity) {
		// Check if we have write permission
		boolean result=true;
		int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(activity,PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
			result=false;
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			result=true;
		}
		return result;
	}



	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	public void processDetailsList(MyListDetailsXmlResponse mylistXmlResponse){
		// The old list is cleared, then replaced by the parsed list, and a new adapter is built
		// with the current page number.
		this.mylistItemList.clear();
		this.mylistItemList = mylistXmlResponse.getDetailLists();
		this.mylistDtlAdapter = new MyListDetailsAdapter(this, this.mylistItemList, this, false, HkplMobileGlob.fontSize, this.currentPage);
		this.mDtlListView.setAdapter(this.mylistDtlAdapter);

		String strItemCnt = mylistXmlResponse.getItemCount().trim();
		// itemCount must be an integer string after trimming; a NumberFormatException here is not
		// caught by the caller's handlers.
		int itemCnt = Integer.parseInt(strItemCnt);

		// 10 items per page
		if (itemCnt%10 == 0) {
			// Rounds up: 25 items gives 25/10 + 1 = 3 pages, 20 gives exactly 2, and 0 gives 0.
			totalPage = itemCnt / 10;
		} else {
			totalPage = itemCnt / 10 + 1;
		}

		mDtlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Tapping a row opens the catalogue details screen for that row's bib id.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle mDataBundle = new Bundle();
				MyListDetailsAdapter mRD = mylistDtlAdapter;
				MyListDetailsItem mRDItem = (MyListDetailsItem) mRD.getItem(position);
				mDataBundle.putString("bibId", mRDItem.getBibid());

				Intent mItemDetailsIntent = new Intent(MyListDetailActivity.this, ItemDetailsActivity.class);
				mItemDetailsIntent.putExtras(mDataBundle);
				mItemDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				MyListDetailActivity.this.startActivity(mItemDetailsIntent);
				overridePendingTransition(0, 0);

			}

		});

		// Refreshed last, once totalPage and the new rows are in place, since all three read them.
		updateNavigationButtonView();
		updateSelectAllButtons();
		updateRemoveBtnText();

	}

	/*MyListDetailsTaskInterface*/
	@Override
	public void onMyListDetailsTaskCompleted(String xmlResponse, String pageNo) {
		try {
			isOnLoad = false;
			this.mXmlResponse = xmlResponse;
			mylistXmlResponse = (MyListDetailsXmlResponse)mMyDtlListXmlParser.parse(xmlResponse);
			// Computed before currentPage is overwritten; a real page change discards the old
			// page's selection, while a replay of the same page keeps it.
			boolean pageChanged = currentPage != Integer.parseInt(pageNo);
			if(!mylistXmlResponse.equals(""))
				currentPage = Integer.parseInt(pageNo);

			// Check if get MyList is success
			if(mylistXmlResponse.getError().equals("")){
				this.mXmlResponse = xmlResponse;
				if(pageChanged)
					removeList.clear();
				processDetailsList(mylistXmlResponse);
			}
			else{
				// Server error codes are matched by substring against string resources: a lost
				// card or an invalid account gets its own message, and every other error asks the
				// user to retry.
				if (mylistXmlResponse.getError().contains(getString(R.string.error_el1))) {
					// Lost card
					mErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_lost_card_account_label), getString(R.string.button_ok_label));
				} else if (mylistXmlResponse.getError().contains(getString(R.string.error_e01))) {
					// Invalid account
					mErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_invalid_account_label), getString(R.string.button_ok_label));
				} else if (mylistXmlResponse.getError().contains(getString(R.string.error_e02))) {
					mErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
				} else if (mylistXmlResponse.getError().contains(getString(R.string.error_e03))) {
					mErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
				} else {
					// Other errors
					mErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
				}
				mErrorDialog.show();

				TextView alertDialogMsgText = (TextView)mErrorDialog.findViewById(android.R.id.message);
				Button positiveBtn = (Button)mErrorDialog.findViewById(android.R.id.button1);

				float scale = getResources().getDisplayMetrics().density;
				float fontSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / scale;

				alertDialogMsgText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
				positiveBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			}

			// The progress dialog is also dismissed in finally, so a parse failure does not leave
			// it on screen.
			dismissProgressDialog();
		}
		catch (XmlPullParserException e) {
			mErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
			mErrorDialog.show();
			e.printStackTrace();
		}
		catch (IOException e) {
			// An I/O failure while parsing is only logged and shows no message.
			e.printStackTrace();
		}
		finally {
			dismissProgressDialog();
			mScreenHelper.unlockOrientation(this);
		}

	}

	/**
	 * Safe to call repeatedly; the field is not cleared after dismissing.
	 */
	private void dismissProgressDialog(){
		if(this.mProgressDialog != null)
			this.mProgressDialog.dismiss();
	}

	@Override
	public void onMyListDetailsTaskFailed(String xmlResponse) {

		// Resets the loading flag so the next paging update shows the bar again, then shows a
		// retry message.
		isOnLoad = false;
		dismissProgressDialog();
		mErrorDialog = this.mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
		mErrorDialog.show();
		TextView alertDialogMsgText = (TextView)mErrorDialog.findViewById(android.R.id.message);
		Button positiveBtn = (Button)mErrorDialog.findViewById(android.R.id.button1);

		float scale = getResources().getDisplayMetrics().density;
		float fontSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / scale;

		alertDialogMsgText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
		positiveBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

		mScreenHelper.unlockOrientation(this);
	}

	public void updateRemoveBtnText(){
		if(removeList.size() > 0){
			// The format strings receive the selection count; for example 3 selected ids fill both
			// labels with 3.
			mBtnRemove.setText(String.format(getResources().getString(R.string.mylist_remove_selected), removeList.size()));
			mBtnEmail.setText(String.format(getString(R.string.mylist_email_selected), removeList.size()));
		}
		else{
			mBtnRemove.setText(getResources().getString(R.string.mylist_remove));
			mBtnEmail.setText(getString(R.string.mylist_email));
		}
	}

	private void updateSelectAllButtons(){
		// An empty page with an empty selection counts as fully selected (0 equals 0), so Deselect
		// All is the one shown.
		if(removeList.size() == mylistItemList.size()){
			mBtnSelectAll.setVisibility(View.GONE);
			mBtnDeselectAll.setVisibility(View.VISIBLE);
		}
		else{
			mBtnSelectAll.setVisibility(View.VISIBLE);
			mBtnDeselectAll.setVisibility(View.GONE);
		}
	}

	public void disselectItem(String bibId){

		try {
			// Removes only the first occurrence of the id and then redraws the rows and labels.
			removeList.remove(bibId);

			updateRemoveBtnText();
			((MyListDetailsAdapter) mDtlListView.getAdapter()).notifyDataSetChanged();
		}
		catch(Exception e){

			Toast.makeText(this,"disselectitem failed with error" + e.getMessage(),Toast.LENGTH_LONG).show();
			e.printStackTrace();

		}
	}

	public void selectItem(String bibId){

		try {
			// No duplicate check is made, so the count on the buttons relies on each id being
			// added only once.
			removeList.add(bibId);
			updateRemoveBtnText();

			((MyListDetailsAdapter) mDtlListView.getAdapter()).notifyDataSetChanged();
		}
		catch(Exception e){

			e.printStackTrace();

		}
	}

	@Override
	public void onMyListRemoveItemTaskCompleted(String xmlResponse) {

		// Dismissed before parsing, because the response replaces the rows whether it succeeds or
		// fails.
		dismissProgressDialog();

		try {

			myRemoveXmlResponse = (MyListRemoveItemXmlResponse)mMyDtlRmvItmXmlParser.parse(xmlResponse);

			if(myRemoveXmlResponse.getError().equals("")){
				// The whole page was removed
				if(mylistItemList.size() == removeList.size()){
					if(currentPage == totalPage){
						currentPage --;
					}
					totalPage--;
				}


				mylistItemList.clear();
				// The remove response carries the refreshed rows, so no second details request is
				// needed.
				mylistItemList = myRemoveXmlResponse.getDetailLists();
				this.mylistDtlAdapter = new MyListDetailsAdapter(this, this.mylistItemList,
						this, false, HkplMobileGlob.fontSize, currentPage);
				this.mDtlListView.setAdapter(this.mylistDtlAdapter);

				// The selection is emptied before the buttons are refreshed so the labels show no
				// count.
				removeList.clear();

				updateNavigationButtonView();
				updateRemoveBtnText();
				updateSelectAllButtons();
			}
			else{


				// On failure the server's error text is shown as it is, and the rows and selection
				// are left unchanged.
				mErrorDialog = mDialogHelper.alertDialog(this, myRemoveXmlResponse.getError(), getString(R.string.button_ok_label));
				mErrorDialog.show();

				TextView alertDialogMsgText = (TextView)mErrorDialog.findViewById(android.R.id.message);
				Button positiveBtn = (Button)mErrorDialog.findViewById(android.R.id.button1);

				float scale = getResources().getDisplayMetrics().density;
				float fontSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / scale;

				alertDialogMsgText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
				positiveBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			}
		}
		catch (XmlPullParserException e) {
			mErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
			mErrorDialog.show();
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			mScreenHelper.unlockOrientation(this);
		}

	}


	@Override
	public void onMyListRemoveItemTaskFailed(String xmlResponse) {
		// Shows a retry message and releases the orientation lock taken by performRemoveItems.
		dismissProgressDialog();
		mErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
		mErrorDialog.show();
		TextView alertDialogMsgText = (TextView)mErrorDialog.findViewById(android.R.id.message);
		Button positiveBtn = (Button)mErrorDialog.findViewById(android.R.id.button1);

		float scale = getResources().getDisplayMetrics().density;
		float fontSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / scale;

		alertDialogMsgText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
		positiveBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

		mScreenHelper.unlockOrientation(this);
	}

	/*DialogHelperInterface*/
	@Override
	public void onAlertDialogCompleted() {
		// Only the "nothing selected" dialog is dismissed here.
		if(this.mEmptyDialog != null)
			this.mEmptyDialog.dismiss();
	}

	/*DialogHelperInterface*/
	@Override
	public void onConfirmDialogCompleted(boolean confirm) {
		// Removal runs only on a confirmed answer and only if the remove dialog was created by the
		// Remove button.
		if(confirm){
			if(mRemoveItemDialog != null){
				performRemoveItems();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The whole layout is rebuilt from the saved XML so the layout and left pane for the new
		// orientation apply without a network call, and the selection is kept because the same
		// page is replayed.
		InitAllView(mXmlResponse);
		updateFontSize();
		SetColorTemplate();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Colours are reapplied on every resume so the template in the shared application object
		// takes effect after returning from other screens.
		SetColorTemplate();
	}

	/**
	 * Must run after InitAllView, since it uses mGlobal and the top bar and button views set
	 * there.
	 */
	public void SetColorTemplate() {

		//color change
		mGlobal.MA_GetTemplateColor(top_bar_mylist,true, false, "N");
		mGlobal.MA_SetBtnBackground(mBtnRemove,"N");
		mGlobal.MA_SetBtnBackground(mBtnSelectAll,"N");
		mGlobal.MA_SetBtnBackground(mBtnDeselectAll, "N");
		mGlobal.MA_SetBtnBackground(mBtnEmail, "N");
	}

}
