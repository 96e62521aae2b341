/*
 * Reads an availablePaymentMethods element into a PaymentMethodXmlResponse. The response holds the
 * error text, a list of AvailablePaymentMethod entries built by readPaymentMethodItem, and Boolean
 * flags derived from the status children. readResponse walks the children once and then turns each
 * status string into a flag that is true only for exactly "E" after trimming. It ties the Google
 * Pay flag to the FPS flag before building the response.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.AvailablePaymentMethod;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PaymentMethodXmlParser extends XmlParser {

    private static final String ns = null;

    /**
     * Builds one entry from an availablePaymentMethod element. code, subtype and active default to
     * empty strings and are decoded, and unknown children are skipped. The method is public, but
     * the parser must already be on that element's start tag.
     */
    public AvailablePaymentMethod readPaymentMethodItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "availablePaymentMethod");

        String code = "";
        String subtype = "";
        String active = "";

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("code")) {
                code = decodeString(readContent(parser,"code",""));
            } else if (name.equals("subtype")) {
                subtype = decodeString(readContent(parser,"subtype",""));
            } else if (name.equals("active")) {
                active = decodeString(readContent(parser,"active",""));
            } else {
                skip(parser);
            }
        }

        return new AvailablePaymentMethod(code,subtype,active);
    }

    @Override
    public XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "availablePaymentMethods");
        String creditCardStatus = "";
        String googlePayStatus = "";
        String fPSStatus = "";
        String weChatPayStatus = "";
        String aliPayStatus = "";
        String unionPayStatus = "";
        String error = "";
        ArrayList<AvailablePaymentMethod> list = new ArrayList<AvailablePaymentMethod>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("error")) {
                error = decodeString(readContent(parser,"error",""));
            } else if (name.equals("creditCardStatus")) {
                creditCardStatus = decodeString(readContent(parser,"creditCardStatus",""));
            } else if (name.equals("googlePayStatus")) {
                googlePayStatus = decodeString(readContent(parser,"googlePayStatus",""));
            } else if (name.equals("availablePaymentMethod")) {
                // Entries are appended in document order, so each repeated availablePaymentMethod
                // element adds one entry.
                AvailablePaymentMethod u = readPaymentMethodItem(parser);
                list.add(u);
            } else if (name.equals("applePayStatus")) {
                // These reads consume the element without storing the value. applePayStatus has no
                // variable, and weChatPayStatus, aliPayStatus and unionPayStatus keep "", so their
                // flags below come out false.
                decodeString(readContent(parser,"applePayStatus",""));
            } else if (name.equals("fPSStatus")) {
                fPSStatus = decodeString(readContent(parser,"fPSStatus",""));
            } else if (name.equals("weChatPayStatus")) {
                decodeString(readContent(parser,"weChatPayStatus",""));
            } else if (name.equals("aliPayStatus")) {
                decodeString(readContent(parser,"aliPayStatus",""));
            } else if (name.equals("unionPayStatus")) {
                decodeString(readContent(parser,"unionPayStatus",""));
            } else {
                skip(parser);
            }
        }

        // A status counts as enabled only when it equals "E" exactly, case included: "E" gives
        // true, while "e", "Y" or a missing element gives false.
        Boolean isCC = creditCardStatus.equals("E");
        Boolean isGP = googlePayStatus.equals("E");
        Boolean isFP = fPSStatus.equals("E");
        Boolean isWP = weChatPayStatus.equals("E");
        Boolean isAP = aliPayStatus.equals("E");
        Boolean isUP = unionPayStatus.equals("E");

        // Google Pay counts as enabled only when FPS is enabled too
        isGP = isFP ? isGP : false;

        // The flags are passed with Google Pay before credit card, matching the order of the
        // response constructor's parameters.
        return new PaymentMethodXmlResponse(error, list,isGP,isCC,isFP,isWP,isAP,isUP);
    }

    /**
     * Every caller passes an empty attributeName, so the element text is read. Tabs and line
     * breaks are removed throughout and the ends trimmed, which is why " E\n" still matches "E".
     */
    protected String readContent(XmlPullParser parser, String mainTag, String attributeName) throws IOException, XmlPullParserException {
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
