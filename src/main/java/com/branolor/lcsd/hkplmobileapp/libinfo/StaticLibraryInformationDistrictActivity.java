/*
 * Builds a flat list of libraries for one region, or of every book dispenser, and hands it to
 * StaticLibraryDistrictAdapter. The region extra decides the source. A non-negative index selects
 * a region from the globally held library information response. A negative index selects the book
 * dispenser list. The list holds a title row, then district title rows in region mode only, then
 * every library whose show flag is Y.
 */
package com.branolor.lcsd.hkplmobileapp.libinfo;

import android.content.SharedPreferences;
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
import com.branolor.lcsd.hkplmobileapp.adapter.StaticLibraryDistrictAdapter;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.LibraryDistrict;
import com.branolor.lcsd.hkplmobileapp.common.LibraryInformation;
import com.branolor.lcsd.hkplmobileapp.common.LibraryRegion;
import com.branolor.lcsd.hkplmobileapp.common.LibraryType;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class StaticLibraryInformationDistrictActivity extends FragmentActivity {

	private StaticLibraryDistrictAdapter mAdapter;
	ListView mDistrictListView;
	TextView mTitleTextView;
	ImageView mBackImageView;
	private List<LibraryInformation> libList;
	private LibraryRegion mLibraryRegion;
	
	private HkplMobileGlob mGlobal;
	private RelativeLayout top_bar_library_information_district;

	private boolean isLandscapeMode;
	private ScreenHelper mScreenHelper;
	private FragmentManager mFragmentManager;
	private FragmentHelper mFragmentHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferencesHelper mPrefsHelper = new SharedPreferencesHelper();
		SharedPreferences mPrefs = getSharedPreferences("app", MODE_PRIVATE);
		String lang = mPrefs.getString("lang", "zh_TW");
		LanguageHelper mLanguageHelper = new LanguageHelper();
		mLanguageHelper.switchLanguage(getResources(), lang);

		setContentView(R.layout.activity_library_info_district);

		mScreenHelper = new ScreenHelper();
		mScreenHelper.checkOrientation(this);

		if (mScreenHelper.getScreenOrientation(this) == 2) {
			isLandscapeMode = true;
		}

		mFragmentManager = getSupportFragmentManager();
		mFragmentHelper = new FragmentHelper();
		if (isLandscapeMode) {
			mFragmentHelper.removeAllBackStack(mFragmentManager);
			mFragmentManager.beginTransaction()
					.replace(R.id.library_info_district_leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG")
					.commit();
		}

		// The intent must carry a region extra; a negative value such as -1 means book dispensers.
		int regionIndex = getIntent().getExtras().getInt("region");
		mDistrictListView = (ListView) findViewById(R.id.library_information_district_listview);
		mTitleTextView = (TextView) findViewById(R.id.top_bar_library_information_district_title);
		mBackImageView = (ImageView) findViewById(R.id.top_bar_library_information_district_back);

		if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en")))
			mBackImageView.setContentDescription("返回");
		else
			mBackImageView.setContentDescription("back");

		top_bar_library_information_district = (RelativeLayout) findViewById(R.id.top_bar_library_information_district);

		// mGlobal must be set before the region lookup and SetColorTemplate below, which both read
		// it.
		mGlobal = (HkplMobileGlob) getApplication();

		mTitleTextView.setText(R.string.library_info_static_title);

		LibraryType libraryType = LibraryType.STATIC_LIBRARY;
		// The global library information response must already be loaded; for example, index 0
		// takes the first region in its list.
		if (regionIndex >= 0) {
			mLibraryRegion = mGlobal.libraryInformationXmlResponse.getLibraryInformationList().get(regionIndex);
		} else {
			libraryType = LibraryType.BOOK_DISPENSER;
			mLibraryRegion = mGlobal.libraryInformationXmlResponse.getAllBookDispenserInformationList();
		}
		
		// This runs after the top bar view has been looked up, since the template color is applied
		// to that view.
		SetColorTemplate();
		
		String bookDispenserHeader = getString(R.string.lbl_book_dispenser_header);

		// Rows are LibraryInformation objects, and header rows are marked by the regionTitle or
		// districtTitle key. The book dispenser header uses the same localized string for all
		// three language slots.
		libList = new ArrayList<LibraryInformation>();
		if (regionIndex >= 0) {
			libList.add(new LibraryInformation("regionTitle", mLibraryRegion.getTcName(), mLibraryRegion.getEnName(),
					mLibraryRegion.getScName()));
		} else {
			libList.add(new LibraryInformation("regionTitle", bookDispenserHeader, bookDispenserHeader,
					bookDispenserHeader));
		}
		LibraryInformation district = null;
		for (LibraryDistrict ld : mLibraryRegion.getDistrictList()) {
			// District title rows are added only in region mode, so the book dispenser list is one
			// header followed by libraries.
			if (regionIndex >= 0) {
				district = new LibraryInformation("districtTitle", ld.getTcName(), ld.getEnName(), ld.getScName());
				libList.add(district);
			}
			for (LibraryInformation li : ld.getLibraryInformationList()) {
				String libraryShow = li.getShow();
				// The show flag is trimmed and compared without case, so " y " is listed while
				// null or N is skipped.
				if (libraryShow != null && libraryShow.trim().equalsIgnoreCase("Y")) {
					libList.add(li);
				}
			}
		}

		// The adapter gets the global font size and the library type, which is BOOK_DISPENSER for
		// a negative region index and STATIC_LIBRARY otherwise.
		mAdapter = new StaticLibraryDistrictAdapter(this.getApplicationContext(),
				0, libList, HkplMobileGlob.fontSize, this, libraryType);

		mDistrictListView.setAdapter(mAdapter);

		mBackImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Passing 0, 0 suppresses the exit animation.
				overridePendingTransition(0, 0);
			}

		});

		updateFontSize();
	}
	
	private void updateFontSize() {
		// Only the title is resized, and only when the global font size differs from the default.
		if (mGlobal.fontSizeDiff != 0) {
			DisplayUtil du = new DisplayUtil(this);
			du.changeFontSize(findViewById(R.id.top_bar_library_information_district_title));
		}
	}

	public void SetColorTemplate() {
		// The same template color call used by the details screen is applied to this screen's top
		// bar.
		mGlobal.MA_GetTemplateColor(top_bar_library_information_district, true, false, "N");
	}

}
