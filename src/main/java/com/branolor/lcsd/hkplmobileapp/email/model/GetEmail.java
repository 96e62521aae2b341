/*
 * Simple XML model of the reminder setting response; unknown elements are ignored and every field
 * is optional, so any absent element leaves its field null.
 */
package com.branolor.lcsd.hkplmobileapp.email.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="dueDateReminderSetting",strict = false)
public class GetEmail {
    @Element(name = "maEmailDueDateReminder",required = false)
    public String maEmailDueDateReminder;

    @Element(name = "chamoPrimaryAddressEmail",required = false)
    public String chamoPrimaryAddressEmail ;


    @Element(name = "chamoCommunicationPreference",required = false)
    public String chamoCommunicationPreference;

    @Element(name = "error",required = false)
    public String error;
}
