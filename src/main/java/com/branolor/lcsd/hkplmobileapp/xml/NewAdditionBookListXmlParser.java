/*
 * Turns a new-additions book search result into a NewAdditionBookListXmlResponse by walking the
 * XML with a pull parser, one reader method per level. readResponse handles the searchResults
 * root, readNewAdditionBookListItems gathers each item, readNewAdditionBookListItem fills one
 * book, and the two copies readers build its per-library copy list. Each reader starts on its own
 * start tag and returns once next() reaches the matching end tag. So every branch must leave the
 * parser on the end tag of the child it handled. Leaf values go through readContent, and most then
 * go through decodeString.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.NewAdditionBookListItem;
import com.branolor.lcsd.hkplmobileapp.common.NewAdditionBookListItemCopies;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NewAdditionBookListXmlParser extends XmlParser {

    /**
     * A null namespace makes every require call below match on the tag name alone, whatever
     * namespace the element has.
     */
    private static final String  ns = null;

    /**
     * Builds one copy entry from a copy element; library and count stay empty strings when their
     * child is missing, and a repeated child overwrites the earlier value.
     */
    private NewAdditionBookListItemCopies readNewAdditionBookListItemCopies(XmlPullParser parser) throws XmlPullParserException, IOException {



        parser.require(XmlPullParser.START_TAG, ns, "copy");
        String library = "";
        String count = "";


        // END_TAG here is the closing copy tag, because each child handled inside the loop is read
        // through its own end tag by readContent or skip.
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text, whitespace and other non-start events between children are passed over.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("library")) {
                library = decodeString(readContent(parser,"library",""));
            } else if (name.equals("count")) {
                count = decodeString(readContent(parser,"count",""));

            } else {
                skip(parser);
            }
        }

        return new NewAdditionBookListItemCopies(library,count);
    }

    /**
     * Collects every copy child in document order into a new list; other children are skipped, and
     * a copies element with no copy children gives an empty list.
     */
    private ArrayList<NewAdditionBookListItemCopies>  readNewAdditionBookListItemCopiesList(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "copies");
        ArrayList<NewAdditionBookListItemCopies> copiesList = new ArrayList<NewAdditionBookListItemCopies>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("copy")) {
                copiesList.add(readNewAdditionBookListItemCopies(parser));
            } else {
                skip(parser);
            }
        }

        return copiesList;
    }

    /**
     * Builds one book from an item element; any missing field stays an empty string and the copy
     * list stays empty.
     */
    private  NewAdditionBookListItem readNewAdditionBookListItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "item");
        String title = "";
        String author = "";
        String authorLink = "";
        String bib = "";
        String publication = "";
        String type = "";
        String imageLink = "";
        String totalCopies = "";

        ArrayList<NewAdditionBookListItemCopies>  itemCopies = new ArrayList<NewAdditionBookListItemCopies>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("title")) {
                title = decodeString(readContent(parser,"title",""));
            } else if (name.equals("author")) {
                author = decodeString(readContent(parser,"author",""));
            } else if (name.equals("authorLink")) {
                // Link values are kept as trimmed text without decodeString, unlike the
                // descriptive fields.
                authorLink = readContent(parser,"authorLink","");
            } else if (name.equals("bib")) {
                bib = decodeString(readContent(parser,"bib",""));
            } else if (name.equals("publication")) {
                publication = decodeString(readContent(parser,"publication",""));
            } else if (name.equals("type")) {
                type = decodeString(readContent(parser,"type",""));
            } else if (name.equals("imageLink")) {
                imageLink = readContent(parser,"imageLink","");
            } else if (name.equals("copies")) {
                // The total comes from the "count" attribute; the parser stays on the start tag for the list
                totalCopies = decodeString(readContent(parser, "copies","count"));
                itemCopies = readNewAdditionBookListItemCopiesList(parser);
            } else {
                skip(parser);
            }
        }

        return new NewAdditionBookListItem(title,author,authorLink,bib,publication,type,imageLink,totalCopies,itemCopies);
    }

    /**
     * Gathers item children in document order, keeping duplicates; an items element with no item
     * children yields an empty list.
     */
    private ArrayList<NewAdditionBookListItem> readNewAdditionBookListItems(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "items");
        ArrayList<NewAdditionBookListItem> itemList = new ArrayList<NewAdditionBookListItem>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("item")) {
                itemList.add(readNewAdditionBookListItem(parser));
            } else {
                skip(parser);
            }
        }

        return itemList;
    }

    /**
     * The parser must already sit on the searchResults start tag or require throws. A second items
     * element replaces the list from the first rather than adding to it.
     */
    @Override
    public XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {

        parser.require(XmlPullParser.START_TAG, ns, "searchResults");

        ArrayList<NewAdditionBookListItem>  itemList = new ArrayList<NewAdditionBookListItem>();
        String error = "";
        String uri = "";
        String total = "";
        String pageSize = "";
        String page = "";
        String maxPage = "";

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("error")) {
                error = decodeString(readContent(parser,"error",""));
            } else if (name.equals("uri")) {
                // uri, like the links inside each item, is not passed through decodeString.
                uri = readContent(parser,"uri","");
            } else if (name.equals("total")) {
                total = decodeString(readContent(parser,"total",""));
            } else if (name.equals("page-size")) {
                pageSize = decodeString(readContent(parser,"page-size",""));
            } else if (name.equals("page")) {
                page = decodeString(readContent(parser,"page",""));
            } else if (name.equals("maxPage")) {
                maxPage = decodeString(readContent(parser,"maxPage",""));
            } else if (name.equals("items")) {
                itemList = readNewAdditionBookListItems(parser);
            } else {
                skip(parser);
            }
        }

        return new NewAdditionBookListXmlResponse(error,uri,total,pageSize,page,maxPage,itemList);
    }

    /**
     * With an empty attributeName the element text is read; otherwise the named attribute of the
     * current tag is read, which does not advance the parser. Since require has already matched
     * mainTag, the attribute branch runs whenever an attribute name is given, and a missing
     * attribute becomes an empty string.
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
            if (content == null) content = "";
        }

        // Tabs and line breaks are removed anywhere, not only at the ends, so "Book\n\tTitle"
        // becomes "BookTitle", while trim strips the outer spaces: " 3 \n" becomes "3".
        content = content.replace("\t", "").replace("\n","").trim();

        return content;
    }


}
