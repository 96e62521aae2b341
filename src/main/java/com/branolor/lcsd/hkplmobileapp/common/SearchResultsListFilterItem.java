package com.branolor.lcsd.hkplmobileapp.common;

/**
 * One filter choice of a search result: key is the text shown, value the filterLink sent back to
 * the filter search.
 */
public class SearchResultsListFilterItem {
    String key;
    String value;

    public SearchResultsListFilterItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
