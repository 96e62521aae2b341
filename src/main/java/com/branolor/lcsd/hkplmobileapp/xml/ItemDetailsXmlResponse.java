/*
 * Holds the four results of ItemDetailsXmlParser.readResponse: error text, item info, details and
 * copies, set once in the constructor and exposed through getters.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.ItemDetailsCopies;
import com.branolor.lcsd.hkplmobileapp.common.ItemDetailsDetails;
import com.branolor.lcsd.hkplmobileapp.common.ItemDetailsInfo;

public class ItemDetailsXmlResponse implements XmlResponse {

	String error;
	ItemDetailsInfo infoList;
	ItemDetailsDetails detailsList;
	ItemDetailsCopies copiesList;

	/**
	 * readResponse always passes non-null parts, since each starts as an empty object; a caller
	 * building one directly can still pass null.
	 */
	public ItemDetailsXmlResponse(String error, ItemDetailsInfo infoList,
			ItemDetailsDetails detailsList, ItemDetailsCopies copiesList) {
		this.error = error;
		this.infoList = infoList;
		this.detailsList = detailsList;
		this.copiesList = copiesList;
	}

	public ItemDetailsCopies getCopiesList() {
		return copiesList;
	}

	public String getError() {
		return error;
	}

	public ItemDetailsInfo getInfoList() {
		return infoList;
	}

	public ItemDetailsDetails getDetailsList() {
		return detailsList;
	}
}
