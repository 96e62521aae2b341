/*
 * Shows the outcome of a reservation request: the item title, cover image, reference number and a
 * success or failure note, all read from intent extras. onCreate applies the stored language,
 * inflates the layout, adds the navigation menu pane in landscape, colours the top bar and buttons
 * through the application object, scales fonts and then fills the views. The back arrow, the
 * return-to-search button and the system back key all end in backToSearchResult, which finishes
 * with RESULT_OK. The reservation-list button is shown only on success and instead opens the
 * sliding menu activity on its reservation list entry.
 */
package com.branolor.lcsd.hkplmobileapp.catalog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.asynctask.ImageDownloadTask;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;

public class ItemDetailsReservationConfirmActivity extends FragmentActivity
{
	//Store Global Class
	private HkplMobileGlob mGlobal;

	// Fragment To Handle Add, Remove, Replace
	private FragmentHelper mFragmentHelper;
	// Handle the Screen Dimmension
	private ScreenHelper mScreenHelper;
	// Check Current Screen Orientation is Landscape or not
	private boolean isLandscapeMode;
	// Fragment Manager To Handle the Fragment
	private FragmentManager mFragmentManager;
	
	private SharedPreferencesHelper mPrefsHelper;
	private SharedPreferences prefs;
	private SharedPreferences.Editor	editor;
	
	private TimeHelper mTimeHelper;
	
	private ImageView mItemDetailsReservationConfirmBackBtn;
	
	private Button mItemDetailsReservationConfirmGoToReservationListBtn;
	
	private TextView mItemDetailsReservationItemConfirmTitle;
	
	private ImageView mItemDetailsReservationItemConfirmImage;
	private TextView mItemDetailsReservationItemConfirmRefNoContent;
	private TextView mItemDetailsReservationItemConfirmNotes;
	
	private ImageDownloadTask mImageDownloadTask;

	private String mItemDetailTitle = "";
	private String mItemDetailImageLink = "";
	private String mRefNo = "";
	private String mNotes = "";
	/**
	 * Defaults to false and is set only when a "notes" extra exists; while it is false the
	 * reservation-list button is hidden.
	 */
	private boolean mSuccess;
	private Button mItemDetailsReservationConfirmReturnToSearchBtn;
	private RelativeLayout top_bar_item_details_reserve_confirm_layout;
	
