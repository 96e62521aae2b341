/*
 * Parses one mobileLibraryStop element into a MobileLibraryInformationXmlResponse. It keeps only
 * the name and address matching the requested language, and only the opening days for the selected
 * week and first/other variant. readResponse walks the stop's children, hands week1 or week2 to
 * readWeek, and readWeek hands each matching day tag to readDay. readDay turns the am/pm flags
 * into a MOBILE_OPEN_CODE string and also records it as today's status when the day matches. Every
 * result is written into the one xmlResponse field.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import android.util.Log;

import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MobileLibraryInformationXmlParser extends XmlParser {
    private static final String TAG = "mobileParser";
    /**
     * Created once per parser instance and never reset in readResponse. A second parse on the same
     * instance returns the same object, with earlier values kept for any tag that is absent.
     */
    MobileLibraryInformationXmlResponse xmlResponse = new MobileLibraryInformationXmlResponse();

    private String lang;
    //true for week 1
    private boolean isWeekOne;
    //true for holiday
    private boolean isHoliday;
    /**
     * Holds the prefix "first" or "other" rather than a flag, because day tags are matched by
     * concatenation. For example, the prefix "other" plus "Wed" gives the tag "otherWed".
     */
    private String isFirstWeek;
    /**
     * Holds "Sun" to "Sat", or "" when the constructor gets a day outside 0 to 6.
     */
    private String dayOfWeek;

    /**
     * day counts from 0 for Sunday. For example, isFirstWeek=false and day=3 give the prefix
     * "other" and the day "Wed", so readDay for "otherWed" also sets today's status.
     */
    public MobileLibraryInformationXmlParser(String lang, boolean isHoliday, boolean isWeekOne, boolean isFirstWeek,int day) {
        this.lang = lang;
        this.isHoliday = isHoliday;
        this.isWeekOne = isWeekOne;
        this.isFirstWeek = isFirstWeek ? "first" : "other";
        this.dayOfWeek = getDayOfWeekString(day);
    }

    @Override
    XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
        SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper();
        String name;
        // Throws XmlPullParserException unless the parser is positioned on a mobileLibraryStop
        // start tag.
        parser.require(XmlPullParser.START_TAG, ns, "mobileLibraryStop");

        // The loop stops at the next END_TAG. That is the stop element's own end tag only if every
        // branch below consumes its child element through to its end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            name = parser.getName();
            Log.d(TAG, "readResponse: name:" + name);
            if (name.equals("mobileLibraryStopCode")) {
                // Only the code is trimmed; every other value read here is stored exactly as
                // readText returns it.
                xmlResponse.setCode(this.readText(parser).trim());
                Log.d(TAG, "readResponse: code:" + xmlResponse.getCode());
                continue;
            } else if (name.equals("mobileLibraryNameEN")) {
                Log.d(TAG, "readResponse: name EN");
                // Only "en" selects the EN name. Any lang other than "en", "zh_TW", "zh" or
                // "zh_CN" skips all three names, and the name stays unset.
                if (lang.equals("en")) {
                    xmlResponse.setName(readText(parser));
                    continue;
                } else {
                    skip(parser);
                    continue;
                }
            } else if (name.equals("mobileLibraryNameTC")) {
                Log.d(TAG, "readResponse: name TC");
                // Both "zh_TW" and "zh" map to the TC variant; the address branches use the same
                // mapping.
                if (lang.equals("zh_TW") || lang.equals("zh")) {
                    xmlResponse.setName(readText(parser));
                    continue;
                } else {
                    skip(parser);
                    continue;
                }
            } else if (name.equals("mobileLibraryNameSC")) {
                Log.d(TAG, "readResponse: name SC");
                if (lang.equals("zh_CN")) {
                    xmlResponse.setName(readText(parser));
                    continue;
                } else {
                    skip(parser);
                    continue;
                }
            }
            else if (name.equals("mobileLibraryPhoneNo")) {
                Log.d(TAG, "readResponse: Phone");
                // Phone, latitude and longitude are stored whatever the language.
                xmlResponse.setPhone(readText(parser));
                continue;
            }
            else if (name.equals("stopAddressEN")) {
                Log.d(TAG, "readResponse: address EN");
                if (lang.equals("en")) {
                    xmlResponse.setAddress(readText(parser));
                    continue;
                } else {
                    skip(parser);
                    continue;
                }
            } else if (name.equals("stopAddressTC")) {
                Log.d(TAG, "readResponse: address TC");
                if (lang.equals("zh_TW") || lang.equals("zh")) {
                    xmlResponse.setAddress(readText(parser));
                    continue;
                } else {
                    skip(parser);
                    continue;
                }
            } else if (name.equals("stopAddressSC")) {
                Log.d(TAG, "readResponse: address SC");
                if (lang.equals("zh_CN")) {
                    xmlResponse.setAddress(readText(parser));
                    continue;
                } else {
                    skip(parser);
                    continue;
                }
            }
            else if (name.equals("latitude")) {
                Log.d(TAG, "readResponse: address lat");
                xmlResponse.setLat(readText(parser));
                continue;
            }
            else if (name.equals("longitude")) {
                Log.d(TAG, "readResponse: long");
                xmlResponse.setLng(readText(parser));
                continue;
            }
            else if (name.equals("week1")) {
                // Exactly one of week1 and week2 is read; the other is skipped whole, so its days
                // never reach the response.
                if (isWeekOne) {
                    readWeek(parser, "week1");
                    continue;
                }
                skip(parser);
                continue;
            } else if (name.equals("week2")) {
                if (!isWeekOne) {
                    readWeek(parser, "week2");
                    continue;
                }
                skip(parser);
                continue;
            }
            else if (name.equals("transportInfoEN")) {
                // All three transport-info languages are stored regardless of lang, using
                // readTextRAW instead of readText.
                xmlResponse.setTransportInfoEN(readTextRAW(parser));
                continue;
            }
            else if (name.equals("transportInfoTC")) {
                xmlResponse.setTransportInfoTC(readTextRAW(parser));
                continue;
            }
            else if (name.equals("transportInfoSC")) {
                xmlResponse.setTransportInfoSC(readTextRAW(parser));
                continue;
            }
            // Any unrecognised child is skipped, so extra elements in the reply do not stop the
            // parse.
            skip(parser);
        }
        return xmlResponse;
    }

    /**
     * Only day tags with the current prefix are read. With "first", the tags firstMon to firstSat
     * are handled and otherMon is skipped. No Sunday tag is handled, so on Sundays today's status
     * is never set by this parser.
     */
    private void readWeek(XmlPullParser parser, String weekName) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, weekName);
        String name;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            name = parser.getName();
            Log.d(TAG, "readWeek: name:" + name);
            if (name.equals(isFirstWeek + "Mon")) {
                Log.d(TAG, "readWeek Set MonOpen");
                // readDay returns the open code for the day, and the matching setter on the
                // response stores it. Later duplicates of the same day tag overwrite earlier ones.
                xmlResponse.setMonOpen(readDay(parser, "Mon"));
                Log.d(TAG, "readWeek xml" + xmlResponse.getMonOpen());
            } else if (name.equals(isFirstWeek + "Tue")) {
                xmlResponse.setTueOpen(readDay(parser, "Tue"));
            } else if (name.equals(isFirstWeek + "Wed")) {
                xmlResponse.setWedOpen(readDay(parser, "Wed"));
            } else if (name.equals(isFirstWeek + "Thu")) {
                xmlResponse.setThuOpen(readDay(parser, "Thu"));
            } else if (name.equals(isFirstWeek + "Fri")) {
                xmlResponse.setFriOpen(readDay(parser, "Fri"));
            } else if (name.equals(isFirstWeek + "Sat")) {
                xmlResponse.setSatOpen(readDay(parser, "Sat"));
            } else {
                skip(parser);
            }
        }
    }

    //read am, pm
    private String readDay(XmlPullParser parser, String weekDay) throws XmlPullParserException, IOException {
        // Checks that the parser is on the exact prefixed day tag, for example "firstTue", that
        // readWeek matched.
        parser.require(XmlPullParser.START_TAG, ns, isFirstWeek + weekDay);
        Log.d(TAG, "readDay " + isFirstWeek + weekDay);
        // Both halves default to closed, so a missing am or pm tag counts as not open for that
        // half.
        boolean am = false, pm = false;
        String tag;
        String tagName = "";
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            tag = parser.getName();
            Log.d(TAG, "readDay: name:" + tag);
            if (tag.equals("am")) {
                // Only the exact text "Y" marks the half as open. "y", " Y" or an empty value all
                // count as closed, since the text is not trimmed.
                tagName = readText(parser);
                Log.d(TAG, "am [" + tagName + "]");
                //Y or N
                am = tagName.equals("Y");
            } else if (tag.equals("pm")) {
                tagName = readText(parser);
                Log.d(TAG, "pm [" + tagName + "]");
                //Y or N
                pm = tagName.equals("Y");
            } else {
                skip(parser);
            }
        }

        String code;
        // A holiday overrides the flags: the day is NONE even when am and pm are both "Y".
        if (isHoliday) {
            code = MobileLibraryInformationXmlResponse.MOBILE_OPEN_CODE.NONE.getCode();
        } else {
            // Both halves open gives FULL_DAY, only am gives AM, only pm gives PM, and neither
            // gives NONE. For example, am "Y" and pm "N" produce "AM".
            if (am) {
                Log.d(TAG, "am true");
                if (pm) {
                    Log.d(TAG, "pm true");
                    code = MobileLibraryInformationXmlResponse.MOBILE_OPEN_CODE.FULL_DAY.getCode();
                } else {
                    Log.d(TAG, "pm false");
                    code = MobileLibraryInformationXmlResponse.MOBILE_OPEN_CODE.AM.getCode();
                }
            } else {
                Log.d(TAG, "am false");
                if (pm) {
                    Log.d(TAG, "pm true");
                    code = MobileLibraryInformationXmlResponse.MOBILE_OPEN_CODE.PM.getCode();
                } else {
                    Log.d(TAG, "pm false");
                    code = MobileLibraryInformationXmlResponse.MOBILE_OPEN_CODE.NONE.getCode();
                }
            }
        }
        // If this day is today, its code is also stored as today's status. For example, dayOfWeek
        // "Fri" and a Friday result of "PM" set todayOpen to "PM".
        if(this.dayOfWeek.equals(weekDay)){
            xmlResponse.setTodayOpen(code);
        }
        Log.d(TAG, "read Day " + isFirstWeek + weekDay + " Result" + code);
        return code;
    }

    /**
     * Maps 0 to 6 onto "Sun" to "Sat"; any other value falls through and returns "".
     */
    private String getDayOfWeekString(int day) {
        String dw = "";
        switch(day) {
            case 0 : dw = "Sun"; break;
            case 1 : dw = "Mon"; break;
            case 2 : dw = "Tue"; break;
            case 3 : dw = "Wed"; break;
            case 4 : dw = "Thu"; break;
            case 5 : dw = "Fri"; break;
            case 6 : dw = "Sat"; break;
        }
        return dw;
    }
}
