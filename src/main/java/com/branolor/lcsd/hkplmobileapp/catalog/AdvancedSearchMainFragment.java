/*
 * Shows an advanced catalog search form: a keyword plus six list-based criteria (search field,
 * match, format, library, collection, item class), each held in its own ListSelectionItem. Each
 * criterion's button opens a picker activity for a result, and onActivityResult writes the
 * returned values back into the matching ListSelectionItem and relabels its button. Selections
 * come back after recreation from the instance-state bundle, or on first creation from a named
 * saved search. The top-bar save icon stores the current form under a name, and Submit hands every
 * list and the keyword to SearchResultsActivity when the network is up. Font size, the overdue
 * banner flag and library names come from the shared application object mGlobal.
 */
package com.branolor.lcsd.hkplmobileapp.catalog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.LibraryActivity;
import com.branolor.lcsd.hkplmobileapp.ListSelectionActivity;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;
import com.branolor.lcsd.hkplmobileapp.common.FileHelper;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.LibraryHelper;
import com.branolor.lcsd.hkplmobileapp.common.ListSelectionItem;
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

/**
 * Implements DialogHelperInterface so the DialogHelper built with this fragment can call back into
 * onAlertDialogCompleted and onConfirmDialogCompleted.
 */
public class AdvancedSearchMainFragment extends Fragment implements DialogHelperInterface {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
	 * which picker returned, so each of the six must be distinct.
	 */
	private final static int REQ_SEARCH_FIELD   	= 100;
	private final static int REQ_SEARCH_FORMAT   	= 200;
	private final static int REQ_SEARCH_LIBRARY   	= 300;
	private final static int REQ_SEARCH_COLLECTION 	= 400;
	private final static int REQ_SEARCH_ITEM_CLASS 	= 500;
	private final static int REQ_SEARCH_MATCH 		= 600;

	/**
	 * Same values as Activity.RESULT_OK (-1) and Activity.RESULT_CANCELED (0); onActivityResult
	 * compares resultCode against them.
	 */
	private final static int RESULT_OK      	= -1;
	private final static int RESULT_CANCELED	= 0;
	/**
	 * Lives in the activity's shared top bar, not in this fragment's layout, so it is looked up
	 * through the activity and its visibility is switched on and off here.
	 */
	private ImageView top_bar_save;
	/**
	 * Each ListSelectionItem carries a parallel title array and value array set in
	 * onActivityCreated, plus the list of currently selected values; that selected list is what
	 * the pickers receive, what the bundle saves and what the search sends.
	 */
	private ListSelectionItem selectedSearchField;
	private ListSelectionItem selectedSearchMatch;
	private ListSelectionItem selectedSearchFormat;
	private ListSelectionItem selectedSearchLibrary;
	private ListSelectionItem selectedSearchCollection;
	private ListSelectionItem selectedSearchItemClass;

	/**
	 * Views of the overdue-items banner, shown only while mGlobal.showOverdueItemsMessage is true.
	 */
	private RelativeLayout mAdvSearchOverdueItemMsgLayout;
	private ImageView mAdvSearchOverdueItemCloseBtn;
	private TextView mAdvSearchOverdueItemBtn;
	private TextView mAdvSearchMatchSelectBtn;
	private TextView mAdvSearchFieldSelectBtn;
	private TextView mAdvSearchFormatSelectBtn;
	private TextView mAdvSearchLibrarySelectBtn;
	private TextView mAdvSearchCollectionSelectBtn;
	private TextView mAdvSearchItemClassSelectBtn;
	private EditText mAdvSearchTermText;
	private Button mAdvSearchResetBtn;
	private Button mAdvSearchSubmitBtn;

	/**
	 * Top-bar views owned by the activity; onActivityCreated hides both while this form is
	 * showing.
	 */
	private ProgressBar mloadingImage;
	private TextView mloginBtn;

	// Activity Listener
	private SlidingActivity mActivityListener;
	private InputMethodManager mInputManager;

	// Dialog Helper
	private DialogHelper mDialogHelper;
	/**
	 * mAlertDialog holds the save-failure alert and mNetworkErrorDialog the no-connection alert;
	 * both stay referenced so onPause and onAlertDialogCompleted can dismiss them.
	 */
	private AlertDialog mAlertDialog;
	private AlertDialog mNetworkErrorDialog;

	// Preference Helper
	private SharedPreferencesHelper mPrefsHelper;
	private FileHelper mFileHelper;
	private SearchHistoryJsonHelper mJsonHelper;
	private LibraryHelper mLibraryHelper;

	/**
	 * Private "app" preferences file; onCreate reads the "lang" entry from it.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	// Time Helper
	private TimeHelper mTimeHelper;

	// Fragment Manager
	private FragmentManager mFragmentManager;
	private FragmentHelper mFragmentHelper;

	// Global var.
	private HkplMobileGlob mGlobal;
	private NetworkHelper mNetworkHelper;

	private boolean returnedFromOrientationChange;

	/**
	 * Name of the saved search currently loaded or last saved; an empty value means none, and the
	 * save icon's dialog branches on it.
	 */
	private String SavedAdvSearchKey = "";

	/**
	 * Used when the framework recreates the fragment itself; the saved-search key then stays
	 * empty, so the form is not prefilled from a saved search.
	 */
	public AdvancedSearchMainFragment(){

	}

	/**
	 * With a non-empty key, onActivityCreated fills the form from that saved search on first
	 * creation.
	 */
	public AdvancedSearchMainFragment(String SavedAdvSearchKey){
		this.SavedAdvSearchKey = SavedAdvSearchKey;
	}



