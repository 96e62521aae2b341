/*
 * Shows an item's title and image with a checkbox and returns the checkbox state to the activity
 * that started it, as a "groupReserve" flag. onCreate applies the stored language, inflates the
 * layout, adds the navigation menu pane in landscape, colours the top bar and accept button, and
 * fills the title and image from the intent extras. Pressing accept returns RESULT_OK with "Y"
 * when the box is ticked or "N" when it is not. The back arrow just finishes, so the caller sees
 * RESULT_CANCELED.
 */
package com.branolor.lcsd.hkplmobileapp.catalog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.asynctask.ImageDownloadTask;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;

public class ItemDetailsReservationGroupActivity extends FragmentActivity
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
	
	private ImageView mItemDetailsReservationItemGroupBackBtn;
	
	private Button mItemDetailsReservationItemGroupAcceptBtn;
	private TextView mItemDetailsReservationItemGroupTitle;
	private ImageView mItemDetailsReservationItemGroupImage;

	private CheckBox mItemDetailsReservationItemSubItemCheckbox;
	
	private ImageDownloadTask mImageDownloadTask;

	private String mItemDetailTitle = "";
	private String mItemDetailImageLink = "";
	private String mSubItemName = "";
	private RelativeLayout top_bar_item_details_reserve_group_layout;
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
    	// it is applied before setContentView so the layout is inflated after the switch.
    	String	vCurrentLanguage	= prefs.getString("lang", "zh_TW");
        new LanguageHelper().switchLanguage(getResources(), vCurrentLanguage);
        
        setContentView(R.layout.activity_item_details_reservation_group);

    	// Check Current Screen Orientation is Landscape or not
    	//
		mScreenHelper = new ScreenHelper();
		mScreenHelper.checkOrientation(this);
		
		if (mScreenHelper.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE)
		{
			isLandscapeMode = true;
		}
		// Get Fragment
		mFragmentManager = getSupportFragmentManager();
		mFragmentHelper =  new FragmentHelper();
		if (isLandscapeMode)
		{
			// In landscape only, the back stack is cleared and the left pane gets a new navigation
			// menu fragment under the tag NAVIGATION_MENU_TAG.
			mFragmentHelper.removeAllBackStack(mFragmentManager);
			mFragmentManager.beginTransaction().replace(R.id.item_details_reservation_group_leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG").commit();
		}
		
		mItemDetailsReservationItemGroupBackBtn = (ImageView)findViewById(R.id.top_bar_item_details_reservation_group_back);
		// The accessibility label follows CURRENT_LANG in SysParams; an unset value counts as "en"
		// and gives the English label.
		if("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
			mItemDetailsReservationItemGroupBackBtn.setContentDescription("返回");
		} else {
			mItemDetailsReservationItemGroupBackBtn.setContentDescription("back");
		}
		mItemDetailsReservationItemGroupAcceptBtn = (Button)findViewById(R.id.item_details_reserve_group_accept_btn);
		mItemDetailsReservationItemGroupTitle = (TextView)findViewById(R.id.item_details_reserve_group_title);
		mItemDetailsReservationItemGroupImage	= (ImageView)findViewById(R.id.item_details_reserve_group_image);
		mItemDetailsReservationItemSubItemCheckbox = (CheckBox)findViewById(R.id.item_details_reserve_group_checkbox);
		
		top_bar_item_details_reserve_group_layout = (RelativeLayout)findViewById(R.id.top_bar_item_details_reserve_group_layout);
		
		// Apply the color template
    	mGlobal = (HkplMobileGlob)getApplicationContext();
    	// SetColorTemplate reads the top bar layout and the accept button, so both must be found
    	// above, and it needs mGlobal from the line before.
    	SetColorTemplate();
    	
		// Both extras are optional; a missing one leaves the view as the layout defines it.
		Bundle	vBundle	= getIntent().getExtras();
		
		if (vBundle != null && vBundle.getString("itemTitle") != null)
		{
			mItemDetailTitle = vBundle.getString("itemTitle");
			
			// Here the Spanned result of Html.fromHtml goes straight to setText, so markup in the
			// title is kept as styling rather than shown as raw tags.
			mItemDetailsReservationItemGroupTitle.setText(Html.fromHtml(mItemDetailTitle));
			mItemDetailsReservationItemGroupTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,HkplMobileGlob.fontSize);
		}
		
		if (vBundle != null && vBundle.getString("imageUrl") != null)
		{
			mItemDetailImageLink = vBundle.getString("imageUrl");
			
			// The image view is handed to the download task with the URL; no imageUrl extra means
			// no download.
			mImageDownloadTask = new ImageDownloadTask(mItemDetailsReservationItemGroupImage);
			mImageDownloadTask.execute(mItemDetailImageLink);
		}

		mTimeHelper = new TimeHelper();
		
		mItemDetailsReservationItemGroupBackBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Finishes without setting a result, so the caller receives RESULT_CANCELED and no
				// groupReserve extra; the system back key, which is not overridden here, ends the
				// same way.
				finish();
				overridePendingTransition(0, 0);
			}
		});
		
		mItemDetailsReservationItemGroupAcceptBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// An unticked checkbox, including one never touched, gives "N".
				String	vGroupReserve	= mItemDetailsReservationItemSubItemCheckbox.isChecked() ? "Y" : "N";
				
				Bundle	vBundle	= new Bundle();
				vBundle.putString("groupReserve", vGroupReserve);
				
				// The component only carries the extras; setResult delivers them to whichever
				// activity started this one for a result.
				Intent i = new Intent(view.getContext(), ItemDetailsReservationActivity.class);
				i.putExtras(vBundle);
				
				setResult(RESULT_OK, i);//回去reservation activity
				finish();
				
				overridePendingTransition(0, 0);
			}
		});

		mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();
		// Runs after the extras have set the title size, so DisplayUtil receives the title already
		// at HkplMobileGlob.fontSize.
		updateFontSize();
	}

	/**
	 * Skipped when fontSizeDiff is 0; otherwise the top bar title, item title, description and
	 * accept button are each passed to DisplayUtil.changeFontSize.
	 */
	private void updateFontSize() {
		if (mGlobal.fontSizeDiff != 0){
			DisplayUtil dp = new DisplayUtil(this);
			dp.changeFontSize(findViewById(R.id.top_bar_item_details_reservation_group_title));
			dp.changeFontSize(findViewById(R.id.item_details_reserve_group_title));
			dp.changeFontSize(findViewById(R.id.item_details_reserve_group_description));
			dp.changeFontSize(mItemDetailsReservationItemGroupAcceptBtn);
		}
	}
	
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
	// Apply the color template to the top bar and accept button
	public void SetColorTemplate(){
		mGlobal.MA_GetTemplateColor(top_bar_item_details_reserve_group_layout,true,false, "N");
		mGlobal.MA_SetBtnBackground(mItemDetailsReservationItemGroupAcceptBtn, "N");
	}
}
