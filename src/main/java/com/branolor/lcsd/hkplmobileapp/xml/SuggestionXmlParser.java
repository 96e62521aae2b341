/*
 * Parses a reply whose root Result element carries the suggestion in its result attribute and may
 * hold an error child, and returns both as a SuggestionXmlResponse. readResponse reads the
 * attribute first, while the parser is still on the root start tag. It then walks the children,
 * decoding the error text and skipping every other element.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SuggestionXmlParser extends XmlParser {
	
	/**
	 * A null namespace makes each require call match on tag name alone; this field hides any ns
	 * declared in XmlParser.
	 */
	private static final String ns = null;
	
	@Override
	public XmlResponse readResponse(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		
		String error = "";
		String suggestion = "";
		
		parser.require(XmlPullParser.START_TAG, ns, "Result");
		
		// This has to run before the loop, because the Result start tag's attributes can be read
		// only while the parser is still positioned on it.
		suggestion = decodeString(readContent(parser, "Result", "result"));
		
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
		
		return new SuggestionXmlResponse(error, suggestion);
		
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
				// If the attribute is missing, getAttributeValue returns null; turning that into
				// "" keeps the replace calls below from failing.
				content = parser.getAttributeValue(null, att);	
				if (content == null)
					content = "";
			}
		}
		
		// Tabs and newlines are removed everywhere, not only at the ends, so "a\nb" becomes "ab".
		content = content.replace("\t", "");
		content = content.replace("\n", "");
		content = content.trim();
		
		return content;
	}
	
}
