/*
 * Shows the list of newly added books for one category, with a navigation menu placed according to
 * screen orientation and a sliding menu that takes part in back handling. onCreate applies the
 * language preference and places the navigation menu. It then reads the category values from the
 * launching intent, lets saved state override them after a rotation, and shows
 * NewAdditionBookListFragment through refreshNewAdditionBookList. The page numbers, result URL and
 * category values are held here behind public getters and setters, and onSaveInstanceState writes
 * all of them under the same keys that onCreate reads back. A result returned from another
 * activity switches the category and reloads the list, while a left menu choice hands control back
 * to SlidingActivity and closes this screen.
 */
package com.branolor.lcsd.hkplmobileapp.catalog;

import android.app.AlertDialog;
import android.content.Context;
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

public class NewAdditionBookListActivity extends FragmentActivity implements DialogHelperInterface{

    // FragmentManager object
    private FragmentManager mFragmentManager;

    // Helper object
    private NetworkHelper mNetworkHelper;
    private FragmentHelper mFragmentHelper;
    private ScreenHelper mScreenHelper;
    private DialogHelper mDialogHelper;
    private TimeHelper mTimeHelper;
    private HkplMobileGlob mGlobal;

    // orientation mode flags
    private boolean isLandscapeMode;

    // pointers
    private int targetPage;
    private int currentListPage;
    /**
     * Empty until setCurrentResultUrl is called, and kept across rotation along with the other
     * values.
     */
    private String currentResultUrl = "";

    /**
     * These stay empty strings when the launching intent leaves a key out, so the later
     * latest.equals call always has a non-null value to work on.
     */
    private String fkey = "";
    private String name = "";
    private String date = "";
    private String latest = "";
    private String pkey = "";

    // dialog
    private AlertDialog mNetworkErrorDialog;
    private AlertDialog mAlertDialog;
    //SharedPreferencesHelper
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private SharedPreferencesHelper mPrefsHelper;

    // Layout
    private SlidingMenu slidingMenuLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPrefsHelper = new SharedPreferencesHelper();
        prefs = getSharedPreferences("app", Context.MODE_PRIVATE);
        editor = prefs.edit();
        String languageCode = prefs.getString("lang", "zh_TW");
        LanguageHelper mLangHelper = new LanguageHelper();
        // The language is switched before setContentView, so the layout is inflated after the
        // resources have been changed.
        mLangHelper.switchLanguage(this.getResources(), languageCode);
        setContentView(R.layout.activity_new_addition_book_list);

        slidingMenuLayout = (SlidingMenu) findViewById(R.id.sliding_menu_layout);
        // initialize object
        mScreenHelper = new ScreenHelper();
        mScreenHelper.checkOrientation(NewAdditionBookListActivity.this);
        if (mScreenHelper.getScreenOrientation(NewAdditionBookListActivity.this) == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscapeMode = true;
        } else {
            isLandscapeMode = false;
        }

        mFragmentManager = getSupportFragmentManager();
        mFragmentHelper = new FragmentHelper();
        mNetworkHelper = new NetworkHelper();

