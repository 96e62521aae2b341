/*
 * Builds the Intents that open help screens. getMainItemAction maps a row of the main help list
 * either to HelpSubActivity, carrying a sub-list and a section number, or to HelpDetailsActivity,
 * carrying a page URL. The section number it stores under SUB_LIST_POS_KEY (0, 3, 4, 5 or 6) is
 * the main_pos that getSubItemAction later expects when it turns a sub-list row into a
 * HelpDetailsActivity Intent. Both methods build URLs from formatHelpDirectoryPath, whose root
 * depends on the language and on help_from_web, and pass data through the bundle keys declared
 * here.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.infosettings.HelpDetailsActivity;
import com.branolor.lcsd.hkplmobileapp.infosettings.HelpSubActivity;

public class HelpHelper{

    /**
     * Extra keys this class writes into each Intent; any screen that reads these extras has to
     * look them up with the same string values.
     */
    public static final String TITLE_KEY = "title";
    public static final String URL_KEY = "url";
    public static final String SUB_LIST_KEY = "array";
    public static final String SUB_LIST_POS_KEY = "pos";
    /**
     * Set true only by cases 12 to 15 of getMainItemAction, whose URLs point at pages on the help
     * site or at a linked service; every other case, and every sub-item, leaves it false or
     * absent.
     */
    public static final String NETWORK_CHECK = "networkCheck";

    /**
     * Both web roots lie under the help_site_url setting and end in a slash because page file
     * names are appended directly, e.g. WEB_URL_en + "viewCheckout.html".
     */
    public static final String WEB_URL_en = "misc/mobile-app/android-help-en/";
    public static final String WEB_URL_tc = "misc/mobile-app/android-help-tc/";
    public static final String WEB_URL = "http://203.0.113.10/help_html/Android/";

    /**
     * Chooses between remote help pages and pages bundled under android_asset, both in
     * formatHelpDirectoryPath and in getSubItemAction; the two uses must agree, because the
     * directory and the list of file names are picked by the same flag.
     */
    private static boolean help_from_web = true;
    public HelpHelper() {
    }

    /**
     * Returns the help directory with a trailing slash, so a file name can be appended directly.
     * With the web flag set and languageKey "en", the result is help_site_url +
     * "misc/mobile-app/android-help-en/". Any other value, such as "zh_CN", falls to the
     * Traditional Chinese directory. languageKey must not be null, since equals is called on it.
     */
    private static String formatHelpDirectoryPath(Context context, String languageKey){
        SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper();
        String path;
        if(help_from_web)
            path = context.getString(R.string.help_site_url) + (languageKey.equals("en") ? WEB_URL_en : WEB_URL_tc);
        else
            path = languageKey.equals("en") ? "file:///android_asset/help_html/phone/en/" : "file:///android_asset/help_html/phone/tc/";

        return path;
    }

    /**
     * pos indexes help_main_list, which supplies the title for every case, so that array needs at
     * least pos + 1 entries. lang must be non-null because formatHelpDirectoryPath dereferences it
     * before the switch runs. A pos outside 0 to 15 matches no case, and the blank Intent created
     * at the top is returned with no component and no extras.
     */
    public static Intent getMainItemAction(Context context, int pos, String lang) {
        Intent nextPage = new Intent();
        Bundle bundle = new Bundle();
        SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper();
        String languageKey; languageKey = lang;
        Resources res = context.getResources();
        String s[] = res.getStringArray(R.array.help_main_list);
        String w = formatHelpDirectoryPath(context, languageKey);

        // Each case replaces the blank Intent with one aimed at the right activity, then fills the
        // single Bundle made for this call.
        switch(pos) {
            case 0: // Account
                nextPage = new Intent(context, HelpSubActivity.class);
                // This section number is the main_pos that getSubItemAction maps to help_acc_list
                // and the account file-name arrays.
                bundle.putInt(SUB_LIST_POS_KEY, 0);
                bundle.putStringArray(SUB_LIST_KEY, res.getStringArray(R.array.help_acc_list));
                bundle.putBoolean(NETWORK_CHECK, false);
                bundle.putString(TITLE_KEY, s[0]);
                nextPage.putExtras(bundle);
                break;
            case 1: // Notification settings
                nextPage = new Intent(context, HelpDetailsActivity.class);
                bundle.putString(TITLE_KEY, s[pos]);
                // English pages use the plain file name and all other languages use a _tc suffix,
                // inside the directory already chosen by language. For example, "zh_CN" gives w +
                // "notificationSettings_tc.html", where w is the Traditional Chinese directory.
                if ("en".equals(languageKey)) {
                    bundle.putString(URL_KEY, w + "notificationSettings.html");
                } else {
                    bundle.putString(URL_KEY, w + "notificationSettings_tc.html");
                }

                bundle.putBoolean(NETWORK_CHECK, false);
                nextPage.putExtras(bundle);
                break;
            case 2: // Notification settings, auto login disabled
                nextPage = new Intent(context, HelpDetailsActivity.class);
                bundle.putString(TITLE_KEY, s[pos]);
                if ("en".equals(languageKey)) {
                    bundle.putString(URL_KEY, w + "notificationSettingsAutoLoginDisabled.html");
                } else {
                    bundle.putString(URL_KEY, w + "notificationSettingsAutoLoginDisabled_tc.html");
                }

                bundle.putBoolean(NETWORK_CHECK, false);
                nextPage.putExtras(bundle);
                break;
            case 3: // Email Alert
                nextPage = new Intent(context, HelpDetailsActivity.class);
                bundle.putString(TITLE_KEY, s[pos]);
                // The string resource supplies the whole link, so the language and the help
                // directory play no part in this case or in case 4.
                bundle.putString(URL_KEY, context.getString(R.string.email_alert_auto_login_enabled_link));
                bundle.putBoolean(NETWORK_CHECK, false);
                nextPage.putExtras(bundle);
                break;
            case 4: // Email Alert auto login disabled
                nextPage = new Intent(context, HelpDetailsActivity.class);
                bundle.putString(TITLE_KEY, s[pos]);
                bundle.putString(URL_KEY, context.getString(R.string.email_alert_auto_login_disabled_link));
                bundle.putBoolean(NETWORK_CHECK, false);
                nextPage.putExtras(bundle);
                break;
            case 5: // View checkout
                nextPage = new Intent(context, HelpDetailsActivity.class);
                bundle.putString(TITLE_KEY, s[pos]);
                if ("en".equals(languageKey)) {
                     bundle.putString(URL_KEY, w + "viewCheckout.html");
                } else {
                    bundle.putString(URL_KEY, w + "viewCheckout_tc.html");
                }

                bundle.putBoolean(NETWORK_CHECK, false);
                nextPage.putExtras(bundle);
                break;
            case 6: // Search
                nextPage = new Intent(context, HelpSubActivity.class);
                // This value is the section number getSubItemAction switches on, not this row's
                // position. Rows 6 to 9 map to sections 3 to 6, and a row added or reordered here
                // has to keep that mapping in step.
                bundle.putInt(SUB_LIST_POS_KEY, 3);
                bundle.putStringArray(SUB_LIST_KEY, res.getStringArray(R.array.help_search_list));
                bundle.putBoolean(NETWORK_CHECK, false);
                bundle.putString(TITLE_KEY, s[pos]);
                nextPage.putExtras(bundle);
                break;
            case 7: // Reservation
                nextPage = new Intent(context, HelpSubActivity.class);
                bundle.putInt(SUB_LIST_POS_KEY, 4);
                bundle.putStringArray(SUB_LIST_KEY, res.getStringArray(R.array.help_reservation_list));
                bundle.putBoolean(NETWORK_CHECK, false);
                bundle.putString(TITLE_KEY, s[pos]);
                nextPage.putExtras(bundle);
                break;
            case 8: // Libraries
                nextPage = new Intent(context, HelpSubActivity.class);
                bundle.putInt(SUB_LIST_POS_KEY, 5);
                bundle.putStringArray(SUB_LIST_KEY, res.getStringArray(R.array.help_libraries_list));
                bundle.putBoolean(NETWORK_CHECK, false);
                bundle.putString(TITLE_KEY, s[pos]);
                nextPage.putExtras(bundle);
                break;
            case 9: // MyLists
                nextPage = new Intent(context, HelpSubActivity.class);
                bundle.putInt(SUB_LIST_POS_KEY, 6);
                bundle.putStringArray(SUB_LIST_KEY, res.getStringArray(R.array.help_mylist_list));
                bundle.putBoolean(NETWORK_CHECK, false);
                bundle.putString(TITLE_KEY, s[pos]);
                nextPage.putExtras(bundle);
                break;
            case 10: // Collection Highlights
                nextPage = new Intent(context, HelpDetailsActivity.class);
                bundle.putString(TITLE_KEY, s[pos]);
                if ("en".equals(languageKey)) {
                    bundle.putString(URL_KEY, w + "collectionHighlight.html");
                } else {
                    bundle.putString(URL_KEY, w + "collectionHighlight_tc.html");
                }
                bundle.putBoolean(NETWORK_CHECK, false);
                nextPage.putExtras(bundle);
                break;
            case 11: // Book List
                nextPage = new Intent(context, HelpDetailsActivity.class);
                bundle.putString(TITLE_KEY, s[pos]);
                if ("en".equals(languageKey)) {
                    bundle.putString(URL_KEY, w + "collectionHighlight_booklist.html");
                } else {
                    bundle.putString(URL_KEY, w + "collectionHighlight_booklist_tc.html");
                }
                bundle.putBoolean(NETWORK_CHECK, false);
                nextPage.putExtras(bundle);
                break;
            case 12: // Password / PIN
                nextPage = new Intent(context, HelpDetailsActivity.class);
                bundle.putString(TITLE_KEY, s[pos]);
                if ("en".equals(languageKey)) {
                    // These pages sit under the site's mobile section rather than the help
                    // directory, so help_site_url is joined with a full path and w is not used.
                    bundle.putString(URL_KEY, context.getString(R.string.help_site_url) + "mobile/en/about-us/services/lending/password-pin.html");
                } else {
                    bundle.putString(URL_KEY, context.getString(R.string.help_site_url) + "mobile/tc/about-us/services/lending/password-pin.html");
                }
                bundle.putBoolean(NETWORK_CHECK, true);
                nextPage.putExtras(bundle);
                break;
            case 13: // Troubleshooting
                nextPage = new Intent(context, HelpDetailsActivity.class);
                bundle.putString(TITLE_KEY, s[pos]);
                if ("en".equals(languageKey)) {
                    bundle.putString(URL_KEY, context.getString(R.string.help_site_url) + "mobile/en/about-us/services/mobile-app/android-troubleshooting.html");
                } else {
                    bundle.putString(URL_KEY, context.getString(R.string.help_site_url) + "mobile/tc/about-us/services/mobile-app/android-troubleshooting.html");
                }
                bundle.putBoolean(NETWORK_CHECK, true);
                nextPage.putExtras(bundle);
                break;
            case 14: // Mobile payment
                nextPage = new Intent(context, HelpDetailsActivity.class);
                bundle.putString(TITLE_KEY, s[pos]);
                bundle.putString(URL_KEY, context.getString(R.string.mobile_payment_service_link));
                bundle.putBoolean(NETWORK_CHECK, true);
                nextPage.putExtras(bundle);
                break;
            case 15: // Mobile App
                nextPage = new Intent(context, HelpDetailsActivity.class);
                bundle.putString(TITLE_KEY, s[pos]);
                if ("en".equals(languageKey)) {
                    bundle.putString(URL_KEY, context.getString(R.string.help_site_url) + "mobile/en/about-us/services/mobileapp.html");
                } else {
                    bundle.putString(URL_KEY, context.getString(R.string.help_site_url) + "mobile/tc/about-us/services/mobileapp.html");
                }
                bundle.putBoolean(NETWORK_CHECK, true);
                nextPage.putExtras(bundle);
                break;
        }
        // Returns the blank Intent when pos matched no case.
        return nextPage;
    }
    /**
     * main_pos must be a section number written by getMainItemAction (0, 3, 4, 5 or 6) and sub_pos
     * a row of that section's list. For any other main_pos, the result targets HelpDetailsActivity
     * but carries no title or URL. Unlike getMainItemAction, this method never writes
     * NETWORK_CHECK.
     */
    public static Intent getSubItemAction(int main_pos, Context context, int sub_pos, String lang) {
        Intent nextPage = new Intent();
        Bundle bundle = new Bundle();
        Resources res = context.getResources();
        String languageKey; languageKey = lang;
        String in1[] = {}, in2[] = {};
        String s[] = {};
        String w = formatHelpDirectoryPath(context, languageKey);
        // The Intent is created before the switch so that the default branch still returns a
        // HelpDetailsActivity Intent.
        nextPage = new Intent(context, HelpDetailsActivity.class);
        switch(main_pos) {
            case 0:
                s =  res.getStringArray(R.array.help_acc_list);
                in1 = res.getStringArray(R.array.account);
                in2 = res.getStringArray(R.array.account_web);
                break;
            case 3:
                s =  res.getStringArray(R.array.help_search_list);
                in1 = res.getStringArray(R.array.search);
                in2 = res.getStringArray(R.array.search_web);
                break;
            case 4:
                s =  res.getStringArray(R.array.help_reservation_list);
                in1 = res.getStringArray(R.array.reservation);
                in2 = res.getStringArray(R.array.reservation_web);
                break;
            case 5:
                s =  res.getStringArray(R.array.help_libraries_list);
                in1 = res.getStringArray(R.array.libraries);
                in2 = res.getStringArray(R.array.libraries_web);
                break;
            case 6:
                s =  res.getStringArray(R.array.help_mylist_list);
                in1 = res.getStringArray(R.array.mylist);
                in2 = res.getStringArray(R.array.mylist_web);
                break;
            default:
                return nextPage;
        }
        // The title list and both file-name arrays are read with the same sub_pos, so for each
        // section they must be parallel and at least as long as the title list. For example,
        // main_pos 3 with sub_pos 1 gives the title help_search_list[1] and the URL w +
        // search_web[1] when help is loaded from the web.
        bundle.putString(TITLE_KEY, s[sub_pos]);
        // The file-name array has to match the directory built from the same flag: the *_web
        // arrays for the remote root and the plain arrays for the asset root.
        if(help_from_web)
            bundle.putString(URL_KEY, w + in2[sub_pos]);
        else {
                bundle.putString(URL_KEY, w + in1[sub_pos]);
        }

        nextPage.putExtras(bundle);
        return nextPage;
    }
}
