/*
 * Parses a NewAdditionList document whose list entries carry pkey, name, code, year, month and
 * week into a NewAdditionWeekXmlResponse. readResponse handles the root, readNewAdditionWeekItems
 * walks lists, and readNewAdditionWeekItem reads each list, with every leaf read through
 * readContent and then decodeString. Each reader starts on its own start tag and returns when
 * next() hits the matching end tag, so children have to be consumed through their end tags.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.NewAdditionWeekItem;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NewAdditionWeekXmlParser extends XmlParser {

    private static final String  ns = null;

    /**
     * All six fields default to empty strings and a repeated child overwrites the earlier value;
     * year, month and week are passed on as strings, not numbers.
     */
    private NewAdditionWeekItem readNewAdditionWeekItem(XmlPullParser parser) throws XmlPullParserException, IOException {

        parser.require(XmlPullParser.START_TAG, ns, "list");
        String pkey = "";
        String name = "";
        String code = "";
        String year = "";
        String month = "";
        String week = "";


        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // thisTag keeps the tag name apart from the name field being filled.
            String thisTag = parser.getName();
            if (thisTag.equals("pkey")) {
                pkey = decodeString(readContent(parser,"pkey",""));
            } else if (thisTag.equals("name")) {
                name = decodeString(readContent(parser,"name",""));
            } else if (thisTag.equals("code")) {
                code = decodeString(readContent(parser,"code",""));
            } else if (thisTag.equals("year")) {
                year = decodeString(readContent(parser,"year",""));
            } else if (thisTag.equals("month")) {
                month = decodeString(readContent(parser,"month",""));
            } else if (thisTag.equals("week")) {
                week = decodeString(readContent(parser,"week",""));
            } else {
                skip(parser);
            }
        }

        return new NewAdditionWeekItem(pkey,name,code,year,month,week);
    }

    /**
     * Keeps list children in document order; other children are skipped, and a lists element with
     * no list children yields an empty list.
     */
    private ArrayList<NewAdditionWeekItem> readNewAdditionWeekItems(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "lists");
        ArrayList<NewAdditionWeekItem> items = new ArrayList<NewAdditionWeekItem>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("list")) {
                items.add(readNewAdditionWeekItem(parser));
            } else {
                skip(parser);
            }
        }

        return items;
    }

    /**
     * The parser must be on the NewAdditionList start tag. A later lists element replaces the
     * items of an earlier one, and an absent error leaves displayError empty.
     */
    @Override
    public XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {

        parser.require(XmlPullParser.START_TAG, ns, "NewAdditionList");

        ArrayList<NewAdditionWeekItem> items = new ArrayList<NewAdditionWeekItem>();
        String displayError = "";

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("error")) {
                displayError = decodeString(readContent(parser,"error","")) ;
            } else if (name.equals("lists")) {
                items = readNewAdditionWeekItems(parser);
            } else {
                skip(parser);
            }
        }

        return new NewAdditionWeekXmlResponse(displayError,items);
    }

    /**
     * Only the text branch is used here, since every caller passes an empty attributeName. Tabs
     * and line breaks are stripped anywhere and the outer spaces trimmed, so "\n 12 \n" becomes
     * "12".
     */
    private String readContent(XmlPullParser parser, String mainTag, String attributeName) throws IOException, XmlPullParserException {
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
