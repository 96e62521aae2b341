package com.branolor.lcsd.hkplmobileapp.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lookups over the library descriptor for the pickers and the branch list.
 */
public class LibraryHelper {

    public LibraryHelper() {
    }

    /**
     * The library codes of the given rows, in the same order, so index i of the array is row i.
     */
    public String[] getIdFromLibrary(List<Library> libraries) {
        String[] ids = new String[libraries.size()];
        for (int i = 0; i < libraries.size(); i++) {
            ids[i] = libraries.get(i).getLibraryId();
        }
        return ids;
    }

    /**
     * Every library of the region's districts keyed by its branch code. Each value is a new
     * StaticLibraryInformation carrying the library code, the three names and the branch code. A
     * branch code met twice keeps the later library.
     */
    public Map<String, StaticLibraryInformation> getBranchCodeLibraryInformationMapFromRegion(LibraryRegion region) {
        Map<String, StaticLibraryInformation> map = new HashMap<String, StaticLibraryInformation>();
        if (region.getDistrictList() != null) {
            for (LibraryDistrict district : region.getDistrictList()) {
                if (district.getLibraryInformationList() == null) {
                    continue;
                }
                for (LibraryInformation l : district.getLibraryInformationList()) {
                    StaticLibraryInformation s = new StaticLibraryInformation(l.getCode());
                    s.setEnName(l.getEnName());
                    s.setTcName(l.getTcName());
                    s.setScName(l.getScName());
                    s.setBranchCode(l.getBranchCode());
                    map.put(l.getBranchCode(), s);
                }
            }
        }
        return map;
    }
}
