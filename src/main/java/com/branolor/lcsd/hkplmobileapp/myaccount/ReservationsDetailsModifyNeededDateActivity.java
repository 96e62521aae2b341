/*
 * Lets the user pick a reservation's last needed date and returns it to the calling activity as a
 * result. onCreate applies the saved language, inflates the layout, adds a navigation pane in the
 * two-pane layout, then takes a starting date from the "currentLastNeededDate" extra or computes a
 * default, and derives lower and upper bounds from today's date through TimeHelper. The
 * DateTimePicker reports each change to onDateChanged, which keeps mCal in step with it. Done
 * checks mCal against startDate and endDate and either returns "lastNeededDate" with RESULT_OK or
 * shows an alert. Cancel returns RESULT_CANCELED with no data.
 */
package com.branolor.lcsd.hkplmobileapp.myaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.DateTimePicker;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;

import java.util.Calendar;

/**
 * Serves as its own dialog callback and date watcher; both dialog callbacks are empty, so the
 * invalid-date alert only has to be dismissed.
 */
public class ReservationsDetailsModifyNeededDateActivity extends FragmentActivity implements DialogHelperInterface, DateTimePicker.DateWatcher {
    //variables
    protected AlertDialog mValidateNeededDateDialog;
    protected DialogHelper mDialogHelper;

    Activity mActivity; //Reference to current activity (for dialog use)

    private SharedPreferencesHelper  mPrefsHelper;

    private String  datePlacedString = "";                  /* Reservation date placed (YYYY-MM-DD) */
    private String  currentLastNeededDate = "";             /* Reservation current last needed date (YYYY-MM-DD) */

    private Calendar mCal;                                  //hold the last needed date user picked
    private Calendar startDate;                             //start date = date placed + 14 days
    private Calendar endDate;                               //upper bound of the selectable last needed date

    private Calendar defaultExpiryDate;                     /* Default of the expiry date is 270 days after the date of reservation date placed. */
    private Calendar selectedDate;                          /* Selected expiry date. */

    private Button  mCancelBtn, mDoneBtn;

    private FragmentManager mFragmentManager;
    private FragmentHelper  mFragmentHelper;
    private ScreenHelper    mScreenHelper;

    private HkplMobileGlob  mGlobal;
    private TimeHelper      mTimeHelper;
    private SharedPreferences       prefs;

    private RelativeLayout top_bar_reservations_details_modify_needed_date_layout;

    private boolean isLandscapeMode;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mActivity = this;

        mPrefsHelper = new SharedPreferencesHelper();
        prefs = getSharedPreferences("app", Context.MODE_PRIVATE);

        // Get language
        String lang = prefs.getString("lang", "zh_TW");
        //switch language according to lang
        LanguageHelper LangHelper = new LanguageHelper();
        // Runs before setContentView, so any change the helper makes to these resources is in
        // place when the layout is inflated.
        LangHelper.switchLanguage(getResources(), lang);

        setContentView(R.layout.activity_reservations_details_modify_needed_date);

        mScreenHelper = new ScreenHelper();
        mScreenHelper.checkOrientation(this);
        // When the helper reports orientation 2, the layout's left pane is filled with the
        // navigation menu below.
        if (mScreenHelper.getScreenOrientation(this) == 2) {
            isLandscapeMode = true;
        }

        mFragmentManager = getSupportFragmentManager();
        mFragmentHelper = new FragmentHelper();
        mDialogHelper = new DialogHelper(this);

