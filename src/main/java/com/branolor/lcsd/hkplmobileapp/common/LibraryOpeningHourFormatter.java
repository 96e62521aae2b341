/*
 * Builds an opening-hours range from a start and end time, pairing each time with a label from
 * string resources for before, after or exactly noon. For "en" each label follows its time; for
 * every other language it comes before it. One overload formats Date values with the given
 * pattern, the other passes time strings through and parses them only to pick the labels.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import android.content.Context;

import com.branolor.lcsd.hkplmobileapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LibraryOpeningHourFormatter {
	private Context context;

	private static final String TIME_FORMAT = "%s %s - %s %s";
	
	/**
	 * Parsed with "kk:mm", giving noon on the epoch day, so times compared against it must come
	 * from a time-only pattern or the date decides every comparison.
	 */
	private static final String NOON = "12:00";
	
	public String formatOpeningHours(Date startTime, Date endTime, SimpleDateFormat sdf,SharedPreferencesHelper helper, String language) throws ParseException{
		String result;
		if(language.equals("en")){
			result = String.format(TIME_FORMAT, sdf.format(startTime), getDateMarker(startTime), sdf.format(endTime),getDateMarker(endTime) );
		}else{
			result = String.format(TIME_FORMAT, getDateMarker(startTime), sdf.format(startTime), getDateMarker(endTime),sdf.format(endTime) );
			
		}
		
		return result;
		
	}
	public String formatOpeningHours(String startTime, String endTime, SimpleDateFormat sdf,SharedPreferencesHelper helper, String language) throws ParseException{
		String result;
		if(language.equals("en")){
			result = String.format(TIME_FORMAT, startTime, getDateMarker(sdf.parse(startTime)), endTime,getDateMarker(sdf.parse(endTime)) );
		}else{
			result = String.format(TIME_FORMAT, getDateMarker(sdf.parse(startTime)), startTime, getDateMarker(sdf.parse(endTime)),endTime );
			
		}
		
		return result;
		
	}	
	
	/**
	 * Exactly 12:00 is neither before nor after noon and gets the noon label. Example: "09:30"
	 * parsed with "HH:mm" is before noon and gets the am label, while "13:00" gets pm.
	 */
	public String getDateMarker(Date time) throws ParseException{
		SimpleDateFormat sdf = new SimpleDateFormat("kk:mm");
		Date noon = sdf.parse(NOON);
		if(time.before(noon)){
			return this.context.getString(R.string.static_library_info_opening_label_am);
		}else{
			if(time.after(noon)){
				return this.context.getString(R.string.static_library_info_opening_label_pm);
			}
		}
		return this.context.getString(R.string.static_library_info_opening_label_noon);

	}
	
	public LibraryOpeningHourFormatter(Context context) {
		super();
		this.context = context;
	}
	
	
}
