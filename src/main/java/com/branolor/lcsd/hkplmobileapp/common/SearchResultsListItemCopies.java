/*
 * Pairs a library with its copy count. The count is kept as a string, so any arithmetic needs
 * parsing first.
 */
package com.branolor.lcsd.hkplmobileapp.common;

public class SearchResultsListItemCopies {
    String library;
    String count;
    
    public SearchResultsListItemCopies(String library,
                                       String count) {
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
