/*
 * Shows one library reservation whose fields arrive as intent extras, and lets the user change its
 * last-needed date and pickup library, cancel it, or switch its activation. Button handlers either
 * open picker screens for a result or show a confirm dialog. A saved or confirmed action starts a
 * background task through a static task manager, after a network check, a progress dialog and an
 * orientation lock. Each task reports back through one of the implemented callback interfaces,
 * which dismisses the dialogs, parses the XML reply, shows an alert or a result screen, and
 * releases the lock. Edit mode, the chosen library list, the activation mode and the reload flag
 * are shared by the handlers, and onSaveInstanceState keeps them across rotation.
 */
package com.branolor.lcsd.hkplmobileapp.myaccount;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.LibraryActivity;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.LibraryHelper;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.network.HttpUtils;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.ReservationsActivateTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.ReservationsActivateTaskManager;
import com.branolor.lcsd.hkplmobileapp.thread.ReservationsCancelTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.ReservationsCancelTaskManager;
import com.branolor.lcsd.hkplmobileapp.thread.ReservationsModifyTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.ReservationsModifyTaskManager;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.ReservationsCancelXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.ReservationsCancelXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.ReservationsModifyXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.ReservationsModifyXmlResponse;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The activity is itself the listener for the modify, cancel and activate task managers and for
 * the dialog helper, so every task reply and dialog button press comes back through the overridden
 * callback methods below rather than through separate listener objects.
 */
