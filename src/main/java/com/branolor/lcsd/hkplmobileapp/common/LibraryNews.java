/*
 * Holds one news item: descriptions and URLs in three languages, a type and code, image paths at
 * three resolutions, a display window as raw strings, and a cache path. getJSONObject and
 * setJSONObject convert it to and from an org.json object with the same key names, so the two must
 * change together. cachePath is left out of both and does not survive a round trip.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import org.json.JSONException;
import org.json.JSONObject;

public class LibraryNews {

	private String DESC_EN;
	private String DESC_TC;
	private String DESC_SC;
	
	private String newsType;
	private String newsImageLowResPath;
	private String newsImageNormalResPath;
	private String newsImageHighResPath;
	private String newsUrl;
	private String newsUrlTc;
	private String newsUrlSc;
	private String newsCode;
	
	private String displayEffectiveFrom;
	private String displayEffectiveTo;
	
	/**
	 * Neither written to nor read from JSON, so it is lost when an item is rebuilt through
	 * setJSONObject.
	 */
	private String cachePath;

	public String getDESC_EN() {
		return DESC_EN;
	}

	public void setDESC_EN(String dESC_EN) {
		DESC_EN = dESC_EN;
	}

	public String getDESC_TC() {
		return DESC_TC;
	}

	public void setDESC_TC(String dESC_TC) {
		DESC_TC = dESC_TC;
	}

	public String getDESC_SC() {
		return DESC_SC;
	}

	public void setDESC_SC(String dESC_SC) {
		DESC_SC = dESC_SC;
	}

	public String getNewsCode() {
		return newsCode;
	}

	public void setNewsCode(String newsCode) {
		this.newsCode = newsCode;
	}

	public String getNewsType() {
		return newsType;
	}

	public void setNewsType(String newsType) {
		this.newsType = newsType;
	}

	public String getNewsImageLowResPath() {
		return newsImageLowResPath;
	}

	public void setNewsImageLowResPath(String newsImageLowResPath) {
		this.newsImageLowResPath = newsImageLowResPath;
	}

	public String getNewsImageNormalResPath() {
		return newsImageNormalResPath;
	}

	public void setNewsImageNormalResPath(String newsImageNormalResPath) {
		this.newsImageNormalResPath = newsImageNormalResPath;
	}

	public String getNewsImageHighResPath() {
		return newsImageHighResPath;
	}

	public void setNewsImageHighResPath(String newsImageHighResPath) {
		this.newsImageHighResPath = newsImageHighResPath;
	}

	public String getNewsUrl() {
		return newsUrl;
	}

	public void setNewsUrl(String newsUrl) {
		this.newsUrl = newsUrl;
	}

	public String getNewsUrlTc() {
		return newsUrlTc;
	}

	public void setNewsUrlTc(String newsUrlTc) {
		this.newsUrlTc = newsUrlTc;
	}

	public String getNewsUrlSc() {
		return newsUrlSc;
	}

	public void setNewsUrlSc(String newsUrlSc) {
		this.newsUrlSc = newsUrlSc;
	}

	public String getDisplayEffectiveFrom() {
		return displayEffectiveFrom;
	}

	public void setDisplayEffectiveFrom(String displayEffectiveFrom) {
		this.displayEffectiveFrom = displayEffectiveFrom;
	}

	public String getDisplayEffectiveTo() {
		return displayEffectiveTo;
	}

	public void setDisplayEffectiveTo(String displayEffectiveTo) {
		this.displayEffectiveTo = displayEffectiveTo;
	}

	public String getCachePath() {
		return cachePath;
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}

	public JSONObject getJSONObject(){
		JSONObject obj = new JSONObject();
		try {
			
			// With org.json, putting a null value removes the key rather than storing null, so a
			// field left null is absent from the result.
			obj.put("displayEffectiveFrom", this.displayEffectiveFrom);
			obj.put("displayEffectiveTo", this.displayEffectiveTo);
			// The low and normal resolution keys are spelled "newImage..." while the high
			// resolution key is "newsImage..."; setJSONObject reads the same spellings, so
			// renaming one side alone breaks reading.
			obj.put("newImageLowResPath", this.newsImageLowResPath);
			obj.put("newImageNormalResPath", this.newsImageNormalResPath);
			obj.put("newsImageHighResPath", this.newsImageHighResPath);
			obj.put("newsCode", this.newsCode);
			obj.put("newsType", this.newsType);
			obj.put("newsUrl", this.newsUrl);
			
			obj.put("newsUrlTc", this.newsUrlTc);
			obj.put("newsUrlSc", this.newsUrlSc);
			obj.put("DESC_EN",this.DESC_EN);
			obj.put("DESC_TC",this.DESC_TC);
			obj.put("DESC_SC",this.DESC_SC);
			
			return obj;
		} catch (JSONException e) {
			// Failure yields an empty object rather than null.
			e.printStackTrace();
			return new JSONObject();
		}
		
	}
	
	/**
	 * Reads each key with getString, which throws JSONException when the key is missing, and the
	 * method then returns false. Fields assigned before the failing key keep their new values, so
	 * false can leave the object partly updated. Example: JSON lacking only newsUrl sets the first
	 * seven fields, then stops.
	 */
	public boolean setJSONObject(JSONObject obj){
		try {
			
			this.displayEffectiveFrom = obj.getString("displayEffectiveFrom");
			this.displayEffectiveTo = obj.getString("displayEffectiveTo");
			this.newsImageLowResPath = obj.getString("newImageLowResPath");
			this.newsImageNormalResPath = obj.getString("newImageNormalResPath");
			this.newsImageHighResPath = obj.getString("newsImageHighResPath");
			this.newsCode = obj.getString("newsCode");
			this.newsType = obj.getString("newsType");
			this.newsUrl = obj.getString("newsUrl");
			
			// The URLs and descriptions are read last, so a missing one fails only after every
			// other field is already set.
			this.newsUrlTc = (obj.getString("newsUrlTc")!=null)?obj.getString("newsUrlTc"):"";
			this.newsUrlSc = (obj.getString("newsUrlSc")!=null)?obj.getString("newsUrlSc"):"";
			this.DESC_EN = (obj.getString("DESC_EN")!=null)?obj.getString("DESC_EN"):"";
			this.DESC_TC = (obj.getString("DESC_TC")!=null)?obj.getString("DESC_TC"):"";
			this.DESC_SC = (obj.getString("DESC_SC")!=null)?obj.getString("DESC_SC"):"";
			
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		
	}	
	
	
}
