/*
 * Shows a second-level help list whose entries, title and list id come from the launching Intent's
 * extras "array", "title" and "pos". Tapping a row passes the list id, row position and stored
 * language to HelpHelper.getSubItemAction and starts the Intent it returns. In landscape, the
 * navigation menu fragment is also placed in the left pane. Both the top-bar back button and the
 * system Back key use the application-wide callFromStartActivity flag to choose between reopening
 * StartActivity and returning RESULT_OK to the caller.
 */
package com.branolor.lcsd.hkplmobileapp.infosettings;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.StartActivity;
import com.branolor.lcsd.hkplmobileapp.common.FileHelper;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.HelpHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;

public class HelpSubActivity extends FragmentActivity {
	private RelativeLayout top_bar_help_sub_layout;
	
	private ListView mHelpSubListView;
	private ArrayAdapter<String> adapter;
	private String[] subList;
	/**
	 * Taken from the "pos" extra; it stays 0 when that key is absent and tells HelpHelper which
	 * sub list the tapped row belongs to.
	 */
	private int listId;
	private TimeHelper mTimeHelper;
	private ScreenHelper mScreenHelper;
	private FragmentHelper mFragmentHelper;
	private FragmentManager mFragmentManager;
	private SharedPreferencesHelper mPrefsHelper;
	private FileHelper mFileHelper;
	private NetworkHelper mNetworkHelper;
	private HkplMobileGlob mGlobal;
	
	/**
	 * Set only when ScreenHelper reports landscape; otherwise it keeps its default of false.
	 */
	private boolean isLandscapeMode;

	private String lang;
	// Preference
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private AlertDialog mNotificationListErrorDialog;
	private AlertDialog mNetworkErrorDialog;
	private TextView mTitleTextView;
	private ImageView backBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_sub);
		
		try {

			mScreenHelper = new ScreenHelper();
			mScreenHelper.checkOrientation(this);
			
			if(mScreenHelper.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE)
			{
				isLandscapeMode = true;
			}

			mFragmentManager = this.getSupportFragmentManager();
			mFragmentHelper = new FragmentHelper();
			// In landscape the left pane gets a fresh navigation menu, with the back stack cleared
			// first so no earlier fragments remain beneath it.
			if(isLandscapeMode)
			{
				mFragmentHelper.removeAllBackStack(mFragmentManager);
				mFragmentManager.beginTransaction().replace(R.id.library_leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG").commit();
			}

			mHelpSubListView = (ListView) findViewById(R.id.help_sub_content);
			mTitleTextView = (TextView) findViewById(R.id.top_bar_help_sub_title);
			backBtn = findViewById(R.id.top_bar_help_sub_back);
			// Uses SysParams "CURRENT_LANG" (default "en") for the accessibility label, separately
			// from the "lang" preference used for resources and HelpHelper.
			if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
				backBtn.setContentDescription("返回");;
			}else{
				backBtn.setContentDescription("back");;
			}
			// top bar template colour
			top_bar_help_sub_layout = (RelativeLayout) findViewById( R.id.top_bar_help_sub_layout);
			mGlobal = (HkplMobileGlob) getApplicationContext();
			// Applies the app's template colour to this activity's top bar.
			mGlobal.MA_GetTemplateColor(top_bar_help_sub_layout,true,false,"N");
			mPrefsHelper = new SharedPreferencesHelper();
			prefs = getSharedPreferences("app", MODE_PRIVATE);
			editor = prefs.edit();
			lang = prefs.getString("lang", "zh_TW");

			LanguageHelper languageHelper = new LanguageHelper();
			languageHelper.switchLanguage(getResources(), lang);
		
			mNetworkHelper = new NetworkHelper();
			mTimeHelper = new TimeHelper();
			mFileHelper = new FileHelper();
			Bundle extras = getIntent().getExtras();
			// Missing extras fall back: no "array" gives an empty list, no "title" keeps the
			// layout's title text and no "pos" leaves listId at 0.
			if(extras.containsKey("array")){subList = extras.getStringArray("array");}else{subList = new String[0];}
			if(extras.containsKey("title")){mTitleTextView.setText(extras.getString("title"));}
			if(extras.containsKey("pos")){listId = extras.getInt("pos");}

			// The getView override re-applies the global font size to each row, including recycled
			// views.
			adapter = new ArrayAdapter<String>(
				this,
				R.layout.help_listview_item,
				subList){
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView tv = (TextView) view.findViewById(R.id.help_item);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
					return view;
				}
			};

			mHelpSubListView.setAdapter(adapter);

			mHelpSubListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// The Intent is started as returned, with no connectivity check, unlike the
					// top-level help list.
					Intent intent = HelpHelper.getSubItemAction(listId, HelpSubActivity.this, position, lang);
					startActivity(intent);
				}

			});

			backBtn.setOnClickListener(new View.OnClickListener() {
										   @Override
										   public void onClick(View v) {
											   // add FLAG_ACTIVITY_CLEAR_TOP if restart needed.
											   if (!mGlobal.callFromStartActivity) {
												   finish();
												   Intent intent = new Intent(HelpSubActivity.this, StartActivity.class);
												   intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												   startActivity(intent);
											   } else {
												   Intent resultIntent = new Intent();
												   setResult(RESULT_OK, resultIntent);
												   overridePendingTransition(0,0);
												   finish();
											   }
										   }
									   }
			);

			// Set Last Touch Time.
			mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the try block, so it is still reached when setup stops early.
		updateFontSize();
	}

	private void updateFontSize()
	{
		// Only the title is adjusted here; list rows take their size from HkplMobileGlob.fontSize
		// in getView.
		if(mGlobal.fontSizeDiff!=0) {
			DisplayUtil displayUtil = new DisplayUtil(this);
			displayUtil.changeFontSize(findViewById(R.id.top_bar_help_sub_title));
		}
	}

	@Override
	public void onBackPressed() {
		// add FLAG_ACTIVITY_CLEAR_TOP if restart needed.

		if (!mGlobal.callFromStartActivity) {
			finish();
			Intent intent = new Intent(HelpSubActivity.this, StartActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else{
			Intent resultIntent = new Intent();
			setResult(RESULT_OK, resultIntent);
			finish();
			overridePendingTransition(0, 0);
		}

		super.onBackPressed();
	}
}
