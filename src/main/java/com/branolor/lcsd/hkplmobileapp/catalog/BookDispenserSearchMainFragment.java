/*
 * Shows the book dispenser search form: the user picks a location, layer and status from lists the
 * server supplies, may type a title and author, and opens BookDispenserSearchResultsActivity with
 * those filters. onCreate starts the parameter task through BookDispenserTaskManager. Its
 * callback, onBookDispenserParamTaskCompleted, either parses the reply and calls updateContent, or
 * handles a load balancer message. updateContent fills the three dispenser ListSelectionItem lists
 * and may show a one-time alert about full bins or offline and maintenance sites. Each picker
 * button launches ListSelectionActivity for a result, and onActivityResult writes the chosen value
 * back into the matching ListSelectionItem and button label. The host activity captured in
 * onAttach is used throughout for views, system services and dialogs.
 */
package com.branolor.lcsd.hkplmobileapp.catalog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.ListSelectionActivity;
import com.branolor.lcsd.hkplmobileapp.LoadBalancerMaintenanceActivity;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.common.BookDispenserLayerItem;
import com.branolor.lcsd.hkplmobileapp.common.BookDispenserSiteItem;
import com.branolor.lcsd.hkplmobileapp.common.BookDispenserStatusItem;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;
import com.branolor.lcsd.hkplmobileapp.common.FileHelper;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.LibraryHelper;
import com.branolor.lcsd.hkplmobileapp.common.ListSelectionItem;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.common.TopBarFragment;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.json.SearchHistoryJsonHelper;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.BookDispenserTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.BookDispenserTaskManager;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.BookDispenserParamXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.BookDispenserParamXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.LBMessageXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.LBMessageXmlResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The fragment is retained across configuration changes (see onCreate). It is the DialogHelper
 * callback target and the listener for book dispenser tasks, so those callbacks land on this
 * instance even after the activity is recreated.
 */
