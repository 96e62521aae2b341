/*
 * Turns a search-results XML reply into a UserBookListXmlResponse. readResponse walks the children
 * of the root element and keeps the error, uri and paging strings. It hands the <items> element to
 * readUserBookListItems, which builds one UserBookListItem per <item> through
 * readUserBookListItem. Each leaf value comes from readContent. Each reader starts on its
 * element's start tag and normally returns on that element's end tag, so the caller's next() moves
 * on to the following sibling.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.UserBookListItem;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UserBookListXmlParser extends XmlParser
{
    /**
     * A null namespace makes require() skip the namespace check, so only the event type and tag
     * name are matched.
     */
    private static final String ns = null;

    /**
     * A child that is missing leaves its field as the empty string, a repeated child overwrites
     * the earlier value, and the loop stops at the first end tag it reaches, which is </item>.
     */
    private UserBookListItem readUserBookListItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "item");
        String title = "";
        String author = "";
        String authorLink = "";
        String bib = "";
        String publication = "";
        String type = "";
        String imageLink = "";
        while (parser.next() != XmlPullParser.END_TAG){
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("title")) {
                title = decodeString(readContent(parser, "title", ""));
            }
            else if (name.equals("author")) {
                author = decodeString(readContent(parser, "author", ""));
            }
            else if (name.equals("authorLink")) {
                // Link values are not passed through decodeString, unlike the text fields.
                authorLink = readContent(parser, "authorLink", "");
            }
            else if (name.equals("bib")) {
                bib = decodeString(readContent(parser, "bib", ""));
            }
            else if (name.equals("publication")) {
                publication = decodeString(readContent(parser, "publication", ""));
            }
            else if (name.equals("type")) {
                type = decodeString(readContent(parser, "type", ""));
            }
            else if (name.equals("imageLink")) {
                imageLink = readContent(parser, "imageLink", "");
            }
            else {
                // Unknown children, including any nested inside them, are consumed whole, so the
                // loop resumes after their end tag.
                skip(parser);
            }
        }
        return new UserBookListItem(title, author, authorLink, bib, publication, type, imageLink);
    }

    /**
     * Collects the <item> children in document order; if there are none, the list is empty.
     */
    private ArrayList<UserBookListItem> readUserBookListItems(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "items");
        ArrayList<UserBookListItem> list = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG){
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("item")) {
                list.add(readUserBookListItem(parser));
            } else {
                skip(parser);
            }
        }
        return list;
    }

    @Override
    public XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException,
            IOException
    {
        // parse() has already moved to the first tag, which must be <searchResults>, or require
        // throws XmlPullParserException.
        parser.require(XmlPullParser.START_TAG, ns, "searchResults");
        ArrayList<UserBookListItem> list = new ArrayList<>();
        String error = "";
        String uri = "";
        // Paging values stay raw strings; nothing here checks that they are numbers.
        String total = "";
        String pageSize = "";
        String page = "";
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("error")) {
                error = decodeString(readContent(parser, "error", ""));
            }
            else if (name.equals("uri")) {
                uri = readContent(parser, "uri", "");
            }
            else if (name.equals("total")) {
                total = decodeString(readContent(parser, "total", ""));
            }
            else if (name.equals("page-size")) {
                pageSize = decodeString(readContent(parser, "page-size", ""));
            }
            else if (name.equals("page")) {
                page = decodeString(readContent(parser, "page", ""));
            }
            else if (name.equals("items")) {
                // A later <items> replaces the list from an earlier one; with no <items>, the
                // empty list above is returned.
                list = readUserBookListItems(parser);
            }
            else {
                skip(parser);
            }
        }
        return new UserBookListXmlResponse(error, uri, total, pageSize, page, list);
    }

    /**
     * With an empty attrName, it reads the element text via readText, which strips HTML and
     * decodes entities; otherwise it reads the named attribute. Tabs and newlines are then
     * deleted, not turned into spaces, and trim drops outer whitespace, so "  Tale " becomes
     * "Tale".
     */
    private String readContent(XmlPullParser parser, String tagName, String attrName) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tagName);
        String name = parser.getName();
        String ret = "";
        if (attrName.equals("")){
            ret = readText(parser);
        }
        else {
            if (name.equals(tagName)){
                ret = parser.getAttributeValue(null,attrName);
            }
        }
        ret = ret.replace("\t", "");
        ret = ret.replace("\n", "");
        return ret.trim();
    }
}
