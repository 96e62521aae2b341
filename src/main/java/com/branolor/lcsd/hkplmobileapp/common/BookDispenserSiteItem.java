package com.branolor.lcsd.hkplmobileapp.common;

/**
 * One book-dispenser site of the search parameters: name shown, id sent, and its status (e.g.
 * "Offline", "Maintenance").
 */
public class BookDispenserSiteItem {
    String siteName, siteId, status;

    public BookDispenserSiteItem(String siteName, String siteId, String status) {
        this.siteName = siteName;
        this.siteId = siteId;
        this.status = status;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getStatus() {
        return status;
    }
}
