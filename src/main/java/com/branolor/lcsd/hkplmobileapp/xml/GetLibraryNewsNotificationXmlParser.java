/*
 * Reads a notifications response into a GetLibraryNewsNotificationXmlResponse, filling the
 * response through its setters as the error, last-update and notification children arrive. Each
 * notification element goes through readLibNewsNotf, which maps its children onto a new
 * LibraryNewsNotification marked unread. The response and list are local to each readResponse
 * call, so no state is kept between calls.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.LibraryNewsNotification;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetLibraryNewsNotificationXmlParser extends XmlParser {

    @Override
    XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Children that never appear leave the matching response field unset, so error and
        // libNewsNotfLastUpdateDate stay null when absent.
        GetLibraryNewsNotificationXmlResponse gln = new GetLibraryNewsNotificationXmlResponse();
        parser.require(XmlPullParser.START_TAG, ns, "notifications");

        List<LibraryNewsNotification> libNewsNotfList = new ArrayList<LibraryNewsNotification>();
        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagname = parser.getName();

            if (tagname.equals("error")) {
                gln.setError(readText(parser));
            } else if (tagname.equals("libNewsNotfLastUpdateDate")) {
                gln.setLibNewsNotfLastUpdateDate(readText(parser));
            } else if (tagname.equals("notification")) {
                LibraryNewsNotification libNewsNotf = readLibNewsNotf(parser);
                libNewsNotfList.add(libNewsNotf);
            } else {
                skip(parser);
            }
        }
        // Set only after the loop, so the response always carries a list, which is empty when no
        // notification elements were present.
        gln.setLibNewsNotfList(libNewsNotfList);
        return gln;
    }

    /**
     * Maps each recognised child onto a setter, in any order; a child that appears twice
     * overwrites the earlier value, and start, end and date values are kept as the raw text read.
     */
    private LibraryNewsNotification readLibNewsNotf(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "notification");

        LibraryNewsNotification libNewsNotf = new LibraryNewsNotification();

        // Every notification parsed here starts unread, whatever the XML contains.
        libNewsNotf.setRead(false);

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagname = parser.getName();

            if (tagname.equals("newsCode")) {
                libNewsNotf.setNewsCode(readText(parser));
            } else if (tagname.equals("notificationStartTime")) {
                libNewsNotf.setStartTimeStr(readText(parser));
            } else if (tagname.equals("notificationEndTime")) {
                libNewsNotf.setEndTimeStr(readText(parser));
            } else if (tagname.equals("notificationDate")) {
                libNewsNotf.setDateStr(readText(parser));
            } else if (tagname.equals("newsEn")) {
                libNewsNotf.setNewsEn(readText(parser));
            } else if (tagname.equals("newsTc")) {
                libNewsNotf.setNewsTc(readText(parser));
            } else if (tagname.equals("newsSc")) {
                libNewsNotf.setNewsSc(readText(parser));
            } else if (tagname.equals("urlEn")) {
                libNewsNotf.setUrlEn(readText(parser));
            } else if (tagname.equals("urlTc")) {
                libNewsNotf.setUrlTc(readText(parser));
            } else if (tagname.equals("urlSc")) {
                libNewsNotf.setUrlSc(readText(parser));
            } else if (tagname.equals("newsStatus")) {
                libNewsNotf.setNewsStatus(readText(parser));
            } else {
                // Skipping unknown children whole keeps the loop at one level, so its END_TAG test
                // stops at the closing notification tag.
                skip(parser);
            }
        }
        return libNewsNotf;
    }
}
