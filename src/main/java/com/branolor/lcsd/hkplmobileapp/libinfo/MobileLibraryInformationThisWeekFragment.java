/*
 * Shows the This Week list of the hosting MobileLibraryInformationDetailsActivity in a ListView.
 * Once the activity exists, it reads that activity's list and prepends a notice title row and a
 * notes row, whose text comes from the shared tacMap entries "7" and "4" in the current language.
 * The list then goes to the adapter, and the host must be that activity type.
 */
package com.branolor.lcsd.hkplmobileapp.libinfo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.adapter.MobileLibraryInformationDetailsThisWeekAdapter;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.MobileLibraryInformation;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;

import java.util.List;

public class MobileLibraryInformationThisWeekFragment extends Fragment {

    private HkplMobileGlob mGlobal; // globally shared data for the entire App

	private ListView mListView;
	private MobileLibraryInformationDetailsThisWeekAdapter mAdapter;
	private List<MobileLibraryInformation> thisWeekList;

	/**
	 * Host kept from onAttach; it supplies the application, the preferences and the list, and
	 * serves as the adapter's context.
	 */
	private Activity mActivityListener;

	private SharedPreferencesHelper mPrefsHelper;
	private String lang;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mActivityListener = activity;
		} catch (ClassCastException e) {
			throw new ClassCastException();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mobile_library_information_this_week, container, false);

		mListView = (ListView) v.findViewById(R.id.mobile_library_info_this_week_listView);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			super.onActivityCreated(savedInstanceState);
			mGlobal = ((HkplMobileGlob) mActivityListener.getApplication());

			mPrefsHelper = new SharedPreferencesHelper();
			SharedPreferences mPrefs = mActivityListener.getSharedPreferences("app", Context.MODE_PRIVATE);
			// The stored language, zh_TW by default, picks the tacMap text below: en uses the en
			// text, zh_CN the sc text, and anything else the tc text.
			lang = mPrefs.getString("lang", "zh_TW");

			LanguageHelper langHelper = new LanguageHelper();
			langHelper.switchLanguage(getResources(), lang);

			MobileLibraryInformationDetailsActivity act = (MobileLibraryInformationDetailsActivity) mActivityListener;
			thisWeekList = act.getThisWeekList();

			// This can run more than once on the same list, so the notes rows are inserted only when
			// index 0 does not already hold the notice.
			if (thisWeekList.get(0).getCode() == null || !thisWeekList.get(0).getCode().contains("notice")) {
				String noticeName;
				String notesContentName;
				if (lang.equals("en")) {
					noticeName = mGlobal.tacMap.get("7").getEn();
					notesContentName = mGlobal.tacMap.get("4").getEn();
				} else if (lang.equals("zh_CN")) {
					noticeName = mGlobal.tacMap.get("7").getSc();
					notesContentName = mGlobal.tacMap.get("4").getSc();
				} else {
					noticeName = mGlobal.tacMap.get("7").getTc();
					notesContentName = mGlobal.tacMap.get("4").getTc();
				}

				MobileLibraryInformation notesTitle = new MobileLibraryInformation("notice");
				notesTitle.setName(noticeName);
				MobileLibraryInformation notesContent = new MobileLibraryInformation("notesContent");
				notesContent.setName(notesContentName);
				// Inserting the content first and then the title at index 0 leaves the title first
				// and the content second.
				thisWeekList.add(0, notesContent);
				thisWeekList.add(0, notesTitle);
			}

			mAdapter = new MobileLibraryInformationDetailsThisWeekAdapter(mActivityListener, mActivityListener, HkplMobileGlob.fontSize, thisWeekList, lang); 
			mListView.setAdapter(mAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * These lifecycle overrides only delegate to Fragment.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
