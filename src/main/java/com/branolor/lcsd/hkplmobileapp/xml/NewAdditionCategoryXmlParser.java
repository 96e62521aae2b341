/*
 * Reads a NewAdditionList document into a NewAdditionCategoryXmlResponse. readResponse takes the
 * error text and the lists element, readNewAdditionListItems collects each list child, and
 * readNewAdditionListItem turns one list into a NewAdditionCategoryItem from its pkey, name, code
 * and group. Each reader begins on its own start tag and stops when next() reaches the matching
 * end tag. So every child must be consumed through its end tag by readContent, skip or a nested
 * reader.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.NewAdditionCategoryItem;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NewAdditionCategoryXmlParser extends XmlParser {

    private static final String  ns = null;

    /**
     * Fields missing from the list element stay empty strings. pkey and name go through
     * decodeString, while code and group are kept as trimmed text.
     */
    private NewAdditionCategoryItem readNewAdditionListItem(XmlPullParser parser) throws XmlPullParserException, IOException {

        parser.require(XmlPullParser.START_TAG, ns, "list");
        String pkey = "";
        String name = "";
        String code = "";
        String group = "";


        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // The tag name gets its own variable because name already holds the category name
            // being filled.
            String thisTag = parser.getName();
            if (thisTag.equals("pkey")) {
                pkey = decodeString(readContent(parser,"pkey",""));
            } else if (thisTag.equals("name")) {
                name = decodeString(readContent(parser,"name",""));
            } else if (thisTag.equals("code")) {
                code = readContent(parser,"code","");
            } else if (thisTag.equals("group")) {
                group = readContent(parser,"group","");
            } else {
                skip(parser);
            }
        }

        return new NewAdditionCategoryItem(pkey,name,code,group);
    }

    /**
     * Keeps list children in document order and skips anything else; no list children gives an
     * empty list.
     */
    private ArrayList<NewAdditionCategoryItem> readNewAdditionListItems(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "lists");
        ArrayList<NewAdditionCategoryItem> items = new ArrayList<NewAdditionCategoryItem>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("list")) {
                items.add(readNewAdditionListItem(parser));
            } else {
                skip(parser);
            }
        }

        return items;
    }

    /**
     * Needs the parser on the NewAdditionList start tag. If the error element is absent
     * displayError stays empty, and if lists is absent the response carries an empty list.
     */
    @Override
    public XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {

        parser.require(XmlPullParser.START_TAG, ns, "NewAdditionList");

        ArrayList<NewAdditionCategoryItem>  items = new ArrayList<NewAdditionCategoryItem>();
        String displayError = "";

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("error")) {
                displayError = decodeString(readContent(parser,"error","")) ;
            } else if (name.equals("lists")) {
                items = readNewAdditionListItems(parser);
            } else {
                skip(parser);
            }
        }

        return new NewAdditionCategoryXmlResponse(displayError,items);
    }

    /**
     * Every caller here passes an empty attributeName, so only the text branch runs. Tabs and line
     * breaks are removed throughout and the outer whitespace is trimmed, so "\tArts\n" becomes
     * "Arts".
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
