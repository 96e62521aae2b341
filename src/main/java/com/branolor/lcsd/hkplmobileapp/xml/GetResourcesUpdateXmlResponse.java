/*
 * Holds the parsed result of a resources-update reply: an error code, a list of LibraryNews, a map
 * of TermsAndConditions by key, and a set of values kept as raw strings. Callers build it with one
 * of two constructors or fill it through setters. The shorter constructor leaves the size,
 * unread-count, date, MCnt and devicePkey fields null. Two accessors derive a value instead of
 * returning the field as it is. The static hasError checks a raw XML string directly, without an
 * instance.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.LibraryNews;
import com.branolor.lcsd.hkplmobileapp.common.TermsAndConditions;

import java.util.List;
import java.util.Map;

public class GetResourcesUpdateXmlResponse implements XmlResponse {

	private String error;
	private List<LibraryNews> libNewsList;
	private Map<String, TermsAndConditions> tacMap;
	/**
	 * These fields are package-private, so other classes in this package can read or set them
	 * directly and bypass the "0" default that getUnreadLibNewsCount applies.
	 */
	String libInfoUpdate;
	String libmapUpdate;

	String currentAndroidVersion;

	String libInfoSize;
	String libmapSize;
	String unreadLibNewsCount;
	String libNewsNotfLastUpdateDate;
	String MCnt;
	String devicePkey;
	
	public String getdevicePkey() {
		return devicePkey;
	}

	public void setdevicePkey(String devicePkey) {
		this.devicePkey = devicePkey;
	}	
	
	public String getMCnt() {
		return MCnt;
	}

	public void setMCnt(String MCnt) {
		this.MCnt = MCnt;
	}
	
	/**
	 * Converts MCnt to a long and falls back to 0 when it is null or not a plain integer; for
	 * example "12" gives 12, while "" or "1.5" gives 0.
	 */
	public long GetLongMCnt() {
        try {
            return Long.parseLong(MCnt);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }	

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public List<LibraryNews> getLibNewsList() {
		return libNewsList;
	}

	public void setLibNewsList(List<LibraryNews> libNewsList) {
		this.libNewsList = libNewsList;
	}

	public Map<String, TermsAndConditions> getTacMap() {
		return tacMap;
	}

	public void setTacMap(Map<String, TermsAndConditions> tacMap) {
		this.tacMap = tacMap;
	}

	public String getLibInfoUpdate() {
		return libInfoUpdate;
	}

	public void setLibInfoUpdate(String libInfoUpdate) {
		this.libInfoUpdate = libInfoUpdate;
	}

	public String getLibmapUpdate() {
		return libmapUpdate;
	}

	public void setLibmapUpdate(String libmapUpdate) {
		this.libmapUpdate = libmapUpdate;
	}

	public String getLibInfoSize() {
		return libInfoSize;
	}

	public void setLibInfoSize(String libInfoSize) {
		this.libInfoSize = libInfoSize;
	}

	public String getLibmapSize() {
		return libmapSize;
	}

	public void setLibmapSize(String libmapSize) {
		this.libmapSize = libmapSize;
	}

	public String getCurrentAndroidVersion() {
		return currentAndroidVersion;
	}

	public void setCurrentAndroidVersion(String currentAndroidVersion) {
		this.currentAndroidVersion = currentAndroidVersion;
	}

	public String getUnreadLibNewsCount() {
		// A null count is replaced by "0" and stored, so this getter never returns null and the
		// field itself changes on the first read.
		if (null == unreadLibNewsCount) {
			unreadLibNewsCount = "0";
		}
		return unreadLibNewsCount;
	}

	public void setUnreadLibNewsCount(String unreadLibNewsCount) {
		this.unreadLibNewsCount = unreadLibNewsCount;
	}

	public String getLibNewsNotfLastUpdateDate() {
		return libNewsNotfLastUpdateDate;
	}

	public void setLibNewsNotfLastUpdateDate(String libNewsNotfLastUpdateDate) {
		this.libNewsNotfLastUpdateDate = libNewsNotfLastUpdateDate;
	}

	/**
	 * Leaves libInfoSize, libmapSize, unreadLibNewsCount, libNewsNotfLastUpdateDate, MCnt and
	 * devicePkey null until they are set; only unreadLibNewsCount has a default on read.
	 */
	public GetResourcesUpdateXmlResponse(String error,
			List<LibraryNews> libNewsList,
			Map<String, TermsAndConditions> tacMap, String libInfoUpdate,
			String libmapUpdate, String currentAndroidVersion) {
		super();

		this.error = error;
		this.libNewsList = libNewsList;
		this.tacMap = tacMap;
		this.libInfoUpdate = libInfoUpdate;
		this.libmapUpdate = libmapUpdate;

		this.currentAndroidVersion = currentAndroidVersion;

	}

	public GetResourcesUpdateXmlResponse(String error,
			List<LibraryNews> libNewsList,
			Map<String, TermsAndConditions> tacMap, String libInfoUpdate,
			String libmapUpdate, String libInfoSize, String libmapSize,
			String currentAndroidVersion, String unreadLibNewsCount,
			String libNewsNotfLastUpdateDate, String MCnt, String devicePkey) {
		super();

		this.error = error;
		this.libNewsList = libNewsList;
		this.tacMap = tacMap;
		this.libInfoUpdate = libInfoUpdate;
		this.libmapUpdate = libmapUpdate;
		this.libInfoSize = libInfoSize;
		this.libmapSize = libmapSize;
		this.currentAndroidVersion = currentAndroidVersion;
		this.unreadLibNewsCount = unreadLibNewsCount;
		this.libNewsNotfLastUpdateDate = libNewsNotfLastUpdateDate;
		this.MCnt = MCnt;
		this.devicePkey = devicePkey;
	}

	/**
	 * Looks for "e02" only in the text before the first <LibraryNews>. If the string does not
	 * contain that tag, the whole string is searched.
	 * A null string throws NullPointerException.
	 */
	public static boolean hasError(String xmlString) {

		// For example "<error>e02</error><LibraryNews>..." gives true, while
		// "<LibraryNews><id>e02</id>" gives false, because the tag sits at index 0 and the
		// searched part is empty.
		int newsStart = xmlString.indexOf("<LibraryNews>");
		String firstPart = newsStart < 0 ? xmlString : xmlString.substring(0,
				newsStart);

		if (firstPart.contains("e02")) {
			return true;
		}

		return false;
	}

}
