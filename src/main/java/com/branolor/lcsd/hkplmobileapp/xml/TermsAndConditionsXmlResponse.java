/*
 * Carries the result of a terms and conditions parse: an error string and a map from type to
 * TermsAndConditions, set through either constructor or the setters. hasError checks raw reply
 * text before any parsing.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.TermsAndConditions;

import java.util.Map;

public class TermsAndConditionsXmlResponse implements XmlResponse {

	private String error;
	private Map<String, TermsAndConditions> tacMap;
	
	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
	
	public Map<String, TermsAndConditions> getTacMap() {
		return tacMap;
	}
	
	public void setTacMap(
			Map<String, TermsAndConditions> tacMap) {
		this.tacMap = tacMap;
	}
	
	/**
	 * Leaves tacMap null, so getTacMap returns null for an instance built this way.
	 */
	public TermsAndConditionsXmlResponse (String error) {
		this.error = error;
	}
	
	public TermsAndConditionsXmlResponse (String error, 
			Map<String, TermsAndConditions> tacMap) {
		this.error = error;
		this.tacMap = tacMap;
	}

	public static boolean hasError(String xmlContent) {
		
		boolean hasError = false;
		
	    String compareString = "e02";
	    
	    // The content must contain <LibraryNews>; without it, indexOf gives -1 and substring
	    // throws StringIndexOutOfBoundsException, and the marker "e02" is searched for only in the
	    // text before that tag.
	    int firstTagIndex = xmlContent.indexOf("<LibraryNews>");
	    String preXmlContent = xmlContent.substring(0, firstTagIndex);
		if (preXmlContent.contains(compareString)) {
			hasError = true;
		}
		
		return hasError;
		
	}
	
}
