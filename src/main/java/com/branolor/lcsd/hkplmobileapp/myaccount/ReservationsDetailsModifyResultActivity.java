/*
 * Shows the outcome of a reservation modification: the reference number, the last needed date and
 * the pickup library, all taken from intent extras, plus notes when the change failed. The pickup
 * library code is resolved through the application's library information into a name in the saved
 * language. Done finishes the activity with RESULT_OK, and the back key is ignored, so Done is the
 * way out of the screen.
 */
package com.branolor.lcsd.hkplmobileapp.myaccount;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LibraryHelper;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;

public class ReservationsDetailsModifyResultActivity extends FragmentActivity {
    private Button  mDoneBtn;

    private TextView    mReferNoTextView, mLastNeededDateTextView, mPickupLibraryTextView, mNotesTitleTextView, mNotesContentTextView;

    private FragmentManager mFragmentManager;
    private FragmentHelper  mFragmentHelper;
    private ScreenHelper    mScreenHelper;

    private HkplMobileGlob  mGlobal;
    private TimeHelper      mTimeHelper;
    private LibraryHelper   mLibraryHelper;
    private SharedPreferences       prefs;
    private SharedPreferencesHelper mPrefsHelper;

    private String lang;

    private RelativeLayout  top_bar_reservations_details_modify_result_layout;

    private boolean isLandscapeMode;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservations_details_modify_result);

        mScreenHelper = new ScreenHelper();
        mScreenHelper.checkOrientation(this);
        // An orientation of 2 from the helper puts the navigation menu fragment into the left
        // pane.
        if (mScreenHelper.getScreenOrientation(this) == 2) {
            isLandscapeMode = true;
        }

        mFragmentManager = getSupportFragmentManager();
        mFragmentHelper = new FragmentHelper();

        // LEFT PANE
        if (isLandscapeMode) {
            mFragmentHelper.removeAllBackStack(mFragmentManager);
            mFragmentManager.beginTransaction().replace(R.id.reservations_details_modify_result_leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG").commit();
        }

        mPrefsHelper = new SharedPreferencesHelper();
        prefs = getSharedPreferences("app", Context.MODE_PRIVATE);
        //get preference setting
        lang = prefs.getString("lang", "zh_TW");

        // Expects "refNo", "successFlag", "selectedExpiryDate", "selectedPickUpLib" and, on
        // failure, "notes"; a missing boolean reads as false.
        Bundle bundle = getIntent().getExtras();

        String refNo = bundle.getString("refNo");
        boolean successFlag = bundle.getBoolean("successFlag");
        String selectedExpiryDate = bundle.getString("selectedExpiryDate");
        String selectedPickUpLib = bundle.getString("selectedPickUpLib");
        String notes = null;
        // Notes are read only on failure and only when the key exists; otherwise they stay null.
        if( !successFlag && bundle.containsKey("notes") ) {
            notes = bundle.getString("notes");
        }

        mGlobal = (HkplMobileGlob) getApplicationContext();

        mReferNoTextView = (TextView) findViewById(R.id.reservations_details_modify_result_ref_no_subtitle);
        mLastNeededDateTextView = (TextView)findViewById(R.id.reservations_details_modify_result_last_needed_date_content);
        mPickupLibraryTextView = (TextView) findViewById(R.id.reservations_details_modify_result_pickup_location_content);
        mDoneBtn = (Button) findViewById(R.id.reservations_details_modify_result_done_btn);
        mNotesTitleTextView = (TextView) findViewById(R.id.reservations_details_modify_result_notes_title);
        mNotesContentTextView = (TextView) findViewById(R.id.reservations_details_modify_result_notes_content);

        top_bar_reservations_details_modify_result_layout = (RelativeLayout) findViewById(R.id.top_bar_reservations_details_modify_result_layout);

        mTimeHelper = new TimeHelper();
        mLibraryHelper = new LibraryHelper();

        // These three fields take the static global font size, given in dp.
        mReferNoTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
        mLastNeededDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
        mPickupLibraryTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);

        mReferNoTextView.setText(refNo);
        mLastNeededDateTextView.setText(selectedExpiryDate);

        // Two lookups: the library code maps to a short code, and the short code maps to the
        // information object holding the names in all three languages.
        String shortCode = mGlobal.libraryInformationXmlResponse.getLibraryCodeShortCodeMap().get(selectedPickUpLib);
        // "en" picks the English name and "zh_CN" the simplified name; any other value, including
        // the "zh_TW" default, falls to the traditional name.
        if (lang.equals("en")) {    //English
            mPickupLibraryTextView.setText(mGlobal.libraryInformationXmlResponse.getShortCodeInformationMap().get(shortCode).getEnName());
        } else if (lang.equals("zh_CN")) {   //Simplified Chinese
            mPickupLibraryTextView.setText(mGlobal.libraryInformationXmlResponse.getShortCodeInformationMap().get(shortCode).getScName());
        } else {   //Traditional Chinese
            mPickupLibraryTextView.setText(mGlobal.libraryInformationXmlResponse.getShortCodeInformationMap().get(shortCode).getTcName());
        }

        // On success both notes views are removed from the layout; on failure the notes text is
        // shown at the global font size.
        if(successFlag) {
            mNotesTitleTextView.setVisibility(View.GONE);
            mNotesContentTextView.setVisibility(View.GONE);
        }
        else {
            mNotesContentTextView.setText(notes);
            mNotesContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
        }

        SetColorTemplate();

        mDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent names SlidingActivity but is only handed to setResult, so it reaches
                // the caller's result callback instead of starting that activity.
                Intent intent = new Intent(v.getContext(), SlidingActivity.class);

                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();
    }

    @Override
    public void onBackPressed () {

    }

	/**
	 * Set color template
	 */
    public void SetColorTemplate() {
        // Only the top bar is tinted here; the Done button keeps its layout styling.
        mGlobal.MA_GetTemplateColor(top_bar_reservations_details_modify_result_layout, true, false, "N");
    }
}