	@Override
    protected void onCreate(final Bundle pSavedInstanceState)
	{
    	super.onCreate(pSavedInstanceState);
    	
    	// Initialize shared preferences helper for retrieving values from storage.
    	mPrefsHelper	= new SharedPreferencesHelper();
    	// Retrieve the application's shared preferences.
    	prefs			= getSharedPreferences("app", MODE_PRIVATE);
    	editor			= prefs.edit();
    	
    	// Language code kept under "lang" in the "app" preferences, or zh_TW when none is stored;
    	// it is switched before setContentView so the layout is inflated after the change.
    	String	vCurrentLanguage	= prefs.getString("lang", "zh_TW");
        new LanguageHelper().switchLanguage(getResources(), vCurrentLanguage);
        
        setContentView(R.layout.activity_item_details_reservation_confirm);

    	// Check Current Screen Orientation is Landscape or not
    	//
		mScreenHelper = new ScreenHelper();
		mScreenHelper.checkOrientation(this);
		
		// isLandscapeMode stays false unless the helper reports landscape.
		if (mScreenHelper.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE)
		{
			isLandscapeMode = true;
		}
		// Get Fragment
		mFragmentManager = getSupportFragmentManager();
		mFragmentHelper =  new FragmentHelper();
		if (isLandscapeMode)
		{
			// In landscape only, the back stack is emptied and the left pane gets a fresh
			// navigation menu fragment under the tag NAVIGATION_MENU_TAG; in portrait no menu
			// fragment is added here.
			mFragmentHelper.removeAllBackStack(mFragmentManager);
			mFragmentManager.beginTransaction().replace(R.id.item_details_reservation_confirm_leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG").commit();
		}

		mItemDetailsReservationConfirmBackBtn = (ImageView)findViewById(R.id.top_bar_item_details_reservation_confirm_back);
		// The accessibility label follows CURRENT_LANG in SysParams rather than the "lang"
		// preference read above; an unset value counts as "en" and gives the English label.
		if("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
			mItemDetailsReservationConfirmBackBtn.setContentDescription("返回");
		} else {
			mItemDetailsReservationConfirmBackBtn.setContentDescription("back");
		}
		
		mItemDetailsReservationConfirmGoToReservationListBtn = (Button)findViewById(R.id.item_details_reserve_confirm_go_to_reservation_list_btn);
		
		mItemDetailsReservationConfirmReturnToSearchBtn = (Button)findViewById(R.id.item_details_reserve_confirm_return_to_search_btn);
		
		mItemDetailsReservationItemConfirmTitle = (TextView)findViewById(R.id.item_details_reserve_confirm_title);
		
		mItemDetailsReservationItemConfirmImage	= (ImageView)findViewById(R.id.item_details_reserve_confirm_image);
		
		mItemDetailsReservationItemConfirmRefNoContent = (TextView)findViewById(R.id.item_details_reserve_confirm_ref_no_content);
		mItemDetailsReservationItemConfirmNotes = (TextView)findViewById(R.id.item_details_reserve_confirm_notes);
		
		// Apply the color template
		mGlobal = (HkplMobileGlob)getApplicationContext();
		// mGlobal, assigned just above, is also read by updateFontSize and goToReservationList, so
		// it must be set before either of them runs.
		top_bar_item_details_reserve_confirm_layout = (RelativeLayout)findViewById(R.id.top_bar_item_details_reserve_confirm_layout);
		mGlobal.MA_GetTemplateColor(top_bar_item_details_reserve_confirm_layout,true,false, "N");
		mGlobal.MA_SetBtnBackground(mItemDetailsReservationConfirmGoToReservationListBtn, "N");
		mGlobal.MA_SetBtnBackground(mItemDetailsReservationConfirmReturnToSearchBtn, "N");
		
		// Before the extras below, which set the title, reference and notes to the absolute
		// font size, so the offset is not added to those twice.
		updateFontSize();

		// Each extra is optional and checked on its own; a missing one leaves its view as the
		// layout defines it and its field at the empty default.
		Bundle	vBundle	= getIntent().getExtras();
		
		if (vBundle != null && vBundle.getString("itemTitle") != null)
		{
			mItemDetailTitle = vBundle.getString("itemTitle");
			
			mItemDetailsReservationItemConfirmTitle.setText(mItemDetailTitle);
			mItemDetailsReservationItemConfirmTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,HkplMobileGlob.fontSize);
		}
		
		if (vBundle != null && vBundle.getString("imageUrl") != null)
		{
			mItemDetailImageLink = vBundle.getString("imageUrl");
			
			// The download task gets the image view and the URL; without an imageUrl extra no
			// download is started.
			mImageDownloadTask = new ImageDownloadTask(mItemDetailsReservationItemConfirmImage);
			mImageDownloadTask.execute(mItemDetailImageLink);
		}

		if (vBundle != null && vBundle.getString("refNo") != null)
		{
			mRefNo = vBundle.getString("refNo");
			
			// Html.fromHtml turns the reference into styled text, but the string concatenation
			// calls its toString, so the markup is dropped and only plain text follows the label;
			// for example a refNo of "<b>A1</b>" shows as the label followed by A1.
			String vReservationNoLabel = getResources().getString(R.string.item_details_reserve_confirm_ref_no_label) + Html.fromHtml(mRefNo);
			mItemDetailsReservationItemConfirmRefNoContent.setText(vReservationNoLabel);
			mItemDetailsReservationItemConfirmRefNoContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP,HkplMobileGlob.fontSize);
			
		}
		
