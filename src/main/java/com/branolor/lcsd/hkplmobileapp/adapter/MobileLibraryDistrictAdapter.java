/*
 * Renders a list that mixes region headings and district rows. A LibraryDistrict whose code is
 * "regionTitle" is drawn as a heading; every other entry is a tappable district. Both kinds show
 * the English, simplified or traditional name, chosen by the language stored in the "app"
 * preferences. Tapping a district gathers the codes of its libraries and opens the details
 * activity with them under the "codes" extra.
 */
package com.branolor.lcsd.hkplmobileapp.adapter;

import android.app.Activity;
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
import com.branolor.lcsd.hkplmobileapp.common.LibraryDistrict;
import com.branolor.lcsd.hkplmobileapp.common.LibraryInformation;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.libinfo.MobileLibraryInformationDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class MobileLibraryDistrictAdapter extends ArrayAdapter<LibraryDistrict> {

	Context context;
	List<LibraryDistrict> districtList;
	LayoutInflater vi;
	Activity act;
	int fontSize;
	SharedPreferencesHelper mPrefsHelper;
	String lang;

	private HkplMobileGlob mGlobal;

	public MobileLibraryDistrictAdapter(Context context, int textViewResourceId, List<LibraryDistrict> districtList, int fontSize, Activity act) {
		super(context, textViewResourceId, districtList);
		this.context = context;
		this.districtList = districtList;
		this.act = act;
		this.fontSize = fontSize;
		vi = act.getLayoutInflater();
		mPrefsHelper=new SharedPreferencesHelper();
		// The language is read once here and defaults to "zh_TW", so a later language change needs
		// a new adapter.
		lang = act.getSharedPreferences("app", Context.MODE_PRIVATE).getString("lang", "zh_TW");
		mGlobal = (HkplMobileGlob) context.getApplicationContext();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		RegionTitleViewHolder holderRegionTitle = null;
		final LibraryDistrict district = districtList.get(position);
		
		if(district.getCode().equals("regionTitle")) {
			// Both row kinds share one recycling pool because the view type is not overridden, so
			// the tag's class is checked before reuse. A district view is never rebound as a
			// heading, or the reverse.
			if (convertView != null&&convertView.getTag()instanceof RegionTitleViewHolder) {
				holderRegionTitle = (RegionTitleViewHolder) convertView.getTag();
			} else {
				convertView = vi.inflate(R.layout.library_region_title, null);
				holderRegionTitle = new RegionTitleViewHolder();
				holderRegionTitle.tv = (TextView) convertView.findViewById(R.id.library_name);

				// This runs only when a heading view is inflated, not when one is reused.
				mGlobal.MA_GetTemplateColor(holderRegionTitle.tv, true, false, "N");
				convertView.setTag(holderRegionTitle);
			}

			// "en" selects English and "zh_CN" simplified Chinese; any other value falls back to
			// traditional Chinese.
			if (lang.equals("en")) {
				holderRegionTitle.tv.setText(district.getEnName());
			} else if (lang.equals("zh_CN")) {
				holderRegionTitle.tv.setText(district.getScName());
			} else {
				holderRegionTitle.tv.setText(district.getTcName());
			}
			holderRegionTitle.tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
		} else {
			if (convertView != null&&convertView.getTag()instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();  
			} else {
				convertView = vi.inflate(R.layout.library_listview_item, null);  
				holder = new ViewHolder();
				holder.tv = (TextView) convertView.findViewById(R.id.library_name);  
				convertView.setTag(holder);  
			} 

			if (lang.equals("en")) {
				holder.tv.setText(district.getEnName());
			} else if (lang.equals("zh_CN")) {
				holder.tv.setText(district.getScName());
			} else {
				holder.tv.setText(district.getTcName());
			} 
			holder.tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			// The listener is replaced on every bind, so a recycled view always opens the district
			// now at this position, captured as final.
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ArrayList<String> codeArrayList = new ArrayList<String>();
					Intent intent = new Intent(act,
							MobileLibraryInformationDetailsActivity.class);
					Bundle bundle = new Bundle();
					List<LibraryInformation> libraryOpeningHourInfoList = district.getLibraryInformationList();
					// Codes are added in the order of the district's library list.
					for (LibraryInformation per : libraryOpeningHourInfoList) {
						codeArrayList.add(per.getCode());
					}
					bundle.putStringArrayList("codes", codeArrayList);
					intent.putExtras(bundle);
					// The no-animation flag together with overridePendingTransition(0, 0) removes
					// the transition between the two screens.
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					act.startActivity(intent);
					act.overridePendingTransition(0, 0);
				}
			});
		}

		return convertView; 

	}

	static class ViewHolder{
		TextView tv;
	}

	static class RegionTitleViewHolder {
		TextView tv;
	}
	
	
}
