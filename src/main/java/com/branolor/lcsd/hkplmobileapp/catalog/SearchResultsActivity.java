/*
 * Hosts a catalog search results screen: a results list fragment in the main pane, a navigation
 * menu fragment placed according to orientation, and a filter panel in a sliding right-side menu.
 * Search input arrives as intent extras and is kept in fields that public getters expose. Each
 * filter button opens ListSelectionActivity for a result. onActivityResult stores the returned
 * selection in a ListSelectionItem, relabels the button and raises a change flag, and the Done
 * button then resets paging and rebuilds the list fragment. Paging, selections and the flag
 * survive recreation through onSaveInstanceState and the restore branch of onCreate, which share
 * the same bundle keys.
 */
package com.branolor.lcsd.hkplmobileapp.catalog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.ListSelectionActivity;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.ListSelectionItem;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SearchResultsListFilterItem;
import com.branolor.lcsd.hkplmobileapp.common.SearchResultsListSortItem;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.SlidingMenu;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;

import java.util.ArrayList;

/**
 * Activity that owns the search and filter state for the results list and receives DialogHelper
 * callbacks. Fragments are swapped in through FragmentActivity's support fragment manager.
 */
public class SearchResultsActivity extends FragmentActivity implements DialogHelperInterface {

    // List selection request code
    private static final int REQ_FILTER_SORTING = 100;
    /**
     * Together with REQ_FILTER_SORTING above, these request codes are passed to
     * startActivityForResult by showFilterList. Each filter has its own distinct value so
     * onActivityResult can tell which holder and button a returned selection belongs to. A new
     * filter needs a new unique code and a matching case.
     */
    private static final int REQ_FILTER_PUBLICATION_YEAR = 200;
    private static final int REQ_FILTER_LANGUAGE = 300;
    private static final int REQ_FILTER_PLACE_OF_PUBLICATION = 400;
    private static final int REQ_FILTER_FORMAT = 500;
    private static final int REQ_FILTER_LIBRARY = 600;
    private static final int REQ_FILTER_ITEM_CLASS = 700;

    // SharedPreferences
    private SharedPreferencesHelper mPrefsHelper;
    /**
     * App-private preferences file named "app". onCreate reads the saved UI language from it.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * Support fragment manager used for every transaction here: the navigation menu, the results
     * list, and clearing the back stack.
     */
    private FragmentManager mFragmentManager;
    private FragmentHelper mFragmentHelper;
    private NetworkHelper mNetworkHelper;
    private ScreenHelper mScreenHelper;
    private DisplayUtil displayUtil;
    private DialogHelper mDialogHelper;
    private TimeHelper mTimeHelper;

    /**
     * Captured once in onCreate. It decides which container receives the navigation menu fragment.
     */
    private boolean isLandscapeMode;

    /**
     * Done button on the filter panel's top bar. Each of the other TextViews opens a filter list
     * and shows the current choice as its text.
     */
    private TextView mSearchResultsFilterDoneBtn;
    private TextView mSearchResultsFilterSortingBtn;
    private TextView mSearchResultsFilterPublicationYearBtn;
    private TextView mSearchResultsFilterLanguageBtn;
    private TextView mSearchResultsFilterPlaceOfPublicationBtn;
    private TextView mSearchResultsFilterFormatBtn;
    private TextView mSearchResultsFilterLibraryBtn;
    private TextView mSearchResultsFilterItemClassBtn;

    /**
     * One holder per filter. Its titles and values fill the list shown in ListSelectionActivity,
     * and its selected list holds the values picked there. setSortListString and
     * setFilterListString load titles and values; onActivityResult and the state restore set the
     * selection.
     */
    private ListSelectionItem mSearchResultsFilterSorting;
    private ListSelectionItem mSearchResultsFilterPublicationYear;
    private ListSelectionItem mSearchResultsFilterLanguage;
    private ListSelectionItem mSearchResultsFilterPlaceOfPublication;
    private ListSelectionItem mSearchResultsFilterFormat;
    private ListSelectionItem mSearchResultsFilterLibrary;
    private ListSelectionItem mSearchResultsFilterItemClass;

    /**
     * searchMethod is overwritten on restore and by the Done button when filters changed.
     */
    private String inputKeyword;
    private String searchMethod;
    /**
     * Both paging fields are set to 1 on a fresh start and again when Done applies changed
     * filters. Both are saved across recreation.
     */
    private int targetPage;
    private int currentListPage;

    /**
     * Advanced search selections copied from the intent extras. Each stays null when the launching
     * intent did not carry that list.
     */
    private ArrayList<String> advSearchMatchList;
    private ArrayList<String> advSearchFieldList;
    private ArrayList<String> advSearchFormatList;
    private ArrayList<String> advSearchLibraryList;
    private ArrayList<String> advSearchCollectionList;
    private ArrayList<String> advSearchItemClassList;
    /**
     * Starts empty in onCreate and is saved and restored under "remove". The getter hands out this
     * live list, so changes made through it are what gets saved.
     */
    private ArrayList<String> mSearchResultsFilterRemoveTerm;
    /**
     * Starts empty, is replaced by the "customSearchLink" extra if that extra is present, and is
     * replaced again by the saved "customLinks" list on restore.
     */
    private ArrayList<String> mSearchResultsCustomLinks;

    /**
     * Starts as an empty string, is set through setCurrentResultUrl, and is saved and restored
     * under "currentResultUrl".
     */
    private String currentResultUrl;

    /**
     * Both dialogs are kept in fields so dismissDialog and onAlertDialogCompleted can close
     * whichever one is showing.
     */
    private AlertDialog mAlertDialog;
    private AlertDialog mNetworkErrorDialog;

    /**
     * Sliding container holding the left navigation menu, the main content and the right filter
     * panel. onBackPressed and the back and Done buttons scroll it back to the content.
     */
    private SlidingMenu slidingMenuLayout;
    private RelativeLayout mMainLayout;
    private RelativeLayout top_bar_search_results_filter_layout;
    private ImageView mFilterBtn;

