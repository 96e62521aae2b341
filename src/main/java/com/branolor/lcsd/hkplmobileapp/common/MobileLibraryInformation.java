/*
 * Describes one mobile library stop as a LibraryInformation keyed by the stop code. Besides the
 * code-only constructor, three constructors copy fields from parsed XML responses: one takes the
 * open value as given, one picks it from the response by day of week, and one takes a basic
 * response and chooses name and address by language. Transport information is kept in English,
 * traditional and simplified Chinese whatever the language.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import com.branolor.lcsd.hkplmobileapp.xml.MobileLibraryInformationBasicXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.MobileLibraryInformationXmlResponse;

/**
 * Mobile Resource Information
 */

public class MobileLibraryInformation extends LibraryInformation{
    private String name;
    private String stopAddress;
    private String phone;
    private String latitude;
    private String longitude;
    /**
     * Open value as a code string, either passed in or read from the response's per-day open
     * getters, with the MOBILE_OPEN_CODE.NONE code used when no day matches.
     */
    private String open;
    private String mobileLibraryStopCode;
    /**
     * No constructor fills displaySeq; it stays null until setDisplaySeq is called.
     */
    private String displaySeq;
    private String transport_info_en;
    private String transport_info_tc;
    private String transport_info_sc;

    /**
     * Transport information is stored per language, and each getter and setter pair reads or
     * writes only its own language's field.
     */
    public String getTransportInfoEN(){
        return this.transport_info_en;
    }
    public void setTransportInfoEN(String transportInfoEN){
        this.transport_info_en = transportInfoEN;
    }
    public String getTransportInfoTC(){
        return this.transport_info_tc;
    }
    public void setTransportInfoTC(String transportInfoTC){
        this.transport_info_tc = transportInfoTC;
    }
    public String getTransportInfoSC(){
        return this.transport_info_sc;
    }
    public void setTransportInfoSC(String transportInfoSC){
        this.transport_info_sc = transportInfoSC;
    }
    public String getMobileLibraryStopCode() {
        return mobileLibraryStopCode;
    }

