/*
 * Holds one library's record as plain strings: a code, names and district and region labels in
 * three languages (tc, en, sc), coordinates, a status, branch and pickup codes, a show flag and a
 * book dispenser pickup code. Records are filled either through setters or through constructors.
 * No constructor here sets the district, region or status fields, so those stay null unless set
 * afterwards. getNameByLang is the one piece of logic, choosing among the three names by a
 * language tag.
 */
package com.branolor.lcsd.hkplmobileapp.common;

public class LibraryInformation {
	private String code;
	private String districtCode;
	private String districtTc;
	private String districtEn;
	private String districtSc;
	private String regionCode;
	private String regionTc;
	private String regionEn;
	private String regionSc;
	private String tcName;
	private String enName;
	private String scName;
	/**
	 * Coordinates stay as strings; nothing in this class parses or checks them, so an empty or
	 * non-numeric value passes through unchanged.
	 */
	private String latitude;
	private String longitude;
	private String status;
	private String branchCode;
	private String pickUpLibCode;
	/**
	 * LibraryRegion treats a record as visible only when this value, trimmed, equals "Y" ignoring
	 * case; null or any other value hides it.
	 */
	private String show;
	/**
	 * LibraryRegion's dispenser list copies this value into the code slot of a new record, so
	 * there it stands in for the library code.
	 */
	private String book_dispenser_pickup;
	
	
	public String getBook_dispenser_pickup() {
		return book_dispenser_pickup;
	}
	
	public void setBook_dispenser_pickup(String book_dispenser_pickup) {
		this.book_dispenser_pickup = book_dispenser_pickup;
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
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getBranchCode() {
		return branchCode;
	}
	public void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
	}
	public String getShow() {
		return show;
	}
	public void setShow(String show) {
		this.show = show;
	}
	public String getPickUpLibCode() {
		return pickUpLibCode;
	}
	public void setPickUpLibCode(String pickUpLibCode) {
		this.pickUpLibCode = pickUpLibCode;
	}
	public String getDistrictCode() {
		return districtCode;
	}
	public void setDistrictCode(String districtCode) {
		this.districtCode = districtCode;
	}
	public String getDistrictTc() {
		return districtTc;
	}
	public void setDistrictTc(String districtTc) {
		this.districtTc = districtTc;
	}
	public String getDistrictEn() {
		return districtEn;
	}
	public void setDistrictEn(String districtEn) {
		this.districtEn = districtEn;
	}
	public String getDistrictSc() {
		return districtSc;
	}
	public void setDistrictSc(String districtSc) {
		this.districtSc = districtSc;
	}
	public String getRegionCode() {
		return regionCode;
	}
	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}
	public String getRegionTc() {
		return regionTc;
	}
	public void setRegionTc(String regionTc) {
		this.regionTc = regionTc;
	}
	public String getRegionSc() {
		return regionSc;
	}
	public void setRegionSc(String regionSc) {
		this.regionSc = regionSc;
	}
	public String getRegionEn() {
		return regionEn;
	}
	public void setRegionEn(String regionEn) {
		this.regionEn = regionEn;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}

	public LibraryInformation(String code) {
		this.code = code;
	}
	
	
    /**
     * Maps "en" to enName and "zh_CN" to scName; every other tag, such as "zh_TW", falls back to
     * tcName. A null lang throws NullPointerException at the first equals, and an unset name comes
     * back as null.
     */
    public String getNameByLang(String lang){
    	SharedPreferencesHelper helper = new SharedPreferencesHelper();
    	if(lang.equals("en")){
    		return this.enName;
    	}else if(lang.equals("zh_CN")){
    		return this.scName;
    	}else{
    		return this.tcName;
    	}
   }

	public LibraryInformation() {
	}
	
	/**
	 * Names arrive in tc, en, sc order; district, region and status fields stay null after this
	 * constructor.
	 */
	public LibraryInformation(String code, String tcName, String enName,
			String scName, String latitude, String longitude,
			String branchCode, String show, String pickUpLibCode, String book_dispenser_pickup) {
		super();
		this.code = code;
		this.tcName = tcName;
		this.enName = enName;
		this.scName = scName;
		this.latitude = latitude;
		this.longitude = longitude;
		this.branchCode = branchCode;
		this.show = show;
		this.pickUpLibCode = pickUpLibCode;
		this.book_dispenser_pickup = book_dispenser_pickup;
	}
	
	public LibraryInformation(String code, String tcName, String enName, String scName) {
		super();
		this.code = code;
		this.tcName = tcName;
		this.enName = enName;
		this.scName = scName;
	}
	
}
