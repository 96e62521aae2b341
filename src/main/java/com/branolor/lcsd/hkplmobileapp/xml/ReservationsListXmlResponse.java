/*
 * Pairs a reservations reply's error text with its items in document order. getList returns the
 * stored list itself, so a caller's changes show through here.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.ReservationsListItem;

import java.util.ArrayList;

public class ReservationsListXmlResponse implements XmlResponse {
	String error;
	ArrayList<ReservationsListItem> list;
	
	public ReservationsListXmlResponse(String error, ArrayList<ReservationsListItem> list) {
		this.error = error;
		this.list = list;
	}
	
	public String getError() {
		return error;
	}
	
	public ArrayList<ReservationsListItem> getList() {
		return list;
	}
}
