/*
 * Turns a renewal reply rooted at <items> into a RenewXmlResponse. readResponse walks the root's
 * direct children and keeps the scalar values in instance fields. It hands each <item> or
 * <faileditem> to one of two readers, chosen by the groupRenewal value seen so far: "N" selects
 * readMainItem, which reads a name plus sub-item names, and anything else selects readItem or
 * readFailedItem, which read full loan details. Renewed and failed entries go into the one
 * checkouts list and differ only by their checked-out flag.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.CheckoutItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RenewXmlParser extends XmlParser {
    /**
     * Starts as the root's count attribute and is replaced when a <reference> child is read.
     */
    String reference;
    /**
     * Defaults to "", which is not "N", so items are read in the full-detail form until a
     * <groupRenewal> element holding N has been read.
     */
    String groupRenewal = "";
    String error;
    List<CheckoutItem> checkouts;
    List<CheckoutItem> failedCheckouts;
    String overdueExists = "";

    @Override
    XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
        // New lists are made on every call, so entries from an earlier parse with this instance
        // are not carried into the new response.
        checkouts = new ArrayList<>();
        failedCheckouts = new ArrayList<>();
        // Throws XmlPullParserException unless the parser is already positioned on an <items>
        // start tag.
        parser.require(XmlPullParser.START_TAG, ns, "items");
        reference = parser.getAttributeValue(null,"count");
        //We only need to determine the start and end tags here... we don't look for literrals outside of tags...
        while (parser.next() != XmlPullParser.END_TAG) {
                // Skips text and other non-start events between children. The loop stops at the
                // first END_TAG it meets at this level, so each branch below must leave the parser
                // on its own child's end tag.
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                }
                String name = parser.getName();
                if (name.equals("error")) {
                        error = readText(parser);
                } else if (name.equals("reference")) {
                        reference = readText(parser);
                } else if (name.equals("groupRenewal")) {
                        groupRenewal = readText(parser);
                } else if (name.equals("item")) {
                    // The check uses groupRenewal as parsed so far. With
                    // <groupRenewal>N</groupRenewal> followed by <item>, readMainItem is used; if
                    // the <item> comes first, groupRenewal is still "" and readItem is used
                    // instead.
                    if(groupRenewal.equals("N")) {
                        CheckoutItem i = readMainItem(parser);
                        i.setCheckedout(true); // mark as renewed
                        checkouts.add(i);
                    } else {
                        // group renew
                        CheckoutItem i = readItem(parser);
                        i.setCheckedout(true); // mark as renewed
                        checkouts.add(i);
                    }
                } else if (name.equals("faileditem")) {
                    if(groupRenewal.equals("N")) {
                        CheckoutItem i = readMainItem(parser);
                        i.setCheckedout(false); // mark as not renewed
                        // Failed entries join the same checkouts list as renewed ones; only the
                        // false flag tells them apart.
                        checkouts.add(i);
                    } else {
                        // group renew
                        CheckoutItem i = readFailedItem(parser);
                        i.setCheckedout(false); // mark as not renewed
                        checkouts.add(i);
                    }
                } else if (name.equals("overdueExists")) {
                    overdueExists = readText(parser);
                }  else {
                    skip(parser);
                }
         }

        // error is null unless this instance has read an <error> child.
        return new RenewXmlResponse(error, reference, groupRenewal, checkouts, overdueExists);
    }

    /**
     * Reads an <item> or <faileditem> made of a <name> and any number of <subItem> children. Sub-item names keep
     * their document order.
     */
    private CheckoutItem readMainItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<String> subItems = new ArrayList<>();
        String name = "";

        // Accepts either tag name because readResponse sends both <item> and <faileditem> here.
        // The expected name is taken from the parser itself, so the check only confirms a start
        // tag of one of the two.
        parser.require(XmlPullParser.START_TAG, ns, "faileditem".equals(parser.getName()) ? "faileditem" : "item");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if (tag.equals("name")) {
                // A later <name> overwrites an earlier one, and name stays "" if none appears.
                name = readText(parser);
            } else if (tag.equals("subItem")) {
                subItems.add(readSubItem(parser));
            }  else {
                skip(parser);
            }
        }
        return new CheckoutItem(name, subItems);
    }

    // Reads the <name> of a <subItem>
    private String readSubItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Returns "" for a <subItem> that has no <name> child; if several are present, the last
        // one wins.
        parser.require(XmlPullParser.START_TAG, ns, "subItem");
        String name = "";
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if (tag.equals("name")) {
                name = readText(parser);
            }  else {
                skip(parser);
            }
        }
        return name;
    }

    /**
     * Any child tag that is absent leaves its field as "". Passes true as the last constructor
     * argument, matching the flag that readResponse then sets with setCheckedout(true).
     */
    private CheckoutItem readItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "item");
        String renewalTimes = "";
        String barcode = "";
        String bib = "";
        String dueDate = "";
        String overdueFlag = "";
        String name = "";
        String renewalItem = "";
        String renewalReason = "";

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if (tag.equals("barcode")) {
                barcode = readText(parser);
            } else if (tag.equals("name")) {
                name = readText(parser);
            } else if (tag.equals("bib")) {
                bib = readText(parser);
            } else if (tag.equals("dueDate")) {
                dueDate = readText(parser);
            } else if (tag.equals("overdueFlag")) {
                overdueFlag = readText(parser);
            } else if (tag.equals("renewalTimes")) {
                renewalTimes = readText(parser);
            } else if (tag.equals("renewalItem")) {
                renewalItem = readText(parser);
            } else if (tag.equals("renewalReason")) {
                renewalReason = readText(parser);
            } else {
                skip(parser);
            }
        }
        return new CheckoutItem(barcode, bib, name, dueDate, overdueFlag, renewalTimes, renewalItem, renewalReason, true);
    }

    /**
     * Reads the same fields as readItem but requires a <faileditem> start tag and passes false as
     * the last argument.
     */
    private CheckoutItem readFailedItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "faileditem");
        String renewalTimes = "";
        String barcode = "";
        String bib = "";
        String dueDate = "";
        String overdueFlag = "";
        String name = "";
        String renewalItem = "";
        String renewalReason = "";

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if (tag.equals("barcode")) {
                barcode = readText(parser);
            } else if (tag.equals("name")) {
                name = readText(parser);
            } else if (tag.equals("bib")) {
                bib = readText(parser);
            } else if (tag.equals("dueDate")) {
                dueDate = readText(parser);
            } else if (tag.equals("overdueFlag")) {
                overdueFlag = readText(parser);
            } else if (tag.equals("renewalTimes")) {
                renewalTimes = readText(parser);
            } else if (tag.equals("renewalItem")) {
                renewalItem = readText(parser);
            } else if (tag.equals("renewalReason")) {
                renewalReason = readText(parser);
            } else {
                skip(parser);
            }
        }
        return new CheckoutItem(barcode, bib, name, dueDate, overdueFlag, renewalTimes, renewalItem, renewalReason, false);
    }
}
