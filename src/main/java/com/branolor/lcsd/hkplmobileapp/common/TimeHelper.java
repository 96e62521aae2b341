/*
 * Formats, parses and compares dates for the app, decides when a login session or cached data has
 * gone stale, and resets or removes the signed-in state. Every string conversion uses the patterns
 * set in the constructor with an English locale: yyyy-MM-dd for dates and yyyy-MM-dd HH:mm:ss for
 * timestamps. Stored last-update stamps are checked against the current time in isTimeout. A null
 * stamp is replaced by the epoch stamp from getDefaultTime, so it counts as expired. timeout and
 * deleteAccountFromDevice reset the shared HkplMobileGlob account and the "app" preferences, and
 * getLoginStatus and redirectToHomeForGuestOrTimeout read that same account to tell guests from
 * signed-in users.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.HomeFragment;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.UserAccount;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeHelper {
    /**
     * Return codes of getLoginStatus: no card number in memory; a card number that differs from
     * the one saved on the device; and the saved card number itself.
     */
    public static final int GUEST_MODE = 0;
    public static final int NON_SAVE_MODE = 1;
    public static final int SAVE_MODE = 2;
    private String dateFormat;
    private String dateSeparator;
    private String timeFormat;
    private String timestampFormat;
    /**
     * Holds the last value built by getDefaultTime, which rebuilds it on every call.
     */
    private String defaultTime;
    /**
     * Both limits go through minsToMilliseconds, so 30 becomes 1,800,000 ms inside isTimeout.
     */
    public final long DEFAULT_ACTIVITY_TIMEOUT = 30; // In minute
    public final long DEFAULT_CACHE_TIMEOUT = 30; // In minute

    /**
     * timestampFormat is derived from the date and time patterns, so changing either one also
     * changes the shape of every stored last-update string.
     */
    public TimeHelper() {
        dateFormat = "yyyy-MM-dd";
        dateSeparator = "-";
        timeFormat = "HH:mm:ss";
        timestampFormat = dateFormat + " " + timeFormat;
    }

    /**
     * Parses with the date-only pattern. On a ParseException it prints the trace and returns null,
     * so callers must cope with a null result.
     */
    public java.util.Date stringToDate(String mDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        java.util.Date date = null;
        try {
            date = simpleDateFormat.parse(mDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Shifts the parsed date by signed offsets in the order year, month, day. Calendar clamps
     * month ends, so the 31st plus one month lands on the last day of the next month before the
     * day offset is added.
     */
    public Calendar calculateDate(String date, int year, int month, int day) {
        java.util.Date fromDate = stringToDate(date);

        Calendar cal = Calendar.getInstance();
        cal.setTime(fromDate);
        cal.add(Calendar.YEAR, year);
        cal.add(Calendar.MONTH, month);
        cal.add(Calendar.DATE, day);
        return cal;
    }

    /**
     * True only when dateS is strictly earlier than dateE, compared to the millisecond by
     * Calendar.compareTo; equal instants give false.
     */
    public boolean isBeforeDate(Calendar dateS, Calendar dateE) {
        boolean bResult = false;

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        String dateSStr = null;
        if (dateS != null) {
            dateSStr = sdf.format(dateS.getTime());
        }
        String dateEStr = null;
        if (dateE != null) {
            dateEStr = sdf.format(dateE.getTime());
        }

        dateE.compareTo(dateS);
        if (dateS.compareTo(dateE) < 0) {
            bResult = true;
        }

        return bResult;
    }

    /**
     * Mirror of isBeforeDate: true only when dateS is strictly later, and equal instants give
     * false.
     */
    public boolean isAfterDate(Calendar dateS, Calendar dateE) {
        boolean result = false;
        dateE.compareTo(dateS);
        if (dateS.compareTo(dateE) > 0) {
            result = true;
        }
        return result;
    }

    /**
     * GregorianCalendar months are zero-based, so month 0 with day 5 formats as a yyyy-01-05
     * string.
     */
    public String getFormattedDate(int year, int month, int day) {
        GregorianCalendar gd = new GregorianCalendar(year, month, day);
        java.util.Date date = gd.getTime();
        String strDate = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        strDate = simpleDateFormat.format(date);
        return strDate;
    }

    /**
     * Timestamp to the second in the device's default time zone. isTimeout parses this string back
     * instead of using the raw Date, so both sides of its subtraction lack milliseconds.
     */
    public String getCurrentTime() {
        java.util.Date date = new java.util.Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timestampFormat, Locale.ENGLISH);
        return simpleDateFormat.format(date);
    }

    /**
     * Uses the full timestamp pattern, so its output has the same form as getCurrentTime.
     */
    public String getCurrentDate() {
        java.util.Date date = new java.util.Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timestampFormat, Locale.ENGLISH);
        return simpleDateFormat.format(date);
    }

    /**
     * Formats instant 0 of the epoch in the default time zone. When written into a last-update
     * preference, any later isTimeout check sees a difference far above any limit.
     */
    public String getDefaultTime() {
        java.util.Date date = new java.util.Date(0);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timestampFormat, Locale.ENGLISH);
        defaultTime = simpleDateFormat.format(date);
        Log.d("debug", defaultTime);

        return defaultTime;
    }

    public boolean checkSessionExpired(String lastUpdate) {
        return isTimeout(lastUpdate, DEFAULT_ACTIVITY_TIMEOUT);
    }

    public boolean checkCacheExpired(String lastUpdate) {
        return isTimeout(lastUpdate, DEFAULT_CACHE_TIMEOUT);
    }

    /**
     * Expired when now minus lastUpdate is at least the limit. With a 30-minute limit, a stamp of
     * 10:00:00 checked at 10:30:00 gives diff 1,800,000, which equals the limit, so the result is
     * true; at 10:29:59 the diff is 1,799,000 and the result is false. A stamp later than now
     * gives a negative diff and false, and a stamp that fails to parse also leaves false.
     */
    private boolean isTimeout(String lastUpdate, long timeoutMin) {
        boolean isTimeout = false;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timestampFormat, Locale.ENGLISH);
        java.util.Date now = null;
        java.util.Date lastTime = null;

        // A missing stamp is treated as the epoch, so it counts as expired.
        if (lastUpdate == null) {
            lastUpdate = getDefaultTime();
        }

        try {
            now = simpleDateFormat.parse(getCurrentTime());
            lastTime = simpleDateFormat.parse(lastUpdate);
            long diff = now.getTime() - lastTime.getTime();
            Log.d("debug", diff + " " + getCurrentTime() + " " + now.getTime() + " " + lastUpdate + " " + lastTime.getTime());
            long timeout = minsToMilliseconds(timeoutMin);
            isTimeout = diff >= timeout ? true : false;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isTimeout;
    }

    private long minsToMilliseconds(long min) {
        // For example, 30 minutes gives 30 * 60 * 1000 = 1,800,000.
        return min * 60 * 1000;
    }

    /**
     * Signs the user out after inactivity. It clears the in-memory account and writes the epoch
     * stamp into four last-update keys, so the next expiry check on each of them reports expired.
     * It returns the commit result, or for a guest the result of the last cache removal, or false
     * if any step throws.
     */
    public boolean timeout(Activity activity) {
        boolean result = false;

        try {
            HkplMobileGlob globalVariable = (HkplMobileGlob) activity.getApplicationContext();
            globalVariable.mUserAccount = new UserAccount("", "");
            SharedPreferences sharedPreferences = activity.getSharedPreferences("app", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            FileHelper fileHelper = new FileHelper();

            editor.putString("summaryLastUpdate", getDefaultTime());
            editor.putString("reservationsListLastUpdate", getDefaultTime());
            editor.putString("accountLastUpdate", getDefaultTime());
            editor.putString("checkoutLastUpdate", getDefaultTime());
            result = editor.commit();

            // A device counts as a guest when the cached card-number file reads as empty. Only
            // then are the data caches deleted, so a saved account keeps its cached data.
            boolean isGuest = fileHelper.readCache(activity, activity.getString(R.string.app_usr_lib_no)).equals("");
            if (isGuest) {
                fileHelper.removeCache(activity, activity.getString(R.string.summaryCacheFilename));
                fileHelper.removeCache(activity, activity.getString(R.string.reservationsListCacheFilename));
                fileHelper.removeCache(activity, activity.getString(R.string.checkoutCacheFilename));
                fileHelper.removeCache(activity, activity.getString(R.string.accountCacheFilename));
                result = fileHelper.removeCache(activity, activity.getString(R.string.notificationMessageCacheFilename));
            }

            // Replacing the left pane rebuilds the navigation menu so it matches the cleared
            // account.
            globalVariable.mFragmentManager.beginTransaction()
                    .replace(R.id.leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG")
                    .commit();

        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Forgets the saved account. It clears the in-memory account, removes the per-user and
     * notification preference keys, then deletes the stored card number, password, data caches and
     * search history. Preference keys not listed here, such as lang, stay in place.
     */
    public boolean deleteAccountFromDevice(Activity activity) {
        boolean result = false;

        try {
            HkplMobileGlob globalVariable = (HkplMobileGlob) activity.getApplicationContext();
            globalVariable.mUserAccount = new UserAccount("", "");
            SharedPreferences sharedPreferences = activity.getSharedPreferences("app", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            String lang = sharedPreferences.getString("lang", "");
            String lcsdMacAddress = sharedPreferences.getString("lcsdMacAddress", "");

            editor.remove("summaryLastUpdate");
            editor.remove("reservationsListLastUpdate");
            editor.remove("displayName");
            editor.remove("profilePic");
            editor.remove("defaultLib");
            editor.remove("loginTempLibCardno");
            editor.remove("checkoutLastUpdate");
            editor.remove("accountLastUpdate");

            editor.remove("message");
            editor.remove("notificationCount");
            editor.remove("notificationOverdue");
            editor.remove("notificationItemReserve");
            editor.remove("notificationPickup");
            editor.remove("notificationDueDate");
            editor.remove("notificationDay");
            editor.remove("notificationLastUpdate");
            FileHelper fileHelper = new FileHelper();

            // Each assignment below overwrites result, so the returned value reflects only the
            // search-history removal, or false if any step threw.
            result = editor.commit();

            result = fileHelper.removeCache(activity, activity.getString(R.string.app_usr_lib_no));
            result = fileHelper.removeCache(activity, activity.getString(R.string.app_usr_pw));
            result = fileHelper.removeCache(activity, activity.getString(R.string.summaryCacheFilename));
            result = fileHelper.removeCache(activity, activity.getString(R.string.reservationsListCacheFilename));
            result = fileHelper.removeCache(activity, activity.getString(R.string.checkoutCacheFilename));
            result = fileHelper.removeCache(activity, activity.getString(R.string.accountCacheFilename));
            result = fileHelper.removeCache(activity, activity.getString(R.string.notificationMessageCacheFilename));
            result = fileHelper.removeCache(activity, activity.getString(R.string.searchHistoryCacheFilename));

        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Acts only when the in-memory card number is empty. It clears the back stack, reloads the
     * navigation menu and the home screen, and resets the host's target tag and the top bar title.
     * fa must be a SlidingActivity whose toppane holds a TopBarFragment, or the casts throw.
     */
    public void redirectToHomeForGuestOrTimeout(FragmentActivity fa) {
        final HkplMobileGlob hkplMobileGlob = (HkplMobileGlob) fa.getApplicationContext();
        boolean redirectToHome = hkplMobileGlob.mUserAccount.getmLibCardNo().equals("");
        if (redirectToHome) {
            FragmentManager fragmentManager = fa.getSupportFragmentManager();
            FragmentHelper fragmentHelper = new FragmentHelper();
            fragmentHelper.removeAllBackStack(fragmentManager);
            fragmentManager.beginTransaction().replace(R.id.leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG").commit();
            fragmentManager.beginTransaction().replace(R.id.rightpane, new HomeFragment(), "HOME_TAG").commit();
            ((SlidingActivity) fa).targetTag = "HOME_TAG";
            // Clears the global flag so the overdue-items message is not shown on this home
            // screen.
            hkplMobileGlob.showOverdueItemsMessage = false;
            ((TopBarFragment) fa.getSupportFragmentManager().findFragmentById(R.id.toppane)).changeTitle(fa.getString(R.string.home_title));
        }
    }

    /**
     * Compares the in-memory card number with the one cached on the device. An empty in-memory
     * number gives GUEST_MODE, a different one gives NON_SAVE_MODE and a matching one gives
     * SAVE_MODE.
     */
    public static int getLoginStatus(Activity activity) {
        final HkplMobileGlob hkplMobileGlob = (HkplMobileGlob) activity.getApplicationContext();
        FileHelper fileHelper = new FileHelper();
        String newUsernameStr = hkplMobileGlob.mUserAccount.getmLibCardNo();
        String lastUsernameStr = fileHelper.readCache(activity, activity.getString(R.string.app_usr_lib_no));
        if (newUsernameStr.equals("")) {
            return GUEST_MODE;
        } else if (!newUsernameStr.equals(lastUsernameStr)) {
            return NON_SAVE_MODE;
        } else if (newUsernameStr.equals(lastUsernameStr)) {
            return SAVE_MODE;
        }
        return GUEST_MODE;
    }
}
