package com.branolor.lcsd.hkplmobileapp.myaccount;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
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
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;

/**
 * This activity represents the cancel reservations result page.
 * Display the Reservation cancel result with message.
 *
 */
public class ReservationsDetailsCancelResultActivity extends FragmentActivity {

    // ScreenHelper
    private boolean isLandscapeMode = false;

    private Button mDoneBtn;
    private TimeHelper mTimeHelper;
    private HkplMobileGlob mGlobal;
    private TextView mReferNoTextView;

    // FragmentHelper
    private FragmentHelper mFragmentHelper;
    private FragmentManager mFragmentManager;

    // ScreenHelper
    private ScreenHelper mScreenHelper;

    private RelativeLayout top_bar_reservations_details_cancel_reservation_result_layout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the layout of this activity
        setContentView(R.layout.activity_reservations_details_cancel_reservation_result);

        // Initialized ScreenHelper
        mScreenHelper = new ScreenHelper();

        // Check the screen orientation
        mScreenHelper.checkOrientation(this);

        // Check if it is landscape mode
        if (mScreenHelper.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscapeMode = true;
        }

        mFragmentManager = getSupportFragmentManager();
        mFragmentHelper = new FragmentHelper();

        // Use FragmentHelper and NavigationMenuFragment in landscape mode
        if (isLandscapeMode) {
            // Pop all fragments
            mFragmentHelper.removeAllBackStack(mFragmentManager);

            // Replace the left pane with the navigation menu fragment
            mFragmentManager.beginTransaction()
                    .replace(R.id.reservations_details_cancel_result_leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG")
                    .commit();
        }

        // Get the attached external resource.
        Bundle extras = getIntent().getExtras();
        // For example, label "Ref No." and refNo "R123" give "Ref No. : R123". A missing "refNo"
        // extra shows as "null" through string concatenation.
        String mRefNo = getString(R.string.reservations_confirm_cancel_reference_no_label) + " : " + extras.getString("refNo");
        // Always the success message. This screen has no failure text.
        String mReservationsDetailsCancelResult = getString(R.string.reservations_confirm_cancel_success);

        // Assign to current layout
        mGlobal = (HkplMobileGlob) getApplicationContext();
        mReferNoTextView = findViewById(R.id.reservations_details_cancel_reservation_result_ref_no_subtitle);
        mDoneBtn = findViewById(R.id.reservations_details_cancel_reservation_result_done_btn);
        top_bar_reservations_details_cancel_reservation_result_layout = findViewById(R.id.top_bar_reservations_details_cancel_reservation_result_layout);

        //Set Font Size
        mReferNoTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
        TextView mReservationsDetailsCancelResultTextView = findViewById(R.id.reservations_details_cancel_reservation_result_text);
        mReservationsDetailsCancelResultTextView.setText(mReservationsDetailsCancelResult);
        mReservationsDetailsCancelResultTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);

        // Initialize time helper
        mTimeHelper = new TimeHelper();

        // Set the reference number into the TextView
        mReferNoTextView.setText(mRefNo);

        // set color template
        SetColorTemplate();

        // Set listener to the "done" button
        mDoneBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Return the result to the caller
                Intent i = new Intent(v.getContext(), SlidingActivity.class);
                // The caller only sees RESULT_OK if it started this activity for a result. The
                // SlidingActivity intent serves only as the result data.
                setResult(Activity.RESULT_OK,i);
                // End activity
                finish();
                // Intent animation
                overridePendingTransition(0, 0);
            }
        });

        // Update last user action time
        mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();
    }

    // set color template
    public void SetColorTemplate() {
        mGlobal.MA_GetTemplateColor(top_bar_reservations_details_cancel_reservation_result_layout,true, false, "N");
        mGlobal.MA_SetBtnBackground(mDoneBtn, "N");
    }

    /**
     * Back is disabled so the page can only be left through the done button, which always reports
     * RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        // Nothing happens if the back button is pressed
    }
}
