/*
 * Shared constants: three status strings, integer codes 0 to 5 (DialogHelper passes UPDATE_EMAIL
 * to EmailNTFragment.updateUI), a preference key name and three mode codes.
 */
package com.branolor.lcsd.hkplmobileapp.config;

public class Constants {

    public static final String ENABLE = "ENABLE";
    public static final String DISABLE_APP_ONLY = "DISABLE_APP_ONLY";
    public static final String DISABLE_APP_AND_LIB = "DISABLE_APP_AND_LIB";

    /**
     * Values 0 to 2 repeat in the mode codes below, so an int alone does not tell which group it
     * belongs to.
     */
    public static final int NOT_AUTO_LOGIN = 0;
    public static final int REMINDER   = 1;
    public static final int TERMS = 2;
    public static final int OPT_ON = 3;
    public static final int OPT_OFF = 4;
    public static final int UPDATE_EMAIL = 5;

    public static final String keyIsOptOn = "isOptOn";

    public static final int GUEST_MODE = 0;
    public static final int NON_SAVE_MODE = 1;
    public static final int SAVE_MODE = 2;
}
