/*
 * Shows a library's weekly opening hours as one row per weekday plus a public-holiday row,
 * highlights the row that applies today, and shows either a terms text or a 24-hour notice
 * underneath. The lifecycle sets things up in order: onAttach stores the host activity, onCreate
 * builds the hour formatter from it, and onCreateView caches the application object and every
 * view. onActivityCreated then reads the language, decides whether today is a listed holiday,
 * highlights a row, takes the hours response from the host and fills the rows through
 * setTextViews. setTextViews reads todayIsHoliday and todayOfWeek, so those must be set before it
 * runs.
 */
package com.branolor.lcsd.hkplmobileapp.libinfo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.Holiday;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.LibraryOpeningHourFormatter;
import com.branolor.lcsd.hkplmobileapp.common.LibraryType;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TermsAndConditions;
import com.branolor.lcsd.hkplmobileapp.xml.StaticLibraryInformationXmlResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StaticLibraryInformationOpeningHoursFragment extends Fragment {

    private static final String TIME_FORMAT = "%s %s - %s %s";
    /**
     * Application object, taken in onCreateView; onActivityCreated reads its holiday list from it.
     */
    private HkplMobileGlob mGlobal;
    /**
     * Host activity, stored in onAttach. onActivityCreated casts it to
     * StaticLibraryInformationDetailsActivity to get the hours response, so any other host makes
     * that cast throw, and the outer catch leaves the rows unfilled.
     */
    private Activity mActivityListener;
    /**
     * Source of the eight opening-hour strings (seven weekdays and public holidays). It is
     * assigned in onActivityCreated just before setTextViews dereferences it.
     */
    private StaticLibraryInformationXmlResponse xmlResponse;
    /**
     * Container of the day rows. It is hidden when the library type is a book dispenser.
     */
    private LinearLayout mHourListLayout;
    /**
     * One label, one first-session value and one second-session value per row. A "2" view is
     * filled and made visible only when that day's hours string holds two sessions separated by
     * ';'.
     */
    private TextView mMonLabel, mTueLabel, mWedLabel, mThuLabel, mFriLabel,
            mSatLabel, mSunLabel, mPubLabel, mMonvalueTextView, mTuevalueTextView,
            mWedvalueTextView, mThuvalueTextView, mFrivalueTextView, mSatvalueTextView,
            mSunvalueTextView, mPubvalueTextView, mMonvalueTextView2, mTuevalueTextView2,
            mWedvalueTextView2, mThuvalueTextView2, mFrivalueTextView2, mSatvalueTextView2,
            mSunvalueTextView2, mPubvalueTextView2;
    /**
     * Row containers whose background colour marks the row that applies today.
     */
    private LinearLayout ll_mon, ll_tue, ll_wed, ll_thu, ll_fri, ll_sat, ll_sun, ll_pub;
    private TextView mTACTextView;
    /**
     * Built in onCreate from the host activity and used by setTextViews to turn each parsed time
     * pair into display text.
     */
    private LibraryOpeningHourFormatter mLibraryOpeningHourFormatter;
    /**
     * Language code read from the "app" preferences, defaulting to "zh_TW". It picks the terms
     * text variant and is passed to every formatter call.
     */
    private String lang;
    /**
     * True when today's date matches a date in the application's holiday list. setTextViews uses
     * it to move the highlight off the public-holiday row when today's weekday is closed.
     */
    private boolean todayIsHoliday;
    /**
     * Calendar.DAY_OF_WEEK value for today, from SUNDAY (1) to SATURDAY (7). It selects the
     * weekday row to highlight.
     */
    private int todayOfWeek;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Any exception from the steps below is only printed, so a failure part-way leaves the
        // later views in their layout defaults. Examples are a malformed hours string or missing
        // terms.
        try {
            super.onActivityCreated(savedInstanceState);
            // The fragment instance is kept across configuration changes. Its fields, including
            // the formatter built in onCreate, therefore outlive a recreated activity.
            setRetainInstance(true);
            SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper();
            SharedPreferences sp = mActivityListener.getSharedPreferences(
                    "app", Context.MODE_PRIVATE);
            // When no language has been saved, "zh_TW" is used. That value falls into the
            // traditional-Chinese terms branch below.
            lang = sp.getString("lang", "zh_TW");
            LanguageHelper languageHelper = new LanguageHelper();
            // Runs before the getString and resource lookups that follow, so they resolve against
            // the resources it was given.
            languageHelper.switchLanguage(getResources(), lang);
            // sdf parses the holiday timestamps, which carry a time and fraction. sdf2 keeps only
            // the year-month-day part, so matching a holiday ignores its time of day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");

            // Today reduced to the day-only pattern, then compared as a string with each holiday
            // reformatted the same way.
            String today = sdf2.format(new Date());

            // A parse failure or missing list ends the search silently. todayIsHoliday keeps false
            // unless a match was already found and the loop broke before the failure.
            try{
                todayIsHoliday = false;
                for (Holiday h : mGlobal.libraryInformationXmlResponse.getHolidayList()) {
                    Date d;
                    d = sdf.parse(h.getHolidayDate());
                    if (today.equals(sdf2.format(d))) {
                        todayIsHoliday = true;
                        // One match is enough; the remaining holidays are not examined.
                        break;
                    }
                }
            }catch(Exception e){

            }

            // Calendar.getInstance uses the device's default time zone and locale, the same
            // defaults the Date used for "today" relies on.
            Calendar cal = Calendar.getInstance();
            todayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            // On a holiday only the public-holiday row is highlighted, not today's weekday.
            // setTextViews may later swap this back to the weekday row.
            if (todayIsHoliday){
                ll_pub.setBackgroundColor(getResources().getColor(R.color.light_yellow));
            }else{
                // Exactly one weekday row is highlighted. DAY_OF_WEEK always yields one of these
                // seven constants, so no default case is needed.
                switch(todayOfWeek){
                    case Calendar.MONDAY:
                        ll_mon.setBackgroundColor(getResources().getColor(R.color.light_yellow));
                        break;
                    case Calendar.TUESDAY:
                        ll_tue.setBackgroundColor(getResources().getColor(R.color.light_yellow));
                        break;
                    case Calendar.WEDNESDAY:
                        ll_wed.setBackgroundColor(getResources().getColor(R.color.light_yellow));
                        break;
                    case Calendar.THURSDAY:
                        ll_thu.setBackgroundColor(getResources().getColor(R.color.light_yellow));
                        break;
                    case Calendar.FRIDAY:
                        ll_fri.setBackgroundColor(getResources().getColor(R.color.light_yellow));
                        break;
                    case Calendar.SATURDAY:
                        ll_sat.setBackgroundColor(getResources().getColor(R.color.light_yellow));
                        break;
                    case Calendar.SUNDAY:
                        ll_sun.setBackgroundColor(getResources().getColor(R.color.light_yellow));
                        break;
                }

            }

            // Fetched from the host only now, after highlighting and before setTextViews, which
            // reads every opening-hour string from it.
            xmlResponse = ((StaticLibraryInformationDetailsActivity) mActivityListener).getmResponse();

            // A ParseException from a malformed time string leaves this method through the outer
            // catch. Then neither the terms text nor the library-type handling below is applied.
            setTextViews(sharedPreferencesHelper);

            // A missing "libraryType" argument yields null, which does not equal the dispenser
            // value, so the normal hour list and terms are shown.
            String libraryType = getArguments().getString("libraryType", null);

            // Book dispensers have no hour rows. The list is hidden and an HTML notice is shown
            // instead, with its links made tappable.
            if (LibraryType.BOOK_DISPENSER.toString().equals(libraryType)) {

                mHourListLayout.setVisibility(View.GONE);

                // This fromHtml call takes no flags, unlike the terms branch, which passes
                // FROM_HTML_MODE_LEGACY.
                Spanned html = Html.fromHtml(getString(R.string.static_library_info_open_24x7_label));
                mTACTextView.setText(html);
                mTACTextView.setMovementMethod(LinkMovementMethod.getInstance());

            } else {
                // Every label and value view, including the second-session views even when hidden,
                // gets the shared global font size in density-independent units.
                mMonLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
                mTueLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
                mWedLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
                mThuLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
                mFriLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
                mSatLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
                mSunLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
                mPubLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
                mMonvalueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
                mTuevalueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
                mWedvalueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
                mThuvalueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
                mFrivalueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
                mSatvalueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
                mSunvalueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
                mPubvalueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
                mMonvalueTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
                mTuevalueTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
                mWedvalueTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
                mThuvalueTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
                mFrivalueTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
                mSatvalueTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
                mSunvalueTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
                mPubvalueTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
                // Terms entry stored under key "6" in the application's map. If no entry exists,
                // tac is null and the next getter call throws, which the outer catch absorbs,
                // leaving the terms text empty.
                TermsAndConditions tac = ((HkplMobileGlob) mActivityListener.getApplication()).tacMap.get("6");
                // "en" shows the English text and "zh_CN" the simplified text. Every other code,
                // including the default "zh_TW", shows the traditional text.
                if (!lang.equals("en")) {
                    if (lang.equals("zh_CN")) {
                        Spanned html = Html.fromHtml(tac.getSc(), Html.FROM_HTML_MODE_LEGACY);
                        mTACTextView.setText(html);
                    } else {
                        Spanned html = Html.fromHtml(tac.getTc(), Html.FROM_HTML_MODE_LEGACY);
                        mTACTextView.setText(html);
                    }
                } else {
                    Spanned html = Html.fromHtml(tac.getEn(), Html.FROM_HTML_MODE_LEGACY);
                    mTACTextView.setText(html);
                }
            }

            // Applied after both branches, so the dispenser notice and the terms text both get the
            // global font size.
            mTACTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills each row's value views from its hours string, one identical block per row. "Closed"
     * anywhere in the string shows the closed label. A ';' splits the string into two sessions,
     * each split on '-' into a start and end time. Anything else is read as a single start-end
     * pair. For example "09:00-12:00;14:00-20:00" gives sessions "09:00-12:00" and "14:00-20:00",
     * and their four times are parsed separately. Only the first two ';' pieces and the first two
     * '-' pieces are read.
     */
    private void setTextViews(SharedPreferencesHelper sharedPreferencesHelper) throws ParseException {
        String monOpeningHours = xmlResponse.getOpeningHoursMonday();
        String tueOpeningHours = xmlResponse.getOpeningHoursTuesday();
        String wedOpeningHours = xmlResponse.getOpeningHoursWednesday();
        String thuOpeningHours = xmlResponse.getOpeningHoursThursday();
        String friOpeningHours = xmlResponse.getOpeningHoursFriday();
        String satOpeningHours = xmlResponse.getOpeningHoursSaturday();
        String sunOpeningHours = xmlResponse.getOpeningHoursSunday();
        String pubOpeningHours = xmlResponse.getOpeningHoursPublicHoliday();
        // sdfFrom reads the source times on a 1-24 hour clock. sdfTo, a 1-12 hour clock pattern,
        // is passed with each parsed pair to the formatter.
        SimpleDateFormat sdfFrom = new SimpleDateFormat("kk:mm");
        SimpleDateFormat sdfTo = new SimpleDateFormat("hh:mm");

        // "Closed" is checked before ';' or '-', so a closed day is never parsed as times.
        if(monOpeningHours.contains("Closed")) {
            mMonvalueTextView.setText(R.string.static_library_info_opening_label_closed);
            // When today is a holiday but Monday, today's weekday, is closed, the highlight moves
            // back from the public-holiday row to the Monday row. Example: holiday on a Monday
            // with "Closed" for Monday gives ll_mon yellow and ll_pub white.
            if (todayIsHoliday && todayOfWeek == Calendar.MONDAY){
                ll_mon.setBackgroundColor(getResources().getColor(R.color.light_yellow));
                ll_pub.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
        else {
            // Two sessions. The string is re-read from the response rather than from
            // monOpeningHours, which holds the same value.
            if(monOpeningHours.contains(";")){
                String [] parts = xmlResponse.getOpeningHoursMonday().split(";");
                String [] part0 = parts[0].split("-");
                String [] part1 = parts[1].split("-");
                // Each of the four times is parsed on its own. A value with no time before or
                // after '-' makes part0[1] or part1[1] missing and throws, ending the whole fill.
                Date timeFrom1 = sdfFrom.parse(part0[0]);
                Date timeTo1 = sdfFrom.parse(part0[1]);
                Date timeFrom2 = sdfFrom.parse(part1[0]);
                Date timeTo2 = sdfFrom.parse(part1[1]);
                String monValue1 = mLibraryOpeningHourFormatter.formatOpeningHours(timeFrom1,
                        timeTo1, sdfTo, sharedPreferencesHelper, lang);
                String monValue2 = mLibraryOpeningHourFormatter.formatOpeningHours(timeFrom2,
                        timeTo2, sdfTo, sharedPreferencesHelper, lang);
                mMonvalueTextView.setText(monValue1);
                mMonvalueTextView2.setText(monValue2);
                // The second-session view becomes visible only here. In the single-session case it
                // keeps its layout visibility.
                mMonvalueTextView2.setVisibility(View.VISIBLE);
            } else {
                // A single session. Extra '-' pieces beyond the first two are ignored.
                String [] parts = xmlResponse.getOpeningHoursMonday().split("-");
                Date timeFrom = sdfFrom.parse(parts[0]);
                Date timeTo = sdfFrom.parse(parts[1]);
                mMonvalueTextView.setText(mLibraryOpeningHourFormatter.formatOpeningHours(timeFrom, timeTo, sdfTo, sharedPreferencesHelper, lang));
            }

        }

        // Same rule as Monday: closed plus holiday today plus Tuesday moves the highlight to the
        // Tuesday row.
        if(tueOpeningHours.contains("Closed")) {
            mTuevalueTextView.setText(R.string.static_library_info_opening_label_closed);
            if (todayIsHoliday && todayOfWeek == Calendar.TUESDAY){
                ll_tue.setBackgroundColor(getResources().getColor(R.color.light_yellow));
                ll_pub.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
        else {
            // Tuesday's two-session case, parsed and shown exactly as Monday's.
            if(tueOpeningHours.contains(";")){
                String [] parts = xmlResponse.getOpeningHoursTuesday().split(";");
                String [] part0 = parts[0].split("-");
                String [] part1 = parts[1].split("-");
                Date timeFrom1 = sdfFrom.parse(part0[0]);
                Date timeTo1 = sdfFrom.parse(part0[1]);
                Date timeFrom2 = sdfFrom.parse(part1[0]);
                Date timeTo2 = sdfFrom.parse(part1[1]);
                String tueValue1 = mLibraryOpeningHourFormatter.formatOpeningHours(timeFrom1,
                        timeTo1, sdfTo, sharedPreferencesHelper, lang);
                String tueValue2 = mLibraryOpeningHourFormatter.formatOpeningHours(timeFrom2,
                        timeTo2, sdfTo, sharedPreferencesHelper, lang);
                mTuevalueTextView.setText(tueValue1);
                mTuevalueTextView2.setText(tueValue2);
                mTuevalueTextView2.setVisibility(View.VISIBLE);
            } else {
                String [] parts = xmlResponse.getOpeningHoursTuesday().split("-");
                Date timeFrom = sdfFrom.parse(parts[0]);
                Date timeTo = sdfFrom.parse(parts[1]);
                mTuevalueTextView.setText(mLibraryOpeningHourFormatter.formatOpeningHours(timeFrom, timeTo, sdfTo, sharedPreferencesHelper, lang));
            }
        }

        // Wednesday follows the same closed, two-session and single-session rules as Monday.
        if(wedOpeningHours.contains("Closed")) {
            mWedvalueTextView.setText(R.string.static_library_info_opening_label_closed);
            if (todayIsHoliday && todayOfWeek == Calendar.WEDNESDAY){
                ll_wed.setBackgroundColor(getResources().getColor(R.color.light_yellow));
                ll_pub.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
        else {
            if(wedOpeningHours.contains(";")){
                String [] parts = xmlResponse.getOpeningHoursWednesday().split(";");
                String [] part0 = parts[0].split("-");
                String [] part1 = parts[1].split("-");
                Date timeFrom1 = sdfFrom.parse(part0[0]);
                Date timeTo1 = sdfFrom.parse(part0[1]);
                Date timeFrom2 = sdfFrom.parse(part1[0]);
                Date timeTo2 = sdfFrom.parse(part1[1]);
                String wedValue1 = mLibraryOpeningHourFormatter.formatOpeningHours(timeFrom1,
                        timeTo1, sdfTo, sharedPreferencesHelper, lang);
                String wedValue2 = mLibraryOpeningHourFormatter.formatOpeningHours(timeFrom2,
                        timeTo2, sdfTo, sharedPreferencesHelper, lang);
                mWedvalueTextView.setText(wedValue1);
                mWedvalueTextView2.setText(wedValue2);
                mWedvalueTextView2.setVisibility(View.VISIBLE);
            } else {
                String [] parts = xmlResponse.getOpeningHoursWednesday().split("-");
                Date timeFrom = sdfFrom.parse(parts[0]);
                Date timeTo = sdfFrom.parse(parts[1]);
                mWedvalueTextView.setText(mLibraryOpeningHourFormatter.formatOpeningHours(timeFrom, timeTo, sdfTo, sharedPreferencesHelper, lang));
            }
        }

        // Thursday follows the same rules. The holiday highlight moves to ll_thu only when today
        // is Thursday.
        if(thuOpeningHours.contains("Closed")) {
            mThuvalueTextView.setText(R.string.static_library_info_opening_label_closed);
            if (todayIsHoliday && todayOfWeek == Calendar.THURSDAY){
                ll_thu.setBackgroundColor(getResources().getColor(R.color.light_yellow));
                ll_pub.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
        else {
            if(thuOpeningHours.contains(";")){
                String [] parts = xmlResponse.getOpeningHoursThursday().split(";");
                String [] part0 = parts[0].split("-");
                String [] part1 = parts[1].split("-");
                Date timeFrom1 = sdfFrom.parse(part0[0]);
                Date timeTo1 = sdfFrom.parse(part0[1]);
                Date timeFrom2 = sdfFrom.parse(part1[0]);
                Date timeTo2 = sdfFrom.parse(part1[1]);
                String thuValue1 = mLibraryOpeningHourFormatter.formatOpeningHours(timeFrom1,
                        timeTo1, sdfTo, sharedPreferencesHelper, lang);
                String thuValue2 = mLibraryOpeningHourFormatter.formatOpeningHours(timeFrom2,
                        timeTo2, sdfTo, sharedPreferencesHelper, lang);
                mThuvalueTextView.setText(thuValue1);
                mThuvalueTextView2.setText(thuValue2);
                mThuvalueTextView2.setVisibility(View.VISIBLE);
            } else {
                String [] parts = xmlResponse.getOpeningHoursThursday().split("-");
                Date timeFrom = sdfFrom.parse(parts[0]);
                Date timeTo = sdfFrom.parse(parts[1]);
                mThuvalueTextView.setText(mLibraryOpeningHourFormatter.formatOpeningHours(timeFrom, timeTo, sdfTo, sharedPreferencesHelper, lang));
            }

        }

        // Friday follows the same rules. Closed plus holiday today plus Friday whitens the
        // public-holiday row.
        if(friOpeningHours.contains("Closed")) {
            mFrivalueTextView.setText(R.string.static_library_info_opening_label_closed);
            if (todayIsHoliday && todayOfWeek == Calendar.FRIDAY){
                ll_fri.setBackgroundColor(getResources().getColor(R.color.light_yellow));
                ll_pub.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
        else {
            if(friOpeningHours.contains(";")){
                String [] parts = xmlResponse.getOpeningHoursFriday().split(";");
                String [] part0 = parts[0].split("-");
                String [] part1 = parts[1].split("-");
                Date timeFrom1 = sdfFrom.parse(part0[0]);
                Date timeTo1 = sdfFrom.parse(part0[1]);
                Date timeFrom2 = sdfFrom.parse(part1[0]);
                Date timeTo2 = sdfFrom.parse(part1[1]);
                String friValue1 = mLibraryOpeningHourFormatter.formatOpeningHours(timeFrom1,
                        timeTo1, sdfTo, sharedPreferencesHelper, lang);
                String friValue2 = mLibraryOpeningHourFormatter.formatOpeningHours(timeFrom2,
                        timeTo2, sdfTo, sharedPreferencesHelper, lang);
                mFrivalueTextView.setText(friValue1);
                mFrivalueTextView2.setText(friValue2);
                mFrivalueTextView2.setVisibility(View.VISIBLE);
            } else {
                String [] parts = xmlResponse.getOpeningHoursFriday().split("-");
                Date timeFrom = sdfFrom.parse(parts[0]);
                Date timeTo = sdfFrom.parse(parts[1]);
                mFrivalueTextView.setText(mLibraryOpeningHourFormatter.formatOpeningHours(timeFrom, timeTo, sdfTo, sharedPreferencesHelper, lang));
            }
        }

        // Saturday follows the same rules, with the highlight check against Calendar.SATURDAY.
        if(satOpeningHours.contains("Closed")) {
            mSatvalueTextView.setText(R.string.static_library_info_opening_label_closed);
            if (todayIsHoliday && todayOfWeek == Calendar.SATURDAY){
                ll_sat.setBackgroundColor(getResources().getColor(R.color.light_yellow));
                ll_pub.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
        else {
            if(satOpeningHours.contains(";")){
                String [] parts = xmlResponse.getOpeningHoursSaturday().split(";");
                String [] part0 = parts[0].split("-");
                String [] part1 = parts[1].split("-");
                Date timeFrom1 = sdfFrom.parse(part0[0]);
                Date timeTo1 = sdfFrom.parse(part0[1]);
                Date timeFrom2 = sdfFrom.parse(part1[0]);
                Date timeTo2 = sdfFrom.parse(part1[1]);
                String satValue1 = mLibraryOpeningHourFormatter.formatOpeningHours(timeFrom1,
                        timeTo1, sdfTo, sharedPreferencesHelper, lang);
                String satValue2 = mLibraryOpeningHourFormatter.formatOpeningHours(timeFrom2,
                        timeTo2, sdfTo, sharedPreferencesHelper, lang);
                mSatvalueTextView.setText(satValue1);
                mSatvalueTextView2.setText(satValue2);
                mSatvalueTextView2.setVisibility(View.VISIBLE);
            } else {
                String [] parts = xmlResponse.getOpeningHoursSaturday().split("-");
                Date timeFrom = sdfFrom.parse(parts[0]);
                Date timeTo = sdfFrom.parse(parts[1]);
                mSatvalueTextView.setText(mLibraryOpeningHourFormatter.formatOpeningHours(timeFrom, timeTo, sdfTo, sharedPreferencesHelper, lang));
            }
        }

        // Sunday follows the same rules, with the highlight check against Calendar.SUNDAY, the
        // value 1 in DAY_OF_WEEK.
        if(sunOpeningHours.contains("Closed")) {
            mSunvalueTextView.setText(R.string.static_library_info_opening_label_closed);
            if (todayIsHoliday && todayOfWeek == Calendar.SUNDAY){
                ll_sun.setBackgroundColor(getResources().getColor(R.color.light_yellow));
                ll_pub.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
        else {
            if(sunOpeningHours.contains(";")){
                String [] parts = xmlResponse.getOpeningHoursSunday().split(";");
                String [] part0 = parts[0].split("-");
                String [] part1 = parts[1].split("-");
                Date timeFrom1 = sdfFrom.parse(part0[0]);
                Date timeTo1 = sdfFrom.parse(part0[1]);
                Date timeFrom2 = sdfFrom.parse(part1[0]);
                Date timeTo2 = sdfFrom.parse(part1[1]);
                String sunValue1 = mLibraryOpeningHourFormatter.formatOpeningHours(timeFrom1,
                        timeTo1, sdfTo, sharedPreferencesHelper, lang);
                String sunValue2 = mLibraryOpeningHourFormatter.formatOpeningHours(timeFrom2,
                        timeTo2, sdfTo, sharedPreferencesHelper, lang);
                mSunvalueTextView.setText(sunValue1);
                mSunvalueTextView2.setText(sunValue2);
                mSunvalueTextView2.setVisibility(View.VISIBLE);
            } else {
                String [] parts = xmlResponse.getOpeningHoursSunday().split("-");
                Date timeFrom = sdfFrom.parse(parts[0]);
                Date timeTo = sdfFrom.parse(parts[1]);
                mSunvalueTextView.setText(mLibraryOpeningHourFormatter.formatOpeningHours(timeFrom, timeTo, sdfTo, sharedPreferencesHelper, lang));
            }

        }

        // The public-holiday row only shows its hours or the closed label. No highlight changes
        // here, whether or not it is closed.
        if(pubOpeningHours.contains("Closed")) {
            mPubvalueTextView.setText(R.string.static_library_info_opening_label_closed);
        }
        else {
            // Public-holiday hours may also have two sessions, filling mPubvalueTextView2 and
            // making it visible.
            if(pubOpeningHours.contains(";")){
                String [] parts = xmlResponse.getOpeningHoursPublicHoliday().split(";");
                String [] part0 = parts[0].split("-");
                String [] part1 = parts[1].split("-");
                Date timeFrom1 = sdfFrom.parse(part0[0]);
                Date timeTo1 = sdfFrom.parse(part0[1]);
                Date timeFrom2 = sdfFrom.parse(part1[0]);
                Date timeTo2 = sdfFrom.parse(part1[1]);
                String pubValue1 = mLibraryOpeningHourFormatter.formatOpeningHours(timeFrom1,
                        timeTo1, sdfTo, sharedPreferencesHelper, lang);
                String pubValue2 = mLibraryOpeningHourFormatter.formatOpeningHours(timeFrom2,
                        timeTo2, sdfTo, sharedPreferencesHelper, lang);
                mPubvalueTextView.setText(pubValue1);
                mPubvalueTextView2.setText(pubValue2);
                mPubvalueTextView2.setVisibility(View.VISIBLE);
            } else {
                String [] parts = xmlResponse.getOpeningHoursPublicHoliday().split("-");
                Date timeFrom = sdfFrom.parse(parts[0]);
                Date timeTo = sdfFrom.parse(parts[1]);
                mPubvalueTextView.setText(mLibraryOpeningHourFormatter.formatOpeningHours(timeFrom, timeTo, sdfTo, sharedPreferencesHelper, lang));
            }

        }

    }

    /**
     * Runs before onCreate and onCreateView, which both read the stored activity, so it must be
     * set here first.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mActivityListener = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException();
        }

    }

    /**
     * Inflates the layout and caches every view and the application object into fields.
     * onActivityCreated runs after this and relies on all of them being non-null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mGlobal = ((HkplMobileGlob) mActivityListener.getApplication());
        View view = inflater.inflate(R.layout.fragment_static_library_information_opening_hours, container, false);
        // Wrapper of all day rows, hidden later for book dispensers.
        mHourListLayout = (LinearLayout) view.findViewById(R.id.LinearLayout2);
        mMonLabel = (TextView) view.findViewById(R.id.static_lib_opening_label_mon);
        mTueLabel = (TextView) view.findViewById(R.id.static_lib_opening_label_tue);
        mWedLabel = (TextView) view.findViewById(R.id.static_lib_opening_label_wed);
        mThuLabel = (TextView) view.findViewById(R.id.static_lib_opening_label_thu);
        mFriLabel = (TextView) view.findViewById(R.id.static_lib_opening_label_fri);
        mSatLabel = (TextView) view.findViewById(R.id.static_lib_opening_label_sat);
        mSunLabel = (TextView) view.findViewById(R.id.static_lib_opening_label_sun);
        mPubLabel = (TextView) view.findViewById(R.id.static_lib_opening_label_pub);
        mMonvalueTextView = (TextView) view.findViewById(R.id.static_lib_opening_value_mon);
        mTuevalueTextView = (TextView) view.findViewById(R.id.static_lib_opening_value_tue);
        mWedvalueTextView = (TextView) view.findViewById(R.id.static_lib_opening_value_wed);
        mThuvalueTextView = (TextView) view.findViewById(R.id.static_lib_opening_value_thu);
        mFrivalueTextView = (TextView) view.findViewById(R.id.static_lib_opening_value_fri);
        mSatvalueTextView = (TextView) view.findViewById(R.id.static_lib_opening_value_sat);
        mSunvalueTextView = (TextView) view.findViewById(R.id.static_lib_opening_value_sun);
        mPubvalueTextView = (TextView) view.findViewById(R.id.static_lib_opening_value_pub);
        mMonvalueTextView2 = (TextView) view.findViewById(R.id.static_lib_opening_value_mon2);
        mTuevalueTextView2 = (TextView) view.findViewById(R.id.static_lib_opening_value_tue2);
        mWedvalueTextView2 = (TextView) view.findViewById(R.id.static_lib_opening_value_wed2);
        mThuvalueTextView2 = (TextView) view.findViewById(R.id.static_lib_opening_value_thu2);
        mFrivalueTextView2 = (TextView) view.findViewById(R.id.static_lib_opening_value_fri2);
        mSatvalueTextView2 = (TextView) view.findViewById(R.id.static_lib_opening_value_sat2);
        mSunvalueTextView2 = (TextView) view.findViewById(R.id.static_lib_opening_value_sun2);
        mPubvalueTextView2 = (TextView) view.findViewById(R.id.static_lib_opening_value_pub2);
        // The terms view is made clickable with a link movement method so links in the HTML set
        // later respond to taps.
        mTACTextView = (TextView) view.findViewById(R.id.static_lib_opening_tac);
        mTACTextView.setClickable(true);
        mTACTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Row containers looked up here are recoloured in onActivityCreated and setTextViews to
        // mark today's row.
        ll_mon = (LinearLayout) view.findViewById(R.id.ll_mon);
        ll_tue = (LinearLayout) view.findViewById(R.id.ll_tue);
        ll_wed = (LinearLayout) view.findViewById(R.id.ll_wed);
        ll_thu = (LinearLayout) view.findViewById(R.id.ll_thu);
        ll_fri = (LinearLayout) view.findViewById(R.id.ll_fri);
        ll_sat = (LinearLayout) view.findViewById(R.id.ll_sat);
        ll_sun = (LinearLayout) view.findViewById(R.id.ll_sun);
        ll_pub = (LinearLayout) view.findViewById(R.id.ll_pub);

        return view;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs after onAttach, so mActivityListener is already set when the formatter is built from
     * it. Because the instance is retained, this runs once per fragment instance, not on each
     * activity recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLibraryOpeningHourFormatter = new LibraryOpeningHourFormatter(mActivityListener);
    }

}
