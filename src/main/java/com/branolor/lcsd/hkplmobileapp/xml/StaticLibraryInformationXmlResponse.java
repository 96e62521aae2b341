/*
 * Holds one library's static details as plain String properties that the setters fill and the
 * getters read back; every field starts null, and no setter checks, trims or converts its value.
 * Most text values come in EN, TC and SC variants. Contact details come in two numbered slots,
 * each pairing a number or address with a type label in those same three variants. The error field
 * is stored and read in the same way as the data fields, and latitude and longitude stay as text
 * for the caller to parse.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

/**
 * The class has no constructor of its own, so a new instance has every field null until its setter
 * runs.
 */
public class StaticLibraryInformationXmlResponse implements XmlResponse {
	
	// error
	private String error;
	
	// basic info
	private String libraryCode;
	/**
	 * Kept apart from libraryCode; no code here links the two or checks that they agree.
	 */
	private String branchCode;
	
	// name
	private String libraryNameEN;
	/**
	 * Each localized value is split into separate EN, TC and SC fields with no fallback between
	 * them, so the getter for a variant that was never set returns null even when another variant
	 * holds text.
	 */
	private String libraryNameTC;
	private String libraryNameSC;
	
	// phone number
	private String phoneNo1;
	/**
	 * Slot 1 pairs phoneNo1 with its type label in three variants; the parts are set one by one,
	 * so a label can be present while the number is null, or the other way round.
	 */
	private String phoneType1EN;
	private String phoneType1TC;
	private String phoneType1SC;
	/**
	 * The second phone slot is filled and read on its own; nothing requires slot 1 to be filled
	 * first.
	 */
	private String phoneNo2;
	private String phoneType2EN;
	private String phoneType2TC;
	private String phoneType2SC;
	
	// fax
	private String faxNo1;
	/**
	 * The fax slots keep the same number-plus-three-labels layout as the phone slots.
	 */
	private String faxType1EN;
	private String faxType1TC;
	private String faxType1SC;
	private String faxNo2;
	private String faxType2EN;
	private String faxType2TC;
	private String faxType2SC;
	
	// email
	private String emailAddress1;
	/**
	 * The email slots repeat that layout, with an address in place of a number.
	 */
	private String emailType1EN;
	private String emailType1TC;
	private String emailType1SC;
	private String emailAddress2;
	private String emailType2EN;
	private String emailType2TC;
	private String emailType2SC;
	
	// address
	private String addressEN;
	/**
	 * Like the EN address, this variant is kept exactly as set, including any line breaks in it.
	 */
	private String addressTC;
	private String addressSC;
	
	// library photo
	private String libraryPhotoLowResPath;
	/**
	 * Three sizes of the same photo are kept as separate paths; choosing one is left to the
	 * caller, and any of them may be null.
	 */
	private String libraryPhotoMidResPath;
	private String libraryPhotoHighResPath;
	
	// location
	private String latitude;
	/**
	 * Like latitude, longitude is plain text, so turning either into a number is up to the caller,
	 * and parsing a null or empty value fails.
	 */
	private String longitude;
	
	// opening hours
	private String openingHoursMonday;
	/**
	 * Each weekday has its own free-text field; no field holds a combined weekly schedule.
	 */
	private String openingHoursTuesday;
	private String openingHoursWednesday;
	private String openingHoursThursday;
	private String openingHoursFriday;
	private String openingHoursSaturday;
	private String openingHoursSunday;
	/**
	 * Public holiday hours are a separate field, so a caller must choose between it and the
	 * weekday field itself.
	 */
	private String openingHoursPublicHoliday;
	
	// services and facilities
	private String servicesFacilitiesUrlEN;
	/**
	 * The services, book drop and study room entries hold URLs in three variants, not the details
	 * themselves.
	 */
	private String servicesFacilitiesUrlTC;
	private String servicesFacilitiesUrlSC;
	
	// book drop opening hours
	private String bookDropOpeningHoursUrlEN;
	private String bookDropOpeningHoursUrlTC;
	private String bookDropOpeningHoursUrlSC;
	
	// study room opening hours
	private String studyRoomOpeningHoursUrlEN;
	private String studyRoomOpeningHoursUrlTC;
	private String studyRoomOpeningHoursUrlSC;
	
	// transport info
	private String transportInfoEN;
	/**
	 * Transport text comes in the same three variants as the other localized fields.
	 */
	private String transportInfoTC;
	private String transportInfoSC;

	/**
	 * Returns whatever setError last stored, or null if it was never called.
	 */
	public String getError() {
		return error;
	}

	/**
	 * Overwrites any earlier error; passing null clears it.
	 */
	public void setError(String error) {
		this.error = error;
	}

	public String getLibraryCode() {
		return libraryCode;
	}

	/**
	 * Stores the code exactly as given; no format or length is enforced.
	 */
	public void setLibraryCode(String libraryCode) {
		this.libraryCode = libraryCode;
	}

	public String getBranchCode() {
		return branchCode;
	}