	/**
	 * Runs after onAttach, so mActivityListener is already set when the application object is read
	 * through it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes, so fields such as SavedAdvSearchKey
		// and lang survive a rotation along with the bundle-restored selections.
		setRetainInstance(true);

		mPrefsHelper = new SharedPreferencesHelper();

		prefs = getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);

		mTimeHelper = new TimeHelper();
		mFragmentHelper = new FragmentHelper();

		// The application object must be a HkplMobileGlob; it supplies the overdue flag, the font
		// size difference, the library lookup maps and the last-active time.
		mGlobal = (HkplMobileGlob) mActivityListener.getApplicationContext();
		mDialogHelper = new DialogHelper(this);
		mNetworkHelper = new NetworkHelper();
		// Falls back to "zh_TW" when no language has been stored; the value later picks the
		// item-class arrays and the library-name language.
		lang = prefs.getString("lang", "zh_TW");
		LanguageHelper mLangHelper = new LanguageHelper();
		// Called here, before onCreateView inflates the layout, so the resources read afterwards
		// follow the chosen language.
		mLangHelper.switchLanguage(getResources(), lang);

		returnedFromOrientationChange = false;
	}

	/**
	 * The host must be a SlidingActivity; any other host fails with ClassCastException during
	 * attach instead of failing later on first use.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mActivityListener = (SlidingActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException();
		};
	}

	/**
	 * Only inflates the layout and binds views; listeners, labels and data are set in
	 * onActivityCreated once the activity and the selection items exist.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_adv_search_main, container, false);

		mAdvSearchOverdueItemMsgLayout	= (RelativeLayout) view.findViewById(R.id.adv_search_overdue_msg_layout);
		mAdvSearchOverdueItemBtn 		= (TextView) view.findViewById(R.id.adv_search_overdue_msg_btn);
		mAdvSearchOverdueItemCloseBtn 	= (ImageView) view.findViewById(R.id.adv_search_overdue_msg_close_btn);
		// The accessibility label follows SysParams' "CURRENT_LANG" (default "en"), not the lang
		// field read from preferences: "zh_TW" gets the Chinese text and any other value the
		// English one.
		if("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))){
			mAdvSearchOverdueItemCloseBtn.setContentDescription("關閉");
		}else{
			mAdvSearchOverdueItemCloseBtn.setContentDescription("close");
		}
		mAdvSearchFieldSelectBtn 	= (TextView) view.findViewById(R.id.adv_search_search_field_btn);
		mAdvSearchMatchSelectBtn 	= (TextView) view.findViewById(R.id.adv_search_search_match_btn);
		mAdvSearchTermText 			= (EditText) view.findViewById(R.id.adv_search_search_field_edit_text);
		mAdvSearchFormatSelectBtn 	= (TextView) view.findViewById(R.id.adv_search_format_btn);
		mAdvSearchLibrarySelectBtn 	= (TextView) view.findViewById(R.id.adv_search_library_btn);
		mAdvSearchCollectionSelectBtn 	= (TextView) view.findViewById(R.id.adv_search_collection_btn);
		mAdvSearchItemClassSelectBtn 	= (TextView) view.findViewById(R.id.adv_search_item_class_btn);
		mAdvSearchResetBtn 			= (Button) view.findViewById(R.id.adv_search_reset_btn);
		mAdvSearchSubmitBtn 		= (Button) view.findViewById(R.id.adv_search_search_btn);

		return view;
	}

	/**
	 * Fills the form from the saved search named by SavedAdvSearchKey: the six selected lists and
	 * the keyword are copied in, then each button is relabelled. The ListSelectionItems must
	 * already exist with their titles and values set, which is why it is only called after that
	 * setup in onActivityCreated.
	 */
	private void RetrieveSavedAdvSearch(){
		if (SavedAdvSearchKey != null && SavedAdvSearchKey != "") {

			// Loads the stored parameters for the key through CommonFunction; the fields read
			// below are the same ones SaveAdvSearch writes.
			AdvSearchParmClass aspc = new CommonFunction().GetSavedAdvSearch(mActivityListener, SavedAdvSearchKey);

			selectedSearchField.setSelectedList(aspc.selectedSearchField);
			selectedSearchFormat.setSelectedList(aspc.selectedSearchFormat);
			selectedSearchLibrary.setSelectedList(aspc.selectedSearchLibrary);
			selectedSearchCollection.setSelectedList(aspc.selectedSearchCollection);
			selectedSearchItemClass.setSelectedList(aspc.selectedSearchItemClass);
			selectedSearchMatch.setSelectedList(aspc.selectedSearchMatch);

			mAdvSearchTermText.setText(aspc.keyword);

			// Label rule used for every list: more than one value shows the "multiple" label,
			// exactly one shows the label from getNameFromValue(0), none shows "please select".
			// For example, two saved matches give the multiple label.
			if (selectedSearchMatch.getSelectedList().size() > 1) {
				mAdvSearchMatchSelectBtn.setText(getString(R.string.adv_search_multiple_label));
			} else if (selectedSearchMatch.getSelectedList().size() == 1) {
				mAdvSearchMatchSelectBtn.setText(selectedSearchMatch.getNameFromValue(0));
			} else {
				mAdvSearchMatchSelectBtn.setText(getString(R.string.adv_search_please_select_label));
			}

			if (selectedSearchField.getSelectedList().size() > 1) {
				mAdvSearchFieldSelectBtn.setText(getString(R.string.adv_search_multiple_label));
			} else if (selectedSearchField.getSelectedList().size() == 1) {
				mAdvSearchFieldSelectBtn.setText(selectedSearchField.getNameFromValue(0));
			} else {
				mAdvSearchFieldSelectBtn.setText(getString(R.string.adv_search_please_select_label));
			}

			if (selectedSearchFormat.getSelectedList().size() > 1) {
				mAdvSearchFormatSelectBtn.setText(getString(R.string.adv_search_multiple_label));
			} else if (selectedSearchFormat.getSelectedList().size() == 1) {
				mAdvSearchFormatSelectBtn.setText(selectedSearchFormat.getNameFromValue(0));
			} else {
				mAdvSearchFormatSelectBtn.setText(getString(R.string.adv_search_please_select_label));
			}

			if (selectedSearchLibrary.getSelectedList().size() > 1) {
				mAdvSearchLibrarySelectBtn.setText(getString(R.string.adv_search_multiple_label));
			} else if (selectedSearchLibrary.getSelectedList().size() == 1) {
				// Get Library Name
				String subLibCode = selectedSearchLibrary.getSelectedList().get(0);
				// A selected library value is a sub-library code; it is mapped to a long code and
				// then to the library record. The name shown depends on lang: "en" gives the
				// English name, "zh_CN" the simplified Chinese one, and any other value the
				// traditional Chinese one.
				String libCode = mGlobal.libraryInformationXmlResponse.getLibraryCodeLongCodeMap().get(subLibCode);
				if (lang.equals("en")) {
					mAdvSearchLibrarySelectBtn.setText(mGlobal.libraryInformationXmlResponse.getLongCodeInformationMap().get(libCode).getEnName());
				} else if (lang.equals("zh_CN")){
					mAdvSearchLibrarySelectBtn.setText(mGlobal.libraryInformationXmlResponse.getLongCodeInformationMap().get(libCode).getScName());
				} else {
					mAdvSearchLibrarySelectBtn.setText(mGlobal.libraryInformationXmlResponse.getLongCodeInformationMap().get(libCode).getTcName());
				}
			} else {
				mAdvSearchLibrarySelectBtn.setText(getString(R.string.adv_search_please_select_label));
			}

			if (selectedSearchCollection.getSelectedList().size() > 1) {
				mAdvSearchCollectionSelectBtn.setText(getString(R.string.adv_search_multiple_label));
			} else if (selectedSearchCollection.getSelectedList().size() == 1) {
				mAdvSearchCollectionSelectBtn.setText(selectedSearchCollection.getNameFromValue(0));
			} else {
				mAdvSearchCollectionSelectBtn.setText(getString(R.string.adv_search_please_select_label));
			}

			if (selectedSearchItemClass.getSelectedList().size() > 1) {
				mAdvSearchItemClassSelectBtn.setText(getString(R.string.adv_search_multiple_label));
			} else if (selectedSearchItemClass.getSelectedList().size() == 1) {
				mAdvSearchItemClassSelectBtn.setText(selectedSearchItemClass.getNameFromValue(0));
			} else {
				mAdvSearchItemClassSelectBtn.setText(getString(R.string.adv_search_please_select_label));
			}

		}
	}

