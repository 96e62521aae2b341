package com.branolor.lcsd.hkplmobileapp.common;

/**
 * One value of an item info row. A non-empty link makes the label a search link.
 */
public class ItemDetailsInfoItemValue {
    String label, link;

    public ItemDetailsInfoItemValue(String label, String link) {
        this.label = label;
        this.link = link;
    }

    public String getLabel() {
        return label;
    }

    public String getLink() {
        return link;
    }
}
