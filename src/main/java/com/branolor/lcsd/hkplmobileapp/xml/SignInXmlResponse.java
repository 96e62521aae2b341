/*
 * Carries the values SignInXmlParser read from a signin reply, one string per element, each
 * returned unchanged by its getter.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

public class SignInXmlResponse implements XmlResponse{
	String error;
	/**
	 * user holds the cardno attribute of the user element and password holds undecoded text; the
	 * other values went through decodeString.
	 */
	String user;
	String password;
	String checkout;
	String overdue;
	String pickup;
	String balance;
	String message;
	
	public SignInXmlResponse(String error, String user,String password, String checkout, String overdue, String pickup, String balance,String message) {
		this.error = error;
		this.user = user;
		this.password = password;
		this.checkout = checkout;
		this.overdue = overdue;
		this.pickup = pickup;
		this.balance = balance;
		this.message = message;
	}	

	public String getError(){
		return this.error;
	}
	
	public String getUser(){
		return this.user;
	}
	
	public String getPassword(){
		return this.password;
	}
	
	public String getCheckout(){
		return this.checkout;
	}
	
	public String getOverdue(){
		return this.overdue;
	}
	
	public String getPickup(){
		return this.pickup;
	}
	
	public String getBalance(){
		return this.balance;
	}
	
	public String getMessage(){
		return this.message;
	}
}
