/*
 * Wraps a list of SearchResultsListSortItem. Without the list constructor the field stays null,
 * and the getter returns it uncopied.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import java.util.ArrayList;

public class SearchResultsListSort {
    ArrayList<SearchResultsListSortItem> sortItemList;

    public SearchResultsListSort() {

    }

    public SearchResultsListSort(ArrayList<SearchResultsListSortItem> sortItemList) {
        this.sortItemList = sortItemList;
    }

    public ArrayList<SearchResultsListSortItem> getSortItemList() {
        return sortItemList;
    }
}
