/*
 * Reads a searchResults XML document of book dispenser settings into a
 * BookDispenserParamXmlResponse. readResponse walks the root's children and sends each known
 * section to a list reader: sites, fullbin and binstatus share readSiteListItem, layers goes to
 * readLayerListItem, and allstatus goes to readStatusListItem. Each list reader collects one kind
 * of child through its item reader, and the item readers pull their text fields through
 * readContent and decodeString. A section missing from the document leaves its list empty, and
 * unknown elements go to skip.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.BookDispenserLayerItem;
import com.branolor.lcsd.hkplmobileapp.common.BookDispenserSiteItem;
import com.branolor.lcsd.hkplmobileapp.common.BookDispenserStatusItem;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BookDispenserParamXmlParser extends XmlParser {
    /**
     * A null namespace lets require match on the tag name alone.
     */
    private static final String ns = null;

    @Override
    public XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "searchResults");

        ArrayList<BookDispenserSiteItem> siteList = new ArrayList<>();
        ArrayList<BookDispenserLayerItem> layerList = new ArrayList<>();
        ArrayList<BookDispenserStatusItem> statusList = new ArrayList<>();
        // Each list starts empty, so the response never receives null for a section the document
        // leaves out.
        ArrayList<BookDispenserSiteItem> fullbinList = new ArrayList<>();
        ArrayList<BookDispenserSiteItem> siteStatusList = new ArrayList<>();

        String error = "";

        // The loop ends at the searchResults end tag, provided every branch leaves the parser on
        // the end of the element it handled.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String name = parser.getName();
            // A repeated error keeps its last text, and a repeated section element replaces the
            // earlier list instead of adding to it.
            if (name.equals("error"))
                error = decodeString(readContent(parser, "error", ""));
            else if (name.equals("sites"))
                siteList = readSiteListItem(parser, "sites");
            else if (name.equals("layers"))
                layerList = readLayerListItem(parser);
            else if (name.equals("allstatus"))
                statusList = readStatusListItem(parser);
            else if (name.equals("fullbin"))
                fullbinList = readSiteListItem(parser, "fullbin");
            else if (name.equals("binstatus"))
                siteStatusList = readSiteListItem(parser, "binstatus");
            else
                skip(parser);
        }

        // Argument order follows the response constructor: error, site list, full-bin list, layer
        // list, status list, then site status list.
        return new BookDispenserParamXmlResponse(error, siteList, fullbinList, layerList, statusList, siteStatusList);
    }

    /**
     * The tag name parameter lets one reader serve three sections of the same shape; for fullbin
     * it requires the parser to sit on a fullbin start tag and collects that tag's site children.
     */
    private ArrayList<BookDispenserSiteItem> readSiteListItem(XmlPullParser parser, String tagname) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, tagname);
        ArrayList<BookDispenserSiteItem> siteList = new ArrayList<>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String name = parser.getName();
            // Only site children become entries; any other child is handed to skip and leaves the
            // list unchanged.
            if (name.equals("site"))
                siteList.add(readSiteItem(parser));
            else
                skip(parser);
        }

        return siteList;
    }

    /**
     * Collects each layer child of a layers element in document order.
     */
    private ArrayList<BookDispenserLayerItem> readLayerListItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "layers");
        ArrayList<BookDispenserLayerItem> layerList = new ArrayList<>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String name = parser.getName();
            if (name.equals("layer"))
                layerList.add(readLayerItem(parser));
            else
                skip(parser);
        }

        return layerList;
    }

    /**
     * Collects each status child of an allstatus element; each is a status element that itself
     * wraps a status text child.
     */
    private ArrayList<BookDispenserStatusItem> readStatusListItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "allstatus");
        ArrayList<BookDispenserStatusItem> statusList = new ArrayList<>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String name = parser.getName();
            if (name.equals("status"))
                statusList.add(readStatusItem(parser));
            else
                skip(parser);
        }

        return statusList;
    }

    private BookDispenserSiteItem readSiteItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "site");
        ArrayList<BookDispenserSiteItem> siteList = new ArrayList<BookDispenserSiteItem>();

        String siteName = "";
        String siteId = "";
        String status = "";

        // A missing siteName, siteId or status leaves that field empty, and a repeated one keeps
        // its last value.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String tagName = parser.getName();
            if (tagName.equals("siteName")) {
                siteName = decodeString(readContent(parser, "siteName", ""));
            } else if (tagName.equals("siteId")) {
                siteId = decodeString(readContent(parser, "siteId", ""));
            } else if (tagName.equals("status")) {
                // Within a site, status is read as plain text, not as the nested structure that
                // readStatusItem handles.
                status = decodeString(readContent(parser, "status", ""));
            } else {
                skip(parser);
            }
        }

        return new BookDispenserSiteItem(siteName, siteId, status);
    }

    private BookDispenserLayerItem readLayerItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "layer");
        ArrayList<BookDispenserLayerItem> layerList = new ArrayList<>();

        String name = "";
        String id = "";

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String tagName = parser.getName();
            if (tagName.equals("name")) {
                name = decodeString(readContent(parser, "name", ""));
            } else if (tagName.equals("id")) {
                id = decodeString(readContent(parser, "id", ""));
            } else {
                skip(parser);
            }
        }

        return new BookDispenserLayerItem(name, id);
    }

    /**
     * Expects the outer status tag; its inner status child is a separate element one level down,
     * read as text, so the two share a name but not a level.
     */
    private BookDispenserStatusItem readStatusItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "status");
        ArrayList<BookDispenserStatusItem> statusList = new ArrayList<>();

        String status = "";
        String statusCode = "";

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String tagName = parser.getName();
            if (tagName.equals("status")) {
                status = decodeString(readContent(parser, "status", ""));
            } else if (tagName.equals("statusCode")) {
                statusCode = decodeString(readContent(parser, "statusCode", ""));
            } else {
                skip(parser);
            }
        }

        return new BookDispenserStatusItem(status, statusCode);
    }

    /**
     * Every call in this class passes an empty key, so only the text branch runs; tabs and
     * newlines are removed anywhere in the text before the trim, so a tab between two words joins
     * them.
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
