/*
 * Activity that lets the user pick a last-needed date and returns it to the caller as an activity
 * result. onCreate applies the saved language and adds a navigation menu pane in landscape. It
 * then takes the starting date from the intent extra, or from a default derived from today, and
 * seeds the DateTimePicker with it. Done returns the picker's year, month and day, formatted,
 * under the extra "lastNeededDate" with RESULT_OK, and Cancel returns RESULT_CANCELED with no
 * data. Picker changes arrive through onDateChanged and are mirrored in mCal, and onResume
 * reapplies the template colours to the top bar and both buttons.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;

import java.util.Calendar;

/**
 * Acts both as the DialogHelper callback target and as the date watcher registered on the picker;
 * both dialog callbacks here are empty.
 */
public class DatePickerActivity extends FragmentActivity implements DialogHelperInterface, DateTimePicker.DateWatcher {
    Activity mActivity;
    protected DialogHelper mDialogHelper;
    protected AlertDialog mValidateNeededDateDialog;

    private boolean isLandscapeMode;
    private ScreenHelper mScreenHelper;
    private FragmentManager mFragmentManager;
    private FragmentHelper mFragmentHelper;

    private SharedPreferencesHelper mPrefsHelper;
    private SharedPreferences prefs;
    private HkplMobileGlob mGlobal;
    private TimeHelper mTimeHelper;
    /**
     * Replaced in onCreate by a date computed from the placed date when no usable extra arrives.
     */
    private Calendar defaultExpiryDate;
    /**
     * Holds the first ten characters of the current-time string from TimeHelper, and is the base
     * for the default, start and end dates.
     */
    private String datePlacedString = "";
    /**
     * Starts empty so that onCreate can take the intent extra when one is present and non-empty.
     */
    private String currentLastNeededDate = "";
    private RelativeLayout top_bar_reservations_details_modify_needed_date_layout;

    /**
     * Holds the date the picker shows: it is parsed from currentLastNeededDate in onCreate and
     * updated on every onDateChanged.
     */
    private Calendar mCal;
    private Calendar selectedDate;
    private Calendar startDate;
    private Calendar endDate;
    private Button mCancelBtn, mDoneBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;
        mPrefsHelper = new SharedPreferencesHelper();
        // The language is switched before setContentView so the layout is inflated with the stored
        // locale; "zh_TW" is used when no language was saved.
        prefs = getSharedPreferences("app", Context.MODE_PRIVATE);
        String currLangString = prefs.getString("lang", "zh_TW");
        LanguageHelper langHelper = new LanguageHelper();
        langHelper.switchLanguage(getResources(), currLangString);

        setContentView(R.layout.activity_date_picker);

        mScreenHelper = new ScreenHelper();
        mScreenHelper.checkOrientation(this);
        if (mScreenHelper.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscapeMode = true;
        }

        mFragmentManager = getSupportFragmentManager();
        mFragmentHelper = new FragmentHelper();
        mDialogHelper = new DialogHelper(this);

        if (isLandscapeMode) {
            // The back stack is cleared before the left pane is replaced, so earlier fragment
            // entries are not kept behind the navigation menu.
            mFragmentHelper.removeAllBackStack(mFragmentManager);
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.reservations_details_modify_needed_date_leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG");
            fragmentTransaction.commit();
        }

        Bundle b = getIntent().getExtras();
        mTimeHelper = new TimeHelper();
        defaultExpiryDate = Calendar.getInstance();
        datePlacedString = mTimeHelper.getCurrentTime().substring(0,10);

        // An absent or empty "currentLastNeededDate" extra falls through to the default;
        // currentLastNeededDate is still empty at this point, so the extra alone decides.
        if (b != null && !b.getString("currentLastNeededDate").equals("") && currentLastNeededDate.equals("")) {
            currentLastNeededDate = b.getString("currentLastNeededDate");
        } else {
            // The default is computed by TimeHelper from the placed date with offsets 0, 0, 270,
            // then formatted back into the same string form as currentLastNeededDate.
            defaultExpiryDate = mTimeHelper.calculateDate(datePlacedString, 0, 0, 270);
            currentLastNeededDate = mTimeHelper.getFormattedDate(defaultExpiryDate.get(Calendar.YEAR), defaultExpiryDate.get(Calendar.MONTH), defaultExpiryDate.get(Calendar.DAY_OF_MONTH));
        }

