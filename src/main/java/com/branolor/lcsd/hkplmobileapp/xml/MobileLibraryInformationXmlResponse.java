/*
 * Carries one mobile library stop as private text fields, each written by a setter and most read
 * by a getter. No value is parsed or checked, so coordinates stay strings and each day's opening
 * is plain text to be matched against a MOBILE_OPEN_CODE code. Every field starts as "", so a
 * value the parser never set reads back as "" rather than null.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

/**
 * One mobile library stop read by MobileLibraryInformationXmlParser: code, name and address in the
 * parsed language, phone, coordinates, transport info in the three languages, and for each day
 * Monday to Saturday an opening code (MOBILE_OPEN_CODE). Unset values are "".
 */
public class MobileLibraryInformationXmlResponse implements XmlResponse {


    private String code = "";
    private String name = "";
    private String address = "";
    private String phone = "";
    /**
     * Coordinates are kept as text; a caller wanting a map position must parse them, and the ""
     * default would make such a parse fail.
     */
    private String lat = "";
    private String lng = "";
    /**
     * The EN, TC and SC suffixes pick the language, and all three are held at once, so a caller
     * chooses the getter for the language it shows.
     */
    private String transportInfoEN = "";
    private String transportInfoTC = "";
    private String transportInfoSC = "";
    /**
     * Each day field is meant to hold one of the MOBILE_OPEN_CODE codes as text, e.g. "AM"; while
     * a day is unset it stays "", which equals none of the four codes.
     */
    private String monOpen = "";
    private String tueOpen = "";
    private String wedOpen = "";
    private String thuOpen = "";
    private String friOpen = "";
    private String satOpen = "";
    private String todayOpen = "";

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public String getTransportInfoEN() {
        return transportInfoEN;
    }

    public void setTransportInfoEN(String transportInfoEN) {
        this.transportInfoEN = transportInfoEN;
    }

    public String getTransportInfoTC() {
        return transportInfoTC;
    }

    public void setTransportInfoTC(String transportInfoTC) {
        this.transportInfoTC = transportInfoTC;
    }

    public String getTransportInfoSC() {
        return transportInfoSC;
    }

    public void setTransportInfoSC(String transportInfoSC) {
        this.transportInfoSC = transportInfoSC;
    }

    public String getMonOpen() {
        return monOpen;
    }

    public void setMonOpen(String monOpen) {
        this.monOpen = monOpen;
    }

    public String getTueOpen() {
        return tueOpen;
    }

    public void setTueOpen(String tueOpen) {
        this.tueOpen = tueOpen;
    }

    public String getWedOpen() {
        return wedOpen;
    }

    public void setWedOpen(String wedOpen) {
        this.wedOpen = wedOpen;
    }

    public String getThuOpen() {
        return thuOpen;
    }

    public void setThuOpen(String thuOpen) {
        this.thuOpen = thuOpen;
    }

    public String getFriOpen() {
        return friOpen;
    }

    public void setFriOpen(String friOpen) {
        this.friOpen = friOpen;
    }

    public String getSatOpen() {
        return satOpen;
    }

    public void setSatOpen(String satOpen) {
        this.satOpen = satOpen;
    }

    public void setTodayOpen(String todayOpen) {
        this.todayOpen = todayOpen;
    }

    /**
     * Same codes as MobileLibraryInformationBasicXmlResponse.MOBILE_OPEN_CODE, since the two are
     * compared as text.
     */
    public enum MOBILE_OPEN_CODE {
        /**
         * Each constant's code equals its own name, so getCode() and name() give the same text,
         * e.g. FULL_DAY gives "FULL_DAY".
         */
        AM("AM"), PM("PM"), FULL_DAY("FULL_DAY"), NONE("NONE");

        MOBILE_OPEN_CODE(String code) {
            this.code = code;
        }

        /**
         * Assigned only by the constructor, so each constant keeps the code it was declared with.
         */
        private String code;

        /**
         * This text is what a day field is compared with, e.g. getMonOpen().equals(AM.getCode())
         * for a morning-only stop.
         */
        public String getCode() {
            return code;
        }
    }
}
