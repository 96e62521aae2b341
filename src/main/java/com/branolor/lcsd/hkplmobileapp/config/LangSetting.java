/*
 * Holds language settings as string constants: a key name, three locale codes, two
 * content-description key names, and paired Traditional Chinese and English labels used as
 * accessibility text. Callers pick the _TC or _EN member of a pair themselves; nothing here
 * selects by language.
 */
package com.branolor.lcsd.hkplmobileapp.config;

public class LangSetting {
	/**
	 * The value equals the constant's own name, like the other key constants here.
	 */
	public static final String CURRENT_LANG = "CURRENT_LANG";
    /**
     * Codes use underscore form (zh_TW, zh_CN), the same shape as java.util.Locale.toString()
     * output, not hyphenated language tags.
     */
    public static final String LANG_TC = "zh_TW";
    public static final String LANG_EN = "en";
    public static final String LANG_CN = "zh_CN";

    /**
     * These are key names, not display text; they hold the literal strings contentDescTc and
     * contentDescEn.
     */
    public static final String CONTENT_DECS_TC = "contentDescTc";
    public static final String CONTENT_DECS_EN = "contentDescEn";

    /**
     * Each label comes as a _TC and _EN pair with the same stem; there is no _CN variant, so
     * adding a label means adding both members.
     */
    public static final String ACCESS_RELOAD_TC = "重新加載";
    public static final String ACCESS_RELOAD_EN = "reload";
    public static final String ACCESS_MENU_TC = "目錄";
    public static final String ACCESS_MENU_EN = "menu";
    public static final String ACCESS_SEARCH_TC = "搜索";
    public static final String ACCESS_SEARCH_EN = "search";
    public static final String ACCESS_ACCOUNT_TC = "帳戶";
    public static final String ACCESS_ACCOUNT_EN = "account";
    public static final String ACCESS_APP_NAME_TC = "我的圖書館";
    public static final String ACCESS_APP_NAME_EN = "My Library";
    public static final String ACCESS_INFO_TC = "更多資料";
    public static final String ACCESS_INFO_EN = "more information";
    public static final String ACCESS_BACK_TC = "返回";
    public static final String ACCESS_BACK_EN = "back";
    public static final String ACCESS_CLOSE_TC = "關閉";
    public static final String ACCESS_CLOSE_EN = "close";
    public static final String ACCESS_SAVE_TC = "儲存";
    public static final String ACCESS_SAVE_EN = "save";
    public static final String ACCESS_DAIL_TC = "呼叫";
    public static final String ACCESS_DAIL_EN = "dail";
    public static final String ACCESS_CHECK_TC = "選擇";
    public static final String ACCESS_CHECK_EN = "check";
    public static final String ACCESS_UNCHECK_TC = "取消選擇";
    public static final String ACCESS_UNCHECK_EN = "uncheck";
    public static final String ACCESS_COLLAPSE_LIST_TC = "收回列表";
    public static final String ACCESS_COLLAPSE_LIST_EN = "collapse list";
    public static final String ACCESS_EXPEND_LIST_TC = "展開列表";
    public static final String ACCESS_EXPEND_LIST_EN = "expand list";
    /**
     * From here on the pairs name calendar navigation: month, year and day, each forward and back.
     */
    public static final String ACCESS_GO_TOP_TC = "返回頂部";
    public static final String ACCESS_GO_TOP_EN = "go to top";
    public static final String ACCESS_CALENDAR_TC = "日曆";
    public static final String ACCESS_CALENDAR_EN = "calendar";
    public static final String ACCESS_NEXT_MONTH_TC = "下個月";
    public static final String ACCESS_NEXT_MONTH_EN = "next month";
    public static final String ACCESS_LAST_MONTH_TC = "上個月";
    public static final String ACCESS_LAST_MONTH_EN = "last month";
    public static final String ACCESS_NEXT_YEAR_TC = "下一年";
    public static final String ACCESS_NEXT_YEAR_EN = "next year";
    public static final String ACCESS_LAST_YEAR_TC = "上一年";
    public static final String ACCESS_LAST_YEAR_EN = "last year";
    public static final String ACCESS_PREVIOUS_DAY_TC = "前一日";
    public static final String ACCESS_PREVIOUS_DAY_EN = "previous day";
    public static final String ACCESS_NEXT_DAY_TC = "后一日";
    public static final String ACCESS_NEXT_DAY_EN = "next day";

}