    private SearchResultsListFragment searchResultsListFragment;

    /**
     * Becomes true once any filter returns a selection with RESULT_OK, and stays true until Done
     * applies it. It decides whether Done reloads the list or only closes the panel. It is saved
     * under "updated".
     */
    private Boolean isREQ_FILTER_Updated = false;

    /**
     * Application object cast to HkplMobileGlob. It holds the last active time, the font size
     * offset and the template colour helper used below.
     */
    private HkplMobileGlob mGlobal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The language is switched before the layout is inflated. Views are
        // found before SetColorTemplate and the listeners use them. Saved state is restored before
        // refreshSearchResults decides whether to build a new list fragment.
        super.onCreate(savedInstanceState);

        // Defaults that keep these strings non-null when the extras or the saved state omit them.
        inputKeyword = "";
        searchMethod = "";
        currentResultUrl = "";

        // Get default shared preferences current app language and switch
        mPrefsHelper = new SharedPreferencesHelper();
        prefs = getSharedPreferences("app", Context.MODE_PRIVATE);
        editor = prefs.edit();

        // Falls back to "zh_TW" when no language has been saved. Because the switch runs before
        // setContentView, the layout is inflated after the resource language has changed.
        String lang = prefs.getString("lang", "zh_TW");
        LanguageHelper lh = new LanguageHelper();
        lh.switchLanguage(getResources(), lang);

        // Get the layout
        setContentView(R.layout.activity_search_results);

        // Get sliding menu layout
        slidingMenuLayout = findViewById(R.id.sliding_menu_layout);

        mScreenHelper = new ScreenHelper();
        mScreenHelper.checkOrientation(this);
        // Only ORIENTATION_LANDSCAPE sets landscape mode; any other reported orientation is
        // treated as portrait.
        if (mScreenHelper.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscapeMode = true;
        } else {
            isLandscapeMode = false;
        }

        mFragmentManager = getSupportFragmentManager();
        mFragmentHelper = new FragmentHelper();
        mNetworkHelper = new NetworkHelper();

        // Landscape puts the navigation menu in its own left pane after clearing the back stack.
        // Portrait puts it in the sliding menu's left container and commits with state loss
        // allowed, so that commit does not throw if state has already been saved.
        if (isLandscapeMode) {
            mFragmentHelper.removeAllBackStack(mFragmentManager);
            mFragmentManager.beginTransaction().replace(R.id.search_results_leftpane, new NavigationMenuFragment(),
                    "NAVIGATION_MENU_TAG").commit();
        } else {
            mFragmentManager.beginTransaction().replace(R.id.left_menu, new NavigationMenuFragment(),
                    "NAVIGATION_MENU_TAG").commitAllowingStateLoss();
        }

        // Get the intent and extra data
        Bundle extras = getIntent().getExtras();

        // Each extra is copied only when present, so an absent key keeps the default set above.
        if (extras.getString("keyword") != null) {
            inputKeyword = extras.getString("keyword");
        }

        if (extras.getString("method") != null) {
            searchMethod = extras.getString("method");
        }

        if (extras.getString("page") != null) {
            targetPage = extras.getInt("page");
        }

        // Given an empty list first so the field is non-null when the extra is absent.
        mSearchResultsCustomLinks = new ArrayList<>();
        if (extras.getStringArrayList("customSearchLink") != null) {
            mSearchResultsCustomLinks = extras.getStringArrayList("customSearchLink");
        }

        mMainLayout = findViewById(R.id.search_results_list_main_pane);
        top_bar_search_results_filter_layout = findViewById(R.id.top_bar_search_results_filter_layout);

        // Get global variable
        mGlobal = (HkplMobileGlob) getApplicationContext();
        // Assigned before SetColorTemplate, which calls into the global object.
        mTimeHelper = new TimeHelper();
        mDialogHelper = new DialogHelper(this);

        // Runs after top_bar_search_results_filter_layout is looked up, since that is the view
        // being coloured.
        SetColorTemplate();

        // The advanced-search lists have no empty fallback, unlike the custom links, so an absent
        // extra leaves the field null.
        if (extras.getStringArrayList("selectedSearchMatchList") != null) {
            advSearchMatchList = extras.getStringArrayList("selectedSearchMatchList");
        }

        if (extras.getStringArrayList("selectedSearchFieldList") != null) {
            advSearchFieldList = extras.getStringArrayList("selectedSearchFieldList");
        }

        if (extras.getStringArrayList("selectedSearchFormatList") != null) {
            advSearchFormatList = extras.getStringArrayList("selectedSearchFormatList");
        }

        if (extras.getStringArrayList("selectedSearchLibraryList") != null) {
            advSearchLibraryList = extras.getStringArrayList("selectedSearchLibraryList");
        }

        if (extras.getStringArrayList("selectedSearchCollectionList") != null) {
            advSearchCollectionList = extras.getStringArrayList("selectedSearchCollectionList");
        }

        if (extras.getStringArrayList("selectedSearchItemClassList") != null) {
            advSearchItemClassList = extras.getStringArrayList("selectedSearchItemClassList");
        }

        // Buttons
        mSearchResultsFilterDoneBtn = findViewById(R.id.top_bar_search_results_filter_done_btn);
        mSearchResultsFilterSortingBtn = findViewById(R.id.search_results_filter_sorting_btn);
        mSearchResultsFilterPublicationYearBtn = findViewById(R.id.search_results_filter_publication_year_btn);
        mSearchResultsFilterLanguageBtn = findViewById(R.id.search_results_filter_language_btn);
        mSearchResultsFilterPlaceOfPublicationBtn = findViewById(R.id.search_results_filter_place_of_publication_btn);
        mSearchResultsFilterFormatBtn = findViewById(R.id.search_results_filter_format_btn);
        mSearchResultsFilterLibraryBtn = findViewById(R.id.search_results_filter_library_btn);
        mSearchResultsFilterItemClassBtn = findViewById(R.id.search_results_filter_item_class_btn);

