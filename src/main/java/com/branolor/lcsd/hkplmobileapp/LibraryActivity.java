/*
 * Shows a tabbed chooser of libraries grouped by region, with one LibraryFragment per tab added
 * through TabManager. onCreate reads the language from the "app" preferences and reads the title,
 * preselected ids and mode flags from the intent extras. It then builds the tabs and counts how
 * many preselected ids fall in each region, showing that count in the tab label. The OK button and
 * the back icon both return the selection list as the activity result and finish. In landscape a
 * navigation menu fragment also fills the left pane.
 */
package com.branolor.lcsd.hkplmobileapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.Library;
import com.branolor.lcsd.hkplmobileapp.common.LibraryHelper;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TabManager;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class LibraryActivity extends FragmentActivity {

    private boolean isLandscapeMode;
    private FragmentHelper mFragmentHelper;
    private FragmentManager mFragmentManager;
    int sizeOfTab = 4;
    private TabHost mTabHost;
    private TabManager mTabManager;
    Button mOKButton;
    ImageView mBackTextView;
    /**
     * Read from the "listMultiSelectMode" extra and exposed through getIsMultiSelection; stays
     * false when there are no extras.
     */
    private boolean isMultiSelection = false;
    TextView mTitle;
    /**
     * After onCreate this is the same list object as mListSelected, so the list that is returned,
     * saved and handed out by getSelectedLibrary is one instance.
     */
    public ArrayList<String> selectedLibrary;
    private LibraryHelper mLibraryHelper;
    /**
     * Passed into every tab bundle and into every region query, so the tab contents and the counts
     * use the same filter.
     */
    private boolean onlyShowY;
    /**
     * Selects the book dispenser query used for the counts and decides whether the fourth, mobile
     * tab is added.
     */
    private boolean IsAdvSearch = false;
    private String lang;
    /**
     * Static so that the static createTabView can read the current colour; it is assigned in
     * onCreate before any tab view is created.
     */
    private static HkplMobileGlob mGlobal;
    private ScreenHelper mScreenHelper;
    private SharedPreferences mPrefs;
    private SharedPreferencesHelper mPrefsHelper;

    private ArrayList<String> mListSelected;

    private RelativeLayout top_bar_manage_account_default_library;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mPrefsHelper = new SharedPreferencesHelper();
        mPrefs = getSharedPreferences("app", Context.MODE_PRIVATE);
        // Falls back to "zh_TW" when no language was stored; the same value goes into each tab
        // bundle and each region query.
        lang = mPrefs.getString("lang", "zh_TW");

        mGlobal = (HkplMobileGlob) getApplication();
        // The language is switched before setContentView and before any getString call, so the
        // layout and the tab labels are loaded after the switch.
        new LanguageHelper().switchLanguage(getResources(), lang);

        setContentView(R.layout.activity_library);

        mScreenHelper = new ScreenHelper();
        mScreenHelper.checkOrientation(this);
        // isLandscapeMode is only ever set here, so portrait leaves it false.
        if (mScreenHelper.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE)
            isLandscapeMode = true;

        mFragmentManager = getSupportFragmentManager();
        mFragmentHelper = new FragmentHelper();
        if (isLandscapeMode) {
            // The back stack is cleared before the menu fragment replaces the left pane, so the
            // pane holds only the menu under the tag "NAVIGATION_MENU_TAG".
            mFragmentHelper.removeAllBackStack(mFragmentManager);
            mFragmentManager.beginTransaction().replace(R.id.library_leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG").commit();
        }

        Bundle extras = getIntent().getExtras();
        mListSelected = new ArrayList<String>();
        mTitle = (TextView) findViewById(R.id.top_bar_manage_account_default_library_title);
        // With extras present, "libActivityTitle" must exist because equals is called on it; an
        // empty title keeps the title from the layout.
        if (extras != null) {

            String libActivityTitle = extras.getString("libActivityTitle");
            if (!libActivityTitle.equals(""))
                mTitle.setText(libActivityTitle);
            mListSelected = extras.getStringArrayList("listSelected");
            isMultiSelection = extras.getBoolean("listMultiSelectMode");
            onlyShowY = extras.getBoolean("onlyShowY");
            IsAdvSearch = extras.getBoolean("IsAdvSearch");
        }


        // A restored "selected" list takes precedence over the intent's list, so selections made
        // before recreation are kept.
        if (savedInstanceState != null) {
            mListSelected = savedInstanceState.getStringArrayList("selected");
        }

        mOKButton = (Button) findViewById(R.id.manage_account_default_library_ok);
        mBackTextView = (ImageView) findViewById(R.id.top_bar_manage_account_default_library_back);

        // The content description follows CURRENT_LANG in SysParams, defaulting to "en", and not
        // the preference language read above.
        if("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG","en")))
        	mBackTextView.setContentDescription("返回");
        else
        	mBackTextView.setContentDescription("back");


        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() has to run before tabs are added, because this TabHost is not hosted by a
        // TabActivity.
        mTabHost.setup();

        top_bar_manage_account_default_library = (RelativeLayout) findViewById(R.id.top_bar_manage_account_default_library);
        SetColorTemplate();

        mLibraryHelper = new LibraryHelper();
        selectedLibrary = new ArrayList<String>();
        selectedLibrary = mListSelected;
        mTabManager = new TabManager(this, mTabHost, R.id.realtabcontent);

        if (savedInstanceState != null) {
            int tabIndex = savedInstanceState.getInt("current");
            // The index is the one stored under "current" in onSaveInstanceState.
            mTabHost.setCurrentTab(tabIndex);

        }

        // Fragments receive this flag as an int under "IsAdvSearch"; the mobile tab bundle does
        // not include it.
        int isAdvSearch = IsAdvSearch ? 1 : 0;

        //HK Library
        Bundle bundle0 = new Bundle();
        // Each tab bundle holds a region code, a tabId equal to the tab's position, the filter,
        // the language and the shared selected list.
        bundle0.putString("lib", "hk");
        bundle0.putInt("tabId", 0);
        bundle0.putBoolean("onlyShowY", onlyShowY);
        bundle0.putString("lang", lang);
        bundle0.putStringArrayList("listSelected", mListSelected);
        bundle0.putInt("IsAdvSearch", isAdvSearch);

        View hkView = createTabView(this, getString(R.string.library_hk_label));
        // The localized label doubles as the tab tag.
        mTabManager.addTab(mTabHost.newTabSpec(getString(R.string.library_hk_label)).setIndicator(hkView), LibraryFragment.class, bundle0);


        //KLN Library
        Bundle bundle1 = new Bundle();
        bundle1.putString("lib", "kln");
        bundle1.putInt("tabId", 1);
        bundle1.putString("lang", lang);
        bundle1.putBoolean("onlyShowY", onlyShowY);
        bundle1.putStringArrayList("listSelected", mListSelected);
        bundle1.putInt("IsAdvSearch", isAdvSearch);

        View klnView = createTabView(this, getString(R.string.library_kln_label));
        mTabManager.addTab(mTabHost.newTabSpec(getString(R.string.library_kln_label)).setIndicator(klnView), LibraryFragment.class, bundle1);

        //NT Library
        Bundle bundle2 = new Bundle();
        bundle2.putString("lib", "nt");
        bundle2.putInt("tabId", 2);
        bundle2.putString("lang", lang);
        bundle2.putBoolean("onlyShowY", onlyShowY);
        bundle2.putStringArrayList("listSelected", mListSelected);
        bundle2.putInt("IsAdvSearch", isAdvSearch);

        View ntView = createTabView(this, getString(R.string.library_nt_label));
        mTabManager.addTab(mTabHost.newTabSpec(getString(R.string.library_nt_label)).setIndicator(ntView), LibraryFragment.class, bundle2);


        int libraryLength0, libraryLength1, libraryLength2;

        HkplMobileGlob global = (HkplMobileGlob) getApplication();
        // Normal mode counts pickup dispensers and adds a mobile tab, giving four tabs. Advanced
        // search counts getBookDispenserInRegion results and keeps three tabs.
        if (!IsAdvSearch) {
            List<Library> list0 = global.libraryInformationXmlResponse.getLibraryInRegion("HKIR", lang, onlyShowY);
            List<Library> list1 = global.libraryInformationXmlResponse.getLibraryInRegion("KR", lang, onlyShowY);
            List<Library> list2 = global.libraryInformationXmlResponse.getLibraryInRegion("NTR", lang, onlyShowY);

            List<Library> bookDispenserIO0 = global.libraryInformationXmlResponse.getBookDispenserPickupInRegion("HKIR", lang, onlyShowY);
            List<Library> bookDispenserIO1 = global.libraryInformationXmlResponse.getBookDispenserPickupInRegion("KR", lang, onlyShowY);
            List<Library> bookDispenserIO2 = global.libraryInformationXmlResponse.getBookDispenserPickupInRegion("NTR", lang, onlyShowY);

            // Inserting each dispenser at index 0 places dispensers ahead of libraries in reverse
            // order: dispensers [A, B] with libraries [L] give [B, A, L]. Order does not affect
            // the count that follows.
            if (bookDispenserIO0 != null)
                for (Library lib : bookDispenserIO0)
                    list0.add(0, lib);

            if (bookDispenserIO1 != null)
                for (Library lib : bookDispenserIO1)
                    list1.add(0, lib);

            if (bookDispenserIO2 != null)
                for (Library lib : bookDispenserIO2)
                    list2.add(0, lib);

            // For example, selected ids [a, b, x] against region ids [a, b, c] give 2, so the tab
            // reads "<label> (2)".
            libraryLength0 = initCountNum(mListSelected, mLibraryHelper.getIdFromLibrary(list0));
            libraryLength1 = initCountNum(mListSelected, mLibraryHelper.getIdFromLibrary(list1));
            libraryLength2 = initCountNum(mListSelected, mLibraryHelper.getIdFromLibrary(list2));

            // The indexes must match the order of the addTab calls, since setTabLabel finds the
            // tab widget child by position.
            setTabLabel(0, libraryLength0);
            setTabLabel(1, libraryLength1);
            setTabLabel(2, libraryLength2);

            //Mobile Library
            Bundle bundle3 = new Bundle();
            bundle3.putString("lib", "mobile");
            bundle3.putInt("tabId", 3);
            bundle3.putString("lang", lang);
            bundle3.putBoolean("onlyShowY", onlyShowY);
            bundle3.putStringArrayList("listSelected", mListSelected);

            View mobileView = createTabView(this, getString(R.string.library_mobile_label));
            // Added after labels 0 to 2 are set, so this tab's widget child exists only from this
            // point, just before setTabLabel(3, ...) runs.
            mTabManager.addTab(mTabHost.newTabSpec(getString(R.string.library_mobile_label)).setIndicator(mobileView), LibraryFragment.class, bundle3);

            List<Library> list3 = global.libraryInformationXmlResponse.getPickupMobileLibraryInRegion("MOBILE", lang, onlyShowY);
            int libraryLength3;
            libraryLength3 = initCountNum(mListSelected, mLibraryHelper.getIdFromLibrary(list3));

            setTabLabel(3, libraryLength3);
        } else {


            List<Library> list0 = global.libraryInformationXmlResponse.getLibraryInRegion("HKIR", lang, onlyShowY);
            List<Library> list1 = global.libraryInformationXmlResponse.getLibraryInRegion("KR", lang, onlyShowY);
            List<Library> list2 = global.libraryInformationXmlResponse.getLibraryInRegion("NTR", lang, onlyShowY);

            List<Library> bookDispenserIO0 = global.libraryInformationXmlResponse.getBookDispenserInRegion("HKIR", lang, onlyShowY);
            List<Library> bookDispenserIO1 = global.libraryInformationXmlResponse.getBookDispenserInRegion("KR", lang, onlyShowY);
            List<Library> bookDispenserIO2 = global.libraryInformationXmlResponse.getBookDispenserInRegion("NTR", lang, onlyShowY);

            if (bookDispenserIO0 != null)
                for (Library lib : bookDispenserIO0)
                    list0.add(0, lib);

            if (bookDispenserIO1 != null)
                for (Library lib : bookDispenserIO1)
                    list1.add(0, lib);

            if (bookDispenserIO2 != null)
                for (Library lib : bookDispenserIO2)
                    list2.add(0, lib);

            libraryLength0 = initCountNum(mListSelected, mLibraryHelper.getIdFromLibrary(list0));
            libraryLength1 = initCountNum(mListSelected, mLibraryHelper.getIdFromLibrary(list1));
            libraryLength2 = initCountNum(mListSelected, mLibraryHelper.getIdFromLibrary(list2));

            setTabLabel(0, libraryLength0);
            setTabLabel(1, libraryLength1);
            setTabLabel(2, libraryLength2);

        }


        // OK and back both take the same path, so leaving by either one returns the current
        // selection with RESULT_OK.
        mOKButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitSelectedLibrary();
            }
        });

        mBackTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitSelectedLibrary();
            }
        });

        updateFontSize();

    }


    private void updateFontSize() {
        // Fonts are changed only when the global size offset is non-zero; otherwise the layout
        // sizes are kept.
        if (mGlobal.fontSizeDiff != 0) {
            DisplayUtil display = new DisplayUtil(this);
            display.changeFontSize(mTitle);
            display.changeFontSize(mOKButton);
        }

    }

    /**
     * Inflates the tab layout that matches the current colour code ("B", "G" or "GRAY") and sets
     * the label text. The text size is then set to the mid custom font dimension converted to dp.
     */
    private static View createTabView(Context ctx, String label) {
        View view = null;
        String SelectedColor = mGlobal.MA_GetCurrentColor();
        if (SelectedColor.equals("B")) {
            view = LayoutInflater.from(ctx).inflate(R.layout.custom_tab_item_b, null, false);
        } else if (SelectedColor.equals("G")) {
            view = LayoutInflater.from(ctx).inflate(R.layout.custom_tab_item, null, false);
        } else if (SelectedColor.equals("GRAY")) {
            view = LayoutInflater.from(ctx).inflate(R.layout.custom_tab_item_gray, null, false);
        }

        TextView tv = (TextView) view.findViewById(R.id.tabTitleText);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
        tv.setText(label);


        // Despite its name, this holds the display density. Dividing the pixel dimension by it
        // gives dp; for example, 36 px at density 2.0 becomes 18 dp.
        float fontSize = ctx.getResources().getDisplayMetrics().density;
        int default_font = (int) ctx.getResources().getDimension(R.dimen.cust_font_size_mid);

        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, default_font / fontSize);
        return view;
    }

    public ArrayList<String> getSelectedLibrary() {
        return selectedLibrary;
    }

    public boolean getIsMultiSelection() {
        return isMultiSelection;
    }

    /**
     * Counts entries of fromLibrary that appear in selectedLib, so each duplicate id is counted
     * again. An empty array gives 0, and every contains call scans the whole list.
     */
    public int initCountNum(ArrayList<String> selectedLib, String[] fromLibrary) {
        int libraryLength = 0;
        for (int i = 0; i < fromLibrary.length; i++) {
            if (selectedLib.contains(fromLibrary[i])) {
                libraryLength += 1;
            }
        }
        return libraryLength;
    }

    /**
     * Maps indexes 0 to 3 to their region labels and appends " (n)" only when n > 0. Any other
     * index leaves the label empty. The text changes only if the child view holds a tabTitleText
     * view.
     */
    public void setTabLabel(int index, int numOfSelection) {

        View view = mTabHost.getTabWidget().getChildAt(index);
        TextView tx = (TextView) view.findViewById(R.id.tabTitleText);

        String tabLabel = "";

        if (index == 0)
            tabLabel = getString(R.string.library_hk_label);
        else if (index == 1)
            tabLabel = getString(R.string.library_kln_label);
        else if (index == 2)
            tabLabel = getString(R.string.library_nt_label);
        else if (index == 3)
            tabLabel = getString(R.string.library_mobile_label);

        if (numOfSelection > 0)
            tabLabel += " (" + numOfSelection + ")";

        if (tx != null) {
            tx.setText(tabLabel);
        }
    }

    @Override
    public void onDestroy() {
        // Fields are cleared before super.onDestroy so this activity stops referring to the views,
        // the tab manager and the lists.
        mTabHost = null;
        mTabManager = null;

        mOKButton = null;
        mBackTextView = null;
        mTitle = null;
        selectedLibrary = null;
        mLibraryHelper = null;
        mListSelected = null;
        super.onDestroy();

    }

    public void submitSelectedLibrary() {
        Bundle locationBundle = new Bundle();
        Intent data = new Intent();
        //This is to return the list of selected library only
        locationBundle.putStringArrayList("libId", selectedLibrary);

        data.putExtras(locationBundle);
        setResult(RESULT_OK, data);

        finish();
        // Called right after finish so that the closing has no transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both keys are read back in onCreate: "selected" replaces the intent's list, and
        // "current" restores the tab.
        outState.putStringArrayList("selected", selectedLibrary);
        outState.putInt("current", mTabHost.getCurrentTab());
    }

    public void SetColorTemplate() {
        // Applies the app's template colour to the top bar; onCreate runs this after looking up
        // the bar and before any tab is added.
        mGlobal.MA_GetTemplateColor(top_bar_manage_account_default_library, true, false, "N");
    }
}
