package com.branolor.lcsd.hkplmobileapp.common;

/**
 * One item status of the book-dispenser search parameters: text shown, code sent.
 */
public class BookDispenserStatusItem {
    String status, statusCode;

    public BookDispenserStatusItem(String status, String statusCode) {
        this.status = status;
        this.statusCode = statusCode;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusCode() {
        return statusCode;
    }
}
