/*
 * Groups the libraries of one district under a code and three names, and turns them into Library
 * rows whose checked state comes from a SparseIntArray keyed by list position. The one-argument
 * constructor leaves the library list null until it is set; the four-argument one starts it empty.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

public class LibraryDistrict {
    private String code;
    private String tcName;
    private String scName;
    private String enName;

    private List<LibraryInformation> libraryInformationList;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTcName() {
        return tcName;
    }

    public void setTcName(String tcName) {
        this.tcName = tcName;
    }

    public String getScName() {
        return scName;
    }

    public void setScName(String scName) {
        this.scName = scName;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public List<LibraryInformation> getLibraryInformationList() {
        return libraryInformationList;
    }

    public void setLibraryInformationList(List<LibraryInformation> libraryInformationList) {
        this.libraryInformationList = libraryInformationList;
    }

    public LibraryDistrict(String code) {
        this.code = code;
    }
    /**
     * Returns an empty list when the library list is null or empty. Otherwise it builds one
     * Library per entry, in list order, passing its position, code, English name and Traditional
     * Chinese name. An entry counts as checked only when libCheckBoxStatusArr holds 1 at its
     * position. A position with no entry reads as 0, so it is unchecked.
     */
    public List<Library> getLibraryList(String lang, SparseIntArray libCheckBoxStatusArr) {
        List<Library> libraryList = new ArrayList<>();
        if (null != libraryInformationList && 0 != libraryInformationList.size()) {
            for (LibraryInformation libraryInformation : libraryInformationList) {
                // indexOf returns the first equal element, so two equal entries would share one
                // position and one checkbox state.
                int index = libraryInformationList.indexOf(libraryInformation);
                String name;
                SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper();

                if (lang.equals("en"))
                    name = libraryInformation.getEnName();
                else if (lang.equals("zh_CN"))
                    name = libraryInformation.getScName();
                else
                    name = libraryInformation.getTcName();

                libraryList.add(new Library(libraryInformationList.indexOf(libraryInformation), libraryInformation.getCode(), libraryInformation.getEnName(), libraryInformation.getTcName(), libCheckBoxStatusArr.get(index) == 1));
            }
        }
        return libraryList;
    }

    /**
     * Parameters come in the order code, tcName, scName, enName.
     */
    public LibraryDistrict(String code, String tcName, String scName, String enName) {
        this.code = code;
        this.tcName = tcName;
        this.scName = scName;
        this.enName = enName;
        this.libraryInformationList = new ArrayList<>();
    }

}