public class BookDispenserSearchMainFragment extends Fragment implements
		DialogHelperInterface,
		BookDispenserTaskInterface {

	/**
	 * Request codes passed to startActivityForResult, 100, 200 and 300 in decimal. They must
	 * differ from each other so onActivityResult can tell which picker returned. The location,
	 * layer and status buttons use these three.
	 */
	private static final int REQ_SEARCH_LOCATION = 0x64;
	private static final int REQ_SEARCH_LAYER = 0xC8;
	private static final int REQ_SEARCH_STATUS = 0x012C;

	/**
	 * Further request codes, 400, 500 and 600 in decimal, handled in onActivityResult for the
	 * collection, item class and match selections.
	 */
	private static final int REQ_SEARCH_COLLECTION = 0x0190;
	private static final int REQ_SEARCH_ITEM_CLASS = 0x01F4;
	private static final int REQ_SEARCH_MATCH = 0x0258;

	/**
	 * Compared with resultCode in onActivityResult. A picker that returns any other code leaves
	 * its selection and label unchanged, because neither branch of its case runs.
	 */
	private static final int RESULT_OK = -1; // Activity.RESULT_OK
	private static final int RESULT_CANCELED = 0; // Activity.RESULT_CANCELED

	/**
	 * The private "app" preferences file, opened in onCreate. It supplies the "lang" setting, and
	 * showBinAlertMsg reads a policy key from it.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	/**
	 * Language code read once in onCreate, defaulting to zh_TW. "en" and "zh_CN" pick different
	 * library names and load balancer texts; every other value falls to the last branch of those
	 * checks.
	 */
	private String lang;
	private SearchHistoryJsonHelper mJsonHelper;

	/**
	 * Host activity set in onAttach. onCreate already dereferences it, so onAttach must have run
	 * first, which the fragment lifecycle guarantees.
	 */
	private SlidingActivity mActivityListener;

	private NetworkHelper mNetworkHelper;
	private LibraryHelper mLibraryHelper;
	private LBMessageXmlParser mLbMessageXmlParser;

	private FileHelper mFileHelper;

	private FragmentManager mFragmentManager;
	private FragmentHelper mFragmentHelper;

	private EditText mAdvSearchTermText;
	private InputMethodManager mInputManager;

	/**
	 * Reset to false in onCreate and set to true in onSaveInstanceState.
	 */
	private boolean returnedFromOrientationChange;
	private ScreenHelper mScreenHelper;
	private DialogHelper mDialogHelper;
	private AlertDialog mAlertDialog, mNetworkErrorDialog;
	private Dialog mLoadBalancerErrorDialog;

	private TimeHelper mTimeHelper;

	private ImageView top_bar_save;

	private TextView mloginBtn;

	private ProgressBar mloadingImage;
	private SharedPreferencesHelper mPrefsHelper;

	private Button mAdvSearchResetBtn;
	private Button mAdvSearchSubmitBtn;

	/**
	 * Advanced-search selections, all created in onActivityCreated. Field, format and library are
	 * saved in onSaveInstanceState, and all six can be overwritten from a saved search key.
	 */
	private ListSelectionItem selectedSearchMatch;
	private ListSelectionItem selectedSearchField;
	private ListSelectionItem selectedSearchFormat;
	private ListSelectionItem selectedSearchLibrary;

	private ListSelectionItem selectedSearchCollection;
	private ListSelectionItem selectedSearchItemClass;

	private TextView mAdvSearchMatchSelectBtn;
	private TextView mAdvSearchCollectionSelectBtn;
	private TextView mAdvSearchItemClassSelectBtn;

	private TextView mAdvSearchFieldSelectBtn;
	private TextView mAdvSearchFormatSelectBtn;
	private TextView mAdvSearchLibrarySelectBtn;

	private HkplMobileGlob mGlobal;

	private Dialog disclaimerDialog;
	/**
	 * Parser for the book dispenser parameter reply, created in onActivityCreated. Its parsed
	 * result is kept in the next field so updateContent can read it.
	 */
	private BookDispenserParamXmlParser mNewAdditionBookListXmlParser;
	private BookDispenserParamXmlResponse mNewAdditionBookListXmlResponse;
	private AlertDialog mNewAdditionBookListErrorDialog;

	private TextView btn_book_dispenser_status;
	private TextView btn_book_dispenser_layer;
	private TextView btn_book_dispenser_location;
	private TextView btn_browse_all;
	private CheckBox chk_selected_book;

	private EditText mtxt_title;
	private EditText mtxt_author;
	private LinearLayout list_full_bin;

	/**
	 * Single-choice selections for the three dispenser pickers. Their title and value arrays come
	 * from the server reply in updateContent, each led by a "-1" placeholder entry.
	 */
	private ListSelectionItem selectedStatus;
	private ListSelectionItem selectedLayer;
	private ListSelectionItem selectedLocation;
	/**
	 * Set by the first call to showBinAlertMsg, so the full-bin and out-of-service alert appears
	 * at most once per fragment instance. Because the instance is retained, the flag also holds
	 * across a rotation.
	 */
	private boolean g_show_bin_full = false;

	/**
	 * Constructor for when no saved search is to be restored. The empty key makes
	 * onActivityCreated skip RetrieveSavedAdvSearch.
	 */
	public BookDispenserSearchMainFragment() {
		SavedAdvSearchKey = "";
	}

	private String SavedAdvSearchKey;

	/**
	 * Takes the key of a saved advanced search. A non-null, non-empty key is later passed to
	 * CommonFunction.GetSavedAdvSearch in RetrieveSavedAdvSearch.
	 */
	public BookDispenserSearchMainFragment(String SavedSearchKey) {
		SavedAdvSearchKey = SavedSearchKey;
	}

	private TextView adv_search_library_label_1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the helpers and applies the stored language to the resources before any getString
		// call. It then starts the parameter download, whose reply arrives in
		// onBookDispenserParamTaskCompleted.
		super.onCreate(savedInstanceState);
		// keep this fragment running even if the underlying activity gets destroyed
		setRetainInstance(true);

		mScreenHelper = new ScreenHelper();
		mPrefsHelper = new SharedPreferencesHelper();

		prefs = getActivity().getSharedPreferences("app",
				Context.MODE_PRIVATE);

		mTimeHelper = new TimeHelper();

		mFragmentHelper = new FragmentHelper();
		// Depends on mActivityListener from onAttach. The application object is cast to
		// HkplMobileGlob, which holds shared values such as fontSizeDiff and lastActiveTime.
		mGlobal = (HkplMobileGlob) mActivityListener.getApplicationContext();
		mDialogHelper = new DialogHelper(this);

		mNetworkHelper = new NetworkHelper();

		lang = prefs.getString("lang", "zh_TW");

		// init locale
		LanguageHelper langHelper = new LanguageHelper();
		// Switching before the getString calls below makes R.string.language_code resolve against
		// the stored language rather than the device default.
		langHelper.switchLanguage(getResources(), lang);
		returnedFromOrientationChange = false;

		// The request URL is the server path followed by the parameter path, and this fragment
		// receives the result. The reply can arrive before or after the view exists, which is why
		// the callback checks getView() first.
		BookDispenserTaskManager.startParamTask(
				getString(R.string.language_code),
				getString(R.string.api_server_path)
						+ getString(R.string.api_book_dispenser_param_path),
				this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that is not a SlidingActivity fails here. The catch rethrows a new
		// ClassCastException that carries no message.
		try {
			mActivityListener = (SlidingActivity) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException();
		}
	}

	/**
	 * Only runs when mGlobal.fontSizeDiff is nonzero, and then passes each label, field and button
	 * to DisplayUtil.changeFontSize. Several labels are looked up through the activity's view
	 * tree, so this must run after the layout is attached, as it does at the end of
	 * onActivityCreated.
	 */
	private void updateFontSize() {
		if (mGlobal.fontSizeDiff != 0) {
			DisplayUtil mDisplayUtil = new DisplayUtil(mActivityListener);

			mDisplayUtil
					.changeFontSize(adv_search_library_label_1);

			mDisplayUtil.changeFontSize((TextView) mActivityListener
					.findViewById(R.id.lbl_book_dispenser_title));
			mDisplayUtil.changeFontSize((TextView) mActivityListener
					.findViewById(R.id.lbl_book_dispenser_author));

			mDisplayUtil.changeFontSize((TextView) mActivityListener
					.findViewById(R.id.lbl_book_dispenser_location));
			mDisplayUtil.changeFontSize((TextView) mActivityListener
					.findViewById(R.id.lbl_book_dispenser_layer));
			mDisplayUtil.changeFontSize((TextView) mActivityListener
					.findViewById(R.id.lbl_book_dispenser_status));

			mDisplayUtil.changeFontSize((TextView) mActivityListener
					.findViewById(R.id.signin_dialog_show_info_label));

			mDisplayUtil.changeFontSize(mtxt_title);
			mDisplayUtil.changeFontSize(mtxt_author);
			
			mDisplayUtil.changeFontSize(btn_book_dispenser_location);
			mDisplayUtil.changeFontSize(btn_book_dispenser_layer);
			mDisplayUtil.changeFontSize(btn_book_dispenser_status);

			mDisplayUtil.changeFontSize(btn_browse_all);

			mDisplayUtil.changeFontSize(mAdvSearchResetBtn);
			mDisplayUtil.changeFontSize(mAdvSearchSubmitBtn);

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflates the form without attaching it to the container and keeps references to the
		// views the listeners and font code use later. The listeners themselves are attached in
		// onActivityCreated.
		View view = inflater.inflate(R.layout.fragment_book_dispenser_search_main,
				container, false);

		mAdvSearchResetBtn = (Button) view
				.findViewById(R.id.adv_search_reset_btn);
		mAdvSearchSubmitBtn = (Button) view
				.findViewById(R.id.adv_search_search_btn);

		list_full_bin = (LinearLayout) view.findViewById(R.id.list_full_bin);

		adv_search_library_label_1 = (TextView) view
				.findViewById(R.id.adv_search_library_label_1);

		btn_book_dispenser_location = (TextView) view
				.findViewById(R.id.btn_book_dispenser_location);
		btn_book_dispenser_layer = (TextView) view
				.findViewById(R.id.btn_book_dispenser_layer);
		btn_book_dispenser_status = (TextView) view
				.findViewById(R.id.btn_book_dispenser_status);

		btn_browse_all = (TextView) view.findViewById(R.id.btn_browse_all);

		mtxt_title = (EditText) view.findViewById(R.id.txt_title);
		mtxt_author = (EditText) view.findViewById(R.id.txt_author);
		chk_selected_book = (CheckBox) view
				.findViewById(R.id.chk_selected_book);

		return view;
	}

	private void RetrieveSavedAdvSearch() {

		// Loads a saved advanced search by SavedAdvSearchKey and copies its six selections and
		// keyword into the fields. Every button label then follows one rule: more than one
		// selection shows the multiple label, exactly one shows its name, and none shows the
		// please-select label.
		if (SavedAdvSearchKey != null && !SavedAdvSearchKey.equals("")) {
			AdvSearchParmClass advSearchParmClass = new CommonFunction()
					.GetSavedAdvSearch(mActivityListener, SavedAdvSearchKey);

			selectedSearchField
					.setSelectedList(advSearchParmClass.selectedSearchField);
			selectedSearchFormat
					.setSelectedList(advSearchParmClass.selectedSearchFormat);
			selectedSearchLibrary
					.setSelectedList(advSearchParmClass.selectedSearchLibrary);
			selectedSearchCollection
					.setSelectedList(advSearchParmClass.selectedSearchCollection);
			selectedSearchItemClass
					.setSelectedList(advSearchParmClass.selectedSearchItemClass);
			selectedSearchMatch
					.setSelectedList(advSearchParmClass.selectedSearchMatch);
			mAdvSearchTermText.setText(advSearchParmClass.keyword);

			// For example, a saved match list of two values gives the multiple label, while a
			// single value gives getNameFromValue(0).
			if (selectedSearchMatch.getSelectedList().size() > 1) {
				mAdvSearchMatchSelectBtn
						.setText(getString(R.string.adv_search_multiple_label));
			} else if (selectedSearchMatch.getSelectedList().size() == 1) {
				mAdvSearchMatchSelectBtn.setText(selectedSearchMatch
						.getNameFromValue(0));
			} else {
				mAdvSearchMatchSelectBtn
						.setText(getString(R.string.adv_search_please_select_label));
			}

			if (selectedSearchField.getSelectedList().size() > 1) {
				mAdvSearchFieldSelectBtn
						.setText(getString(R.string.adv_search_multiple_label));
			} else if (selectedSearchField.getSelectedList().size() == 1) {
				mAdvSearchFieldSelectBtn.setText(selectedSearchField
						.getNameFromValue(0));
			} else {
				mAdvSearchFieldSelectBtn
						.setText(getString(R.string.adv_search_please_select_label));
			}

			if (selectedSearchFormat.getSelectedList().size() > 1) {
				mAdvSearchFormatSelectBtn
						.setText(getString(R.string.adv_search_multiple_label));
			} else if (selectedSearchFormat.getSelectedList().size() == 1) {
				mAdvSearchFormatSelectBtn.setText(selectedSearchFormat
						.getNameFromValue(0));
			} else {
				mAdvSearchFormatSelectBtn
						.setText(getString(R.string.adv_search_please_select_label));
			}

			if (selectedSearchLibrary.getSelectedList().size() > 1) {
				mAdvSearchLibrarySelectBtn
						.setText(getString(R.string.adv_search_multiple_label));
			} else if (selectedSearchLibrary.getSelectedList().size() == 1) {
				// The library label takes two lookups: the selected library code maps to a long
				// code, and the long code maps to an information record whose name is chosen by
				// lang.
				String libraryCode = selectedSearchLibrary.getSelectedList()
						.get(0);
				String LongCode = mGlobal.libraryInformationXmlResponse
						.getLibraryCodeLongCodeMap().get(libraryCode);

				String Name;
				// "en" uses getEnName, "zh_CN" uses getScName, and every other language uses
				// getTcName.
				if (lang.equals("en")) {
					Name = mGlobal.libraryInformationXmlResponse
							.getLongCodeInformationMap().get(LongCode)
							.getEnName();
					mAdvSearchLibrarySelectBtn.setText(Name);
				} else {
					if (lang.equals("zh_CN")) {
						Name = mGlobal.libraryInformationXmlResponse
								.getLongCodeInformationMap().get(LongCode)
								.getScName();
						mAdvSearchLibrarySelectBtn.setText(Name);
					} else {
						Name = mGlobal.libraryInformationXmlResponse
								.getLongCodeInformationMap().get(LongCode)
								.getTcName();
						mAdvSearchLibrarySelectBtn.setText(Name);
					}
				}

			} else {
				mAdvSearchLibrarySelectBtn
						.setText(getString(R.string.adv_search_please_select_label));
			}

			if (selectedSearchCollection.getSelectedList().size() > 1) {
				mAdvSearchCollectionSelectBtn
						.setText(getString(R.string.adv_search_multiple_label));
			} else if (selectedSearchCollection.getSelectedList().size() == 1) {
				mAdvSearchCollectionSelectBtn
						.setText(selectedSearchCollection.getNameFromValue(0));
			} else {
				mAdvSearchCollectionSelectBtn
						.setText(getString(R.string.adv_search_please_select_label));
			}

			if (selectedSearchItemClass.getSelectedList().size() > 1) {
				mAdvSearchItemClassSelectBtn
						.setText(getString(R.string.adv_search_multiple_label));
			} else if (selectedSearchItemClass.getSelectedList().size() == 1) {
				mAdvSearchItemClassSelectBtn
						.setText(selectedSearchItemClass.getNameFromValue(0));
			} else {
				mAdvSearchItemClassSelectBtn
						.setText(getString(R.string.adv_search_please_select_label));
			}

		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// All setup sits in one try, so an exception is printed and the rest of the setup is
		// skipped. updateFontSize below still runs after it.
		try {
			super.onActivityCreated(savedInstanceState);

			editor = prefs.edit();

			mFileHelper = new FileHelper();
			mJsonHelper = new SearchHistoryJsonHelper();
			mLibraryHelper = new LibraryHelper();

			mInputManager = (InputMethodManager) mActivityListener
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			mloadingImage = (ProgressBar) mActivityListener
					.findViewById(R.id.top_bar_loading);
			mloginBtn = (TextView) mActivityListener
					.findViewById(R.id.top_bar_user);
			mFragmentManager = mActivityListener.getSupportFragmentManager();

			/* Update the top navigation bar title */
			top_bar_save = (ImageView) mActivityListener
					.findViewById(R.id.top_bar_save);
			// Hides the top bar's save icon on this screen. onHiddenChanged repeats this whenever
			// the fragment is shown again.
			top_bar_save.setVisibility(View.GONE);

			TopBarFragment fragment = (TopBarFragment) mFragmentManager
					.findFragmentById(R.id.toppane);
			fragment.changeTitle(getString(R.string.lbl_book_dispenser_header));

			// The dispenser selections start with no titles or values; updateContent fills them
			// once the parameter reply is parsed.
			selectedLocation = new ListSelectionItem();
			selectedLayer = new ListSelectionItem();
			selectedStatus = new ListSelectionItem();

			selectedSearchField = new ListSelectionItem();
			selectedSearchFormat = new ListSelectionItem();
			selectedSearchLibrary = new ListSelectionItem();
			selectedSearchCollection = new ListSelectionItem();

			selectedSearchItemClass = new ListSelectionItem();
			selectedSearchMatch = new ListSelectionItem();
			selectedSearchMatch
					.setTitle(getResources()
							.getStringArray(
									R.array.adv_search_search_match_title_list));
			selectedSearchMatch.setValue(getResources().getStringArray(
					R.array.adv_search_search_match_value_list));

			selectedSearchField
					.setTitle(getResources()
							.getStringArray(
									R.array.adv_search_search_field_title_list));
			selectedSearchField.setValue(getResources().getStringArray(
					R.array.adv_search_search_field_value_list));
			selectedSearchFormat.setTitle(getResources().getStringArray(
					R.array.adv_search_format_title_list));
			selectedSearchFormat.setValue(getResources().getStringArray(
					R.array.adv_search_format_value_list));

			selectedSearchCollection.setTitle(getResources().getStringArray(
					R.array.adv_search_collection_title_list));
			selectedSearchCollection.setValue(getResources().getStringArray(
					R.array.adv_search_collection_value_list));

			// Item class titles and values come from the en arrays for English and from the plain
			// arrays for every other language.
			if (lang.equals("en")) {
				selectedSearchItemClass.setTitle(getResources().getStringArray(
						R.array.adv_search_item_class_title_en_list));
				selectedSearchItemClass.setValue(getResources().getStringArray(
						R.array.adv_search_item_class_value_en_list));
			} else {
				if (lang.equals("zh_TW")) {
					selectedSearchItemClass.setTitle(getResources()
							.getStringArray(
									R.array.adv_search_item_class_title_list));
					selectedSearchItemClass.setValue(getResources()
							.getStringArray(
									R.array.adv_search_item_class_value_list));
				} else {
					selectedSearchItemClass.setTitle(getResources()
							.getStringArray(
									R.array.adv_search_item_class_title_list));
					selectedSearchItemClass.setValue(getResources()
							.getStringArray(
									R.array.adv_search_item_class_value_list));
				}
			}

			// Hides the top bar's loading indicator and user button while this form is shown.
			mloadingImage.setVisibility(View.INVISIBLE);
			mloginBtn.setVisibility(View.INVISIBLE);

			mNewAdditionBookListXmlParser = new BookDispenserParamXmlParser();

			btn_browse_all.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					// Browse all passes 1, so processSearch ignores the form and sends empty
					// filters.
					processSearch(1);
				}
			});

			// Opens ListSelectionActivity in single-select mode with the current titles, values
			// and selection. The chosen value returns to onActivityResult under REQ_SEARCH_STATUS.
			btn_book_dispenser_status.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Bundle stateBundle = new Bundle();
					stateBundle.putString("activityTitle",
							getString(R.string.adv_search_search_field_label));
					stateBundle.putStringArray("listTitle",
							selectedStatus.getTitle());
					stateBundle.putStringArray("listValue",
							selectedStatus.getValue());
					stateBundle.putStringArrayList("listSelected",
							selectedStatus.getSelectedList());
					stateBundle.putBoolean("listMultiSelectMode", false);

					Intent intent = new Intent(mActivityListener,
							ListSelectionActivity.class);
					intent.putExtras(stateBundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivityForResult(intent, REQ_SEARCH_STATUS);
					// Together with FLAG_ACTIVITY_NO_ANIMATION, this removes both the opening and
					// closing transition of the picker.
					mActivityListener.overridePendingTransition(0, 0);
				}
			});

			// Same picker flow as the status button, using the location lists and
			// REQ_SEARCH_LOCATION.
			btn_book_dispenser_location
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							Bundle stateBundle = new Bundle();
							stateBundle.putString(
									"activityTitle",
									getString(R.string.adv_search_search_field_label));
							stateBundle.putStringArray("listTitle",
									selectedLocation.getTitle());
							stateBundle.putStringArray("listValue",
									selectedLocation.getValue());
							stateBundle.putStringArrayList("listSelected",
									selectedLocation.getSelectedList());
							stateBundle.putBoolean("listMultiSelectMode", false);

							Intent intent = new Intent(mActivityListener,
									ListSelectionActivity.class);
							intent.putExtras(stateBundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							startActivityForResult(intent,
									REQ_SEARCH_LOCATION);
							mActivityListener.overridePendingTransition(0, 0);
						}
					});

			// Same picker flow, using the layer lists and REQ_SEARCH_LAYER.
			btn_book_dispenser_layer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Bundle stateBundle = new Bundle();
					stateBundle.putString("activityTitle",
							getString(R.string.adv_search_search_field_label));
					stateBundle.putStringArray("listTitle",
							selectedLayer.getTitle());
					stateBundle.putStringArray("listValue",
							selectedLayer.getValue());
					stateBundle.putStringArrayList("listSelected",
							selectedLayer.getSelectedList());
					stateBundle.putBoolean("listMultiSelectMode", false);

					Intent intent = new Intent(mActivityListener,
							ListSelectionActivity.class);
					intent.putExtras(stateBundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivityForResult(intent, REQ_SEARCH_LAYER);
					mActivityListener.overridePendingTransition(0, 0);
				}
			});

			// Restore activity's state from the specified bundle, if it's not null
			if (savedInstanceState != null) {
				// Restores only the field, format and library lists, using the keys written in
				// onSaveInstanceState.
				selectedSearchField
						.setSelectedList(savedInstanceState
								.getStringArrayList("searchTerms"));
				selectedSearchFormat
						.setSelectedList(savedInstanceState
								.getStringArrayList("formats"));
				selectedSearchLibrary.setSelectedList(savedInstanceState
						.getStringArrayList("libraries"));
			}

			// The saved search is applied after the bundle restore, so its lists replace any
			// restored ones. A failure is printed and leaves the form as it was set so far.
			if (SavedAdvSearchKey != null && !SavedAdvSearchKey.equals("")) {
				try {
					RetrieveSavedAdvSearch();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			/* Switch the background color */
			SetColorTemplate();

			// reset button
			mAdvSearchResetBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					ResetBtn();
				}
			});

			// submit button
			mAdvSearchSubmitBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					processSearch(0);
				}
			});

			// Stores the current time in the shared global as the last active time.
			mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();

		} catch (Exception e) {
			e.printStackTrace();
		}

		updateFontSize();

	}

	private void ResetBtn() {
		// Clears the checkbox, title, author and all three dispenser selections, and sets every
		// dispenser button to the please-select label. ResetStatus then reselects status value "1"
		// and relabels that button, so status does not stay empty.
		chk_selected_book.setChecked(false);

		selectedLocation.getSelectedList().clear();
		selectedLayer.getSelectedList().clear();
		selectedStatus.getSelectedList().clear();
		mtxt_title.setText("");
		mtxt_author.setText("");

		btn_book_dispenser_location
				.setText(getString(R.string.adv_search_please_select_label));
		btn_book_dispenser_layer
				.setText(getString(R.string.adv_search_please_select_label));
		btn_book_dispenser_status
				.setText(getString(R.string.adv_search_please_select_label));

		ResetStatus();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on the request code. On RESULT_OK it copies the returned "selectedList" extra
		// and labels the button from index 0. On RESULT_CANCELED it clears the selection and
		// restores the button's default label only when the returned list is null or empty, so
		// cancelling with a list present keeps the earlier choice.
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case REQ_SEARCH_MATCH:
				if (resultCode == RESULT_OK) {
					selectedSearchMatch
							.setSelectedList(data.getExtras()
									.getStringArrayList("selectedList"));

					mAdvSearchMatchSelectBtn.setText(selectedSearchMatch
							.getNameFromValue(0));

				} else if (resultCode == RESULT_CANCELED) {
					if (data.getExtras().getStringArrayList("selectedList") == null ||
							data.getExtras().getStringArrayList("selectedList").size() == 0) {
						selectedSearchMatch.getSelectedList().clear();
						mAdvSearchMatchSelectBtn
								.setText(getString(R.string.adv_search_please_select_label));
					}
				}
				break;
			case REQ_SEARCH_LOCATION:
				if (resultCode == RESULT_OK) {
					selectedLocation.setSelectedList(data.getExtras()
							.getStringArrayList("selectedList"));
					btn_book_dispenser_location.setText(selectedLocation
							.getNameFromValue(0));
				} else if (resultCode == RESULT_CANCELED) {
					if (data.getExtras().getStringArrayList("selectedList") == null ||
							data.getExtras().getStringArrayList("selectedList").size() == 0) {
						selectedLocation.getSelectedList().clear();
						btn_book_dispenser_location
								.setText(getString(R.string.lbl_book_dispenser_btn_location));
					}
				}
				break;
			case REQ_SEARCH_LAYER:
				if (resultCode == RESULT_OK) {
					selectedLayer.setSelectedList(data.getExtras()
							.getStringArrayList("selectedList"));
					btn_book_dispenser_layer.setText(selectedLayer
							.getNameFromValue(0));
				} else if (resultCode == RESULT_CANCELED) {
					if (data.getExtras().getStringArrayList("selectedList") == null ||
							data.getExtras().getStringArrayList("selectedList").size() == 0) {
						selectedLayer.getSelectedList().clear();

						btn_book_dispenser_layer
								.setText(getString(R.string.lbl_book_dispenser_btn_layer));
					}
				}
				break;

			case REQ_SEARCH_STATUS:
				if (resultCode == RESULT_OK) {
					selectedStatus.setSelectedList(data.getExtras()
							.getStringArrayList("selectedList"));
					btn_book_dispenser_status.setText(selectedStatus
							.getNameFromValue(0));
				} else if (resultCode == RESULT_CANCELED) {
					if (data.getExtras().getStringArrayList("selectedList") == null ||
							data.getExtras().getStringArrayList("selectedList").size() == 0) {
						selectedStatus.getSelectedList().clear();
						btn_book_dispenser_status
								.setText(getString(R.string.lbl_book_dispenser_btn_item));
					}
				}
				break;

			case REQ_SEARCH_COLLECTION:
				// Collection and item class results apply only on RESULT_OK and use the same
				// multiple, single and please-select labeling as RetrieveSavedAdvSearch.
				if (resultCode == RESULT_OK) {
					selectedSearchCollection.setSelectedList(data.getExtras()
							.getStringArrayList("selectedList"));
					if (selectedSearchCollection.getSelectedList().size() > 1) {
						mAdvSearchCollectionSelectBtn
								.setText(getString(R.string.adv_search_multiple_label));
					} else if (selectedSearchCollection.getSelectedList()
							.size() == 1) {
						mAdvSearchCollectionSelectBtn
								.setText(selectedSearchCollection
										.getNameFromValue(0));
					} else {
						mAdvSearchCollectionSelectBtn
								.setText(getString(R.string.adv_search_please_select_label));
					}
				}
				break;

			case REQ_SEARCH_ITEM_CLASS:
				if (resultCode == RESULT_OK) {
					selectedSearchItemClass.setSelectedList(data.getExtras()
							.getStringArrayList("selectedList"));

					if (selectedSearchItemClass.getSelectedList().size() > 1) {
						mAdvSearchItemClassSelectBtn
								.setText(getString(R.string.adv_search_multiple_label));
					} else if (selectedSearchItemClass.getSelectedList().size() == 1) {
						mAdvSearchItemClassSelectBtn
								.setText(selectedSearchItemClass.getNameFromValue(0));
					} else {
						mAdvSearchItemClassSelectBtn
								.setText(getString(R.string.adv_search_please_select_label));
					}
				}
				break;
		}
	}

	private static boolean isNumber(String str) {

		// Returns false at the first character that Character.isDigit rejects. An empty string has
		// no characters and so returns true, and a null argument throws NullPointerException at
		// str.length().
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i)))
				return false;

		}
		return true;

	}

	private void processSearch(int AdvSearch) {

		// Hides the keyboard first. If the network is connected it opens the results activity with
		// string extras; otherwise it shows the no-connection alert.
		InputMethodManager imm = (InputMethodManager) mActivityListener
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mActivityListener.getWindow().getDecorView()
				.getWindowToken(), 0);

		if (mNetworkHelper.isNetworkConnected(mActivityListener)) {

			Bundle extras = new Bundle();

			// AdvSearch 1 sends empty location, layer, status, title and author with isThematic
			// "0". Any other value reads the form, and both paths send the advanced-search method
			// string.
			if (AdvSearch == 1) {
				extras.putString("selectedLocation", "");
				extras.putString("selectedLayer", "");
				extras.putString("selectedStatus", "");

				extras.putString("title", "");
				extras.putString("author", "");

				extras.putString("method",
						getString(R.string.search_method_advanced_search));

				extras.putString("isThematic", "0");
			} else {

				// Each dispenser filter sends its first selected value. An empty value, the "-1"
				// placeholder that updateContent puts first in every list, or no selection at all
				// is sent as an empty string. For example, choosing the layer placeholder gives
				// selectedLayer "", while a site id such as "12" passes through unchanged.
				if (selectedLocation.getSelectedList() != null
						&& selectedLocation.getSelectedList().size() > 0) {
					String text = selectedLocation.getSelectedList().get(0);
					if (text.equals("") || text.equals("-1")) {
						text = "";
					}
					extras.putString("selectedLocation", text);
				} else {
					extras.putString("selectedLocation", "");
				}

				if (selectedLayer.getSelectedList() != null
						&& selectedLayer.getSelectedList().size() > 0) {
					String text = selectedLayer.getSelectedList().get(0);
					if (text.equals("") || text.equals("-1")) {
						text = "";
					}

					extras.putString("selectedLayer", text);
				} else {
					extras.putString("selectedLayer", "");
				}

				if (selectedStatus.getSelectedList() != null
						&& selectedStatus.getSelectedList().size() > 0) {
					String text = selectedStatus.getSelectedList().get(0);
					if (text.equals("") || text.equals("-1")) {
						text = "";
					}

					extras.putString("selectedStatus", text);
				} else {
					extras.putString("selectedStatus", "");
				}

				extras.putString("title", mtxt_title.getText().toString());
				extras.putString("author", mtxt_author.getText().toString());

				extras.putString("method",
						getString(R.string.search_method_advanced_search));

				// The checkbox is sent as isThematic "1" when ticked and "0" otherwise.
				if (chk_selected_book.isChecked() == true) {
					extras.putString("isThematic", "1");
				} else {
					extras.putString("isThematic", "0");
				}

			}

			Intent intent = new Intent(mActivityListener,
					BookDispenserSearchResultsActivity.class);
			intent.putExtras(extras);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			mActivityListener.overridePendingTransition(0, 0);
		} else {
			mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener,
					getString(R.string.msg_no_connection_label),
					getString(R.string.button_ok_label));
			mNetworkErrorDialog.show();
		}
	}

	private void dismissDialog() {
		// Dismisses whichever of these three dialog fields has been created; only these three are
		// checked.
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
		}
		if (mNetworkErrorDialog != null) {
			mNetworkErrorDialog.dismiss();
		}
		if (disclaimerDialog != null) {
			disclaimerDialog.dismiss();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the dialogs on pause so none stays open while the fragment is paused.
		dismissDialog();
	}

	@Override
	public void onAlertDialogCompleted() {
		// DialogHelperInterface callback for an acknowledged alert. It dismisses mAlertDialog if
		// set, otherwise mNetworkErrorDialog, and never both in one call.
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
		} else if (mNetworkErrorDialog != null) {
			mNetworkErrorDialog.dismiss();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes the three advanced-search lists under the keys onActivityCreated reads back, then
		// sets returnedFromOrientationChange.
		super.onSaveInstanceState(outState);

		outState.putStringArrayList("searchTerms",
				selectedSearchField.getSelectedList());
		outState.putStringArrayList("formats",
				selectedSearchFormat.getSelectedList());
		outState.putStringArrayList("libraries",
				selectedSearchLibrary.getSelectedList());

		returnedFromOrientationChange = true;
	}

	public void SetColorTemplate() {

		// Sets both buttons' backgrounds through mGlobal, passing "N" for reset and "D" for submit
		// as given.
		mGlobal.MA_SetBtnBackground(mAdvSearchResetBtn, "N");
		mGlobal.MA_SetBtnBackground(mAdvSearchSubmitBtn, "D");

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// Nothing happens when the fragment is being hidden. When it is shown again, the shared
		// save icon is looked up afresh and hidden.
		if (hidden == true) {
			return;
		}

		top_bar_save = (ImageView) mActivityListener
				.findViewById(R.id.top_bar_save);
		top_bar_save.setVisibility(View.GONE);
	}

	// Book Dispenser parameters
	@Override
	public void onBookDispenserParamTaskCompleted(String response) {

		// Returns at once when there is no view, because the code below updates views and shows
		// dialogs. This return sits outside the try, so the finally block that unlocks orientation
		// does not run on it.
		if (getView() == null)
			return;

		try {
			// Check if load balancer is returning an error message
			boolean isLoadBalancerErrorMessage = LBMessageXmlResponse
					.isLoadBalancerErrorMessage(response);

			// A load balancer reply is recognised first. Only other replies go through the
			// parameter parser.
			if (!isLoadBalancerErrorMessage) {
				// Parse book dispenser parameter response
				mNewAdditionBookListXmlResponse = (BookDispenserParamXmlResponse) mNewAdditionBookListXmlParser
						.parse(response);
				// An empty error string means success. Any other text is checked with contains
				// against e01, e02 and e03 in that order, so text holding both e01 and e02 counts
				// as e01. Only e01 shows the invalid-account message; every other error shows the
				// retry message.
				if (mNewAdditionBookListXmlResponse.getError().equals("")) {

					// Book dispenser parameters loaded successfully
					updateContent();
				} else {

					// Book dispenser parameters load failed
					if (mNewAdditionBookListXmlResponse.getError().contains(
							getString(R.string.error_e01))) {

						// Invalid Account
						mNewAdditionBookListErrorDialog = mDialogHelper
								.alertDialog(mActivityListener,
										getString(R.string.msg_invalid_account_label),
										getString(R.string.button_ok_label));
					} else if (mNewAdditionBookListXmlResponse.getError()
							.contains(getString(R.string.error_e02))) {

						mNewAdditionBookListErrorDialog = mDialogHelper
								.alertDialog(mActivityListener,
										getString(R.string.msg_retry_label),
										getString(R.string.button_ok_label));
					} else if (mNewAdditionBookListXmlResponse.getError()
							.contains(getString(R.string.error_e03))) {

						mNewAdditionBookListErrorDialog = mDialogHelper
								.alertDialog(mActivityListener,
										getString(R.string.msg_retry_label),
										getString(R.string.button_ok_label));
					} else {

						// Unknown error
						mNewAdditionBookListErrorDialog = mDialogHelper
								.alertDialog(mActivityListener,
										getString(R.string.msg_retry_label),
										getString(R.string.button_ok_label));
					}
					// Text is resized after show(), since the dialog's message and button views
					// are only found once it has been created.
					mNewAdditionBookListErrorDialog.show();
					// update font size
					TextView message = (TextView) mNewAdditionBookListErrorDialog
							.findViewById(android.R.id.message);
					// The dimension in pixels is truncated to an int and divided by density to get
					// dp. For example, 24 px at density 1.5 gives 16 dp, which renders back at
					// about 24 px.
					final float scale = getResources().getDisplayMetrics().density;
					float pixels = (int) getResources().getDimension(
							R.dimen.cust_font_size_mid)
							/ scale;
					message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pixels);
					Button positiveButton = (Button) mNewAdditionBookListErrorDialog
							.findViewById(android.R.id.button1);
					positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
							pixels);
				}

			} else {
				try {
					mLbMessageXmlParser = new LBMessageXmlParser();
					LBMessageXmlResponse lbMessageXmlResponse = (LBMessageXmlResponse) mLbMessageXmlParser
							.parse(response);
					String lbType = lbMessageXmlResponse.getType();

					// A type containing "M" opens the maintenance page and returns. One containing
					// "B" shows the message content in a dialog, and any other type does nothing.
					// Because "M" is tested first, a type holding both letters goes to
					// maintenance.
					if (lbType.contains("M")) {
						// go maintenance page when maintenance exist
						String url = "en".equals(lang) ? lbMessageXmlResponse
								.getUrlEn() : lbMessageXmlResponse.getUrlTc();

						Intent maintenanceIntent = new Intent(
								mActivityListener,
								LoadBalancerMaintenanceActivity.class);
						Bundle infoBundle = new Bundle();
						infoBundle.putString("url", url);
						maintenanceIntent.putExtras(infoBundle);
						// setFlags replaces any earlier flags with CLEAR_TOP before NO_ANIMATION
						// is added. The result comes back with request code 1, which no case in
						// onActivityResult matches.
						maintenanceIntent
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						maintenanceIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivityForResult(maintenanceIntent, 1);
						// The finally block still runs on this return, so orientation is unlocked
						// on this path as well.
						return;

					} else if (lbType.contains("B")) {
						// As with the URL, "en" takes getContentEn and every other language takes
						// getContentTc.
						String lbContent = "en".equals(lang) ? lbMessageXmlResponse
								.getContentEn() : lbMessageXmlResponse
								.getContentTc();
						mLoadBalancerErrorDialog = mDialogHelper.alertDialog(
								mActivityListener, lbContent,
								getString(R.string.ok));
						mLoadBalancerErrorDialog.show();
						// update font size
						TextView message = (TextView) mLoadBalancerErrorDialog
								.findViewById(android.R.id.message);
						final float scale = getResources()
								.getDisplayMetrics().density;
						float pixels = (int) getResources().getDimension(
								R.dimen.cust_font_size_mid)
								/ scale;
						message.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
								pixels);
						Button positiveButton = (Button) mLoadBalancerErrorDialog
								.findViewById(android.R.id.button1);
						positiveButton.setTextSize(
								TypedValue.COMPLEX_UNIT_DIP, pixels);

					}

				} catch (XmlPullParserException e) {
					// an unparsable load balancer message is ignored
				}
			}

		} catch (IOException e) {
			// An IOException is only printed. An XmlPullParserException from the parameter parser
			// also shows the retry dialog.
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			mNewAdditionBookListErrorDialog = mDialogHelper.alertDialog(
					mActivityListener, getString(R.string.msg_retry_label),
					getString(R.string.button_ok_label));
			mNewAdditionBookListErrorDialog.show();
		} finally {
			// Runs after success, after an error dialog, after the maintenance return and after
			// either caught exception.
			mScreenHelper.unlockOrientation(mActivityListener);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void showDisclaimerDialog(String content) {

		// Builds a dimmed, non-cancelable dialog, so back presses and outside touches do not close
		// it; only the close icon does. The text is drawn in red at HkplMobileGlob.fontSize dp.
		// The close icon calls dismissDialog, which closes every dialog that method tracks, not
		// just this one.
		disclaimerDialog = new Dialog(mActivityListener,
				R.style.about_disclaimer_dialog_style);
		disclaimerDialog.setContentView(R.layout.dialog_disclaimer);

		WindowManager.LayoutParams params = disclaimerDialog.getWindow()
				.getAttributes();
		// A dim amount of 0.5 only takes effect because FLAG_DIM_BEHIND is added below.
		params.dimAmount = 0.5f;
		disclaimerDialog.getWindow().setAttributes(params);
		disclaimerDialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		disclaimerDialog.setCancelable(false);
		// The content view is looked up after show(), once the dialog has been created.
		disclaimerDialog.show();

		TextView contentDisplay = (TextView) disclaimerDialog
				.findViewById(R.id.about_disclaimer_content);
		contentDisplay.setTextColor(Color.RED); // red: #ff0000
		contentDisplay.setText(content);
		contentDisplay.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				HkplMobileGlob.fontSize);

		ImageView close = (ImageView) disclaimerDialog
				.findViewById(R.id.about_disclaimer_close);
		SysParams sysParams = SysParams.getInstance();
		// The close icon's accessibility label follows SysParams CURRENT_LANG, defaulting to "en".
		// zh_TW gets the escaped string literal, and every other language gets "close".
		String currLang = sysParams.getString("CURRENT_LANG", "en");
		if ("zh_TW".equals(currLang)) {
			close.setContentDescription("\u95dc\u9589");
		} else {
			close.setContentDescription("close");
		}
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});

	}

	private void showBinAlertMsg(String content) {

		// Shows the alert at most once per instance, because g_show_bin_full is set before the
		// dialog opens. Later replies with full bins return here without any dialog.
		if (g_show_bin_full)
			return;

		g_show_bin_full = true;

		// The preference key is "policy_Dialog_" followed by the current language code.
		String policyKey = String.format("policy_Dialog_%s",
				getString(R.string.language_code));
		prefs.getString(policyKey, "");

		showDisclaimerDialog(content);

	}

	private void updateContent() {
		// Does nothing without a parsed reply. From the reply it builds the alert text for full
		// bins and offline or maintenance sites, then rebuilds the status, layer and location
		// option lists. A list that comes back empty keeps its previous titles and values.
		if (mNewAdditionBookListXmlResponse != null) {
			ArrayList<BookDispenserSiteItem> fullbinlist;
			ArrayList<BookDispenserSiteItem> sitelist;
			ArrayList<BookDispenserLayerItem> layerlist;
			ArrayList<BookDispenserStatusItem> status;
			ArrayList<BookDispenserSiteItem> outofservicelist;
			int i;
			String list_content = "";

			fullbinlist = mNewAdditionBookListXmlResponse.getFullBinList();
			sitelist = mNewAdditionBookListXmlResponse.getSiteList();
			layerlist = mNewAdditionBookListXmlResponse.getLayerList();
			status = mNewAdditionBookListXmlResponse.getStatusList();
			outofservicelist = mNewAdditionBookListXmlResponse
					.getSiteStatusList();

			outofservicelist.size();

			// The full-bin panel stays hidden; full bins are reported through the dialog instead.
			list_full_bin.setVisibility(View.GONE);
			if (fullbinlist.size() > 0 || outofservicelist.size() > 0) { // Show disclaimer form for the first time

				list_content = "";
				if (fullbinlist.size() > 0) {
					list_content = "";
					// Site names are joined as dash-prefixed lines: sites A and B give "-A\n-B".
					// That text is then passed through String.format with the full-return-bin
					// label as the format.
					for (i = 0; i < fullbinlist.size(); i++) {
						if (list_content.equals("")) {
							list_content = "-"
									+ fullbinlist.get(i).getSiteName();
						} else {
							list_content = list_content
									+ "\n-"
									+ fullbinlist.get(i).getSiteName();
						}

					}

					if (!list_content.equals("")) {
						list_content = String.format(
								getText(
										R.string.lbl_book_dispenser_table_full_return_bin_label)
										.toString(), list_content);
					}

				}

				String BD_OFFLINE_MSG = "";
				String BD_MAIN_MSG = "";

				// Sites whose status is exactly "Offline" or "Maintenance" go into separate dash
				// lists, and any other status is skipped. For example, X, Y and Z with statuses
				// Offline, Maintenance and Offline give "-X\n-Z" and "-Y".
				for (i = 0; i < outofservicelist.size(); i++) {

					if (outofservicelist.get(i).getStatus().equals("Offline")) {
						if (BD_OFFLINE_MSG.equals("")) {
							BD_OFFLINE_MSG = "-"
									+ outofservicelist.get(i).getSiteName();
						} else {
							BD_OFFLINE_MSG = BD_OFFLINE_MSG
									+ "\n-"
									+ outofservicelist.get(i).getSiteName();
						}
					} else {
						if (outofservicelist.get(i).getStatus()
								.equals("Maintenance")) {
							if (BD_MAIN_MSG.equals("")) {
								BD_MAIN_MSG = "-"
										+ outofservicelist.get(i)
												.getSiteName();
							} else {
								BD_MAIN_MSG = BD_MAIN_MSG
										+ "\n-"
										+ outofservicelist.get(i)
												.getSiteName();
							}
						}
					}
				}

				// Each non-empty group gets its heading string in front, offline first, with a
				// blank line between the two groups.
				String Str_To_Show = "";
				if (!BD_OFFLINE_MSG.equals("")) {
					Str_To_Show = getText(R.string.BD_OFFLINE_MSG).toString()
							+ BD_OFFLINE_MSG;
				}

				if (!BD_MAIN_MSG.equals("")) {
					if (!Str_To_Show.equals("")) {
						Str_To_Show = Str_To_Show
								+ "\n\n"
								+ getText(R.string.BD_MAIN_MSG).toString()
								+ BD_MAIN_MSG;
					} else {
						Str_To_Show = getText(R.string.BD_MAIN_MSG).toString()
								+ BD_MAIN_MSG;
					}
				}

				// The bin text comes first, followed by the offline and maintenance text after a
				// blank line. Either part alone is shown by itself.
				if (!list_content.equals("") || !Str_To_Show.equals("")) {

					if (!list_content.equals("")) {
						if (!Str_To_Show.equals("")) {
							list_content = list_content + "\n\n" + Str_To_Show;
						}
					} else {
						if (!Str_To_Show.equals("")) {
							list_content = Str_To_Show;
						}
					}

					showBinAlertMsg(list_content);
				}

			}

			// Index 0 of every option list is a placeholder titled with the button's default label
			// and valued "-1". Titles and values are added in pairs, so both arrays have the same
			// length and match by index. processSearch sends the placeholder as an empty filter.
			if (status.size() > 0) {
				List<String> sList = new ArrayList<String>();
				List<String> valList = new ArrayList<String>();

				sList.add(getString(R.string.lbl_book_dispenser_btn_item));
				valList.add("-1");

				for (i = 0; i < status.size(); i++) {

					BookDispenserStatusItem Status_item;
					Status_item = status.get(i);
					String status_name = Status_item.getStatus();
					String status_code = Status_item.getStatusCode();

					sList.add(status_name);
					valList.add(status_code);
				}

				String[] stitle = new String[sList.size()];
				String[] sval = new String[valList.size()];
				sList.toArray(stitle);
				valList.toArray(sval);

				selectedStatus.setTitle(stitle);
				selectedStatus.setValue(sval);

				// After the status list is rebuilt, ResetStatus selects value "1" and labels the
				// button with it.
				ResetStatus();

			}

			if (layerlist.size() > 0) {
				List<String> sList = new ArrayList<String>();
				List<String> valList = new ArrayList<String>();

				sList.add(getString(R.string.lbl_book_dispenser_btn_layer));
				valList.add("-1");

				for (i = 0; i < layerlist.size(); i++) {

					BookDispenserLayerItem Layer_item;
					Layer_item = layerlist.get(i);
					String name = Layer_item.getName();
					String code = Layer_item.getId();

					sList.add(name);
					valList.add(code);
				}

				String[] stitle = new String[sList.size()];
				String[] sval = new String[valList.size()];
				sList.toArray(stitle);
				valList.toArray(sval);

				selectedLayer.setTitle(stitle);
				selectedLayer.setValue(sval);

			}

			if (sitelist.size() > 0) {
				List<String> sList = new ArrayList<String>();
				List<String> valList = new ArrayList<String>();

				sList.add(getString(R.string.lbl_book_dispenser_btn_location));
				valList.add("-1");

				for (i = 0; i < sitelist.size(); i++) {
					BookDispenserSiteItem Site_item;
					Site_item = sitelist.get(i);
					String sitename = Site_item.getSiteName();
					String siteid = Site_item.getSiteId();

					sList.add(sitename);
					valList.add(siteid);

				}

				String[] stitle = new String[sList.size()];
				String[] sval = new String[valList.size()];
				sList.toArray(stitle);
				valList.toArray(sval);

				selectedLocation.setTitle(stitle);
				selectedLocation.setValue(sval);

			}

		}
	}

	/**
	 * A failed parameter task changes nothing: the option lists keep whatever titles and values
	 * they had.
	 */
	@Override
	public void onBookDispenserParamTaskFailed(String error) {
	}

	/**
	 * Confirm dialogs need no handling on this screen.
	 */
	@Override
	public void onConfirmDialogCompleted(boolean isCancel) {
	}

	/**
	 * The search task callbacks have no effect in this fragment.
	 */
	@Override
	public void onBookDispenserSearchTaskCompleted(String response) {
	}

	@Override
	public void onBookDispenserSearchTaskFailed(String error) {
	}

	private void ResetStatus() {
		// Selects status value "1" as the default, with a new one-item list in place of the old
		// one. The button is labeled through getNameFromValue(0), as after a picker result, so
		// selectedStatus and btn_book_dispenser_status must already exist.
		ArrayList<String> mSelectedList = new ArrayList<String>();
		mSelectedList.add("1");
		selectedStatus.setSelectedList(mSelectedList);

		btn_book_dispenser_status.setText(selectedStatus.getNameFromValue(0));

	}

}
