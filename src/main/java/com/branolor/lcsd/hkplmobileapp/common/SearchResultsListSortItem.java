package com.branolor.lcsd.hkplmobileapp.common;

/**
 * One sort choice of a search result: key names the order (e.g. "relevance"), value is the link
 * sent back to the filter search.
 */
public class SearchResultsListSortItem {
    String key;
    String value;

    public SearchResultsListSortItem(String key, String value) {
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
