/*
 * Carries one bundle of library reference data: a week-one start day, region and district lists, a
 * list of deleted library strings, sorted static and mobile lists, and holidays. Each field is
 * package-private with a plain getter and setter, so lists are shared by reference and nothing is
 * copied, sorted or validated here.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import java.util.List;

public class LibraryInformationDescriptor {
	/**
	 * Kept as the raw string; nothing here parses it into a day.
	 */
	String weekOneStartDay;
	List<LibraryRegion> regionList;
	List<LibraryDistrict> districtList;
	List<String> deletedLibList;
	public String getWeekOneStartDay() {
		return weekOneStartDay;
	}


	public void setWeekOneStartDay(String weekOneStartDay) {
		this.weekOneStartDay = weekOneStartDay;
	}


	/**
	 * Typed as a list of LibraryRegion, not of libraries, so each entry carries its own district
	 * list.
	 */
	List<LibraryRegion> sortedStaticLibraryList;


	public List<LibraryRegion> getSortedStaticLibraryList() {
		return sortedStaticLibraryList;
	}


	public void setSortedStaticLibraryList(
			List<LibraryRegion> sortedStaticLibraryList) {
		this.sortedStaticLibraryList = sortedStaticLibraryList;
	}

	List<LibraryRegion> sortedMobileLibraryList;
	List<Holiday> holidayList;
	public List<LibraryRegion> getSortedMobileLibraryList() {
		return sortedMobileLibraryList;
	}


	public void setSortedMobileLibraryList(
			List<LibraryRegion> sortedMobileLibraryList) {
		this.sortedMobileLibraryList = sortedMobileLibraryList;
	}


	public List<LibraryRegion> getRegionList() {
		return regionList;
	}


	public void setRegionList(List<LibraryRegion> regionList) {
		this.regionList = regionList;
	}


	public List<LibraryDistrict> getDistrictList() {
		return districtList;
	}


	public void setDistrictList(List<LibraryDistrict> districtList) {
		this.districtList = districtList;
	}


	public List<String> getDeletedLibList() {
		return deletedLibList;
	}


	public void setDeletedLibList(List<String> deletedLibList) {
		this.deletedLibList = deletedLibList;
	}


	public List<Holiday> getHolidayList() {
		return holidayList;
	}


	public void setHolidayList(List<Holiday> holidayList) {
		this.holidayList = holidayList;
	}
	
	
}
