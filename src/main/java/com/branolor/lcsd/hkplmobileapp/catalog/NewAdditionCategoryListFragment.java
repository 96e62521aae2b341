/*
 * Shows new-addition categories from the server in an expandable list, grouped by category group,
 * with a bookmark group pinned on top. onActivityCreated reads the language and the saved bookmark
 * codes, then performRequest starts a background task. The task's callback either parses the
 * category XML and builds the header and child maps in updateContent, or handles a load balancer
 * maintenance or notice message. Screen orientation is locked from the request until a callback
 * arrives while the view exists. Bookmark toggles update both bookmark lists, save the codes to
 * shared preferences and rebuild the first group through RefreshBookmark.
 */
package com.branolor.lcsd.hkplmobileapp.catalog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.LoadBalancerMaintenanceActivity;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.adapter.NewAdditionCategoryExpListAdapter;
import com.branolor.lcsd.hkplmobileapp.adapter.NewAdditionCategoryListAdapter;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.NewAdditionCategoryItem;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.NewAdditionCategoryTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.NewAdditionCategoryTaskManager;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.LBMessageXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.LBMessageXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.NewAdditionCategoryXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.NewAdditionCategoryXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.XmlParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

public class NewAdditionCategoryListFragment extends Fragment implements NewAdditionCategoryTaskInterface, DialogHelperInterface {
	private SlidingActivity mActivityListener;
	private String lang;

	private HkplMobileGlob mGlobal;

	private SharedPreferences prefs;
	private SharedPreferencesHelper mPrefsHelper;
	private NewAdditionCategoryListAdapter mNewAdditionListAdapter;
	private ExpandableListView mNewAdditionListExp;

	private LinearLayout mNoNetworkErrorLayout;
	private AlertDialog mNetworkErrorDialog;
	private AlertDialog mNewAdditionErrorDialog;

	private Dialog mLoadBalancerErrorDialog;

	private XmlParser mNewAdditionListXmlParser;
	private LBMessageXmlParser mLbMessageXmlParser;

	private NewAdditionCategoryXmlResponse mNewAdditionXmlResponse;

	private DialogHelper mDialogHelper;
	private ScreenHelper mScreenHelper;
	private TimeHelper mTimeHelper;
	private NetworkHelper mNetworkHelper;

	private boolean isNetworkErrorShown;
	private ArrayList<NewAdditionCategoryItem> receivedList;
	// Data for the expandable list view
	NewAdditionCategoryExpListAdapter listAdapter;
	/**
	 * Group labels in display order; index i here matches group position i in the expandable list,
	 * including the bookmark group at index 0 when present.
	 */
	List<String> listDataHeader;
	/**
	 * Child names per group label, kept in step with listDataChildObject so the same child
	 * position gives the same item in both.
	 */
	HashMap<String, List<String>> listDataChild;
	/**
	 * Child items per group label; child clicks and bookmark toggles look items up here by group
	 * label and child position.
	 */
	HashMap<String, List<NewAdditionCategoryItem>> listDataChildObject;

	/**
	 * Codes of bookmarked categories, loaded from the "NA_Bookmark_1" string set and written back
	 * on every toggle.
	 */
	List<String> Bookmark_list;
	/**
	 * Items from the current response whose code is bookmarked; RefreshBookmark draws the bookmark
	 * group's names and items from this list.
	 */
	List<NewAdditionCategoryItem> Bookmark_list_object;

