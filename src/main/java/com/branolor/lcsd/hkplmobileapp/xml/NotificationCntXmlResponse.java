/*
 * Holds the notification error text and the two count strings as parsed.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

public class NotificationCntXmlResponse implements XmlResponse {

    String error;
    String LibNotfCnt;
    String NotfCnt;

    public String getError() {
        return error;
    }

    public NotificationCntXmlResponse(String error, String libNotfCnt, String notfCnt) {
        this.error = error;
        // No this. is needed because the capitalised field and the lowercase parameter are
        // different names.
        LibNotfCnt = libNotfCnt;
        NotfCnt = notfCnt;
    }

    public String getLibNotfCnt() {
        return LibNotfCnt;
    }

    public String getNotfCnt() {
        return NotfCnt;
    }
}
