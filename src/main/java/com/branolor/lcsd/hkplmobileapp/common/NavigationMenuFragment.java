/*
 * Builds the side navigation drawer as one flat list of section headers and entries, shows a
 * header image for the saved language, and routes taps on entries to content screens. onCreateView
 * finds the views and the host's sliding pane. onActivityCreated then reads the "app" preferences,
 * checks login state and fills mMenuList through initializeMenuGroup before binding the adapter
 * and the click listener. A tap stores its list position in the global SelectedSection. In
 * landscape it restarts SlidingActivity; in portrait selectItem swaps the left and right panes, or
 * hands the tap to SearchResultsActivity.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.branolor.lcsd.hkplmobileapp.ChangePWDActivity;
import com.branolor.lcsd.hkplmobileapp.FontSizeSettingsFragment;
import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.adapter.NavigationMenuAdapter;
import com.branolor.lcsd.hkplmobileapp.catalog.SearchResultsActivity;

import java.util.ArrayList;

public class NavigationMenuFragment extends Fragment {
	View rootView;
	private HkplMobileGlob mGlobal;
	private TimeHelper mTimeHelper;
	private ScreenHelper mScreenHelper;
	/**
	 * Set in onActivityCreated before any initializeMenuGroup call, because group 0 and group 4
	 * read it while building their rows.
	 */
	private boolean mIsLoggedIn = false;
	private SharedPreferencesHelper mPrefsHelper;
	private SharedPreferences prefs;
	/**
	 * Headers and entries in display order; the adapter and the click listener share this one
	 * list, so a click position indexes it directly, headers included.
	 */
	private ArrayList<MenuItem> mMenuList;
	/**
	 * Row to scroll to once the adapter is bound; -1 means no scroll.
	 */
	private int g_section = -1;
	private ImageView mMenuheaderImg;
	ListView mDrawerList;
	private SlidingPaneLayout sp;
	private FragmentHelper mFragmentHelper;
	private NavigationHelper mNavHelper;

	private LinearLayout navigation_menu;

	private String TAG = "NavigationMenuFragment";

	/**
	 * Host activity kept from onAttach; views, preferences and the application object are all
	 * reached through it, and its type decides how taps are routed.
	 */
	private Activity mActivityListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mActivityListener = activity;
		} catch (ClassCastException e) {
			throw new ClassCastException();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without the container as parent, so the container's layout params are not
		// applied to the root view.
		rootView = inflater.inflate(R.layout.fragment_navigation_menu, null);
		mMenuheaderImg = (ImageView) rootView
				.findViewById(R.id.navigation_menu_header);
		mDrawerList = (ListView) rootView
				.findViewById(R.id.navigation_menu_list);

		navigation_menu = rootView.findViewById(R.id.navigation_menu);

		// Looked up in the host activity, not in this fragment's view, so it is null when the host
		// has no view with this id; onPause and onResume check for that.
		sp = (SlidingPaneLayout) mActivityListener.findViewById(R.id.sp);

		return rootView;
	}

	/**
	 * true lets accessibility services reach the menu and its children; false hides the whole
	 * subtree. It does nothing if called before onCreateView has set navigation_menu.
	 */
	public void setMenuAccessibility(boolean visible) {
		if(navigation_menu==null)
		{
			return;
		}
		if (visible) {
			navigation_menu
					.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
		} else {
			navigation_menu
					.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Any exception during setup is printed and the menu is left as far as it got.
		try {
			super.onActivityCreated(savedInstanceState);
			mPrefsHelper = new SharedPreferencesHelper();
			prefs = mActivityListener.getSharedPreferences("app", Context.MODE_PRIVATE);
			String lang = prefs.getString("lang", "zh_TW");
			Bitmap menuHeaderbitmap = null;
			mFragmentHelper = new FragmentHelper();

			LanguageHelper mLangHelper = new LanguageHelper();

			// Runs before the getString and getStringArray calls in initializeMenuGroup, using the
			// same lang that picks the header below.
			mLangHelper.switchLanguage(this.getResources(), lang);

			// Any language not ending in "en" or "zh_CN" gets the traditional Chinese header.
			// Each header is decoded at a sampled 400x100.
			if (lang.endsWith("en")) {
				menuHeaderbitmap = BitmapHelper
						.decodeSampledBitmapFromResource(mActivityListener,
								R.drawable.menu_header_en, 400, 100);
			} else if (lang.endsWith("zh_CN")) {
				menuHeaderbitmap = BitmapHelper
						.decodeSampledBitmapFromResource(mActivityListener,
								R.drawable.menu_header_sc, 400, 100);
			} else {
				menuHeaderbitmap = BitmapHelper
						.decodeSampledBitmapFromResource(mActivityListener,
								R.drawable.menu_header_tc, 400, 100);
			}

			// If decoding returns null, the image set by the layout stays.
			if (menuHeaderbitmap != null) {
				mMenuheaderImg.setImageBitmap(menuHeaderbitmap);
			}

			mMenuList = new ArrayList<MenuItem>();

			mGlobal = (HkplMobileGlob) mActivityListener.getApplicationContext();
			mGlobal.MA_GetTemplateColor(navigation_menu, true, false, "N");

			mNavHelper = new NavigationHelper();
			mTimeHelper = new TimeHelper();
			mScreenHelper = new ScreenHelper();

			// check login status
			if (!mGlobal.mUserAccount.getmLibCardNo().equals("")) {
				mIsLoggedIn = true;
			} else {
				mIsLoggedIn = false;
			}

			// menu groups: 0 general, 1 my account, 2 catalogue, 3 library info, 4 info & settings
			initializeMenuGroup(0);
			// When logged out, group 1 adds no rows, so later rows move up in the list. Routing is
			// unaffected because each entry carries its own group and position.
			if (mIsLoggedIn) {
				initializeMenuGroup(1);
			}
			initializeMenuGroup(2);
			initializeMenuGroup(3);
			initializeMenuGroup(4);

			// The listener and the adapter receive the same list instance.
			mDrawerList.setOnItemClickListener(new DrawerItemClickListener(
					mMenuList));
			NavigationMenuAdapter adapter = new NavigationMenuAdapter(
					mActivityListener, mMenuList, mGlobal.libInfoUpdate, mGlobal.libmapUpdate);
			mDrawerList.setAdapter(adapter);
			// Only takes effect if SetSection was called before this method ran.
			if(g_section > -1)
			{
				mDrawerList.setSelection(g_section);
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/* The click listener for ListView in the navigation drawer */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		private ArrayList<MenuItem> menuList;

		public DrawerItemClickListener(ArrayList<MenuItem> menuList) {
			this.menuList = menuList;
		}

		/**
		 * The raw list position, headers included, goes to the global first. In portrait the tap
		 * acts only while the menu is open, so taps on a hidden menu are ignored; a host of any
		 * other type gets no action.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mGlobal.SelectedSection = position;
			if (mScreenHelper.getScreenOrientation(mActivityListener) == Configuration.ORIENTATION_LANDSCAPE) {
				selectItemLandscape(menuList.get(position).getType(), menuList
						.get(position).getPosition(), menuList.get(position)
						.getTitle());
			} else {
				if (mActivityListener instanceof SlidingActivity) {
					if (sp.isOpen()) {
						selectItem(menuList.get(position).getType(), menuList
								.get(position).getPosition(), menuList.get(
								position).getTitle());
					}
				} else if (mActivityListener instanceof SearchResultsActivity){
					if(((SearchResultsActivity) mActivityListener).getSlidingMenuLayout().isLeftLayoutVisible()){

						selectItem(menuList.get(position).getType(), menuList
								.get(position).getPosition(), menuList.get(
								position).getTitle());

					}
				}
			}
		}
	}

	/**
	 * Restarts SlidingActivity with the entry's group, position and title as extras, and finishes
	 * the current host. overridePendingTransition(0,0) drops the closing animation.
	 */
	private void selectItemLandscape(int menuType, int menuPosition, String title) {
		// restart SlidingActivity with the selected menu item
			Bundle args = new Bundle();
			args.putInt("menuType", menuType);
			args.putInt("menuPosition", menuPosition);
			args.putString("title", title);
	
			Intent intent = new Intent(mActivityListener,
					SlidingActivity.class);
			intent.putExtras(args);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			mActivityListener.finish();
		mActivityListener.overridePendingTransition(0,0);
	}
	/**
	 * Stores the row to scroll to; call it before onActivityCreated.
	 */
	public void SetSection(int section)
	{
		g_section = section;
	}

	/**
	 * Group 3 positions 1, 2 and 4 open a URL string resource in the browser and then still fall
	 * through to the fragment lookup. For example, menuType 3 with menuPosition 2 opens the
	 * registration URL, and the panes change too if NavigationHelper returns a fragment for it.
	 */
	private void selectItem(int menuType, int menuPosition, String title) {
		if(mActivityListener instanceof SlidingActivity){

			String openURL = "";

			// library info group (3) entries that open in the browser
			if (menuType == 3
					&& menuPosition == 1) {
				openURL = getString(R.string.library_notices_url);
				startActivity(new Intent("android.intent.action.VIEW", Uri
						.parse(openURL)));
			}
			if (menuType == 3
					&& menuPosition == 2) {

				openURL = getString(R.string.lm_online_registration_url);
				startActivity(new Intent("android.intent.action.VIEW", Uri
						.parse(openURL)));

			}
			if (menuType == 3
					&& menuPosition == 4) {

				openURL = getString(R.string.lm_book_suggestion_url);
				startActivity(new Intent("android.intent.action.VIEW", Uri
						.parse(openURL)));

			}
			Fragment fragment = mNavHelper.getFragmentFromGroupAndPos(menuType, menuPosition, mActivityListener);

			String fragmentTag = mNavHelper.getFragmentTagFromGroupAndPos(menuType, menuPosition);

			// A null fragment means no pane change; only a browser intent above, if any, takes
			// effect.
			if(fragment!=null){

				// update the main content by replacing fragments
				FragmentManager fm = ((FragmentActivity) mActivityListener).getSupportFragmentManager();

				mFragmentHelper.removeAllBackStack(fm);

				// A fresh menu fragment replaces this one in the left pane, so its
				// onActivityCreated rebuilds the rows and reads login state again. Each pane is
				// replaced in its own committed transaction.
				Fragment nmf = new NavigationMenuFragment();
				FragmentTransaction nmft = fm.beginTransaction();
				nmft.replace(R.id.leftpane, nmf, "NAVIGATION_MENU_TAG"); //change menu fragement
				nmft.commit();

				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.rightpane, fragment, fragmentTag);
				ft.commit();

				// update selected item title, then close the drawer

				((SlidingActivity)mActivityListener).targetTag = fragmentTag;

				// Expects a TopBarFragment in the top pane; any other fragment type there makes
				// the cast throw.
				TopBarFragment libsTopBarFragment = (TopBarFragment) fm
						.findFragmentById(R.id.toppane);

				libsTopBarFragment.changeTitle(title);
				libsTopBarFragment.setLibNewsNotfLayoutVisibility(false);

				sp.closePane();

				// The change-password entry still fills the right pane, then launches
				// ChangePWDActivity with the card number and "Menu" as origin. With no card number
				// it shows a sign-in toast instead.
				if(fragmentTag.equals("CHANGE_PWD_TAG")){
					String patron = mGlobal.mUserAccount.getmLibCardNo();

					if (!TextUtils.isEmpty(patron)) {

						Intent intent = new Intent(mActivityListener,ChangePWDActivity.class);
						Bundle args = new Bundle();

						args.putString("patron", patron);
						args.putString("ChangePWDFrom", "Menu");
						intent.putExtras(args);

						startActivity(intent);
					} else {
						Toast.makeText(mActivityListener,
								mActivityListener.getResources().getString(R.string.please_sign_in),
								Toast.LENGTH_SHORT).show();
					}
				}if (fragmentTag.equals("FONT_SIZE_SETTINGS_TAG")) {
					// reload the menu fragment when the font size changes
					((FontSizeSettingsFragment) fragment)
							.setFontSizeListener(() -> fm
									.beginTransaction()
									.replace(R.id.leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG")
									.commit());
				}

			}
		} else if (mActivityListener instanceof SearchResultsActivity){
			((SearchResultsActivity)mActivityListener).leftMenuClick(menuType,menuPosition);

		}
	}

	/**
	 * Appends to mMenuList the group's section header (group 0 only when logged in), then one
	 * entry per title in the group's string array, tagged with the group as type and the array
	 * index as position. A group number outside 0 to 4 adds nothing.
	 */
	private void initializeMenuGroup(int group) {
		String[] menuList = null;

		if (group == 0) {
			String name = "";
			String picUrl = "";

			if (mIsLoggedIn) {
				// A saved display name wins; otherwise the card number is shown.
				if (!prefs.getString("displayName", "")
						.equals("")) {
					name = prefs.getString("displayName",
							"");
				} else {
					name = mGlobal.mUserAccount.getmLibCardNo();
				}

				if (!prefs.getString("profilePic", "")
						.equals("")) {
					picUrl = prefs.getString(
							"profilePic", "");
				}

				// add user profile section
				MenuSectionItem userSection = new MenuSectionItem(name, picUrl, true);
				mMenuList.add(userSection);
			}

			menuList = getResources().getStringArray(
					R.array.menu_titles_general);
		} else if (group == 1) {
			menuList = getResources().getStringArray(R.array.menu_titles_myaccount);
		} else if (group == 2) {
			String catalogueLabel = getString(R.string.navigation_menu_list_catalogue_label);

			// add catalog section
			MenuSectionItem catalogSection = new MenuSectionItem(catalogueLabel, "", true);
			mMenuList.add(catalogSection);
			menuList = this.getResources().getStringArray(
					R.array.menu_titles_catalogue);
		} else if (group == 3) {
			String libinfoLabel = getString(R.string.navigation_menu_list_libinfo_label);

			// add lib info section
			MenuSectionItem libinfoSection = new MenuSectionItem(libinfoLabel, "", true);
			mMenuList.add(libinfoSection);

			menuList = this.getResources().getStringArray(
					R.array.menu_titles_libinfo);
		} else if (group == 4) {
			String infoSettingsLabel = getString(R.string.navigation_menu_list_infosettings_label);

			// add Info & Settings section
			MenuSectionItem infoSettingsSection = new MenuSectionItem(infoSettingsLabel,"", true);

			mMenuList.add(infoSettingsSection);
			menuList = getResources().getStringArray(R.array.menu_titles_infosettings);
		}

		if (menuList != null) {
			for (int i = 0; i < menuList.length; i++) {

				MenuEntryItem menuEntry = null;

				boolean visible = true;

				// some info & settings entries are only shown when logged in
				if (group == 4) {
					// Skipped entries are not added at all, and positions stay array indexes.
					// Logged out, group 4 skips indexes 0, 9 and 10, so its first row has position
					// 1 and routing by position is unchanged.
					if (i == 0 && !mIsLoggedIn) {
						visible = false;
					}else if(i==9 && !mIsLoggedIn){
						visible = false;
					}else if(i==10 && !mIsLoggedIn){
						visible = false;
					}
				}

				if (visible) {
					menuEntry = new MenuEntryItem(menuList[i]);
					// Only visible entries reach this point, so true is the only value ever set
					// here.
					menuEntry.setVisibility(visible);
					menuEntry.setType(group);
					menuEntry.setPosition(i);
					mMenuList.add(menuEntry);
				}
			}
		}
	}

	/**
	 * Closes the pane so the menu is not still open when the screen comes back.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(sp!=null){
			if(sp.isOpen()){
				sp.closePane();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(sp!=null){
			if(sp.isOpen()){
				sp.closePane();
			}
		}
		// Pairs with the closed pane: the menu stays hidden from accessibility services until
		// setMenuAccessibility(true) is called.
		setMenuAccessibility(false);
	}
}