	/**
	 * Resets the maps and the bookmark item list before each rebuild, so a second response never
	 * appends to the first; Bookmark_list is not reset because it comes from preferences.
	 */
	private void prepareListData() {
		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, List<String>>();
		listDataChildObject = new HashMap<String, List<NewAdditionCategoryItem>>();
		Bookmark_list_object = new ArrayList<NewAdditionCategoryItem>();

	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// The host must be a SlidingActivity; any other activity makes this cast throw
		// ClassCastException.
		mActivityListener = (SlidingActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// With the instance retained, onCreate runs once while onCreateView and onActivityCreated
		// run again after a configuration change, so the request is repeated but fields set here
		// survive.
		this.setRetainInstance(true);

		mGlobal = (HkplMobileGlob) mActivityListener.getApplicationContext();

		mTimeHelper = new TimeHelper();

		mDialogHelper = new DialogHelper(this);

		mNetworkHelper = new NetworkHelper();

		mScreenHelper = new ScreenHelper();

		receivedList = new ArrayList<NewAdditionCategoryItem>();

		isNetworkErrorShown = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View layout = inflater.inflate(R.layout.fragment_new_addition_category_list, container, false);

		mNewAdditionListExp  = (ExpandableListView) layout.findViewById(R.id.new_addition_category_list_exp);

		mNoNetworkErrorLayout = (LinearLayout) layout.findViewById(R.id.new_addition_category_no_internet_layout);

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		try {
			super.onActivityCreated(savedInstanceState);

			mPrefsHelper = new SharedPreferencesHelper();
			prefs = mActivityListener.getSharedPreferences("app", Context.MODE_PRIVATE);
			// The language defaults to "zh_TW" when none is saved; only "en" selects English text
			// in load balancer messages.
			lang = prefs.getString("lang", "zh_TW");

			LanguageHelper languageHelper = new LanguageHelper();
			// Switching resources first makes the getString calls in performRequest, such as
			// language_code, return values for the chosen language.
			languageHelper.switchLanguage(getResources(), lang);

			ScreenHelper scrHelper = new ScreenHelper();
			scrHelper.checkOrientation(mActivityListener);

			mNewAdditionListXmlParser = new NewAdditionCategoryXmlParser();

            // Preference sets are unordered, so the bookmark order after loading is the set's
            // iteration order, not the order the user added them.
            Set<String> userBookmarkSet = mActivityListener.getSharedPreferences("app", Context.MODE_PRIVATE).getStringSet("NA_Bookmark_1", null);
            if (userBookmarkSet == null) {
                Bookmark_list = new ArrayList<>();
            } else {
                Bookmark_list = new ArrayList<>(Arrays.asList(userBookmarkSet.toArray(new String[userBookmarkSet.size()])));
            }

			mNewAdditionListExp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {
				}
			});
			// Any exception before this point is caught below and only logged, so the request is
			// then never started.
			this.performRequest();

			mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Starts the category download when a connection exists; otherwise shows the no-connection
	 * dialog at most once until dismissDialog clears the flag.
	 */
	public void performRequest()
	{
		//Check the Internet status
		if(mNetworkHelper.isNetworkConnected(mActivityListener)) {
			mNoNetworkErrorLayout.setVisibility(View.GONE);

			// Locking orientation keeps the activity from being recreated mid-request; both task
			// callbacks unlock it.
			mScreenHelper.lockOrientation(mActivityListener);
			NewAdditionCategoryTaskManager.startNewAdditionCategoryTask(
					this.getString(R.string.language_code),
					this.getString(R.string.api_server_path)+this.getString(R.string.api_new_addition_path),
					this
			);
		}
		else {
			if(!isNetworkErrorShown) {
				mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener, this.getString(R.string.msg_no_connection_label), this.getString(R.string.button_ok_label));
				mNetworkErrorDialog.show();
				DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
				displayUtil.updateDialogFont(mNetworkErrorDialog);
				// Prevents a second no-connection dialog from stacking on repeated calls;
				// dismissDialog in onPause resets it.
				isNetworkErrorShown = true;
			}
		}
	}

