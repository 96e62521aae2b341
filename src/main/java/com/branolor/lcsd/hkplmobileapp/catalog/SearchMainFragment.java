/*
 * Runs the catalog's simple-search screen. It has a keyword box with a drop-down of past keywords,
 * an advanced-search button and a banner that can warn about overdue items. onCreateView inflates
 * the layout and sets language-dependent content descriptions; onActivityCreated then builds the
 * helpers, loads search history from a cache file and attaches every listener, so it relies on the
 * views found in onCreateView. A typed, tapped or chosen keyword goes through startSearch, which
 * saves it, hides the history and calls processSearch; processSearch opens SearchResultsActivity
 * when the network is up and shows an error dialog otherwise. The banner and the advanced button
 * clear the back stack and replace the right pane with another fragment.
 */
package com.branolor.lcsd.hkplmobileapp.catalog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.common.FileHelper;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.SearchHistoryHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.common.TopBarFragment;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.json.SearchHistoryJsonHelper;
import com.branolor.lcsd.hkplmobileapp.myaccount.CheckoutsMainFragment;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;

import java.util.ArrayList;

/**
 * Passes itself to DialogHelper as its DialogHelperInterface, which is why the two dialog
 * callbacks at the end are implemented here.
 */
public class SearchMainFragment extends Fragment implements DialogHelperInterface {
   public static final String TAG = "SearchMainFragment";
   private HkplMobileGlob mGlobal;
   private DialogHelper mDialogHelper;
   private SearchHistoryHelper mSearchHistoryHelper;
   private SearchHistoryJsonHelper mJsonHelper;
   private SlidingActivity mActivityListener;
   private FragmentManager mFragmentManager;
   private EditText mSimpleSearchText;
   private RelativeLayout mSearchContentLayout;
   private ImageButton mSimpleSearchButton;
   private Button mAdvSearchBtn;
   private FileHelper mFileHelper;
   private NetworkHelper mNetworkHelper;
   private InputMethodManager mInputManager;
   /**
    * Static, so one instance is shared by every instance of this fragment; it is the same list the
    * adapter shows, so a list-view position indexes straight into it.
    */
   private static ArrayList<String> searchHistoryKeywordsList;
   private LinearLayout searchHistoryLayout;
   private ListView searchHistoryList;
   private TextView clearSearchHistoryBtn;
   private ArrayAdapter<String> searchHistoryAdapter;
   private RelativeLayout mSearchOverdueItemMsgLayout;
   private TextView mSearchOverdueItemBtn;
   private ImageView mSearchOverdueItemCloseBtn;
   private AlertDialog mErrorDialog;
   private AlertDialog mNetworkErrorDialog;
   private FragmentHelper mFragmentHelper;
   /**
    * Backs the "lang" setting that onActivityCreated reads before any string is loaded.
    */
   private SharedPreferences prefs;
   private SharedPreferences.Editor editor;
   private SharedPreferencesHelper mPrefsHelper;
   private TimeHelper mTimeHelper;
   private ProgressBar mloadingImage;
   private TextView mloginBtn;
   private LinearLayout linear_layout;
   /**
    * Belongs to the activity's top bar, not to this fragment's layout, and is hidden while this
    * screen is shown.
    */
   private ImageView top_bar_save;

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);

      try {
         // The host must be a SlidingActivity, because its fields and methods (targetTag,
         // setIsSearchShown, the fragment manager) are used throughout; any other host makes this
         // throw a ClassCastException with no message.
         mActivityListener = (SlidingActivity) activity;
      }
      catch (ClassCastException e) {
         throw new ClassCastException();
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View v = inflater.inflate(R.layout.fragment_search_main, container, false);
      mSearchOverdueItemMsgLayout = (RelativeLayout) v.findViewById(R.id.search_overdue_msg_layout);
      mSearchOverdueItemBtn = (TextView) v.findViewById(R.id.search_overdue_msg_btn);
      mSearchOverdueItemCloseBtn = (ImageView) v.findViewById(R.id.search_overdue_msg_close_btn);
      // Only the exact value "zh_TW" picks the Chinese description; any other value, or the "en"
      // default when unset, gives English. The same check repeats for each control below.
      if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
         mSearchOverdueItemCloseBtn.setContentDescription("關閉");
      } else {
         mSearchOverdueItemCloseBtn.setContentDescription("close");
      }
      mSimpleSearchText = (EditText) v.findViewById(R.id.simple_search_text);
      mSimpleSearchButton = (ImageButton) v.findViewById(R.id.simple_search_button);
      if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
         mSimpleSearchButton.setContentDescription("搜索");
      } else {
         mSimpleSearchButton.setContentDescription("search");
      }
      mSearchContentLayout = (RelativeLayout) v.findViewById(R.id.simple_search_content_layout);
      linear_layout = (LinearLayout) v.findViewById(R.id.linear_layout);
      mAdvSearchBtn = (Button) v.findViewById(R.id.simple_search_advanced_search_btn);
      // Looked up through the activity because the save icon sits in the shared top bar, outside
      // the view inflated above.
      top_bar_save = (ImageView) mActivityListener.findViewById(R.id.top_bar_save);
      if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
         top_bar_save.setContentDescription("儲存");
      } else {
         top_bar_save.setContentDescription("save");
      }
      top_bar_save.setVisibility(View.GONE);
      return v;
   }

   private void updateFontSize(){
      // A zero difference means the default size, so no rescaling is done; otherwise the banner
      // link, the keyword box and the advanced button are resized.
      if(mGlobal.fontSizeDiff != 0){
         DisplayUtil dUtil = new DisplayUtil(mActivityListener);
         dUtil.changeFontSize(mSearchOverdueItemBtn);
         dUtil.changeFontSize(mSimpleSearchText);
         dUtil.changeFontSize(mAdvSearchBtn);
      }
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      // All setup runs in one try block: if any step throws, the trace is printed and every later
      // step is skipped, including the listeners and the active-time record.
      try {
         super.onActivityCreated(savedInstanceState);
         mPrefsHelper = new SharedPreferencesHelper();
         prefs = mActivityListener.getSharedPreferences("app", Activity.MODE_PRIVATE);
         editor = prefs.edit();
         // Defaults to "zh_TW" when nothing is stored, and the language is switched before the
         // getString calls below so they use it.
         String lang = prefs.getString("lang", "zh_TW");
         LanguageHelper languageHelper = new LanguageHelper();
         languageHelper.switchLanguage( getResources(), lang);

         // Initialize objects
         mGlobal = (HkplMobileGlob) mActivityListener.getApplicationContext();
         mTimeHelper = new TimeHelper();
         mFileHelper = new FileHelper();
         mJsonHelper = new SearchHistoryJsonHelper();
         mFragmentManager = mActivityListener.getSupportFragmentManager();
         mFragmentHelper = new FragmentHelper();
         // The history helper starts from whatever the cache file holds; the file name itself
         // comes from a string resource.
         mSearchHistoryHelper = new SearchHistoryHelper(mActivityListener, mFileHelper.readCache(mActivityListener,
               getString(R.string.searchHistoryCacheFilename)));
         mDialogHelper = new DialogHelper(this);
         mNetworkHelper = new NetworkHelper();
         mInputManager = (InputMethodManager) mActivityListener.getSystemService(Context.INPUT_METHOD_SERVICE);
         // The loading bar and the user button also belong to the top bar; both are hidden while
         // this screen is shown.
         mloadingImage = mActivityListener.findViewById(R.id.top_bar_loading) ;
         mloginBtn = mActivityListener.findViewById(R.id.top_bar_user);

         mloadingImage.setVisibility(View.INVISIBLE);

         // Initialize search history views
         searchHistoryLayout = mSearchHistoryHelper.createSearchHistoryLayout(mActivityListener.getApplicationContext());
         searchHistoryList = mSearchHistoryHelper.getSearchHistoryListView();
         clearSearchHistoryBtn = mSearchHistoryHelper.getClearSearchHistoryBtn();
         searchHistoryKeywordsList = mSearchHistoryHelper.getSearchHistoryKeywordsList();

         // The adapter is bound to the exact list the helper returned; because clearing may leave
         // the helper with a different list, the clear listener builds a new adapter.
         searchHistoryAdapter = new ArrayAdapter<>(mActivityListener, R.layout.search_history_list_item, searchHistoryKeywordsList);
         DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
         View searchHistoryItemLayout = mActivityListener.findViewById(R.id.search_history_item);
         displayUtil.changeFontSize(searchHistoryItemLayout);
         searchHistoryList.setAdapter(searchHistoryAdapter);

         // Change the title of the top bar
         ((TopBarFragment) mFragmentManager.findFragmentById(R.id.toppane)).changeTitle(getString(R.string.search_title));

         // Hide the user button from the top bar
         mloginBtn.setVisibility(View.INVISIBLE);

         // Show the overdue message when overdue items exist
         if (mGlobal.showOverdueItemsMessage) {
            mSearchOverdueItemMsgLayout.setVisibility(View.VISIBLE);
         } else {
            mSearchOverdueItemMsgLayout.setVisibility(View.GONE);
         }
         // Apply the color template
         SetColorTemplate();
         // Overdue message touched listener -> go to the checkout fragment
         mSearchOverdueItemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Initialize bundle that stores the data
               Bundle bundle = new Bundle();
               // CheckoutsMainFragment receives highlightOverdue = true in its arguments.
               bundle.putBoolean("highlightOverdue", true);

               // Set the parameters
               Fragment newFragment = new CheckoutsMainFragment();
               newFragment.setArguments(bundle);
               mGlobal.showOverdueItemsMessage = false;

               // Clear back stack, and set the display fragment to CheckoutsMainFragment
               mFragmentHelper.removeAllBackStack(mFragmentManager);
               mFragmentManager.beginTransaction().replace(R.id.rightpane, newFragment, "CHECKOUT_TAG").commit();
               mActivityListener.targetTag = "CHECKOUT_TAG";
            }
         });

         // Overdue message close button touched listener
         mSearchOverdueItemCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               mSearchOverdueItemMsgLayout.setVisibility(View.GONE);
               mGlobal.showOverdueItemsMessage = false;
            }
         });

         // Simple search text editor action listener
         mSimpleSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
               // Only the Done and Next actions start a search. Returning false leaves the action
               // unconsumed, so the system's default handling still runs.
               if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                  // Top-bar and search controls are hidden from accessibility services while the
                  // search starts. onResume, or the error paths in startSearch and processSearch,
                  // set them back to auto.
                  changeAccessibilityImportance(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                  startSearch(mSimpleSearchText.getText().toString());
               }
               return false;
            }
         });
         // Sets the keyboard action key label to "Done", paired with action id 0.
         mSimpleSearchText.setImeActionLabel("Done", 0);
         mSimpleSearchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
               // The activity's search-shown flag tracks focus on the keyword box.
               if (hasFocus) {
                  mActivityListener.setIsSearchShown(true);
               } else {
                  mActivityListener.setIsSearchShown(false);
               }

               // The history panel is switched only when its shown state differs from the new
               // focus. Losing focus hides the panel through the input manager and makes the
               // advanced button reachable again; gaining focus shows the panel and removes that
               // button from accessibility.
               if (!hasFocus && mSearchHistoryHelper.getIsSearchHistoryShown()) {
                  mSearchHistoryHelper.hideSearchHistory(mInputManager, mSimpleSearchText, mSearchContentLayout,
                        searchHistoryLayout);

                  mAdvSearchBtn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

               } else if (hasFocus && !mSearchHistoryHelper.getIsSearchHistoryShown()) {
                  mSearchHistoryHelper.showSearchHistory(mSearchContentLayout, searchHistoryLayout);
                  mAdvSearchBtn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
               }
            }
         });

         // Search history item clicked listener
         searchHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               changeAccessibilityImportance(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
               // Reads the static list, the same one the adapter displays, so the tapped row's
               // text is the keyword searched.
               String searchKeyword = searchHistoryKeywordsList.get(position);
               startSearch(searchKeyword);
            }
         });

         // Clear search history button clicked listener
         clearSearchHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // After clearing, the list is fetched again and a fresh adapter is set, so the list
               // view shows the emptied history rather than the old entries.
               mSearchHistoryHelper.clearSearchHistory(mActivityListener, mSearchContentLayout, searchHistoryLayout);
               searchHistoryKeywordsList = mSearchHistoryHelper.getSearchHistoryKeywordsList();

               // Update the adapter
               searchHistoryAdapter = new ArrayAdapter<>(mActivityListener, R.layout.search_history_list_item, searchHistoryKeywordsList);
               searchHistoryList.setAdapter(searchHistoryAdapter);
            }
         });

         // Simple search button clicked listener
         mSimpleSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               changeAccessibilityImportance(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
               startSearch(mSimpleSearchText.getText().toString());
            }
         });

         // Advanced search button clicked listener
         mAdvSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Swap to the advanced search fragment
               mFragmentHelper.removeAllBackStack(mFragmentManager);
               mFragmentManager.beginTransaction().replace(R.id.rightpane, new AdvancedSearchMainFragment(), "ADVANCED_SEARCH_TAG").commit();
               mActivityListener.targetTag = "ADVANCED_SEARCH_TAG";
               mAdvSearchBtn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
         });

         // Record the active time
         mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();
      } catch (Exception e) {
         e.printStackTrace();
      }
      // Outside the try block, so it runs even when setup failed partway.
      updateFontSize();
   }

   private void startSearch(String searchKeyword){
      // Blank input is rejected after trimming, so "   " shows the missing-keyword dialog. A
      // non-blank keyword such as " cats " is saved and searched with its spaces kept, since only
      // the check trims.
      if(!(searchKeyword.trim().equals(""))) {
         mSearchHistoryHelper.updateSearchHistoryKeyWordsList(mActivityListener, searchKeyword);
         mSearchHistoryHelper.hideSearchHistory(mInputManager, mSimpleSearchText, mSearchContentLayout, searchHistoryLayout);
         processSearch(searchKeyword);
      } else {
         mErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_missing_search_keyword),
               getString(R.string.button_ok_label));
         mErrorDialog.show();
         // The search did not start, so the controls hidden by the caller are made available to
         // accessibility services again.
         changeAccessibilityImportance(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
         // AlertDialog creates its views only when shown, so the message and button lookups must
         // come after show().
         TextView msgTxt = (TextView)mErrorDialog.findViewById(android.R.id.message);
         // Converts a pixel dimension into the dp value that setTextSize expects with unit
         // COMPLEX_UNIT_DIP. For example, 48 px at density 3.0 gives 16 dp. The int cast drops any fraction
         // of a pixel first, so 48.75 px also becomes 48.
         float density = getResources().getDisplayMetrics().density;
         int cust_textsize = (int) getResources().getDimension(R.dimen.cust_font_size_mid);
         float textsizedp = cust_textsize/density;
         msgTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textsizedp);

         // button1 is the dialog's positive button; it gets the same dp size as the message.
         Button okBtn = ((Button)mErrorDialog.findViewById(android.R.id.button1));
         okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textsizedp);
      }
   }

   /**
    * Applies one importance value to five views: the top bar, its title, the keyword box, the
    * search button and the advanced button. All are found through the activity's view tree,
    * including this fragment's own views. NO_HIDE_DESCENDANTS hides them and their children; AUTO
    * restores default handling.
    */
   private void changeAccessibilityImportance(int value){
      View toppane = mActivityListener.findViewById(R.id.top_bar);
      toppane.setImportantForAccessibility(value);

      View title = mActivityListener.findViewById(R.id.top_bar_title);
      title.setImportantForAccessibility(value);

      View searchText = mActivityListener.findViewById(R.id.simple_search_text);
      searchText.setImportantForAccessibility(value);

      View searchButton = mActivityListener.findViewById(R.id.simple_search_button);
      searchButton.setImportantForAccessibility(value);

      View advSearchButton = mActivityListener.findViewById(R.id.simple_search_advanced_search_btn);
      advSearchButton.setImportantForAccessibility(value);
   }

   /**
    * Sends the keyword and the simple-search method string to SearchResultsActivity in a bundle.
    * The no-animation flag together with overridePendingTransition(0, 0) opens it without a
    * transition. Without a connection it shows the no-connection dialog instead.
    */
   private void processSearch(String searchKeyword){
      // Check the network connectivity
      if (mNetworkHelper.isNetworkConnected(mActivityListener)) {
         // Puts data into bundle and pass it between activities
         Bundle bundle = new Bundle();
         bundle.putString("keyword", searchKeyword);
         bundle.putString("method", getString(R.string.search_method_simple_search));

         // Use an intent to open the search results activity
         Intent intent = new Intent(mActivityListener, SearchResultsActivity.class);
         intent.putExtras(bundle);
         intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
         startActivity(intent);
         mActivityListener.overridePendingTransition(0, 0);
      } else {
         mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
         mNetworkErrorDialog.show();
         changeAccessibilityImportance(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      // Coming back from the results screen, or first showing, undoes any hiding done when a
      // search was started.
      changeAccessibilityImportance(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
   }

   @Override
   public void onPause() {
      super.onPause();
      // Closes any dialog this screen opened, so none stays open once the fragment is paused.
      dismissDialog();
   }

   private void dismissDialog(){
      // Each dialog exists only after its error path has run once, so both may still be null here.
      if (mErrorDialog != null) {
         mErrorDialog.dismiss();
      }

      if(mNetworkErrorDialog != null){
         mNetworkErrorDialog.dismiss();
      }
   }

   @Override
   public void onAlertDialogCompleted() {
      // If the keyword error dialog has ever been created, only that one is dismissed; otherwise
      // the network error dialog is.
      if (mErrorDialog != null) {
         mErrorDialog.dismiss();
      } else if (mNetworkErrorDialog != null) {
         mNetworkErrorDialog.dismiss();
      }
   }

   @Override
   public void onConfirmDialogCompleted(boolean confirmed) {
   }
   /**
    * Called from onActivityCreated after mGlobal is set and the views exist. It applies the global
    * colour template to the main layout and the advanced button.
    */
   public void SetColorTemplate() {
      mGlobal.MA_GetTemplateColor(linear_layout,true, false,"N");
      mGlobal.MA_SetBtnBackground(mAdvSearchBtn,"N");
   }
}