public class ReservationsDetailsActivity extends FragmentActivity implements ReservationsModifyTaskInterface,
		ReservationsCancelTaskInterface, DialogHelperInterface, ReservationsActivateTaskInterface {

	/**
	 * Request codes passed to startActivityForResult. onActivityResult switches on them to tell
	 * apart the date picker, the library picker, the modify result screen and the cancel result
	 * screen.
	 */
	private static final int REQ_MODIFY_NEEDED_DATE = 100;
	private static final int REQ_MODIFY_PICKUP_LOCATION = 200;
	private static final int REQ_MODIFY_DONE = 300;
	private static final int REQ_CANCEL_RESERVATION_DONE = 400;
	/**
	 * These local constants hide the Activity constants of the same names. Every setResult call
	 * and every resultCode comparison in this class uses these values: RESULT_OK is -1, and the
	 * back button sends 1 when there is nothing to reload.
	 */
	private static final int RESULT_CANCELED = 1;
	private static final int RESULT_OK = -1;

	/**
	 * True while the edit controls (date and library buttons, save and cancel-edit buttons)
	 * replace the read-only values. It is written to the saved state so that a rotation reopens
	 * the screen in edit mode.
	 */
	protected boolean mModifying = false;
	/**
	 * The pickup library as a short code taken from the extras. It is the key into
	 * getShortCodeInformationMap for the display name, and getKeyByValue maps it back to the
	 * library code that the modify request needs.
	 */
	private String mPickupLibraryShortCode;
	/**
	 * mDialogType is set to "CANCEL" or "ACTIVATE" just before a confirm dialog is shown.
	 * onConfirmDialogCompleted reads it to decide which task the positive answer starts.
	 */
	private String mBib, mName, mUnits, mStatusCode, mQueuePlace, mReservedDate, mExpiryDate, mDialogType;
	private ImageView mReservationsBackBtn;
	private TextView mTitleTextView, mSubTitleTextView, mDatePlacedTextView, mLastNeededDateTextView,
			mPickupLibraryTextView, mStatusTextView, mPlaceInQueueTextView, mChangeLastNeededDateBtn,
			mChangePickupLocationBtn;
	private Button mSaveBtn, mCancelModificationBtn, mModificationBtn, mCancelReservationBtn,mActivateBtn,mDeactivateBtn;

	/* AlertDialog Related */
	private DialogHelper mDialogHelper;
	/**
	 * One confirm dialog field serves both the cancel question and the activate/deactivate
	 * question. The alert fields are reassigned on every error, and dismissDialog closes whatever
	 * each field currently holds.
	 */
	private AlertDialog confirmCancelReservationDialog, mReservationModifyDialog, mReservationCancelDialog,
			mNetworkErrorDialog;

	private HkplMobileGlob mGlobal;
	private LibraryHelper mLibraryHelper;
	/**
	 * Library codes, not short codes, for the pickup location being edited. It starts as a single
	 * entry for the current library. The picker result or the restored state replaces it, and only
	 * element 0 is sent with a modify request.
	 */
	private ArrayList<String> mUpdatedLibCode;

	/* Activity Status */
	private boolean isLandscapeMode;

	/* Fragment related */
	private FragmentManager mFragmentManager;
	private FragmentHelper mFragmentHelper;

	/* Helper */
	private TimeHelper mTimeHelper;
	private NetworkHelper mNetworkHelper;
	private ScreenHelper mScreenHelper;
	private SharedPreferencesHelper mPrefsHelper;
	private SharedPreferences prefs;
	private String lang;
	private RelativeLayout top_bar_reservations_details_layout;
	/* HTTP Requests related */
	private HttpClient httpClient;
	private ProgressDialog mProgressDialog;
	/**
	 * canModify and canCancel are "Y" or another value, and they set the modify and cancel buttons
	 * to visible or invisible. ActivateMode is "", "A" or "D" and selects which activation button
	 * shows. A successful activation reply flips it between "A" and "D".
	 */
	private String canModify,canCancel,ActivateMode;
	/**
	 * Set once an activate or deactivate call succeeds, so leaving by the back button returns
	 * RESULT_OK and the caller knows the reservation changed.
	 */
	private boolean mReloadList = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPrefsHelper = new SharedPreferencesHelper();
		// The language comes from the "app" preferences, with "zh_TW" as the default. It is
		// applied to the resources before setContentView inflates the layout, and the same value
		// later picks which library name variant is displayed.
		prefs = this.getSharedPreferences("app", Context.MODE_PRIVATE);
		lang = prefs.getString("lang", "zh_TW");
		LanguageHelper lh = new LanguageHelper();
		lh.switchLanguage(getResources(), lang);

		setContentView(R.layout.activity_reservations_details);
		mScreenHelper = new ScreenHelper();
		mScreenHelper.checkOrientation(this);

		// isLandscapeMode is only ever set to true here. It keeps its default of false in
		// portrait, so the navigation pane below is added only in landscape.
		if (mScreenHelper.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE)
			isLandscapeMode = true;

		/* Setup Fragment */
		mFragmentManager = getSupportFragmentManager();
		mFragmentHelper = new FragmentHelper();

		// In landscape the back stack is cleared first and the navigation menu fragment is then
		// placed in the left pane under the tag "NAVIGATION_MENU_TAG".
		if (isLandscapeMode) {
			mFragmentHelper.removeAllBackStack(mFragmentManager);
			mFragmentManager.beginTransaction()
				.replace(R.id.reservation_details_leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG")
				.commit();
		}

		// Precondition: the launching intent carries all of these extras. canModify, canCancel and
		// ActivateMode later have equals called on them, and pickupLibraryId is used directly as a
		// key of the library maps, so a missing key or an unknown code fails during onCreate.
		final Bundle extras = getIntent().getExtras();

		this.mDialogType = "";
		this.mReloadList = false;
		
		this.mBib = extras.getString("bib");
		this.mExpiryDate = extras.getString("expiryDate");
		this.mName = extras.getString("name");
		this.mPickupLibraryShortCode = extras.getString("pickupLibraryId");
		this.mQueuePlace = extras.getString("queuePlace");
		this.mReservedDate = extras.getString("reservedDate");
		this.mStatusCode = extras.getString("statusCode");
		this.mUnits = extras.getString("units");
		this.canModify = extras.getString("canModify");
		this.canCancel = extras.getString("canCancel");
		this.ActivateMode = extras.getString("ActivateMode");

		// The application object holds the shared state this screen reads: the parsed library
		// information, the signed-in user account, the font size difference and the last active
		// time.
		mGlobal = ((HkplMobileGlob) getApplicationContext());
		
		mNetworkHelper = new NetworkHelper();
		mDialogHelper = new DialogHelper(this);

		mNetworkHelper = new NetworkHelper();
		mTimeHelper = new TimeHelper();
		mLibraryHelper = new LibraryHelper();
		mUpdatedLibCode = new ArrayList<String>();
		// Reverse lookup from short code to library code. For example, with a map entry "L1" ->
		// "S1" and a pickup short code "S1", the list becomes ["L1"]. If no entry matches,
		// getKeyByValue returns null and that null becomes the list's only element.
		mUpdatedLibCode.add(getKeyByValue(mGlobal.libraryInformationXmlResponse.getLibraryCodeShortCodeMap(),
			this.mPickupLibraryShortCode));

		mReservationsBackBtn = (ImageView) findViewById(R.id.top_bar_reservations_details_back);
		// The accessibility description of the back arrow follows SysParams CURRENT_LANG,
		// defaulting to "en", and not the preference language used for the rest of this screen.
		// Only "zh_TW" picks the first text; every other value gets "back".
		if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
			mReservationsBackBtn.setContentDescription("返回");
		} else {
			mReservationsBackBtn.setContentDescription("back");
		}	
		mTitleTextView = (TextView) findViewById(R.id.reservations_details_title);
		mSubTitleTextView = (TextView) findViewById(R.id.reservations_details_subtitle);
		mDatePlacedTextView = (TextView) findViewById(R.id.reservations_details_date_placed_content);
		mLastNeededDateTextView = (TextView) findViewById(R.id.reservations_details_last_needed_date_content);
		mPickupLibraryTextView = (TextView) findViewById(R.id.reservations_details_pickup_location_content);
		mStatusTextView = (TextView) findViewById(R.id.reservations_details_status_content);
		mPlaceInQueueTextView = (TextView) findViewById(R.id.reservations_details_place_in_queue_content);
		top_bar_reservations_details_layout = (RelativeLayout) findViewById(R.id.top_bar_reservations_details_layout);

		mChangeLastNeededDateBtn = (TextView) findViewById(R.id.reservations_details_last_needed_date_btn);
		// The date button starts with the original expiry date. It and the read-only date view
		// always show the same text, and the save path reads the date back from the read-only
		// view.
		mChangeLastNeededDateBtn.setText(mExpiryDate);
		mChangeLastNeededDateBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
		mChangePickupLocationBtn = (TextView) findViewById(R.id.reservations_details_pickup_location_btn);
		// The pickup name depends on the language: "en" uses getEnName, "zh_CN" uses getScName,
		// and any other value, including the default "zh_TW", uses getTcName. The same three-way
		// rule is repeated wherever a library name is shown.
		if (lang.equals("en")) {
			mChangePickupLocationBtn.setText(mGlobal.libraryInformationXmlResponse.getShortCodeInformationMap()
				.get(mPickupLibraryShortCode).getEnName());
		} else if (lang.equals("zh_CN")) {
			mChangePickupLocationBtn.setText(mGlobal.libraryInformationXmlResponse.getShortCodeInformationMap()
				.get(mPickupLibraryShortCode).getScName());
		} else {
			mChangePickupLocationBtn.setText(mGlobal.libraryInformationXmlResponse.getShortCodeInformationMap()
				.get(mPickupLibraryShortCode).getTcName());
		}
		mChangePickupLocationBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);

		mModificationBtn = (Button) findViewById(R.id.reservations_details_modify_btn);
		mSaveBtn = (Button) findViewById(R.id.reservations_details_save_btn);
		mCancelModificationBtn = (Button) findViewById(R.id.reservations_details_cancel_modify_btn);
		mCancelReservationBtn = (Button) findViewById(R.id.reservations_details_cancel_reservation_btn);
		mActivateBtn = (Button) findViewById(R.id.reservations_details_activate_btn);
		mDeactivateBtn = (Button) findViewById(R.id.reservations_details_deactivate_btn);

		mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
		mSubTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
		mDatePlacedTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
		mLastNeededDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
		mPickupLibraryTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
		mStatusTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
		mPlaceInQueueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);

		mTitleTextView.setText(this.mName);
		mSubTitleTextView.setText(this.mUnits);
		mDatePlacedTextView.setText(this.mReservedDate);
		mLastNeededDateTextView.setText(this.mExpiryDate);
		if (lang.equals("en")) {
			mPickupLibraryTextView.setText(mGlobal.libraryInformationXmlResponse.getShortCodeInformationMap()
				.get(mPickupLibraryShortCode).getEnName());
		} else if (lang.equals("zh_CN")) {
			mPickupLibraryTextView.setText(mGlobal.libraryInformationXmlResponse.getShortCodeInformationMap()
				.get(mPickupLibraryShortCode).getScName());
		} else {
			mPickupLibraryTextView.setText(mGlobal.libraryInformationXmlResponse.getShortCodeInformationMap()
				.get(mPickupLibraryShortCode).getTcName());
		}
		mStatusTextView.setText(this.mStatusCode);
		mPlaceInQueueTextView.setText(this.mQueuePlace);
		
		// INVISIBLE rather than GONE keeps the space of a disallowed button, so the other buttons
		// keep their positions in the layout.
		if(canModify.equals("Y")){
			mModificationBtn.setVisibility(Button.VISIBLE);
		}else{
			mModificationBtn.setVisibility(Button.INVISIBLE);
		}
		
		if(canCancel.equals("Y")){
			mCancelReservationBtn.setVisibility(Button.VISIBLE);
		}else{
			mCancelReservationBtn.setVisibility(Button.INVISIBLE);
		}
		
		// On re-creation the saved values override the extras. ActivateMode and mReloadList may
		// have changed since launch after a successful activation call, and an edit in progress is
		// rebuilt with the picked date and library instead of the originals.
		if (savedInstanceState != null) {
			mModifying = savedInstanceState.getBoolean("modifying");
			this.ActivateMode = savedInstanceState.getString("ActivateMode");
			this.mReloadList = savedInstanceState.getBoolean("mReloadList");
			
			if (mModifying) {
				mModificationBtn.setVisibility(Button.GONE);
				mCancelReservationBtn.setVisibility(Button.GONE);
				mLastNeededDateTextView.setVisibility(TextView.GONE);
				mPickupLibraryTextView.setVisibility(TextView.GONE);
				mChangeLastNeededDateBtn.setVisibility(TextView.VISIBLE);
				mChangePickupLocationBtn.setVisibility(TextView.VISIBLE);
				mSaveBtn.setVisibility(Button.VISIBLE);
				mCancelModificationBtn.setVisibility(Button.VISIBLE);
				
				// The saved date is the date button's text, so a date picked before the rotation
				// is shown in both date views again.
				String date = savedInstanceState.getString("date");
				mLastNeededDateTextView.setText(date);
				mChangeLastNeededDateBtn.setText(date);
				// The restored list replaces the one seeded from the extras. Its first library
				// code is turned into a short code through getLibraryCodeShortCodeMap, then into a
				// display name. An empty list leaves the original library name on screen.
				mUpdatedLibCode = savedInstanceState.getStringArrayList("lib");
				if (mUpdatedLibCode.size() > 0) {
					String libText;
					if (lang.equals("en")) {

						libText = mGlobal.libraryInformationXmlResponse.getShortCodeInformationMap()
							.get(mGlobal.libraryInformationXmlResponse.getLibraryCodeShortCodeMap().get(
								mUpdatedLibCode.get(0))).getEnName();
					} else if (lang.equals("zh_CN")) {
						libText = mGlobal.libraryInformationXmlResponse.getShortCodeInformationMap()
							.get(mGlobal.libraryInformationXmlResponse.getLibraryCodeShortCodeMap().get(
								mUpdatedLibCode.get(0))).getScName();
					} else {
						libText = mGlobal.libraryInformationXmlResponse.getShortCodeInformationMap()
							.get(mGlobal.libraryInformationXmlResponse.getLibraryCodeShortCodeMap().get(
								mUpdatedLibCode.get(0))).getTcName();
					}
					mPickupLibraryTextView.setText(libText);
					mChangePickupLocationBtn.setText(libText);
				}

			}
		}
		// Colours are applied after the views are looked up, because SetColorTemplate reads the
		// button and top bar fields.
		this.SetColorTemplate();
		
		// "" hides both activation buttons, "A" shows only Activate and "D" shows only Deactivate.
		// Any other value leaves both as the layout declares them. The null checks allow a layout
		// that lacks these buttons.
		if(ActivateMode.equals("")){
			if(mDeactivateBtn!=null){
				mDeactivateBtn.setVisibility(Button.GONE);
			}
			if(mActivateBtn!=null){
				mActivateBtn.setVisibility(Button.GONE);
			}
		}else if(ActivateMode.equals("A")){
			if(mDeactivateBtn!=null){
				mDeactivateBtn.setVisibility(Button.GONE);
			}
			if(mActivateBtn!=null){
				mActivateBtn.setVisibility(Button.VISIBLE);
			}
		}else if(ActivateMode.equals("D")){
			if(mDeactivateBtn!=null){
				mDeactivateBtn.setVisibility(Button.VISIBLE);
			}
			if(mActivateBtn!=null){
				mActivateBtn.setVisibility(Button.GONE);
			}
		}
		
		// Returns to the caller without starting anything. The SlidingActivity intent is only
		// passed as result data to setResult. RESULT_OK (-1) is sent when an activation change
		// happened, otherwise the local RESULT_CANCELED (1).
		mReservationsBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), SlidingActivity.class);
				if(mReloadList){
					setResult(RESULT_OK, i);
				}else{
					setResult(RESULT_CANCELED, i);	
				}
				finish();
				overridePendingTransition(0, 0);
			}
		});
		// Enters edit mode. The read-only date and library views are replaced by their button
		// versions, modify and cancel-reservation give way to save and cancel-edit, and both
		// activation buttons are hidden while editing.
		mModificationBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mModifying = true;
				mModificationBtn.setVisibility(Button.GONE);
				mCancelReservationBtn.setVisibility(Button.GONE);
				mLastNeededDateTextView.setVisibility(TextView.GONE);
				mPickupLibraryTextView.setVisibility(TextView.GONE);
				mChangeLastNeededDateBtn.setVisibility(TextView.VISIBLE);
				mChangePickupLocationBtn.setVisibility(TextView.VISIBLE);
				mSaveBtn.setVisibility(Button.VISIBLE);
				mCancelModificationBtn.setVisibility(Button.VISIBLE);
				mDeactivateBtn.setVisibility(Button.GONE);
				mActivateBtn.setVisibility(Button.GONE);
			}
		});
		// Both activation buttons share one flow. mDialogType becomes "ACTIVATE", and the question
		// text follows ActivateMode: "A" asks to activate, any other value asks to deactivate. The
		// yes and no labels are the same strings as the cancel dialog.
		if(mActivateBtn!= null){
			mActivateBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialogType = "ACTIVATE";
					if(ReservationsDetailsActivity.this.ActivateMode.equals("A")){
						confirmCancelReservationDialog = mDialogHelper.confirmDialog(ReservationsDetailsActivity.this, "",
							getString(R.string.reservations_confirm_activate_reservation_title),
							getString(R.string.reservations_confirm_cancel_reservation_yes_btn),
							getString(R.string.reservations_confirm_cancel_reservation_no_btn));
					}else{
						confirmCancelReservationDialog = mDialogHelper.confirmDialog(ReservationsDetailsActivity.this, "",
							getString(R.string.reservations_confirm_deactivate_reservation_title),
							getString(R.string.reservations_confirm_cancel_reservation_yes_btn),
							getString(R.string.reservations_confirm_cancel_reservation_no_btn));
					}
					// The dialog is shown before its message and button views are looked up,
					// because an AlertDialog builds its content views when it is first shown.
					confirmCancelReservationDialog.show();
					TextView text = (TextView) confirmCancelReservationDialog.findViewById(android.R.id.message);
					final Button positiveButton = (Button) confirmCancelReservationDialog
						.findViewById(android.R.id.button1);
					final Button negativeButton = (Button) confirmCancelReservationDialog
						.findViewById(android.R.id.button2);
					// The dimension comes back in pixels, is truncated to an int and divided by
					// the density to get dp. For example, 25 px at density 1.5 becomes 25 / 1.5 =
					// 16.67 dp, and 24 px becomes 16 dp.
					float factor = getResources().getDisplayMetrics().density;
					float textSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid)
						/ factor;
					text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
					positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
					negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
					
				}
			});
		}
		
		if(mDeactivateBtn!= null){
			mDeactivateBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The Deactivate button uses the same dialog type and the same text choice as
					// Activate. Only the current ActivateMode decides which question is asked.
					mDialogType = "ACTIVATE";
					if(ReservationsDetailsActivity.this.ActivateMode.equals("A")){
						confirmCancelReservationDialog = mDialogHelper.confirmDialog(ReservationsDetailsActivity.this, "",
							getString(R.string.reservations_confirm_activate_reservation_title),
							getString(R.string.reservations_confirm_cancel_reservation_yes_btn),
							getString(R.string.reservations_confirm_cancel_reservation_no_btn));
					}else{
						confirmCancelReservationDialog = mDialogHelper.confirmDialog(ReservationsDetailsActivity.this, "",
							getString(R.string.reservations_confirm_deactivate_reservation_title),
							getString(R.string.reservations_confirm_cancel_reservation_yes_btn),
							getString(R.string.reservations_confirm_cancel_reservation_no_btn));
					}
					confirmCancelReservationDialog.show();
					TextView text = (TextView) confirmCancelReservationDialog.findViewById(android.R.id.message);
					final Button positiveButton = (Button) confirmCancelReservationDialog
						.findViewById(android.R.id.button1);
					final Button negativeButton = (Button) confirmCancelReservationDialog
						.findViewById(android.R.id.button2);
					float factor = getResources().getDisplayMetrics().density;
					float textSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid)
						/ factor;
					text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
					positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
					negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
					
				}
			});
		}

		// Opens the date picker with the placed date and the date currently shown. The picked
		// value comes back under REQ_MODIFY_NEEDED_DATE and is only applied when RESULT_OK is
		// returned.
		mChangeLastNeededDateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle extras = new Bundle();
				extras.putString("datePlaced", mDatePlacedTextView.getText().toString());
				extras.putString("currentLastNeededDate", mLastNeededDateTextView.getText().toString());
				Intent i = new Intent(v.getContext(), ReservationsDetailsModifyNeededDateActivity.class);
				i.putExtras(extras);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(i, REQ_MODIFY_NEEDED_DATE);
				overridePendingTransition(0, 0);
			}
		});

		// Opens the library picker in single-select mode, limited by onlyShowY and preselected
		// with the current list. The picker's "libId" list replaces mUpdatedLibCode in
		// onActivityResult.
		mChangePickupLocationBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle extras = new Bundle();
				extras.putString("libActivityTitle", getString(R.string.reservations_pickup_location_label));
				extras.putStringArrayList("listSelected", mUpdatedLibCode);
				extras.putBoolean("listMultiSelectMode", false);
				extras.putBoolean("onlyShowY", true);
				Intent i = new Intent(v.getContext(), LibraryActivity.class);
				i.putExtras(extras);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(i, REQ_MODIFY_PICKUP_LOCATION);
				overridePendingTransition(0, 0);
			}
		});
		// Saving goes through performReservationModify, which checks the network and the date
		// range before any request is made.
		mSaveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				performReservationModify();
			}
		});
		// Discards the edit. The date, the library list and both library labels go back to the
		// values from the extras, and the button layout is rebuilt from canModify, canCancel and
		// ActivateMode, the same way as in onCreate.
		mCancelModificationBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLastNeededDateTextView.setText(mExpiryDate);
				mChangeLastNeededDateBtn.setText(mExpiryDate);
				mUpdatedLibCode = new ArrayList<String>();
				mUpdatedLibCode.add(getKeyByValue(mGlobal.libraryInformationXmlResponse.getLibraryCodeShortCodeMap(),
					mPickupLibraryShortCode));
				if(lang.equals("en"))
					mPickupLibraryTextView.setText(mGlobal.libraryInformationXmlResponse
						.getShortCodeInformationMap().get(mPickupLibraryShortCode).getEnName());
				else if(lang.equals("zh_CN"))
					mPickupLibraryTextView.setText(mGlobal.libraryInformationXmlResponse
						.getShortCodeInformationMap().get(mPickupLibraryShortCode).getScName());
				else
					mPickupLibraryTextView.setText(mGlobal.libraryInformationXmlResponse
						.getShortCodeInformationMap().get(mPickupLibraryShortCode).getTcName());
				
				if(lang.equals("en"))
					mChangePickupLocationBtn.setText(mGlobal.libraryInformationXmlResponse
						.getShortCodeInformationMap().get(mPickupLibraryShortCode).getEnName());
				else if(lang.equals("zh_CN"))
					mChangePickupLocationBtn.setText(mGlobal.libraryInformationXmlResponse
						.getShortCodeInformationMap().get(mPickupLibraryShortCode).getScName());
				else
					mChangePickupLocationBtn.setText(mGlobal.libraryInformationXmlResponse
						.getShortCodeInformationMap().get(mPickupLibraryShortCode).getTcName());
				// The cancel-reservation button reappears only if canCancel is "Y". Otherwise it
				// returns to INVISIBLE, which matches the state it had before editing.
				mModificationBtn.setVisibility(canModify.equals("Y") ? Button.VISIBLE : Button.INVISIBLE);
				mCancelReservationBtn.setVisibility(canCancel.equals("Y") ? Button.VISIBLE : Button.INVISIBLE);
				mLastNeededDateTextView.setVisibility(TextView.VISIBLE);
				mPickupLibraryTextView.setVisibility(TextView.VISIBLE);
				mChangeLastNeededDateBtn.setVisibility(TextView.GONE);
				mChangePickupLocationBtn.setVisibility(TextView.GONE);
				mSaveBtn.setVisibility(Button.GONE);
				mCancelModificationBtn.setVisibility(Button.GONE);
				mModifying = false;
				
				if(ActivateMode.equals("")){
					mDeactivateBtn.setVisibility(Button.GONE);
					mActivateBtn.setVisibility(Button.GONE);
				}else if(ActivateMode.equals("A")){
					mDeactivateBtn.setVisibility(Button.GONE);
					mActivateBtn.setVisibility(Button.VISIBLE);
				}else if(ActivateMode.equals("D")){
					mDeactivateBtn.setVisibility(Button.VISIBLE);
					mActivateBtn.setVisibility(Button.GONE);
				}
			}
		});
		// Sets mDialogType to "CANCEL" so that a positive answer in onConfirmDialogCompleted
		// starts the cancel task rather than the activation task.
		mCancelReservationBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			mDialogType = "CANCEL";
				confirmCancelReservationDialog = mDialogHelper.confirmDialog(ReservationsDetailsActivity.this, "",
					getString(R.string.reservations_confirm_cancel_reservation_title),
					getString(R.string.reservations_confirm_cancel_reservation_yes_btn),
					getString(R.string.reservations_confirm_cancel_reservation_no_btn));
				confirmCancelReservationDialog.show();
				TextView text = (TextView) confirmCancelReservationDialog.findViewById(android.R.id.message);
				final Button positiveButton = (Button) confirmCancelReservationDialog
					.findViewById(android.R.id.button1);
				final Button negativeButton = (Button) confirmCancelReservationDialog
					.findViewById(android.R.id.button2);
				float factor = getResources().getDisplayMetrics().density;
				float textSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid)
					/ factor;
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
				positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
				negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
				
			}
		});
		
		// Stores the time of this screen's creation in the shared application object as the user's
		// last activity.
		this.mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();
		
		//Update Font Size
		updateFontSize();
	}

	/******************************************************************************************************
	 * 
	 * Font Size Management
	 * 
	 ******************************************************************************************************/
	private void updateFontSize() {

		// Nothing is resized when fontSizeDiff is 0. Otherwise only the listed titles and date
		// views are passed to DisplayUtil. The other text views already got
		// HkplMobileGlob.fontSize in onCreate.
		if (mGlobal.fontSizeDiff != 0) {
			DisplayUtil dUtil = new DisplayUtil(this);
			
			dUtil.changeFontSize(findViewById(R.id.top_bar_reservations_details_title));
			dUtil.changeFontSize(findViewById(R.id.reservations_details_title));
			dUtil.changeFontSize(findViewById(R.id.reservations_details_subtitle));
			dUtil.changeFontSize(findViewById(R.id.reservations_details_date_placed_title));
			dUtil.changeFontSize(findViewById(R.id.reservations_details_last_needed_date_title));
			dUtil.changeFontSize(findViewById(R.id.reservations_details_status_title));
			dUtil.changeFontSize(mDatePlacedTextView);
			dUtil.changeFontSize(mLastNeededDateTextView);
			dUtil.changeFontSize(mChangeLastNeededDateBtn);
		}
	}

	/*
	 * ReservationsModify Async
	 */
	@Override
	public void onReservationsModifyTaskCompleted(String xmlResponse) {
		// A reply that arrives after the screen is finishing or destroyed is ignored, so no dialog
		// is shown on a window that is gone.
		if (isFinishing() || isDestroyed())
			return;
		dismissDialog();

		try {
			ReservationsModifyXmlParser rMXParser = new ReservationsModifyXmlParser();
			ReservationsModifyXmlResponse rmResult = (ReservationsModifyXmlResponse) rMXParser.parse(xmlResponse);

			// An empty error string means the server handled the request. successInd "Y" marks a
			// real change, and then the server's expiry date is forwarded. Otherwise the original
			// expiry date and the server notes go to the result screen.
			if (rmResult.getError().equals("")) {
				Bundle extras = new Bundle();

				extras.putString("refNo", rmResult.getRefNo());
				extras.putBoolean("successFlag", rmResult.getSuccessInd().equals("Y") ? true : false);

				if (rmResult.getSuccessInd().equals("Y")) {
					extras.putString("selectedExpiryDate", rmResult.getSelectedExpiryDate());
				} else {
					extras.putString("selectedExpiryDate", this.mExpiryDate);
					extras.putString("notes", rmResult.getNotes());
				}
				extras.putString("selectedPickUpLib", rmResult.getSelectedPickUpLib());

				Intent i = new Intent(this, ReservationsDetailsModifyResultActivity.class);
				i.putExtras(extras);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// The result screen's RESULT_OK comes back as REQ_MODIFY_DONE, and this activity
				// then finishes with RESULT_OK as well.
				startActivityForResult(i, REQ_MODIFY_DONE);
				overridePendingTransition(0, 0);
				
				// Edit mode hid both activation buttons, so they are shown again from ActivateMode
				// once the result screen is opened.
				if(ActivateMode.equals("")){
					mDeactivateBtn.setVisibility(Button.GONE);
					mActivateBtn.setVisibility(Button.GONE);
				}else if(ActivateMode.equals("A")){
					mDeactivateBtn.setVisibility(Button.GONE);
					mActivateBtn.setVisibility(Button.VISIBLE);
				}else if(ActivateMode.equals("D")){
					mDeactivateBtn.setVisibility(Button.VISIBLE);
					mActivateBtn.setVisibility(Button.GONE);
				}
				
			} else {

				// Errors are matched with contains against the e01, e02 and e03 strings. e01 gives
				// the invalid-account message. e02, e03 and any other text all give the retry
				// message.
				if (rmResult.getError().contains(getString(R.string.error_e01))) {
					mReservationModifyDialog = mDialogHelper.alertDialog(this,
						getString(R.string.msg_invalid_account_label), getString(R.string.button_ok_label));
				} else if (rmResult.getError().contains(getString(R.string.error_e02))) {
					mReservationModifyDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label),
						getString(R.string.button_ok_label));
				} else if (rmResult.getError().contains(getString(R.string.error_e03))) {
					mReservationModifyDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label),
						getString(R.string.button_ok_label));
				} else {
					mReservationModifyDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label),
						getString(R.string.button_ok_label));
				}
				mReservationModifyDialog.show();
				TextView text = (TextView) mReservationModifyDialog.findViewById(android.R.id.message);
				final Button positiveButton = (Button) mReservationModifyDialog
					.findViewById(android.R.id.button1);
				float factor = getResources().getDisplayMetrics().density;
				float textSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid)
					/ factor;
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
				positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			mReservationModifyDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label),
				getString(R.string.button_ok_label));
			mReservationModifyDialog.show();
			e.printStackTrace();
		} finally {
			mScreenHelper.unlockOrientation(this);
		}
		mScreenHelper.unlockOrientation(this);
	}

	@Override
	public void onReservationsModifyTaskFailed(String errorMessage) {
		if (isFinishing() || isDestroyed())
			return;
		dismissDialog();
		mReservationModifyDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label),
			getString(R.string.button_ok_label));
		mReservationModifyDialog.show();
		TextView text = (TextView) mReservationModifyDialog.findViewById(android.R.id.message);
		final Button positiveButton = (Button) mReservationModifyDialog.findViewById(android.R.id.button1);
		float factor = getResources().getDisplayMetrics().density;
		float textSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / factor;
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		mScreenHelper.unlockOrientation(this);
	}
	
	/**
	 * An activation reply is parsed with the cancel XML parser. Success flips ActivateMode between
	 * "A" and "D" and swaps the visible button, or hides both when the mode is "". An error shows
	 * an alert chosen the same way as for the other tasks.
	 */
	@Override
	public void onReservationsActivateTaskCompleted(String xmlResponse) {
		// An interrupted request still reports back, so a reply that arrives after this screen
		// has gone is dropped here.
		if (isFinishing() || isDestroyed())
			return;
		dismissDialog();

		try {
			ReservationsCancelXmlParser rCXParser = new ReservationsCancelXmlParser();
			ReservationsCancelXmlResponse rCResult = (ReservationsCancelXmlResponse) rCXParser.parse(xmlResponse);

			if (rCResult.getError().equals("")) {
				if(ActivateMode.equals("")){
					mDeactivateBtn.setVisibility(Button.GONE);
					mActivateBtn.setVisibility(Button.GONE);
				}else if(ActivateMode.equals("A")){
					// For example, a reservation that showed Activate now has the mode "D" and
					// shows Deactivate, so pressing the button again asks the opposite question.
					ActivateMode = "D";
					mDeactivateBtn.setVisibility(Button.VISIBLE);
					mActivateBtn.setVisibility(Button.GONE);
				}else if(ActivateMode.equals("D")){
					ActivateMode = "A";
					mDeactivateBtn.setVisibility(Button.GONE);
					mActivateBtn.setVisibility(Button.VISIBLE);
				}
				mReloadList = true;
				// On success the dialogs are closed again after the buttons are updated. On error
				// they are closed before the alert is built.
				dismissDialog();
			} else {
				dismissDialog();
				if (rCResult.getError().contains(getString(R.string.error_e01))) {
					mReservationCancelDialog = mDialogHelper.alertDialog(this,
						getString(R.string.msg_invalid_account_label), getString(R.string.button_ok_label));
				} else if (rCResult.getError().contains(getString(R.string.error_e02))) {
					mReservationCancelDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label),
						getString(R.string.button_ok_label));
				} else if (rCResult.getError().contains(getString(R.string.error_e03))) {
					mReservationCancelDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label),
						getString(R.string.button_ok_label));
				} else {
					mReservationCancelDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label),
						getString(R.string.button_ok_label));
				}
				mReservationCancelDialog.show();
				TextView text = (TextView) mReservationCancelDialog.findViewById(android.R.id.message);
				final Button positiveButton = (Button) mReservationCancelDialog
					.findViewById(android.R.id.button1);
				float factor = getResources().getDisplayMetrics().density;
				float textSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid)
					/ factor;
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
				positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
				
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			mReservationCancelDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label),
				getString(R.string.button_ok_label));
			mReservationCancelDialog.show();
			e.printStackTrace();
		} finally {
			mScreenHelper.unlockOrientation(this);
		}
		mScreenHelper.unlockOrientation(this);
	}
	
	/*
	 * ReservationsCancel Async
	 */
	@Override
	public void onReservationsCancelTaskCompleted(String xmlResponse) {
		if (isFinishing() || isDestroyed())
			return;
		dismissDialog();

		try {
			ReservationsCancelXmlParser rCXParser = new ReservationsCancelXmlParser();
			ReservationsCancelXmlResponse rCResult = (ReservationsCancelXmlResponse) rCXParser.parse(xmlResponse);

			if (rCResult.getError().equals("")) {
				Bundle extras = new Bundle();

				extras.putString("refNo", rCResult.getRefNo());
				extras.putString("notes", rCResult.getNotes());

				Intent i = new Intent(this, ReservationsDetailsCancelResultActivity.class);
				i.putExtras(extras);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(i, REQ_CANCEL_RESERVATION_DONE);
				overridePendingTransition(0, 0);
			} else {

				// The same e01/e02/e03 mapping as for modify: only e01 gives a different message,
				// and every other error gives the retry message.
				if (rCResult.getError().contains(getString(R.string.error_e01))) {
					mReservationCancelDialog = mDialogHelper.alertDialog(this,
						getString(R.string.msg_invalid_account_label), getString(R.string.button_ok_label));
				} else if (rCResult.getError().contains(getString(R.string.error_e02))) {
					mReservationCancelDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label),
						getString(R.string.button_ok_label));
				} else if (rCResult.getError().contains(getString(R.string.error_e03))) {
					mReservationCancelDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label),
						getString(R.string.button_ok_label));
				} else {
					mReservationCancelDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label),
						getString(R.string.button_ok_label));
				}
				mReservationCancelDialog.show();
				TextView text = (TextView) mReservationCancelDialog.findViewById(android.R.id.message);
				final Button positiveButton = (Button) mReservationCancelDialog
					.findViewById(android.R.id.button1);
				float factor = getResources().getDisplayMetrics().density;
				float textSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid)
					/ factor;
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
				positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
				
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			mReservationCancelDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label),
				getString(R.string.button_ok_label));
			mReservationCancelDialog.show();
			e.printStackTrace();
		} finally {
			mScreenHelper.unlockOrientation(this);
		}
		mScreenHelper.unlockOrientation(this);
	}

	@Override
	public void onReservationsCancelTaskFailed(String errorMessage) {
		if (isFinishing() || isDestroyed())
			return;
		dismissDialog();
		mReservationCancelDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label),
			getString(R.string.button_ok_label));
		mReservationCancelDialog.show();
		TextView text = (TextView) mReservationCancelDialog.findViewById(android.R.id.message);
		float factor = getResources().getDisplayMetrics().density;
		float textSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / factor;
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		mScreenHelper.unlockOrientation(this);
	}

	/*
	 * ReservationsActivate Async
	 */
	@Override
	public void onReservationsActivateTaskFailed(String errorMessage) {
		if (isFinishing() || isDestroyed())
			return;
		dismissDialog();
		mReservationCancelDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label),
			getString(R.string.button_ok_label));
		mReservationCancelDialog.show();
		TextView text = (TextView) mReservationCancelDialog.findViewById(android.R.id.message);
		float factor = getResources().getDisplayMetrics().density;
		float textSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / factor;
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		mScreenHelper.unlockOrientation(this);
	}

	/******************************************************************************************************
	 * 
	 * Launching Sub-Activity: Result
	 * 
	 ******************************************************************************************************/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQ_MODIFY_NEEDED_DATE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				// The picked date goes into both date views. performReservationModify reads the
				// read-only view, and onSaveInstanceState reads the button.
				String lastNeededDateString = bundle.getString("lastNeededDate");
				mLastNeededDateTextView.setText(lastNeededDateString);
				mChangeLastNeededDateBtn.setText(lastNeededDateString);
			}
			break;
		case REQ_MODIFY_PICKUP_LOCATION:
			if (resultCode == RESULT_OK) {
				// The picker's list becomes the library list for the next save. For a non-empty
				// list, the first library code is mapped to a short code and then to a name in the
				// current language. An empty list leaves the old name displayed.
				ArrayList<String> libIdList = data.getExtras().getStringArrayList("libId");
				mUpdatedLibCode = libIdList;
				if (mUpdatedLibCode.size() > 0) {
					String libText;
					if (lang.equals("en")) {
						libText = mGlobal.libraryInformationXmlResponse.getShortCodeInformationMap().get(mGlobal.libraryInformationXmlResponse.getLibraryCodeShortCodeMap().get(mUpdatedLibCode.get(0))).getEnName();
					} else if(lang.equals("zh_CN")) {
						libText = mGlobal.libraryInformationXmlResponse.getShortCodeInformationMap().get(mGlobal.libraryInformationXmlResponse.getLibraryCodeShortCodeMap().get(mUpdatedLibCode.get(0))).getScName();
					}else{
						libText = mGlobal.libraryInformationXmlResponse.getShortCodeInformationMap().get(mGlobal.libraryInformationXmlResponse.getLibraryCodeShortCodeMap().get(mUpdatedLibCode.get(0))).getTcName();
					}
					mPickupLibraryTextView.setText(libText);
					mChangePickupLocationBtn.setText(libText);
				}
			}
			break;
		case REQ_MODIFY_DONE:
			// Both result screens close this activity when they return RESULT_OK, passing
			// RESULT_OK on so the caller reloads its list.
			if (resultCode == RESULT_OK) {
				Intent i = new Intent(this, SlidingActivity.class);
				
				setResult(RESULT_OK , i);
				finish();
				overridePendingTransition(0, 0);
			}
			break;
		case REQ_CANCEL_RESERVATION_DONE:
			if (resultCode == RESULT_OK) {
				Intent i = new Intent(this, SlidingActivity.class);					
				setResult(RESULT_OK , i);
				finish();
				overridePendingTransition(0, 0);
			}
			break;
		default:
			break;
		}
	}

	/******************************************************************************************************
	 * 
	 * Start Reservations Modify Task
	 * 
	 ******************************************************************************************************/
	private void performReservationModify() {
		// Without a connection only the no-connection alert is shown. With one, the shown date
		// must lie in the allowed window before any request is made.
		if (mNetworkHelper.isNetworkConnected(this)) {
			// The first ten characters of the current time string are the base date for
			// calculateDate.
			String currentTime = mTimeHelper.getCurrentTime().substring(0, 10);
			Calendar selectedDate = Calendar.getInstance();
			Calendar minDate = Calendar.getInstance();
			Calendar maxDate = Calendar.getInstance();
			Calendar currentCal = Calendar.getInstance();

			// The date to be sent is parsed from the read-only date view, which onActivityResult
			// keeps equal to the button text.
			selectedDate.setTime(mTimeHelper.stringToDate(mLastNeededDateTextView.getText().toString()));
			// Valid range: from 14 days to 2 units (as counted by TimeHelper) after today
			minDate = mTimeHelper.calculateDate(currentTime, 0, 0, 14);
			maxDate = mTimeHelper.calculateDate(currentTime, 2, 0, 0);

			// A date passes when isBeforeDate(selected, min) and isAfterDate(selected, max) are
			// both false. Whether a date equal to a bound passes therefore depends on how
			// TimeHelper compares.
			if (!mTimeHelper.isBeforeDate(selectedDate, minDate) && !mTimeHelper.isAfterDate(selectedDate, maxDate)) {
				// The progress dialog and the orientation lock stay in place until the modify
				// callbacks dismiss and release them.
				mProgressDialog = ProgressDialog.show(this, "", getString(R.string.msg_loading_label));
				mScreenHelper.lockOrientation(this);
				httpClient = HttpUtils.getNewHttpClient();

				// The request carries the card number, the encrypted password, bib, the first
				// selected library code, the shown date, the endpoint built from two string
				// resources, this activity as callback, and the units.
				ReservationsModifyTaskManager.startReservationsModifyTask(
					mGlobal.mUserAccount.getmLibCardNo(), mGlobal.mUserAccount.getmEncryptedPassword(), 
					mBib, mUpdatedLibCode.get(0), mLastNeededDateTextView.getText().toString(),
					getString(R.string.api_server_path) + getString(R.string.api_reservations_modify_path), this, mUnits);
			} else {
				// An out-of-range date shows an alert and returns before the progress dialog or
				// the lock, so nothing needs undoing.
				AlertDialog lastNeededInvalidDatedialog = mDialogHelper.alertDialog(this, 
					getString(R.string.reservations_last_needed_date_invalid), getString(R.string.ok));
				lastNeededInvalidDatedialog.show();
				TextView text = (TextView) lastNeededInvalidDatedialog.findViewById(android.R.id.message);
				float factor = getResources().getDisplayMetrics().density;
				float textSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / factor;
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

				final Button posBtn = (Button) lastNeededInvalidDatedialog.findViewById(android.R.id.button1);
				posBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
				return;
			}
		} else {
			mNetworkErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_no_connection_label),
				getString(R.string.button_ok_label));
			mNetworkErrorDialog.show();
			TextView text = (TextView) mNetworkErrorDialog.findViewById(android.R.id.message);
			float factor = getResources().getDisplayMetrics().density;
			float textSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / factor;
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			final Button posBtn = (Button) mNetworkErrorDialog.findViewById(android.R.id.button1);
			posBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			return;
		}
	}
	/**
	 * Used for both activation directions. The request has no mode argument, only card, password,
	 * bib, endpoint and units, and the reply handler flips ActivateMode itself.
	 */
	private void performReservationActivate(){
		if (mNetworkHelper.isNetworkConnected(this)) {
			mProgressDialog = ProgressDialog.show(this, "", getString(R.string.msg_loading_label));
			mScreenHelper.lockOrientation(this);
			httpClient = HttpUtils.getNewHttpClient();

			ReservationsActivateTaskManager.startReservationsActivateTask(
				mGlobal.mUserAccount.getmLibCardNo(), mGlobal.mUserAccount.getmEncryptedPassword(), 
				mBib ,getString(R.string.api_server_path) + getString(R.string.api_reservations_activate_path), this, mUnits);
		} else {
			mNetworkErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_no_connection_label),
				getString(R.string.button_ok_label));
			mNetworkErrorDialog.show();
			TextView text = (TextView) mNetworkErrorDialog.findViewById(android.R.id.message);
			float factor = getResources().getDisplayMetrics().density;
			float textSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / factor;
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			final Button posBtn = (Button) mNetworkErrorDialog.findViewById(android.R.id.button1);
			posBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			return;
		}
	}

	private void performReservationActivate_x(){
		if (mNetworkHelper.isNetworkConnected(this)) {
			
			mProgressDialog = ProgressDialog.show(this, "", getString(R.string.msg_loading_label));
			mScreenHelper.lockOrientation(this);
			httpClient = HttpUtils.getNewHttpClient();

			ReservationsActivateTaskManager.startReservationsActivateTask(
				mGlobal.mUserAccount.getmLibCardNo(), mGlobal.mUserAccount.getmEncryptedPassword(), 
				mBib ,getString(R.string.api_server_path) + getString(R.string.api_reservations_activate_path), this, mUnits);
		} else {
			mNetworkErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_no_connection_label),
				getString(R.string.button_ok_label));
			mNetworkErrorDialog.show();
			TextView text = (TextView) mNetworkErrorDialog.findViewById(android.R.id.message);
			float factor = getResources().getDisplayMetrics().density;
			float textSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / factor;
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			final Button posBtn = (Button) mNetworkErrorDialog.findViewById(android.R.id.button1);
			posBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			return;
		}
	}
	/******************************************************************************************************
	 * 
	 * Start Reservations Cancel Task
	 * 
	 ******************************************************************************************************/
	private void performReservationCancel() {
		if (mNetworkHelper.isNetworkConnected(this)) {
			
			mProgressDialog = ProgressDialog.show(this, "", getString(R.string.msg_loading_label));
			mScreenHelper.lockOrientation(this);
			httpClient = HttpUtils.getNewHttpClient();

			ReservationsCancelTaskManager.startReservationsCancelTask(
				mGlobal.mUserAccount.getmLibCardNo(), mGlobal.mUserAccount.getmEncryptedPassword(), 
				mBib ,getString(R.string.api_server_path) + getString(R.string.api_reservations_cancel_path), this, mUnits);
		} else {
			mNetworkErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_no_connection_label),
				getString(R.string.button_ok_label));
			mNetworkErrorDialog.show();
			TextView text = (TextView) mNetworkErrorDialog.findViewById(android.R.id.message);
			float factor = getResources().getDisplayMetrics().density;
			float textSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / factor;
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			final Button posBtn = (Button) mNetworkErrorDialog.findViewById(android.R.id.button1);
			posBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			return;
		}
	}

	/******************************************************************************************************
	 * 
	 * Dismiss Dialog
	 * 
	 ******************************************************************************************************/
	private void dismissDialog() {
		// Each dialog is dismissed if its field has ever been set. The fields are not cleared, so
		// later calls dismiss the same objects again.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (confirmCancelReservationDialog != null) {
			confirmCancelReservationDialog.dismiss();
		}
		if (mReservationModifyDialog != null) {
			mReservationModifyDialog.dismiss();
		}
		if (mReservationCancelDialog != null) {
			mReservationCancelDialog.dismiss();
		}
		if (mNetworkErrorDialog != null) {
			mNetworkErrorDialog.dismiss();
		}
	}

	/******************************************************************************************************
	 * 
	 * Activity Lifecycle
	 * 
	 ******************************************************************************************************/
	@Override
	public void onDestroy() {
		// Cancels the pending modify and cancel tasks when the screen is destroyed. Late replies
		// are also dropped by the isFinishing/isDestroyed checks.
		super.onDestroy();
		ReservationsModifyTaskManager.cancelAll();
		ReservationsCancelTaskManager.cancelAll();
	}

	@Override
	public void onPause() {
		// Closes every dialog when the screen pauses, so none stays attached to a window that may
		// be re-created.
		super.onPause();
		dismissDialog();
	}

	@Override
	public void onConfirmDialogCompleted(boolean booleanResult) {
		// A positive answer starts the cancel task when mDialogType is "CANCEL", and the
		// activation task otherwise. It does nothing if no confirm dialog was ever created. A
		// negative answer closes all dialogs.
		if (booleanResult) {
			if (confirmCancelReservationDialog != null) {
				if(mDialogType.equals("CANCEL")){
					performReservationCancel();
				}else{
					performReservationActivate();
				}
			}
		} else {
			dismissDialog();
		}
	}

	@Override
	public void onAlertDialogCompleted() {
		// Only the first non-null alert field is dismissed, in the order modify, cancel, network.
		// A field still set from an earlier error therefore takes precedence.
		if (mReservationModifyDialog != null) {
			mReservationModifyDialog.dismiss();
		} else if (mReservationCancelDialog != null) {
			mReservationCancelDialog.dismiss();
		} else if (mNetworkErrorDialog != null) {
			mNetworkErrorDialog.dismiss();
		}
	}

	/**
	 * Linear scan that returns the first key, in the map's iteration order, whose value equals the
	 * given one, or null when there is none. The value must not be null because equals is called
	 * on it. With duplicate values, the key reached first is returned.
	 */
	public static String getKeyByValue(Map<String, String> map, String value) {
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (value.equals(entry.getValue())) {
				return entry.getKey();
			}
		}
		return null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves edit mode, the date from the button, the library code list, the current activation
		// mode and the reload flag, which are the values onCreate reads back from the saved state.
		super.onSaveInstanceState(outState);

		outState.putBoolean("modifying", mModifying);
		outState.putString("date", mChangeLastNeededDateBtn.getText().toString());
		outState.putStringArrayList("lib", mUpdatedLibCode);
		outState.putString("ActivateMode",ActivateMode);
		outState.putBoolean("mReloadList",mReloadList);
	}

	/*******************************************************************************************************
	 * Set Color Template
	 ******************************************************************************************************/
	public void SetColorTemplate(){
		// The top bar and the two cancel-style buttons get template style "N", and the activate,
		// deactivate, modify and save buttons get "D". The actual colours come from the
		// application object.
		mGlobal.MA_GetTemplateColor(top_bar_reservations_details_layout, true, false, "N");
		mGlobal.MA_SetBtnBackground(mCancelReservationBtn, "N");
		mGlobal.MA_SetBtnBackground(mCancelModificationBtn, "N");
		mGlobal.MA_SetBtnBackground(mActivateBtn, "D");
		mGlobal.MA_SetBtnBackground(mDeactivateBtn, "D");
		mGlobal.MA_SetBtnBackground(mModificationBtn, "D");
		mGlobal.MA_SetBtnBackground(mSaveBtn, "D");		
	}
}
