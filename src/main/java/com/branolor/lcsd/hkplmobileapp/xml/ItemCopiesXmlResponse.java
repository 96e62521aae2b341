/*
 * Carries the two results of ItemCopiesXmlParser.readResponse, the decoded error text and the
 * ItemDetailsCopies, through getters only, with no setters.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.ItemDetailsCopies;

public class ItemCopiesXmlResponse implements XmlResponse {

	String error;
	ItemDetailsCopies copiesList;

	public ItemCopiesXmlResponse(String error, ItemDetailsCopies copiesList) {
		this.error = error;
		this.copiesList = copiesList;
	}

	public ItemDetailsCopies getCopiesList() {
		return copiesList;
	}

	public String getError() {
		return error;
	}
}