        // Fresh, empty holders. On restore they are filled from the bundle; otherwise their titles
        // and values come later from setSortListString and setFilterListString.
        mSearchResultsFilterSorting = new ListSelectionItem();
        mSearchResultsFilterPublicationYear = new ListSelectionItem();
        mSearchResultsFilterLanguage = new ListSelectionItem();
        mSearchResultsFilterPlaceOfPublication = new ListSelectionItem();
        mSearchResultsFilterFormat = new ListSelectionItem();
        mSearchResultsFilterLibrary = new ListSelectionItem();
        mSearchResultsFilterItemClass = new ListSelectionItem();

        // Empty on a fresh start; replaced by the saved list on restore.
        mSearchResultsFilterRemoveTerm = new ArrayList<String>();

        mFilterBtn = findViewById(R.id.top_bar_search_results_filter_back);

        // Reads the language from SysParams, not from the "lang" preference read above. Only
        // "zh_TW" gets the Chinese description; any other value, including the default "en", gets
        // English.
        String localizedLang = SysParams.getInstance().getString("CURRENT_LANG", "en");
        if ("zh_TW".equals(localizedLang)) {
            mFilterBtn.setContentDescription("返回");
        } else {
            mFilterBtn.setContentDescription("back");
        }

        // Restore saved state
        if (savedInstanceState != null) {
            // Restore path after recreation. These bundle keys must match those written in
            // onSaveInstanceState. inputKeyword is not restored here; it is reread from the intent
            // extras above.
            searchMethod = savedInstanceState.getString("method");
            targetPage = savedInstanceState.getInt("targetPage");
            currentListPage = savedInstanceState.getInt("currentListPage");
            currentResultUrl = savedInstanceState.getString("currentResultUrl");

            mSearchResultsFilterRemoveTerm = savedInstanceState.getStringArrayList("remove");
            mSearchResultsCustomLinks = savedInstanceState.getStringArrayList("customLinks");

            // For each filter, titles, values and selection come back from three parallel bundle
            // keys.
            mSearchResultsFilterSorting.setTitle(savedInstanceState.getStringArray("sortTitle"));
            mSearchResultsFilterSorting.setValue(savedInstanceState.getStringArray("sortValue"));
            mSearchResultsFilterSorting.setSelectedList(savedInstanceState.getStringArrayList("sortList"));

            // Sorting is single-select, so only the one-choice label applies. An empty selection
            // leaves the button text as inflated.
            if (mSearchResultsFilterSorting.getSelectedList().size() > 0) {
                mSearchResultsFilterSortingBtn.setText(" \n" + mSearchResultsFilterSorting.getNameFromValue(0));
            }

            mSearchResultsFilterPublicationYear.setTitle(savedInstanceState.getStringArray("pyTitle"));
            mSearchResultsFilterPublicationYear.setValue(savedInstanceState.getStringArray("pyValue"));
            mSearchResultsFilterPublicationYear.setSelectedList(savedInstanceState.getStringArrayList("pyList"));

            // Same labelling rule as onActivityResult: more than one pick shows the shared
            // multiple label, and exactly one shows its name via getNameFromValue(0). None leaves
            // the text untouched. For example, a selected list of 3 entries gives a space, a line
            // break, then the multiple label.
            if (mSearchResultsFilterPublicationYear.getSelectedList().size() > 1) {
                mSearchResultsFilterPublicationYearBtn.setText(" \n" + getString(R.string.adv_search_multiple_label));
            } else if (mSearchResultsFilterPublicationYear.getSelectedList().size() > 0) {
                mSearchResultsFilterPublicationYearBtn
                        .setText(" \n" + mSearchResultsFilterPublicationYear.getNameFromValue(0));
            }

            mSearchResultsFilterLanguage.setTitle(savedInstanceState.getStringArray("langTitle"));
            mSearchResultsFilterLanguage.setValue(savedInstanceState.getStringArray("langValue"));
            mSearchResultsFilterLanguage.setSelectedList(savedInstanceState.getStringArrayList("langList"));

            if (mSearchResultsFilterLanguage.getSelectedList().size() > 1) {
                mSearchResultsFilterLanguageBtn.setText(" \n" + getString(R.string.adv_search_multiple_label));
            } else if (mSearchResultsFilterLanguage.getSelectedList().size() > 0) {
                mSearchResultsFilterLanguageBtn.setText(" \n" + mSearchResultsFilterLanguage.getNameFromValue(0));
            }

            mSearchResultsFilterPlaceOfPublication.setTitle(savedInstanceState.getStringArray("popTitle"));
            mSearchResultsFilterPlaceOfPublication.setValue(savedInstanceState.getStringArray("popValue"));
            mSearchResultsFilterPlaceOfPublication.setSelectedList(savedInstanceState.getStringArrayList("popList"));

            if (mSearchResultsFilterPlaceOfPublication.getSelectedList().size() > 1) {
                mSearchResultsFilterPlaceOfPublicationBtn.setText(" \n" + getString(R.string.adv_search_multiple_label));
            } else if (mSearchResultsFilterPlaceOfPublication.getSelectedList().size() > 0) {
                mSearchResultsFilterPlaceOfPublicationBtn
                        .setText(" \n" + mSearchResultsFilterPlaceOfPublication.getNameFromValue(0));
            }

            mSearchResultsFilterFormat.setTitle(savedInstanceState.getStringArray("formatTitle"));
            mSearchResultsFilterFormat.setValue(savedInstanceState.getStringArray("formatValue"));
            mSearchResultsFilterFormat.setSelectedList(savedInstanceState.getStringArrayList("formatList"));

            if (mSearchResultsFilterFormat.getSelectedList().size() > 1) {
                mSearchResultsFilterFormatBtn.setText(" \n" + getString(R.string.adv_search_multiple_label));
            } else if (mSearchResultsFilterFormat.getSelectedList().size() > 0) {
                mSearchResultsFilterFormatBtn.setText(" \n" + mSearchResultsFilterFormat.getNameFromValue(0));
            }

            // Library restores its values before its titles; the order does not affect the result
            // because each is a separate setter.
            mSearchResultsFilterLibrary.setValue(savedInstanceState.getStringArray("libValue"));
            mSearchResultsFilterLibrary.setTitle(savedInstanceState.getStringArray("libTitle"));
            mSearchResultsFilterLibrary.setSelectedList(savedInstanceState.getStringArrayList("libList"));

            if (mSearchResultsFilterLibrary.getSelectedList().size() > 1) {
                mSearchResultsFilterLibraryBtn.setText(" \n" + getString(R.string.adv_search_multiple_label));
            } else if (mSearchResultsFilterLibrary.getSelectedList().size() > 0) {
                mSearchResultsFilterLibraryBtn.setText(" \n" + mSearchResultsFilterLibrary.getNameFromValue(0));
            }

            mSearchResultsFilterItemClass.setTitle(savedInstanceState.getStringArray("icTitle"));
            mSearchResultsFilterItemClass.setValue(savedInstanceState.getStringArray("icValue"));
            mSearchResultsFilterItemClass.setSelectedList(savedInstanceState.getStringArrayList("icList"));

            if (mSearchResultsFilterItemClass.getSelectedList().size() > 1) {
                mSearchResultsFilterItemClassBtn.setText(" \n" + getString(R.string.adv_search_multiple_label));
            } else if (mSearchResultsFilterItemClass.getSelectedList().size() > 0) {
                mSearchResultsFilterItemClassBtn.setText(" \n" + mSearchResultsFilterItemClass.getNameFromValue(0));
            }

            // Restoring the flag keeps unapplied filter changes pending, so a Done press after
            // rotation still reloads the list.
            isREQ_FILTER_Updated = savedInstanceState.getBoolean("updated");

        } else {
            // Fresh start: both paging fields begin at 1, which also replaces any targetPage read
            // from the extras above.
            targetPage = 1;
            currentListPage = 1;
        }