    public void setMobileLibraryStopCode(String mobileLibraryStopCode) {
        this.mobileLibraryStopCode = mobileLibraryStopCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStopAddress() {
        return stopAddress;
    }

    public void setStopAddress(String stopAddress) {
        this.stopAddress = stopAddress;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Latitude and longitude override the superclass accessors and are kept as strings in this
     * class's own fields.
     */
    @Override
    public String getLatitude() {
        return latitude;
    }

    @Override
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    @Override
    public String getLongitude() {
        return longitude;
    }

    @Override
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public String getDisplaySeq() {
        return displaySeq;
    }

    public void setDisplaySeq(String displaySeq) {
        this.displaySeq = displaySeq;
    }



    /**
     * Only passes the code to the superclass; every field here stays null until its setter is
     * called.
     */
    public MobileLibraryInformation(String pCode) {
        super(pCode);
    }


    /**
     * The response code serves both as the superclass code and as mobileLibraryStopCode, and name
     * and address are taken as the response gives them, with no language choice.
     */
    public MobileLibraryInformation(MobileLibraryInformationXmlResponse mobileLibraryInformationXmlResponse, String open) {
        super(mobileLibraryInformationXmlResponse.getCode());
        this.name = mobileLibraryInformationXmlResponse.getName();
        this.mobileLibraryStopCode = mobileLibraryInformationXmlResponse.getCode();
        this.phone = mobileLibraryInformationXmlResponse.getPhone();
        this.latitude = mobileLibraryInformationXmlResponse.getLat();
        this.longitude = mobileLibraryInformationXmlResponse.getLng();
        this.open = open;
        this.stopAddress = mobileLibraryInformationXmlResponse.getAddress();
        this.transport_info_en = mobileLibraryInformationXmlResponse.getTransportInfoEN();
        this.transport_info_tc = mobileLibraryInformationXmlResponse.getTransportInfoTC();
        this.transport_info_sc = mobileLibraryInformationXmlResponse.getTransportInfoSC();
    }

    /**
     * Builds the stop for one weekday: the same fields as the explicit-open constructor, but open
     * is looked up from the response by dayOfWeek.
     */
    public MobileLibraryInformation(MobileLibraryInformationXmlResponse mobileLibraryInformationXmlResponse, int dayOfWeek) {
        super(mobileLibraryInformationXmlResponse.getCode());
        this.name = mobileLibraryInformationXmlResponse.getName();
        this.mobileLibraryStopCode = mobileLibraryInformationXmlResponse.getCode();
        this.phone = mobileLibraryInformationXmlResponse.getPhone();
        this.latitude = mobileLibraryInformationXmlResponse.getLat();
        this.longitude = mobileLibraryInformationXmlResponse.getLng();
        this.stopAddress = mobileLibraryInformationXmlResponse.getAddress();
        this.transport_info_en = mobileLibraryInformationXmlResponse.getTransportInfoEN();
        this.transport_info_tc = mobileLibraryInformationXmlResponse.getTransportInfoTC();
        this.transport_info_sc = mobileLibraryInformationXmlResponse.getTransportInfoSC();

        // dayOfWeek 1 to 6 selects Monday to Saturday opening, so 3 reads getWedOpen; any other
        // value, for example 0 or 7, stores the NONE open code.
        switch (dayOfWeek) {
            case 1:
                this.open = mobileLibraryInformationXmlResponse.getMonOpen();
                break;
            case 2:
                this.open = mobileLibraryInformationXmlResponse.getTueOpen();
                break;
            case 3:
                this.open = mobileLibraryInformationXmlResponse.getWedOpen();
                break;
            case 4:
                this.open = mobileLibraryInformationXmlResponse.getThuOpen();
                break;
            case 5:
                this.open = mobileLibraryInformationXmlResponse.getFriOpen();
                break;
            case 6:
                this.open = mobileLibraryInformationXmlResponse.getSatOpen();
                break;
            default:
                this.open = MobileLibraryInformationXmlResponse.MOBILE_OPEN_CODE.NONE.getCode();
                break;
        }
    }

    /**
     * Unlike the other constructors, name and address come from per-language getters chosen by
     * languageCode; languageCode must not be null because equals is called on it.
     */
    public MobileLibraryInformation(MobileLibraryInformationBasicXmlResponse mobileLibraryInformationXmlResponse, String open, String languageCode) {
        super(mobileLibraryInformationXmlResponse.getCode());
        this.mobileLibraryStopCode = mobileLibraryInformationXmlResponse.getCode();
        this.phone = mobileLibraryInformationXmlResponse.getPhone();
        this.latitude = mobileLibraryInformationXmlResponse.getLat();
        this.longitude = mobileLibraryInformationXmlResponse.getLng();
        this.open = open;
        this.transport_info_en = mobileLibraryInformationXmlResponse.getTransportInfoEN();
        this.transport_info_tc = mobileLibraryInformationXmlResponse.getTransportInfoTC();
        this.transport_info_sc = mobileLibraryInformationXmlResponse.getTransportInfoSC();
        SharedPreferencesHelper preferencesHelper = new SharedPreferencesHelper();

        // "en" selects English and "zh_CN" simplified Chinese; every other code, such as "zh_TW",
        // falls back to traditional Chinese.
        if (languageCode.equals("en")) {
            this.name = mobileLibraryInformationXmlResponse.getEnName();
            this.stopAddress = mobileLibraryInformationXmlResponse.getEnAddress();
        }
        else if (languageCode.equals("zh_CN")) {
            this.name = mobileLibraryInformationXmlResponse.getScName();
            this.stopAddress = mobileLibraryInformationXmlResponse.getScAddress();
        }
        else {
            this.name = mobileLibraryInformationXmlResponse.getTcName();
            this.stopAddress = mobileLibraryInformationXmlResponse.getTcAddress();
        }

    }

}
