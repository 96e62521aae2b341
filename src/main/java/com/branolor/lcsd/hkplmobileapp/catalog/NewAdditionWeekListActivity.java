/*
 * Hosts the new-additions week list for one format inside a sliding layout. The left pane holds a
 * NavigationMenuFragment, and the main pane holds a NewAdditionWeekListFragment built from the
 * "fkey" and "name" intent extras. Paging state (target page, current page, current result URL)
 * lives here and is exposed through getters and setters. It is written to the saved-instance
 * Bundle and read back on recreation, so it outlives configuration changes. Choosing a left-menu
 * entry clears the back stack, hands control to SlidingActivity and finishes this activity.
 */
package com.branolor.lcsd.hkplmobileapp.catalog;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.SlidingMenu;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;

public class NewAdditionWeekListActivity extends FragmentActivity implements DialogHelperInterface {
	
	private HkplMobileGlob mGlobal;

	// SharedPreferences
	private SharedPreferencesHelper mPrefsHelper;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	
	private FragmentManager mFragmentManager;
	private FragmentHelper mFragmentHelper;
	private NetworkHelper mNetworkHelper;
	private DialogHelper mDialogHelper;
	private AlertDialog mAlertDialog, mNetworkErrorDialog;
	private SlidingMenu slidingMenuLayout;
	private TimeHelper mTimeHelper;
	
	/**
	 * Page numbers start at 1 on a fresh launch and are restored from the Bundle otherwise.
	 */
	private int currentListPage;
	private int targetPage;
	
	private boolean isLandscapeMode;
	private ScreenHelper mScreenHelper;
	
	/**
	 * Saved and restored under the key "currentResultUrl". It stays empty until a setter call or a
	 * restore supplies a value.
	 */
	private String currentResultUrl =""; //store current displaying data
	
    private String fkey = ""; //store format key passed in the intent extras
    private String name = ""; //store format name passed in the intent extras
    private String date = "";
    private String latest = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefsHelper = new SharedPreferencesHelper();
        // Language is read from the private "app" preferences, defaulting to "zh_TW". It is
        // switched before setContentView so the layout is inflated after the resource locale
        // change.
        prefs = getSharedPreferences("app", MODE_PRIVATE);
        editor = prefs.edit();
        String language = prefs.getString("lang", "zh_TW");
        new LanguageHelper().switchLanguage(getResources(), language);
        setContentView(R.layout.activity_new_addition_week_list_new);


        slidingMenuLayout = (SlidingMenu) findViewById(R.id.sliding_menu_layout);

