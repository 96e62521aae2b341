/*
 * Lists the library branches named in a "locations" extra and opens a branch's details screen when
 * its row is tapped. onCreate adds the navigation menu pane in landscape and merges the
 * branch-code maps of every region in the application's library information response. It then
 * resolves each location token against that map and hands the resulting list, with the stored
 * language code, to LibraryBranchAdapter. Tokens with no matching branch are dropped, and the back
 * arrow finishes without animation.
 */
package com.branolor.lcsd.hkplmobileapp.catalog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.adapter.LibraryBranchAdapter;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LibraryHelper;
import com.branolor.lcsd.hkplmobileapp.common.LibraryRegion;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.StaticLibraryInformation;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.libinfo.StaticLibraryInformationDetailsActivity;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibraryBranchActivity extends FragmentActivity
{
	//Store Global Class
	private HkplMobileGlob mGlobal;  

	private SharedPreferencesHelper mPrefsHelper;
	private SharedPreferences prefs;
	// Fragment To Handle Add, Remove, Replace
	private FragmentHelper mFragmentHelper;
	// Handle the Screen Dimmension
	private ScreenHelper mScreenHelper;
	// Check Current Screen Orientation is Landscape or not
	private boolean isLandscapeMode;
	// Fragment Manager To Handle the Fragment
	private FragmentManager mFragmentManager;
	
	private LibraryBranchAdapter mAdapter;
	private ListView mLibraryBranchListView;

	private ImageView	mBackButton;
	/**
	 * Space-separated branch codes from the intent, read once in onCreate and needed by the split
	 * below.
	 */
	private String locations;
	private RelativeLayout top_bar_library_branch;
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
    	super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_library_branch);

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
			mFragmentHelper.removeAllBackStack(mFragmentManager);
			mFragmentManager.beginTransaction().replace(R.id.library_branch_leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG").commit();
		}
		
		// The application object holds the parsed library information the list is built from, plus
		// the font and colour settings.
		mGlobal = (HkplMobileGlob)getApplication(); 
		
		// Initialize shared preferences helper for retrieving values from storage.
    	mPrefsHelper	= new SharedPreferencesHelper();
    	// Retrieve the application's shared preferences.
    	prefs			= getSharedPreferences("app", MODE_PRIVATE);
    	
    	// Read only to pass to the adapter; this screen does not switch the resource language
    	// itself.
    	String	vCurrentLanguage	= prefs.getString("lang", "zh_TW");
		
		// The intent must carry extras that include "locations"; without the key, locations stays
		// null and the split further down throws a NullPointerException.
		Bundle extras = getIntent().getExtras();
		if(extras.containsKey("locations")){
			locations = extras.getString("locations");
		}

		mLibraryBranchListView = (ListView)findViewById(R.id.library_branch_listView);
		mBackButton	= (ImageView)findViewById(R.id.top_bar_library_branch_back);
		if("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
			mBackButton.setContentDescription("返回");
		} else {
			mBackButton.setContentDescription("back");
		}
		// Apply the color template
		top_bar_library_branch = (RelativeLayout)findViewById(R.id.top_bar_library_branch);
		SetColorTemplate();
		
		LibraryHelper libraryHelper = new LibraryHelper();
		// Relies on libraryInformationXmlResponse already being loaded on the application object.
		List<LibraryRegion> libraryRegionList = mGlobal.libraryInformationXmlResponse.getLibraryInformationList();   
		List<StaticLibraryInformation> staticLibraryInformationList = new ArrayList<StaticLibraryInformation>();
		Map<String, StaticLibraryInformation> branchCodeLibraryInformationMapFromRegion = new HashMap<String, StaticLibraryInformation>();
		
		for (LibraryRegion libraryRegion : libraryRegionList)
		{
			// Because putAll overwrites, a branch code that appears in more than one region keeps
			// the entry from the region visited last.
			branchCodeLibraryInformationMapFromRegion.putAll(libraryHelper.getBranchCodeLibraryInformationMapFromRegion(libraryRegion));
		} 

		// Locations are space-separated branch codes, optionally with a "(...)" suffix
		String[] locationsSplit = locations.split(" ");
		StaticLibraryInformation temp;
		// Worked case with made-up codes: for "AAA BBB(2)", "AAA" is looked up directly. For
		// "BBB(2)" the result is replaced by a lookup of "BBB", the part before the first "(", and
		// that entry's branch code is set to the whole token "BBB(2)". Tokens with no entry are
		// skipped, order is kept, and a code repeated in the string is added again.
		for(int i = 0 ; i < locationsSplit.length ; i++){
			temp = branchCodeLibraryInformationMapFromRegion.get(locationsSplit[i]);
			if(locationsSplit[i].contains("(")){
				temp = branchCodeLibraryInformationMapFromRegion.get(locationsSplit[i].substring(0, locationsSplit[i].indexOf("(")));
				if(temp != null){
					// Changes the entry object taken from the map; no new object is created here.
					temp.setBranchCode(locationsSplit[i]);
				}
			}

			if(temp != null)
				staticLibraryInformationList.add(temp);
		}

		mAdapter = new LibraryBranchAdapter(getApplicationContext(), staticLibraryInformationList, this,vCurrentLanguage);
		mLibraryBranchListView.setAdapter(mAdapter);

		mLibraryBranchListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the tapped row's library code as "libCode"; the no-animation flag and the
				// zero transition both suppress the opening animation.
				Intent intent = new Intent(LibraryBranchActivity.this, StaticLibraryInformationDetailsActivity.class);
				Bundle	vBundle	= new Bundle();
				vBundle.putString("libCode", mAdapter.getItem(position).getLibraryCode());
				intent.putExtras(vBundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}});
		mBackButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Closes the list and returns to the previous screen with no transition animation.
				finish();
				overridePendingTransition(0, 0);
				overridePendingTransition(0, 0);
			}
		});	
		
		updateFontSize();
    }

	/**
	 * When fontSizeDiff is nonzero, only the top bar title is passed to
	 * DisplayUtil.changeFontSize.
	 */
	private void updateFontSize() {
		if (mGlobal.fontSizeDiff != 0){
			DisplayUtil dp = new DisplayUtil(this);
			dp.changeFontSize(findViewById(R.id.top_bar_library_branch_title));
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
	}
	// Apply the color template to the top bar
	public void SetColorTemplate(){
		mGlobal.MA_GetTemplateColor(top_bar_library_branch,true,false, "N");
	}
}