	/**
	 * Builds the list from mNewAdditionXmlResponse, which the completed callback must set before
	 * calling this; an empty list only shows the no-result dialog.
	 */
	private void updateContent()
	{
		if(mNewAdditionXmlResponse.getLists().size() == 0) {
			mNewAdditionErrorDialog = mDialogHelper.alertDialog(mActivityListener, this.getString(R.string.new_addition_category_no_result_label), this.getString(R.string.button_ok_label));
			mNewAdditionErrorDialog.show();
			DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
			displayUtil.updateDialogFont(mNewAdditionErrorDialog);
		}
		else {
			List<String> groupList = new ArrayList<String>();
			this.prepareListData();
			ArrayList<NewAdditionCategoryItem> mydata = mNewAdditionXmlResponse.getLists();
			// Used as a seen-set so each group is added once, in order of first appearance.
			// Example: items in groups Fiction, Art, Fiction give groupList [Fiction, Art].
			Map<String, String> uniqueGroupCategoryList = new HashMap<String, String>();

			// Extract the Category Name for Group Name:
			for (NewAdditionCategoryItem data : mydata) {
				if (uniqueGroupCategoryList.get(data.getGroup()) == null) {
					uniqueGroupCategoryList.put(data.getGroup(), data.getGroup());
					groupList.add(data.getGroup());
				}
			}

			for (String uniqGroup : groupList) {
				listDataHeader.add(uniqGroup);

				// Extract the name by Category Name
				List<String> childList = new ArrayList<String>();
				List<NewAdditionCategoryItem> childListObject = new ArrayList<NewAdditionCategoryItem>();
				// Scans every item once per group, so an item lands under each group whose name it
				// equals; with groups [Fiction, Art], Fiction gets items 1 and 3.
				for (NewAdditionCategoryItem data : mydata) {
					if (data.getGroup().equals(uniqGroup)) {
						childListObject.add(data);
						childList.add(data.getName());

						/* Check whether the item is bookmarked */
						String code = data.getCode();
						boolean is_Bookmarked = false;
						is_Bookmarked = BookmarkExists(Bookmark_list, code);
						if (is_Bookmarked == true) {
							// Collects item objects for bookmarked codes so RefreshBookmark can
							// show names; a saved code with no matching item here gets no object.
							Bookmark_list_object.add(data);
						}
					}

				}

				listDataChild.put(uniqGroup, childList);
				listDataChildObject.put(uniqGroup, childListObject);

			}
			listAdapter = new NewAdditionCategoryExpListAdapter(mActivityListener,
					listDataHeader, listDataChild, this, Bookmark_list, listDataChildObject);

			mNewAdditionListExp.setAdapter(listAdapter);
			mNewAdditionListAdapter = new NewAdditionCategoryListAdapter(mActivityListener, mNewAdditionXmlResponse.getLists(), HkplMobileGlob.fontSize);

			// Listeners are attached after the adapter is set, then RefreshBookmark inserts the
			// bookmark group into the maps the adapter already holds.
			this.initNewAdditionList();
			this.RefreshBookmark();

		}

		// getView is non-null here because the completed callback only calls this while the view
		// exists.
		this.getView().invalidate();

		this.updateFontSize();
	}

