/*
 * Holds the values read from an announcement message as raw strings: an error, a type, an English
 * remark with its last-modify date, a URL and content each in en, tc and sc variants, and a
 * source. The parser fills it through the setters, and any field whose element was absent stays
 * null. toString prints every field, nulls included. The static check lets a caller test a raw
 * string for announcement markup before parsing it.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

public class LBMessageXmlResponse implements
		XmlResponse
{
	private String	error;
	private String	type;
	private String	remark;
	private String	lastModifyDate;
	private String	urlEn;
	private String	urlTc;
	private String	urlSc;
	private String	contentEn;
	private String	contentTc;
	private String	contentSc;
	private String	soruce;
	public String getError()
	{
		return error;
	}
	public void setError(String error)
	{
		this.error = error;
	}
	public String getType()
	{
		return type;
	}
	public void setType(String type)
	{
		this.type = type;
	}
	public String getRemark()
	{
		return remark;
	}
	public void setRemark(String remark)
	{
		this.remark = remark;
	}
	public String getLastModifyDate()
	{
		return lastModifyDate;
	}
	public void setLastModifyDate(String lastModifyDate)
	{
		this.lastModifyDate = lastModifyDate;
	}
	public String getUrlEn()
	{
		return urlEn;
	}
	public void setUrlEn(String urlEn)
	{
		this.urlEn = urlEn;
	}
	public String getUrlTc()
	{
		return urlTc;
	}
	public void setUrlTc(String urlTc)
	{
		this.urlTc = urlTc;
	}
	public String getUrlSc()
	{
		return urlSc;
	}
	public void setUrlSc(String urlSc)
	{
		this.urlSc = urlSc;
	}
	public String getContentEn()
	{
		return contentEn;
	}
	public void setContentEn(String contentEn)
	{
		this.contentEn = contentEn;
	}
	public String getContentTc()
	{
		return contentTc;
	}
	public void setContentTc(String contentTc)
	{
		this.contentTc = contentTc;
	}
	public String getContentSc()
	{
		return contentSc;
	}
	public void setContentSc(String contentSc)
	{
		this.contentSc = contentSc;
	}
	public String getSoruce()
	{
		return soruce;
	}
	public void setSoruce(String soruce)
	{
		this.soruce = soruce;
	}
	@Override
	public String toString()
	{
		return "LBMessageXmlResponse [error=" + error + ", type=" + type
				+ ", remark=" + remark + ", lastModifyDate=" + lastModifyDate
				+ ", urlEn=" + urlEn + ", urlTc=" + urlTc + ", urlSc=" + urlSc
				+ ", contentEn=" + contentEn + ", contentTc=" + contentTc
				+ ", contentSc=" + contentSc + ", soruce=" + soruce + "]";
	}
	/**
	 * Returns true only if the trimmed string contains each listed opening and closing tag as a
	 * plain substring. Order, nesting and attributes are not checked. A string holding all
	 * fourteen tags in any order passes, while "<type id=\"1\">" does not match "<type>", so that
	 * string gives false. A null argument throws NullPointerException.
	 */
	public static boolean isLoadBalancerErrorMessage(String responseString)
	{
		return responseString.trim().contains("<announcement>")
				&& responseString.trim().contains("<type>")
				&& responseString.trim().contains("</type>")
				&& responseString.trim().contains("<remarks>")
				&& responseString.trim().contains("</remarks>")
				&& responseString.trim().contains("<URL>")
				&& responseString.trim().contains("</URL>")
				&& responseString.trim().contains("<content>")
				&& responseString.trim().contains("</content>")
				&& responseString.trim().contains("<source>")
				&& responseString.trim().contains("</source>")
				&& responseString.trim().contains("<error>")
				&& responseString.trim().contains("</error>")
				&& responseString.trim().contains("</announcement>");
	}
}
