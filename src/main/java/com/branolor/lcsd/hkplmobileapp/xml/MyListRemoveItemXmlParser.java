/*
 * Parses a removeMyListItem reply into a MyListRemoveItemXmlResponse holding error, success,
 * message and the list's remaining items. readResponse walks the top-level children and passes the
 * items element to readMainItem. readMainItem appends each item that readItem builds to the shared
 * items field. The reply values are passed to the response's constructor in the order error,
 * success, message, items.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.MyListDetailsItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MyListRemoveItemXmlParser extends XmlParser {

    /**
     * These fields are shared by readResponse and readMainItem. They are reset at the start of
     * each readResponse call before any child is read.
     */
    String error;
    String success;
    /**
     * message starts and is reset as "", so an absent message tag gives an empty string. An absent
     * error or success tag gives null.
     */
    String message = "";
    List<MyListDetailsItem> items;

    @Override
    XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The item list and the scalar fields are reset on each call, so a reused parser keeps no
        // old values for absent tags.
        items = new ArrayList<MyListDetailsItem>();
        error = null;
        success = null;
        message = "";
        String name;
        parser.require(XmlPullParser.START_TAG, ns, "removeMyListItem");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            name = parser.getName();
            if (name.equals("error")) {
                this.error = readText(parser);
            }
            else if (name.equals("success")) {
                // success is kept as raw text and is not interpreted here.
                this.success = readText(parser);
            }
            else if (name.equals("message")) {
                this.message = readText(parser);
            }
            else if (name.equals("items")) {
                // Repeated items elements all append to the same list.
                readMainItem(parser);
            }
            else {
                skip(parser);
            }
        }

        return new MyListRemoveItemXmlResponse(error,success,message,items);
    }

    private void readMainItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "items");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Only item children are turned into list entries; other children are skipped.
            if (name.equals("item")) {
                MyListDetailsItem item = readItem(parser);
                items.add(item);
            }
            else {
                skip(parser);
            }

        }
    }

    private MyListDetailsItem readItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "item");

        // Fields default to empty strings, so a missing child tag yields "" in the built item.
        String name="", author="", bibId="", edition="", publication="", callno="";

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if (tag.equals("name")) {
                name = this.readText(parser);
            }
            else if (tag.equals("author")) {
                author = this.readText(parser);
            }
            else if (tag.equals("bibId")) {
                bibId = this.readText(parser);
            }
            else if (tag.equals("edition")) {
                edition = this.readText(parser);
            }
            else if (tag.equals("publication")) {
                publication = this.readText(parser);
            }
            else if (tag.equals("CallNo")) {
                // Matched case-sensitively as "CallNo", the same as in the list-details parser.
                callno = this.readText(parser);
            }
            else
            {
                skip(parser);
            }
        }

        return new MyListDetailsItem(name, author, bibId, edition, publication, callno);
    }

}
