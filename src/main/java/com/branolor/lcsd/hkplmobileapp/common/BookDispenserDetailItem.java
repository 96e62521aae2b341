/*
 * Holds one dispenser item as fifteen strings set once in the constructor. The fields are
 * package-private, so code in this package can read them directly, and getters cover only some of
 * them.
 */
package com.branolor.lcsd.hkplmobileapp.common;

/**
 * One item found in the book dispensers. The item class shown is the collection code.
 */
public class BookDispenserDetailItem {
    String siteId, slotNo, barcode, title, author, bib, statusCode, status, checkoutTime,
            shelvingTime, siteName, link, subject, collectionCode, remark;

    /**
     * Arguments follow the field order and are stored as given, with no null check, trimming or
     * parsing.
     */
    public BookDispenserDetailItem(String siteId, String slotNo, String barcode, String title,
                                   String author, String bib, String statusCode, String status,
                                   String checkoutTime, String shelvingTime, String siteName,
                                   String link, String subject, String collectionCode,
                                   String remark) {
        this.siteId = siteId;
        this.slotNo = slotNo;
        this.barcode = barcode;
        this.title = title;
        this.author = author;
        this.bib = bib;
        this.statusCode = statusCode;
        this.status = status;
        this.checkoutTime = checkoutTime;
        this.shelvingTime = shelvingTime;
        this.siteName = siteName;
        this.link = link;
        this.subject = subject;
        this.collectionCode = collectionCode;
        this.remark = remark;
    }

    public String getSlotNo() {
        return slotNo;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getBib() {
        return bib;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Times stay the strings from the reply; nothing here parses or formats them.
     */
    public String getCheckoutTime() {
        return checkoutTime;
    }

    public String getShelvingTime() {
        return shelvingTime;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Returns collectionCode under another name.
     */
    public String getItemClass() {
        return collectionCode;
    }

    /**
     * The plural name still returns the single remark string.
     */
    public String getRemarks() {
        return remark;
    }
}
