/*
 * Wraps a list of SearchResultsListRemoveItem. The no-argument constructor leaves it null, and the
 * getter returns the stored list, not a copy.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import java.util.ArrayList;

public class SearchResultsListRemove {
    ArrayList<SearchResultsListRemoveItem> removeTermList;

    public SearchResultsListRemove() {

    }

    public SearchResultsListRemove(ArrayList<SearchResultsListRemoveItem> removeTermList) {
        this.removeTermList = removeTermList;
    }

    public ArrayList<SearchResultsListRemoveItem> getRemoveTermList() {
        return removeTermList;
    }
}
