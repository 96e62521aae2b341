/*
 * Pairs a display label with a library id.
 */
package com.branolor.lcsd.hkplmobileapp.common;

public class ItemDetailsCopiesLibraryItem {
    String label, libId;
    public ItemDetailsCopiesLibraryItem(String l, String id) {
        label = l;
        libId = id;
    }
    public String getLabel() {
        return label;
    }
    public String getLibId() {
        return libId;
    }
}
