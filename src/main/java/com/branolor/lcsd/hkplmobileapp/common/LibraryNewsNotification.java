/*
 * Holds one news notification: a code, status, text and URL in three languages, a read flag, and
 * three timestamps (date, start, end). Each timestamp is kept both as a Date and as a string in
 * the shared "yyyy-MM-dd HH:mm:ss" pattern. Each setter updates its partner, so callers may set
 * either form.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LibraryNewsNotification {
	private String newsCode;
	private String newsStatus;
	private String newsEn;
	private String newsTc;
	private String newsSc;
	private String UrlEn;
	private String UrlTc;
	private String UrlSc;
	private Date date;
	private Date startTime;
	private Date endTime;
	private String dateStr;
	private String startTimeStr;
	private String endTimeStr;
	/**
	 * Defaults to false until setRead is called.
	 */
	private boolean read;
	
	/**
	 * All three Date/string pairs go through this one instance, so formatting and parsing agree on
	 * this layout; a string missing its seconds part fails to parse.
	 */
	static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public String getNewsCode() {
		return newsCode;
	}

	public void setNewsCode(String newsCode) {
		this.newsCode = newsCode;
	}

	public Date getDate() {
		return date;
	}

	/**
	 * A null date is stored but dateStr keeps its previous value, so the pair can disagree after
	 * clearing; the start and end setters behave the same.
	 */
	public void setDate(Date date) {
		this.date = date;
		if(date!=null){
			dateStr = sdf.format(date);
		}
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
		if(startTime!=null){
		startTimeStr = sdf.format(startTime);
		}
		
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
		if(endTime!=null){
		endTimeStr = sdf.format(endTime);
		}
	}

	public String getDateStr() {
		return dateStr;
	}

	/**
	 * Parses into date; on ParseException date becomes null while dateStr keeps the unparseable
	 * text. A null string leaves date unchanged.
	 */
	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
		if(dateStr != null){
		try {
			this.date = sdf.parse(dateStr);
		} catch (ParseException e) {
			this.date = null;
		}
		}
	}

	public String getStartTimeStr() {
		return startTimeStr;
	}

	/**
	 * Same rule as setDateStr: unparseable text keeps the string but sets startTime to null.
	 */
	public void setStartTimeStr(String startTimeStr) {
		this.startTimeStr = startTimeStr;
		if(startTimeStr != null){
			try {
				this.startTime = sdf.parse(startTimeStr);
			} catch (ParseException e) {
				this.startTime = null;
			}
		}
		
	}

	public String getEndTimeStr() {
		return endTimeStr;
	}

	public void setEndTimeStr(String endTimeStr) {
		this.endTimeStr = endTimeStr;
		if(endTimeStr != null){
			try {
				this.endTime = sdf.parse(endTimeStr);
			} catch (ParseException e) {
				this.endTime = null;
			}
		}
		
	}

	public String getNewsEn() {
		return newsEn;
	}

	public void setNewsEn(String newsEn) {
		this.newsEn = newsEn;
	}

	public String getNewsTc() {
		return newsTc;
	}

	public void setNewsTc(String newsTc) {
		this.newsTc = newsTc;
	}

	public String getNewsSc() {
		return newsSc;
	}

	public void setNewsSc(String newsSc) {
		this.newsSc = newsSc;
	}

	
	
	public String getUrlEn() {
		return UrlEn;
	}

	public void setUrlEn(String urlEn) {
		UrlEn = urlEn;
	}

	public String getUrlTc() {
		return UrlTc;
	}

	public void setUrlTc(String urlTc) {
		UrlTc = urlTc;
	}

	public String getUrlSc() {
		return UrlSc;
	}

	public void setUrlSc(String urlSc) {
		UrlSc = urlSc;
	}

	public String getNewsStatus() {
		return newsStatus;
	}

	public void setNewsStatus(String newsStatus) {
		this.newsStatus = newsStatus;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	/**
	 * Prints timestamps, texts, status and read flag, but not the code or URLs.
	 */
	@Override
	public String toString() {
		return "LibraryNewsNotification [dateStr=" + dateStr
				+ ", startTimeStr=" + startTimeStr + ", endTimeStr="
				+ endTimeStr + ", newsEn=" + newsEn + ", newsTc=" + newsTc
				+ ", newsSc=" + newsSc + ", newsStatus=" + newsStatus
				+ ", read=" + read + "]";
	}

	
	
	
}
