/*
 * Shows the districts of one mobile-library region, picked by the launching intent's "region"
 * index into the shared library response. The list given to MobileLibraryDistrictAdapter starts
 * with a region title row carrying the region's three names, followed by that region's districts.
 * Language, the landscape navigation pane, the back button and font size are set up in onCreate
 * before and after the list is built.
 */
package com.branolor.lcsd.hkplmobileapp.libinfo;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.adapter.MobileLibraryDistrictAdapter;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.LibraryDistrict;
import com.branolor.lcsd.hkplmobileapp.common.LibraryRegion;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class MobileLibraryInformationDistrictActivity extends FragmentActivity {

	private RelativeLayout top_bar_library_information_district;
	private FragmentHelper mFragmentHelper;
	private ScreenHelper mScreenHelper;
	private boolean isLandscapeMode;
	private FragmentManager mFragmentManager;
	
	private LibraryRegion mLibraryRegion;
	private List<LibraryDistrict> districtList;
	private HkplMobileGlob mGlobal;

	private MobileLibraryDistrictAdapter mAdapter;
	ListView mDistrictListView;
	TextView mTitleTextView;
	ImageView mBackImageView;
	private SharedPreferencesHelper mPrefsHelper;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private String lang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mPrefsHelper = new SharedPreferencesHelper();
		prefs = getSharedPreferences("app", MODE_PRIVATE);
		editor = prefs.edit();
		// Resources switch to the stored language, zh_TW by default, before the layout is
		// inflated.
		lang = prefs.getString("lang", "zh_TW");

		LanguageHelper langHelper = new LanguageHelper();
		langHelper.switchLanguage(getResources(), lang);
		
		setContentView(R.layout.activity_library_info_district);
		
		// Check screen orientation and set accordingly
		mScreenHelper = new ScreenHelper();
		mScreenHelper.checkOrientation(this);
		if (mScreenHelper.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscapeMode = true;

		}
		
		// Add navigation menu in landscape mode
		mFragmentManager = getSupportFragmentManager();
		mFragmentHelper = new FragmentHelper();
		// Landscape only: the back stack is cleared first, then the navigation menu fills the left
		// pane.
		if (isLandscapeMode) {
			mFragmentHelper.removeAllBackStack(mFragmentManager);
			mFragmentManager.beginTransaction().replace(
					R.id.library_info_district_leftpane,
					new NavigationMenuFragment(), "NAVIGATION_MENU_TAG")
					.commit();
		}
		// The intent must carry extras; Bundle.getInt returns 0 when "region" is absent, which
		// selects the first region.
		int regionIndex = getIntent().getExtras().getInt("region");
		mDistrictListView = (ListView) findViewById(R.id.library_information_district_listview);
		mTitleTextView = (TextView) findViewById(R.id.top_bar_library_information_district_title);
		mBackImageView = (ImageView) findViewById(R.id.top_bar_library_information_district_back);
		// add contentDescription for back button
		if("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
			mBackImageView.setContentDescription(
					"返回");
		} else {
			mBackImageView.setContentDescription(
					"back");
		}

		top_bar_library_information_district = findViewById(R.id.top_bar_library_information_district);
		
	
		
		mGlobal = (HkplMobileGlob) getApplication();
		mTitleTextView.setText(R.string.library_info_mobile_title);

		// An index outside the region list throws IndexOutOfBoundsException.
		mLibraryRegion = mGlobal.libraryInformationXmlResponse.getMobileLibraryInformationList().get(regionIndex);
		districtList = new ArrayList<>();
		// The first row is a header whose code is "regionTitle" and which holds the region's tc,
		// sc and en names, so the adapter receives the header first and then the districts.
		districtList.add(new LibraryDistrict("regionTitle", 
				mLibraryRegion.getTcName(),
				mLibraryRegion.getScName(),
				mLibraryRegion.getEnName()));
		districtList.addAll(mLibraryRegion.getDistrictList());

		// Runs after the top bar and mGlobal are assigned, since it styles that bar with the
		// global template.
		SetColorTemplate();
		mAdapter = new MobileLibraryDistrictAdapter(getApplicationContext(), 0,
				districtList, HkplMobileGlob.fontSize,this);
		mDistrictListView.setAdapter(mAdapter);


		mBackImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(0, 0);
			}

		});

		// Called last, once the title view has been found and filled.
		updateFontSize();
	}
	
	private void updateFontSize() {
		// check if it is needed to change font size dynamically
		if (mGlobal.fontSizeDiff != 0)
			new DisplayUtil(MobileLibraryInformationDistrictActivity.this)
					.changeFontSize(findViewById(R.id.top_bar_library_information_district_title));
	}


	public void SetColorTemplate()
	{
		mGlobal.MA_GetTemplateColor(top_bar_library_information_district, true, false, "N");
	}
	
}
