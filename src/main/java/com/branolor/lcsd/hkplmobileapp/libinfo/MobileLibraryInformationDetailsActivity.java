/*
 * Builds a mobile library opening schedule for the library codes passed in, and shows it in two
 * tabs, Today and This Week. onCreate reads and parses each code's cached XML. It then walks 15
 * days starting from today, skipping Sundays and listed holidays. For each library it picks one of
 * four weekly schedules, chosen by week-one/week-two alternation and by whether the day falls in
 * the first seven days of the month. Each day's rows are sorted and added after a per-day title
 * row, or after a "none" row when the day is empty. The tab fragments read the finished lists
 * through getTodayList and getThisWeekList, so the lists are built before the tabs are added.
 */
package com.branolor.lcsd.hkplmobileapp.libinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import com.branolor.lcsd.hkplmobileapp.common.FileHelper;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.Holiday;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.MobileLibraryInformation;
import com.branolor.lcsd.hkplmobileapp.common.MobileLibraryInformationTabManager;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.xml.MobileLibraryInformationBasicXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.MobileLibraryInformationBasicXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.MobileLibraryInformationXmlResponse;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class MobileLibraryInformationDetailsActivity extends FragmentActivity {
    /**
     * Static so that the static createTabView can read the colour template; it is assigned in
     * onCreate before any tab view is created.
     */
    private static HkplMobileGlob mGlobal; // globally shared data for the entire App

    // 15 days count for "this week" fragment
    private static final int NUM_OF_DAYS = 15;

    private ImageView mBack;

    private TabHost mTabHost;
    private ArrayList<String> codeList;
    private FragmentHelper mFragmentHelper;
    private ScreenHelper mScreenHelper;
    private FragmentManager mFragmentManager;
    private boolean isLandscapeMode;
    private RelativeLayout top_bar_mobile_library_information_details;


    private MobileLibraryInformationTabManager mTabManager;
    private FileHelper mFileHelper;

    private List<MobileLibraryInformation> todayList;
    private List<MobileLibraryInformation> thisWeekList;

    /**
     * Start of the week-one cycle, taken from the shared library response and parsed later with
     * the pattern yyyy-MM-dd HH:mm:ss.
     */
    private String weekOneStartDate;
    private SharedPreferencesHelper mPrefsHelper;
    private SharedPreferences mPrefs;
    private String lang;

    private int dayOfWeek;
    private boolean isHoliday;
    private boolean isFirstWeek;
    private boolean isWeekOne;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPrefsHelper = new SharedPreferencesHelper();
        mPrefs = getSharedPreferences("app", MODE_PRIVATE);
        // The stored language, zh_TW by default, is applied to resources before setContentView so
        // the layout and later getString labels use it.
        lang = mPrefs.getString("lang", "zh_TW");

        LanguageHelper langHelper = new LanguageHelper();
        langHelper.switchLanguage(getResources(), lang);
        setContentView(R.layout.activity_mobile_library_information_details);

        // Check screen orientation and set accordingly
        mScreenHelper = new ScreenHelper();
        mScreenHelper.checkOrientation(this);
        if (mScreenHelper.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscapeMode = true;
        }

        // Add navigation menu in landscape mode
        mFragmentManager = getSupportFragmentManager();
        mFragmentHelper = new FragmentHelper();
        if (isLandscapeMode) {
            mFragmentHelper.removeAllBackStack(mFragmentManager);
            mFragmentManager.beginTransaction().replace(
                    R.id.mobile_lib_info_details_leftpane,
                    new NavigationMenuFragment(), "NAVIGATION_MENU_TAG").commit();
        }

        try {
            mGlobal = (HkplMobileGlob) getApplication();
            mFileHelper = new FileHelper();
            // The launching intent must carry extras with a "codes" string list; this try only
            // catches ParseException.
            codeList = getIntent().getExtras().getStringArrayList("codes");
            weekOneStartDate = mGlobal.libraryInformationXmlResponse.getWeekOneStartDate();

            mBack = findViewById(R.id.top_bar_mobile_library_information_details_back);
            // The accessibility label follows SysParams' CURRENT_LANG, not the stored lang
            // preference read above.
            if("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
                mBack.setContentDescription(
                        "返回");
            } else {
                mBack.setContentDescription(
                        "back");
            }
            top_bar_mobile_library_information_details = findViewById(R.id.top_bar_mobile_library_information_details);
            // Must come after mGlobal and the top bar are assigned, since it styles that bar with
            // the global template.
            SetColorTemplate();

            mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    // Passing 0, 0 closes the screen with no exit animation.
                    overridePendingTransition(0, 0);
                }

            });

            // Holiday dates carry time and fraction parts, while sundayFormatter keeps only the
            // date, so holidays are matched by calendar day.
            SimpleDateFormat holidayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
            SimpleDateFormat sundayFormatter = new SimpleDateFormat("yyyy-MM-dd");
            // Formatting and reparsing cuts the current time down to midnight, so 14:35 on a day
            // becomes 00:00 of that day; despite the name this is today, day offset 0 of the
            // range.
            Date sundayDate = sundayFormatter.parse(sundayFormatter.format(new Date()));
            todayList = new ArrayList<>();

            List<MobileLibraryInformationBasicXmlResponse> mobileLibraryInformationBasicXmlResponseList = new ArrayList<>();
            for (String code : codeList) {
                // Each code's cache file is code + ".xml". A file that fails to parse is logged,
                // and that library is left out of every day.
                String content = mFileHelper.readCache(this, code + ".xml");
                MobileLibraryInformationBasicXmlParser mParser = new MobileLibraryInformationBasicXmlParser();
                MobileLibraryInformationBasicXmlResponse mMobileLibraryInformationBasicXmlResponse;
                try {
                    mMobileLibraryInformationBasicXmlResponse = (MobileLibraryInformationBasicXmlResponse) mParser.parse(content);
                    mobileLibraryInformationBasicXmlResponseList.add(mMobileLibraryInformationBasicXmlResponse);
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            // todayList starts with one header row and gets library rows only from day offset 0
            // below.
            MobileLibraryInformation todayTitle = new MobileLibraryInformation("title");

            todayList.add(todayTitle);
            thisWeekList = new ArrayList<>();
            // thisWeekList is laid out per day i as a "title i" header row followed by that day's
            // sorted library rows, or by one "none" row.
            for (int i = 0; i < NUM_OF_DAYS; i++) {
                MobileLibraryInformation titleDate = new MobileLibraryInformation("title " + Integer.toString(i));
                thisWeekList.add(titleDate);

                Date titleDisplayDate = addDays(sundayDate, i);
                boolean currIsHoliday = false;
                for (Holiday holiday : mGlobal.libraryInformationXmlResponse.getHolidayList()) {
                    // Every holiday is reparsed for each of the 15 days; a holiday date not
                    // matching the millisecond pattern throws ParseException, which ends the whole
                    // loop.
                    String thisHolidayDateStr = sundayFormatter.format(holidayFormat.parse(holiday.getHolidayDate()));
                    String titleDisplayDateStr = sundayFormatter.format(titleDisplayDate);
                    if (titleDisplayDateStr.equals(thisHolidayDateStr)) {
                        currIsHoliday = true;
                        break;
                    }
                }


                // Week parity is measured against the week-one start; see isWeekOne for how days
                // are rounded into weeks.
                boolean isWeekOne = isWeekOne(titleDisplayDate, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(weekOneStartDate));
                // Days 1 to 7 of the month use the first-week schedules, so the 7th counts as
                // first week and the 8th does not.
                boolean isFirstWeek = titleDisplayDate.getDate() < 8 ? true : false;


                int dayOfWeek = titleDisplayDate.getDay(); //Sun -Sat (0,1,2,3,4,5,6)
                List<MobileLibraryInformation> tempList = new ArrayList<>();
                // Sundays and holidays produce no library rows, so such a day shows only its
                // header and a "none" row.
                if (!currIsHoliday && dayOfWeek != 0) {
                    for (MobileLibraryInformationBasicXmlResponse btr : mobileLibraryInformationBasicXmlResponseList) {
                        MobileLibraryInformationBasicXmlResponse.OpenStatus openStatus = getOpenStatusFromWeek(btr, isFirstWeek, isWeekOne, dayOfWeek);
                        // Libraries whose open code is NONE are left out for that day.
                        if (!openStatus.open.equals(MobileLibraryInformationBasicXmlResponse.MOBILE_OPEN_CODE.NONE.getCode())) {
                            tempList.add(new MobileLibraryInformation(btr, getOpenString(openStatus), lang));
                            // Offset 0 is today, so today's rows also go to todayList as separate
                            // objects, kept in parse order rather than sorted.
                            if (i == 0) {
                                todayList.add(new MobileLibraryInformation(btr, getOpenString(openStatus), lang));
                            }
                        }
                    }
                }

                if (tempList.size() > 0) {
                    // Sorting is done per day, so rows never move across day headers.
                    Collections.sort(tempList, mobileLibraryComparator());
                    thisWeekList.addAll(tempList);
                } else {
                    MobileLibraryInformation noneTitle = new MobileLibraryInformation("none");
                    thisWeekList.add(noneTitle);

                }
            }


        } catch (ParseException e) {
            // Parse errors are only logged; the tabs below are still created over whatever the
            // lists already hold.
            e.printStackTrace();
        }

        // setup() must run before tabs are added; both fragments get null arguments and pull their
        // data from this activity's getters.
        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup();
        mTabManager = new MobileLibraryInformationTabManager(this, mTabHost, R.id.realtabcontent);

        View tabToday = createTabView(this, getString(R.string.mobile_library_info_today_title));
        mTabManager.addTab(mTabHost.newTabSpec("today").setIndicator(tabToday),
                MobileLibraryInformationTodayFragment.class, null);

        View tabThisWeek = createTabView(this, getString(R.string.mobile_library_info_this_week_title));

        mTabManager.addTab(mTabHost.newTabSpec("thisWeek").setIndicator(tabThisWeek),
                MobileLibraryInformationThisWeekFragment.class, null);

        // Restores the tab index saved under "current" in onSaveInstanceState.
        if (savedInstanceState != null) {
            mTabHost.setCurrentTab(savedInstanceState.getInt("current"));
        }
    }

    /**
     * Whole days between two instants, regardless of argument order; the Dates are copied into
     * Calendars, and only those copies are advanced by countDiffDay.
     */
    public static int diff(final Date d1, final Date d2) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(d1);
        c2.setTime(d2);
        if (c1.before(c2))
            return countDiffDay(c1, c2);
        else
            return countDiffDay(c2, c1);
    }


    /**
     * Counts the one-day steps that move c1 past c2, then subtracts one. For Jan 1 10:00 to Jan 3
     * 10:00, c1 moves to Jan 2, Jan 3, then Jan 4, because equal times are not "after". That gives
     * 3, and 2 is returned. Equal inputs return 0, and if c2 is earlier the loop never runs. c1 is
     * modified in place.
     */
    public static int countDiffDay(Calendar c1, Calendar c2) {
        int returnInt = 0;
        while (!c1.after(c2)) {
            c1.add(Calendar.DAY_OF_MONTH, 1);
            returnInt++;
        }
        if (returnInt > 0) {
            returnInt = returnInt - 1;
        }
        return (returnInt);
    }


    /**
     * The day distance becomes a week count by rounding up, and an odd count means week one. For
     * example, 0 days gives 0 (false), 3 or 7 days give 1 (true) and 8 days give 2 (false).
     * Because diff is absolute, dates before the start are treated like those after it.
     */
    private boolean isWeekOne(final Date d1, final Date weekOneStart) {
        float diffDay = diff(d1, weekOneStart);
        double diffWeek = Math.ceil(diffDay / 7.0F);
        double isEven = diffWeek % 2.0;

        return isEven > 0 ? true : false;
    }

    /**
     * Adds days as fixed 24-hour blocks using int arithmetic before widening to long. 14 days is
     * 1,209,600,000 ms, which is within int range; 25 or more days would exceed it.
     */
    private Date addDays(Date d, int days) {
        return new Date(d.getTime() + days * 1000 * 60 * 60 * 24);
    }


    /**
     * Orders rows by numeric library code, then by open-period rank: none 0, AM 1, PM 2, and 3 for
     * anything else, which covers the full-day label and explicit time strings.
     */
    private Comparator<MobileLibraryInformation> mobileLibraryComparator() {
        return new Comparator<MobileLibraryInformation>() {
            @Override
            public int compare(MobileLibraryInformation one,
                               MobileLibraryInformation another) {
                int oneCode = 0;
                int anotherCode = 0;
                // A non-numeric code is logged, and whatever was parsed before the failure is
                // kept. A failed first parse leaves both codes at 0, so the open rank decides.
                try {
                    oneCode = Integer.parseInt(one.getCode());
                    anotherCode = Integer.parseInt(another.getCode());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                int oneSeq = getIntFromOpen(one.getOpen());
                int anotherSeq = getIntFromOpen(another.getOpen());


                if (oneCode > anotherCode) {
                    return 1;
                } else if (oneCode < anotherCode) {
                    return -1;
                } else {
                    if (oneSeq > anotherSeq) {
                        return 1;
                    } else if (oneSeq < anotherSeq) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }

            // Compares against the same localised labels that getOpenString produces, so the
            // resource language must be unchanged between building and sorting the rows.
            private int getIntFromOpen(String open) {
                if (open.equals(getString(R.string.mobile_library_info_open_none_label))) {
                    return 0;
                } else if (open.equals(getString(R.string.mobile_library_info_open_am_label))) {
                    return 1;
                } else if (open.equals(getString(R.string.mobile_library_info_open_pm_label))) {
                    return 2;
                }
                return 3;
            }
        };
    }

    /**
     * Each library has four schedules, week one or two crossed with the first week of the month or
     * the other weeks; dayOfWeek then picks the Monday-to-Saturday entry.
     */
    private MobileLibraryInformationBasicXmlResponse.OpenStatus getOpenStatusFromWeek(MobileLibraryInformationBasicXmlResponse btr, boolean isFirstWeek, boolean isWeekOne, int dayOfWeek) {
        MobileLibraryInformationBasicXmlResponse.WeekOpenStatus weekOpenStatus;

        if (isFirstWeek) {
            if (isWeekOne) {
                weekOpenStatus = btr.getWeekOneFirst();
            } else {
                weekOpenStatus = btr.getWeekTwoFirst();
            }
        } else {
            if (isWeekOne) {
                weekOpenStatus = btr.getWeekOneOther();
            } else {
                weekOpenStatus = btr.getWeekTwoOther();
            }
        }

        // dayOfWeek follows Date.getDay(): Mon - Sat (1..6)
        switch (dayOfWeek) {
            case 1: {
                return weekOpenStatus.getMon();
            }
            case 2: {
                return weekOpenStatus.getTue();
            }
            case 3: {
                return weekOpenStatus.getWed();
            }
            case 4: {
                return weekOpenStatus.getThu();
            }
            case 5: {
                return weekOpenStatus.getFri();
            }
            case 6: {
                return weekOpenStatus.getSat();
            }
        }

        // Sunday (0) or any other value falls through to a new default OpenStatus; onCreate never
        // calls this for Sunday.
        return new MobileLibraryInformationBasicXmlResponse.OpenStatus();
    }


    /**
     * Explicit AM/PM text wins: a single non-empty side is returned alone, and two are joined as
     * "am;pm". Only when both are empty does the open code choose the full-day, AM, PM or none
     * label. AmOpen, PmOpen and open must be non-null.
     */
    private String getOpenString(MobileLibraryInformationBasicXmlResponse.OpenStatus openStatus) {
        if (openStatus.AmOpen.equals("") && !openStatus.PmOpen.equals("")) {
            return openStatus.PmOpen;
        } else if (!openStatus.AmOpen.equals("") && openStatus.PmOpen.equals("")) {
            return openStatus.AmOpen;
        } else if (!openStatus.AmOpen.equals("") && !openStatus.PmOpen.equals("")) {
            return openStatus.AmOpen + ";" + openStatus.PmOpen;
        } else if (openStatus.open.equals(MobileLibraryInformationXmlResponse.MOBILE_OPEN_CODE.FULL_DAY.getCode())) {
            return getString(R.string.mobile_library_info_open_full_day_label);
        } else if (openStatus.open.equals(MobileLibraryInformationXmlResponse.MOBILE_OPEN_CODE.AM.getCode())) {
            return getString(R.string.mobile_library_info_open_am_label);
        } else if (openStatus.open.equals(MobileLibraryInformationXmlResponse.MOBILE_OPEN_CODE.PM.getCode())) {
            return getString(R.string.mobile_library_info_open_pm_label);
        } else {
            return getString(R.string.mobile_library_info_open_none_label);
        }
    }

    /**
     * Inflates the tab indicator layout for the current colour template; the template must be B, G
     * or GRAY, otherwise view stays null.
     */
    private static View createTabView(final Context context, final String text) {
        View view = null;

        String template = mGlobal.MA_GetCurrentColor(); // current color template: B, G or GRAY
        if (template.equals("B")) {
            view = LayoutInflater.from(context).inflate(R.layout.custom_tab_item_b, null, false);
        } else if (template.equals("G")) {
            view = LayoutInflater.from(context).inflate(R.layout.custom_tab_item, null, false);
        } else if (template.equals("GRAY")) {
            view = LayoutInflater.from(context).inflate(R.layout.custom_tab_item_gray, null, false);
        }
        TextView tv = (TextView) view.findViewById(R.id.tabTitleText);
        tv.setText(text);

        // convert the mid font size dimension from px to dp
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The mid font dimension is read in pixels, and dividing by density then applying it as
        // DIP renders the same pixel size. For example, 36px at density 2.0 becomes 18dip, which
        // is drawn as 36px.
        float fontScale = metrics.density;
        int pxSize = (int) context.getResources().getDimension(R.dimen.cust_font_size_mid);
        float spSize = (float) pxSize / fontScale;
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, spSize);

        return view;
    }

    /**
     * Returns the live list rather than a copy, so whatever a fragment does to it is shared with
     * this activity.
     */
    public List<MobileLibraryInformation> getTodayList() {
        return todayList;
    }

    /**
     * The same list object is returned on every call; MobileLibraryInformationThisWeekFragment
     * inserts its notice rows into it, which is why that fragment checks index 0 before inserting.
     */
    public List<MobileLibraryInformation> getThisWeekList() {
        return thisWeekList;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back at the end of onCreate to reselect the same tab.
        outState.putInt("current", mTabHost.getCurrentTab());
    }

    /**
     * Styles the top bar with the global colour template; mGlobal and the bar view must already be
     * assigned.
     */
    public void SetColorTemplate()
    {
        mGlobal.MA_GetTemplateColor(top_bar_mobile_library_information_details, true, false, "N");
    }

}
