/*
 * Shows the details of one library, named by the libCode extra, by parsing its cached XML file and
 * filling a header plus a tab host. The header shows the library name in the saved language and a
 * photo that is downloaded in the background. The photo's resolution depends on the screen size
 * type. When the download finishes while the activity is paused, hasPhotoUpdate defers showing the
 * photo until updateView runs in onResume. If parsing fails, an error dialog is shown instead, and
 * closing it finishes the activity. The parsed response and the library code are exposed through
 * public getters.
 */
package com.branolor.lcsd.hkplmobileapp.libinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.BitmapHelper;
import com.branolor.lcsd.hkplmobileapp.common.FileHelper;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.LibraryType;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.StaticLibraryInformationTabManager;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.thread.ImageTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.ImageTaskManager;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.StaticLibraryInformationXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.StaticLibraryInformationXmlResponse;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class StaticLibraryInformationDetailsActivity extends FragmentActivity
		implements ImageTaskInterface, DialogHelperInterface {
	private final static String TAG = "ImageTaskAction";
	private SharedPreferences mPrefs;
	private SharedPreferencesHelper mPrefsHelper;
	private ImageView mBack;
	private TabHost mTabHost;
	private StaticLibraryInformationTabManager mTabManager;
	private String lang;
	private TextView mLibName;
	private ImageView mLibPhoto;
	private String libCode;
	private boolean hasPhotoUpdate;
	private boolean isPaused;
	private boolean isErrorOccurred;
	private DialogHelper mDialogHelper;
	private StaticLibraryInformationXmlResponse mResponse;
	private FileHelper mFileHelper;
	private AlertDialog mErrorDialog;
	private static HkplMobileGlob mGlobal;
	private RelativeLayout top_bar_static_library_information_details;

	private boolean isLandscapeMode;
	private ScreenHelper mScreenHelper;
	private FragmentManager mFragmentManager;
	private FragmentHelper mFragmentHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mGlobal is static because the static createTabView reads it, so it must be set before
		// any tab is created.
		mGlobal = (HkplMobileGlob) getApplication();
		super.onCreate(savedInstanceState);
		mPrefsHelper = new SharedPreferencesHelper();
		mPrefs = getSharedPreferences("app", MODE_PRIVATE);
		// The saved language defaults to zh_TW, and the same value later picks which library name
		// updateView shows.
		lang = mPrefs.getString("lang", "zh_TW");
		LanguageHelper mLanguageHelper = new LanguageHelper();
		mLanguageHelper.switchLanguage(getResources(), lang);

		setContentView(R.layout.activity_static_library_information_details);

		mScreenHelper = new ScreenHelper();
		mScreenHelper.checkOrientation(this);

		// A value of 2 turns on landscape mode, where the back stack is cleared and a navigation
		// menu fragment fills the left pane.
		if (mScreenHelper.getScreenOrientation(this) == 2) {
			isLandscapeMode = true;
		}

		mFragmentManager = getSupportFragmentManager();
		mFragmentHelper = new FragmentHelper();
		if (isLandscapeMode) {
			mFragmentHelper.removeAllBackStack(mFragmentManager);
			mFragmentManager.beginTransaction()
					.replace(R.id.static_lib_info_details_leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG")
					.commit();
		}


		// The intent must carry extras with libCode; this code is both the cached XML file name
		// and part of the photo file name.
		libCode = getIntent().getExtras().getString("libCode");

		mFileHelper = new FileHelper();
		mLibName = (TextView) findViewById(R.id.static_library_name);
		mLibPhoto = (ImageView) findViewById(R.id.static_library_photo);
		mBack = (ImageView) findViewById(R.id.top_bar_static_library_information_details_back);

		// The content description follows the CURRENT_LANG system parameter, which defaults to en,
		// and not the lang preference read above.
		if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en")))
			mBack.setContentDescription("返回");
		else
			mBack.setContentDescription("back");

		top_bar_static_library_information_details = (RelativeLayout) findViewById(R.id.top_bar_static_library_information_details);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Passing 0, 0 suppresses the exit animation.
				overridePendingTransition(0, 0);
			}

		});

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();

		mTabManager = new StaticLibraryInformationTabManager(this, mTabHost, R.id.realtabcontent);

		View tabGeneral = createTabView(this, this.getString(R.string.static_library_info_general_label));
		// The general tab is added with addTabNew and no arguments, while the other tabs use
		// addTab.
		mTabManager.addTabNew(mTabHost.newTabSpec("general").setIndicator(tabGeneral),
				StaticLibraryInformationGeneralFragment.class, null);
		View tabOpeningHours = createTabView(this, this.getString(R.string.static_library_info_opening_hours_label));
		Bundle openingHoursArgs = new Bundle();
		// The opening hours fragment receives the same libraryType extra that decides below
		// whether a third tab exists.
		openingHoursArgs.putString("libraryType", getIntent().getExtras().getString("libraryType"));
		mTabManager.addTab(mTabHost.newTabSpec("opening").setIndicator(tabOpeningHours),
				StaticLibraryInformationOpeningHoursFragment.class, openingHoursArgs);
		// Book dispensers get no facilities tab, so their tab indices run only from 0 to 1.
		if (!LibraryType.BOOK_DISPENSER.toString().equals(getIntent().getExtras().getString("libraryType"))) {
			View tabServiceFacilities = createTabView(this,
					this.getString(R.string.static_library_info_services_facilities_label));
			mTabManager.addTab(mTabHost.newTabSpec("facilities").setIndicator(tabServiceFacilities),
					StaticLibraryInformationServiceFacilitiesFragment.class, null);
		}

		// The tab index saved in onSaveInstanceState is restored; getInt gives 0 if the key is
		// absent.
		if (savedInstanceState != null) {
			int savedIndex = savedInstanceState.getInt("current");
			mTabHost.setCurrentTab(savedIndex);
		}

		mDialogHelper = new DialogHelper(this);

		// For a libCode of AB, this reads the cached file AB.xml.
		String response = mFileHelper.readCache(this, libCode + ".xml");
		StaticLibraryInformationXmlParser xmlParser = new StaticLibraryInformationXmlParser();

		// Parse exceptions are only printed and leave mResponse null, which leads into the error
		// branch below.
		try {
			mResponse = (StaticLibraryInformationXmlResponse) xmlParser.parse(response);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (mResponse == null) {
			// isErrorOccurred stops onResume from calling updateView, which reads mResponse.
			isErrorOccurred = true;
			mErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_error_occurred),
					getString(R.string.ok));
			mErrorDialog.show();
			DisplayUtil du = new DisplayUtil(this);
			du.updateDialogFont(mErrorDialog);
		} else {
			isErrorOccurred = false;
			String photoUrl = null;
			// Size type 1 picks the low-resolution path and 2 picks the mid-resolution path; any
			// other value picks the high-resolution path. Each path is prefixed with
			// api_server_path, and a null path means no download starts.
			if (mScreenHelper.getScreenSizeType(this) == 1) {
				if (mResponse.getLibraryPhotoLowResPath() != null) {
					photoUrl = getString(R.string.api_server_path) + mResponse.getLibraryPhotoLowResPath();
				}
			} else if (mScreenHelper.getScreenSizeType(this) == 2) {
				if (mResponse.getLibraryPhotoMidResPath() != null) {
					photoUrl = getString(R.string.api_server_path) + mResponse.getLibraryPhotoMidResPath();
				}
			} else {
				if (mResponse.getLibraryPhotoHighResPath() != null) {
					photoUrl = getString(R.string.api_server_path) + mResponse.getLibraryPhotoHighResPath();
				}
			}

			if (photoUrl != null) {
				// The name passed here matches the file name that setLibraryPhoto later reads from
				// the app's files directory.
				ImageTaskManager.startImageTask(photoUrl, "lib" + libCode + "Photo", this);
			}
			isPaused = false;
			// hasPhotoUpdate is still false at this point, so only the name is set; the photo
			// arrives through onImageTaskCompleted.
			updateView();
		}
		// This runs on both the success and the error path.
		updateFontSize();
	}

	private void updateFontSize() {
		// The views are changed only when the global font size differs from the default.
		if (mGlobal.fontSizeDiff != 0) {
			DisplayUtil du = new DisplayUtil(this);
			du.changeFontSize(findViewById(R.id.top_bar_static_library_information_details_title));
			du.changeFontSize(findViewById(R.id.static_library_name));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("current", mTabHost.getCurrentTab());
	}

	private void updateView() {
		// en picks the English name and zh_CN picks the SC name; any other value, including the
		// zh_TW default, falls to the TC name.
		if (lang.equals("en")) {
			mLibName.setText(mResponse.getLibraryNameEN());
		} else if (lang.equals("zh_CN")) {
			mLibName.setText(mResponse.getLibraryNameSC());
		} else {
			mLibName.setText(mResponse.getLibraryNameTC());
		}
		mLibName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
		// This applies a photo that finished downloading while the activity was paused, then
		// clears the flag so it is not set twice.
		if (hasPhotoUpdate) {
			setLibraryPhoto();
			hasPhotoUpdate = false;
		}
	}

	private static View createTabView(final Context context, final String text) {
		View view = null;
		String strColor = mGlobal.MA_GetCurrentColor();

		// The tab layout is chosen by the current template color code: B, G or GRAY.
		if (strColor.equals("B"))
			view = LayoutInflater.from(context).inflate(R.layout.custom_tab_item_b, null, false);
		else if (strColor.equals("G"))
			view = LayoutInflater.from(context).inflate(R.layout.custom_tab_item, null, false);
		else if (strColor.equals("GRAY"))
			view = LayoutInflater.from(context).inflate(R.layout.custom_tab_item_gray, null, false);

		TextView tv = (TextView) view.findViewById(R.id.tabTitleText);
		tv.setText(text);

		// Initial font size
		float scalefactor = context.getResources().getDisplayMetrics().density;
		// The dimension in pixels is truncated to an int and divided by density to get a dip size.
		// For example, 24 px at density 1.5 gives 16 dip.
		float fontSizeSP = (int) context.getResources().getDimension(R.dimen.cust_font_size_mid) / scalefactor;
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeSP);

		return view;
	}

	@Override
	public void onImageTaskCompleted() {
		Log.d(TAG, "received Library Photo");
		// Paused activities only record that a photo is waiting, and updateView applies it on
		// resume.
		if (!isPaused) {
			setLibraryPhoto();
		} else {
			hasPhotoUpdate = true;
		}
	}

	private void setLibraryPhoto() {
		// The file is decoded with BitmapHelper at a requested size of 300 by 200.
		Bitmap bitmap = BitmapHelper.decodeSampledBitmapFromFile(
				new File(getFilesDir(), "lib" + libCode + "Photo").getAbsolutePath(), 300, 200);
		mLibPhoto.setImageBitmap(bitmap);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
		// updateView runs only when the XML parsed, because it dereferences mResponse.
		if (!isErrorOccurred) {
			updateView();
		}
		// The color template is reapplied on every resume.
		SetColorTemplate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending image tasks are cancelled here, so a completed download does not call back into
		// this finished activity.
		ImageTaskManager.cancelAll();
	}

	/**
	 * This returns null when the cached XML could not be parsed.
	 */
	public StaticLibraryInformationXmlResponse getmResponse() {
		return mResponse;
	}

	public String getLibCode() {
		return libCode;
	}

	@Override
	public void onConfirmDialogCompleted(boolean result) {}

	@Override
	public void onAlertDialogCompleted() {
		// The error dialog is dismissed before finish so it is not left attached to the closing
		// activity.
		if (mErrorDialog != null) {
			mErrorDialog.dismiss();
		}
		finish();
	}
	
	public void SetColorTemplate() {
		mGlobal.MA_GetTemplateColor(top_bar_static_library_information_details, true, false, "N");
	}

}
