/*
 * Pairs a library with the number of copies of a new title held there; both are plain strings set
 * once by the constructor.
 */
package com.branolor.lcsd.hkplmobileapp.common;

public class NewAdditionBookListItemCopies {

    String library;
    String count;

    public NewAdditionBookListItemCopies(String library, String count) {
        super();
        this.library = library;
        this.count = count;
    }

    public String getLibrary() {
        return library;
    }
    public String getCount() {
        return count;
    }
}