		if (vBundle != null && vBundle.getString("notes") != null)
		{
			// The notes text is kept in mNotes, but the view shows a fixed success or failure
			// string chosen by the "success" flag, which is read only when notes is present; the
			// failure text is also coloured red.
			mNotes = vBundle.getString("notes");
			
			mSuccess = vBundle.getBoolean("success");
			if (mSuccess == true) mItemDetailsReservationItemConfirmNotes.setText(R.string.item_details_reserve_success);
			else
			{
				mItemDetailsReservationItemConfirmNotes.setText(R.string.item_details_reserve_failed);
				mItemDetailsReservationItemConfirmNotes.setTextColor(Color.RED);
			}
			mItemDetailsReservationItemConfirmNotes.setTextSize(TypedValue.COMPLEX_UNIT_DIP,HkplMobileGlob.fontSize);
		}
		mTimeHelper = new TimeHelper();
		
		mItemDetailsReservationConfirmBackBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				backToSearchResult();
			}
		});

		mItemDetailsReservationConfirmGoToReservationListBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				goToReservationList();
			}
		});
		
		// A missing "notes" extra also leaves mSuccess false, so the button is hidden in that case
		// too.
		if (mSuccess == false)
		{
			mItemDetailsReservationConfirmGoToReservationListBtn.setVisibility(View.GONE);
		}
		
		mItemDetailsReservationConfirmReturnToSearchBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				backToSearchResult	();
			}
		});
		
		// Stamps the shared last-active time with the moment this screen finished creating.
		mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();
	}//end onCreate

	/**
	 * Does nothing when fontSizeDiff is 0; otherwise it passes each listed text view and both
	 * buttons to DisplayUtil.changeFontSize.
	 */
	private void updateFontSize() {
		if (mGlobal.fontSizeDiff != 0){
			DisplayUtil dp = new DisplayUtil(this);
			dp.changeFontSize(findViewById(R.id.top_bar_item_details_reservation_confirm_title));
			dp.changeFontSize(findViewById(R.id.item_details_reserve_confirm_title));
			dp.changeFontSize(findViewById(R.id.item_details_reserve_confirm_ref_no_title));
			dp.changeFontSize(findViewById(R.id.item_details_reserve_confirm_ref_no_content));
			dp.changeFontSize(findViewById(R.id.textView1));
			dp.changeFontSize(findViewById(R.id.item_details_reserve_confirm_notes));
			dp.changeFontSize(mItemDetailsReservationConfirmGoToReservationListBtn);
			dp.changeFontSize(mItemDetailsReservationConfirmReturnToSearchBtn);
		}
	}
	/**
	 * Flags the global reservation data as changed, then opens SlidingActivity with menuType 1 and
	 * menuPosition 1. FLAG_ACTIVITY_CLEAR_TOP brings an existing SlidingActivity in the task to
	 * the front and closes the activities above it. Because finish only schedules this screen's
	 * removal, starting the new activity after it still works.
	 */
	private void goToReservationList()
	{
		finish();
		
		mGlobal.reservationHasUpdates	= true;
		
		Bundle	vBundle	= new Bundle();
		vBundle.putInt("menuType"	, 1);
		vBundle.putInt("menuPosition"	, 1);
		Intent	mIntent	= new Intent(this, SlidingActivity.class);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mIntent.putExtras(vBundle);
		startActivity(mIntent);
		overridePendingTransition(0, 0);
	}

	/**
	 * Reports RESULT_OK with an intent that carries no extras, then closes with no transition
	 * animation.
	 */
	private void backToSearchResult()
	{
		setResult(RESULT_OK, new Intent(this, ItemDetailsReservationActivity.class));
		
		finish();
		
		overridePendingTransition(0, 0);
	}
	
	/**
	 * onPause and onStop only pass through to the superclass.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	/**
	 * Routes the system back key through backToSearchResult, so it also returns RESULT_OK instead
	 * of the default RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed()
	{
		backToSearchResult();
	}
}
