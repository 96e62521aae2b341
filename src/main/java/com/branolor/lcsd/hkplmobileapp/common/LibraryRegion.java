/*
 * Groups a region's libraries into districts and turns the visible ones into sorted Library lists.
 * sortLibList or setDistrictList must run first, since the three list methods read districtList
 * and return an empty list when it is null or empty. Each list method keeps records whose show
 * flag is "Y", sorts them by English name and numbers them from 0. The book dispenser variant uses
 * each record's dispenser pickup code in place of its library code.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class LibraryRegion {
	private String code;
	private String tcName;
	private String scName;
	private String enName;
	private List<LibraryDistrict> districtList;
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
	public String getScName() {
		return scName;
	}
	public void setScName(String scName) {
		this.scName = scName;
	}
	public String getEnName() {
		return enName;
	}
	public void setEnName(String enName) {
		this.enName = enName;
	}
	public List<LibraryDistrict> getDistrictList() {
		return districtList;
	}
	public void setDistrictList(List<LibraryDistrict> districtList) {
		this.districtList = districtList;
	}
	
	
	/**
	 * Replaces districtList with districts in order of first appearance in libList; each library
	 * is appended to its district in input order. Example: libraries in districts A, B, A give [A:
	 * first, third], [B: second].
	 */
	public void sortLibList(List<LibraryInformation> libList) {
		HashMap<String, Integer> districtIndexMap = new HashMap<String, Integer>();
		List<LibraryDistrict> districtList = new ArrayList<LibraryDistrict>();
		

		for (LibraryInformation lib: libList) {
			if (!districtIndexMap.containsKey(lib.getDistrictCode())) {
				LibraryDistrict district = new LibraryDistrict(lib.getDistrictCode(), lib.getDistrictTc(), lib.getDistrictSc(), lib.getDistrictEn());
				districtList.add(district);
				// The map records each district's position, so later libraries with the same code
				// join it without a search.
				districtIndexMap.put(district.getCode(), districtList.indexOf(district));
				districtList.get(districtIndexMap.get(lib.getDistrictCode())).getLibraryInformationList().add(lib);
			}else{
				districtList.get(districtIndexMap.get(lib.getDistrictCode())).getLibraryInformationList().add(lib);
			}

		}
	
		this.districtList = districtList;
	}
	
	/**
	 * Returns one Library per visible record, ordered by English name with positions 0 to n-1;
	 * each gets the code, English and traditional Chinese names, and false.
	 */
	public List<Library> getSortedLibraryList(String language, boolean sortedByRegion) {
		if (this.districtList==null || this.districtList.size()==0) {
			 return new ArrayList<Library>();
		}
		
		SharedPreferencesHelper helper = new SharedPreferencesHelper();
		
		List<Library> resultList = new ArrayList<Library>();
		

		
		int counter = 0;
		
		List<LibraryInformation> libList = new ArrayList<LibraryInformation>();

		for (LibraryDistrict d: this.districtList) {
			if (d.getLibraryInformationList()!=null) {
				for (LibraryInformation l: d.getLibraryInformationList()) {
					String show = l.getShow();
					// " y " counts as visible after trim; null, empty or other values are skipped.
					if (show!= null && show.trim().equalsIgnoreCase("Y")) {
						libList.add(l);
					}
				}
			}
		}
		
		sortByEngName(libList);
		counter = 0;
		for (LibraryInformation l: libList) {
			String name = null;
			if (language.equals("en")) {
				name = l.getEnName();
			}else if (language.equals("zh_CN")){
				name = l.getScName();
			}else{
				name = l.getTcName();
			}
			resultList.add(new Library(counter,l.getCode(),l.getEnName(),l.getTcName(), false));
			counter++;
		}

		return resultList;
	}
	
	/**
	 * Same filter and order as getSortedLibraryList, but built from copies whose code is the
	 * dispenser pickup code, so a null pickup code gives a Library with a null code; the stored
	 * records are not changed.
	 */
	public List<Library> getSortedPickupBookDispenserList(String language, boolean sortedByRegion) {
		if (this.districtList==null || this.districtList.size()==0) {
			 return new ArrayList<Library>();
		}
		
		SharedPreferencesHelper helper = new SharedPreferencesHelper();
		
		List<Library> resultList = new ArrayList<Library>();
		

		
		int counter = 0;
		
		List<LibraryInformation> libList = new ArrayList<LibraryInformation>();

		for (LibraryDistrict d: this.districtList) {
			if (d.getLibraryInformationList()!=null) {
				for (LibraryInformation l: d.getLibraryInformationList()) {
					String show = l.getShow();
					if (show!= null && show.trim().equalsIgnoreCase("Y")) {
						// the dispenser pickup code takes the place of the library code
						LibraryInformation list = new LibraryInformation(l.getBook_dispenser_pickup(),
								l.getTcName(),
								l.getEnName(),
								l.getScName(),
								l.getLatitude(),
								l.getLongitude(),
								l.getBranchCode(),
								l.getShow(),
								l.getPickUpLibCode(),
								l.getBook_dispenser_pickup());
						
						String lc = l.getCode();
						String bdp = l.getBook_dispenser_pickup();
						libList.add(list);
					}
				}
			}
		}
		
		sortByEngName(libList);
		counter = 0;
		for (LibraryInformation l: libList) {
			String name = null;
			if (language.equals("en")) {
				name = l.getEnName();
			}else if (language.equals("zh_CN")){
				name = l.getScName();
			}else{
				name = l.getTcName();
			}
			resultList.add(new Library(counter,l.getCode(),l.getEnName(),l.getTcName(), false));
			counter++;
		}

		return resultList;
	}	
	
	/**
	 * Gives the same result as getSortedLibraryList for the same districtList.
	 */
	public List<Library> getSortedPickupLibraryList(String language, boolean sortedByRegion) {
		if (this.districtList==null || this.districtList.size()==0) {
			 return new ArrayList<Library>();
		}
		
		SharedPreferencesHelper helper = new SharedPreferencesHelper();
		
		List<Library> resultList = new ArrayList<Library>();
		

		
		int counter = 0;
		
		List<LibraryInformation> libList = new ArrayList<LibraryInformation>();

		for (LibraryDistrict d: this.districtList) {
			if (d.getLibraryInformationList()!=null) {
				for (LibraryInformation l: d.getLibraryInformationList()) {
					String show = l.getShow();
					if (show!= null && show.trim().equalsIgnoreCase("Y")) {
						libList.add(l);
					}
				}
			}
		}
		
		sortByEngName(libList);
		counter = 0;
		for (LibraryInformation l: libList) {
			String name = null;
			if (language.equals("en")) {
				name = l.getEnName();
			}else if (language.equals("zh_CN")){
				name = l.getScName();
			}else{
				name = l.getTcName();
			}
			resultList.add(new Library(counter,l.getCode(),l.getEnName(),l.getTcName(), false));
			counter++;
		}

		return resultList;
	}	
	
	/**
	 * Sorts in place by String.compareTo on English names, case-sensitive by UTF-16 unit, so "a"
	 * sorts after "Z". Collections.sort is stable, so equal names keep district order. A null
	 * English name throws NullPointerException.
	 */
	private void sortByEngName(List<LibraryInformation> libList) {
		Collections.sort(libList, new Comparator<LibraryInformation>() {

		    @Override
		    public int compare(LibraryInformation p1, LibraryInformation p2) {
		        return p1.getEnName().compareTo(p2.getEnName());
		    }

		});
		
	}
	public LibraryRegion(String code) {
		super();
		this.code = code;
	}
	/**
	 * Takes names in tc, sc, en order, unlike LibraryInformation's tc, en, sc.
	 */
	public LibraryRegion(String code, String tcName, String scName, String enName) {
		super();
		this.code = code;
		this.tcName = tcName;
		this.scName = scName;
		this.enName = enName;
	}

	
}
