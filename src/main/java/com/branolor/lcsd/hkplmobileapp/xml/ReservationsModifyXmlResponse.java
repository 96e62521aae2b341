/*
 * Holds the seven decoded fields of a modify-reservation reply. Each is "" when
 * ReservationsModifyXmlParser finds no matching tag, and successInd and notes stay plain strings
 * that callers compare themselves.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

public class ReservationsModifyXmlResponse implements XmlResponse  {
    String error;
    String refNo;
    String itemBibId;
    String selectedPickUpLib;
    String selectedExpiryDate;
    String successInd;
    String notes;

    /**
     * All parameters are Strings, so swapping two in a call still compiles.
     * ReservationsModifyXmlParser passes them in this declared order.
     */
    public ReservationsModifyXmlResponse(String error, String refNo, String itemBibId, String selectedPickUpLib, String selectedExpiryDate, String successInd, String notes) {
        this.error = error;
        this.refNo = refNo;
        this.itemBibId = itemBibId;
        this.selectedPickUpLib = selectedPickUpLib;
        this.selectedExpiryDate = selectedExpiryDate;
        this.successInd = successInd;
        this.notes = notes;
    }

    public String getError() {
        return error;
    }

    public String getRefNo() {
        return refNo;
    }

    public String getitemBibId() {
        return itemBibId;
    }

    public String getSelectedPickUpLib() {
        return selectedPickUpLib;
    }

    public String getSelectedExpiryDate() {
        return selectedExpiryDate;
    }

    public String getSuccessInd() {
        return successInd;
    }

    public String getNotes() {
        return notes;
    }
}