	/**
	 * Applies the user's font size adjustment only when mGlobal.fontSizeDiff is non-zero. Labels
	 * without fields are found through the activity, so they must already be in its view
	 * hierarchy, which holds once the fragment view has been attached. Buttons and the EditText
	 * are passed too, since both are TextViews.
	 */
	private void updateFontSize() {
		if (mGlobal.fontSizeDiff != 0) {
			DisplayUtil mDisplayUtil = new DisplayUtil(mActivityListener);
			mDisplayUtil.changeFontSize(mAdvSearchOverdueItemBtn);
			mDisplayUtil.changeFontSize((TextView) mActivityListener.findViewById(R.id.adv_search_search_field_label));
			mDisplayUtil.changeFontSize(mAdvSearchFieldSelectBtn);
			mDisplayUtil.changeFontSize(mAdvSearchMatchSelectBtn);
			mDisplayUtil.changeFontSize((TextView) mActivityListener.findViewById(R.id.adv_search_search_match_label));
			mDisplayUtil.changeFontSize((TextView) mActivityListener.findViewById(R.id.adv_search_search_term_label));
			mDisplayUtil.changeFontSize((TextView) mActivityListener.findViewById(R.id.adv_search_search_field_edit_text));
			mDisplayUtil.changeFontSize((TextView) mActivityListener.findViewById(R.id.adv_search_format_label));
			mDisplayUtil.changeFontSize(mAdvSearchFormatSelectBtn);
			mDisplayUtil.changeFontSize((TextView) mActivityListener.findViewById(R.id.adv_search_library_label));
			mDisplayUtil.changeFontSize(mAdvSearchLibrarySelectBtn);
			mDisplayUtil.changeFontSize((TextView) mActivityListener.findViewById(R.id.adv_search_collection_label));
			mDisplayUtil.changeFontSize((TextView) mActivityListener.findViewById(R.id.adv_search_collection_btn));
			mDisplayUtil.changeFontSize((TextView) mActivityListener.findViewById(R.id.adv_search_item_class_label));
			mDisplayUtil.changeFontSize(mAdvSearchItemClassSelectBtn);
			mDisplayUtil.changeFontSize(mAdvSearchSubmitBtn);
			mDisplayUtil.changeFontSize(mAdvSearchResetBtn);
		}
	}

