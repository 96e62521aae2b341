/*
 * Builds the rows of a list of mobile library stops open today, choosing one of five row layouts
 * from keywords in each item's code: a header, a "none open" message, a notice, a tappable notes
 * line, or a stop row. A stop row splits the item's open string into morning and afternoon ranges.
 * It parses each time with a 24-hour pattern and passes the range to LibraryOpeningHourFormatter
 * with the language and prefs helper. Tapping a stop row opens CustmapActivity with that stop's
 * details. Each layout has its own holder class, and a recycled view is reused only when its tag
 * is the holder the current row needs.
 */
package com.branolor.lcsd.hkplmobileapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.LibraryOpeningHourFormatter;
import com.branolor.lcsd.hkplmobileapp.common.MobileLibraryInformation;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.libinfo.CustmapActivity;
import com.branolor.lcsd.hkplmobileapp.news.PopUpActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class MobileLibraryInformationDetailsTodayAdapter extends ArrayAdapter<MobileLibraryInformation> {

	Context context;
	List<MobileLibraryInformation> todayList;
	Activity act;
	int fontSize;
	String lang;
	LayoutInflater inflater;
	LibraryOpeningHourFormatter libraryOpeningHourFormatter;
	SharedPreferencesHelper mPrefsHelper;
	
	/**
	 * "kk" is the 1-24 hour field, so "13:30" parses as an afternoon time; outputSdf's "h" renders
	 * 1-12 hours. Both formatters are shared by every row this adapter binds.
	 */
	SimpleDateFormat inputSdf = new SimpleDateFormat("kk:mm");
	SimpleDateFormat outputSdf = new SimpleDateFormat("h:mm");
	
	/**
	 * The language code chooses which transport text a tapped stop sends to the map screen; the
	 * inflater is taken from the activity, not from the context.
	 */
	public MobileLibraryInformationDetailsTodayAdapter(Context context, Activity act, int fontSize, List<MobileLibraryInformation> todayList, String lang) {
		super(context, 0, 0, todayList);
		this.context = context;
		this.todayList = todayList;
		this.act = act;
		this.fontSize = fontSize;
		this.lang = lang;
		this.inflater = act.getLayoutInflater();
		libraryOpeningHourFormatter = new LibraryOpeningHourFormatter(context);
		mPrefsHelper = new SharedPreferencesHelper();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MobileLibraryInformation mobile = todayList.get(position);
			// The keyword tests run in order and use contains, so the first match wins: a code
			// holding both "title" and "notice" becomes a header row. Any code matching no keyword
			// is shown as a stop.
			if (mobile.getCode().contains("title")) {
							TitleViewHolder holder;
				// The instanceof test stops a recycled view of another row type from being
				// miscast; when it fails, the old view is dropped and a new one of the right
				// layout is inflated.
				if (convertView != null && convertView.getTag() instanceof TitleViewHolder) {
					holder = (TitleViewHolder) convertView.getTag();
				} else {
					convertView = inflater.inflate(R.layout.mobile_library_day_of_week_title, null);
					holder = new TitleViewHolder();
					holder.tv = (TextView) convertView.findViewById(R.id.mobile_library_dayOfWeek);
					convertView.setTag(holder);
				}
				holder.tv.setText(act.getString(R.string.mobile_library_info_today_open_label));
				holder.tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
			}else if (mobile.getCode().contains("none")) {
							NoneViewHolder holder;
				if (convertView != null && convertView.getTag() instanceof NoneViewHolder) {
					holder = (NoneViewHolder) convertView.getTag();
				} else {
					convertView = inflater.inflate(R.layout.mobile_library_listview_none_item, null);
					holder = new NoneViewHolder();
					holder.tv = (TextView) convertView.findViewById(R.id.library_name);
					convertView.setTag(holder);
				}
				holder.tv.setText(act.getString(R.string.mobile_library_info_open_none_label));
				holder.tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
			}else if(mobile.getCode().contains("notice")){
							NoticeViewHolder holder;
				if (convertView != null && convertView.getTag() instanceof NoticeViewHolder) {
					holder = (NoticeViewHolder) convertView.getTag();
				} else {
					convertView = inflater.inflate(R.layout.mobile_library_listview_notice, null);
					holder = new NoticeViewHolder();
					holder.tv = (TextView) convertView.findViewById(R.id.mobile_library_info_today_notice);
					convertView.setTag(holder);
				}
				// For notice rows the item's name field carries the notice text itself.
				holder.tv.setText(mobile.getName());
				holder.tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
			}else if(mobile.getCode().contains("notesContent")){
			  				NotesContentViewHolder holder;
	        				if (convertView != null && convertView.getTag() instanceof NotesContentViewHolder) {
	        					holder = (NotesContentViewHolder) convertView.getTag();
	        				} else {
	        					convertView = inflater.inflate(R.layout.mobile_library_listview_notes_content, null);
	        					holder = new NotesContentViewHolder();
	        					holder.tv = (TextView) convertView.findViewById(R.id.mobile_library_info_today_notes_content);
	        					convertView.setTag(holder);
	        				}
	        				holder.tv.setText(mobile.getName()); 
	        				holder.tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize); 
		                    // This listener is set again on each bind and does not use the item:
		                    // every notes row opens PopUpActivity with the notes URL string
		                    // resource, without a transition animation.
		                    holder.tv.setOnClickListener(new View.OnClickListener() {
				                    @Override
				                    public void onClick(View arg0) {
	                                    Intent nextScreen = new Intent(act, PopUpActivity.class);
	                                    Bundle bundle = new Bundle();
	                                    bundle.putString("url", act.getString(R.string.mobile_library_info_notes_url));
	                                    nextScreen.putExtras(bundle);
	                                    nextScreen.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	                                    act.startActivity(nextScreen);
	                                    act.overridePendingTransition(0, 0);
                                    
			        		}
			        	});

			}else {

				ViewHolder holder;
				if (convertView != null && convertView.getTag() instanceof ViewHolder) {
					holder = (ViewHolder) convertView.getTag();
				} else {
					convertView = inflater.inflate(R.layout.mobile_library_listview_item, null);
					holder = new ViewHolder();
					holder.nameTv = (TextView) convertView.findViewById(R.id.mobile_library_name);
					holder.addressTv = (TextView) convertView.findViewById(R.id.mobile_library_address);
					holder.amOpenTv = (TextView) convertView.findViewById(R.id.mobile_library_am_open);
					holder.pmOpenTv = (TextView) convertView.findViewById(R.id.mobile_library_pm_open);
					holder.gpsTv    = (ImageView) convertView.findViewById(R.id.mobile_library_gps);
					convertView.setTag(holder);
				}

				holder.nameTv.setText(mobile.getName());
				holder.addressTv.setText(mobile.getStopAddress());
				String openHours = mobile.getOpen();
				// The open string is "start-end;start-end", e.g. "09:00-12:00;14:00-17:00" gives
				// morning 09:00-12:00 and afternoon 14:00-17:00; segments after the second are
				// ignored.
				if(openHours.contains(";")){
					String amOpenHours = openHours.split(";")[0];
					String[] amOpenHourArray = amOpenHours.split("-");
					String pmOpenHours = openHours.split(";")[1];
					String[] pmOpenHourArray = pmOpenHours.split("-");
					// a recycled row may have hidden the afternoon hours
					holder.pmOpenTv.setVisibility(View.VISIBLE);
					try {
						holder.amOpenTv.setText(libraryOpeningHourFormatter.formatOpeningHours(inputSdf.parse(amOpenHourArray[0].trim()), inputSdf.parse(amOpenHourArray[1].trim()), outputSdf, mPrefsHelper, lang));
						holder.pmOpenTv.setText(libraryOpeningHourFormatter.formatOpeningHours(inputSdf.parse(pmOpenHourArray[0].trim()), inputSdf.parse(pmOpenHourArray[1].trim()), outputSdf, mPrefsHelper, lang));
					} catch (ParseException e) {
						e.printStackTrace();
						holder.amOpenTv.setText(amOpenHours.trim());
						holder.pmOpenTv.setText(pmOpenHours.trim());
					}
				}else{
					// With no ";" the split returns the whole string as one segment. The afternoon
					// view is hidden whether or not parsing succeeds, and the other branch shows
					// it again for recycled rows.
					String amOpenHours = openHours.split(";")[0];
					String[] amOpenHourArray = amOpenHours.split("-");
					try {
						holder.amOpenTv.setText(libraryOpeningHourFormatter.formatOpeningHours(inputSdf.parse(amOpenHourArray[0].trim()), inputSdf.parse(amOpenHourArray[1].trim()), outputSdf, mPrefsHelper, lang));
						holder.pmOpenTv.setVisibility(View.GONE);
					} catch (ParseException e) {
						e.printStackTrace();
						holder.amOpenTv.setText(amOpenHours.trim());
						holder.pmOpenTv.setVisibility(View.GONE);
					} 
				}
				// Text sizes are applied on every bind, so a recycled row picks up the current
				// fontSize.
				holder.nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
				holder.addressTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
				holder.amOpenTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
				holder.pmOpenTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
				// The listener is replaced on each bind and captures this bind's item, so tapping
				// a recycled row opens the stop it now shows.
				convertView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent nextScreen = new Intent(act, CustmapActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("paramLat", mobile.getLatitude());
						bundle.putString("paramLong", mobile.getLongitude());
						bundle.putString("paramTel", mobile.getPhone());
						bundle.putString("paramTitle", mobile.getStopAddress());
						bundle.putString("paramName", mobile.getName());			
						SharedPreferencesHelper mPrefsHelper = new SharedPreferencesHelper();
						// "en" sends the English transport text and "zh_TW" the TC text; any other
						// language code, including an unexpected one, falls through to the SC
						// text.
						if(lang.equals("en")){
							bundle.putString("paramTransport", mobile.getTransportInfoEN());
						}else if(lang.equals("zh_TW")){
							bundle.putString("paramTransport", mobile.getTransportInfoTC());
						}else{
							bundle.putString("paramTransport", mobile.getTransportInfoSC());        			
						}
						nextScreen.putExtras(bundle);
						nextScreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						act.startActivity(nextScreen);
						act.overridePendingTransition(0, 0);
					}
				});
			}
		
		return convertView;
	}

	/**
	 * Holder for stop rows, kept as the view tag so the five lookups run only when a row is
	 * inflated.
	 */
	static class ViewHolder {
		TextView nameTv;
		TextView addressTv;
		TextView amOpenTv;
		TextView pmOpenTv;
		ImageView gpsTv;
	}
	
	static class TitleViewHolder{
		TextView tv;
	}
	
	static class NoticeViewHolder{
		TextView tv;
	}
	
	static class NoneViewHolder{
		TextView tv;
	}
	
	static class NotesContentViewHolder{
		TextView tv;
	}
}
