package com.branolor.lcsd.hkplmobileapp.xml;

/**
 * Reply to sending a suggestion. Success when the error text is "".
 */
public class SuggestionXmlResponse implements XmlResponse {
    String error;
    String result;

    public SuggestionXmlResponse(String error, String result) {
        this.error = error;
        this.result = result;
    }

    public String getError() {
        return error;
    }
}
