package com.branolor.lcsd.hkplmobileapp.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Date picker made of three wheels, day, month and year, side by side. Months are 0-based as in
 * Calendar. Every change made on a wheel is reported to the DateWatcher; initDate is not.
 */
public class DateTimePicker extends LinearLayout {

	public interface DateWatcher {
		void onDateChanged(Calendar c);
	}

	private static final int MIN_YEAR = 1900;
	private static final int MAX_YEAR = 2100;

	private final NumberPicker dayPicker;
	private final NumberPicker monthPicker;
	private final NumberPicker yearPicker;
	private final Calendar mCalendar;
	private DateWatcher mDateWatcher;

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		mCalendar = Calendar.getInstance();

		dayPicker = addPicker(context);
		monthPicker = addPicker(context);
		yearPicker = addPicker(context);

		monthPicker.setMinValue(0);
		monthPicker.setMaxValue(11);
		// Short month names in the language the resources were switched to; the array has a
		// 13th, empty entry.
		String[] months = DateFormatSymbols.getInstance(getResources().getConfiguration().locale)
				.getShortMonths();
		monthPicker.setDisplayedValues(Arrays.copyOf(months, 12));

		yearPicker.setMinValue(MIN_YEAR);
		yearPicker.setMaxValue(MAX_YEAR);
		dayPicker.setMinValue(1);

		initDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH));

		NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
				if (mDateWatcher != null) {
					mDateWatcher.onDateChanged(mCalendar);
				}
			}
		};
		dayPicker.setOnValueChangedListener(changeListener);
		monthPicker.setOnValueChangedListener(changeListener);
		yearPicker.setOnValueChangedListener(changeListener);
	}

	private NumberPicker addPicker(Context context) {
		NumberPicker picker = new NumberPicker(context);
		LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		addView(picker, params);
		return picker;
	}

	/**
	 * month is 0-based. A day past the month's end is cut to its last day, e.g. 31 February
	 * becomes 28 or 29.
	 */
	public void initDate(int year, int month, int dayOfMonth) {
		updateDate(year, month, dayOfMonth);
	}

	private void updateDate(int year, int month, int dayOfMonth) {
		mCalendar.set(Calendar.DAY_OF_MONTH, 1);
		mCalendar.set(Calendar.YEAR, year);
		mCalendar.set(Calendar.MONTH, month);
		int maxDay = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		mCalendar.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, maxDay));

		yearPicker.setValue(year);
		monthPicker.setValue(month);
		dayPicker.setMaxValue(maxDay);
		dayPicker.setValue(mCalendar.get(Calendar.DAY_OF_MONTH));
	}

	public void setDateChangedListener(DateWatcher listener) {
		mDateWatcher = listener;
	}

	public int getYear() {
		return mCalendar.get(Calendar.YEAR);
	}

	/**
	 * 0-based, as Calendar.MONTH.
	 */
	public int getMonth() {
		return mCalendar.get(Calendar.MONTH);
	}

	public int getDayOfMonth() {
		return mCalendar.get(Calendar.DAY_OF_MONTH);
	}
}