        // LEFT PANEL
        if (isLandscapeMode) {
            // The back stack is cleared through the helper before a fresh menu fragment replaces
            // the pane under the "NAVIGATION_MENU_TAG" tag.
            mFragmentHelper.removeAllBackStack(mFragmentManager);
            mFragmentManager.beginTransaction().replace(R.id.reservations_details_modify_needed_date_leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG").commit();
        }

        Bundle extras = getIntent().getExtras();

        mTimeHelper = new TimeHelper();
        defaultExpiryDate = Calendar.getInstance();

        // Keeps the first ten characters of the current time, so the default date and both bounds
        // are measured from today rather than from any date supplied by the caller.
        datePlacedString = mTimeHelper.getCurrentTime().substring(0,10);

        // The caller's date is used only when an extras bundle exists and its value is non-empty;
        // at this point currentLastNeededDate still holds its initial value. In every other case a
        // default is computed with offset 270 from today and formatted into the same string form.
        if( extras != null && !extras.getString("currentLastNeededDate").equals("") && currentLastNeededDate.equals("") ) {
            currentLastNeededDate = extras.getString("currentLastNeededDate");
        }
        else {
            defaultExpiryDate = mTimeHelper.calculateDate(datePlacedString, 0, 0, 270);
            currentLastNeededDate = mTimeHelper.getFormattedDate(defaultExpiryDate.get(Calendar.YEAR), defaultExpiryDate.get(Calendar.MONTH), defaultExpiryDate.get(Calendar.DAY_OF_MONTH));
        }

        mGlobal = (HkplMobileGlob) getApplicationContext();

        mCancelBtn = (Button) findViewById(R.id.reservations_details_modify_needed_date_cancel_btn);
        mDoneBtn = (Button) findViewById(R.id.reservations_details_modify_needed_date_done_btn);

        top_bar_reservations_details_modify_needed_date_layout = (RelativeLayout) findViewById(R.id.top_bar_reservations_details_modify_needed_date_layout);

        DateTimePicker mNeededDatePicker = (DateTimePicker) findViewById(R.id.reservations_details_modify_needed_date_picker);

        mCal = Calendar.getInstance();
        startDate = Calendar.getInstance();
        endDate = Calendar.getInstance();
        selectedDate = Calendar.getInstance();

        // mCal starts as the parsed date string; it sets the picker's initial position and is the
        // value Done validates.
        mCal.setTime(mTimeHelper.stringToDate(currentLastNeededDate));
        // Both bounds come from today through calculateDate with different offset arguments; Done
        // accepts only dates that fall between them.
        startDate = mTimeHelper.calculateDate(datePlacedString, 0, 0, 14);
        endDate = mTimeHelper.calculateDate(datePlacedString, 2, 0, 0);

        Log.d("debug", mTimeHelper.getFormattedDate(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH)) + " " + mTimeHelper.getFormattedDate(endDate.get(Calendar.YEAR),
                endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH)));

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                setResult(RESULT_CANCELED, i);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        mDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date is accepted unless mCal lies before startDate or after endDate, as
                // judged by the helper's comparisons.
                if( !mTimeHelper.isBeforeDate(mCal, startDate) && !mTimeHelper.isAfterDate(mCal, endDate) ) {
                    Bundle bundle = new Bundle();
                    // The returned string is built from the picker's own fields, not from mCal, so
                    // it matches the validated value only while onDateChanged has seen the
                    // picker's latest change.
                    bundle.putString("lastNeededDate", mTimeHelper.getFormattedDate(mNeededDatePicker.getYear(), mNeededDatePicker.getMonth(), mNeededDatePicker.getDayOfMonth()));

                    Intent i = new Intent();
                    i.putExtras(bundle);
                    setResult(RESULT_OK, i);
                    finish();
                    overridePendingTransition(0, 0);
                }
                else {
                    mValidateNeededDateDialog = mDialogHelper.alertDialog(mActivity, getString(R.string.reservations_last_needed_date_invalid), getString(R.string.ok));
                    // An AlertDialog builds its views when shown, so the message and button
                    // lookups below only work after this call.
                    mValidateNeededDateDialog.show();

                    TextView messageText_1 = (TextView) mValidateNeededDateDialog.findViewById(android.R.id.message);
                    // Converts the dimension from pixels back to dp so setTextSize in DIP
                    // reproduces it; for example 32 px at density 2.0 gives 16 dp. The int cast
                    // drops any fractional pixel before dividing.
                    float scale_message = getResources().getDisplayMetrics().density;
                    int pixels_message = (int) getResources().getDimension(R.dimen.cust_font_size_mid);
                    float RatioValueSize_message = pixels_message / scale_message;
                    messageText_1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, RatioValueSize_message);

                    Button button_1 = (Button) mValidateNeededDateDialog.findViewById(android.R.id.button1);
                    button_1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, RatioValueSize_message);
                }
            }
        });

        // Registered before initDate, so the picker's changes are delivered to onDateChanged from
        // the start.
        mNeededDatePicker.setDateChangedListener(this);

        // Blocks focus from reaching the picker's child views.
        mNeededDatePicker.setDescendantFocusability(DateTimePicker.FOCUS_BLOCK_DESCENDANTS);
        mNeededDatePicker.initDate(mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH));

        // Records the current time as the last activity time on the shared application object.
        mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();

        updateFontSize();
    }

    private void updateFontSize()
    {
        // Rescaling is skipped when the global fontSizeDiff is zero.
        if(mGlobal.fontSizeDiff != 0) {
            DisplayUtil displayUtil = new DisplayUtil(this);
            displayUtil.changeFontSize(findViewById(R.id.top_bar_common_list_selection_title));
            displayUtil.changeFontSize(findViewById(R.id.reservations_details_modify_needed_date_instruction));
            displayUtil.changeFontSize(mCancelBtn);
            displayUtil.changeFontSize(mDoneBtn);
        }
    }

    /**
     * Method to set color template
     */
    @Override
    public void onResume() {
        super.onResume();

        // Colors are reapplied on every resume, not only when the activity is created.
        SetColorTemplate();
    }

    @Override
    public void onAlertDialogCompleted () {

    }

	@Override
	public void onConfirmDialogCompleted(boolean arg0) {
		
	}

    @Override
    public void onDateChanged(Calendar date) {
        Log.e("", date.get(Calendar.MONTH) + " " + date.get(Calendar.DAY_OF_MONTH) + " " + date.get(Calendar.YEAR));

        String formatDate = String.valueOf(date.get(Calendar.MONTH)+1) + "/" + String.valueOf(date.get(Calendar.DAY_OF_MONTH))
                + "/" + String.valueOf(date.get(Calendar.YEAR));
        // Only year, month and day are set, so mCal's other fields keep the values they took from
        // the parsed string.
        mCal.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

	/**
	 * Set color template
	 */
    public void SetColorTemplate() {
        mGlobal.MA_GetTemplateColor(top_bar_reservations_details_modify_needed_date_layout, true, false, "N");
        mGlobal.MA_SetBtnBackground(mCancelBtn, "N");
        mGlobal.MA_SetBtnBackground(mDoneBtn, "N");
    }
}
