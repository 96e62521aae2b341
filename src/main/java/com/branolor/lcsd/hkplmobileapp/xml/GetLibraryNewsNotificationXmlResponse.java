/*
 * Carries the error text, last-update value and notification list read by
 * GetLibraryNewsNotificationXmlParser; every field starts null and changes only through its
 * setter.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.LibraryNewsNotification;

import java.util.List;

public class GetLibraryNewsNotificationXmlResponse implements XmlResponse {

    String error;
    String libNewsNotfLastUpdateDate;
    List<LibraryNewsNotification> libNewsNotfList;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getLibNewsNotfLastUpdateDate() {
        return libNewsNotfLastUpdateDate;
    }

    public void setLibNewsNotfLastUpdateDate(String libNewsNotfLastUpdateDate) {
        this.libNewsNotfLastUpdateDate = libNewsNotfLastUpdateDate;
    }

    public List<LibraryNewsNotification> getLibNewsNotfList() {
        return libNewsNotfList;
    }

    /**
     * Stores the given list reference itself, so the getter hands back that same list and changes
     * to it are shared.
     */
    public void setLibNewsNotfList(List<LibraryNewsNotification> libNewsNotfList) {
        this.libNewsNotfList = libNewsNotfList;
    }
}
