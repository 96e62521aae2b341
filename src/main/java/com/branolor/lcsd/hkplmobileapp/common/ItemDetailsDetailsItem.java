package com.branolor.lcsd.hkplmobileapp.common;

/**
 * One entry of an item's details: a name and its content. ItemDetailsInfo reads the fields
 * directly.
 */
public class ItemDetailsDetailsItem {
    String name, content;

    public ItemDetailsDetailsItem(String name, String content) {
        this.name = name;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
