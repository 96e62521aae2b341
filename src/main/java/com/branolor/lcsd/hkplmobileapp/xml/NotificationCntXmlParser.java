/*
 * Reads a notifications element into a NotificationCntXmlResponse holding the error text and two
 * count values, all read as strings in one pass over the children.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NotificationCntXmlParser extends XmlParser {

    @Override
    public XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {

        // The parser must be on the notifications start tag; an element that is absent leaves its
        // value as an empty string.
        parser.require(XmlPullParser.START_TAG, ns, "notifications");

        String error = "";
        String LibNotfCnt = "";
        String NotfCnt = "";

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("error")) {
                error = decodeString(readContent(parser, "error", "")) ;
            } else if (name.equals("LibNotfCnt")) {
                // The counts skip decodeString and are kept as trimmed text, such as "5", or ""
                // when the element is absent.
                LibNotfCnt = readContent(parser, "LibNotfCnt", "");
            } else if (name.equals("NotfCnt")) {
                NotfCnt = readContent(parser, "NotfCnt", "");
            } else {
                skip(parser);
            }
        }

        return new NotificationCntXmlResponse(error,LibNotfCnt,NotfCnt);
    }

    /**
     * Every caller passes an empty attributeName, so the element text is read, stripped of tabs
     * and line breaks and trimmed.
     */
    protected String readContent(XmlPullParser parser, String mainTag, String attributeName) throws IOException, XmlPullParserException {
        String content = "";

        parser.require(XmlPullParser.START_TAG, ns, mainTag);
        String name = parser.getName();
        if (attributeName.equals("")) {
            content = readText(parser);
        }
        else if (name.equals(mainTag)) {
            content = parser.getAttributeValue(null,attributeName);
        }

        content = content.replace("\t", "").replace("\n","").trim();

        return content;
    }

}
