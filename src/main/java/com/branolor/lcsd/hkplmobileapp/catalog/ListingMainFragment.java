/*
 * Hosts the catalogue listing screen as a two-tab page inside a SlidingActivity. onAttach keeps
 * the host activity. onCreateView hides the host's top-bar save button, stores the application
 * object and builds the TabHost, and ListingTabManager then shows NewAdditionCategoryListFragment
 * or UserListFragment as the user picks a tab. Each tab indicator comes from the static
 * createTabView, which reads the colour theme from the static application reference, so that
 * reference must be set before any tab is built. Once the activity is created, the stored language
 * preference is applied to the fragment's resources.
 */
package com.branolor.lcsd.hkplmobileapp.catalog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.ListingTabManager;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;

public class ListingMainFragment extends Fragment implements DialogHelperInterface{
    private static TabHost mTabHost;
    /**
     * Static so that the static createTabView can read the colour theme; onCreateView assigns it
     * before the first tab is built.
     */
    private static HkplMobileGlob mGlobal;
    private ListingTabManager mTabManager;

    // SlidingActivity object
    private SlidingActivity mActivityListener;

    // "save function" button on the top bar
    private ImageView top_bar_save;

    // dialog
    private AlertDialog mNetworkErrorDialog;

    //SharedPreferencesHelper
    private SharedPreferences prefs;
    private SharedPreferencesHelper mPrefsHelper;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Later steps call SlidingActivity methods through this reference, so a host of any
            // other type is rejected here with a new ClassCastException.
            mActivityListener = (SlidingActivity) activity;        // assign for later use
        } catch (ClassCastException e) {
            throw new ClassCastException();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {

        View view = inflater.inflate(R.layout.fragment_listing_main, container, false);

        // Defined and invisible the "save function" button on the top of the page
        top_bar_save =  mActivityListener.findViewById(R.id.top_bar_save);
        // The save button belongs to the host activity's top bar, not to this fragment's layout,
        // so it is looked up through the activity.
        top_bar_save.setVisibility(View.GONE);

        mGlobal = (HkplMobileGlob) mActivityListener.getApplicationContext();

        mTabHost = view.findViewById(android.R.id.tabhost);
        // setup() must run before any tab is added, because this TabHost was found by id rather
        // than supplied by a TabActivity.
        mTabHost.setup();

        mTabManager = new ListingTabManager(mActivityListener, mTabHost, R.id.realtabcontent);


        View tab1View = createTabView(mActivityListener, getString(R.string.listing_new_addition_label));
        // The tag strings identify each tab, and each tab's fragment class is created with no
        // arguments.
        mTabManager.addTab(mTabHost.newTabSpec("newAddition").setIndicator(tab1View),
                NewAdditionCategoryListFragment.class, null);

        View tab3View = createTabView(mActivityListener, getString(R.string.listing_user_list_label));
        mTabManager.addTab(mTabHost.newTabSpec("userList").setIndicator(tab3View),
                UserListFragment.class, null);

        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        try{
            super.onActivityCreated(savedInstanceState);
            mPrefsHelper = new SharedPreferencesHelper();
            // Reads the same "app" preference file and "lang" key as the activity, and uses
            // "zh_TW" when no language has been stored.
            prefs = mActivityListener.getSharedPreferences("app", Context.MODE_PRIVATE);
            // make sure the "login/logout btn" is hidden
            mActivityListener.hideLoginBtn(true);
            String languageCode = prefs.getString("lang", "zh_TW");
            LanguageHelper mLangHelper = new LanguageHelper();
            mLangHelper.switchLanguage(this.getResources(), languageCode);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private static View createTabView(final Context context, final String text) {
        View view = null;
        // Picks the tab item layout by theme code, with "B", "G" and "GRAY" each mapped to their
        // own layout.
        final String currentColor = mGlobal.MA_GetCurrentColor();
        if(currentColor.equals("B")){
            view = LayoutInflater.from(context).inflate(R.layout.custom_tab_item_b, null, false);
        }else if(currentColor.equals("G")){
            view = LayoutInflater.from(context).inflate(R.layout.custom_tab_item, null, false);
        }else if(currentColor.equals("GRAY")){
            view = LayoutInflater.from(context).inflate(R.layout.custom_tab_item_gray, null, false);
        }
        TextView tv = view.findViewById(R.id.tabTitleText);


        // The text size comes from the app-wide static font size and is set in scaled pixels, so
        // the user's system font scale still applies.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, HkplMobileGlob.fontSize);
        tv.setText(text);
        return view;
    }

    @Override
    public void onConfirmDialogCompleted(boolean result) {
        /* not implement */
    }

    @Override
    public void onAlertDialogCompleted() {
        if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
        }
    }
}