        mScreenHelper = new ScreenHelper();
        // isLandscapeMode becomes true only for landscape; portrait and other values leave it
        // false.
        mScreenHelper.checkOrientation(NewAdditionWeekListActivity.this);
        int orientation = mScreenHelper.getScreenOrientation(NewAdditionWeekListActivity.this);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
           isLandscapeMode = true;
        }
		
        mFragmentManager = getSupportFragmentManager();
        mFragmentHelper = new FragmentHelper();
        mNetworkHelper = new NetworkHelper();
        // commitAllowingStateLoss lets the menu transaction go through even if the state has
        // already been saved, instead of throwing.
        mFragmentManager.beginTransaction().replace(R.id.left_menu, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG").commitAllowingStateLoss();
        
    	// Each extra replaces its "" default only when present, so a missing "fkey" or "name"
    	// leaves the field empty rather than null.
    	Bundle extraData = getIntent().getExtras();
        if(extraData.getString("fkey") != null){
        	fkey = extraData.getString("fkey");
        	
        }
        if(extraData.getString("name") != null){
        	name = extraData.getString("name");
        }
        	
    	mGlobal = (HkplMobileGlob)getApplicationContext();
    	mTimeHelper = new TimeHelper();
        mDialogHelper = new DialogHelper(this);
        
        // A restored Bundle carries all three keys written by onSaveInstanceState. A fresh start
        // begins on page 1 of 1 with an empty URL.
        if (savedInstanceState != null) {
            targetPage = savedInstanceState.getInt("targetPage");
            currentListPage = savedInstanceState.getInt("currentListPage");
            currentResultUrl = savedInstanceState.getString("currentResultUrl");
        } else {
            targetPage = 1;
            currentListPage = 1;
        }

        // If the activity is newly created, pass refreshBookList flag as true
        // If the activity is restored from a saved state, pass refreshBookList flag as false
        if (savedInstanceState == null) { 
            refreshNewAdditionBookList(true);
        } else {
            refreshNewAdditionBookList(false);
        }

        mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();
    }
    
    public String getFkey() {
    	return fkey;
    }
    
    public String getName(){
    	return name;
    }
    
    public String getDate(){
    	return date;
    }
    
    public String getLatest(){
    	return latest;
    }

    public int getCurrentListPage() {
        return currentListPage;
    }
        
    public void setCurrentListPage(int param) {
        currentListPage = param;
    }

    public void setTargetPage(int param) {
        targetPage = param;
    }

    public int getTargetPage() {
        return targetPage;
    }

    public SlidingMenu getSlidingMenuLayout() {
        return slidingMenuLayout;
    }
    
    /**
     * Clears the back stack first, so only the list fragment remains in the main pane. With flag
     * true the list fragment is always recreated. With flag false it is created only when no
     * fragment tagged "NEW_ADDITION_BOOK_LIST_TAG" exists, so one the FragmentManager restored
     * after recreation is kept with its state.
     */
    public void refreshNewAdditionBookList(boolean flag) {
        mFragmentHelper.removeAllBackStack(mFragmentManager);
        if (flag || mFragmentManager.findFragmentByTag("NEW_ADDITION_BOOK_LIST_TAG") == null) {
            mFragmentManager.beginTransaction().replace(R.id.new_addition_book_list_main_pane, new NewAdditionWeekListFragment(fkey, name),
            		"NEW_ADDITION_BOOK_LIST_TAG").commitAllowingStateLoss();
        }
    }

    public String getCurrentResultUrl(){
        return currentResultUrl;
    }
    
    public void setCurrentResultUrl(String url){
        currentResultUrl = url;
    }
    
    /**
     * Each dialog is dismissed only if it was ever created, so calling this with no dialogs open
     * is harmless.
     */
    private void dismissDialog() {
        if (mAlertDialog != null) mAlertDialog.dismiss();
        if (mNetworkErrorDialog != null) mNetworkErrorDialog.dismiss();
    }

    /**
     * Stores the paging state under the same keys that onCreate reads back.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("targetPage", targetPage);
        outState.putInt("currentListPage", currentListPage);
        outState.putString("currentResultUrl", currentResultUrl);
    }

    /**
     * Closes any open dialog whenever the activity leaves the foreground, so none stays attached
     * to a paused window.
     */
    public void onPause() {
        super.onPause();
        dismissDialog();
    }

    @Override
	public void onBackPressed() {
        // Back first closes whichever side menu is open. Only when the content is already showing
        // does it fall through to the default back action, with the transition animation
        // suppressed.
        if (slidingMenuLayout.isLeftLayoutVisible()) {
            slidingMenuLayout.scrollToContentFromLeftMenu();
        } else if (slidingMenuLayout.isRightLayoutVisible()) {
            slidingMenuLayout.scrollToContentFromRightMenu();
        } else {
            super.onBackPressed();
            overridePendingTransition(0, 0);
        }
    }
	
    @Override
	public void onAlertDialogCompleted() {
		// Dismisses at most one dialog: the alert dialog takes precedence, and the network error
		// dialog is closed only when no alert dialog exists.
		if (mAlertDialog != null) {
            mAlertDialog.dismiss();
		} else if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
		}
	}

    @Override
	public void onConfirmDialogCompleted(boolean isPositionBtn) { }

	/**
	 * Passes the chosen menu type and position to SlidingActivity. FLAG_ACTIVITY_CLEAR_TOP brings
	 * an existing SlidingActivity in the task to the front and finishes the activities above it.
	 * finish() then also removes this one, and both animation suppressions keep the switch
	 * instant.
	 */
	public void leftMenuClick(int menuType, int menuPosition) {
        mFragmentHelper.removeAllBackStack(mFragmentManager);
        Bundle menuBundle = new Bundle();
		menuBundle.putInt("menuType", menuType);
		menuBundle.putInt("menuPosition", menuPosition);
        Intent nextActivity = new Intent(NewAdditionWeekListActivity.this, SlidingActivity.class);
        nextActivity.putExtras(menuBundle);
		nextActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		nextActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(nextActivity);
        overridePendingTransition(0, 0);
        finish();
    }
}
