/*
 * Turns a library descriptor XML response, read through an XmlPullParser, into a
 * LibraryInformationXmlResponse. readResponse walks the children of the descriptor element and
 * hands each known section to a reader. The location readers descend from region to district to
 * lib or stop, and each reader starts on its own start tag and returns at its end tag. While lib
 * elements are read, readLib fills four lookup maps held in fields, which readResponse recreates
 * on each call and passes into the response. Once the whole descriptor is read, region and
 * district codes in the location lists are turned into names using the map built from the code
 * section.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import android.util.Log;

import com.branolor.lcsd.hkplmobileapp.common.Holiday;
import com.branolor.lcsd.hkplmobileapp.common.LibraryCode;
import com.branolor.lcsd.hkplmobileapp.common.LibraryDistrict;
import com.branolor.lcsd.hkplmobileapp.common.LibraryInformation;
import com.branolor.lcsd.hkplmobileapp.common.LibraryRegion;
import com.branolor.lcsd.hkplmobileapp.common.SearchResultsListFilterItem;
import com.branolor.lcsd.hkplmobileapp.common.SearchResultsListItem;
import com.branolor.lcsd.hkplmobileapp.common.SearchResultsListItemCopies;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The helpers readText, skip and decodeString are called here but not defined in this class, so
 * they come from XmlParser or its supertypes.
 */
public class LibraryInformationXmlParser extends XmlParser {
    /**
     * Passed as the namespace to require and getAttributeValue. With XmlPullParser a null
     * namespace in require means the namespace is not checked, and attributes are looked up by
     * their plain names.
     */
    private static final String ns = null;
    /**
     * Log tag for the debug lines written at each element the readers meet.
     */
    private static final String TAG = "parse";
    /**
     * Filled by readLib: each lib's code attribute maps to its pick attribute, and for book
     * dispensers the book_dispenser_pickup attribute also maps to the code. Example: code "AB",
     * pick "P", book_dispenser_pickup "D" gives AB→P and D→AB.
     */
    Map<String, String> libraryCodeShortCodeMap;
    /**
     * Filled by readLib with each lib's code mapped to itself, so for the example above it holds
     * AB→AB.
     */
    Map<String, String> libraryCodeLongCodeMap;
    /**
     * Filled by readLib with the lib's information keyed by its pick attribute, plus a second
     * entry under its code when book_dispenser_pickup is present. For the example above it holds
     * both P and AB, each pointing to the same object.
     */
    Map<String, LibraryInformation> shortCodeInformationMap;
    /**
     * Filled by readLib with each lib's information keyed by its code attribute. A later lib with
     * the same code replaces the earlier entry, as HashMap.put does.
     */
    Map<String, LibraryInformation> longCodeInformationMap;

    /**
     * The parser must be on the descriptor start tag, or require throws XmlPullParserException.
     * Any section that does not appear stays null in the response. The four maps, though, are
     * always new and may be empty. If a section appears twice, the later list replaces the earlier
     * one, while the maps keep the entries from both.
     */
    @Override
    public XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Text of the error element. It stays null when the response has no error element.
        String status = null;
        String weekOneStartDay = null;
        // The location lists stay null until their section is read, and that null is what tells
        // fillRegionDistrictNames to do nothing.
        List<LibraryRegion> staticLibList = null;
        List<LibraryRegion> mobileStopList = null;
        List<LibraryRegion> pickupMobileLibList = null;
        List<LibraryRegion> bookDispenserLibList = null;
        // Built from the code section. It holds region and district codes together in one map,
        // keyed by code.
        Map<String, LibraryCode> regionDistrictMap = null;
        List<String> deletedLibList = null;
        List<Holiday> holidayList = null;

