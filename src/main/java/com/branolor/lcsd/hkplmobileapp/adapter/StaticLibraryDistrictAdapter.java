package com.branolor.lcsd.hkplmobileapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.LibraryInformation;
import com.branolor.lcsd.hkplmobileapp.common.LibraryType;
import com.branolor.lcsd.hkplmobileapp.libinfo.StaticLibraryInformationDetailsActivity;
import com.branolor.lcsd.hkplmobileapp.libinfo.StaticLibraryInformationDistrictActivity;

import java.util.List;

/**
 * Shows a region's libraries grouped by district. An entry coded "regionTitle" is drawn as the
 * region header, one coded "districtTitle" as a district header; neither is clickable. Every other
 * entry is a library (or book dispenser), and tapping it opens its details with the library code
 * and the library type.
 */
public class StaticLibraryDistrictAdapter extends ArrayAdapter<LibraryInformation> {

	List<LibraryInformation> libList;
	LayoutInflater vi;
	StaticLibraryInformationDistrictActivity act;
	int fontSize;
	LibraryType libraryType;
	String lang;

	private HkplMobileGlob mGlobal;

	public StaticLibraryDistrictAdapter(Context context, int textViewResourceId, List<LibraryInformation> libList,
			int fontSize, StaticLibraryInformationDistrictActivity act, LibraryType libraryType) {
		super(context, textViewResourceId, libList);
		this.libList = libList;
		this.fontSize = fontSize;
		this.act = act;
		this.libraryType = libraryType;
		vi = act.getLayoutInflater();
		// Read once; "en" and "zh_CN" pick the English and simplified names, anything else the
		// traditional one.
		lang = act.getSharedPreferences("app", Context.MODE_PRIVATE).getString("lang", "zh_TW");
		mGlobal = (HkplMobileGlob) context.getApplicationContext();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LibraryInformation lib = libList.get(position);
		View view;
		TextView name;

		if (lib.getCode().equals("regionTitle")) {
			view = vi.inflate(R.layout.library_region_title, null);
			name = (TextView) view.findViewById(R.id.library_name);
			mGlobal.MA_GetTemplateColor(name, true, false, "N");
		} else if (lib.getCode().equals("districtTitle")) {
			view = vi.inflate(R.layout.library_information_title, null);
			name = (TextView) view.findViewById(R.id.library_name);
		} else {
			view = vi.inflate(R.layout.library_listview_item, null);
			name = (TextView) view.findViewById(R.id.library_name);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("libCode", lib.getCode());
					bundle.putString("libraryType", libraryType.toString());
					Intent intent = new Intent(act, StaticLibraryInformationDetailsActivity.class);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					act.startActivity(intent);
					act.overridePendingTransition(0, 0);
				}
			});
		}

		name.setText(lib.getNameByLang(lang));
		name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

		return view;
	}
}
