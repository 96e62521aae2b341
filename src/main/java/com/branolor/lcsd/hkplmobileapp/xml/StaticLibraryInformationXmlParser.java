/*
 * Turns an XML pull-parser stream whose root is a staticLibrary element into a
 * StaticLibraryInformationXmlResponse. readResponse creates the response in the mResponse field
 * and walks the root's children, handing the basic, general, opening and otherInfo sections to
 * matching read methods. Those methods descend one level at a time and write each recognised value
 * straight into that shared object through its setters. Item elements are first gathered into
 * local variables and then routed by their type text, so the order of their children does not
 * matter. Unrecognised elements go to the inherited skip, and each child element name met is
 * written to the debug log.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Supplies readResponse for the XmlParser parent, whose ns, skip, readText and readTextRAW members
 * every method here relies on.
 */
public class StaticLibraryInformationXmlParser extends XmlParser {

    private static final String TAG = "parser";

    /**
     * Result of the parse in progress; it is not final and is replaced on each readResponse call,
     * so the private read methods must only run after readResponse has assigned it and always
     * write into that call's instance.
     */
    StaticLibraryInformationXmlResponse mResponse;

    /**
     * Requires the parser to sit on the staticLibrary start tag, otherwise require throws
     * XmlPullParserException. The loop stops at the first END_TAG seen at this level, which is the
     * root's closing tag only because every branch consumes its child element through that child's
     * own end tag; a helper that stopped early would end the loop at a nested end tag instead.
     */
    @Override
    XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
        // A fresh object per call, so values from an earlier document are not carried over;
        // sections absent from the XML leave their fields untouched by this parse.
        mResponse = new StaticLibraryInformationXmlResponse();
        parser.require(XmlPullParser.START_TAG, ns, "staticLibrary");
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text, whitespace and other non-start events between children are passed over.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Log.d(TAG, "readResponse: name: " + name);
            if (name.equals("basic")) {
                readBasic(parser);
            } else if (name.equals("general")) {
                readGeneral(parser);
            } else if (name.equals("opening")) {
                readOpening(parser);
            } else if (name.equals("otherInfo")) {
                readOtherInfo(parser);
            } else {
                // Unknown sections are skipped whole, so their nested tags can never be mistaken
                // for known ones.
                skip(parser);
            }
        }
        return mResponse;
    }

    /**
     * Reads three link groups, each holding enUrl, tcUrl and scUrl children in any order.
     */
    private void readOtherInfo(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "otherInfo");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Log.d(TAG, "readOtherInfo: name: " + name);
            if (name.equals("servicesFacilities")) {
                readServicesFacilities(parser);
            } else if (name.equals("bookDropOpeningHours")) {
                readBookDropOpeningHours(parser);
            } else if (name.equals("studyRoomOpeningHours")) {
                readStudyRoomOpeningHours(parser);
            } else {
                skip(parser);
            }
        }
    }

    /**
     * A repeated enUrl, tcUrl or scUrl overwrites the earlier value, and a missing one leaves its
     * setter uncalled; the book-drop and services readers behave the same way.
     */
    private void readStudyRoomOpeningHours(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "studyRoomOpeningHours");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Log.d(TAG, "readStudyRoomOpeningHours: name: " + name);
            if (name.equals("enUrl")) {
                mResponse.setStudyRoomOpeningHoursUrlEN(readText(parser));
            } else if (name.equals("tcUrl")) {
                mResponse.setStudyRoomOpeningHoursUrlTC(readText(parser));
            } else if (name.equals("scUrl")) {
                mResponse.setStudyRoomOpeningHoursUrlSC(readText(parser));
            } else {
                skip(parser);
            }
        }
    }

    /**
     * Stores the three language variants of the book-drop hours link.
     */
    private void readBookDropOpeningHours(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "bookDropOpeningHours");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Log.d(TAG, "readBookDropOpeningHours: name: " + name);
            if (name.equals("enUrl")) {
                mResponse.setBookDropOpeningHoursUrlEN(readText(parser));
            } else if (name.equals("tcUrl")) {
                mResponse.setBookDropOpeningHoursUrlTC(readText(parser));
            } else if (name.equals("scUrl")) {
                mResponse.setBookDropOpeningHoursUrlSC(readText(parser));
            } else {
                skip(parser);
            }
        }
    }

    /**
     * Stores the three language variants of the services and facilities link.
     */
    private void readServicesFacilities(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "servicesFacilities");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Log.d(TAG, "readServicesFacilities: name: " + name);
            if (name.equals("enUrl")) {
                mResponse.setServicesFacilitiesUrlEN(readText(parser));
            } else if (name.equals("tcUrl")) {
                mResponse.setServicesFacilitiesUrlTC(readText(parser));
            } else if (name.equals("scUrl")) {
                mResponse.setServicesFacilitiesUrlSC(readText(parser));
            } else {
                skip(parser);
            }
        }
    }

    /**
     * The general section holds item children, each handled on its own by readGeneralItem; other
     * children are skipped.
     */
    private void readGeneral(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "general");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Log.d(TAG, "readGeneral: name: " + name);
            if (name.equals("item")) {
                readGeneralItem(parser);
            } else {
                skip(parser);
            }
        }
    }

    /**
     * The opening section holds one item per day code, each handled by readOpeningItem.
     */
    private void readOpening(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "opening");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Log.d(TAG, "readOpening: name: " + name);
            if (name.equals("item")) {
                readOpeningItem(parser);
            } else {
                skip(parser);
            }
        }
    }

    /**
     * Buffers all seven child values before acting, because type decides where the others go and
     * may appear after them in the XML. Children that are absent stay null and are passed on as
     * null; a repeated child keeps its last text.
     */
    private void readGeneralItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "item");
        String type = null;
        String value = null;
        String en = null;
        String tc = null;
        String sc = null;
        String lat = null;
        String lon = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Log.d(TAG, "readGeneralItem: name: " + name);
            if (name.equals("type")) {
                type = readText(parser);
            } else if (name.equals("value")) {
                value = readText(parser);
            } else if (name.equals("sc")) {
                sc = readText(parser);
            } else if (name.equals("en")) {
                en = readText(parser);
            } else if (name.equals("tc")) {
                tc = readText(parser);
            } else if (name.equals("lat")) {
                lat = readText(parser);
            } else if (name.equals("long")) {
                // The XML tag is long, stored in lon.
                lon = readText(parser);
            } else {
                skip(parser);
            }
        }
        // Runs once per item, after its end tag has been reached.
        setGeneralItem(type, value, en, tc, sc, lat, lon);
    }

    /**
     * Routes one item by exact, case-sensitive type text. Example: type Fax2 with value, en, tc
     * and sc sets fax number 2 and its three type labels, while lat and lon are dropped. A null or
     * unlisted type such as phone1 changes nothing, and a later item with the same type overwrites
     * the earlier one.
     */
    private void setGeneralItem(String type, String value, String en, String tc, String sc, String lat, String lon) {
        if (type != null) {
            if (type.equals("Phone1")) {
                mResponse.setPhoneNo1(value);
                mResponse.setPhoneType1EN(en);
                mResponse.setPhoneType1SC(sc);
                mResponse.setPhoneType1TC(tc);
            } else if (type.equals("Phone2")) {
                mResponse.setPhoneNo2(value);
                mResponse.setPhoneType2EN(en);
                mResponse.setPhoneType2SC(sc);
                mResponse.setPhoneType2TC(tc);
            } else if (type.equals("Fax1")) {
                mResponse.setFaxNo1(value);
                mResponse.setFaxType1EN(en);
                mResponse.setFaxType1SC(sc);
                mResponse.setFaxType1TC(tc);
            } else if (type.equals("Fax2")) {
                mResponse.setFaxNo2(value);
                mResponse.setFaxType2EN(en);
                mResponse.setFaxType2SC(sc);
                mResponse.setFaxType2TC(tc);
            } else if (type.equals("Email1")) {
                mResponse.setEmailAddress1(value);
                mResponse.setEmailType1EN(en);
                mResponse.setEmailType1SC(sc);
                mResponse.setEmailType1TC(tc);
            } else if (type.equals("Email2")) {
                mResponse.setEmailAddress2(value);
                mResponse.setEmailType2EN(en);
                mResponse.setEmailType2SC(sc);
                mResponse.setEmailType2TC(tc);
            } else if (type.equals("Address")) {
                mResponse.setAddressEN(en);
                mResponse.setAddressSC(sc);
                mResponse.setAddressTC(tc);
                mResponse.setLatitude(lat);
                mResponse.setLongitude(lon);
            }
        }
    }

    /**
     * Keeps only type and value children, in either order, and skips anything else.
     */
    private void readOpeningItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "item");
        String type = null;
        String value = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Log.d(TAG, "readOpeningItem: name: " + name);
            if (name.equals("type")) {
                type = readText(parser);
            } else if (name.equals("value")) {
                value = readText(parser);
            } else {
                skip(parser);
            }
        }
        setOpeningItem(type, value);
    }

    /**
     * Maps the seven three-letter day codes plus Pub to one setter each. Example: an item with
     * type Sat and value text sets the Saturday hours to that text; if the item had no value
     * child, the setter is still called with null. Unknown codes such as Saturday are ignored.
     */
    private void setOpeningItem(String type, String value) {
        if (type != null) {
            if (type.equals("Mon")) {
                mResponse.setOpeningHoursMonday(value);
            } else if (type.equals("Tue")) {
                mResponse.setOpeningHoursTuesday(value);
            } else if (type.equals("Wed")) {
                mResponse.setOpeningHoursWednesday(value);
            } else if (type.equals("Thu")) {
                mResponse.setOpeningHoursThursday(value);
            } else if (type.equals("Fri")) {
                mResponse.setOpeningHoursFriday(value);
            } else if (type.equals("Sat")) {
                mResponse.setOpeningHoursSaturday(value);
            } else if (type.equals("Sun")) {
                mResponse.setOpeningHoursSunday(value);
            } else if (type.equals("Pub")) {
                mResponse.setOpeningHoursPublicHoliday(value);
            }
        }
    }

    /**
     * Copies flat fields straight into the response as each child is met, so a repeated child
     * overwrites the earlier value.
     */
    private void readBasic(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "basic");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Log.d(TAG, "readBasic: name: " + name);
            if (name.equals("libCode")) {
                mResponse.setLibraryCode(readText(parser));
            } else if (name.equals("branchCode")) {
                mResponse.setBranchCode(readText(parser));
            } else if (name.equals("name_en")) {
                mResponse.setLibraryNameEN(readText(parser));
            } else if (name.equals("name_tc")) {
                mResponse.setLibraryNameTC(readText(parser));
            } else if (name.equals("name_sc")) {
                mResponse.setLibraryNameSC(readText(parser));
            } else if (name.equals("photo_low_res")) {
                mResponse.setLibraryPhotoLowResPath(readText(parser));
            } else if (name.equals("photo_mid_res")) {
                mResponse.setLibraryPhotoMidResPath(readText(parser));
            } else if (name.equals("photo_high_res")) {
                mResponse.setLibraryPhotoHighResPath(readText(parser));
            } else if (name.equals("transport_info_en")) {
                // The three transport_info elements are the only places here read through
                // readTextRAW instead of readText, so any difference between those inherited
                // methods affects only these values.
                mResponse.setTransportInfoEN(readTextRAW(parser));
            } else if (name.equals("transport_info_tc")) {
                mResponse.setTransportInfoTC(readTextRAW(parser));
            } else if (name.equals("transport_info_sc")) {
                mResponse.setTransportInfoSC(readTextRAW(parser));
            } else {
                skip(parser);
            }
        }
    }
}