	public void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
	}

	/**
	 * Returns only the EN variant; no getter in this class picks a variant from a language
	 * argument.
	 */
	public String getLibraryNameEN() {
		return libraryNameEN;
	}

	public void setLibraryNameEN(String libraryNameEN) {
		this.libraryNameEN = libraryNameEN;
	}

	public String getLibraryNameTC() {
		return libraryNameTC;
	}

	public void setLibraryNameTC(String libraryNameTC) {
		this.libraryNameTC = libraryNameTC;
	}

	public String getLibraryNameSC() {
		return libraryNameSC;
	}

	public void setLibraryNameSC(String libraryNameSC) {
		this.libraryNameSC = libraryNameSC;
	}

	public String getPhoneNo1() {
		return phoneNo1;
	}

	/**
	 * The number is stored exactly as given, so spaces or separators in it are kept.
	 */
	public void setPhoneNo1(String phoneNo1) {
		this.phoneNo1 = phoneNo1;
	}

	/**
	 * Returns null when slot 1 has a number but its EN label was never set.
	 */
	public String getPhoneType1EN() {
		return phoneType1EN;
	}

	public void setPhoneType1EN(String phoneType1EN) {
		this.phoneType1EN = phoneType1EN;
	}

	public String getPhoneType1TC() {
		return phoneType1TC;
	}

	public void setPhoneType1TC(String phoneType1TC) {
		this.phoneType1TC = phoneType1TC;
	}

	public String getPhoneType1SC() {
		return phoneType1SC;
	}

	public void setPhoneType1SC(String phoneType1SC) {
		this.phoneType1SC = phoneType1SC;
	}

	public String getPhoneNo2() {
		return phoneNo2;
	}

	public void setPhoneNo2(String phoneNo2) {
		this.phoneNo2 = phoneNo2;
	}

	public String getPhoneType2EN() {
		return phoneType2EN;
	}

	public void setPhoneType2EN(String phoneType2EN) {
		this.phoneType2EN = phoneType2EN;
	}

	public String getPhoneType2TC() {
		return phoneType2TC;
	}

	public void setPhoneType2TC(String phoneType2TC) {
		this.phoneType2TC = phoneType2TC;
	}

	public String getPhoneType2SC() {
		return phoneType2SC;
	}

	public void setPhoneType2SC(String phoneType2SC) {
		this.phoneType2SC = phoneType2SC;
	}

	public String getFaxNo1() {
		return faxNo1;
	}

	public void setFaxNo1(String faxNo1) {
		this.faxNo1 = faxNo1;
	}

	public String getFaxType1EN() {
		return faxType1EN;
	}

	public void setFaxType1EN(String faxType1EN) {
		this.faxType1EN = faxType1EN;
	}

	public String getFaxType1TC() {
		return faxType1TC;
	}

	public void setFaxType1TC(String faxType1TC) {
		this.faxType1TC = faxType1TC;
	}

	public String getFaxType1SC() {
		return faxType1SC;
	}

	public void setFaxType1SC(String faxType1SC) {
		this.faxType1SC = faxType1SC;
	}

	public String getFaxNo2() {
		return faxNo2;
	}

	public void setFaxNo2(String faxNo2) {
		this.faxNo2 = faxNo2;
	}

	public String getFaxType2EN() {
		return faxType2EN;
	}

	public void setFaxType2EN(String faxType2EN) {
		this.faxType2EN = faxType2EN;
	}

	public String getFaxType2TC() {
		return faxType2TC;
	}

	public void setFaxType2TC(String faxType2TC) {
		this.faxType2TC = faxType2TC;
	}

	public String getFaxType2SC() {
		return faxType2SC;
	}

	public void setFaxType2SC(String faxType2SC) {
		this.faxType2SC = faxType2SC;
	}

	/**
	 * Returns the address text as set; nothing here checks that it looks like an email address.
	 */
	public String getEmailAddress1() {
		return emailAddress1;
	}

	public void setEmailAddress1(String emailAddress1) {
		this.emailAddress1 = emailAddress1;
	}

	public String getEmailType1EN() {
		return emailType1EN;
	}

	public void setEmailType1EN(String emailType1EN) {
		this.emailType1EN = emailType1EN;
	}

	public String getEmailType1TC() {
		return emailType1TC;
	}

	public void setEmailType1TC(String emailType1TC) {
		this.emailType1TC = emailType1TC;
	}

	public String getEmailType1SC() {
		return emailType1SC;
	}

	public void setEmailType1SC(String emailType1SC) {
		this.emailType1SC = emailType1SC;
	}

	public String getEmailAddress2() {
		return emailAddress2;
	}

	public void setEmailAddress2(String emailAddress2) {
		this.emailAddress2 = emailAddress2;
	}

	public String getEmailType2EN() {
		return emailType2EN;
	}

	public void setEmailType2EN(String emailType2EN) {
		this.emailType2EN = emailType2EN;
	}

	public String getEmailType2TC() {
		return emailType2TC;
	}

	public void setEmailType2TC(String emailType2TC) {
		this.emailType2TC = emailType2TC;
	}

	public String getEmailType2SC() {
		return emailType2SC;
	}

	public void setEmailType2SC(String emailType2SC) {
		this.emailType2SC = emailType2SC;
	}

	public String getAddressEN() {
		return addressEN;
	}

	public void setAddressEN(String addressEN) {
		this.addressEN = addressEN;
	}

	public String getAddressTC() {
		return addressTC;
	}

	public void setAddressTC(String addressTC) {
		this.addressTC = addressTC;
	}

	public String getAddressSC() {
		return addressSC;
	}

	public void setAddressSC(String addressSC) {
		this.addressSC = addressSC;
	}

	/**
	 * Returns a path string, not loaded image data; a null result means the path was never set.
	 */
	public String getLibraryPhotoLowResPath() {
		return libraryPhotoLowResPath;
	}

	public void setLibraryPhotoLowResPath(String libraryPhotoLowResPath) {
		this.libraryPhotoLowResPath = libraryPhotoLowResPath;
	}

	public String getLibraryPhotoMidResPath() {
		return libraryPhotoMidResPath;
	}

	public void setLibraryPhotoMidResPath(String libraryPhotoMidResPath) {
		this.libraryPhotoMidResPath = libraryPhotoMidResPath;
	}

	public String getLibraryPhotoHighResPath() {
		return libraryPhotoHighResPath;
	}

	public void setLibraryPhotoHighResPath(String libraryPhotoHighResPath) {
		this.libraryPhotoHighResPath = libraryPhotoHighResPath;
	}

	public String getLatitude() {
		return latitude;
	}

	/**
	 * Accepts any text, including a value that is not a number, for example "abc"; any validation
	 * happens wherever the value is read.
	 */
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * Returns the Monday text as set; this class does not interpret times or ranges in it.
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

	public String getOpeningHoursPublicHoliday() {
		return openingHoursPublicHoliday;
	}

	/**
	 * Overwrites only the public holiday hours; the weekday fields are left unchanged.
	 */
	public void setOpeningHoursPublicHoliday(String openingHoursPublicHoliday) {
		this.openingHoursPublicHoliday = openingHoursPublicHoliday;
	}

	/**
	 * Returns a URL string without checking that it is well formed.
	 */
	public String getServicesFacilitiesUrlEN() {
		return servicesFacilitiesUrlEN;
	}

	public void setServicesFacilitiesUrlEN(String servicesFacilitiesUrlEN) {
		this.servicesFacilitiesUrlEN = servicesFacilitiesUrlEN;
	}

	public String getServicesFacilitiesUrlTC() {
		return servicesFacilitiesUrlTC;
	}

	public void setServicesFacilitiesUrlTC(String servicesFacilitiesUrlTC) {
		this.servicesFacilitiesUrlTC = servicesFacilitiesUrlTC;
	}

	public String getServicesFacilitiesUrlSC() {
		return servicesFacilitiesUrlSC;
	}

	public void setServicesFacilitiesUrlSC(String servicesFacilitiesUrlSC) {
		this.servicesFacilitiesUrlSC = servicesFacilitiesUrlSC;
	}

	public String getBookDropOpeningHoursUrlEN() {
		return bookDropOpeningHoursUrlEN;
	}

	public void setBookDropOpeningHoursUrlEN(String bookDropOpeningHoursUrlEN) {
		this.bookDropOpeningHoursUrlEN = bookDropOpeningHoursUrlEN;
	}

	public String getBookDropOpeningHoursUrlTC() {
		return bookDropOpeningHoursUrlTC;
	}

	public void setBookDropOpeningHoursUrlTC(String bookDropOpeningHoursUrlTC) {
		this.bookDropOpeningHoursUrlTC = bookDropOpeningHoursUrlTC;
	}

	public String getBookDropOpeningHoursUrlSC() {
		return bookDropOpeningHoursUrlSC;
	}

	public void setBookDropOpeningHoursUrlSC(String bookDropOpeningHoursUrlSC) {
		this.bookDropOpeningHoursUrlSC = bookDropOpeningHoursUrlSC;
	}

	public String getStudyRoomOpeningHoursUrlEN() {
		return studyRoomOpeningHoursUrlEN;
	}

	public void setStudyRoomOpeningHoursUrlEN(String studyRoomOpeningHoursUrlEN) {
		this.studyRoomOpeningHoursUrlEN = studyRoomOpeningHoursUrlEN;
	}

	public String getStudyRoomOpeningHoursUrlTC() {
		return studyRoomOpeningHoursUrlTC;
	}

	public void setStudyRoomOpeningHoursUrlTC(String studyRoomOpeningHoursUrlTC) {
		this.studyRoomOpeningHoursUrlTC = studyRoomOpeningHoursUrlTC;
	}

	public String getStudyRoomOpeningHoursUrlSC() {
		return studyRoomOpeningHoursUrlSC;
	}

	public void setStudyRoomOpeningHoursUrlSC(String studyRoomOpeningHoursUrlSC) {
		this.studyRoomOpeningHoursUrlSC = studyRoomOpeningHoursUrlSC;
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

	/**
	 * The last of the paired accessors; each field has exactly one getter and one setter, and none
	 * of them touches any other field.
	 */
	public void setTransportInfoSC(String transportInfoSC) {
		this.transportInfoSC = transportInfoSC;
	}
}
