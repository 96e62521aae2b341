/*
 * Reads a notifications response in which each notification carries a date attribute and holds
 * item elements with type and itemCount attributes, producing a GetNotificationXmlResponse of
 * NotificationListItem objects. Attribute values are pulled through readContent while the parser
 * still sits on the start tag, before the child loop advances it. Every value passes through
 * decodeString. Error and last-update text stay empty strings when their elements are absent.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.NotificationListItem;
import com.branolor.lcsd.hkplmobileapp.common.NotificationListItemInfo;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetNotificationXmlParser extends XmlParser {
    /**
     * This null constant hides the inherited ns within this class, and a null namespace makes
     * require skip its namespace check.
     */
    private static final String ns = null;

    private NotificationListItemInfo readNotificationListItemInfo(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "item");
        // Both attributes must be read here, before next() moves the parser off the item start
        // tag.
        String type = decodeString(readContent(parser, "item", "type"));
        String itemCount = decodeString(readContent(parser, "item", "itemCount"));
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagname = parser.getName();
            if (!tagname.equals("item")) {
                skip(parser);
            }
        }
        return new NotificationListItemInfo(type, itemCount);
    }

    private NotificationListItem readNotificationListItem(String date, XmlPullParser parser)
            throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "notification");
        ArrayList<NotificationListItemInfo> notfListItems = new ArrayList<NotificationListItemInfo>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("item")) {
                notfListItems.add(readNotificationListItemInfo(parser));
            } else {
                skip(parser);
            }
        }
        return new NotificationListItem(date, notfListItems);
    }

    @Override
    public XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "notifications");
        ArrayList<NotificationListItem> _itemList = new ArrayList<NotificationListItem>();
        String _error = "";
        String _notfLastUpdateDate = "";
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagname = parser.getName();
            if (tagname.equals("error")) {
                _error = decodeString(readContent(parser, "error", ""));
            } else if (tagname.equals("NotfLastUpdateDate")) {
                _notfLastUpdateDate = decodeString(readContent(parser, "NotfLastUpdateDate", ""));
            } else if (tagname.equals("notification")) {
                // The date attribute is read first because readNotificationListItem begins with
                // require on the notification start tag and only then advances past it.
                _itemList.add(readNotificationListItem(decodeString(readContent(parser, "notification", "date")), parser));
            } else {
                skip(parser);
            }
        }
        return new GetNotificationXmlResponse(_error, _notfLastUpdateDate, _itemList);
    }

    /**
     * With an empty MacroName it returns the element's text through readText; otherwise it returns
     * the named attribute and leaves the parser on the start tag. Tabs and newlines are removed
     * anywhere and the ends trimmed, so newline, tab, A B, tab becomes A B.
     */
    protected String readContent(XmlPullParser parser, String tagName, String MacroName)
            throws IOException, XmlPullParserException {
        String result = "";
        parser.require(XmlPullParser.START_TAG, ns, tagName);
        String tag = parser.getName();
        if (MacroName.equals("")) {
            result = readText(parser);
        } else if (tag.equals(tagName)) {
            result = parser.getAttributeValue(null, MacroName);
        }
        return result.replace("\t", "").replace("\n", "").trim();
    }
}
