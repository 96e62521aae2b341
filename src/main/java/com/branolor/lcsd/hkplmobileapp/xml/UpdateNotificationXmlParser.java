/*
 * Reads a Result reply into an UpdateNotificationXmlResponse. The notification text comes from the
 * root's result attribute, read before the children are walked. An error child's text is decoded,
 * and every other child is skipped.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateNotificationXmlParser extends XmlParser {
	
	/**
	 * A null namespace makes require match on tag name only; this field hides any ns declared in
	 * XmlParser.
	 */
	private static final String ns = null;
	
	@Override
	public XmlResponse readResponse(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		
		String error = "";
		String updateNotification = "";
		
		parser.require(XmlPullParser.START_TAG, ns, "Result");
		
		// Read before the loop, while the parser still sits on the Result start tag and its
		// attributes are available.
		updateNotification = decodeString(readContent(parser, "Result", "result"));
		
		while (parser.next() != XmlPullParser.END_TAG) {
			
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			
			String name = parser.getName();
			
			if (name.equals("error")) {
				error = decodeString(readContent(parser, "error", ""));

			} else {				
				skip(parser);
				
			}
		}
				
		return new UpdateNotificationXmlResponse(error, updateNotification);
		
	}
	
	// Reads the tag's text when att is empty, otherwise the value of the given attribute
	protected String readContent(XmlPullParser parser, String tag, String att) throws IOException,
			XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, ns, tag);
		String tagName = parser.getName();
		String content = "";
		if (att.equals("")) {
			content = readText(parser);
		} else {
			if (tagName.equals(tag)) {
				content = parser.getAttributeValue(null, att);	
			}
		}
		
		// Covers a missing attribute, for which getAttributeValue returns null, before the replace
		// calls below.
		if (content == null) {
			content = "";
		}
		
		// Removes every tab and newline and then trims, so "  on\n line " becomes "on line".
		content = content.replace("\t", "");
		content = content.replace("\n", "");
		content = content.trim();
		
		return content;
	}
}
