/*
 * Maps a navigation menu position, given as a group index and a child index, to the fragment to
 * show and, separately, to a tag string. getFragmentFromGroupAndPos builds a new fragment on each
 * call except for the email notification screen, whose single instance is cached in this helper;
 * getFragmentTagFromGroupAndPos returns one of the tag constants. Both methods fall back to the
 * home screen (a HomeFragment or HOME_TAG) for any pair they do not match, and the two mappings
 * are separate if chains, so a new menu entry needs a case in each.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.ColorTemplateFragment;
import com.branolor.lcsd.hkplmobileapp.FontSizeSettingsFragment;
import com.branolor.lcsd.hkplmobileapp.HomeFragment;
import com.branolor.lcsd.hkplmobileapp.LangSettingsFragment;
import com.branolor.lcsd.hkplmobileapp.catalog.AdvancedSearchMainFragment;
import com.branolor.lcsd.hkplmobileapp.catalog.BookDispenserSearchMainFragment;
import com.branolor.lcsd.hkplmobileapp.catalog.ListingMainFragment;
import com.branolor.lcsd.hkplmobileapp.catalog.SavedAdvancedSearchMainFragment;
import com.branolor.lcsd.hkplmobileapp.catalog.ScanSearchMainFragment;
import com.branolor.lcsd.hkplmobileapp.catalog.SearchMainFragment;
import com.branolor.lcsd.hkplmobileapp.email.EmailNTFragment;
import com.branolor.lcsd.hkplmobileapp.infosettings.AboutFragment;
import com.branolor.lcsd.hkplmobileapp.infosettings.HelpFragment;
import com.branolor.lcsd.hkplmobileapp.infosettings.ManageAccountFragment;
import com.branolor.lcsd.hkplmobileapp.infosettings.NotificationSettingsFragment;
import com.branolor.lcsd.hkplmobileapp.infosettings.SuggestionsFragment;
import com.branolor.lcsd.hkplmobileapp.libinfo.LibraryInfoMainFragment;
import com.branolor.lcsd.hkplmobileapp.libinfo.OtherRenewFragment;
import com.branolor.lcsd.hkplmobileapp.myaccount.AccountFragment;
import com.branolor.lcsd.hkplmobileapp.myaccount.CheckoutsMainFragment;
import com.branolor.lcsd.hkplmobileapp.myaccount.MyListMainFragment;
import com.branolor.lcsd.hkplmobileapp.myaccount.ReservationsMainFragment;
import com.branolor.lcsd.hkplmobileapp.myaccount.TransactionHistoryFragment;

public class NavigationHelper {
    /**
     * Group indices compared against groupPosition; they are instance fields rather than static,
     * so a NavigationHelper object is needed to use them. GENERAL has no branch in either method,
     * so group 0 always ends at the home defaults.
     */
    public final int GENERAL = 0;
    public final int MYACCOUNT = 1;
    public final int CATALOGUE = 2;
    public final int LIBINFO = 3;
    public final int INFOSETTINGS = 4;

    /**
     * Tag strings, each holding its own name as its value; getFragmentTagFromGroupAndPos returns a
     * subset of them.
     */
    public static final String COLOR_TEMPLATE_TAG = "COLOR_TEMPLATE_TAG";

    public static final String ACCOUNT_TAG = "ACCOUNT_TAG";
    public static final String CHECKOUT_TAG = "CHECKOUT_TAG";
    public static final String RESERVATION_TAG = "RESERVATION_TAG";
    public static final String MYLIST_TAG = "MYLIST_TAG";
    public static final String ADVANCED_SEARCH_TAG = "ADVANCED_SEARCH_TAG";
    public static final String LIBRARY_INFO_TAG = "LIBRARY_INFO_TAG";

    public static final String USER_BOOK_LIST_TAG = "USER_BOOK_LIST_TAG";
    public static final String TERMS_AND_CONDITIONS_TAG = "TERMS_AND_CONDITIONS_TAG";
    public static final String BOOK_DISPENSER_TAG = "BOOK_DISPENSER_TAG";
    public static final String CHANGE_PWD_TAG = "CHANGE_PWD_TAG";

    public static final String LOGOUT_TAG = "LOGOUT_TAG";

    public static final String NAVIGATION_MENU_TAG = "NAVIGATION_MENU_TAG";
    public static final String TOP_BAR_TAG = "TOP_BAR_TAG";

   public static final String HOME_TAG = "HOME_TAG";
   public static final String SEARCH_TAG = "SEARCH_TAG";
   public static final String MANAGE_ACCOUNT_TAG = "MANAGE_ACCOUNT_TAG";
   public static final String NOFITICATION_SETTINGS_TAG = "NOFITICATION_SETTINGS_TAG";
   public static final String EMAIL_NOTIFICATION_TAG = "EMAIL_NOTIFICATION_TAG";
    public static final String EMAIL_NOTIFICATION_TAG1 = "EMAIL_NOTIFICATION_TAG1";
   public static final String FONT_SIZE_SETTINGS_TAG = "FONT_SIZE_SETTINGS_TAG";
   public static final String LANG_SETTINGS_TAG = "LANG_SETTINGS_TAG";
   public static final String SUGGESTIONS_TAG = "SUGGESTIONS_TAG";
   public static final String ABOUT_TAG = "ABOUT_TAG";
   public static final String HELP_TAG = "HELP_TAG";
   public static final String SCANNER_TAG = "SCANNER_TAG";
   public static final String NEW_ADDITION_LIST_TAG = "NEW_ADDITION_LIST_TAG";
   public static final String NEW_ADDITION_BOOK_LIST_TAG = "NEW_ADDITION_BOOK_LIST_TAG";
   public static final String E_RESOURCE_TAG = "E_RESOURCE_TAG";
   public static final String OTHER_RENEW_METHOD = "OTHER_RENEW_METHOD";

   public static final String ONLINE_PATRON_REG_TAG = "ONLINE_PATRON_REG_TAG";
    public static final String SEARCH_RESULTS_LIST_TAG = "SEARCH_RESULTS_LIST_TAG";
    /**
     * Cached email notification fragment, created on the first request for INFOSETTINGS child 2
     * and returned again on every later request through this helper.
     */
    EmailNTFragment emailNTFragment;

    /**
     * Returns the fragment for a menu position by testing the group first and then the child
     * index; for example group CATALOGUE (2) with child 4 gives a new ScanSearchMainFragment.
     */
    public Fragment getFragmentFromGroupAndPos(int groupPosition, int childPosition, Activity activity) {
        if (groupPosition == MYACCOUNT) {
            if (childPosition == 0) {
                // Checkouts opened from the menu get the argument highlightOverdue=true.
                Bundle bundle = new Bundle();
                bundle.putBoolean("highlightOverdue", true);
                CheckoutsMainFragment fragment = new CheckoutsMainFragment();
                fragment.setArguments(bundle);
                return fragment;
            } else if (childPosition == 1) {
                return new ReservationsMainFragment();
            } else if (childPosition == 2) {
                return new AccountFragment();
            } else if (childPosition == 3) {
                return new MyListMainFragment();
            } else if (childPosition == 4) {
                return new TransactionHistoryFragment();
            }
        }
        else if (groupPosition == CATALOGUE) {
            if (childPosition == 0) {
                return new SearchMainFragment();
            } else if (childPosition == 1) {
                return new AdvancedSearchMainFragment();
            } else if (childPosition == 2) {
                return new SavedAdvancedSearchMainFragment();
            }
            else if (childPosition == 3) {
                return new BookDispenserSearchMainFragment();
            }
            else if (childPosition == 4) {
                return new ScanSearchMainFragment();
            }
        }
        else if (groupPosition == LIBINFO) {
            // Only children 0, 3 and 5 of this group have fragments; children such as 1, 2 or 4
            // fall through to the HomeFragment at the end.
            if (childPosition == 0) {
                return new LibraryInfoMainFragment();
            } else if (childPosition == 3) {
                return new ListingMainFragment();
            } else if (childPosition == 5) {
                return new OtherRenewFragment();
            }
        } else if (groupPosition == INFOSETTINGS) {
            if (childPosition == 0) {
                return new ManageAccountFragment();
            } else if (childPosition == 1) {
                return new NotificationSettingsFragment();
            } else if (childPosition == 2) {
                // Created once, so later menu selections reuse the same EmailNTFragment instead of
                // building a new one.
                if(emailNTFragment==null){
                    emailNTFragment=EmailNTFragment.newInstance();
                }
                return emailNTFragment;
            } else if (childPosition == 3) {
                return new FontSizeSettingsFragment();
            } else if (childPosition == 4) {
                return new LangSettingsFragment();
            } else if (childPosition == 5) {
                return new ColorTemplateFragment();
            } else if (childPosition == 6) {
                return new SuggestionsFragment();
            } else if (childPosition == 7) {
                return new AboutFragment();
            } else if (childPosition == 8) {
                return new HelpFragment();

            } else if (childPosition == 9) {
                    // Children 9 and 10 both lead to a HomeFragment; child 10 builds it through
                    // newInstance with "Y", child 9 with the plain constructor.
                    return new HomeFragment();
            } else if (childPosition == 10) {
                    return HomeFragment.newInstance("Y");
            }
        }
        // Default for GENERAL, unknown groups and any child index not matched above, e.g. group
        // MYACCOUNT child 7.
        return new HomeFragment();
    }

    /**
     * Returns the tag for a menu position through its own chain of checks, separate from
     * getFragmentFromGroupAndPos; CATALOGUE children 1 (advanced search) and 2 (saved advanced
     * search) both return ADVANCED_SEARCH_TAG.
     */
    public String getFragmentTagFromGroupAndPos(int groupPosition, int childPosition) {

        if (groupPosition == MYACCOUNT) {
            if (childPosition == 0) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("highlightOverdue", true);
                CheckoutsMainFragment fragment = new CheckoutsMainFragment();
                fragment.setArguments(bundle);
                return CHECKOUT_TAG;
            }
            else if (childPosition == 1) {
                return RESERVATION_TAG;
            } else if (childPosition == 2) {
                return ACCOUNT_TAG;
            } else if (childPosition == 3) {
                return MYLIST_TAG;
            }
        }
        else if (groupPosition == CATALOGUE) {
            if (childPosition == 0) {
                return NavigationHelper.SEARCH_TAG;
            } else if (childPosition == 1 ||childPosition == 2) {
                return ADVANCED_SEARCH_TAG;
            } else if (childPosition == 3) {
                return BOOK_DISPENSER_TAG;
            }
            else if (childPosition == 4) {
                return SCANNER_TAG;
            } else {
                return HOME_TAG;
            }
        }
        else if (groupPosition == LIBINFO) {
            // Only child 0 of LIBINFO has a tag; other children reach the HOME_TAG return at the
            // end.
            if (childPosition == 0) {
                return LIBRARY_INFO_TAG;
            }
        } else if (groupPosition == INFOSETTINGS) {
            // Children 0 to 10 each map to one tag, e.g. child 5 gives COLOR_TEMPLATE_TAG; a child
            // outside that range leaves the switch and reaches the final HOME_TAG return.
            switch (childPosition) {
                case 0: {
                    return MANAGE_ACCOUNT_TAG;
                }
                case 1: {
                    return NOFITICATION_SETTINGS_TAG;
                }
                case 2: {
                    return EMAIL_NOTIFICATION_TAG;
                }
                case 3: {
                    return FONT_SIZE_SETTINGS_TAG;
                }
                case 4: {
                    return LANG_SETTINGS_TAG;
                }
                case 5: {
                    return COLOR_TEMPLATE_TAG;
                }
                case 6: {
                    return SUGGESTIONS_TAG;
                }
                case 7: {
                    return ABOUT_TAG;
                }
                case 8: {
                    return HELP_TAG;
                }
                case 9: {
                    return CHANGE_PWD_TAG;
                }
                case 10: {
                    return LOGOUT_TAG;
                }
            }
        } else {
            // Groups other than MYACCOUNT, CATALOGUE, LIBINFO and INFOSETTINGS, including GENERAL
            // (0).
            return HOME_TAG;
        }
        // Reached when a matched group has no case for the child, e.g. MYACCOUNT child 7 or
        // INFOSETTINGS child 11.
        return HOME_TAG;
    }
}
