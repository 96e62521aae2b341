/*
 * Turns a checkout listing rooted at an items element into a CheckoutXmlResponse, and turns such a
 * response back into an items XML string for a renewal request. readResponse walks the children of
 * items and sends item and faileditem elements to readItem and readFailedItem. Those two build the
 * same CheckoutItem shape and differ only in the selected flag. Results gather in instance fields
 * that each readResponse call overwrites before they are wrapped in the response.
 * createRenewItemString sets each outgoing selected flag from a caller-supplied barcode list
 * rather than from the parsed flag.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.CheckoutItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CheckoutXmlParser extends XmlParser {

    /**
     * State lives in fields, so one instance must not parse two responses at once. The list, error
     * and loanQuota are reset at the start of each call.
     */
    List<CheckoutItem> checkouts;
    /**
     * Overwritten from the count attribute on every call, so it is null when the items tag has no
     * count attribute; it is never compared with the number of items read.
     */
    String count;
    String error;
    String loanQuota = "";

    @Override
    XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {

        checkouts = new ArrayList<CheckoutItem>();
        error = null;
        loanQuota = "";
        // Throws XmlPullParserException unless the parser already sits on an items start tag, so
        // the caller must position it on the root element first.
        parser.require(XmlPullParser.START_TAG, ns, "items");

        count = parser.getAttributeValue(null, "count");

        // Each handler below consumes its child through that child's own end tag, so the first
        // END_TAG this loop sees is the closing items tag; text and whitespace events are passed
        // over by the check below.
        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagname = parser.getName();

            if (tagname.equals("error")) {
                // With several error elements the last one wins; error stays null when none is
                // present.
                error = readText(parser);
            } else if (tagname.equals("item")) {
                CheckoutItem checkout = readItem(parser);
                // Items and failed items share one list in document order, so only the selected
                // flag tells them apart afterwards.
                checkouts.add(checkout);
            } else if (tagname.equals("faileditem")) {
                CheckoutItem checkout = readFailedItem(parser);
                checkouts.add(checkout);
            } else if (tagname.equals("loanQuota")) {
                loanQuota = readText(parser);
            } else {
                skip(parser);
            }
        }

        return new CheckoutXmlResponse(checkouts, error, count, loanQuota);
    }

    /**
     * Reads one item element with its children in any order; a missing child leaves its field as
     * an empty string, and unknown children are skipped whole.
     */
    private CheckoutItem readItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "item");

        String barcode = "";
        String bib = "";
        String name = "";
        String duedate = "";
        String overdueFlag = "";
        String renewalTimes = "";
        String renewalItem = "";
        String renewalReason = "";

        boolean selected = false;

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagname = parser.getName();

            if (tagname.equals("barcode")) {
                barcode = readText(parser);
            } else if (tagname.equals("name")) {
                name = readText(parser);
            } else if (tagname.equals("bib")) {
                bib = readText(parser);
            } else if (tagname.equals("dueDate")) {
                duedate = readText(parser);
            } else if (tagname.equals("overdueFlag")) {
                overdueFlag = readText(parser);
            } else if (tagname.equals("renewalTimes")) {
                renewalTimes = readText(parser);
            } else if (tagname.equals("renewalItem")) {
                renewalItem = readText(parser);
            } else if (tagname.equals("renewalReason")) {
                renewalReason = readText(parser);
            } else {
                skip(parser);
            }
        }
        // Every item built here is selected, whereas readFailedItem returns the same fields
        // unselected.
        selected = true;
        return new CheckoutItem(barcode, bib, name, duedate, overdueFlag, renewalTimes, renewalItem, renewalReason, selected);
    }

    private CheckoutItem readFailedItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "faileditem");

        String barcode = "";
        String bib = "";
        String name = "";
        String duedate = "";
        String overdueFlag = "";
        String renewalTimes = "";
        String renewalItem = "";
        String renewalReason = "";

        boolean selected = false;

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagname = parser.getName();

            if (tagname.equals("barcode")) {
                barcode = readText(parser);
            } else if (tagname.equals("name")) {
                name = readText(parser);
            } else if (tagname.equals("bib")) {
                bib = readText(parser);
            } else if (tagname.equals("dueDate")) {
                duedate = readText(parser);
            } else if (tagname.equals("overdueFlag")) {
                overdueFlag = readText(parser);
            } else if (tagname.equals("renewalTimes")) {
                renewalTimes = readText(parser);
            } else if (tagname.equals("renewalItem")) {
                renewalItem = readText(parser);
            } else if (tagname.equals("renewalReason")) {
                renewalReason = readText(parser);
            } else {
                skip(parser);
            }
        }
        selected = false;
        return new CheckoutItem(barcode, bib, name, duedate, overdueFlag, renewalTimes, renewalItem, renewalReason, selected);
    }

    /**
     * Builds the request by string concatenation from response.getCount() and the response's
     * checkouts; a null count appears as the text null in the attribute, because Java string
     * concatenation renders null that way.
     */
    public String createRenewItemString(CheckoutXmlResponse response, List<String> checkoutUpdateListString) {

        List<CheckoutItem> checkouts = response.getCheckouts();

        String xml = "<items count=\"" + response.getCount() + "\">";

        // The outgoing error element is always empty, and each name is written empty as well,
        // whatever the parsed values hold.
        xml += "<error/>";

        for (CheckoutItem checkout : checkouts) {

            xml += "<item>";

            // printing barcode
            xml += "<barcode><![CDATA[" + checkout.getBarcode() + "]]></barcode>";

            // printing name
            xml += "<name><![CDATA[" + "" + "]]></name>";

            // printing bib
            xml += "<bib><![CDATA[" + checkout.getBib() + "]]></bib>";

            // printing due date
            xml += "<dueDate><![CDATA[" + checkout.getDuedate() + "]]></dueDate>";

            // printing overdue flag
            xml += "<overdueFlag><![CDATA[" + checkout.getOverdueFlag() + "]]></overdueFlag>";

            // printing renewal times
            xml += "<renewalTimes><![CDATA[" + checkout.getRenewalTimes() + "]]></renewalTimes>";

            // printing renewal item
            xml += "<renewalItem><![CDATA[" + checkout.getRenewalItem() + "]]></renewalItem>";

            // printing renewal reason
            xml += "<renewalReason><![CDATA[" + checkout.getRenewalReason() + "]]></renewalReason>";

            // printing selected
            if (checkoutUpdateListString.contains(checkout.getBarcode())) {
                // The flag depends only on whether the caller's list contains this barcode by
                // equals, not on the parsed selected flag; with a list holding A1, an item with
                // barcode A1 gets Y and every other item gets N, and two items sharing barcode A1
                // both get Y.
                xml += "<selected><![CDATA[Y]]></selected>";
            } else {
                xml += "<selected><![CDATA[N]]></selected>";
            }

            xml += "</item>";
        }

        xml += "</items>";
        return xml;
    }
}
