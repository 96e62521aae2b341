/*
 * Builds a week schedule of mobile library stops from one flat list, where a substring of each
 * entry's code picks the row kind. "title" rows are day headers, "none" rows are a no-service
 * message, "notice" and "notesContent" rows are text, and all other rows are stops. Stop rows
 * parse opening hours made of one range, or two ranges joined by ";", and format them with
 * LibraryOpeningHourFormatter. If parsing fails they show the raw text instead. Tapping a notes
 * row opens PopUpActivity with a URL from resources; tapping a stop opens CustmapActivity with its
 * coordinates, phone, address, name and transport text for the current language.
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
import java.util.Date;
import java.util.List;

public class MobileLibraryInformationDetailsThisWeekAdapter extends
		ArrayAdapter<MobileLibraryInformation> {

	Context context;
	List<MobileLibraryInformation> thisWeekList;
	LayoutInflater inflater;
	Activity act;
	int fontSize;
	/**
	 * "kk" accepts hours 1–24 and "h:mm" gives 12-hour output without an am/pm marker. Both are
	 * handed to the formatter rather than applied here directly.
	 */
	SimpleDateFormat inputSdf = new SimpleDateFormat("kk:mm");
	SimpleDateFormat outputSdf = new SimpleDateFormat("h:mm");
	SimpleDateFormat datesdf;
	LibraryOpeningHourFormatter libraryOpeningHourFormatter;
	SharedPreferencesHelper mPrefsHelper;
	private String lang;

	public MobileLibraryInformationDetailsThisWeekAdapter(Context context,
			Activity act, int fontSize,
			List<MobileLibraryInformation> thisWeekList, String lang) {
		// The resource IDs are 0 because getView inflates every row itself, so ArrayAdapter's
		// default view is never used.
		super(context, 0, 0, thisWeekList);
		this.context = context;
		this.thisWeekList = thisWeekList;
		this.act = act;
		this.fontSize = fontSize;
		inflater = act.getLayoutInflater();
		this.lang = lang;
		datesdf = new SimpleDateFormat("yyyy-MM-dd");
		libraryOpeningHourFormatter = new LibraryOpeningHourFormatter(context);
		mPrefsHelper=new SharedPreferencesHelper();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		TitleViewHolder titleHolder = null;
		NoneViewHolder noneHolder = null;
		// The notice and notes holders reuse classes nested in the today adapter, so both adapters
		// tag these rows with the same types.
		MobileLibraryInformationDetailsTodayAdapter.NoticeViewHolder noticeHolder = null;
		MobileLibraryInformationDetailsTodayAdapter.NotesContentViewHolder notesContentHolder = null;
		
		final MobileLibraryInformation mobileLibraryInformationThis = thisWeekList
				.get(position);
		// The checks run in this order using contains, so a code matching more than one keyword
		// takes the first branch.
		if (mobileLibraryInformationThis.getCode().contains("title")) {
			if (convertView != null
					&& convertView.getTag() instanceof TitleViewHolder) {
				titleHolder = (TitleViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(
						R.layout.mobile_library_day_of_week_title, null);
				titleHolder = new TitleViewHolder();
				titleHolder.dateTv = (TextView) convertView
						.findViewById(R.id.mobile_library_date);
				titleHolder.dayOfWeekTv = (TextView) convertView
						.findViewById(R.id.mobile_library_dayOfWeek);
				convertView.setTag(titleHolder);
			}
			// title codes carry the day offset from today after a space
			String str = mobileLibraryInformationThis.getCode();
			// For example, "title 3" splits to "3", which gives a date three days after now. A
			// code with no space throws ArrayIndexOutOfBoundsException, and a non-numeric offset
			// throws NumberFormatException.
			String number = str.split(" ")[1];
			int interval = Integer.parseInt(number);
			Date today = new Date();
			Date next = addDays(today, interval);
			titleHolder.dateTv.setText(datesdf.format(next));
			// Date.getDay returns 0 for Sunday through 6 for Saturday in the default time zone, so
			// the seven cases cover every value.
			int day = next.getDay();
			switch (day) {
			case 0:
				titleHolder.dayOfWeekTv.setText(act
						.getString(R.string.mobile_library_info_w_label_sun));
				break;
			case 1:
				titleHolder.dayOfWeekTv.setText(act
						.getString(R.string.mobile_library_info_w_label_mon));
				break;
			case 2:
				titleHolder.dayOfWeekTv.setText(act
						.getString(R.string.mobile_library_info_w_label_tue));
				break;
			case 3:
				titleHolder.dayOfWeekTv.setText(act
						.getString(R.string.mobile_library_info_w_label_wed));
				break;
			case 4:
				titleHolder.dayOfWeekTv.setText(act
						.getString(R.string.mobile_library_info_w_label_thu));
				break;
			case 5:
				titleHolder.dayOfWeekTv.setText(act
						.getString(R.string.mobile_library_info_w_label_fri));
				break;
			case 6:
				titleHolder.dayOfWeekTv.setText(act
						.getString(R.string.mobile_library_info_w_label_sat));
				break;
			}
			titleHolder.dayOfWeekTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
			titleHolder.dateTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
		} else if (mobileLibraryInformationThis.getCode().contains("none")) {
			if (convertView != null
					&& convertView.getTag() instanceof NoneViewHolder) {
				noneHolder = (NoneViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(
						R.layout.mobile_library_listview_none_item, null);
				noneHolder = new NoneViewHolder();
				noneHolder.tv = (TextView) convertView
						.findViewById(R.id.library_name);
				convertView.setTag(noneHolder);
			} 
			// The surrounding newlines pad the message vertically inside its row.
			noneHolder.tv.setText("\n" + act.getString(R.string.mobile_library_info_open_none_label) + "\n");
		} else if (mobileLibraryInformationThis.getCode().contains("notice")) {
			if (convertView != null
					&& convertView.getTag() instanceof MobileLibraryInformationDetailsTodayAdapter.NoticeViewHolder) {
				noticeHolder = (MobileLibraryInformationDetailsTodayAdapter.NoticeViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(
						R.layout.mobile_library_listview_notice, null);
				noticeHolder = new MobileLibraryInformationDetailsTodayAdapter.NoticeViewHolder();
				noticeHolder.tv = (TextView) convertView
						.findViewById(R.id.mobile_library_info_today_notice);
				convertView.setTag(noticeHolder);
			} 
			noticeHolder.tv.setText(mobileLibraryInformationThis.getName());
			noticeHolder.tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
		} else if (mobileLibraryInformationThis.getCode().contains("notesContent")) {
			if (convertView != null
					&& convertView.getTag() instanceof MobileLibraryInformationDetailsTodayAdapter.NotesContentViewHolder) {
				notesContentHolder = (MobileLibraryInformationDetailsTodayAdapter.NotesContentViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(
						R.layout.mobile_library_listview_notes_content, null);
				notesContentHolder = new MobileLibraryInformationDetailsTodayAdapter.NotesContentViewHolder();
				notesContentHolder.tv = (TextView) convertView
						.findViewById(R.id.mobile_library_info_today_notes_content);
				convertView.setTag(notesContentHolder);
			} 
			notesContentHolder.tv.setText(mobileLibraryInformationThis.getName());
			notesContentHolder.tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
			// The listener is attached to the text view only, not to the whole row.
			notesContentHolder.tv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(act,
							PopUpActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("url", act.getString(R.string.mobile_library_info_notes_url));
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					act.startActivity(intent);
					act.overridePendingTransition(0, 0);
				}
			});
		} else {
			if (convertView != null && convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(
						R.layout.mobile_library_listview_item, null);
				holder = new ViewHolder();
				holder.nameTv = (TextView) convertView
						.findViewById(R.id.mobile_library_name);
				holder.addressTv = (TextView) convertView
						.findViewById(R.id.mobile_library_address);
				holder.amOpenTv = (TextView) convertView
						.findViewById(R.id.mobile_library_am_open);
				holder.pmOpenTv = (TextView) convertView
						.findViewById(R.id.mobile_library_pm_open);
				holder.gpsTv = (ImageView) convertView
						.findViewById(R.id.mobile_library_gps);
				convertView.setTag(holder);
			}

			holder.nameTv.setText(mobileLibraryInformationThis.getName());
			holder.addressTv.setText(mobileLibraryInformationThis
					.getStopAddress());
			String open = mobileLibraryInformationThis.getOpen();
			// For example, "09:00-12:00;14:00-17:00" gives am ["09:00","12:00"] and pm
			// ["14:00","17:00"], and both lines are shown. Only ParseException is caught, so a
			// segment without "-" throws when am[1] or pm[1] is read.
			if (open.contains(";")) {
				String[] am = open.split(";")[0].split("-");
				String[] pm = open.split(";")[1].split("-");
				try {
					holder.amOpenTv.setText(libraryOpeningHourFormatter.formatOpeningHours(
							inputSdf.parse(am[0].trim()),
							inputSdf.parse(am[1].trim()), outputSdf, mPrefsHelper, this.lang));
					holder.pmOpenTv.setText(libraryOpeningHourFormatter.formatOpeningHours(
							inputSdf.parse(pm[0].trim()),
							inputSdf.parse(pm[1].trim()), outputSdf, mPrefsHelper, this.lang));
					holder.pmOpenTv.setVisibility(View.VISIBLE);
				} catch (ParseException e) {
					e.printStackTrace();
					// On a parse failure the two raw segments are shown trimmed, still on separate
					// lines.
					holder.amOpenTv.setText(open.split(";")[0].trim());
					holder.pmOpenTv.setText(open.split(";")[1].trim());
					holder.pmOpenTv.setVisibility(View.VISIBLE);
				}
			} else {
				// With no ";" the split returns the whole string, so the single range fills the am
				// line and the pm line is hidden.
				String[] am = open.split(";")[0].split("-");
				try {
					holder.amOpenTv.setText(libraryOpeningHourFormatter.formatOpeningHours(
							inputSdf.parse(am[0].trim()),
							inputSdf.parse(am[1].trim()), outputSdf, mPrefsHelper, this.lang));
					holder.pmOpenTv.setVisibility(View.GONE);
				} catch (ParseException e) {
					e.printStackTrace();
					holder.amOpenTv.setText(open.trim());
					holder.pmOpenTv.setVisibility(View.GONE);
				}
			}
			// Sizes are reapplied on every bind because a recycled view may have been drawn under
			// a different font size.
			holder.nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
			holder.addressTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
			holder.amOpenTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
			holder.pmOpenTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
			// The listener captures this position's entry, so it is rebound each time the view is
			// reused.
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(act,
							CustmapActivity.class);
					Bundle bundle = new Bundle(); 
					bundle.putString("paramLat", mobileLibraryInformationThis.getLatitude());
					bundle.putString("paramLong", mobileLibraryInformationThis.getLongitude());
					bundle.putString("paramTel", mobileLibraryInformationThis.getPhone());
					bundle.putString("paramTitle", mobileLibraryInformationThis.getStopAddress());
					bundle.putString("paramName", mobileLibraryInformationThis.getName());
					SharedPreferencesHelper spHelper = new SharedPreferencesHelper();
					// "en" selects English transport text and "zh_TW" traditional; any other
					// value, including "zh_CN", gets simplified.
					if (lang.equals("en")) {
						bundle.putString("paramTransport", mobileLibraryInformationThis.getTransportInfoEN());
					} else if (lang.equals("zh_TW")) {
						bundle.putString("paramTransport", mobileLibraryInformationThis.getTransportInfoTC());
					} else {
						bundle.putString("paramTransport", mobileLibraryInformationThis.getTransportInfoSC());
					}
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					act.startActivity(intent);
					act.overridePendingTransition(0, 0); 
				}
			});
		} return convertView; }

	private Date addDays(Date today, int interval) {
		// The multiplication is done in int at 86,400,000 ms per day. An interval of 24 gives
		// 2,073,600,000, which is within range, while 25 or more exceeds Integer.MAX_VALUE and
		// wraps before being added to the long time. Each day is a fixed 24 hours.
		return new Date(today.getTime() + interval * 1000 * 60 * 60 * 24);
	}

	/**
	 * This holder caches the stop row's views so a reused view skips the findViewById lookups.
	 */
	static class ViewHolder {
		TextView nameTv;
		TextView addressTv;
		TextView amOpenTv;
		TextView pmOpenTv;
		ImageView gpsTv;
	}

	/**
	 * Day header rows hold the formatted date and the weekday label separately.
	 */
	static class TitleViewHolder {
		TextView dateTv;
		TextView dayOfWeekTv;
	}

	static class NoneViewHolder {
		TextView tv;
	}
}
