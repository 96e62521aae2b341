package com.branolor.lcsd.hkplmobileapp.xml;

/**
 * Reply to saving the notification settings (member or guest). Success when the error text is
 * ""; otherwise it holds an error code such as e01.
 */
public class UpdateNotificationXmlResponse implements XmlResponse {
    String error;
    String result;

    public UpdateNotificationXmlResponse(String error, String result) {
        this.error = error;
        this.result = result;
    }

    public String getError() {
        return error;
    }
}