	/**
	 * Set in onCreate from preferences; read when choosing the item-class arrays and library
	 * names.
	 */
	private String lang;
	/**
	 * Main setup: helpers and top-bar views first, then the selection items with their titles and
	 * values, then restoring choices from the bundle or a saved search, then every listener. The
	 * whole body sits in one try, so an exception partway prints a stack trace and leaves the
	 * later steps undone without crashing; updateFontSize still runs after it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			super.onActivityCreated(savedInstanceState);

			// Init. Helper & Fragment Manager
			editor = prefs.edit();
			mFileHelper = new FileHelper();
			mJsonHelper = new SearchHistoryJsonHelper();
			mLibraryHelper = new LibraryHelper();
			mInputManager 	= (InputMethodManager) mActivityListener.getSystemService(Context.INPUT_METHOD_SERVICE);
			mloadingImage = mActivityListener.findViewById(R.id.top_bar_loading);
			mloginBtn = mActivityListener.findViewById(R.id.top_bar_user);
			mFragmentManager = mActivityListener.getSupportFragmentManager();



			// The save icon is shared with other screens, so it is made visible here and toggled
			// in onHiddenChanged.
			top_bar_save = (ImageView) mActivityListener.findViewById(R.id.top_bar_save);
			top_bar_save.setVisibility(View.VISIBLE);


			// Set top bar title
			TopBarFragment mTop = (TopBarFragment) mFragmentManager.findFragmentById(R.id.toppane);
			// Expects a TopBarFragment in the toppane container.
			mTop.changeTitle(getString(R.string.adv_search_title));

			selectedSearchField = new ListSelectionItem();
			selectedSearchFormat = new ListSelectionItem();
			selectedSearchLibrary = new ListSelectionItem();
			selectedSearchCollection = new ListSelectionItem();
			selectedSearchItemClass = new ListSelectionItem();
			selectedSearchMatch = new ListSelectionItem();
			// Init List Selection Data

			selectedSearchMatch.setTitle(getResources().getStringArray(R.array.adv_search_search_match_title_list));
			// Titles and values come from parallel resource arrays; each list's pair must stay
			// aligned for the labels to match the values.
			selectedSearchMatch.setValue(getResources().getStringArray(R.array.adv_search_search_match_value_list));

			selectedSearchField.setTitle(getResources().getStringArray(R.array.adv_search_search_field_title_list));
			selectedSearchField.setValue(getResources().getStringArray(R.array.adv_search_search_field_value_list));

			selectedSearchFormat.setTitle(getResources().getStringArray(R.array.adv_search_format_title_list));
			selectedSearchFormat.setValue(getResources().getStringArray(R.array.adv_search_format_value_list));

			selectedSearchCollection.setTitle(getResources().getStringArray(R.array.adv_search_collection_title_list));
			selectedSearchCollection.setValue(getResources().getStringArray(R.array.adv_search_collection_value_list));

			// Only "en" gets its own item-class arrays; "zh_TW" and every other language get the
			// same default arrays, so the last two branches load identical data.
			if (lang.equals("en")) {
				selectedSearchItemClass.setTitle(getResources().getStringArray(R.array.adv_search_item_class_title_en_list));
				selectedSearchItemClass.setValue(getResources().getStringArray(R.array.adv_search_item_class_value_en_list));
			} else if (lang.equals("zh_TW")){
				selectedSearchItemClass.setTitle(getResources().getStringArray(R.array.adv_search_item_class_title_list));
				selectedSearchItemClass.setValue(getResources().getStringArray(R.array.adv_search_item_class_value_list));
			} else {
				selectedSearchItemClass.setTitle(getResources().getStringArray(R.array.adv_search_item_class_title_list));
				selectedSearchItemClass.setValue(getResources().getStringArray(R.array.adv_search_item_class_value_list));
			}

			// Loading and user icons belong to the shared top bar and are hidden while this form
			// is showing.
			mloadingImage.setVisibility(View.INVISIBLE);
			mloginBtn.setVisibility(View.INVISIBLE);

			// Banner visibility follows the shared flag in the application object; both banner
			// buttons clear it, so later creations of this fragment keep the banner hidden.
			if (mGlobal.showOverdueItemsMessage) {
				mAdvSearchOverdueItemMsgLayout.setVisibility(View.VISIBLE);
			} else {
				mAdvSearchOverdueItemMsgLayout.setVisibility(View.GONE);
			}

			// Restore selected select box values from saved state
			if (savedInstanceState != null) {

				// Search Field
				selectedSearchField.setSelectedList(savedInstanceState.getStringArrayList("searchTerms"));
				// The bundle keys read below must match those written in onSaveInstanceState.
				// Search field is single-select, so its label is taken straight from
				// getNameFromValue(0) without the count rule the other lists use.
				mAdvSearchFieldSelectBtn.setText(selectedSearchField.getNameFromValue(0));

				// Format
				selectedSearchFormat.setSelectedList(savedInstanceState.getStringArrayList("formats"));
				// Example: a restored format list of three values shows the multiple label, one
				// value shows its name, an empty list shows "please select".
				if (selectedSearchFormat.getSelectedList().size() > 1) {
					mAdvSearchFormatSelectBtn.setText(getString(R.string.adv_search_multiple_label));
				} else if (selectedSearchFormat.getSelectedList().size() == 1) {
					mAdvSearchFormatSelectBtn.setText(selectedSearchFormat.getNameFromValue(0));
				} else {
					mAdvSearchFormatSelectBtn.setText(getString(R.string.adv_search_please_select_label));
				}

				// Library
				selectedSearchLibrary.setSelectedList(savedInstanceState.getStringArrayList("libraries"));
				// Library names are resolved through the same code-to-record lookup as in
				// RetrieveSavedAdvSearch and onActivityResult.
				if (selectedSearchLibrary.getSelectedList().size() > 1) {
					mAdvSearchLibrarySelectBtn.setText(getString(R.string.adv_search_multiple_label));
				} else if (selectedSearchLibrary.getSelectedList().size() == 1) {
					// Get Library Name
					String subLibCode = selectedSearchLibrary.getSelectedList().get(0);
					String libCode = mGlobal.libraryInformationXmlResponse.getLibraryCodeLongCodeMap().get(subLibCode);
					if (lang.equals("en")) {
						mAdvSearchLibrarySelectBtn.setText(mGlobal.libraryInformationXmlResponse.getLongCodeInformationMap().get(libCode).getEnName());
					} else if (lang.equals("zh_CN")){
						mAdvSearchLibrarySelectBtn.setText(mGlobal.libraryInformationXmlResponse.getLongCodeInformationMap().get(libCode).getScName());
					} else {
						mAdvSearchLibrarySelectBtn.setText(mGlobal.libraryInformationXmlResponse.getLongCodeInformationMap().get(libCode).getTcName());
					}
				} else {
					mAdvSearchLibrarySelectBtn.setText(getString(R.string.adv_search_please_select_label));
				}

				// Match
				selectedSearchMatch.setSelectedList(savedInstanceState.getStringArrayList("matches"));
				// Match uses the full count rule here, although its picker is opened in
				// single-select mode.
				if (selectedSearchMatch.getSelectedList().size() > 1) {
					mAdvSearchMatchSelectBtn.setText(getString(R.string.adv_search_multiple_label));
				} else if (selectedSearchMatch.getSelectedList().size() == 1) {
					mAdvSearchMatchSelectBtn.setText(selectedSearchMatch.getNameFromValue(0));
				} else {
					mAdvSearchMatchSelectBtn.setText(getString(R.string.adv_search_please_select_label));
				}

				// Collection
				selectedSearchCollection.setSelectedList(savedInstanceState.getStringArrayList("collections"));
				if (selectedSearchCollection.getSelectedList().size() > 1) {
					mAdvSearchCollectionSelectBtn.setText(getString(R.string.adv_search_multiple_label));
				} else if (selectedSearchCollection.getSelectedList().size() == 1) {
					mAdvSearchCollectionSelectBtn.setText(selectedSearchCollection.getNameFromValue(0));
				} else {
					mAdvSearchCollectionSelectBtn.setText(getString(R.string.adv_search_please_select_label));
				}

				// Item Class
				selectedSearchItemClass.setSelectedList(savedInstanceState.getStringArrayList("itemClasses"));
				if (selectedSearchItemClass.getSelectedList().size() > 1) {
					mAdvSearchItemClassSelectBtn.setText(getString(R.string.adv_search_multiple_label));
				} else if (selectedSearchItemClass.getSelectedList().size() == 1) {
					mAdvSearchItemClassSelectBtn.setText(selectedSearchItemClass.getNameFromValue(0));
				} else {
					mAdvSearchItemClassSelectBtn.setText(getString(R.string.adv_search_please_select_label));
				}

			}


			// A saved-search key fills the form on first creation only; after recreation the bundle
			// above has restored the user's current choices.
			if (savedInstanceState == null && SavedAdvSearchKey != null && SavedAdvSearchKey != "") {
					RetrieveSavedAdvSearch();
			}

			// Button backgrounds are applied once the views exist; see SetColorTemplate.
			SetColorTemplate();

			// Save flow: with no current key, the user is asked for a name and the form is saved
			// under it. With a key, the dialog offers either overwriting that entry or saving
			// under a new name. The new-name path clears the key and clicks the icon again, which
			// lands in the naming branch.
			top_bar_save.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {


					AlertDialog.Builder alert = new AlertDialog.Builder(mActivityListener);

					alert.setMessage("");


					if (SavedAdvSearchKey.equals("")) {
						final EditText input = new EditText(mActivityListener);
						input.setInputType(InputType.TYPE_CLASS_TEXT);
						if (SavedAdvSearchKey != "") {
							input.setText(SavedAdvSearchKey);
						}
						// The EditText is the dialog's content view, so the OK handler reads the
						// typed name from it.
						alert.setView(input);

						alert.setMessage(getString(R.string.saved_adv_search_name));

						alert.setPositiveButton(getString(R.string.button_ok_label), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								// A blank name clears the key and re-clicks the icon, which opens
								// the same naming dialog again; a non-empty name is saved.
								// Example: pressing OK on an empty box brings the prompt back.
								String key = input.getText().toString();

								if (key == null || key.equals("")) {
									SavedAdvSearchKey = "";
									top_bar_save.performClick();
								} else {
									SaveAdvSearch(key);
								}
							}
						});

						alert.show();
					} else {
						alert.setMessage(getString(R.string.saved_adv_search_save));
						alert.setPositiveButton(getString(R.string.saved_adv_search_save_to_new_list), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The key is cleared before the re-click so the click takes the
								// naming branch rather than this one.
								SavedAdvSearchKey = "";

								top_bar_save.performClick();
							}
						});
						// Overwrites the entry under the current key; the button text is the
						// save-to-list label followed by a space and the key, so a key "MyList"
						// shows "<label> MyList".
						alert.setNegativeButton(getString(R.string.saved_adv_search_save_to_list) + " " + SavedAdvSearchKey, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								SaveAdvSearch(SavedAdvSearchKey);
							}
						});
						alert.show();
					}


				}
			});

			// Opens checkouts with overdue items highlighted: the banner flag is cleared, the back
			// stack is emptied, and the right pane is replaced under "CHECKOUT_TAG". targetTag is
			// set on the activity to the same tag.
			mAdvSearchOverdueItemBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("highlightOverdue", true);
					Fragment checkoutFrag = new CheckoutsMainFragment();
					checkoutFrag.setArguments(bundle);
					mGlobal.showOverdueItemsMessage = false;
					mFragmentHelper.removeAllBackStack(mFragmentManager);
					mFragmentManager.beginTransaction().replace(R.id.rightpane, checkoutFrag, "CHECKOUT_TAG").commit();
					mActivityListener.targetTag = "CHECKOUT_TAG";
				}
			});

			// Dismissing the banner only hides it and clears the shared flag; no navigation
			// happens.
			mAdvSearchOverdueItemCloseBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mAdvSearchOverdueItemMsgLayout.setVisibility(View.GONE);
					mGlobal.showOverdueItemsMessage = false;
				}
			});

			// search field click
			mAdvSearchFieldSelectBtn.setOnClickListener(new View.OnClickListener() {
				// Opens ListSelectionActivity with the titles, values and current selection.
				// Search field is single-select. The result comes back to this fragment's
				// onActivityResult under REQ_SEARCH_FIELD because the fragment, not the activity,
				// starts it. The no-animation flag and overridePendingTransition(0, 0) together
				// drop the transition animation.
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("activityTitle", getString(R.string.adv_search_search_field_label));
					bundle.putStringArray("listTitle", selectedSearchField.getTitle());
					bundle.putStringArray("listValue", selectedSearchField.getValue());
					bundle.putStringArrayList("listSelected", selectedSearchField.getSelectedList());
					bundle.putBoolean("listMultiSelectMode", false);
					Intent i = new Intent(mActivityListener, ListSelectionActivity.class);
					i.putExtras(bundle);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivityForResult(i, REQ_SEARCH_FIELD);
					mActivityListener.overridePendingTransition(0, 0);
				}
			});

			// search match click
			mAdvSearchMatchSelectBtn.setOnClickListener(new View.OnClickListener() {
				// Same picker in single-select mode for match, returning under REQ_SEARCH_MATCH.
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("activityTitle", getString(R.string.adv_search_search_match_label));
					bundle.putStringArray("listTitle", selectedSearchMatch.getTitle());
					bundle.putStringArray("listValue", selectedSearchMatch.getValue());
					bundle.putStringArrayList("listSelected", selectedSearchMatch.getSelectedList());
					bundle.putBoolean("listMultiSelectMode", false);
					Intent i = new Intent(mActivityListener, ListSelectionActivity.class);
					i.putExtras(bundle);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivityForResult(i, REQ_SEARCH_MATCH);
					mActivityListener.overridePendingTransition(0, 0);
				}
			});

			// format
			mAdvSearchFormatSelectBtn.setOnClickListener(new View.OnClickListener() {
				// Format picker in multi-select mode, so several values can come back.
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("activityTitle", getString(R.string.adv_search_format_label));
					bundle.putStringArray("listTitle", selectedSearchFormat.getTitle());
					bundle.putStringArray("listValue", selectedSearchFormat.getValue());
					bundle.putStringArrayList("listSelected", selectedSearchFormat.getSelectedList());
					bundle.putBoolean("listMultiSelectMode", true);
					Intent i = new Intent(mActivityListener, ListSelectionActivity.class);
					i.putExtras(bundle);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivityForResult(i, REQ_SEARCH_FORMAT);
					mActivityListener.overridePendingTransition(0, 0);
				}
			});

			mAdvSearchCollectionSelectBtn.setOnClickListener(new View.OnClickListener() {
				// Collection picker in multi-select mode, returning under REQ_SEARCH_COLLECTION.
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("activityTitle", getString(R.string.adv_search_collection_label));
					bundle.putStringArray("listTitle", selectedSearchCollection.getTitle());
					bundle.putStringArray("listValue", selectedSearchCollection.getValue());
					bundle.putStringArrayList("listSelected", selectedSearchCollection.getSelectedList());
					bundle.putBoolean("listMultiSelectMode", true);
					Intent i = new Intent(mActivityListener, ListSelectionActivity.class);
					i.putExtras(bundle);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivityForResult(i, REQ_SEARCH_COLLECTION);
					mActivityListener.overridePendingTransition(0, 0);
				}
			});

			// item class
			mAdvSearchItemClassSelectBtn.setOnClickListener(new View.OnClickListener() {
				// Item class picker in multi-select mode; its titles and values depend on the
				// language chosen in onActivityCreated.
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("activityTitle", getString(R.string.adv_search_item_class_label));
					bundle.putStringArray("listTitle", selectedSearchItemClass.getTitle());
					bundle.putStringArray("listValue", selectedSearchItemClass.getValue());
					bundle.putStringArrayList("listSelected", selectedSearchItemClass.getSelectedList());
					bundle.putBoolean("listMultiSelectMode", true);
					Intent i = new Intent(mActivityListener, ListSelectionActivity.class);
					i.putExtras(bundle);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivityForResult(i, REQ_SEARCH_ITEM_CLASS);
					mActivityListener.overridePendingTransition(0, 0);
				}
			});

			// Library
			mAdvSearchLibrarySelectBtn.setOnClickListener(new View.OnClickListener() {
				// Library uses LibraryActivity, which takes its own keys (libActivityTitle,
				// onlyShowY, IsAdvSearch) and no title or value arrays; its result carries the
				// codes under "libId" rather than "selectedList".
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("libActivityTitle", getString(R.string.adv_search_library_label));
					bundle.putStringArrayList("listSelected", selectedSearchLibrary.getSelectedList());
					bundle.putBoolean("listMultiSelectMode", true);
					bundle.putBoolean("onlyShowY", false);
					bundle.putBoolean("IsAdvSearch", true);
					Intent i = new Intent(mActivityListener, LibraryActivity.class);
					i.putExtras(bundle);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivityForResult(i, REQ_SEARCH_LIBRARY);
					mActivityListener.overridePendingTransition(0, 0);
				}
			});

			mAdvSearchResetBtn.setOnClickListener(new View.OnClickListener() {
				// Clears each selected list in place and resets every label and the keyword.
				// SavedAdvSearchKey is left as it is, so a later save still offers to overwrite
				// the loaded entry.
				public void onClick(View v) {
					selectedSearchField.getSelectedList().clear();
					selectedSearchFormat.getSelectedList().clear();
					selectedSearchLibrary.getSelectedList().clear();
					selectedSearchCollection.getSelectedList().clear();
					selectedSearchItemClass.getSelectedList().clear();
					selectedSearchMatch.getSelectedList().clear();
					mAdvSearchTermText.setText("");
					mAdvSearchMatchSelectBtn.setText(getString(R.string.adv_search_please_select_label));
					mAdvSearchFieldSelectBtn.setText(getString(R.string.adv_search_please_select_label));
					mAdvSearchFormatSelectBtn.setText(getString(R.string.adv_search_please_select_label));
					mAdvSearchLibrarySelectBtn.setText(getString(R.string.adv_search_please_select_label));
					mAdvSearchCollectionSelectBtn.setText(getString(R.string.adv_search_please_select_label));
					mAdvSearchItemClassSelectBtn.setText(getString(R.string.adv_search_please_select_label));
				}
			});

			mAdvSearchTermText.setImeActionLabel("Done", EditorInfo.IME_NULL);

			mAdvSearchSubmitBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					processSearch();
				}
			});

			// Reset Last Active Time
			mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();

		} catch (Exception e) {
			// Any failure during setup lands here; the fragment stays up with whatever listeners
			// were attached before the failure.
			e.printStackTrace();
		}

		// Runs outside the try, so the font adjustment is applied even when setup stopped early.
		updateFontSize();

	}

	/**
	 * Stores the current form under SaveKey through CommonFunction. The key is recorded first, so
	 * the next save click offers to overwrite this entry; it stays set even when the write reports
	 * failure.
	 */
	private void SaveAdvSearch(String SaveKey) {

		SavedAdvSearchKey = SaveKey;
		AdvSearchParmClass aspc = new AdvSearchParmClass();

		aspc.selectedSearchMatch = selectedSearchMatch.getSelectedList();
		aspc.selectedSearchField = selectedSearchField.getSelectedList();
		aspc.selectedSearchLibrary = selectedSearchLibrary.getSelectedList();
		aspc.selectedSearchFormat = selectedSearchFormat.getSelectedList();
		aspc.selectedSearchCollection = selectedSearchCollection.getSelectedList();
		aspc.selectedSearchItemClass = selectedSearchItemClass.getSelectedList();
		aspc.keyword = mAdvSearchTermText.getText().toString();

		// A failed write is reported; the search is then not stored.
		if (!new CommonFunction().AddSavedAdvSearch(mActivityListener, SaveKey, aspc)) {
			// Kept in mAlertDialog so onPause and onAlertDialogCompleted can dismiss it.
			mAlertDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
			mAlertDialog.show();
		}
	}

