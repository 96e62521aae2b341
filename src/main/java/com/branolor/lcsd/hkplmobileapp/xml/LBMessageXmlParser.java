/*
 * Turns an announcement XML element into an LBMessageXmlResponse using the pull parser.
 * readResponse puts a new response object in the shared field and walks the direct children of
 * announcement. Simple children are stored through readText. The remarks, URL and content children
 * go to helper methods, which walk their own children and write into that same field, so the
 * helpers only work after readResponse has set it. Unknown elements at every level are passed to
 * skip.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LBMessageXmlParser
		extends
		XmlParser
{

	/**
	 * Shared by readResponse and the three helpers so they all fill one object. Each readResponse
	 * call replaces it with a fresh instance.
	 */
	LBMessageXmlResponse	response;

	@Override
	LBMessageXmlResponse readResponse(XmlPullParser parser)
			throws XmlPullParserException,
			IOException
	{
		response = new LBMessageXmlResponse();

		parser.require(XmlPullParser.START_TAG,
				ns,
				"announcement");
		// The loop stops at the first END_TAG that next() reaches, so each branch must leave the
		// parser on the end tag of the child it handled, or the walk would end inside
		// announcement. Text and other non-start events are passed over.
		while (parser.next() != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() != XmlPullParser.START_TAG)
			{
				continue;
			}
			String name = parser.getName();
			if (name.equals("type"))
			{
				response.setType(readText(parser));
			}
			else if (name.equals("remarks"))
			{
				readRemarks(parser);
			}
			else if (name.equals("URL"))
			{
				readUrl(parser);
			}
			else if (name.equals("content"))
			{
				readContent(parser);
			}
			else if (name.equals("source"))
			{
				response.setSoruce(readText(parser));
			}
			else if (name.equals("error"))
			{
				response.setError(readText(parser));
			}
			else
			{
				skip(parser);
			}
		}
		return response;
	}

	private void readRemarks(XmlPullParser parser)
			throws XmlPullParserException,
			IOException
	{
		parser.require(XmlPullParser.START_TAG,
				ns,
				"remarks");
		while (parser.next() != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() != XmlPullParser.START_TAG)
			{
				continue;
			}
			String name = parser.getName();
			if (name.equals("en"))
			{
				// Only the en remark is kept, and tc or sc children fall through to skip. If an
				// element repeats, the later value overwrites the earlier one.
				response.setRemark(readText(parser));
			}
			else if (name.equals("lastmodifydate"))
			{
				response.setLastModifyDate(readText(parser));
			}
			else
			{
				skip(parser);
			}
		}
	}

	private void readUrl(XmlPullParser parser)
			throws XmlPullParserException,
			IOException
	{
		parser.require(XmlPullParser.START_TAG,
				ns,
				"URL");
		while (parser.next() != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() != XmlPullParser.START_TAG)
			{
				continue;
			}
			String name = parser.getName();
			if (name.equals("en"))
			{
				response.setUrlEn(readText(parser));
			}
			else if (name.equals("tc"))
			{
				response.setUrlTc(readText(parser));
			}
			else if (name.equals("sc"))
			{
				response.setUrlSc(readText(parser));
			}
			else
			{
				skip(parser);
			}
		}
	}

	private void readContent(XmlPullParser parser)
			throws XmlPullParserException,
			IOException
	{
		parser.require(XmlPullParser.START_TAG,
				ns,
				"content");
		while (parser.next() != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() != XmlPullParser.START_TAG)
			{
				continue;
			}
			String name = parser.getName();
			if (name.equals("en"))
			{
				response.setContentEn(readText(parser));
			}
			else if (name.equals("tc"))
			{
				response.setContentTc(readText(parser));
			}
			else if (name.equals("sc"))
			{
				response.setContentSc(readText(parser));
			}
			else
			{
				skip(parser);
			}
		}
	}
}
