/*
 * Parses a myList reply into a MyListXmlResponse holding the error text, the server's listCount
 * and one MyListItem per list element. readResponse walks the top-level children and sends lists
 * to readItems. readItems builds each entry with readItem, gives it a position index and appends
 * it to the shared mylist field.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.MyListItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MyListXmlParser extends XmlParser {
    /**
     * These fields are shared with readItems, which relies on mylist having been created by
     * readResponse.
     */
    String error;
    String listCount;
    List<MyListItem> mylist;

    @Override
    XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The list, error and listCount are reset on each call, so a reused parser keeps nothing
        // from an earlier reply.
        mylist = new ArrayList<>();
        error = null;
        listCount = null;
        String name;
        parser.require(XmlPullParser.START_TAG, ns, "myList");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            name = parser.getName();
            if (name.equals("error")) {
                this.error = readText(parser);
            }
            else if (name.equals("lists")) {
                readItems(parser);
            }
            else if (name.equals("listCount")) {
                // The server's count, trimmed. It is independent of how many list entries were
                // actually parsed.
                listCount = this.readText(parser).trim();
            }
            else {
                skip(parser);
            }
        }

        return new MyListXmlResponse(this.listCount, mylist, error);
    }

    private void readItems(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "lists");
        // The counter is local to this call, so indexes restart at 0 for each lists element. For
        // example, three list children get indexes 0, 1 and 2, and a second lists element would
        // start again at 0.
        int count = 0;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("list")) {
                MyListItem item = readItem(parser);
                // The index is set here because readItem always builds the item with index 0. Only
                // list children advance the counter; skipped tags do not.
                item.setIndex(count);
                mylist.add(item);
                count += 1;
            } else {
                skip(parser);
            }
        }
    }

    private MyListItem readItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "list");

        // Defaults are empty strings, so a missing name or itemCount gives "" rather than null.
        String name="", itemCount="";

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if (tag.equals("name")) {
                name = this.readText(parser);
            }
            else if (tag.equals("itemCount")) {
                // The per-list count is stored untrimmed, unlike the top-level listCount.
                itemCount = this.readText(parser);
            }
            else
            {
                skip(parser);
            }
        }

        // The 0 index is a placeholder that readItems overwrites with the item's position.
        return new MyListItem(0, name, itemCount);
    }
}