	/**
	 * Routes each picker result by request code. On RESULT_OK the returned list replaces the
	 * selection and the button is relabelled. On a cancel, only search field and match react: a
	 * missing or empty returned list clears the selection, and any other list leaves the earlier
	 * choice unchanged. Format, collection, item class and library ignore cancels.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case REQ_SEARCH_MATCH:
				if (resultCode == RESULT_OK) {
					selectedSearchMatch.setSelectedList(data.getExtras().getStringArrayList("selectedList"));
					// Single-select result, so the label comes straight from getNameFromValue(0)
					// without the count rule.
					mAdvSearchMatchSelectBtn.setText(selectedSearchMatch.getNameFromValue(0));
				} else if (resultCode == RESULT_CANCELED) {
					// Example: the user deselects everything and backs out, so the returned list
					// is empty; the match selection is cleared and the button shows "please
					// select".
					if ((data.getExtras().getStringArrayList("selectedList") == null) || (data.getExtras().getStringArrayList("selectedList").size() == 0)) {
						selectedSearchMatch.getSelectedList().clear();
						mAdvSearchMatchSelectBtn.setText(getString(R.string.adv_search_please_select_label));
					}
				}
				break;
			case REQ_SEARCH_FIELD:
				if (resultCode == RESULT_OK) {
					selectedSearchField.setSelectedList(data.getExtras().getStringArrayList("selectedList"));
					mAdvSearchFieldSelectBtn.setText(selectedSearchField.getNameFromValue(0));
				} else if (resultCode == RESULT_CANCELED) {
					if (data.getExtras() != null) {
						if ((data.getExtras().getStringArrayList("selectedList") == null) || (data.getExtras().getStringArrayList("selectedList").size() == 0)) {
							selectedSearchField.getSelectedList().clear();
							mAdvSearchFieldSelectBtn.setText(getString(R.string.adv_search_please_select_label));
						}

					}
				}
				break;
			case REQ_SEARCH_FORMAT:
				// Multi-select result labelled by count: three formats show the multiple label,
				// one shows its name, none shows "please select".
				if (resultCode == RESULT_OK) {
					selectedSearchFormat.setSelectedList(data.getExtras().getStringArrayList("selectedList"));
					if (selectedSearchFormat.getSelectedList().size() > 1) {
						mAdvSearchFormatSelectBtn.setText(getString(R.string.adv_search_multiple_label));
					} else if (selectedSearchFormat.getSelectedList().size() == 1) {
						mAdvSearchFormatSelectBtn.setText(selectedSearchFormat.getNameFromValue(0));
					} else {
						mAdvSearchFormatSelectBtn.setText(getString(R.string.adv_search_please_select_label));
					}
				}
				break;
			case REQ_SEARCH_LIBRARY:
				if (resultCode == RESULT_OK) {
					// LibraryActivity returns sub-library codes under "libId"; a single code is
					// turned into a library name as in RetrieveSavedAdvSearch.
					selectedSearchLibrary.setSelectedList(data.getExtras().getStringArrayList("libId"));
					if (selectedSearchLibrary.getSelectedList().size() > 1) {
						mAdvSearchLibrarySelectBtn.setText(getString(R.string.adv_search_multiple_label));
					} else if (selectedSearchLibrary.getSelectedList().size() == 1) {
						// Get Library Name
						String subLibCode = selectedSearchLibrary.getSelectedList().get(0);
						String libCode = mGlobal.libraryInformationXmlResponse.getLibraryCodeLongCodeMap().get(subLibCode);
						if (lang.equals("en")) {
							mAdvSearchLibrarySelectBtn.setText(mGlobal.libraryInformationXmlResponse.getLongCodeInformationMap().get(libCode).getEnName());
						} else if (lang.equals("zh_CN")){
							mAdvSearchLibrarySelectBtn.setText(mGlobal.libraryInformationXmlResponse.getLongCodeInformationMap().get(libCode).getScName());
						} else {
							mAdvSearchLibrarySelectBtn.setText(mGlobal.libraryInformationXmlResponse.getLongCodeInformationMap().get(libCode).getTcName());
						}
					} else {
						mAdvSearchLibrarySelectBtn.setText(getString(R.string.adv_search_please_select_label));
					}
				}
				break;
			case REQ_SEARCH_COLLECTION:
				if (resultCode == RESULT_OK) {
					selectedSearchCollection.setSelectedList(data.getExtras().getStringArrayList("selectedList"));
					if (selectedSearchCollection.getSelectedList().size() > 1) {
						mAdvSearchCollectionSelectBtn.setText(getString(R.string.adv_search_multiple_label));
					} else if (selectedSearchCollection.getSelectedList().size() == 1) {
						mAdvSearchCollectionSelectBtn.setText(selectedSearchCollection.getNameFromValue(0));
					} else {
						mAdvSearchCollectionSelectBtn.setText(getString(R.string.adv_search_please_select_label));
					}
				}
				break;
			case REQ_SEARCH_ITEM_CLASS:
				if (resultCode == RESULT_OK) {
					selectedSearchItemClass.setSelectedList(data.getExtras().getStringArrayList("selectedList"));
					if (selectedSearchItemClass.getSelectedList().size() > 1) {
						mAdvSearchItemClassSelectBtn.setText(getString(R.string.adv_search_multiple_label));
					} else if (selectedSearchItemClass.getSelectedList().size() == 1) {
						mAdvSearchItemClassSelectBtn.setText(selectedSearchItemClass.getNameFromValue(0));
					} else {
						mAdvSearchItemClassSelectBtn.setText(getString(R.string.adv_search_please_select_label));
					}
				}
				break;
		}

	}

	/**
	 * Returns true when every character satisfies Character.isDigit, which also accepts non-ASCII
	 * digits. An empty string returns true because the loop never runs, and a null input throws.
	 */
	private static boolean isNumber( String input ) {
		for( int i = 0; i < input.length(); i++ ) {
			if( !Character.isDigit(input.charAt(i) ) ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Hides the soft keyboard when a focused view has a window token, then checks connectivity.
	 * When connected, all six selected lists, the keyword and the advanced-search method string go
	 * to SearchResultsActivity in one bundle; otherwise the no-connection alert is shown. No
	 * result is expected back.
	 */
	private void processSearch() {
		// Hide Soft - Keyboard
		if (mActivityListener.getCurrentFocus() != null && mActivityListener.getCurrentFocus().getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager)mActivityListener.getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mActivityListener.getCurrentFocus().getWindowToken(), 0);
		}

		if (mNetworkHelper.isNetworkConnected(mActivityListener)) {

			Bundle bundle = new Bundle();
			bundle.putStringArrayList("selectedSearchFieldList", selectedSearchField.getSelectedList());
			bundle.putString("keyword", mAdvSearchTermText.getText().toString());
			bundle.putStringArrayList("selectedSearchFormatList", selectedSearchFormat.getSelectedList());
			bundle.putStringArrayList("selectedSearchLibraryList", selectedSearchLibrary.getSelectedList());
			bundle.putStringArrayList("selectedSearchCollectionList", selectedSearchCollection.getSelectedList());
			bundle.putStringArrayList("selectedSearchItemClassList", selectedSearchItemClass.getSelectedList());
			bundle.putStringArrayList("selectedSearchMatchList", selectedSearchMatch.getSelectedList());
			bundle.putString("method", getString(R.string.search_method_advanced_search));

			Intent i = new Intent(mActivityListener, SearchResultsActivity.class);
			i.putExtras(bundle);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			mActivityListener.overridePendingTransition(0, 0);

		} else {
			// Kept in mNetworkErrorDialog so onPause can dismiss it.
			mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
			mNetworkErrorDialog.show();
		}
	}

	/**
	 * Dismisses whichever alerts have been created; the references are not cleared afterwards.
	 */
	private void dismissDialog() {
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
		}

		if (mNetworkErrorDialog != null) {
			mNetworkErrorDialog.dismiss();
		}
	}

