/*
 * Holds one reservation as eleven strings, including its dates, queue place and the modify and
 * cancel flags. It has a getter for each field and no setters. The fields are package-private, so
 * other classes in this package can still change them.
 */
package com.branolor.lcsd.hkplmobileapp.common;

public class ReservationsListItem {
    String name;
    String bib;
    String units;
    String reservedDate;
    String expiryDate;
    String pickupLibraryId;
    String statusCode;
    String queuePlace;
    /**
     * These flags are strings, so callers compare their text rather than test a boolean.
     */
    String canModify;
    String canCancel;
    String ActivateMode;

    /**
     * All eleven parameters are Strings, so passing them out of order still compiles. Callers must
     * follow this exact sequence, with ActivateMode last.
     */
    public ReservationsListItem(String name, String bib, String units, String reservedDate,
                                String expiryDate, String pickupLibraryId, String statusCode,
                                String queuePlace, String canModify, String canCancel, String ActivateMode) {
        this.name = name;
        this.bib = bib;
        this.units = units;
        this.reservedDate = reservedDate;
        this.expiryDate = expiryDate;
        this.pickupLibraryId = pickupLibraryId;
        this.statusCode = statusCode;
        this.queuePlace = queuePlace;
        this.canModify = canModify;
        this.canCancel = canCancel;
        this.ActivateMode = ActivateMode;

    }

    public String getActivateMode() {
        return ActivateMode;
    }

    public String getName() {
        return name;
    }

    public String getBib() {
        return bib;
    }

    public String getUnits() {
        return units;
    }

    public String getReservedDate() {
        return reservedDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getPickupLibraryId() {
        return pickupLibraryId;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getQueuePlace() {
        return queuePlace;
    }

    public String getCanModify() {
        return canModify;
    }

    public String getCanCancel() {
        return canCancel;
    }

}
