package com.branolor.lcsd.hkplmobileapp.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses a <cancelReservation> element. error, refNo and notes each default to "" when absent.
 */
public class ReservationsCancelXmlParser extends XmlParser {
	@Override
	public XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
		String error = "";
        String refNo = "";
        String notes = "";

		parser.require(XmlPullParser.START_TAG, ns,
				"cancelReservation");
		// Unknown children are skipped with their nested content, so the loop ends only on
		// </cancelReservation>.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("error")) {
				error = decodeString(readContent(parser, "error", ""));
			} else if (name.equals("refNo")) {
                refNo = decodeString(readContent(parser, "refNo", ""));
            } else if (name.equals("notes")) {
                notes = decodeString(readContent(parser, "notes", ""));
            } else {
				skip(parser);
			}
		}
		return new ReservationsCancelXmlResponse(error, refNo, notes);
	}
	
	// Reads the text value of a tag, or the value of one of its attributes.
	// If we use "" for contentAttribute, readText(parser) is always performed
	// Parameters
	// parser - the parser to read content from
	// tagName - the tag used to locate the content
	// contentAttribute - the attribute whose value should be returned
	// Return the content with tabs and newlines removed, trimmed
	protected String readContent(XmlPullParser parser, String tagName, String contentAttribute) throws IOException, XmlPullParserException {
		// With contentAttribute "" the tag's text is read. Otherwise the named attribute is read
		// and the parser stays on the start tag.
		parser.require(XmlPullParser.START_TAG, ns, tagName);
		String value;
        // checking name if a START_TAG
		String name = parser.getName();
        if (contentAttribute.equals("")) // For the tagName having text only
            value = readText(parser);
        else if (name.equals(tagName)) { // for tagName is inside attributes
            // if current tag is the tag name
            value = parser.getAttributeValue(null, contentAttribute);
        } else {
            value = "";
        }
        // Tabs and newlines are removed inside the value as well. For example "12\n3" becomes
        // "123".
        value = value.replace("\t", "").replace("\n","").trim();
        return value;
	}
}