	private void updateFontSize()
	{
		// Only a nonzero global font offset triggers resizing, and only the no-internet text is
		// changed, looked up through the activity.
		if(mGlobal.fontSizeDiff != 0) {
			DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
			displayUtil.changeFontSize((TextView)mActivityListener.findViewById(R.id.new_addition_category_no_internet_text));
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// The load balancer notice stays up while paused and goes with the view.
		if(mLoadBalancerErrorDialog != null) {
			mLoadBalancerErrorDialog.dismiss();
		}

		// Cleared so the retained fragment holds no reference to the destroyed view.
		mNoNetworkErrorLayout = null;
	}

	private void initNewAdditionList()
	{
		mNewAdditionListExp.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Read before the list applies the click, so a collapsed group about to open gets
                // arrow_up and an expanded one about to close gets arrow_down.
                boolean isGroupExpanded = parent.isGroupExpanded(groupPosition); //get current expanded state

				ImageView imageView = (ImageView) v.findViewById(R.id.icon_arrow);
				imageView.setImageResource(isGroupExpanded ? R.drawable.arrow_down : R.drawable.arrow_up);

				// Returning false lets ExpandableListView do the expand or collapse itself.
				return false;
			}
		});
			mNewAdditionListExp.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					final String selected_group = listDataHeader.get(groupPosition);
					// Looks up by label rather than index so the bookmark group at position 0
					// resolves to its own item list.
					final NewAdditionCategoryItem selected = listDataChildObject.get(selected_group).get(childPosition);
					String dataPkey = selected.getPkey();
					String selected_name = selected.getName();
					if (mNetworkHelper.isNetworkConnected(mActivityListener)) {
						Bundle bundle = new Bundle();
						// The item's pkey is passed under "fkey", and "latest" "Y" with the latest
						// label as the date asks the book list for the newest additions.
						bundle.putString("fkey", dataPkey);
						bundle.putString("name", selected_name);
						bundle.putString("date", mActivityListener.getString(R.string.new_addition_book_list_latest));
						bundle.putString("latest", "Y");

						Intent intent = new Intent(mActivityListener, NewAdditionBookListActivity.class);
						intent.putExtras(bundle);
						intent.setFlags(0x00010000); //FLAG_ACTIVITY_NO_ANIMATION
						startActivity(intent);
						mActivityListener.overridePendingTransition(0, 0);
					} else {
                        mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
                        mNetworkErrorDialog.show();
                        DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
                        displayUtil.updateDialogFont(mNetworkErrorDialog);
                    }

					// Returns true in both branches so the click counts as handled even when only
					// the dialog is shown.
					return true;
				}
			});

		}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// The retained fragment drops its view and adapter references here; onDestroyView has
		// already cleared the error layout.
		if (mNewAdditionListExp!= null) {
			mNewAdditionListExp  = null;
		}

		if (mNewAdditionListAdapter != null) {
			mNewAdditionListAdapter.clear();
			mNewAdditionListAdapter = null;
		}

		if(receivedList != null) {
			receivedList = null;
		}
	}

	@Override
	public void onNewAdditionCategoryTaskCompleted(String response)
	{
		// Responses arriving after the view is gone are dropped entirely, including the
		// orientation unlock in the finally block.
		if(getView() != null) {
			try{
				// A load balancer message replaces the normal payload, so it is checked before
				// category parsing.
				if(!LBMessageXmlResponse.isLoadBalancerErrorMessage(response)) { 
					mNewAdditionXmlResponse = (NewAdditionCategoryXmlResponse)mNewAdditionListXmlParser.parse(response);
	
					// An empty error string means success; otherwise the error is matched with
					// contains against resource codes in order, so a text containing both e01 and
					// e02 gets the invalid-account message.
					if(mNewAdditionXmlResponse.getError().equals("")) {
						this.updateContent();
					}
					else {
						if(mNewAdditionXmlResponse.getError().contains(this.getString(R.string.error_e01))) {
							mNewAdditionErrorDialog = mDialogHelper.alertDialog(mActivityListener, this.getString(R.string.msg_invalid_account_label), this.getString(R.string.button_ok_label));
						}
						else if(mNewAdditionXmlResponse.getError().contains(this.getString(R.string.error_e02))) {
							mNewAdditionErrorDialog = mDialogHelper.alertDialog(mActivityListener, this.getString(R.string.msg_retry_label), this.getString(R.string.button_ok_label));
						}
						else if(mNewAdditionXmlResponse.getError().contains(this.getString(R.string.error_e03))) {
							mNewAdditionErrorDialog = mDialogHelper.alertDialog(mActivityListener, this.getString(R.string.msg_retry_label), this.getString(R.string.button_ok_label));
						}
						else {
							mNewAdditionErrorDialog = mDialogHelper.alertDialog(mActivityListener, this.getString(R.string.msg_retry_label), this.getString(R.string.button_ok_label));
						}
	
						mNewAdditionErrorDialog.show();
						DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
						displayUtil.updateDialogFont(mNewAdditionErrorDialog);
					}
				}
				else {
					try {
						mLbMessageXmlParser = new LBMessageXmlParser();
						LBMessageXmlResponse response_data;            	
		            	response_data = (LBMessageXmlResponse) this.mLbMessageXmlParser.parse(response);
		            	
		            	String result = response_data.getType();
		            	// A type containing "M" opens the maintenance page in the chosen language;
		            	// one containing "B" shows a notice dialog; any other type does nothing.
		            	if(result.contains("M")) {
		            		String price_url = "";

							if("en".equals(lang)) {
								price_url = response_data.getUrlEn();
							}
							else {
								price_url = response_data.getUrlTc();
							}

			                Intent intent = new Intent(mActivityListener, LoadBalancerMaintenanceActivity.class);                
							Bundle bundle = new Bundle();								
							bundle.putString("url", price_url);								
							intent.putExtras(bundle);                
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);							
							// Request code 1 is passed; this fragment has no result handler for
							// it.
							startActivityForResult(intent, 1);
		            	} else if(result.contains("B")) {		            		
		            		String alert_msg = "";

							if("en".equals(lang)) {
								alert_msg = response_data.getContentEn();	
		            		} else {
		            			alert_msg = response_data.getContentTc();	
		            		}
							
							// Kept in its own field so onPause leaves it open and onDestroyView
							// dismisses it.
							mLoadBalancerErrorDialog = mDialogHelper.alertDialog(mActivityListener, alert_msg, getString(R.string.ok));
							mLoadBalancerErrorDialog.show();
							
							DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
							displayUtil.updateDialogFont(mLoadBalancerErrorDialog);
		            	}
					} 
					catch (XmlPullParserException e) {
						// An unparsable load balancer message is ignored
					}
				}
	        }
			catch(XmlPullParserException e) {
				e.printStackTrace();

				// A category response that fails XML parsing gets the same retry dialog as a
				// failed task, while an IOException is only logged.
				mNewAdditionErrorDialog = mDialogHelper.alertDialog(mActivityListener, this.getString(R.string.msg_retry_label), this.getString(R.string.button_ok_label));
				mNewAdditionErrorDialog.show();
				DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
				displayUtil.updateDialogFont(mNewAdditionErrorDialog);
			}
			catch(IOException e) {
				e.printStackTrace();
			}
			finally
			{
				// Runs after success, error dialogs or either exception, so the lock from
				// performRequest is always released once a response reaches a live view.
				mScreenHelper.unlockOrientation(mActivityListener);
			}
		}
	}
	
	@Override
	public void onNewAdditionCategoryTaskFailed(String response)
	{
		// A failed download always shows the retry dialog, whatever text the task passes in.
		if(getView() != null) {
			mNewAdditionErrorDialog = mDialogHelper.alertDialog(mActivityListener, this.getString(R.string.msg_retry_label), this.getString(R.string.button_ok_label));
			mNewAdditionErrorDialog.show();
			DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
			displayUtil.updateDialogFont(mNewAdditionErrorDialog);

			mScreenHelper.unlockOrientation(mActivityListener);
		}
	}

	private void dismissDialog()
	{
		if(mNewAdditionErrorDialog != null) {
			mNewAdditionErrorDialog.dismiss();
		}

		if(mNetworkErrorDialog != null) {
			mNetworkErrorDialog.dismiss();

			// Resetting the flag lets performRequest show the no-connection dialog again after the
			// fragment resumes.
			isNetworkErrorShown = false;
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		this.dismissDialog();
	}

	@Override
	public void onAlertDialogCompleted()
	{
		if(mNetworkErrorDialog != null) {
			mNetworkErrorDialog.dismiss();
		}
	}

	@Override
	public void onConfirmDialogCompleted(boolean isConfirmed) {

	}

	/**
	 * Toggles the bookmark of the item at the given group and child position, persists the codes,
	 * then rebuilds the bookmark group and refreshes the adapter; positions inside the bookmark
	 * group resolve to its own items, so tapping there removes the bookmark.
	 */
	public void BookMarkItem(int groupPosition, int childPosition) {

		final String selected_group = listDataHeader.get(groupPosition);
		final NewAdditionCategoryItem selected = listDataChildObject.get(selected_group).get(childPosition);
		String code = selected.getCode();

		boolean is_Bookmarked = false;
		// A fresh set is written, not the one read from preferences, so the stored set is never
		// changed in place.
		Set<String> temp2 = new HashSet<String>();

		is_Bookmarked = BookmarkExists(Bookmark_list, code);
		if (is_Bookmarked == true) {
			this.RemoveBookmark(Bookmark_list, code);
			this.RemoveBookmarkObject(Bookmark_list_object, code);
		} else {
			this.AddBookmark(Bookmark_list, code);
			this.AddBookmarkObject(Bookmark_list_object, code, selected);
		}

		temp2.addAll(Bookmark_list);

		SharedPreferences.Editor editor = mActivityListener.getSharedPreferences("app", Context.MODE_PRIVATE).edit();
		editor.putStringSet("NA_Bookmark_1", temp2);
		// commit writes synchronously, so the codes are on disk before the list redraws.
		editor.commit(); // commit changes to SharedPreferences

		this.RefreshBookmark(); // Rebuild the bookmark group

		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Linear exact-match search by code; an empty list returns false.
	 */
	public boolean BookmarkExists(List<String> list, String code) {
		for (int i = 0; i < list.size(); i++) {
			String string = list.get(i);
			if (string.equals(code)) {
				return true;
			}
		}
		return false;
	}
	public boolean BookmarkExistsObject(List<NewAdditionCategoryItem> list, String code) {
		for (int i = 0; i < list.size(); i++) {
			NewAdditionCategoryItem string = list.get(i);
			if (string.getCode().equals(code)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first item with the code, or null when none matches, which RefreshBookmark uses
	 * to skip codes missing from the response.
	 */
	public NewAdditionCategoryItem GetBookmarkObject(List<NewAdditionCategoryItem> list, String code) {
		for (int i = 0; i < list.size(); i++) {
			NewAdditionCategoryItem string = list.get(i);
			if (string.getCode().equals(code)) {
				return string;
			}
		}
		return null;
	}

	public void RemoveBookmarkObject(List<NewAdditionCategoryItem> list, String code) {
		for (int i = 0; i < list.size(); i++) {
			NewAdditionCategoryItem string = list.get(i);
			if (string.getCode().equals(code)) {
				list.remove(i);
			}
		}
	}

	/**
	 * Adds the item only when no item with that code is present, so repeated toggles never
	 * duplicate it.
	 */
	public void AddBookmarkObject(List<NewAdditionCategoryItem> list, String code, NewAdditionCategoryItem data) {
		if (BookmarkExistsObject(list, code) == false) {
			list.add(data);
		}
	}

	public void RemoveBookmark(List<String> list, String code) {
		for (int i = 0; i < list.size(); i++) {
			String string = list.get(i);
			if (string.equals(code)) {
				list.remove(i);
			}
		}
	}

	/**
	 * Adds the code only when absent, keeping each code once in the saved list.
	 */
	public void AddBookmark(List<String> list, String code) {
		if (BookmarkExists(list, code) == false) {
			list.add(code);
		}
	}

	/**
	 * Rebuilds the bookmark group at position 0 from Bookmark_list while keeping the other groups'
	 * expanded states. Example: groups [bookmarks, A, B] with states [N, Y, N] become [A, B] and
	 * [Y, N]; with bookmarks left, the group returns first with Y, giving [Y, Y, N].
	 */
	public void RefreshBookmark() {

		String bookmark_key = getString(R.string.new_addition_book_list_bookmark);

		// Get List Expanded State

		List<String> Expand_Status = new ArrayList<>();
		// States are read before any header change, so index i still matches the list's current
		// group i.
		for (int i = 0; i < listDataHeader.size(); i++) {
			if (mNewAdditionListExp.isGroupExpanded(i)) {
				Expand_Status.add("Y");
			} else {
				Expand_Status.add("N");
			}
		}

		// With no groups the bookmark group is not added, so an empty response never shows
		// bookmarks alone.
		if (listDataHeader.size() > 0) {
			/* Remove the existing bookmark group */
			String list_name = listDataHeader.get(0); // The bookmark group, if present, is always the first group

			// Group identity is decided by label alone; a first group whose label equals the
			// bookmark string is removed here.
			if (list_name.equals(bookmark_key) == true) {
				listDataHeader.remove(0);
				listDataChild.remove(bookmark_key);
				listDataChildObject.remove(bookmark_key);
				Expand_Status.remove(0);
			}

			/* Add Bookmarks at the first position*/
			if (Bookmark_list.size() > 0) {
				// The rebuilt bookmark group is always expanded, whatever its previous state.
				listDataHeader.add(0, bookmark_key);
				Expand_Status.add(0, "Y");

				List<String> bookmarkChildList = new ArrayList<String>();
				List<NewAdditionCategoryItem> bookmarkChildListObject = new ArrayList<NewAdditionCategoryItem>();

				// Children follow Bookmark_list order, so a newly bookmarked item appears last.
				for (String data : Bookmark_list) {
					NewAdditionCategoryItem string = GetBookmarkObject(Bookmark_list_object, data);
					// Skip bookmarks whose category is not in the current list
					if (string == null) {
						continue;
					}
					bookmarkChildList.add(string.getName());
					bookmarkChildListObject.add(string);
				}
				listDataChild.put(bookmark_key, bookmarkChildList);
				listDataChildObject.put(bookmark_key, bookmarkChildListObject);
			}

			// Retains the Expanded Status
			for (int i = 0; i < listDataHeader.size(); i++) {
				if (Expand_Status.get(i).equals("Y")) {
					mNewAdditionListExp.expandGroup(i);
				} else {
					mNewAdditionListExp.collapseGroup(i);
				}
			}
		}
	}
}
