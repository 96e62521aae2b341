/*
 * Turns an account XML document into an AccountXmlResponse. readResponse starts on the account
 * start tag and takes the outstanding balance from that tag's attribute. It then walks the
 * children: error and paymentBlock texts are kept, each item element becomes an AccountItem
 * through readAccountItem, and anything else goes to skip. Every value passes through readContent
 * and then decodeString.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.AccountItem;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AccountXmlParser extends XmlParser {
    /**
     * A null namespace makes every require call below ignore namespaces and match on the tag name
     * alone.
     */
    private static final String ns = null;

    @Override
    public XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "account");

        // Reading an attribute does not move the parser, so the loop below still begins with the
        // account tag's first child.
        String outStandingBalance = decodeString(readContent(parser, "account", "balance"));
        ArrayList<AccountItem> list = new ArrayList<>();

        String error = "";
        String paymentBlock = "";
        // The loop stops at the first end tag at this level, the account end tag, which depends on
        // each branch leaving the parser on the end of the element it handled.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String name = parser.getName();
            // A repeated error or paymentBlock element overwrites the earlier value, while every
            // item element adds one entry in document order.
            if (name.equals("error"))
                error = decodeString(readContent(parser, "error", ""));
            else if (name.equals("item"))
                list.add(readAccountItem(parser));
            else if (name.equals("paymentBlock"))
                paymentBlock = decodeString(readContent(parser, "paymentBlock", ""));
            else
                skip(parser);
        }

        return new AccountXmlResponse(error, outStandingBalance, list, paymentBlock);
    }

    public AccountItem readAccountItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "item");

        // Fields whose element is absent stay as empty strings, and a repeated element keeps its
        // last value.
        String name = "";
        String type = "";
        String date = "";
        String fee = "";
        String balance = "";
        String notes = "";
        String assessmentId = "";
        String enabled = "";
        String itemId = "";
        String barcode = "";
        String bibId = "";
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String tagName = parser.getName();
            if (tagName.equals("name")) {
                name = decodeString(readContent(parser, "name", ""));
            } else if (tagName.equals("type")) {
                type = decodeString(readContent(parser, "type", ""));
            } else if (tagName.equals("date")) {
                date = decodeString(readContent(parser, "date", ""));
            } else if (tagName.equals("fee")) {
                fee = decodeString(readContent(parser, "fee", ""));
            } else if (tagName.equals("balance")) {
                balance = decodeString(readContent(parser, "balance", ""));
            } else if (tagName.equals("notes")) {
                notes = decodeString(readContent(parser, "notes", ""));
            } else if (tagName.equals("assessmentId")) {
                assessmentId = decodeString(readContent(parser, "assessmentId", ""));
            } else if (tagName.equals("enabled")) {
                enabled = decodeString(readContent(parser, "enabled", ""));
            } else if (tagName.equals("itemId")) {
                itemId = decodeString(readContent(parser, "itemId", ""));
            } else if (tagName.equals("barcode")) {
                barcode = decodeString(readContent(parser, "barcode", ""));
            } else if (tagName.equals("bibId")) {
                bibId = decodeString(readContent(parser, "bibId", ""));
            } else {
                skip(parser);
            }
        }

        // The arguments are positional, so their order must match the AccountItem constructor.
        return new AccountItem(name, type, date, fee, balance, notes, assessmentId, enabled, itemId, barcode, bibId);
    }

    protected String readContent(XmlPullParser parser, String tagName, String key) throws IOException, XmlPullParserException {
        String content;
        parser.require(XmlPullParser.START_TAG, ns, tagName);
        String thisTag = parser.getName();

        // An empty key reads the element's text; any other key reads the attribute of that name
        // from the current tag.
        if (key.equals("")) {
            content = readText(parser);
        } else if (thisTag.equals(tagName)) {
            content = parser.getAttributeValue(null, key);
        } else {
            content = "";
        }

        // Tabs and newlines are removed anywhere in the value, not only at the ends, before
        // trimming; for example, a newline, a tab, " 12.50 " and a newline become "12.50", and two
        // lines "ab" and "cd" join as "abcd".
        return content.replace("\t", "").replace("\n", "").trim();
    }
}