        parser.require(XmlPullParser.START_TAG, ns, "descriptor");
        // The maps are replaced before the loop because readLib writes into them during the loop.
        // Without this they would still hold entries from a previous call on the same instance.
        shortCodeInformationMap = new HashMap<String, LibraryInformation>();
        libraryCodeShortCodeMap = new HashMap<String, String>();
        longCodeInformationMap = new HashMap<String, LibraryInformation>();
        libraryCodeLongCodeMap = new HashMap<String, String>();
        // Each branch is expected to leave the parser on the child's end tag. That way the END_TAG
        // which stops this loop is the descriptor's own end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text, whitespace and other non-start events between children are passed over.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Log.d(TAG, "readResponse: name:" + name);
            // An error element sets the status. Any other sections still present are parsed as
            // usual.
            if (name.equals("error")) {
                status = readText(parser);
            } else if (name.equals("weekOneStartDay")) {
                Log.d(TAG, "Name: " + name + "; start parsing.");
                weekOneStartDay = readText(parser);
            } else if (name.equals("staticLib")) {
                Log.d(TAG, "Name: " + name + "; start parsing.");
                staticLibList = readStaticLib(parser);
            } else if (name.equals("PickupmobileStop")) {
                Log.d(TAG, "Name: " + name + "; start parsing.");
                pickupMobileLibList = readPickupMobleLib(parser);
            } else if (name.equals("bookDispenser")) {
                Log.d(TAG, "Name: " + name + "; start parsing.");
                bookDispenserLibList = readBookDispenser(parser);
            } else if (name.equals("mobileStop")) {
                Log.d(TAG, "Name: " + name + "; start parsing.");
                mobileStopList = readMobileStop(parser);
            } else if (name.equals("code")) {
                Log.d(TAG, "Name: " + name + "; start parsing.");
                regionDistrictMap = readLibCode(parser);
            } else if (name.equals("deleted")) {
                Log.d(TAG, "Name: " + name + "; start parsing.");
                deletedLibList = readDeletedLib(parser);
            } else if (name.equals("holidays")) {
                Log.d(TAG, "Name: " + name + "; start parsing.");
                holidayList = readHoliday(parser);
            } else {
                Log.d(TAG, "Name: " + name + "; Skip.");
                skip(parser);
            }
        }
        // Fill in the region and district names.
        fillRegionDistrictNames(staticLibList, regionDistrictMap);
        // Names are filled only after the whole descriptor is read, because the code section may
        // come after the lists it names. A missing list or code section leaves the names unset,
        // as in a response that holds only an error element.
        fillRegionDistrictNames(mobileStopList, regionDistrictMap);
        if (pickupMobileLibList != null) {
            fillRegionDistrictNames(pickupMobileLibList, regionDistrictMap);
        }
        if (bookDispenserLibList != null) {
            fillRegionDistrictNames(bookDispenserLibList, regionDistrictMap);
        }
        // The status may be null here, and any of the lists may be null when its section was
        // absent.
        return new LibraryInformationXmlResponse(status, weekOneStartDay,
                staticLibList, mobileStopList, pickupMobileLibList,
                bookDispenserLibList, deletedLibList, holidayList,
                shortCodeInformationMap,
                libraryCodeShortCodeMap,
                longCodeInformationMap,
                libraryCodeLongCodeMap);
    }

    /**
     * Changes the LibraryRegion and LibraryDistrict objects in place, setting their tc, sc and en
     * names from the matching LibraryCode. The names are read straight from the result of each
     * lookup. So each region code, and each district code that is not excluded, needs an entry in
     * regionDistrictMap. Because regions and districts share one map, a district code equal to a
     * region code gets whichever entry readLibCode stored last.
     */
    private void fillRegionDistrictNames(List<LibraryRegion> libRegionList, Map<String, LibraryCode> regionDistrictMap) {
        // A missing list or a missing code section leaves every name in the list unset.
        if (libRegionList == null || regionDistrictMap == null) {
            return;
        }
        for (LibraryRegion region : libRegionList) {
            // Set region names.
            LibraryCode code = regionDistrictMap.get(region.getCode());
            region.setTcName(code.getTc());
            region.setScName(code.getSc());
            region.setEnName(code.getEn());
            // Set districts name.
            for (LibraryDistrict district : region.getDistrictList()) {
                // The test is a case-sensitive substring match. A district coded "MobileN" or
                // "XALL" keeps its names unset, while one coded "KT" is looked up. A code in
                // lower-case "all" is still looked up.
                if (!(district.getCode().contains("Mobile") ||
                        district.getCode().contains("ALL"))) {
                    code = regionDistrictMap.get(district.getCode());
                    district.setTcName(code.getTc());
                    district.setScName(code.getSc());
                    district.setEnName(code.getEn());
                }
            }
        }
    }

    /**
     * Collects only holiday children whose status attribute is "A". Each one becomes a Holiday
     * made from the raw date string and that status. Holidays with any other status are dropped.
     * Other child elements are skipped, and an empty holidays element gives an empty list.
     */
    private List<Holiday> readHoliday(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Holiday> holidayList = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, ns, "holidays");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Log.d(TAG, "Holiday: name: " + name);
            if (name.equals("holiday")) {
                parser.require(XmlPullParser.START_TAG, ns, "holiday");
                // Attributes must be read while the parser is still on the start tag, because
                // XmlPullParser only exposes them there. The loop below moves it away.
                String status = parser.getAttributeValue(ns, "status");
                String date = parser.getAttributeValue(ns, "date");
                // Consume the element's content up to its end tag
                while (parser.next() != XmlPullParser.END_TAG) {
                }
                if (status.equals("A")) {
                    holidayList.add(new Holiday(date, status));
                }
            } else {
                skip(parser);
            }
        }
        return holidayList;
    }

    /**
     * Returns the code attribute of each lib child in document order, keeping duplicates. A lib
     * without a code attribute adds null, since getAttributeValue returns null for a missing
     * attribute.
     */
    private List<String> readDeletedLib(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<String> deletedLibList = new ArrayList<String>();

        parser.require(XmlPullParser.START_TAG, ns, "deleted");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("lib")) {
                parser.require(XmlPullParser.START_TAG, ns, "lib");
                // Read before the loop below moves the parser off the start tag.
                String code = parser.getAttributeValue(ns, "code");
                // Advances to the lib's end tag so the outer loop carries on with the next
                // sibling.
                while (parser.next() != XmlPullParser.END_TAG) {
                }
                deletedLibList.add(code);
            } else {
                skip(parser);
            }
        }
        return deletedLibList;
    }

    private SearchResultsListItemCopies readSearchResultsListItemCopies(XmlPullParser parser) throws XmlPullParserException, IOException {
        String library = "";
        String count = "";

        parser.require(XmlPullParser.START_TAG, ns, "copy");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("library")) {
                library = decodeString(readContent(parser, "library", ""));
            } else if (name.equals("count")) {
                count = decodeString(readContent(parser, "count", ""));
            } else {
                skip(parser);
            }
        }
        return new SearchResultsListItemCopies(library, count);
    }

    private ArrayList<SearchResultsListItemCopies> readSearchResultsListItemCopiesList(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<SearchResultsListItemCopies> copiesList = new ArrayList<SearchResultsListItemCopies>();

        parser.require(XmlPullParser.START_TAG, ns, "copies");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("copy")) {
                copiesList.add(readSearchResultsListItemCopies(parser));
            } else {
                skip(parser);
            }
        }
        return copiesList;
    }

    private SearchResultsListItem readSearchResultsListItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        String title = "";
        String author = "";
        String authorLink = "";
        String bib = "";
        String publication = "";
        String type = "";
        String imageLink = "";
        String copyCount = "";
        ArrayList<SearchResultsListItemCopies> copiesList = new ArrayList<SearchResultsListItemCopies>();

        parser.require(XmlPullParser.START_TAG, ns, "item");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("title")) {
                title = decodeString(readContent(parser, "title", ""));
            } else if (name.equals("author")) {
                author = decodeString(readContent(parser, "author", ""));
            } else if (name.equals("authorLink")) {
                authorLink = readContent(parser, "authorLink", "");
            } else if (name.equals("bib")) {
                bib = decodeString(readContent(parser, "bib", ""));
            } else if (name.equals("publication")) {
                publication = decodeString(readContent(parser, "publication", ""));
            } else if (name.equals("type")) {
                type = decodeString(readContent(parser, "type", ""));
            } else if (name.equals("imageLink")) {
                imageLink = readContent(parser, "imageLink", "");
            } else if (name.equals("copies")) {
                copyCount = decodeString(readContent(parser, "copies", "count"));
                copiesList = readSearchResultsListItemCopiesList(parser);
            } else {
                skip(parser);
            }
        }
        return new SearchResultsListItem(title, author, authorLink, bib, publication, type,
                imageLink, copyCount, copiesList);
    }

    private ArrayList<SearchResultsListItem> readSearchResultsListItems(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<SearchResultsListItem> items = new ArrayList<SearchResultsListItem>();

        parser.require(XmlPullParser.START_TAG, ns, "items");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("item")) {
                items.add(readSearchResultsListItem(parser));
            } else {
                skip(parser);
            }
        }
        return items;
    }

    private SearchResultsListFilterItem readSearchResultsListFilterItem(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        String key = "";
        String value = "";

        parser.require(XmlPullParser.START_TAG, ns, tag);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("key")) {
                key = decodeString(readContent(parser, "key", ""));
            } else if (name.equals("value")) {
                value = readContent(parser, "value", "");
            } else {
                skip(parser);
            }
        }
        return new SearchResultsListFilterItem(key, value);
    }

    private ArrayList<SearchResultsListFilterItem> readSearchResultsListFilterItems(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        ArrayList<SearchResultsListFilterItem> items = new ArrayList<SearchResultsListFilterItem>();

        parser.require(XmlPullParser.START_TAG, ns, tag);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("year")) {
                items.add(readSearchResultsListFilterItem(parser, "year"));
            } else if (name.equals("lang")) {
                items.add(readSearchResultsListFilterItem(parser, "lang"));
            } else if (name.equals("place")) {
                items.add(readSearchResultsListFilterItem(parser, "place"));
            } else if (name.equals("lib")) {
                items.add(readSearchResultsListFilterItem(parser, "lib"));
            } else if (name.equals("format")) {
                items.add(readSearchResultsListFilterItem(parser, "format"));
            } else if (name.equals("class")) {
                items.add(readSearchResultsListFilterItem(parser, "class"));
            } else {
                skip(parser);
            }
        }
        return items;
    }

    /**
     * Builds one LibraryRegion per region child, in document order, with its districts from
     * readDistrict. Other children are skipped. The names are filled in later by readResponse.
     */
    private List<LibraryRegion> readStaticLib(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<LibraryRegion> libList = new ArrayList<LibraryRegion>();
        parser.require(XmlPullParser.START_TAG, ns, "staticLib");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Log.d(TAG, "readStaticLib: name: " + name);
            if (name.equals("region")) {
                // The region code is taken first, because readDistrict starts on this same start
                // tag and moves past it.
                String code = parser.getAttributeValue(ns, "code");
                LibraryRegion region = new LibraryRegion(code);
                region.setDistrictList(readDistrict(parser));
                libList.add(region);
            } else {
                skip(parser);
            }
        }
        return libList;
    }

    /**
     * Same walk as readStaticLib but under bookDispenser. Libs inside still pass through readLib,
     * so they are also added to the lookup maps.
     */
    private List<LibraryRegion> readBookDispenser(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<LibraryRegion> libList = new ArrayList<LibraryRegion>();

        parser.require(XmlPullParser.START_TAG, ns, "bookDispenser");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Log.d(TAG, "readBookDispenser: name: " + name);
            if (name.equals("region")) {
                String code = parser.getAttributeValue(ns, "code");
                LibraryRegion region = new LibraryRegion(code);
                region.setDistrictList(readDistrict(parser));
                libList.add(region);
            } else {
                skip(parser);
            }
        }
        return libList;
    }

    /**
     * Same walk as readStaticLib but under PickupmobileStop. Its libs are added to the lookup maps
     * in the same way.
     */
    private List<LibraryRegion> readPickupMobleLib(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<LibraryRegion> libList = new ArrayList<LibraryRegion>();

        parser.require(XmlPullParser.START_TAG, ns, "PickupmobileStop");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Log.d(TAG, "PickupmobileStop: name: " + name);
            if (name.equals("region")) {
                String code = parser.getAttributeValue(ns, "code");
                LibraryRegion region = new LibraryRegion(code);
                region.setDistrictList(readDistrict(parser));
                libList.add(region);
            } else {
                skip(parser);
            }
        }
        return libList;
    }

    /**
     * The parser must be on a region start tag. The method returns on that region's end tag with
     * one LibraryDistrict per district child, in document order.
     */
    private List<LibraryDistrict> readDistrict(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<LibraryDistrict> districtList = new ArrayList<LibraryDistrict>();
        parser.require(XmlPullParser.START_TAG, ns, "region");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Log.d(TAG, "readDistrict: name: " + name);
            if (name.equals("district")) {
                // Read before readLibListForDistrict, which starts on this district tag and
                // advances past it.
                String code = parser.getAttributeValue(ns, "code");
                LibraryDistrict district = new LibraryDistrict(code);
                district.setLibraryInformationList(readLibListForDistrict(parser));
                districtList.add(district);
            } else {
                skip(parser);
            }
        }
        return districtList;
    }

    /**
     * A district may mix lib and stop children, and the list keeps their document order. Lib
     * entries carry full information and are registered in the lookup maps. Stop entries carry
     * only a code and are not registered.
     */
    private List<LibraryInformation> readLibListForDistrict(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<LibraryInformation> libList = new ArrayList<LibraryInformation>();

        parser.require(XmlPullParser.START_TAG, ns, "district");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Log.d(TAG, "readLibListForDistrict: name: " + name);
            if (name.equals("lib")) {
                LibraryInformation lib = readLib(parser);
                libList.add(lib);
            } else if (name.equals("stop")) {
                LibraryInformation stop = readStop(parser);
                libList.add(stop);
            } else {
                skip(parser);
            }
        }
        return libList;
    }

    /**
     * Reads every field from the lib tag's attributes. An attribute that is absent becomes null.
     * The object is then registered in the four field maps before the parser moves on to the end
     * tag.
     */
    private LibraryInformation readLib(XmlPullParser parser) throws XmlPullParserException, IOException {
        LibraryInformation result;
        parser.require(XmlPullParser.START_TAG, ns, "lib");
        String code = parser.getAttributeValue(ns, "code");
        String tcName = parser.getAttributeValue(ns, "tc");
        String scName = parser.getAttributeValue(ns, "sc");
        String enName = parser.getAttributeValue(ns, "en");
        String bc = parser.getAttributeValue(ns, "bc");
        String pick = parser.getAttributeValue(ns, "pick");
        String longitude = parser.getAttributeValue(ns, "long");
        String latitude = parser.getAttributeValue(ns, "lat");
        String show = parser.getAttributeValue(ns, "show");
        String book_dispenser_pickup = parser.getAttributeValue(ns, "book_dispenser_pickup");
        // The arguments go in the order code, tc, en, sc, lat, long, bc, show, pick,
        // book_dispenser_pickup. This differs from the order the attributes were read, so keep the
        // argument order when changing this call.
        result = new LibraryInformation(code, tcName, enName, scName, latitude, longitude, bc, show, pick, book_dispenser_pickup);
        // A lib without a pick attribute is stored under the null key in both short-code maps,
        // which HashMap allows. A pick shared by two libs keeps only the later one.
        shortCodeInformationMap.put(pick, result);
        libraryCodeShortCodeMap.put(code, pick);
        longCodeInformationMap.put(code, result);
        libraryCodeLongCodeMap.put(code, code);

        // Example: code "AB", pick "P", book_dispenser_pickup "D". Here shortCodeInformationMap
        // gains AB as well as P, and libraryCodeShortCodeMap gains D→AB as well as AB→P.
        if (book_dispenser_pickup != null) {
            // For book dispensers, also key the information by the library code and map book_dispenser_pickup to it.
            shortCodeInformationMap.put(code, result);
            libraryCodeShortCodeMap.put(book_dispenser_pickup, code);
        }

        // Moves on to the lib's end tag, logging the names of any child elements and keeping none
        // of their data.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Log.d(TAG, "readLib: name: " + name);
        }
        return result;
    }

    /**
     * Keeps only the stop's code attribute. It adds nothing to the lookup maps, so stops cannot be
     * found through them.
     */
    private LibraryInformation readStop(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "stop");
        String code = parser.getAttributeValue(ns, "code");
        LibraryInformation stop = new LibraryInformation(code);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Log.d(TAG, "readStop: name: " + name);
        }
        return stop;
    }

    /**
     * Same walk as readStaticLib but under mobileStop. Districts here usually hold stop children,
     * which readLibListForDistrict turns into code-only entries.
     */
    private List<LibraryRegion> readMobileStop(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<LibraryRegion> mobileStopList = new ArrayList<LibraryRegion>();

        parser.require(XmlPullParser.START_TAG, ns, "mobileStop");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Log.d(TAG, "readMobileStop: name: " + name);
            if (name.equals("region")) {
                String code = parser.getAttributeValue(ns, "code");
                LibraryRegion region = new LibraryRegion(code);
                region.setDistrictList(readDistrict(parser));
                mobileStopList.add(region);
            } else {
                skip(parser);
            }
        }
        return mobileStopList;
    }

    /**
     * Merges the regions and districts sub-sections into one map keyed by code. With putAll, a
     * code that appears in both keeps the entry from whichever sub-section comes later in the
     * document.
     */
    private Map<String, LibraryCode> readLibCode(XmlPullParser parser) throws XmlPullParserException, IOException {
        Map<String, LibraryCode> regionDistrictMap = new HashMap<String, LibraryCode>();

        parser.require(XmlPullParser.START_TAG, ns, "code");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Log.d(TAG, "readCode: name: " + name);
            if (name.equals("regions")) {
                regionDistrictMap.putAll(readCodeRegionMap(parser));
            } else if (name.equals("districts")) {
                regionDistrictMap.putAll(readCodeDistrictMap(parser));
            } else {
                skip(parser);
            }
        }
        return regionDistrictMap;
    }

    /**
     * One LibraryCode per district child, keyed by its code attribute. A repeated code keeps the
     * last one read.
     */
    private Map<String, LibraryCode> readCodeDistrictMap(XmlPullParser parser) throws XmlPullParserException, IOException {
        Map<String, LibraryCode> regionDistrictCodeMap = new HashMap<String, LibraryCode>();

        parser.require(XmlPullParser.START_TAG, ns, "districts");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("district")) {
                LibraryCode libraryCode = readCode(parser, "district");
                regionDistrictCodeMap.put(libraryCode.getCode(), libraryCode);
            } else {
                skip(parser);
            }
        }
        return regionDistrictCodeMap;
    }

    /**
     * One LibraryCode per region child, keyed by its code attribute. A repeated code keeps the
     * last one read.
     */
    private Map<String, LibraryCode> readCodeRegionMap(XmlPullParser parser) throws XmlPullParserException, IOException {
        Map<String, LibraryCode> regionCodeMap = new HashMap<String, LibraryCode>();

        parser.require(XmlPullParser.START_TAG, ns, "regions");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Log.d(TAG, "readCodeRegionMap: name: " + name);
            if (name.equals("region")) {
                LibraryCode libraryCode = readCode(parser, "region");
                regionCodeMap.put(libraryCode.getCode(), libraryCode);
            } else {
                skip(parser);
            }
        }
        return regionCodeMap;
    }

    /**
     * The tag argument lets region and district entries share this reader. The attributes are read
     * before the loop leaves the start tag.
     */
    private LibraryCode readCode(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
        String code = parser.getAttributeValue(ns, "code");
        String tcName = parser.getAttributeValue(ns, "tc");
        String enName = parser.getAttributeValue(ns, "en");
        String scName = parser.getAttributeValue(ns, "sc");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Log.d(TAG, "readCode: name: " + name);
        }
        // The names are passed as tc, en, sc, which is not the order they were read in.
        return new LibraryCode(code, tcName, enName, scName);
    }

    private List<LibraryDistrict> readDistrictCode(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "districts");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // District entries are left as they are; anything else is skipped.
            if (!name.equals("district")) {
                skip(parser);
            }
        }

        return null;
    }

    private List<LibraryRegion> readRegionCode(XmlPullParser parser) {
        return null;
    }

    private String readContent(XmlPullParser parser, String tag, String attribute) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
        String name = parser.getName();
        String content = "";

        if (attribute.equals("")) {
            content = readText(parser);
        } else {
            if (name.equals(tag)) {
                content = parser.getAttributeValue(null, attribute);
            }
        }
        content = content.replace("\t", "").replace("\n", "").trim();
        return content;
    }
}
