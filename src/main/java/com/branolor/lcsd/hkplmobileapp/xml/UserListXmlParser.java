/*
 * Turns a <NewAdditionList> XML reply into a UserListXmlResponse holding an error string and a
 * list of UserListItem entries. readResponse hands the <lists> element to readUserListListItems,
 * which calls readUserListListItem for each <list> child. That method reads pkey, name and code
 * through readContent. Each reader starts on its element's start tag and loops until its end tag,
 * passing over text events and consuming unknown children with skip.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.UserListItem;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UserListXmlParser extends XmlParser
{
    private static final String ns = null;

    /**
     * A missing child leaves pkey, name or code as the empty string, and a repeated child
     * overwrites the earlier value. The code value is kept without decodeString.
     */
    private UserListItem readUserListListItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "list");
        String pkey = "";
        String name = "";
        String code = "";

        while (parser.next() != XmlPullParser.END_TAG){
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if (tag.equals("pkey")) {
                pkey = decodeString(readContent(parser, "pkey", ""));
            }
            else if (tag.equals("name")) {
                name = decodeString(readContent(parser, "name", ""));
            }
            else if (tag.equals("code")) {
                code = readContent(parser, "code", "");
            }
            else {
                skip(parser);
            }
        }
        return new UserListItem(pkey, name, code);
    }

    /**
     * Returns the <list> entries in document order, or an empty list if <lists> holds none.
     */
    private ArrayList<UserListItem> readUserListListItems(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "lists");
        ArrayList<UserListItem> list = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG){
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("list")) {
                list.add(readUserListListItem(parser));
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
        // The root must be <NewAdditionList>; any other root makes require throw.
        parser.require(XmlPullParser.START_TAG, ns, "NewAdditionList");
        ArrayList<UserListItem> list = new ArrayList<>();
        String error = "";
        while (parser.next() != XmlPullParser.END_TAG){
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("error")) {
                error = decodeString(readContent(parser, "error", ""));
            }
            else if (name.equals("lists")) {
                // A later <lists> replaces an earlier one; if none appears, the empty list is
                // returned along with the error string.
                list = readUserListListItems(parser);
            }
            else {
                skip(parser);
            }
        }
        return new UserListXmlResponse(error, list);
    }

    /**
     * Works as in the book-list parser: it takes the text via readText or the named attribute,
     * deletes tabs and newlines, then trims outer whitespace.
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
