/*
 * Holds one physical copy: library number, call number, unit, media number, stats code, collection
 * and reservability, all as strings.
 */
package com.branolor.lcsd.hkplmobileapp.common;

public class ItemDetailsCopiesItem {
    String libraryNo, callNumber, unit, statsCode, collection, canReserve, mediaNumber;
    /**
     * The fourth argument becomes mediaNumber and the fifth statsCode, which differs from the
     * order of the field declarations.
     */
    public ItemDetailsCopiesItem(String l, String c, String u, String i, String s, String ctn, String r) {
        libraryNo = l;
        callNumber = c;
        unit = u;
        mediaNumber = i;
        statsCode = s;
        collection = ctn;
        canReserve = r;
    }
    @Override
    public String toString() {
        // Prints every field except mediaNumber.
        return "{" +
                "libraryNo:'" + libraryNo + '\'' +
                ", callNumber:'" + callNumber + '\'' +
                ", unit:'" + unit + '\'' +
                ", statsCode:'" + statsCode + '\'' +
                ", collection:'" + collection + '\'' +
                ", canReserve:'" + canReserve + '\'' +
                '}';
    }
    public String getLibraryNo() {
        return libraryNo;
    }
    public String getCallNumber() {
        return callNumber;
    }
    public String getUnit() {
        return unit;
    }
    public String getMediaNumber() {
        return mediaNumber;
    }
    public String getStatsCode() {
        return statsCode;
    }
    public String getCollection() {
        return collection;
    }
    public String getCanReserve() {
        return canReserve;
    }
}
