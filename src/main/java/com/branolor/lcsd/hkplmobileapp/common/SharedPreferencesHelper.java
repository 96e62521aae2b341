/*
 * Holds the shared-preference key names and language codes the app uses, plus two small helpers.
 * The language constants are static, but the preference and notification keys are instance fields,
 * so callers need an instance to read them. getVersionName reads the installed package's version
 * name from the package manager. getLanguageCode turns a locale string into the short code that
 * the per-language dialog keys use as a suffix.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class SharedPreferencesHelper {

	// default language
	public final static String DEFAULT_LANG = "zh_TW";

	// language
	public final static String LANG_EN = "en";
	public final static String LANG_TC = "zh_TW";
	public final static String LANG_SC = "zh_CN";

	/**
	 * A plain "zh" is not matched by getLanguageCode, so it falls into the default branch and maps
	 * to "tc" like zh_TW.
	 */
	public final static String LANG_TC_alt = "zh";

	public String getVersionName(Context context) {

		try {
			// Looks up this app's own package with flags 0, so no extra package detail is
			// requested.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			Log.d("debug version", pInfo.versionName);
			return pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package gives an empty string instead of an exception, so callers must
			// treat "" as an unknown version.
			return "";
		}
	}

	/**
	 * Only "en" and "zh_CN" match exactly; every other value, including "zh_TW", "zh" and unknown
	 * locales, returns "tc". A null argument throws NullPointerException because equals is called
	 * on it.
	 */
	public String getLanguageCode(String langStr) {
		if (langStr.equals(LANG_EN))
			return "en";
		else if (langStr.equals(LANG_SC))
			return "sc";
		else
			return "tc";
	}


	/* Shared Preferences */
	public final String SP_Name = "app";
	public final String SP_LANG = "lang";

	public final String START_CHECK_DISCLAIMER = "startCheckDisclaimer";

	public final String FIRST_TIME_START_APP = "firstTimeStartApp";

	public final String LCSD_MAC_ADDRESS = "lcsdMacAddress";

	public final String SP_SUMMARY_LAST_UPDATE = "summaryLastUpdate";
	public final String SP_RESERVATIONS_LIST_LAST_UPDATE = "reservationsListLastUpdate";
	public final String SP_ACC_DISPLAY_NAME = "displayName";
	public final String SP_ACC_PROFILE_PIC = "profilePic";
	public final String SP_ACC_DEFAULT_LIB = "defaultLib";

	public final String LOGIN_TEMP_LIB_CARD_NO = "loginTempLibCardno";

	public final String SP_CHKOUT_LAST_UPDATE = "checkoutLastUpdate";
	public final String SP_ACCOUNT_LAST_UPDATE = "accountLastUpdate";


	/* Notification */
	public final String NOTIFICATION_EXTRA_MESSAGE = "message";

	public final String NOTIFICATION_PROPERTY_OLD_REG_ID = "old_registration_id";
	public final String NOTIFICATION_PROPERTY_REG_ID = "registration_id";
	public final String NOTIFICATION_PROPERTY_APP_VERSION = "appVersion";
	public final String NOTIFICATION_COUNT = "notificationCount";
	public final String NOTIFICATION_LIB_NEWS_NOTF_COUNT = "libNewsNotificationCount";

	public final String NOTIFICATION_OVERDUE_SETTING = "notificationOverdue";
	public final String NOTIFICATION_ITEM_RESERVE_SETTING = "notificationItemReserve";
	public final String NOTIFICATION_PICKUP_SETTING = "notificationPickup";
	public final String NOTIFICATION_DUE_DATE_SETTING = "notificationDueDate";
	public final String NOTIFICATION_DAY_SETTING = "notificationDay";
	public final String NOTIFICATION_LIBRARY_NEWS_SETTING = "notificationLibraryNews";

	public final String NOTIFICATION_LAST_UPDATE = "notificationLastUpdate";
	public final String LIB_NEWS_NOTF_CONTENT_LAST_UPDATE = "libNewsNotificationContentLastUpdate";


	/* Update date */
	public final String NEWS_LAST_UPDATE_DATE = "mNewsLastUpdateDate";	
	public final String LIB_INFO_LAST_UPDATE_TIME = "libInfoLastUpdateDate";	
	public final String TERMS_AND_CONDITIONS_LAST_UPDATE_DATE = "termsAndConditio0lastUpdateDate";	
	public final String LIB_MAP_LAST_UPDATE_DATE = "libMapLastUpdateDate";
	public final String CURRENT_ANDROID_VERSION = "currentAndroidVersion";
	public final String LIB_NEWS_NOTF_LAST_UPDATE_DATE = "mLibNewsNotfLastUpdateDate";	

	public final String NEWS_PROMOTIONS = "newsAndPromotions";
	public final String TERMS_CONDITIONS = "termsAndConditions";

	/* Disclaimer & Policy Dialogue */
    public final String DISCLAIMER_DIALOG = "disclaimer_Dialog_%s";
    public final String POLICY_DIALOG = "policy_Dialog_%s";

    /**
     * The fixed per-language keys below must stay identical to the formatted pattern above, or the
     * two ways of building a key would point at different entries.
     */
    public final String DISCLAIMER_DIALOG_EN = "disclaimer_Dialog_en";	
	public final String POLICY_DIALOG_EN = "policy_Dialog_en";	
    public final String DISCLAIMER_DIALOG_TC = "disclaimer_Dialog_tc";
    public final String POLICY_DIALOG_TC = "policy_Dialog_tc";
    public final String DISCLAIMER_DIALOG_SC = "disclaimer_Dialog_sc";
    public final String POLICY_DIALOG_SC = "policy_Dialog_sc";

	public final String DEVICE_PKEY = "devicePkey";
	/* Font Size */
	public final String FONT_SIZE = "userFontSize";	
	public final String FONT_SIZE_DIFF = "fontSizeDiff";	

	public final String RECEIVED_PUSH_NOTIFICATION_COUNT = "receivedPushNotificationCount";
	public final String RECEIVED_PUSH_LIB_NEWS_NOTIFICATION_COUNT = "receivedPushLibNewsNotificationCount";
	public final String IS_FIRST_RUN = "isFirstRun";


}
