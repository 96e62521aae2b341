/*
 * Holds the decoded error, refNo and notes from a cancel-reservation reply.
 * ReservationsCancelXmlParser passes "" for any tag the reply omits.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

public class ReservationsCancelXmlResponse implements XmlResponse {
    String error;
    String refNo;
    String notes;

    public ReservationsCancelXmlResponse(String error, String refNo, String notes) {
        this.error = error;
        this.refNo = refNo;
        this.notes = notes;
    }

    public String getError() {
        return error;
    }

    public String getRefNo() {
        return refNo;
    }

    public String getNotes() {
        return notes;
    }
}