        // In landscape the back stack is emptied first and the menu goes into a fixed left pane.
        // In portrait it goes into the sliding left menu and is committed even if state has
        // already been saved.
        if (isLandscapeMode) {
            mFragmentHelper.removeAllBackStack(mFragmentManager);
            mFragmentManager.beginTransaction().replace(R.id.new_addition_book_list_leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG").commit();
        } else {
            mFragmentManager.beginTransaction().replace(R.id.left_menu, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG").commitAllowingStateLoss();
        }

        Bundle extras = getIntent().getExtras();
        // Each key is copied only when present, keeping the empty default otherwise. getExtras is
        // dereferenced directly, so the activity must be started with extras.
        if(extras.getString("fkey")!=null){
            fkey = extras.getString("fkey");
        }
        if(extras.getString("name")!=null){
            name = extras.getString("name");
        }
        if(extras.getString("date")!=null){
            date = extras.getString("date");
        }
        if(extras.getString("latest")!=null){
            latest = extras.getString("latest");
        }
        // pkey takes the fkey value only when latest is "Y"; for example, fkey "12" with latest
        // "Y" gives pkey "12", while any other latest value leaves pkey empty.
        if(latest.equals("Y")){
            pkey = fkey;
        }

        mGlobal = (HkplMobileGlob) getApplicationContext();
        mTimeHelper = new TimeHelper();

        mDialogHelper = new DialogHelper(this);
        // Saved values replace the ones taken from the intent, so after a rotation the screen
        // keeps the category and pages last shown rather than the launch values.
        if (savedInstanceState != null) {
            targetPage = savedInstanceState.getInt("targetPage");
            currentListPage = savedInstanceState.getInt("currentListPage");
            currentResultUrl = savedInstanceState.getString("currentResultUrl");

            fkey = savedInstanceState.getString("fkey");
            name = savedInstanceState.getString("name");
            date = savedInstanceState.getString("date");
            latest = savedInstanceState.getString("latest");
            pkey = savedInstanceState.getString("pkey");
        } else {
            targetPage = 1;
            currentListPage = 1;
        }

        // A fresh start always creates a new list fragment. After a rotation, the fragment
        // restored by the FragmentManager is reused if it still exists.
        if (savedInstanceState == null) {
            refreshNewAdditionBookList(true);
        } else {    // screen rotated
            refreshNewAdditionBookList(false);
        }
        // Records the current time as the latest activity time in the shared application object.
        mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();
    }

    public String getPkey(){
        return pkey;
    }
    public String getFkey(){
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

    public void setCurrentListPage(int page) {
        currentListPage = page;
    }

    public void setTargetPage(int page) {
        targetPage = page;
    }

    public int getTargetPage() {
        return targetPage;
    }

    public SlidingMenu getSlidingMenuLayout() {
        return slidingMenuLayout;
    }

    public void refreshNewAdditionBookList(boolean isNewStartFromOtherPage) {
        mFragmentHelper.removeAllBackStack(mFragmentManager);
        // The main pane is replaced when the caller forces it or when no fragment with the list
        // tag is present, so a rotation keeps a restored list instead of rebuilding it.
        if (isNewStartFromOtherPage || mFragmentManager.findFragmentByTag("NEW_ADDITION_BOOK_LIST_TAG") == null) {
            mFragmentManager.beginTransaction().replace(R.id.new_addition_book_list_main_pane, new NewAdditionBookListFragment(), "NEW_ADDITION_BOOK_LIST_TAG").commitAllowingStateLoss();
        }
    }

    public String getCurrentResultUrl() {
        return currentResultUrl;
    }

    public void setCurrentResultUrl(String url) {
        currentResultUrl = url;
    }

    private void dismissDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys must match the ones read back in onCreate, or the restored values would be
        // null or zero.
        savedInstanceState.putInt("targetPage", targetPage);
        savedInstanceState.putInt("currentListPage", currentListPage);
        savedInstanceState.putString("currentResultUrl", currentResultUrl);
        savedInstanceState.putString("fkey", fkey);
        savedInstanceState.putString("name", name);
        savedInstanceState.putString("date", date);
        savedInstanceState.putString("latest", latest);
        savedInstanceState.putString("pkey", pkey);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing the dialogs on pause means none is left attached to a window this activity
        // may be about to lose, as happens on rotation.
        dismissDialog();
    }

    @Override
    public void onBackPressed() {
        // Back first closes whichever side of the sliding menu is open. Only when both sides are
        // closed does it leave the activity, with no exit animation.
        if (slidingMenuLayout.isLeftLayoutVisible())
            slidingMenuLayout.scrollToContentFromLeftMenu();
        else if (slidingMenuLayout.isRightLayoutVisible())
            slidingMenuLayout.scrollToContentFromRightMenu();
        else {
            super.onBackPressed();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onConfirmDialogCompleted(boolean result) {
        /* not implement */
    }

    @Override
    public void onAlertDialogCompleted() {
        // Only one dialog is dismissed per call, and the general alert takes precedence over the
        // network error dialog.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        } else if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
        }
    }

    /**
     * Passes the chosen menu entry to SlidingActivity; for example, menuType 1 and position 3
     * arrive as the extras "menuType"=1 and "menuPosition"=3. The activity then finishes so it is
     * not left underneath.
     */
    public void leftMenuClick(int menuType, int position){

        mFragmentHelper.removeAllBackStack(mFragmentManager);
        Bundle extras = new Bundle();
        extras.putInt("menuType", menuType);
        extras.putInt("menuPosition", position);
        Intent intent = new Intent(NewAdditionBookListActivity.this, SlidingActivity.class);
        intent.putExtras(extras);

        // clear the activities above the target activity
       intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Together with the overridePendingTransition(0, 0) call below, this suppresses the switch
        // animation in both directions.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success the returned fkey, name and date replace the current category, latest becomes
        // "N" and the target page returns to 1. The list fragment is then replaced unconditionally
        // so it reloads for the new category.
        if (resultCode == RESULT_OK) {
            data.getStringExtra("result");
            fkey = data.getStringExtra("fkey");
            name = data.getStringExtra("name");
            date = data.getStringExtra("date");
            latest = "N";
            targetPage = 1;
            mFragmentManager.beginTransaction().replace(R.id.new_addition_book_list_main_pane, new NewAdditionBookListFragment(), "NEW_ADDITION_BOOK_LIST_TAG").commitAllowingStateLoss();
        }
    }
}
