/*
 * Reads one mobileLibraryStop element from an XmlPullParser into a single
 * MobileLibraryInformationBasicXmlResponse. It fills in names, addresses, phone, coordinates,
 * transport text and two weeks of day-by-day opening status. readResponse walks the stop's
 * children and sends week1 and week2 to readWeek, which sends each first or other day element to
 * readDay. readDay turns the am and pm flags into an open code and keeps the hours text as read.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MobileLibraryInformationBasicXmlParser extends XmlParser {

    private static final String TAG = "mobileBasicParser";
    /**
     * Created once with the parser object and returned by readResponse, so every read on one
     * instance fills and returns this same response.
     */
    MobileLibraryInformationBasicXmlResponse xmlResponse = new MobileLibraryInformationBasicXmlResponse();

    /**
     * Requires the current event to be the mobileLibraryStop start tag, or require throws. The
     * loop stops at the first end tag it meets, which is the stop's own only if every branch
     * consumes its whole child element. Only the stop code is trimmed, and a repeated tag
     * overwrites the earlier value.
     */
    @Override
    XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "mobileLibraryStop");
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text and any other non-start events between children are passed over.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Log.d(TAG, "readResponse: name:" + name);
            if(name.equals("mobileLibraryStopCode")) {
                xmlResponse.setCode(readText(parser).trim());
            } else if(name.equals("mobileLibraryNameEN")) {
                xmlResponse.setEnName(readText(parser));
            } else if(name.equals("mobileLibraryNameTC")) {
                xmlResponse.setTcName(readText(parser));
            } else if(name.equals("mobileLibraryNameSC")) {
                xmlResponse.setScName(readText(parser));
            } else if(name.equals("mobileLibraryPhoneNo")) {
                xmlResponse.setPhone(readText(parser));
            } else if(name.equals("stopAddressEN")) {
                xmlResponse.setEnAddress(readText(parser));
            } else if(name.equals("stopAddressTC")) {
                xmlResponse.setTcAddress(readText(parser));
            } else if(name.equals("stopAddressSC")) {
                xmlResponse.setScAddress(readText(parser));
            } else if(name.equals("latitude")) {
                xmlResponse.setLat(readText(parser));
            } else if(name.equals("longitude")) {
                xmlResponse.setLng(readText(parser));
            } else if(name.equals("week1")) {
                // Both weeks share readWeek; the name passed in picks the target schedules and is
                // also the tag that require checks.
                readWeek(parser,"week1");
            } else if(name.equals("week2")) {
                readWeek(parser,"week2");
            } else if(name.equals("transportInfoEN")){
                xmlResponse.setTransportInfoEN(readTextRAW(parser));
            } else if(name.equals("transportInfoTC")){
                xmlResponse.setTransportInfoTC(readTextRAW(parser));
            } else if(name.equals("transportInfoSC")){
                xmlResponse.setTransportInfoSC(readTextRAW(parser));
            }
            else {
                skip(parser);
            }
        }
        return xmlResponse;
    }

    /**
     * Reads Monday to Saturday only: first<Day> goes into the week's First schedule and other<Day>
     * into its Other schedule, and any other child, such as a Sunday tag, is skipped. The schedule
     * getters must return existing objects, since the day fields are assigned on them directly. A
     * day absent from the XML keeps its earlier value.
     */
    private void readWeek(XmlPullParser parser,String week) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, week);
        while(parser.next() != XmlPullParser.END_TAG) {
            if(parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Log.d(TAG,"readWeek: name:"+name);
            if(week.equals("week1")){
                if(name.equals("firstMon")) {
                    Log.d(TAG,"readWeek Set MonOpen");
                    xmlResponse.getWeekOneFirst().mon = readDay(parser,"Mon","first");
                    Log.d(TAG,"readWeek xml"+ xmlResponse.getWeekOneFirst().mon);
                } else if(name.equals("firstTue")) {
                    xmlResponse.getWeekOneFirst().tue = readDay(parser,"Tue","first");
                } else if(name.equals("firstWed")) {
                    xmlResponse.getWeekOneFirst().wed = readDay(parser,"Wed","first");
                } else if(name.equals("firstThu")) {
                    xmlResponse.getWeekOneFirst().thu = readDay(parser,"Thu","first");
                } else if(name.equals("firstFri")) {
                    xmlResponse.getWeekOneFirst().fri = readDay(parser,"Fri","first");
                } else if(name.equals("firstSat")) {
                    xmlResponse.getWeekOneFirst().sat = readDay(parser,"Sat","first");
                } else if(name.equals("otherMon")) {
                    Log.d(TAG,"readWeek Set MonOpen");
                    xmlResponse.getWeekOneOther().mon = readDay(parser,"Mon","other");
                    Log.d(TAG,"readWeek xml"+ xmlResponse.getWeekOneOther().mon);
                } else if(name.equals("otherTue")) {
                    xmlResponse.getWeekOneOther().tue = readDay(parser,"Tue","other");
                } else if(name.equals("otherWed")) {
                    xmlResponse.getWeekOneOther().wed = readDay(parser,"Wed","other");
                } else if(name.equals("otherThu")) {
                    xmlResponse.getWeekOneOther().thu = readDay(parser,"Thu","other");
                } else if(name.equals("otherFri")) {
                    xmlResponse.getWeekOneOther().fri = readDay(parser,"Fri","other");
                } else if(name.equals("otherSat")) {
                    xmlResponse.getWeekOneOther().sat = readDay(parser,"Sat","other");
                } else {
                    skip(parser);
                }
            } else if(week.equals("week2")) {
                if(name.equals("firstMon")) {
                    Log.d(TAG,"readWeek Set MonOpen");
                    xmlResponse.getWeekTwoFirst().mon = readDay(parser,"Mon","first");
                    Log.d(TAG,"readWeek xml"+ xmlResponse.getWeekTwoFirst().mon);
                } else if(name.equals("firstTue")) {
                    xmlResponse.getWeekTwoFirst().tue = readDay(parser,"Tue","first");
                } else if(name.equals("firstWed")) {
                    xmlResponse.getWeekTwoFirst().wed = readDay(parser,"Wed","first");
                } else if(name.equals("firstThu")) {
                    xmlResponse.getWeekTwoFirst().thu = readDay(parser,"Thu","first");
                } else if(name.equals("firstFri")) {
                    xmlResponse.getWeekTwoFirst().fri = readDay(parser,"Fri","first");
                } else if(name.equals("firstSat")) {
                    xmlResponse.getWeekTwoFirst().sat = readDay(parser,"Sat","first");
                } else if(name.equals("otherMon")) {
                    Log.d(TAG,"readWeek Set MonOpen");
                    xmlResponse.getWeekTwoOther().mon = readDay(parser,"Mon","other");
                    Log.d(TAG,"readWeek xml"+ xmlResponse.getWeekTwoOther().mon);
                } else if(name.equals("otherTue")) {
                    xmlResponse.getWeekTwoOther().tue = readDay(parser,"Tue","other");
                } else if(name.equals("otherWed")) {
                    xmlResponse.getWeekTwoOther().wed = readDay(parser,"Wed","other");
                } else if(name.equals("otherThu")) {
                    xmlResponse.getWeekTwoOther().thu = readDay(parser,"Thu","other");
                } else if(name.equals("otherFri")) {
                    xmlResponse.getWeekTwoOther().fri = readDay(parser,"Fri","other");
                } else if(name.equals("otherSat")) {
                    xmlResponse.getWeekTwoOther().sat = readDay(parser,"Sat","other");
                } else {
                    skip(parser);
                }

            } else {
                skip(parser);
            }

        }
    }

    /**
     * The element name must be week plus day, for example "first" + "Mon" = "firstMon", or require
     * throws. am and pm count as open only for the exact text "Y"; "y", "N" or a missing element
     * all give false, and missing hours stay as empty strings.
     */
    private MobileLibraryInformationBasicXmlResponse.OpenStatus readDay(XmlPullParser parser, String day,String week) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns,week+day);
        boolean am = false;
        boolean pm = false;

        String AmOpen = "";
        String PmOpen = "";
        Log.d(TAG,"readDay " + week + day);
        while(parser.next() != XmlPullParser.END_TAG) {

            if(parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Log.d(TAG,"readDay: name:"+name);
            if(name.equals("am")) {
                String openStr = readText(parser);
                Log.d(TAG,"am ["+openStr+"]");
                am = openStr.equals("Y")? true:false;
            } else if(name.equals("pm")) {
                String openStr = readText(parser);
                Log.d(TAG,"pm ["+openStr+"]");
                pm = openStr.equals("Y")? true:false;
            } else if (name.equals("amHours")){
                AmOpen = readText(parser);
            } else if (name.equals("pmHours")){
                PmOpen = readText(parser);
            } else {
                skip(parser);
            }
        }
        // The two flags give four codes: both true is FULL_DAY, only am is AM, only pm is PM, and
        // neither is NONE. The hours text is kept even when its flag is false.
        String open;
        if(am){
            Log.d(TAG,"am true");
            if(pm) {
                Log.d(TAG,"pm true");
                open = MobileLibraryInformationBasicXmlResponse.MOBILE_OPEN_CODE.FULL_DAY.getCode();
            } else {
                Log.d(TAG,"pm false");
                open = MobileLibraryInformationBasicXmlResponse.MOBILE_OPEN_CODE.AM.getCode();
            }
        } else {
            Log.d(TAG,"am false");
            if(pm) {
                Log.d(TAG,"pm true");
                open = MobileLibraryInformationBasicXmlResponse.MOBILE_OPEN_CODE.PM.getCode();
            } else {
                Log.d(TAG,"pm false");
                open = MobileLibraryInformationBasicXmlResponse.MOBILE_OPEN_CODE.NONE.getCode();
            }
        }
        Log.d(TAG,"read Day "+ week + day + " Result" + open);

        // Each call builds its own OpenStatus, so no two days share one object.
        MobileLibraryInformationBasicXmlResponse.OpenStatus OP = new MobileLibraryInformationBasicXmlResponse.OpenStatus();
        OP.AmOpen=AmOpen;
        OP.PmOpen=PmOpen;
        OP.open=open;


        return OP;
    }

    /**
     * Maps 0 to Sun through 6 to Sat, so Sunday is 0; any other value gives an empty string. The
     * names match the day suffixes used in the tag names.
     */
    private String getDayOfWeekString(int dayOfWeek) {
        switch (dayOfWeek) {
            case 0:
                return "Sun";
            case 1:
                return "Mon";
            case 2:
                return "Tue";
            case 3:
                return "Wed";
            case 4:
                return "Thu";
            case 5:
                return "Fri";
            case 6:
                return "Sat";
            default:
                return "";
        }
    }
}
