/*
 * Holds one transaction-history row as nine text values that code writes through the setters and
 * screens read through the getters; nothing is checked or converted, so a date or a count stays
 * exactly as the service sent it.
 */
package com.branolor.lcsd.hkplmobileapp.common;

/**
 * One row of the transaction history. The parser fills it through the setters; values it does
 * not send stay "".
 */
public class TransactionHistory {
    /**
     * Kept as text, so any date format or ordering is left to the code that reads it.
     */
    String dateTime = "";
    String bibId = "";
    String title = "";
    String type = "";
    String itemBarcode = "";
    String referenceNumber = "";
    String location = "";
    String channel = "";
    /**
     * A count held as text, so callers must parse it themselves; "" means no value was set, and
     * parsing it as a number would fail.
     */
    String renewalCount = "";

    public TransactionHistory() {
    }

    public String getDateTime() {
        return dateTime;
    }

    /**
     * Every setter stores its argument as given, so passing null replaces the "" default and the
     * matching getter then returns null.
     */
    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getBibId() {
        return bibId;
    }

    public void setBibId(String bibId) {
        this.bibId = bibId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getItemBarcode() {
        return itemBarcode;
    }

    public void setItemBarcode(String itemBarcode) {
        this.itemBarcode = itemBarcode;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getRenewalCount() {
        return renewalCount;
    }

    public void setRenewalCount(String renewalCount) {
        this.renewalCount = renewalCount;
    }
}
