package com.branolor.lcsd.hkplmobileapp.common;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageHelper {
    /**
     * "en" selects English, "zh_CN" Simplified Chinese and any other value Traditional Chinese. This also changes
     * the JVM default locale.
     */
    public void switchLanguage(Resources res, String lan) {
        Configuration config = new Configuration(res.getConfiguration());
        Locale locale;
        locale = lan.equals("en") ? Locale.ENGLISH : lan.equals("zh_CN") ? Locale.SIMPLIFIED_CHINESE : Locale.TRADITIONAL_CHINESE;
        config.setLocale(locale);
        Locale.setDefault(locale);
        config.locale = locale;
        res.updateConfiguration(config, null);
    }

}