        mGlobal = (HkplMobileGlob) getApplicationContext();
        mCancelBtn = findViewById(R.id.reservations_details_modify_needed_date_cancel_btn);
        mDoneBtn = findViewById(R.id.reservations_details_modify_needed_date_done_btn);
        top_bar_reservations_details_modify_needed_date_layout = findViewById(R.id.top_bar_reservations_details_modify_needed_date_layout);
        final DateTimePicker mNeededDatePicker = findViewById(R.id.reservations_details_modify_needed_date_picker);

        mCal = Calendar.getInstance();
        startDate = Calendar.getInstance();
        endDate = Calendar.getInstance();
        selectedDate = Calendar.getInstance();

        // mCal is parsed from the same string whichever branch set it, so the picker opens on
        // either the extra or the default.
        mCal.setTime(mTimeHelper.stringToDate(currentLastNeededDate));
        // startDate and endDate are offsets from the placed date (0, 0, 14 and 2, 0, 0) and are
        // only written to the debug log here.
        startDate = mTimeHelper.calculateDate(datePlacedString, 0, 0, 14);
        endDate = mTimeHelper.calculateDate(datePlacedString, 2, 0, 0);
        Log.d("debug", mTimeHelper.getFormattedDate(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH)) + " " + mTimeHelper.getFormattedDate(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH)));

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Sending an empty intent means callers get RESULT_CANCELED and no date.
                setResult(RESULT_CANCELED, intent);
                finish();
                // Passing 0, 0 turns off the exit animation.
                overridePendingTransition(0, 0);
            }
        });

        mDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Reads the picker itself rather than mCal, so the returned date is whatever the
                // picker shows when Done is pressed.
                bundle.putString("lastNeededDate", mTimeHelper.getFormattedDate(mNeededDatePicker.getYear(), mNeededDatePicker.getMonth(), mNeededDatePicker.getDayOfMonth()));
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        // init the dateTimePicker
        mNeededDatePicker.setDateChangedListener(this);
        // Keeps focus from reaching the picker's child views.
        mNeededDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        mNeededDatePicker.initDate(mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH));

        // Stamps the app-wide last active time when this screen is created.
        mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Colours are reapplied on each resume, not only at creation.
        SetColorTemplate();
    }

    @Override
    public void onDateChanged(Calendar selectedCalendar) {
        Log.e("", selectedCalendar.get(Calendar.MONTH) + " " + selectedCalendar.get(Calendar.DAY_OF_MONTH) + " " + selectedCalendar.get(Calendar.YEAR));

        String strDate = String.valueOf(selectedCalendar.get(Calendar.MONTH) + 1) + "/" + String.valueOf(selectedCalendar.get(Calendar.DAY_OF_MONTH)) + "/" + String.valueOf(selectedCalendar.get(Calendar.YEAR));
        // Copies only the year, month and day, so mCal keeps its existing time-of-day fields.
        mCal.set(selectedCalendar.get(Calendar.YEAR), selectedCalendar.get(Calendar.MONTH), selectedCalendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onConfirmDialogCompleted(boolean isOpen) {

    }

    @Override
    public void onAlertDialogCompleted() {

    }

    public void SetColorTemplate() {
        // The top bar and both buttons take template colours from the global app object, all with
        // the "N" argument.
        mGlobal.MA_GetTemplateColor(top_bar_reservations_details_modify_needed_date_layout, true, false, "N");
        mGlobal.MA_SetBtnBackground(mCancelBtn, "N");
        mGlobal.MA_SetBtnBackground(mDoneBtn, "N");
    }
}
