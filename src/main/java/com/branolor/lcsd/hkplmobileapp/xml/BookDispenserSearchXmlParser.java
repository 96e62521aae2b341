/*
 * Parses a searchResults XML page of book dispenser search hits into a
 * BookDispenserSearchXmlResponse. readResponse keeps the error text and the paging texts totalPage
 * and curPage. It passes the items element to readSearchListItem, which turns each item child into
 * a BookDispenserDetailItem through readDetailItem. All text goes through readContent and then
 * decodeString.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.BookDispenserDetailItem;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BookDispenserSearchXmlParser extends XmlParser {
    /**
     * A null namespace makes require compare tag names only.
     */
    private static final String ns = null;

    @Override
    public XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "searchResults");
        ArrayList<BookDispenserDetailItem> list = new ArrayList<>();

        String error = "";
        // Paging values stay strings as read and are not parsed into numbers here, so a missing
        // element yields an empty string rather than zero.
        String totalPage = "";
        String curPage = "";

        // Runs until the searchResults end tag, relying on each branch to finish on the end of the
        // element it consumed.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String name = parser.getName();
            // A repeated scalar element keeps its last value, and a second items element replaces
            // the earlier list instead of adding to it.
            if (name.equals("error"))
                error = decodeString(readContent(parser, "error", ""));
            else if (name.equals("totalPage"))
                totalPage = decodeString(readContent(parser, "totalPage", ""));
            else if (name.equals("curPage"))
                curPage = decodeString(readContent(parser, "curPage", ""));
            else if (name.equals("items"))
                list = readSearchListItem(parser, "items");
            else
                skip(parser);
        }

        // Constructor order is error, totalPage, curPage, list; both paging values are plain
        // strings, so passing them in the wrong order still compiles.
        return new BookDispenserSearchXmlResponse(error, totalPage, curPage, list);
    }

    /**
     * Requires the parser to stand on the given start tag, here items, and collects every item
     * child in document order; other children go to skip.
     */
    private ArrayList<BookDispenserDetailItem> readSearchListItem(XmlPullParser parser, String tagName) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, tagName);
        ArrayList<BookDispenserDetailItem> list = new ArrayList<>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String name = parser.getName();
            if (name.equals("item"))
                list.add(readDetailItem(parser));
            else
                skip(parser);
        }

        return list;
    }

    private BookDispenserDetailItem readDetailItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "item");
        ArrayList<BookDispenserDetailItem> list = new ArrayList<>();

        // All fifteen fields default to empty strings, so an item missing any element still yields
        // a complete BookDispenserDetailItem.
        String siteId = "";
        String slotNo = "";
        String barcode = "";
        String title = "";
        String author = "";
        String bib = "";
        String statusCode = "";
        String status = "";
        String checkoutTime = "";
        String shelvingTime = "";
        String siteName = "";
        String link = "";
        String subject = "";
        String collectionCode = "";
        String remark = "";

        // Each recognised child sets one field, a repeated child overwrites it, and any
        // unrecognised child is handed to skip.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String tagName = parser.getName();
            if (tagName.equals("siteId")) {
                siteId = decodeString(readContent(parser, "siteId", ""));
            } else if (tagName.equals("slotNo")) {
                slotNo = decodeString(readContent(parser, "slotNo", ""));
            } else if (tagName.equals("barcode")) {
                barcode = decodeString(readContent(parser, "barcode", ""));
            } else if (tagName.equals("title")) {
                title = decodeString(readContent(parser, "title", ""));
            } else if (tagName.equals("author")) {
                author = decodeString(readContent(parser, "author", ""));
            } else if (tagName.equals("bib")) {
                bib = decodeString(readContent(parser, "bib", ""));
            } else if (tagName.equals("statusCode")) {
                statusCode = decodeString(readContent(parser, "statusCode", ""));
            } else if (tagName.equals("status")) {
                status = decodeString(readContent(parser, "status", ""));
            } else if (tagName.equals("checkoutTime")) {
                checkoutTime = decodeString(readContent(parser, "checkoutTime", ""));
            } else if (tagName.equals("shelvingTime")) {
                shelvingTime = decodeString(readContent(parser, "shelvingTime", ""));
            } else if (tagName.equals("siteName")) {
                siteName = decodeString(readContent(parser, "siteName", ""));
            } else if (tagName.equals("link")) {
                link = decodeString(readContent(parser, "link", ""));
            } else if (tagName.equals("subject")) {
                subject = decodeString(readContent(parser, "subject", ""));
            } else if (tagName.equals("collectionCode")) {
                collectionCode = decodeString(readContent(parser, "collectionCode", ""));
            } else if (tagName.equals("remark")) {
                remark = decodeString(readContent(parser, "remark", ""));
            } else {
                skip(parser);
            }
        }

        // The fifteen values are passed by position; since all are strings, a change in order here
        // or in the constructor would compile and silently misplace fields.
        return new BookDispenserDetailItem(siteId, slotNo, barcode, title, author, bib, statusCode, status, checkoutTime, shelvingTime, siteName, link, subject, collectionCode, remark);
    }

    /**
     * Always called with an empty key here, so only the text branch runs; tabs and newlines are
     * dropped anywhere in the value, not just at its ends, before the final trim.
     */
    private String readContent(XmlPullParser parser, String tagName, String key) throws IOException, XmlPullParserException {
        String content;
        parser.require(XmlPullParser.START_TAG, ns, tagName);
        String thisTag = parser.getName();

        if (key.equals("")) {
            content = readText(parser);
        } else if (thisTag.equals(tagName)) {
            content = parser.getAttributeValue(null, key);
        } else {
            content = "";
        }

        return content.replace("\t", "").replace("\n", "").trim();
    }
}
