/*
 * Reads a paymentrequest element into a PaymentRequestXmlResponse carrying the error text, a
 * result code and description, a transaction id and a redirect URL, all read in a single pass over
 * its children.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PaymentRequestXmlParser extends XmlParser {

    private static final String ns = null;

    @Override
    public XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {

        // The parser must be on the paymentrequest start tag. Any of the five values whose element
        // is absent stays an empty string, and unknown children are skipped.
        parser.require(XmlPullParser.START_TAG, ns, "paymentrequest");
        String error = "";


        String resultcode = "";
        String resultdesc = "";
        String txID = "";
        String redirecturl = "";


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
                // Every value here, the URL included, goes through decodeString after trimming.
                redirecturl = decodeString(readContent(parser, "redirecturl", ""));
            } else {
                skip(parser);
            }
        }

        return new PaymentRequestXmlResponse( error, resultcode,resultdesc,txID,redirecturl);
    }


    /**
     * All callers pass an empty attributeName, so the element text is read, then tabs and line
     * breaks are removed throughout and the ends trimmed.
     */
    protected String readContent(XmlPullParser parser, String mainTag, String attributeName) throws IOException, XmlPullParserException {
        String content = "";

        parser.require(XmlPullParser.START_TAG, ns, mainTag);
        String name = parser.getName();
        if (attributeName.equals("")) {
            content = readText(parser);
        } else if (name.equals(mainTag)) {
            content = parser.getAttributeValue(null, attributeName);
        }

        content = content.replace("\t", "").replace("\n", "").trim();

        return content;
    }
}
