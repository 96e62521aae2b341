/*
 * Holds one mobile library stop's details as plain strings: code, names and addresses in three
 * language variants, phone, coordinates and transport info. It also keeps four weekly
 * opening-status slots, split into week one and week two and into "first" and "other" weeks. The
 * nested WeekOpenStatus holds one OpenStatus per day from Monday to Saturday, and OpenStatus holds
 * raw open flags. MOBILE_OPEN_CODE lists the four open-code strings. No member validates, converts
 * or cross-checks its values; each getter returns exactly what the matching setter last stored.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

public class MobileLibraryInformationBasicXmlResponse implements XmlResponse {

    //mobile lib code
    private String code;
    /**
     * Each name and address field has a TC, SC and EN variant. All are filled independently, so
     * any subset may stay null.
     */
    private String tcName;
    private String scName;
    private String enName;
    private String phone;
    private String tcAddress;
    private String scAddress;
    private String enAddress;
    /**
     * Latitude and longitude are kept as text with no parsing or range check, so callers must
     * convert them and handle null or malformed values.
     */
    private String lat,lng;

    /**
     * These fields use underscores, while their accessors use an upper-case suffix
     * (getTransportInfoSC and so on), so the accessors and fields do not share a naming pattern.
     */
    private String transport_info_tc;
    private String transport_info_sc;
    private String transport_info_en;

    //week data
    private MobileLibraryInformationBasicXmlResponse.WeekOpenStatus weekOneFirst = new WeekOpenStatus();
    /**
     * All four slots are created eagerly, so their getters return a non-null WeekOpenStatus unless
     * a setter passes null. The day fields inside each new slot still start as null.
     */
    private MobileLibraryInformationBasicXmlResponse.WeekOpenStatus weekOneOther = new WeekOpenStatus();
    private MobileLibraryInformationBasicXmlResponse.WeekOpenStatus weekTwoFirst = new WeekOpenStatus();
    private MobileLibraryInformationBasicXmlResponse.WeekOpenStatus weekTwoOther = new WeekOpenStatus();

    /**
     * The SC, TC and EN transport getters and setters read and write the fields above one-to-one,
     * with no fallback between languages.
     */
    public String getTransportInfoSC() {
        return transport_info_sc;
    }

    public void setTransportInfoSC(String transport_info_sc) {
        this.transport_info_sc = transport_info_sc;
    }

    public String getTransportInfoTC() {
        return transport_info_tc;
    }

    public void setTransportInfoTC(String transport_info_tc) {
        this.transport_info_tc = transport_info_tc;
    }

    public String getTransportInfoEN() {
        return transport_info_en;
    }

    public void setTransportInfoEN(String transport_info_en) {
        this.transport_info_en = transport_info_en;
    }


    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTcName() {
        return tcName;
    }

    public void setTcName(String tcName) {
        this.tcName = tcName;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getScName() {
        return scName;
    }

    public void setScName(String scName) {
        this.scName = scName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }


    public String getEnAddress() {
        return enAddress;
    }

    public void setEnAddress(String enAddress) {
        this.enAddress = enAddress;
    }

    public String getTcAddress() {
        return tcAddress;
    }

    public void setTcAddress(String tcAddress) {
        this.tcAddress = tcAddress;
    }

    public String getScAddress() {
        return scAddress;
    }

    public void setScAddress(String scAddress) {
        this.scAddress = scAddress;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public MobileLibraryInformationBasicXmlResponse.WeekOpenStatus getWeekOneFirst() {
        return weekOneFirst;
    }

    /**
     * Replaces the whole slot object rather than copying into it. Passing null makes
     * getWeekOneFirst return null from then on. The other three week setters behave the same way.
     */
    public void setWeekOneFirst(MobileLibraryInformationBasicXmlResponse.WeekOpenStatus weekOneFirst) {
        this.weekOneFirst = weekOneFirst;
    }

    public MobileLibraryInformationBasicXmlResponse.WeekOpenStatus getWeekOneOther() {
        return weekOneOther;
    }

    public void setWeekOneOther(MobileLibraryInformationBasicXmlResponse.WeekOpenStatus weekOneOther) {
        this.weekOneOther = weekOneOther;
    }

    public MobileLibraryInformationBasicXmlResponse.WeekOpenStatus getWeekTwoFirst() {
        return weekTwoFirst;
    }

    public void setWeekTwoFirst(MobileLibraryInformationBasicXmlResponse.WeekOpenStatus weekTwoFirst) {
        this.weekTwoFirst = weekTwoFirst;
    }

    public MobileLibraryInformationBasicXmlResponse.WeekOpenStatus getWeekTwoOther() {
        return weekTwoOther;
    }

    public void setWeekTwoOther(MobileLibraryInformationBasicXmlResponse.WeekOpenStatus weekTwoOther) {
        this.weekTwoOther = weekTwoOther;
    }

    /**
     * Has only six days, Monday to Saturday; there is no Sunday field. The day fields are
     * package-private and default to null until set.
     */
    public static class WeekOpenStatus {
        MobileLibraryInformationBasicXmlResponse.OpenStatus mon,tue,wed,thu,fri,sat;

        public MobileLibraryInformationBasicXmlResponse.OpenStatus getMon() {
            return mon;
        }

        public void setMon(MobileLibraryInformationBasicXmlResponse.OpenStatus mon) {
            this.mon = mon;
        }

        public MobileLibraryInformationBasicXmlResponse.OpenStatus getTue() {
            return tue;
        }

        public void setTue(MobileLibraryInformationBasicXmlResponse.OpenStatus tue) {
            this.tue = tue;
        }

        public MobileLibraryInformationBasicXmlResponse.OpenStatus getWed() {
            return wed;
        }

        public void setWed(MobileLibraryInformationBasicXmlResponse.OpenStatus wed) {
            this.wed = wed;
        }

        public MobileLibraryInformationBasicXmlResponse.OpenStatus getThu() {
            return thu;
        }

        public void setThu(MobileLibraryInformationBasicXmlResponse.OpenStatus thu) {
            this.thu = thu;
        }

        public MobileLibraryInformationBasicXmlResponse.OpenStatus getFri() {
            return fri;
        }

        public void setFri(MobileLibraryInformationBasicXmlResponse.OpenStatus fri) {
            this.fri = fri;
        }

        public MobileLibraryInformationBasicXmlResponse.OpenStatus getSat() {
            return sat;
        }

        public void setSat(MobileLibraryInformationBasicXmlResponse.OpenStatus sat) {
            this.sat = sat;
        }

    }
    /**
     * The three fields are public and have no accessors. They stay null until assigned, and
     * nothing keeps open consistent with AmOpen and PmOpen.
     */
    public static class OpenStatus {
        public String AmOpen,PmOpen,open;

    }

    /**
     * Each constant's code string is spelled the same as the constant itself, so getCode() returns
     * the same text as name(). For example, FULL_DAY.getCode() is "FULL_DAY".
     */
    public enum MOBILE_OPEN_CODE {
        AM("AM"), PM("PM"), FULL_DAY("FULL_DAY"), NONE("NONE");

        MOBILE_OPEN_CODE(String code) {
            this.code = code;
        }

        /**
         * Set once by the constructor and never changed, so each constant's code is fixed.
         */
        private String code;

        public String getCode() {
            return code;
        }


    }
}
