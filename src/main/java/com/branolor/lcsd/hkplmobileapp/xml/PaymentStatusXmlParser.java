package com.branolor.lcsd.hkplmobileapp.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses a <paymentstatus> element into a PaymentRequestXmlResponse. Each child tag that is not
 * sent keeps its "" default.
 */
public class PaymentStatusXmlParser extends XmlParser {
    // We don't use namespaces
	private static final String ns = null;

	@Override
	public XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
		String error = "";
        String resultcode = "";
        String resultdesc = "";
        String txID = "";
        String redirecturl = "";

		// The parser must already be on the <paymentstatus> start tag. Otherwise require throws
		// before any field is read.
		parser.require(XmlPullParser.START_TAG, ns,
				"paymentstatus");
		// The loop stops at the first END_TAG it reaches at this level. Every branch must
		// therefore consume its child through the child's end tag, or the loop would end early at
		// that child's end tag. If a tag repeats, the last value wins.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("error")) {
				error = decodeString(readContent(parser, "error", ""));
			} else if (name.equals("resultcode")) {
				resultcode = decodeString(readContent(parser, "resultcode", ""));
			} else if (name.equals("resultdesc")) {
                resultdesc = decodeString(readContent(parser, "resultdesc", ""));
            } else if (name.equals("txID")) {
                txID = decodeString(readContent(parser, "txID", ""));
            } else if (name.equals("redirecturl")) {
                redirecturl = decodeString(readContent(parser, "redirecturl", ""));
            } else {
                // read past unknown tags
                name = decodeString(readContent(parser, name, ""));
            }
		}
		return new PaymentRequestXmlResponse(error, resultcode, resultdesc, txID, redirecturl);
	}
	
	// Reads the text value of a tag, or the value of one of its attributes.
	// If we use "" for contentAttribute, readText(parser) is always performed
	// Parameters
	// parser - the parser to read content from
	// tagName - the tag used to locate the content
	// contentAttribute - the attribute whose value should be returned
	// Return the content with tabs and newlines removed, trimmed
	protected String readContent(XmlPullParser parser, String tagName, String contentAttribute) throws IOException, XmlPullParserException {
		// In attribute mode the parser is not advanced and stays on the start tag. In text mode
		// readText moves it on.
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
        // Tabs and newlines are removed anywhere in the value, not only at the ends. For example "
        // a\tb\n " becomes "ab". trim then also strips leading and trailing carriage returns and
        // spaces.
        value = value.replace("\t", "").replace("\n","").trim();
        return value;
	}
}
