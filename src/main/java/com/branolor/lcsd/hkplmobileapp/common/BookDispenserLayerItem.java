package com.branolor.lcsd.hkplmobileapp.common;

/**
 * One shelf layer of the book-dispenser search parameters: name shown, id sent.
 */
public class BookDispenserLayerItem {
    String name, id;

    public BookDispenserLayerItem(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
