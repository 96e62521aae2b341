package com.branolor.lcsd.hkplmobileapp.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses a <Result> element. The result comes from its "result" attribute and the error from an
 * <error> child.
 */
public class RemoveApnTokenXmlParser extends XmlParser {
	// We don't use namespaces
	private static final String ns = null;

	@Override
	public XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
		String result = "";
		String error = "";

		parser.require(XmlPullParser.START_TAG, ns,
				"Result");
		// The attribute is read without moving the parser off the <Result> start tag. This lets
		// the next() below step into Result's children.
		result = decodeString(readContent(parser, "Result", "result"));
		// Only <error> is kept. Any other child is skipped with all of its nested content, so the
		// loop ends on </Result>.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("error")) {
				error = decodeString(readContent(parser, "error", ""));
			} else {
				skip(parser);
			}
		}
		return new RemoveApnTokenXmlResponse(error, result);
	}
	
	// Reads the text value of a tag, or the value of one of its attributes.
	// If we use "" for contentAttribute, readText(parser) is always performed
	// Parameters
	// parser - the parser to read content from
	// tagName - the tag used to locate the content
	// contentAttribute - the attribute whose value should be returned
	// Return the content with tabs and newlines removed, trimmed
	protected String readContent(XmlPullParser parser, String tagName, String contentAttribute) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, ns, tagName);
		String value;
		String name = parser.getName();
		if(contentAttribute.equals("")) { // For the tagName having text only
			value = readText(parser);
		} else if (name.equals(tagName)) { // for tagName is inside attributes
			// if current tag is the tag name
			value = parser.getAttributeValue(null, contentAttribute);
			if (value == null) value = "";
		} else {
			value = "";
		}
		value = value.replace("\t", "").replace("\n","").trim();
		return value;
	}
}
