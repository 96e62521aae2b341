/*
 * Holds the values ReserveItemXmlParser read from a reservation reply, with one string per known
 * element plus the parsed sub-items, each returned unchanged by its getter.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.ReserveItemSubItems;

public class ReserveItemXmlResponse implements XmlResponse{
	/**
	 * Fields are package-private, so classes in this package can read or replace them directly,
	 * not only through the getters.
	 */
	String error;
	String groupReserve;
	String refNo;
	String itemBibId;
	String selectedPickupLib;
	String selectedExpiryDate;
	String successInd;
	String notes;
	ReserveItemSubItems subItemList;
	
	/**
	 * Stores each argument as given; the parser passes an empty string for any element the reply
	 * leaves out.
	 */
	public ReserveItemXmlResponse(String error, String groupReserve, String refNo, String itemBibId, String selectedPickupLib, String selectedExpiryDate, String successInd, String notes, ReserveItemSubItems subItemList) {
		this.error = error;
		this.groupReserve = groupReserve;
		this.refNo = refNo;
		this.itemBibId = itemBibId;
		this.selectedPickupLib = selectedPickupLib;
		this.selectedExpiryDate = selectedExpiryDate;
		this.successInd = successInd;
		this.notes = notes;
		this.subItemList = subItemList;
	}	

	public String getError(){
		return this.error;
	}
	
	public String getGroupReserve(){
		return this.groupReserve;
	}
	
	public String getRefNo(){
		return this.refNo;
	}
	
	public String getItemBibId(){
		return this.itemBibId;
	}
	
	public String getSelectedPickupLib(){
		return this.selectedPickupLib;
	}
	
	public String getSelectedExpiryDate(){
		return this.selectedExpiryDate;
	}
	
	public String getSuccessInd(){
		return this.successInd;
	}
	
	public String getNotes(){
		return this.notes;
	}
	
	public ReserveItemSubItems getSubItemList(){
		return this.subItemList;
	}
}
