/*
 * Shows a user's book list screen. It applies the stored language, inflates the layout, and places
 * a navigation menu fragment either in a fixed left pane (landscape) or inside the sliding menu
 * (portrait). A list fragment goes in the main pane. The target page, current list page and
 * current result URL are exposed through public getters and setters and kept across recreation
 * through the saved-instance bundle, while fkey and name come from the launching intent. Left-menu
 * clicks hand control to SlidingActivity and close this screen, and open dialogs are dismissed on
 * pause.
 */
package com.branolor.lcsd.hkplmobileapp.catalog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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

public class UserBookListActivity extends FragmentActivity implements DialogHelperInterface {

    private boolean isLandscapeMode;
    private ScreenHelper mScreenHelper;
    private FragmentManager mFragmentManager;
    private FragmentHelper mFragmentHelper;
    private NetworkHelper mNetworkHelper;
    private SlidingMenu slidingMenuLayout;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private SharedPreferencesHelper mPrefsHelper;
    /**
     * Starts empty and is replaced only by the setter or by the value restored in onCreate.
     */
    private String currentResultUrl = "";
    /**
     * fkey and name stay empty when the launching intent lacks the matching extra.
     */
    private String fkey = "";
    private String name = "";
    private HkplMobileGlob mGlobal;
    private TimeHelper mTimeHelper;
    private DialogHelper mDialogHelper;
    private AlertDialog mNetworkErrorDialog, mAlertDialog;
    /**
     * Both pages start at 1 on a fresh launch and are restored from the bundle after recreation.
     */
    private int targetPage, currentListPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPrefsHelper = new SharedPreferencesHelper();
        prefs = getSharedPreferences("app", Context.MODE_PRIVATE);
        editor = prefs.edit();

        // Falls back to "zh_TW" when no language has been stored under "lang"; the switch happens
        // before setContentView, so the layout is inflated afterwards.
        String selectedLanguage = prefs.getString("lang", "zh_TW");

        LanguageHelper mLanguageHelper = new LanguageHelper();
        mLanguageHelper.switchLanguage(getResources(), selectedLanguage);

        setContentView(R.layout.activity_user_book_list);

        slidingMenuLayout = (SlidingMenu) this
                .findViewById(R.id.sliding_menu_layout);

        mScreenHelper = new ScreenHelper();
        mScreenHelper.checkOrientation(this);
        int currentOrientation = mScreenHelper.getScreenOrientation(this);
        // 2 means landscape
        if(currentOrientation == 2){
            // Any other orientation value leaves isLandscapeMode at its default of false, which
            // selects the portrait branch below.
            isLandscapeMode = true;
        }

        mFragmentManager = getSupportFragmentManager();
        mFragmentHelper = new FragmentHelper();
        mNetworkHelper = new NetworkHelper();

        if (isLandscapeMode) {
            // In landscape the menu sits in its own pane and the back stack is cleared first; in
            // portrait it goes into the sliding menu's left_menu container.
            mFragmentHelper.removeAllBackStack(mFragmentManager);
            NavigationMenuFragment navMenuFragment = new NavigationMenuFragment();
            FragmentTransaction fragmentTransaction = mFragmentManager
                    .beginTransaction();
            fragmentTransaction.replace(R.id.user_book_list_leftpane,
                    navMenuFragment, "NAVIGATION_MENU_TAG");
            fragmentTransaction.commit();
        } else {
            NavigationMenuFragment navMenuFragment = new NavigationMenuFragment();
            FragmentTransaction fragmentTransaction = mFragmentManager
                    .beginTransaction();
            fragmentTransaction.replace(R.id.left_menu, navMenuFragment,
                    "NAVIGATION_MENU_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }

        Bundle bundle = getIntent().getExtras();
        // Each extra replaces its empty default only when it is present.
        if (bundle.getString("fkey") != null) {
            fkey = bundle.getString("fkey");
        }
        if (bundle.getString("name") != null) {
            name = bundle.getString("name");
        }

        mGlobal = (HkplMobileGlob) getApplicationContext();
        mTimeHelper = new TimeHelper();
        mDialogHelper = new DialogHelper(this);

        // Keys read here must match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            targetPage = savedInstanceState.getInt("targetPage");
            currentListPage = savedInstanceState.getInt("currentListPage");
            currentResultUrl = savedInstanceState.getString("currentResultUrl");
        } else {
            targetPage = 1;
            currentListPage = 1;
        }

        // On a fresh start a new list fragment is always created; after recreation an existing
        // fragment found by tag is kept instead.
        if (savedInstanceState == null) {
            refreshUserBookList(true);
        } else {
            refreshUserBookList(false);
        }

        // Records the moment of creation as the app-wide last active time.
        mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();
    }

