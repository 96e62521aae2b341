/*
 * Holds one library's descriptive record as plain fields: codes and type, names, two phone, fax
 * and email entries with their labels, an address, photo and static map paths at three
 * resolutions, coordinates, opening hours per weekday plus public holidays, service and facility
 * lists, a display sequence and pickup values. Most text comes in En, Tc and Sc variants, each
 * with its own accessor pair. Every setter stores its argument as given, with no validation, so
 * null and empty values pass through, and list setters keep the caller's list object. The branch
 * code and coordinate accessors override LibraryInformation's, so callers holding the base type
 * read the values stored here.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import java.security.KeyPair;
import java.util.List;

public class StaticLibraryInformation  extends LibraryInformation{

    /**
     * Set by the one-argument constructor or by setLibraryCode. The no-argument constructor leaves
     * it null.
     */
    private String libraryCode;
    /**
     * Backs the overriding branch code accessors, so a value set through a LibraryInformation
     * reference lands here.
     */
    private String BranchCode;



    private String libraryType;

    /**
     * Each variant is independent: setting one leaves the other two as they were, so some variants
     * may stay null.
     */
    private String libraryNameEn;
    private String libraryNameTc;
    private String libraryNameSc;

    /**
     * In the first phone entry, three label variants share the single number in phoneNo1, which
     * has no variant. The fax and email groups repeat this shape.
     */
    private String phoneType1En;
    private String phoneType1Tc;
    private String phoneType1Sc;
    private String phoneNo1;

    /**
     * Nothing links the two entries, so entry 2 may be filled while entry 1 is empty.
     */
    private String phoneType2En;
    private String phoneType2Tc;
    private String phoneType2Sc;
    private String phoneNo2;

    private String faxType1En;
    private String faxType1Tc;
    private String faxType1Sc;
    private String faxNo1;

    private String faxType2En;
    private String faxType2Tc;
    private String faxType2Sc;
    private String faxNo2;

    private String emailType1En;
    private String emailType1Tc;
    private String emailType1Sc;
    private String emailAddress1;

    private String emailType2En;
    private String emailType2Tc;
    private String emailType2Sc;
    private String emailAddress2;

    private String addressEn;
    private String addressTc;
    private String addressSc;

    /**
     * Three paths to the same photo at different resolutions. The class neither chooses among them
     * nor checks that they exist.
     */
    private String libraryPhotoLowResPath;
    private String libraryPhotoNormalResPath;
    private String libraryPhotoHighResPath;

    private String staticMapLowResPath;
    private String staticMapNormalResPath;
    private String staticMapHighResPath;


    /**
     * Coordinates are kept as strings with no parsing or range check, so callers needing numbers
     * must parse them and handle bad text.
     */
    private String latitude;
    private String longitude;

    private String openingHoursMonday;
    private String openingHoursTuesday;
    private String openingHoursWednesday;
    private String openingHoursThursday;
    private String openingHoursFriday;
    private String openingHoursSaturday;
    private String openingHoursSunday;
    /**
     * Public holiday hours sit in a slot of their own apart from the seven weekdays.
     */
    private String openingHoursPublicHoliday;

    /**
     * One list of java.security.KeyPair elements per variant. Nothing checks that the three lists
     * have matching lengths.
     */
    private List<KeyPair> servicesEn;
    private List<KeyPair> servicesTc;
    private List<KeyPair> servicesSc;

    private List<String> facilitiesEn;
    private List<String> facilitiesTc;
    private List<String> facilitiesSc;

    /**
     * Held as a string, so any ordering by string comparison would put "10" before "9".
     */
    private String displaySeq;

    private String pickupLibCode;
    private String pickUpLibInd;

    /**
     * setLibraryCode changes only this field, so the new value is not passed on to
     * LibraryInformation.
     */
    public String getLibraryCode() { return libraryCode; }
    public void setLibraryCode(String libraryCode) { this.libraryCode = libraryCode; }

    /**
     * The base accessor is answered from this class's own field.
     */
    @Override
    public String getBranchCode() {
        return BranchCode;
    }
    /**
     * Writes only this class's field and makes no call to the base class.
     */
    @Override
    public void setBranchCode(String branchCode) {
        BranchCode = branchCode;
    }



    public String getLibraryType() {
        return libraryType;
    }
    public void setLibraryType(String libraryType) {
        this.libraryType = libraryType;
    }

    /**
     * Returns null until the setter is called, since no constructor fills any name.
     */
    public String getLibraryNameEn() {
        return libraryNameEn;
    }
    public void setLibraryNameEn(String libraryNameEn) {
        this.libraryNameEn = libraryNameEn;
    }
    public String getLibraryNameTc() {
        return libraryNameTc;
    }
    public void setLibraryNameTc(String libraryNameTc) {
        this.libraryNameTc = libraryNameTc;
    }
    public String getLibraryNameSc() {
        return libraryNameSc;
    }
    public void setLibraryNameSc(String libraryNameSc) {
        this.libraryNameSc = libraryNameSc;
    }


    /**
     * The label and number setters are independent, so a label can exist without a number and a
     * number without a label.
     */
    public String getPhoneType1En() {
        return phoneType1En;
    }
    public void setPhoneType1En(String phoneType1En) {
        this.phoneType1En = phoneType1En;
    }
    public String getPhoneType1Tc() {
        return phoneType1Tc;
    }
    public void setPhoneType1Tc(String phoneType1Tc) {
        this.phoneType1Tc = phoneType1Tc;
    }
    public String getPhoneType1Sc() {
        return phoneType1Sc;
    }
    public void setPhoneType1Sc(String phoneType1Sc) {
        this.phoneType1Sc = phoneType1Sc;
    }
    /**
     * Returned exactly as stored, with no formatting or digit check.
     */
    public String getPhoneNo1() {
        return phoneNo1;
    }
    public void setPhoneNo1(String phoneNo1) {
        this.phoneNo1 = phoneNo1;
    }


    public String getPhoneType2En() {
        return phoneType2En;
    }
    public void setPhoneType2En(String phoneType2En) {
        this.phoneType2En = phoneType2En;
    }
    public String getPhoneType2Tc() {
        return phoneType2Tc;
    }
    public void setPhoneType2Tc(String phoneType2Tc) {
        this.phoneType2Tc = phoneType2Tc;
    }
    public String getPhoneType2Sc() {
        return phoneType2Sc;
    }
    public void setPhoneType2Sc(String phoneType2Sc) {
        this.phoneType2Sc = phoneType2Sc;
    }
    public String getPhoneNo2() {
        return phoneNo2;
    }
    public void setPhoneNo2(String phoneNo2) {
        this.phoneNo2 = phoneNo2;
    }


    public String getFaxType1En() {
        return faxType1En;
    }
    public void setFaxType1En(String faxType1En) {
        this.faxType1En = faxType1En;
    }
    public String getFaxType1Tc() {
        return faxType1Tc;
    }
    public void setFaxType1Tc(String faxType1Tc) {
        this.faxType1Tc = faxType1Tc;
    }
    public String getFaxType1Sc() {
        return faxType1Sc;
    }
    public void setFaxType1Sc(String faxType1Sc) {
        this.faxType1Sc = faxType1Sc;
    }
    public String getFaxNo1() {
        return faxNo1;
    }
    public void setFaxNo1(String faxNo1) {
        this.faxNo1 = faxNo1;
    }

    public String getFaxType2En() {
        return faxType2En;
    }
    public void setFaxType2En(String faxType2En) {
        this.faxType2En = faxType2En;
    }
    public String getFaxType2Tc() {
        return faxType2Tc;
    }
    public void setFaxType2Tc(String faxType2Tc) {
        this.faxType2Tc = faxType2Tc;
    }
    public String getFaxType2Sc() {
        return faxType2Sc;
    }
    public void setFaxType2Sc(String faxType2Sc) {
        this.faxType2Sc = faxType2Sc;
    }
    public String getFaxNo2() {
        return faxNo2;
    }
    public void setFaxNo2(String faxNo2) {
        this.faxNo2 = faxNo2;
    }


    public String getEmailType1En() {
        return emailType1En;
    }
    public void setEmailType1En(String emailType1En) {
        this.emailType1En = emailType1En;
    }
    public String getEmailType1Tc() {
        return emailType1Tc;
    }
    public void setEmailType1Tc(String emailType1Tc) {
        this.emailType1Tc = emailType1Tc;
    }
    public String getEmailType1Sc() {
        return emailType1Sc;
    }
    public void setEmailType1Sc(String emailType1Sc) {
        this.emailType1Sc = emailType1Sc;
    }
    /**
     * Returned as stored; nothing checks the address syntax when it is set.
     */
    public String getEmailAddress1() {
        return emailAddress1;
    }
    public void setEmailAddress1(String emailAddress1) {
        this.emailAddress1 = emailAddress1;
    }


    public String getEmailType2En() {
        return emailType2En;
    }
    public void setEmailType2En(String emailType2En) {
        this.emailType2En = emailType2En;
    }
    public String getEmailType2Tc() {
        return emailType2Tc;
    }
    public void setEmailType2Tc(String emailType2Tc) {
        this.emailType2Tc = emailType2Tc;
    }
    public String getEmailType2Sc() {
        return emailType2Sc;
    }
    public void setEmailType2Sc(String emailType2Sc) {
        this.emailType2Sc = emailType2Sc;
    }
    public String getEmailAddress2() {
        return emailAddress2;
    }
    public void setEmailAddress2(String emailAddress2) {
        this.emailAddress2 = emailAddress2;
    }

    /**
     * No variant falls back to another when it is null.
     */
    public String getAddressEn() {
        return addressEn;
    }
    public void setAddressEn(String addressEn) {
        this.addressEn = addressEn;
    }
    public String getAddressTc() {
        return addressTc;
    }
    public void setAddressTc(String addressTc) {
        this.addressTc = addressTc;
    }
    public String getAddressSc() {
        return addressSc;
    }
    public void setAddressSc(String addressSc) {
        this.addressSc = addressSc;
    }

    /**
     * Setting one resolution fills none of the others, so callers must handle null for any
     * resolution they read.
     */
    public String getLibraryPhotoLowResPath() {
        return libraryPhotoLowResPath;
    }
    public void setLibraryPhotoLowResPath(String libraryPhotoLowResPath) {
        this.libraryPhotoLowResPath = libraryPhotoLowResPath;
    }


    public String getLibraryPhotoNormalResPath() {
        return libraryPhotoNormalResPath;
    }
    public void setLibraryPhotoNormalResPath(String libraryPhotoNormalResPath) {
        this.libraryPhotoNormalResPath = libraryPhotoNormalResPath;
    }

    public String getLibraryPhotoHighResPath() {
        return libraryPhotoHighResPath;
    }
    public void setLibraryPhotoHighResPath(String libraryPhotoHighResPath) {
        this.libraryPhotoHighResPath = libraryPhotoHighResPath;
    }

    public String getStaticMapLowResPath() {
        return staticMapLowResPath;
    }
    public void setStaticMapLowResPath(String staticMapLowResPath) {
        this.staticMapLowResPath = staticMapLowResPath;
    }


    public String getStaticMapNormalResPath() {
        return staticMapNormalResPath;
    }
    public void setStaticMapNormalResPath(String staticMapNormalResPath) {
        this.staticMapNormalResPath = staticMapNormalResPath;
    }

    public String getStaticMapHighResPath() {
        return staticMapHighResPath;
    }
    public void setStaticMapHighResPath(String staticMapHighResPath) {
        this.staticMapHighResPath = staticMapHighResPath;
    }

    /**
     * Overrides the base coordinate accessor and reads this class's string field. Longitude below
     * works the same way, independent of latitude.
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

    /**
     * One pair per day. Each value is independent and may be null.
     */
    public String getOpeningHoursMonday() {
        return openingHoursMonday;
    }
    public void setOpeningHoursMonday(String openingHoursMonday) {
        this.openingHoursMonday = openingHoursMonday;
    }

    public String getOpeningHoursTuesday() {
        return openingHoursTuesday;
    }
    public void setOpeningHoursTuesday(String openingHoursTuesday) {
        this.openingHoursTuesday = openingHoursTuesday;
    }

    public String getOpeningHoursWednesday() {
        return openingHoursWednesday;
    }
    public void setOpeningHoursWednesday(String openingHoursWednesday) {
        this.openingHoursWednesday = openingHoursWednesday;
    }

    public String getOpeningHoursThursday() {
        return openingHoursThursday;
    }
    public void setOpeningHoursThursday(String openingHoursThursday) {
        this.openingHoursThursday = openingHoursThursday;
    }

    public String getOpeningHoursFriday() {
        return openingHoursFriday;
    }
    public void setOpeningHoursFriday(String openingHoursFriday) {
        this.openingHoursFriday = openingHoursFriday;
    }

    public String getOpeningHoursSaturday() {
        return openingHoursSaturday;
    }
    public void setOpeningHoursSaturday(String openingHoursSaturday) {
        this.openingHoursSaturday = openingHoursSaturday;
    }

    public String getOpeningHoursSunday() {
        return openingHoursSunday;
    }
    public void setOpeningHoursSunday(String openingHoursSunday) {
        this.openingHoursSunday = openingHoursSunday;
    }

    /**
     * Read only from this field and never derived from a weekday value.
     */
    public String getOpeningHoursPublicHoliday() {
        return openingHoursPublicHoliday;
    }
    public void setOpeningHoursPublicHoliday(String openingHoursPublicHoliday) {
        this.openingHoursPublicHoliday = openingHoursPublicHoliday;
    }

    /**
     * Returns the stored list itself, so changes made through the result show in this object.
     */
    public List<KeyPair> getServicesEn() {
        return servicesEn;
    }
    /**
     * Keeps the caller's list reference, so the caller's later changes show through getServicesEn.
     */
    public void setServicesEn(List<KeyPair> servicesEn) {
        this.servicesEn = servicesEn;
    }

    public List<KeyPair> getServicesTc() {
        return servicesTc;
    }
    public void setServicesTc(List<KeyPair> servicesTc) {
        this.servicesTc = servicesTc;
    }

    public List<KeyPair> getServicesSc() {
        return servicesSc;
    }
    public void setServicesSc(List<KeyPair> servicesSc) {
        this.servicesSc = servicesSc;
    }

    /**
     * The facility lists behave like the service lists: the same list object goes in and comes
     * out.
     */
    public List<String> getFacilitiesEn() {
        return facilitiesEn;
    }
    public void setFacilitiesEn(List<String> facilitiesEn) {
        this.facilitiesEn = facilitiesEn;
    }

    public List<String> getFacilitiesTc() {
        return facilitiesTc;
    }
    public void setFacilitiesTc(List<String> facilitiesTc) {
        this.facilitiesTc = facilitiesTc;
    }

    public List<String> getFacilitiesSc() {
        return facilitiesSc;
    }
    public void setFacilitiesSc(List<String> facilitiesSc) {
        this.facilitiesSc = facilitiesSc;
    }

    public String getDisplaySeq() {
        return displaySeq;
    }
    public void setDisplaySeq(String displaySeq) {
        this.displaySeq = displaySeq;
    }

    /**
     * Each pickup accessor touches only its own field, so setting the code leaves the indicator
     * unchanged.
     */
    public String getPickupLibCode() {
        return pickupLibCode;
    }
    public void setPickupLibCode(String pickupLibCode) {
        this.pickupLibCode = pickupLibCode;
    }
    public String getPickUpLibInd() {
        return pickUpLibInd;
    }
    public void setPickUpLibInd(String pickUpLibInd) {
        this.pickUpLibInd = pickUpLibInd;
    }

    /**
     * The code goes to LibraryInformation's constructor and is also kept in libraryCode, so
     * getLibraryCode answers without the base class.
     */
    public StaticLibraryInformation(String libraryCode) {
        super(libraryCode);
        this.libraryCode= libraryCode;
    }

    /**
     * The implicit super call needs LibraryInformation's no-argument constructor. Every field here
     * is a reference and starts null until its setter runs.
     */
    public StaticLibraryInformation() {

    }

}
