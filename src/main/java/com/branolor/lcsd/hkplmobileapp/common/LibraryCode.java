/*
 * Flattens library regions and districts into one lookup of code to names in Traditional Chinese,
 * English and Simplified Chinese. The static put method walks a mixed list and builds one
 * LibraryCode per region or district.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibraryCode {
    private String code;
    private String tc;
    private String en;
    private String sc;


    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTc() {
        return tc;
    }

    public void setTc(String tc) {
        this.tc = tc;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getSc() {
        return sc;
    }

    public void setSc(String sc) {
        this.sc = sc;
    }

    /**
     * Entries are keyed by code, so a later region or district with the same code overwrites an
     * earlier one. Elements that are neither LibraryRegion nor LibraryDistrict are skipped.
     */
    public static void put(Map<String, LibraryCode> map, List list) {
        if (null == map)
            map = new HashMap<String, LibraryCode>();
        for (Object obj : list) {
            if (obj instanceof LibraryRegion) {
                LibraryRegion libraryRegion = (LibraryRegion)obj;
                // Names are passed in the tc, en, sc order of this class's constructor;
                // LibraryDistrict's own constructor takes sc before en.
                map.put(libraryRegion.getCode(), new LibraryCode(libraryRegion.getCode(), libraryRegion.getTcName(), libraryRegion.getEnName(), libraryRegion.getScName()));
            } else if (obj instanceof LibraryDistrict) {
                LibraryDistrict libraryDistrict = (LibraryDistrict) obj;
                map.put(libraryDistrict.getCode(), new LibraryCode(libraryDistrict.getCode(), libraryDistrict.getTcName(), libraryDistrict.getEnName(), libraryDistrict.getScName()));
            }
        }
    }

    public LibraryCode(String code, String tc, String en, String sc) {
        this.code = code;
        this.tc = tc;
        this.en = en;
        this.sc = sc;
    }
}
