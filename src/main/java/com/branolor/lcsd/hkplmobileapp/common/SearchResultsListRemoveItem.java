package com.branolor.lcsd.hkplmobileapp.common;

/**
 * One search term that can be removed: key is the text shown, value the link sent back to the
 * filter search.
 */
public class SearchResultsListRemoveItem {
    String key;
    String value;

    public SearchResultsListRemoveItem(String key, String value) {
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
