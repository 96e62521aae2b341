/*
 * Parses a myListDetails reply into a MyListDetailsXmlResponse holding the error text, the
 * server's itemCount and the list's items. readResponse walks the top-level children and sends the
 * items element to readItems. readItems builds each item through readItem and appends it to the
 * shared mylist field.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.MyListDetailsItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MyListDetailsXmlParser extends XmlParser {

    /**
     * These fields are shared between readResponse and readItems. readItems appends to mylist, so
     * it relies on readResponse having created that list first.
     */
    String error;
    String itemCount;
    List<MyListDetailsItem> mylist;

    @Override
    XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The list, error and itemCount are reset on each call, so a reused parser keeps no old
        // values for absent tags.
        mylist = new ArrayList<>();
        error = null;
        itemCount = null;
        String name;
        parser.require(XmlPullParser.START_TAG, ns, "myListDetails");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            name = parser.getName();
            if (name.equals("error")) {
                // error stays null when the reply has no error tag.
                error = readText(parser);
            }
            else if (name.equals("items")) {
                // If the reply has several items elements, they all append to the same list.
                readItems(parser);
            }
            else if (name.equals("itemCount")) {
                // This is the count as sent by the server, trimmed. It can differ from the number
                // of items actually parsed, which the response reports separately through
                // getCount.
                itemCount = this.readText(parser).trim();
            }
            else {
                skip(parser);
            }
        }

        return new MyListDetailsXmlResponse(itemCount,mylist,error);
    }

    private void readItems(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "items");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Only item children become list entries; any other child of items is skipped.
            if (name.equals("item")) {
                MyListDetailsItem item = readItem(parser);
                mylist.add(item);
            } else {
                skip(parser);
            }
        }
    }

    private MyListDetailsItem readItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "item");

        // Fields default to empty strings, so a missing child tag gives "" rather than null in the
        // built item.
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
                // The tag is matched case-sensitively as "CallNo", so "callNo" or "callno" would
                // be skipped and leave callno as "".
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
