/*
 * Holds the parsed contents of a library information response and answers lookups on it; it
 * implements XmlResponse. The data covers region lists for libraries, mobile libraries, pickup
 * mobile stops and book dispensers, plus deleted ids, holidays, code maps, an error string and a
 * week-one start date, all stored by reference. The region queries scan a list for a region whose
 * code equals the requested one and keep the last match. They then delegate sorting to
 * LibraryRegion, and a missing region gives an empty list. The pickup mobile query merges regions
 * and re-sorts them with the inner NaturalOrderComparator, which compares digit runs in English
 * names by numeric value.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.Holiday;
import com.branolor.lcsd.hkplmobileapp.common.Library;
import com.branolor.lcsd.hkplmobileapp.common.LibraryDistrict;
import com.branolor.lcsd.hkplmobileapp.common.LibraryInformation;
import com.branolor.lcsd.hkplmobileapp.common.LibraryRegion;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LibraryInformationXmlResponse implements XmlResponse {

    private String error;
    private String weekOneStartDate;
    private List<LibraryRegion> libraryInformationList;
    private List<LibraryRegion> mobileLibraryInformationList;
    /**
     * Set only through the constructor, since no getter or setter exists for it, and read only by
     * getPickupMobileLibraryInRegion.
     */
    private List<LibraryRegion> pickupmobileLibraryInformationList;
    private List<LibraryRegion> bookDispenserInformationList;
    private List<String> deletedLibraryIdList;
    private List<Holiday> holidayList;
    /**
     * The four code maps are stored as given and only exposed through their accessors; no method
     * in this class reads them.
     */
    private Map<String, LibraryInformation> shortCodeInformationMap;
    private Map<String, String> libraryCodeShortCodeMap;
    private Map<String, LibraryInformation> longCodeInformationMap;
    private Map<String, String> libraryCodeLongCodeMap;

    public List<LibraryRegion> getBookDispenserInformationList() {
        return bookDispenserInformationList;
    }
    public void setBookDispenserInformationList(List<LibraryRegion> bookDispenserInformationList) {
        this.bookDispenserInformationList = bookDispenserInformationList;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getWeekOneStartDate() {
        return weekOneStartDate;
    }

    public void setWeekOneStartDate(String weekOneStartDate) {
        this.weekOneStartDate = weekOneStartDate;
    }

    public List<LibraryRegion> getLibraryInformationList() {
        return libraryInformationList;
    }

    public void setLibraryInformationList(List<LibraryRegion> libraryInformationList) {
        this.libraryInformationList = libraryInformationList;
    }

    public List<LibraryRegion> getMobileLibraryInformationList() {
        return mobileLibraryInformationList;
    }
    public void setMobileLibraryInformationList(List<LibraryRegion> mobileLibraryInformationList) {
        this.mobileLibraryInformationList = mobileLibraryInformationList;
    }

    public List<String> getDeletedLibraryIdList() {
        return deletedLibraryIdList;
    }

    public void setDeletedLibraryIdList(List<String> deletedLibraryIdList) {
        this.deletedLibraryIdList = deletedLibraryIdList;
    }

    public Map<String, LibraryInformation> getShortCodeInformationMap() {
        return shortCodeInformationMap;
    }

    public void setShortCodeInformationMap(Map<String, LibraryInformation> shortCodeInformationMap) {
        this.shortCodeInformationMap = shortCodeInformationMap;
    }

    public Map<String, String> getLibraryCodeShortCodeMap() {
        return libraryCodeShortCodeMap;
    }

    public void setLibraryCodeShortCodeMap(Map<String, String> libraryCodeShortCodeMap) {
        this.libraryCodeShortCodeMap = libraryCodeShortCodeMap;
    }

    public List<Holiday> getHolidayList() {
        return holidayList;
    }

    public void setHolidayList(List<Holiday> holidayList) {
        this.holidayList = holidayList;
    }

    public Map<String, LibraryInformation> getLongCodeInformationMap() {
        return longCodeInformationMap;
    }

    public void setLongCodeInformationMap(Map<String, LibraryInformation> longCodeInformationMap) {
        this.longCodeInformationMap = longCodeInformationMap;
    }

    public Map<String, String> getLibraryCodeLongCodeMap() {
        return libraryCodeLongCodeMap;
    }

    public void setLibraryCodeLongCodeMap(Map<String, String> libraryCodeLongCodeMap) {
        this.libraryCodeLongCodeMap = libraryCodeLongCodeMap;
    }

    /**
     * Each argument is stored by reference with no copy or null check, so later changes to a
     * caller's list show through here; libraryInformationList and the pickup list must be non-null
     * before the queries that iterate them run.
     */
    public LibraryInformationXmlResponse(String error, String weekOneStartDate, List<LibraryRegion> libraryInformationList, List<LibraryRegion> mobileLibraryInformationList, List<LibraryRegion> pickupmobileLibraryInformationList, List<LibraryRegion> bookDispenserInformationList, List<String> deletedLibraryIdList, List<Holiday> holidayList, Map<String, LibraryInformation> shortCodeInformationMap, Map<String, String> libraryCodeShortCodeMap, Map<String, LibraryInformation> longCodeInformationMap, Map<String, String> libraryCodeLongCodeMap) {
        this.error = error;
        this.weekOneStartDate = weekOneStartDate;
        this.libraryInformationList = libraryInformationList;
        this.mobileLibraryInformationList = mobileLibraryInformationList;
        this.pickupmobileLibraryInformationList = pickupmobileLibraryInformationList;
        this.deletedLibraryIdList = deletedLibraryIdList;
        this.holidayList = holidayList;
        this.shortCodeInformationMap = shortCodeInformationMap;
        this.libraryCodeShortCodeMap = libraryCodeShortCodeMap;
        this.longCodeInformationMap = longCodeInformationMap;
        this.libraryCodeLongCodeMap = libraryCodeLongCodeMap;
        this.bookDispenserInformationList = bookDispenserInformationList;

    }

    /**
     * The loop does not break, so if two regions share a code the later one wins; codes are
     * compared with equals, so case and spacing must match exactly. Returns an empty list, never
     * null, when nothing matches.
     */
    public List<Library> getLibraryInRegion(String region,String type,boolean isAsc){
        List<Library> ret = new ArrayList<>();
        LibraryRegion targetRegion = null;
        for(LibraryRegion r : libraryInformationList){
            if(r.getCode().equals(region))targetRegion = r;
        }
        if(targetRegion !=null)
            return targetRegion.getSortedLibraryList(type,isAsc);
        else
            return ret;

    }

    /**
     * Runs two full scans with the same region code, one over the branch regions and one over the
     * book-dispenser regions, each keeping its last match, then combines the results so the
     * region's pickup dispensers come before its libraries.
     */
    public List<Library> getLibraryInRegionWithPickupBookDispensers(String region,String type,boolean isAsc){
        List<Library> ret = new ArrayList<Library>();
        Iterator<LibraryRegion> it1 = libraryInformationList.iterator();
        Iterator<LibraryRegion> it2 = bookDispenserInformationList.iterator();
        ArrayList<Library> res = new ArrayList<Library>();
        //adding Library
        LibraryRegion targetRegion = null;
        LibraryRegion targetBDRegion = null;

        while(it1.hasNext()){
            LibraryRegion r = it1.next();
            if(r.getCode().equals(region))targetRegion = r;
        }
        while(it2.hasNext()){
            LibraryRegion r = it2.next();
            if(r.getCode().equals(region))targetBDRegion = r;
        }
        // With no matching branch region, ret stays the fresh empty list and the result holds only
        // dispensers; with a match, ret is the list from getSortedLibraryList itself, which the
        // insertion below modifies, so that list must accept addAll.
        if(targetRegion !=null)
            ret = targetRegion.getSortedLibraryList(type,isAsc);
        //adding Pickup Book Dispensers
        if(targetBDRegion !=null) {
            // The dispensers are inserted at index 0, so all dispensers come before the libraries,
            // in their sorted order: sorted [A, B] gives [A, B, libraries...].
            ret.addAll(0, targetBDRegion.getSortedPickupBookDispenserList(type, isAsc));
        }
        return ret;
    }

    /**
     * Gives the same result as getLibraryInRegion: the last matching region's sorted list, or an
     * empty list when no code matches.
     */
    public List<Library> getLibraryInRegion2(String region,String type,boolean isAsc) {
        List<Library> ret = new ArrayList<Library>();
        LibraryRegion targetRegion = null;
        for (LibraryRegion r : libraryInformationList) {
            if (r.getCode().equals(region)) targetRegion = r;
        }
        if (targetRegion != null)
            return targetRegion.getSortedLibraryList(type, isAsc);
        else
            return ret;
    }

    /**
     * Returns null when no dispenser list was supplied, but an empty list when the list exists and
     * no region matches, so callers must handle both results; Type is passed straight through as
     * the sort type.
     */
    public List<Library> getBookDispenserInRegion(String region, String Type, boolean isAsc) {
        if (bookDispenserInformationList == null)
            return null;
        Iterator<LibraryRegion> it = bookDispenserInformationList.iterator();
        ArrayList<Library> res = new ArrayList<Library>();
        LibraryRegion targetRegion = null;
        while (it.hasNext()) {
            LibraryRegion r = it.next();
            if (r.getCode().equals(region)) targetRegion = r;
        }
        if (targetRegion != null)
            return targetRegion.getSortedLibraryList(Type, isAsc);
        else
            return res;

    }
    /**
     * Uses the same lookup and the same null-versus-empty results as getBookDispenserInRegion, but
     * asks the matched region for its pickup dispenser list.
     */
    public List<Library> getBookDispenserPickupInRegion(String region, String Type, boolean isAsc) {
        if (bookDispenserInformationList == null)
            return null;
        Iterator<LibraryRegion> it = bookDispenserInformationList.iterator();
        ArrayList<Library> res = new ArrayList<Library>();
        LibraryRegion targetRegion = null;
        while (it.hasNext()) {
            LibraryRegion r = it.next();
            if (r.getCode().equals(region)) targetRegion = r;
        }
        if (targetRegion != null)
            return targetRegion.getSortedPickupBookDispenserList(Type, isAsc);
        else
            return res;

    }

    /**
     * Concatenates the sorted library list of every region in the pickup mobile list, then
     * re-sorts the whole result by English name; Collections.sort is stable, so names that compare
     * equal keep the order set by type and isAsc.
     */
    public List<Library> getPickupMobileLibraryInRegion(String region, String type, boolean isAsc) {
        List<Library> libraryList = new ArrayList<Library>();
        for(LibraryRegion r : pickupmobileLibraryInformationList) {
            libraryList.addAll(r.getSortedLibraryList(type, isAsc));
        }

        // Sort the data set
        SharedPreferencesHelper sharedPref = new SharedPreferencesHelper();
        Collections.sort(libraryList, new NaturalOrderComparator());
        return libraryList;
    }

    /**
     * Orders Library objects by English name so digit runs compare by value: "Stop 2" sorts before
     * "Stop 10", where plain string order puts "Stop 10" first. The raw Comparator casts both
     * arguments to Library, so the sorted list must hold only Library objects.
     */
    public class NaturalOrderComparator implements Comparator {

        /**
         * Called with both strings starting at a digit, and walks the two digit runs in step. The
         * first differing digit sets bias, and a run that ends first loses. For "2" vs "10", '2' >
         * '1' sets bias +1, then "2" ends while "10" still has a digit, so the result is -1. "25"
         * vs "19" both end together and return bias +1.
         */
        int compareRight(String a, String b) {
            int bias = 0;
            int ia = 0;
            int ib = 0;

            // The longest run of digits wins.  That aside, the greatest
            // value wins, but we can't know that it will until we've scanned
            // both numbers to know that they have the same magnitude, so we
            // remember it in BIAS.
            for (; ; ia++, ib++) {
                char ca = charAt(a, ia);
                char cb = charAt(b, ib);

                if (!Character.isDigit(ca)
                        && !Character.isDigit(cb)) {
                    return bias;
                } else if (!Character.isDigit(ca)) {
                    return -1;
                } else if (!Character.isDigit(cb)) {
                    return +1;
                } else if (ca < cb) {
                    if (bias == 0) {
                        bias = -1;
                    }
                } else if (ca > cb) {
                    if (bias == 0)
                        bias = +1;
                } else if (ca == 0 && cb == 0) {
                    return bias;
                }
            }
        }

        /**
         * Walks both names together. Each pass skips spaces and zeros, hands a digit run to
         * compareRight and otherwise compares one character at a time; charAt gives 0 past the
         * end, and that 0 acts as the end marker.
         */
        public int compare_lib(Library a, Library b) {
            String ENa = a.getEngName();
            String ENb = b.getEngName();
            int ia = 0, ib = 0;
            int nza = 0, nzb = 0;
            char ca, cb;
            int result;

            while (true) {
                // The zero counts are reset on every pass, so the tie-break below only sees zeros
                // skipped just before both names end. For example, "A0" vs "A" gives 1 - 0 = 1, so
                // "A" sorts first.
                nza = nzb = 0;

                ca = charAt(ENa, ia);
                cb = charAt(ENb, ib);


                // skip over leading spaces or zeros
                while (Character.isSpaceChar(ca) || ca == '0') {
                    if (ca == '0') {
                        nza++;
                    } else {
                        // Only count consecutive zeroes
                        nza = 0;
                    }

                    ca = charAt(ENa, ++ia);
                }

                while (Character.isSpaceChar(cb) || cb == '0') {
                    if (cb == '0') {
                        nzb++;
                    } else {
                        // Only count consecutive zeroes
                        nzb = 0;
                    }

                    cb = charAt(ENb, ++ib);
                }

                // Process run of digits
                if (Character.isDigit(ca) && Character.isDigit(cb)) {
                    // compareRight gets the rest of each name from the current position; a zero
                    // result means the digit runs are equal, and the loop then steps through those
                    // same digits one by one, all of which match.
                    if ((result = compareRight(ENa.substring(ia), ENb.substring(ib))) != 0) {
                        return result;
                    }
                }

                if (ca == 0 && cb == 0) {
                    // The strings compare the same; the count of leading zeros breaks the tie.
                    return nza - nzb;
                }

                // Outside digit runs this is plain char code order, so uppercase letters come
                // before lowercase ones, and a name that has ended (char 0) sorts before one that
                // still has characters.
                if (ca < cb) {
                    return -1;
                } else if (ca > cb) {
                    return +1;
                }

                ++ia;
                ++ib;
            }
        }

        char charAt(String s, int i) {
            if (i >= s.length()) {
                return 0;
            } else {
                return s.charAt(i);
            }
        }

        @Override
        public int compare(Object o1, Object o2) {
            return this.compare_lib((Library) o1, (Library) o2);
        }
    }

    /**
     * Builds a new region, not one taken from the response, that holds every book-dispenser entry
     * from every district of every region in iteration order. All entries go into one district
     * named "ALL", and the region's constructor strings are fixed. Each district's list is copied
     * into a new ArrayList before it is walked, but the entries themselves are the same objects.
     * bookDispenserInformationList must be non-null.
     */
    public LibraryRegion getAllBookDispenserInformationList() {
        LibraryDistrict ld = new LibraryDistrict("ALL");
        List<LibraryDistrict> listld = new ArrayList<LibraryDistrict>();
        List<LibraryInformation> li= new ArrayList<LibraryInformation>();
        ArrayList<LibraryInformation> res = new ArrayList<LibraryInformation>();
        Iterator<LibraryRegion> itx = bookDispenserInformationList.iterator();
        while (itx.hasNext()) {
            LibraryRegion rx = itx.next();
            List<LibraryDistrict> ldx = rx.getDistrictList();
            Iterator<LibraryDistrict> ity = ldx.iterator();
            while (ity.hasNext()) {
                LibraryDistrict ry = ity.next();
                List<LibraryInformation> libs = new ArrayList<LibraryInformation>(ry.getLibraryInformationList());
                Iterator<LibraryInformation> itz = libs.iterator();
                while (itz.hasNext()) {
                    li.add(itz.next());
                }
            }
        }
        // All dispensers go into a single "ALL" district
        ld.setLibraryInformationList(li);
        listld.add(ld);
        LibraryRegion lr = new LibraryRegion("BookDispenser","BookDispenser1","BookDispenser1","BookDispenser1");
        lr.setDistrictList(listld);
        return lr;
    }

}
