package com.branolor.lcsd.hkplmobileapp.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses a <reservation> element returned after changing a reservation. Every field defaults to ""
 * when its tag is absent.
 */
public class ReservationsModifyXmlParser extends XmlParser {
	@Override
	public XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
		String error = "";
		String refNo = "";
		String itemBibId = "";
		String selectedPickUpLib = "";
		String selectedExpiryDate = "";
		String successInd = "";
		String notes = "";

		parser.require(XmlPullParser.START_TAG, ns,
				"reservation");
		// Unrecognised children are skipped whole, so only </reservation> ends the loop. If a tag
		// repeats, the last value wins.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("error")) {
				error = decodeString(readContent(parser, "error", ""));
			} else if (name.equals("refNo")) {
                refNo = decodeString(readContent(parser, "refNo", ""));
            } else if (name.equals("itemBibId")) {
                itemBibId = decodeString(readContent(parser, "itemBibId", ""));
            } else if (name.equals("selectedPickUpLib")) {
                selectedPickUpLib = decodeString(readContent(parser, "selectedPickUpLib", ""));
            } else if (name.equals("selectedExpiryDate")) {
                selectedExpiryDate = decodeString(readContent(parser, "selectedExpiryDate", ""));
            } else if (name.equals("successInd")) {
                successInd = decodeString(readContent(parser, "successInd", ""));
            } else if (name.equals("notes")) {
                notes = decodeString(readContent(parser, "notes", ""));
            } else {
				skip(parser);
			}
		}
		// The arguments follow the constructor's order: error, refNo, itemBibId, pickup library,
		// expiry date, successInd, then notes.
		return new ReservationsModifyXmlResponse(error, refNo, itemBibId, selectedPickUpLib, selectedExpiryDate, successInd, notes);
	}
	
	// Reads the text value of a tag, or the value of one of its attributes.
	// If we use "" for contentAttribute, readText(parser) is always performed
	// Parameters
	// parser - the parser to read content from
	// tagName - the tag used to locate the content
	// contentAttribute - the attribute whose value should be returned
	// Return the content with tabs and newlines removed, trimmed
	protected String readContent(XmlPullParser parser, String tagName, String contentAttribute) throws IOException, XmlPullParserException {
		// With contentAttribute "" the tag's text is read, and readText moves the parser on.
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
        // Tabs and newlines are removed inside the value too. For example "a\tb" becomes "ab".
        value = value.replace("\t", "").replace("\n","").trim();
        return value;
	}
}
