package com.branolor.lcsd.hkplmobileapp.common;

/**
 * One row of the library picker. The id is the library code that selection lists hold; index is
 * the row's place in the list it was built from.
 */
public class Library {
    int index;
    String libraryId;
    String engName;
    String chiName;
    boolean checked;

    public Library(int index, String code, String enName, String tcName, boolean checked) {
        this.index = index;
        this.libraryId = code;
        this.engName = enName;
        this.chiName = tcName;
        this.checked = checked;
    }

    public String getLibraryId() {
        return libraryId;
    }

    public String getEngName() {
        return engName;
    }

    public String getChiName() {
        return chiName;
    }
}