    public String getFkey(){
        return fkey;
    }

    public String getName(){
        return name;
    }

    public int getCurrentListPage(){
        return currentListPage;
    }

    public void setCurrentListPage(int currentPage) {
        currentListPage = currentPage;
    }

    public void setTargetPage(int targetPage){
        this.targetPage = targetPage;
    }

    public int getTargetPage(){
        return targetPage;
    }

    public SlidingMenu getSlidingMenuLayout() {
        return slidingMenuLayout;
    }

    /**
     * Always clears the back stack first. With clearBackStack false, an existing fragment tagged
     * "USER_BOOK_LIST_TAG" is kept and nothing else happens; otherwise a new UserBookListFragment
     * replaces the main pane under that same tag, so a later call with false finds it.
     */
    public void refreshUserBookList(boolean clearBackStack) {
        mFragmentHelper.removeAllBackStack(mFragmentManager);
        if (!clearBackStack) {
            Fragment searchFragment = mFragmentManager
                    .findFragmentByTag("USER_BOOK_LIST_TAG");
            if (searchFragment != null) {
                return;
            }
        }
        UserBookListFragment userBookListFragment = new UserBookListFragment();
        FragmentTransaction fragmentTransaction = mFragmentManager
                .beginTransaction();
        fragmentTransaction.replace(R.id.user_book_list_main_pane,
                userBookListFragment, "USER_BOOK_LIST_TAG");
        fragmentTransaction.commitAllowingStateLoss();
    }

    public String getCurrentResultUrl() {
        return currentResultUrl;
    }

    public void setCurrentResultUrl(String currentResultUrl) {
        this.currentResultUrl = currentResultUrl;
    }

    /**
     * Both dialogs are checked separately, so either or both are dismissed if they were ever
     * assigned.
     */
    private void dismissDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These three values are what onCreate reads back when savedInstanceState is not null.
        outState.putInt("targetPage", targetPage);
        outState.putInt("currentListPage", currentListPage);
        outState.putString("currentResultUrl", currentResultUrl);
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissDialog();
    }

    @Override
    // if the sliding menu is opened, press back will hide the menu but not
    // close the app.
    public void onBackPressed() {
        if (slidingMenuLayout.isLeftLayoutVisible()) {
            slidingMenuLayout.scrollToContentFromLeftMenu();
        } else if (slidingMenuLayout.isRightLayoutVisible()) {
            slidingMenuLayout.scrollToContentFromRightMenu();
        } else {
            // Passing 0, 0 suppresses the exit transition animation.
            super.onBackPressed();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onAlertDialogCompleted() {
        // Only one dialog is dismissed: the alert dialog when it is set, and the network error
        // dialog only when the alert dialog is null.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        } else if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
        }
    }

    /**
     * The confirm result is ignored; no confirm flow on this screen acts on it.
     */
    @Override
    public void onConfirmDialogCompleted(boolean positiveButtonClick) {
    }

    /**
     * Passes the clicked menu id and position to SlidingActivity as "menuType" and "menuPosition".
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward and removes activities above it,
     * and finish closes this screen so back does not return here.
     */
    public void leftMenuClick(int clickedMenuId, int clickedPosition) {
        mFragmentHelper.removeAllBackStack(mFragmentManager);
        Bundle bundle = new Bundle();
        bundle.putInt("menuType", clickedMenuId);
        bundle.putInt("menuPosition", clickedPosition);
        Intent intent = new Intent(this, SlidingActivity.class);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
}
