/*
 * Reads a ResourcesUpdate response into a GetResourcesUpdateXmlResponse. Scalar children are kept
 * as raw text, LibraryNews items become LibraryNews objects, and TermsAndConditions entries are
 * gathered into a map keyed by type. The terms path returns nothing: readTermsAndConditions writes
 * straight into the tacMap field, which readResponse replaces at the start of each call and passes
 * to the response, so one instance must not parse two responses at once. Scalars with no element
 * stay null, and unlike the library news values they are not trimmed.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.LibraryNews;
import com.branolor.lcsd.hkplmobileapp.common.TermsAndConditions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetResourcesUpdateXmlParser extends XmlParser {

    /**
     * Filled only by readTermsAndConditions during a readResponse call, and passed to the response
     * constructor at the end of that call.
     */
    Map<String, TermsAndConditions> tacMap;

    @Override
    GetResourcesUpdateXmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {

        // A fresh map per call keeps this response's entries out of the map already passed to an
        // earlier response.
        tacMap = new HashMap<String, TermsAndConditions>();

        parser.require(XmlPullParser.START_TAG, ns, "ResourcesUpdate");
        String error = null;
        // Stays null when no LibraryNews element is present, unlike the empty list returned for a
        // LibraryNews element with no items.
        List<LibraryNews> libNewsList = null;
        String libInfoUpdateAvailable = null;
        String libMapUpdateAvailable = null;
        String libInfoUpdateEstimatedSizeInKB = null;
        String libMapUpdateEstimatedSizeInKB = null;
        String currentAndroidVersion = null;
        String unreadLibNewsCount = null;
        String libNewsNotfLastUpdateDate = null;
        String MCnt = null;
        String device = null;

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagname = parser.getName();

            if (tagname.equals("error")) {
                error = readText(parser);
            } else if (tagname.equals("LibraryNews")) {
                // A second LibraryNews element replaces the first list, while a second
                // TermsAndConditions element adds to the same map.
                libNewsList = readLibNewsList(parser);
            } else if (tagname.equals("TermsAndConditions")) {
                readTermsAndConditionsList(parser);
            } else if (tagname.equals("libInfoUpdateAvailable")) {
                libInfoUpdateAvailable = readText(parser);
            } else if (tagname.equals("libMapUpdateAvailable")) {
                libMapUpdateAvailable = readText(parser);
            } else if (tagname.equals("libInfoUpdateEstimatedSizeInKB")) {
                libInfoUpdateEstimatedSizeInKB = readText(parser);
            } else if (tagname.equals("libMapUpdateEstimatedSizeInKB")) {
                libMapUpdateEstimatedSizeInKB = readText(parser);
            } else if (tagname.equals("currentAndroidVersion")) {
                currentAndroidVersion = readText(parser);
            } else if (tagname.equals("unreadLibNewsCount")) {
                unreadLibNewsCount = readText(parser);
            } else if (tagname.equals("libNewsNotfLastUpdateDate")) {
                libNewsNotfLastUpdateDate = readText(parser);
            } else if (tagname.equals("MCnt")) {
                MCnt = readText(parser);
            } else if (tagname.equals("device")) {
                device = readText(parser);
            } else {
                skip(parser);
            }
        }

        // The map passed here is the tacMap field itself, empty when no TermsAndConditions element
        // was present.
        return new GetResourcesUpdateXmlResponse(error, libNewsList, tacMap, libInfoUpdateAvailable, libMapUpdateAvailable, libInfoUpdateEstimatedSizeInKB, libMapUpdateEstimatedSizeInKB, currentAndroidVersion, unreadLibNewsCount, libNewsNotfLastUpdateDate, MCnt, device);

    }

    /**
     * Returns nothing because each tac is stored in tacMap by readTermsAndConditions; children
     * other than tac are skipped whole.
     */
    private void readTermsAndConditionsList(XmlPullParser parser) throws XmlPullParserException, IOException {

        parser.require(XmlPullParser.START_TAG, ns, "TermsAndConditions");

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagname = parser.getName();

            if (tagname.equals("tac")) {
                readTermsAndConditions(parser);
            } else {
                skip(parser);
            }
        }

    }

    /**
     * Collects item children in document order and skips any other child whole.
     */
    private List<LibraryNews> readLibNewsList(XmlPullParser parser) throws XmlPullParserException, IOException {

        parser.require(XmlPullParser.START_TAG, ns, "LibraryNews");

        List<LibraryNews> libNewsList = new ArrayList<LibraryNews>();

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String currentTag = parser.getName();

            if (currentTag.equals("item")) {
                LibraryNews libNews = readLibNews(parser);
                libNewsList.add(libNews);
            } else {
                skip(parser);
            }
        }

        return libNewsList;
    }

    /**
     * Reads one tac and stores it in tacMap under its type, so a later tac with the same type
     * replaces an earlier one. Without a type element, the key is whatever getType() returns on a
     * tac whose type was never set.
     */
    private void readTermsAndConditions(XmlPullParser parser) throws XmlPullParserException, IOException {

        parser.require(XmlPullParser.START_TAG, ns, "tac");

        TermsAndConditions tac = new TermsAndConditions();
        // Starts empty and is checked as each child arrives, so only children after the type
        // element see its value: with children en, type 6, tc, the en text keeps its HTML and the
        // tc text has it removed.
        String type = "";

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            if (name.equals("type")) {
                // Trimmed before the comparison below, so whitespace around 6 still selects the
                // HTML-removing branch.
                type = readTextIncludingNewLine(parser).trim();
                tac.setType(type);
            }

            // Type "6" is read with HTML removed
            if (type.equalsIgnoreCase("6")) {
                // The type child was already consumed by the read above, so this empty branch
                // keeps it from being skipped a second time.
                if (name.equals("type")) {
                    // already read above
                } else if (name.equals("en")) {
                    tac.setEn(readTextIncludingNewLineNoHtml(parser).trim());
                } else if (name.equals("sc")) {
                    tac.setSc(readTextIncludingNewLineNoHtml(parser).trim());
                } else if (name.equals("tc")) {
                    tac.setTc(readTextIncludingNewLineNoHtml(parser).trim());
                } else {
                    skip(parser);
                }
            } else {
                if (name.equals("type")) {
                    // already read above
                } else if (name.equals("en")) {
                    tac.setEn(readTextIncludingNewLine(parser).trim());
                } else if (name.equals("sc")) {
                    tac.setSc(readTextIncludingNewLine(parser).trim());
                } else if (name.equals("tc")) {
                    tac.setTc(readTextIncludingNewLine(parser).trim());
                } else {
                    skip(parser);
                }
            }
        }

        // Stored only after the closing tac tag is reached, so the map never holds a partly read
        // entry.
        tacMap.put(tac.getType(), tac);
    }

    /**
     * Reads one news item and trims every recognised value; unknown children are skipped, and a
     * child seen twice overwrites the earlier value.
     */
    private LibraryNews readLibNews(XmlPullParser parser) throws XmlPullParserException, IOException {

        LibraryNews libNews = new LibraryNews();

        parser.require(XmlPullParser.START_TAG, ns, "item");

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagname = parser.getName();

            if (tagname.equals("newsCode")) {
                libNews.setNewsCode(readText(parser).trim());
            } else if (tagname.equals("newsType")) {
                libNews.setNewsType(readText(parser).trim());
            } else if (tagname.equals("newsImageLowResPath")) {
                libNews.setNewsImageLowResPath(readText(parser).trim());
            } else if (tagname.equals("newsImageNormalResPath")) {
                libNews.setNewsImageNormalResPath(readText(parser).trim());
            } else if (tagname.equals("newsImageHighResPath")) {
                libNews.setNewsImageHighResPath(readText(parser).trim());
            } else if (tagname.equals("newsURL")) {
                libNews.setNewsUrl(readText(parser).trim());
            } else if (tagname.equals("newsURLTc")) {
                libNews.setNewsUrlTc(readText(parser).trim());
            } else if (tagname.equals("newsURLSc")) {
                libNews.setNewsUrlSc(readText(parser).trim());
            } else if (tagname.equals("displayEffectiveFrom")) {
                libNews.setDisplayEffectiveFrom(readText(parser).trim());
            } else if (tagname.equals("displayEffectiveTo")) {
                libNews.setDisplayEffectiveTo(readText(parser).trim());
            } else if (tagname.equals("DESC_EN")) {
                libNews.setDESC_EN(readText(parser).trim());
            } else if (tagname.equals("DESC_TC")) {
                libNews.setDESC_TC(readText(parser).trim());
            } else if (tagname.equals("DESC_SC")) {
                libNews.setDESC_SC(readText(parser).trim());
            } else {
                skip(parser);
            }
        }

        return libNews;
    }
}
