package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.ReservationsListItem;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses an <items> list of reservations, each read from an <item> child.
 */
public class ReservationsListXmlParser extends XmlParser {
	// We don't use namespaces
	private static final String ns = null;
	
	/**
	 * Reads one <item>. Every field not sent stays "". Each value is cleaned by readContent before
	 * decodeString is applied.
	 */
	private ReservationsListItem readReservationsListItem(XmlPullParser parser) throws XmlPullParserException, IOException {
		String name = "";
		String bib = "";
		String units = "";
		String reservedDate = "";
		String expiryDate = "";
		String pickupLibraryId = "";
		String statusCode = "";
		String queuePlace = "";
		String canModify = "";
		String canCancel = "";
		String activateMode = "";

		parser.require(XmlPullParser.START_TAG, ns, "item");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String tag = parser.getName();
			if (tag.equals("name")) {
				name = decodeString(readContent(parser, "name", ""));
			} else if (tag.equals("bib")) {
				bib = decodeString(readContent(parser, "bib", ""));
			} else if (tag.equals("units")) {
				units = decodeString(readContent(parser, "units", ""));
			} else if (tag.equals("reservedDate")) {
				reservedDate = decodeString(readContent(parser, "reservedDate", ""));
			} else if (tag.equals("expiryDate")) {
				expiryDate = decodeString(readContent(parser, "expiryDate", ""));
			} else if (tag.equals("pickupLibraryId")) {
				pickupLibraryId = decodeString(readContent(parser, "pickupLibraryId", ""));
			} else if (tag.equals("statusCode")) {
				statusCode = decodeString(readContent(parser, "statusCode", ""));
			} else if (tag.equals("queuePlace")) {
				queuePlace = decodeString(readContent(parser, "queuePlace", ""));
			} else if (tag.equals("canModify")) {
				canModify = decodeString(readContent(parser, "canModify", ""));
			} else if (tag.equals("canCancel")) {
				canCancel = decodeString(readContent(parser, "canCancel", ""));
			} else if (tag.equals("ActivateMode")) {
				activateMode = decodeString(readContent(parser, "ActivateMode", ""));
			} else {
				skip(parser);
			}
		}

		// The arguments are passed in the order the constructor expects, which differs from the
		// order the tags are checked.
		return new ReservationsListItem(name, bib, units, reservedDate, expiryDate, pickupLibraryId, statusCode, queuePlace, canModify, canCancel, activateMode);
	}

	@Override
	public XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
		// The parser must be on the <items> start tag. Items are added to the list in document
		// order.
		parser.require(XmlPullParser.START_TAG, ns, "items");
		ArrayList<ReservationsListItem> list = new ArrayList<>();
		String error = "";
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("error")) {
				error = decodeString(readContent(parser, "error", ""));
			} else if (name.equals("item")) {
				// readReservationsListItem consumes the item through </item>. This keeps the outer
				// loop from stopping at the item's end tag.
				list.add(readReservationsListItem(parser));
			} else {
				skip(parser);
			}
		}
		return new ReservationsListXmlResponse(error, list);
	}
	
	// Reads the text value of a tag, or the value of one of its attributes.
	// If we use "" for contentAttribute, readText(parser) is always performed
	// Parameters
	// parser - the parser to read content from
	// tagName - the tag used to locate the content
	// contentAttribute - the attribute whose value should be returned
	// Return the content with tabs and newlines removed, trimmed
	private String readContent(XmlPullParser parser, String tagName, String contentAttribute) throws IOException, XmlPullParserException {
		// In text mode readText advances the parser. In attribute mode it stays on the start tag.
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
        // For example " 3\t\n" becomes "3". Tabs and newlines are removed everywhere, then the
        // ends are trimmed.
        value = value.replace("\t", "").replace("\n","").trim();
		return value;
	}
}