	/**
	 * Dialogs are dismissed when the fragment pauses, so none of them is left on screen once the
	 * fragment stops being active.
	 */
	@Override
	public void onPause() {
		super.onPause();
		dismissDialog();
	}

	/**
	 * DialogHelper callback: the save-failure alert is dismissed if one was ever created,
	 * otherwise the no-connection alert.
	 */
	@Override
	public void onAlertDialogCompleted() {
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
		} else if (mNetworkErrorDialog != null) {
			mNetworkErrorDialog.dismiss();
		}
	}

	/**
	 * Nothing in this fragment opens a confirm dialog through DialogHelper, so there is nothing to
	 * handle.
	 */
	@Override
	public void onConfirmDialogCompleted(boolean click) {

	}

	/**
	 * Writes the six selected lists under the keys that onActivityCreated reads back; the keyword
	 * text is not among them.
	 */
	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putStringArrayList("searchTerms", selectedSearchField.getSelectedList());
		outState.putStringArrayList("formats", selectedSearchFormat.getSelectedList());
		outState.putStringArrayList("libraries", selectedSearchLibrary.getSelectedList());
		outState.putStringArrayList("matches", selectedSearchMatch.getSelectedList());
		outState.putStringArrayList("collections", selectedSearchCollection.getSelectedList());
		outState.putStringArrayList("itemClasses", selectedSearchItemClass.getSelectedList());

		returnedFromOrientationChange = true;
	}

	/**
	 * Gives the reset and submit buttons their backgrounds through the application object, passing
	 * "N" for reset and "D" for submit.
	 */
	public void SetColorTemplate(){
		//Two button.

		mGlobal.MA_SetBtnBackground(mAdvSearchResetBtn, "N");
		mGlobal.MA_SetBtnBackground(mAdvSearchSubmitBtn, "D");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment is hidden, the save icon is hidden. It is made visible again when the
		// fragment is shown.
		top_bar_save = (ImageView) mActivityListener.findViewById(R.id.top_bar_save);
		// The save icon sits in the shared top bar, so hiding it along with this fragment keeps it
		// off any screen shown in its place; the icon is looked up again each time rather than
		// relying on the stored view.
		top_bar_save.setVisibility(hidden ? View.GONE : View.VISIBLE);
	}
}
