package com.branolor.lcsd.hkplmobileapp.xml;

/**
 * Reply to removing the push token on sign-out. Success when the error text is ""; otherwise
 * it holds an error code such as e01.
 */
public class RemoveApnTokenXmlResponse implements XmlResponse {
    String error;
    String result;

    public RemoveApnTokenXmlResponse(String error, String result) {
        this.error = error;
        this.result = result;
    }

    public String getError() {
        return error;
    }
}
