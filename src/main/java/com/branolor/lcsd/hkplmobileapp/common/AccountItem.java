package com.branolor.lcsd.hkplmobileapp.common;

/**
 * One fee line of the account reply. The selected lines also travel as Gson JSON between the
 * account, payment-method and confirm screens, so the field names are that JSON's keys.
 */
public class AccountItem {
    String name, type, date, fee, balance, notes, assessmentId, enabled, itemId, barcode, bibId;

    public AccountItem(String name, String type, String date, String fee, String balance,
                       String notes, String assessmentId, String enabled, String itemId,
                       String barcode, String bibId) {
        this.name = name;
        this.type = type;
        this.date = date;
        this.fee = fee;
        this.balance = balance;
        this.notes = notes;
        this.assessmentId = assessmentId;
        this.enabled = enabled;
        this.itemId = itemId;
        this.barcode = barcode;
        this.bibId = bibId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public String getFee() {
        return fee;
    }

    public String getBalance() {
        return balance;
    }

    public String getAssessmentId() {
        return assessmentId;
    }

    public String getEnabled() {
        return enabled;
    }
}