        // Go to search results list
        if (savedInstanceState == null) {
            // true forces a new list fragment. false keeps the one the fragment manager restored
            // under SEARCH_RESULTS_LIST_TAG and creates one only if it is missing.
            refreshSearchResults(true);
        } else {
            refreshSearchResults(false);
        }

        mFilterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel's back arrow closes the right menu without applying anything.
                // isREQ_FILTER_Updated stays set for the next Done.
                slidingMenuLayout.scrollToContentFromRightMenu();
            }
        });

        mSearchResultsFilterDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection, Done only shows a one-button alert and leaves the flag and
                // the panel as they are.
                if (mNetworkHelper.isNetworkConnected(SearchResultsActivity.this)) {
                    // Go to search results list
                    if (isREQ_FILTER_Updated) {
                        // Changed filters restart paging at 1, switch searchMethod to the filter
                        // search string and replace the list fragment. The flag is cleared only
                        // after refreshSearchResults has been called.
                        setTargetPage(1);
                        setCurrentListPage(1);
                        slidingMenuLayout.scrollToContentFromRightMenu();
                        searchMethod = getString(R.string.search_method_filter_search);

                        refreshSearchResults(true);
                        isREQ_FILTER_Updated = false;
                    } else {
                        // No filter changed since the last apply, so the panel just closes and the
                        // list is not reloaded.
                        slidingMenuLayout.scrollToContentFromRightMenu();
                    }
                } else {
                    mNetworkErrorDialog = mDialogHelper.alertDialog(SearchResultsActivity.this,
                            getString(R.string.msg_no_connection_label),
                            getString(R.string.button_ok_label));
                    mNetworkErrorDialog.show();
                }
            }
        });

        mSearchResultsFilterSortingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sorting and most filters open single-select lists. Only the library button
                // passes multiSelectMode as true.
                showFilterList(getString(R.string.search_results_filter_sorting_label),
                        mSearchResultsFilterSorting.getTitle(), mSearchResultsFilterSorting.getValue(),
                        mSearchResultsFilterSorting.getSelectedList(),
                        false, REQ_FILTER_SORTING);
            }
        });

        mSearchResultsFilterPublicationYearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterList(getString(R.string.search_results_filter_publication_year_label),
                        mSearchResultsFilterPublicationYear.getTitle(),
                        mSearchResultsFilterPublicationYear.getValue(),
                        mSearchResultsFilterPublicationYear.getSelectedList(),
                        false, REQ_FILTER_PUBLICATION_YEAR);
            }
        });

        mSearchResultsFilterLanguageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterList(getString(R.string.search_results_filter_language_label),
                        mSearchResultsFilterLanguage.getTitle(), mSearchResultsFilterLanguage.getValue(),
                        mSearchResultsFilterLanguage.getSelectedList(),
                        false, REQ_FILTER_LANGUAGE);
            }
        });

        mSearchResultsFilterPlaceOfPublicationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterList(getString(R.string.search_results_filter_place_of_publication_label),
                        mSearchResultsFilterPlaceOfPublication.getTitle(),
                        mSearchResultsFilterPlaceOfPublication.getValue(),
                        mSearchResultsFilterPlaceOfPublication.getSelectedList(),
                        false, REQ_FILTER_PLACE_OF_PUBLICATION);
            }
        });

        mSearchResultsFilterFormatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterList(getString(R.string.search_results_filter_format_label),
                        mSearchResultsFilterFormat.getTitle(), mSearchResultsFilterFormat.getValue(),
                        mSearchResultsFilterFormat.getSelectedList(),
                        false, REQ_FILTER_FORMAT);
            }
        });

        mSearchResultsFilterLibraryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only filter opened in multi-select mode, so its result can hold several
                // values.
                showFilterList(getString(R.string.search_results_filter_library_label),
                        mSearchResultsFilterLibrary.getTitle(), mSearchResultsFilterLibrary.getValue(),
                        mSearchResultsFilterLibrary.getSelectedList(),
                        true, REQ_FILTER_LIBRARY);
            }
        });

        mSearchResultsFilterItemClassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterList(getString(R.string.search_results_filter_item_class_label),
                        mSearchResultsFilterItemClass.getTitle(), mSearchResultsFilterItemClass.getValue(),
                        mSearchResultsFilterItemClass.getSelectedList(),
                        false, REQ_FILTER_ITEM_CLASS);
            }
        });

        // Save last active time
        mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();

        // Called after every button field is assigned, since it resizes those TextViews.
        updateFontSize();
    }

    /**
     * Resizes the filter panel's header labels and buttons through DisplayUtil, but only when the
     * global font size offset is non-zero. With an offset of 0 nothing is touched and displayUtil
     * stays unset.
     */
    private void updateFontSize() {

        if (mGlobal.fontSizeDiff != 0) {
            displayUtil = new DisplayUtil(SearchResultsActivity.this);
            // Headers
            displayUtil.changeFontSize(findViewById(R.id.top_bar_search_results_filter_title));
            displayUtil.changeFontSize(findViewById(R.id.search_results_filter_sorting_label));
            displayUtil.changeFontSize(findViewById(R.id.search_results_filter_publication_year_label));
            displayUtil.changeFontSize(findViewById(R.id.search_results_filter_language_label));
            displayUtil.changeFontSize(findViewById(R.id.search_results_filter_place_of_publication_label));
            displayUtil.changeFontSize(findViewById(R.id.search_results_filter_format_label));
            displayUtil.changeFontSize(findViewById(R.id.search_results_filter_library_label));
            displayUtil.changeFontSize(findViewById(R.id.search_results_filter_item_class_label));

            // Buttons
            displayUtil.changeFontSize(mSearchResultsFilterDoneBtn);
            displayUtil.changeFontSize(mSearchResultsFilterSortingBtn);
            displayUtil.changeFontSize(mSearchResultsFilterPublicationYearBtn);
            displayUtil.changeFontSize(mSearchResultsFilterLanguageBtn);
            displayUtil.changeFontSize(mSearchResultsFilterPlaceOfPublicationBtn);
            displayUtil.changeFontSize(mSearchResultsFilterFormatBtn);
            displayUtil.changeFontSize(mSearchResultsFilterLibraryBtn);
            displayUtil.changeFontSize(mSearchResultsFilterItemClassBtn);
        }
    }

    /**
     * Opens ListSelectionActivity for one filter. The titles and values arrays are the choices and
     * selectedList is the current pick. Deselecting is always allowed, so a filter can come back
     * empty. The result arrives in onActivityResult under requestCode. The no-animation flag and
     * overridePendingTransition(0, 0) suppress the transition.
     */
    private void showFilterList(String activityTitle, String[] listTitle, String[] listValue,
                                ArrayList<String> selectedList, boolean multiSelectMode, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString("activityTitle", activityTitle);
        bundle.putStringArray("listTitle", listTitle);
        bundle.putStringArray("listValue", listValue);
        bundle.putStringArrayList("listSelected", selectedList);
        bundle.putBoolean("listMultiSelectMode", multiSelectMode);
        bundle.putBoolean("allowDeSelect", true);

        Intent in = new Intent(SearchResultsActivity.this, ListSelectionActivity.class);
        in.putExtras(bundle);
        in.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(in, requestCode);
        overridePendingTransition(0, 0);
    }

    /**
     * The public getters and setters below expose the buttons, search inputs, paging, selections
     * and sliding menu to other code. Lists and holders are returned as the live objects held in
     * these fields.
     */
    public TextView getSearchResultsFilterDoneBtn() {
        return mSearchResultsFilterDoneBtn;
    }

    public TextView getSearchResultsFilterSortingBtn() {
        return mSearchResultsFilterSortingBtn;
    }

    public TextView getSearchResultsFilterPublicationYearBtn() {
        return mSearchResultsFilterPublicationYearBtn;
    }

    public TextView getSearchResultsFilterLanguageBtn() {
        return mSearchResultsFilterLanguageBtn;
    }

    public TextView getSearchResultsFilterPlaceOfPublicationBtn() {
        return mSearchResultsFilterPlaceOfPublicationBtn;
    }

    public TextView getSearchResultsFilterFormatBtn() {
        return mSearchResultsFilterFormatBtn;
    }

    public TextView getSearchResultsFilterLibraryBtn() {
        return mSearchResultsFilterLibraryBtn;
    }

    public TextView getSearchResultsFilterItemClassBtn() {
        return mSearchResultsFilterItemClassBtn;
    }

    public String getInputKeyword() {
        return inputKeyword;
    }

    public String getSearchMethod() {
        return searchMethod;
    }

    public int getCurrentListPage() {
        return currentListPage;
    }

    /**
     * currentListPage and targetPage are separate values. This activity itself only resets both to
     * 1 and saves and restores them.
     */
    public void setCurrentListPage(int page) {
        currentListPage = page;
    }

    public void setTargetPage(int page) {
        targetPage = page;
    }

    public int getTargetPage() {
        return targetPage;
    }

    public ArrayList<String> getAdvSearchMatchList() {
        return advSearchMatchList;
    }

    public ArrayList<String> getAdvSearchFieldList() {
        return advSearchFieldList;
    }

    public ArrayList<String> getAdvSearchFormatList() {
        return advSearchFormatList;
    }

    public ArrayList<String> getAdvSearchLibraryList() {
        return advSearchLibraryList;
    }

    public ArrayList<String> getAdvSearchCollectionList() {
        return advSearchCollectionList;
    }

    public ArrayList<String> getAdvSearchItemClassList() {
        return advSearchItemClassList;
    }

    public void setSearchMethod(String method) {
        searchMethod = method;
    }

    public ListSelectionItem getSearchResultsFilterSorting() {
        return mSearchResultsFilterSorting;
    }

    public void setSearchResultsFilterSorting(ListSelectionItem mSearchResultsFilterSorting) {
        this.mSearchResultsFilterSorting = mSearchResultsFilterSorting;
    }

    public ListSelectionItem getSearchResultsFilterPublicationYear() {
        return mSearchResultsFilterPublicationYear;
    }

    public void setSearchResultsFilterPublicationYear(ListSelectionItem mSearchResultsFilterPublicationYear) {
        this.mSearchResultsFilterPublicationYear = mSearchResultsFilterPublicationYear;
    }

    public ListSelectionItem getSearchResultsFilterLanguage() {
        return mSearchResultsFilterLanguage;
    }

    public void setSearchResultsFilterLanguage(ListSelectionItem mSearchResultsFilterLanguage) {
        this.mSearchResultsFilterLanguage = mSearchResultsFilterLanguage;
    }

    public ListSelectionItem getSearchResultsFilterPlaceOfPublication() {
        return mSearchResultsFilterPlaceOfPublication;
    }

    public void setSearchResultsFilterPlaceOfPublication(ListSelectionItem mSearchResultsFilterPlaceOfPublication) {
        this.mSearchResultsFilterPlaceOfPublication = mSearchResultsFilterPlaceOfPublication;
    }

    public ListSelectionItem getSearchResultsFilterFormat() {
        return mSearchResultsFilterFormat;
    }

    public void setSearchResultsFilterFormat(ListSelectionItem mSearchResultsFilterFormat) {
        this.mSearchResultsFilterFormat = mSearchResultsFilterFormat;
    }

    public ListSelectionItem getSearchResultsFilterLibrary() {
        return mSearchResultsFilterLibrary;
    }

    public void setSearchResultsFilterLibrary(ListSelectionItem mSearchResultsFilterLibrary) {
        this.mSearchResultsFilterLibrary = mSearchResultsFilterLibrary;
    }

    public ListSelectionItem getSearchResultsFilterItemClass() {
        return mSearchResultsFilterItemClass;
    }

    public void setSearchResultsFilterItemClass(ListSelectionItem mSearchResultsFilterItemClass) {
        this.mSearchResultsFilterItemClass = mSearchResultsFilterItemClass;
    }

    public ArrayList<String> getSearchResultsFilterRemoveTerm() {
        return mSearchResultsFilterRemoveTerm;
    }

    public ArrayList<String> getSearchResultsCustomLinks() {
        return mSearchResultsCustomLinks;
    }

    public SlidingMenu getSlidingMenuLayout() {
        return slidingMenuLayout;
    }

    /**
     * This no-argument overload shares its name with the private list-opening method but only lets
     * the sliding menu scroll. hideFilterList turns scrolling off again.
     */
    public void showFilterList() {
        slidingMenuLayout.setEnableScroll(true);
    }

    public void hideFilterList() {
        slidingMenuLayout.setEnableScroll(false);
    }

    /**
     * Clears the back stack first. With clean true it always replaces the main pane with a new
     * SearchResultsListFragment. With clean false it keeps an existing fragment tagged
     * SEARCH_RESULTS_LIST_TAG and adds one only when none is found. Commits allow state loss so
     * they do not throw after state has been saved.
     */
    public void refreshSearchResults(boolean clean) {
        // Go to search results list
        mFragmentHelper.removeAllBackStack(mFragmentManager);
        if (clean) {
            // Replace layout with new fragment
            mFragmentManager.beginTransaction()
                    .replace(R.id.search_results_list_main_pane, new SearchResultsListFragment(),
                            "SEARCH_RESULTS_LIST_TAG").commitAllowingStateLoss();
        } else {
            // Get existing fragment by tag
            Fragment f = mFragmentManager.findFragmentByTag("SEARCH_RESULTS_LIST_TAG");
            if (f == null) {
                // Replace layout with new fragment
                mFragmentManager.beginTransaction()
                        .replace(R.id.search_results_list_main_pane, new SearchResultsListFragment(),
                                "SEARCH_RESULTS_LIST_TAG").commitAllowingStateLoss();
            }
        }

    }

    public String getCurrentResultUrl() {
        return currentResultUrl;
    }

    public void setCurrentResultUrl(String currentResultUrl) {
        this.currentResultUrl = currentResultUrl;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_FILTER_SORTING:
                if (resultCode == Activity.RESULT_OK) {
                    mSearchResultsFilterSorting.setSelectedList(data.getExtras().getStringArrayList("selectedList"));
                    // Sorting is single-select, so it never shows the multiple label. An empty
                    // pick clears the button text.
                    if (mSearchResultsFilterSorting.getSelectedList().size() > 0) {
                        mSearchResultsFilterSortingBtn
                                .setText(" \n" + mSearchResultsFilterSorting.getNameFromValue(0));
                        // Sets the button back to the default accessibility importance once it has
                        // text to read. The empty branch leaves the importance as it was.
                        mSearchResultsFilterSortingBtn
                                .setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    } else {
                        mSearchResultsFilterSortingBtn.setText("");
                    }
                    isREQ_FILTER_Updated = true;
                }
                break;
            case REQ_FILTER_PUBLICATION_YEAR:
                if (resultCode == Activity.RESULT_OK) {
                    mSearchResultsFilterPublicationYear
                            .setSelectedList(data.getExtras().getStringArrayList("selectedList"));
                    // Label rule for the multi-value filters: 2 or more picks show the multiple
                    // label, 1 pick shows its name, and 0 picks clear the text. For example, a
                    // returned list of 2 values gives size 2, so the button reads a space, a line
                    // break and the multiple label.
                    if (mSearchResultsFilterPublicationYear.getSelectedList().size() > 1) {
                        mSearchResultsFilterPublicationYearBtn
                                .setText(" \n" + getString(R.string.adv_search_multiple_label));
                        mSearchResultsFilterPublicationYearBtn
                                .setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    } else if (mSearchResultsFilterPublicationYear.getSelectedList().size() > 0) {
                        mSearchResultsFilterPublicationYearBtn
                                .setText(" \n" + mSearchResultsFilterPublicationYear.getNameFromValue(0));
                        mSearchResultsFilterPublicationYearBtn
                                .setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    } else {
                        mSearchResultsFilterPublicationYearBtn.setText("");
                    }
                    // Set on every OK result, even one equal to the previous selection, so Done
                    // will reload.
                    isREQ_FILTER_Updated = true;
                }
                break;
            case REQ_FILTER_LANGUAGE:
                if (resultCode == Activity.RESULT_OK) {
                    mSearchResultsFilterLanguage.setSelectedList(data.getExtras().getStringArrayList("selectedList"));
                    if (mSearchResultsFilterLanguage.getSelectedList().size() > 1) {
                        mSearchResultsFilterLanguageBtn.setText(" \n" + getString(R.string.adv_search_multiple_label));
                        mSearchResultsFilterLanguageBtn
                                .setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    } else if (mSearchResultsFilterLanguage.getSelectedList().size() > 0) {
                        mSearchResultsFilterLanguageBtn
                                .setText(" \n" + mSearchResultsFilterLanguage.getNameFromValue(0));
                        mSearchResultsFilterLanguageBtn
                                .setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    } else {
                        mSearchResultsFilterLanguageBtn.setText("");
                    }
                    isREQ_FILTER_Updated = true;
                }
                break;
            case REQ_FILTER_PLACE_OF_PUBLICATION:
                if (resultCode == Activity.RESULT_OK) {
                    mSearchResultsFilterPlaceOfPublication
                            .setSelectedList(data.getExtras().getStringArrayList("selectedList"));
                    if (mSearchResultsFilterPlaceOfPublication.getSelectedList().size() > 1) {
                        mSearchResultsFilterPlaceOfPublicationBtn
                                .setText(" \n" + getString(R.string.adv_search_multiple_label));
                        mSearchResultsFilterPlaceOfPublicationBtn
                                .setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    } else if (mSearchResultsFilterPlaceOfPublication.getSelectedList().size() > 0) {
                        mSearchResultsFilterPlaceOfPublicationBtn.setText(
                                " \n" + mSearchResultsFilterPlaceOfPublication.getNameFromValue(0));
                        mSearchResultsFilterPlaceOfPublicationBtn
                                .setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    } else {
                        mSearchResultsFilterPlaceOfPublicationBtn.setText("");
                    }
                    isREQ_FILTER_Updated = true;
                }
                break;
            case REQ_FILTER_FORMAT:
                if (resultCode == Activity.RESULT_OK) {
                    mSearchResultsFilterFormat.setSelectedList(data.getExtras().getStringArrayList("selectedList"));
                    if (mSearchResultsFilterFormat.getSelectedList().size() > 1) {
                        mSearchResultsFilterFormatBtn.setText(" \n" + getString(R.string.adv_search_multiple_label));
                        mSearchResultsFilterFormatBtn
                                .setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    } else if (mSearchResultsFilterFormat.getSelectedList().size() > 0) {
                        mSearchResultsFilterFormatBtn
                                .setText(" \n" + mSearchResultsFilterFormat.getNameFromValue(0));
                        mSearchResultsFilterFormatBtn
                                .setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    } else {
                        mSearchResultsFilterFormatBtn.setText("");
                    }
                    isREQ_FILTER_Updated = true;
                }
                break;
            case REQ_FILTER_LIBRARY:
                if (resultCode == Activity.RESULT_OK) {
                    // Library can return several values here because showFilterList opened it in
                    // multi-select mode.
                    mSearchResultsFilterLibrary.setSelectedList(data.getExtras().getStringArrayList("selectedList"));
                    if (mSearchResultsFilterLibrary.getSelectedList().size() > 1) {
                        mSearchResultsFilterLibraryBtn.setText(" \n" + getString(R.string.adv_search_multiple_label));
                        mSearchResultsFilterLibraryBtn
                                .setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    } else if (mSearchResultsFilterLibrary.getSelectedList().size() > 0) {
                        mSearchResultsFilterLibraryBtn
                                .setText(" \n" + mSearchResultsFilterLibrary.getNameFromValue(0));
                        mSearchResultsFilterLibraryBtn
                                .setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    } else {
                        mSearchResultsFilterLibraryBtn.setText("");
                    }
                    isREQ_FILTER_Updated = true;
                }
                break;
            case REQ_FILTER_ITEM_CLASS:
                if (resultCode == Activity.RESULT_OK) {
                    mSearchResultsFilterItemClass.setSelectedList(data.getExtras().getStringArrayList("selectedList"));
                    if (mSearchResultsFilterItemClass.getSelectedList().size() > 1) {
                        mSearchResultsFilterItemClassBtn.setText(" \n" + getString(R.string.adv_search_multiple_label));
                        mSearchResultsFilterItemClassBtn
                                .setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    } else if (mSearchResultsFilterItemClass.getSelectedList().size() > 0) {
                        mSearchResultsFilterItemClassBtn
                                .setText(" \n" + mSearchResultsFilterItemClass.getNameFromValue(0));
                        mSearchResultsFilterItemClassBtn
                                .setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    } else {
                        mSearchResultsFilterItemClassBtn.setText("");
                    }
                    isREQ_FILTER_Updated = true;
                }
                break;
            // Other request codes are passed to the superclass above and otherwise ignored.
            default:
                break;
        }


    }

    /**
     * Builds the sorting list's display arrays from the sort items. Each of the six known keys
     * maps to a localized label, and a key outside them leaves null at that index. The value is
     * always copied. For example, keys relevance and author with values v1 and v2 give titles
     * [relevance label, author label] and values [v1, v2].
     */
    public void setSortListString(ArrayList<SearchResultsListSortItem> sortItem, ListSelectionItem listItem) {
        String[] sortTitle = new String[sortItem.size()];
        String[] sortValue = new String[sortItem.size()];
        for (int i = 0; i < sortItem.size(); i++) {
            if (sortItem.get(i).getKey().equals("relevance")) {
                sortTitle[i] = getString(R.string.search_results_filter_sort_relevance);
            } else if (sortItem.get(i).getKey().equals("recentAddItemFirst")) {
                sortTitle[i] = getString(R.string.search_results_filter_sort_recent_add_item_first);
            } else if (sortItem.get(i).getKey().equals("author")) {
                sortTitle[i] = getString(R.string.search_results_filter_sort_author);
            } else if (sortItem.get(i).getKey().equals("title")) {
                sortTitle[i] = getString(R.string.search_results_filter_sort_title);
            } else if (sortItem.get(i).getKey().equals("oldPublishDateFirst")) {
                sortTitle[i] = getString(R.string.search_results_filter_sort_old_publish_date_first);
            } else if (sortItem.get(i).getKey().equals("newPublishDateFirst")) {
                sortTitle[i] = getString(R.string.search_results_filter_sort_new_publish_date_first);
            }
            sortValue[i] = sortItem.get(i).getValue();
        }

        // Replaces both arrays on the given holder; its selected list is left as is.
        listItem.setTitle(sortTitle);
        listItem.setValue(sortValue);
    }

    /**
     * Copies filter keys as titles and filter values as values, removing every tab and newline and
     * then trimming. For example, "\tEnglish\n " becomes "English". Both arrays keep the input's
     * order and length.
     */
    public void setFilterListString(ArrayList<SearchResultsListFilterItem> filterItem, ListSelectionItem listItem) {
        String[] filterTitle = new String[filterItem.size()];
        String[] filterValue = new String[filterItem.size()];
        for (int i = 0; i < filterItem.size(); i++) {
            filterTitle[i] = filterItem.get(i).getKey().replace("\t", "").replace("\n", "").trim();
            filterValue[i] = filterItem.get(i).getValue().replace("\t", "").replace("\n",
                    "").trim();
        }

        listItem.setTitle(filterTitle);
        listItem.setValue(filterValue);
    }

    /**
     * Closes whichever dialogs exist. Either field may still be null when that dialog has never
     * been shown.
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
    public void onPause() {
        super.onPause();
        // Dismissing here means no dialog stays shown over the activity once it leaves the
        // foreground.
        dismissDialog();
    }

    @Override
    public void onBackPressed() {

        // Back closes an open left or right menu first. Only with both closed does it leave the
        // activity, again without a transition.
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
        // Dismisses only one dialog: mAlertDialog when it is set, otherwise the network error
        // dialog.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        } else if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
        }
    }

    @Override
    public void onConfirmDialogCompleted(boolean confirm) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("method", searchMethod);
        outState.putInt("targetPage", targetPage);
        outState.putInt("currentListPage", currentListPage);

        outState.putString("currentResultUrl", currentResultUrl);

        outState.putStringArray("sortTitle", mSearchResultsFilterSorting.getTitle());
        outState.putStringArray("pyTitle", mSearchResultsFilterPublicationYear.getTitle());
        outState.putStringArray("langTitle", mSearchResultsFilterLanguage.getTitle());
        outState.putStringArray("popTitle", mSearchResultsFilterPlaceOfPublication.getTitle());
        outState.putStringArray("formatTitle", mSearchResultsFilterFormat.getTitle());
        outState.putStringArray("libTitle", mSearchResultsFilterLibrary.getTitle());
        outState.putStringArray("icTitle", mSearchResultsFilterItemClass.getTitle());


        outState.putStringArray("sortValue", mSearchResultsFilterSorting.getValue());
        outState.putStringArray("pyValue", mSearchResultsFilterPublicationYear.getValue());
        outState.putStringArray("langValue", mSearchResultsFilterLanguage.getValue());
        outState.putStringArray("popValue", mSearchResultsFilterPlaceOfPublication.getValue());
        outState.putStringArray("formatValue", mSearchResultsFilterFormat.getValue());
        outState.putStringArray("libValue", mSearchResultsFilterLibrary.getValue());
        outState.putStringArray("icValue", mSearchResultsFilterItemClass.getValue());

        outState.putStringArrayList("sortList", mSearchResultsFilterSorting.getSelectedList());
        outState.putStringArrayList("pyList", mSearchResultsFilterPublicationYear.getSelectedList());
        outState.putStringArrayList("langList", mSearchResultsFilterLanguage.getSelectedList());
        outState.putStringArrayList("popList", mSearchResultsFilterPlaceOfPublication.getSelectedList());
        outState.putStringArrayList("formatList", mSearchResultsFilterFormat.getSelectedList());
        outState.putStringArrayList("libList", mSearchResultsFilterLibrary.getSelectedList());
        outState.putStringArrayList("icList", mSearchResultsFilterItemClass.getSelectedList());

        outState.putStringArrayList("remove", mSearchResultsFilterRemoveTerm);
        outState.putStringArrayList("customLinks", mSearchResultsCustomLinks);
        outState.putBoolean("updated", isREQ_FILTER_Updated);
    }

    /**
     * Handles a navigation menu pick: it clears the back stack, launches SlidingActivity with the
     * menu type and position, and finishes this activity. FLAG_ACTIVITY_CLEAR_TOP removes
     * activities above an existing SlidingActivity instance in the task.
     */
    public void leftMenuClick(int type, int position) {
        mFragmentHelper.removeAllBackStack(mFragmentManager);

        // Pass the intent and extra data
        Bundle bundle = new Bundle();
        bundle.putInt("menuType", type);
        bundle.putInt("menuPosition", position);

        Intent in = new Intent(SearchResultsActivity.this, SlidingActivity.class);
        in.putExtras(bundle);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        in.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(in);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Colours the filter panel's top bar through the global template helper. It needs
     * top_bar_search_results_filter_layout to be found already, so the call must stay after that
     * lookup in onCreate.
     */
    public void SetColorTemplate(){

        mGlobal.MA_GetTemplateColor(top_bar_search_results_filter_layout, true, false, "N");
    }
}
