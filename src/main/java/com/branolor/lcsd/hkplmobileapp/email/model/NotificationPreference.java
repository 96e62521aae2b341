package com.branolor.lcsd.hkplmobileapp.email.model;

/**
 * notification preference
 */
public class NotificationPreference {
    public static final String COMMU_TYPE_EMAIL = "EMAIL";         // only receive email
    public static final String COMMU_TYPE_PAPER_MAIL = "PAPER_MAIL";         // only receive paper mail
    public static final String COMMU_TYPE_TEXT_MESSAGE = "TEXT_MESSAGE";    // only receive text message
    public static final String COMMU_TYPE_PAPTEXT_AND_EMAILER_MAIL = "PAPTEXT_AND_EMAILER_MAIL";  // receive both text and mail

}
