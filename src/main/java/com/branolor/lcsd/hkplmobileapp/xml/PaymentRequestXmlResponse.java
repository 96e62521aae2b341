/*
 * Carries the five decoded fields of a payment reply. PaymentStatusXmlParser passes "" for any
 * field whose tag the reply omits.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

public class PaymentRequestXmlResponse implements XmlResponse {
    String error;
    String redirecturl;
    String resultcode;
    String resultdesc;
    String txID;

    /**
     * The argument order differs from the field order: redirecturl comes last, after txID, so
     * callers must match this order rather than the field layout.
     */
    public PaymentRequestXmlResponse(String error, String resultcode, String resultdesc, String txID, String redirecturl) {
        this.error = error;
        this.redirecturl = redirecturl;
        this.resultcode = resultcode;
        this.resultdesc = resultdesc;
        this.txID = txID;
    }

    public String getError() {
        return error;
    }

    public String getResultcode() {
        return resultcode;
    }

    public String getResultdesc() {
        return resultdesc;
    }

    public String getTxID() {
        return txID;
    }

    public String getRedirecturl() {
        return redirecturl;
    }
}
