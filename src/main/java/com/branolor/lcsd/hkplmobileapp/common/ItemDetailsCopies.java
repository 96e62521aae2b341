/*
 * Holds the copy data of one catalogue item: two strings for the size and the count, a list of
 * library entries and a list of individual copies. The no-argument constructor leaves both strings
 * empty and both lists null. The other constructor stores the given lists themselves, so later
 * changes made by the caller show through the getters.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import java.util.ArrayList;

public class ItemDetailsCopies {
    String copiesSize = "", count = "";
    ArrayList<ItemDetailsCopiesLibraryItem> copiesLibsList;
    ArrayList<ItemDetailsCopiesItem> copiesItemList;

    public ItemDetailsCopies() {
    }
    public ItemDetailsCopies(String c, String cc, ArrayList<ItemDetailsCopiesLibraryItem> cilist, ArrayList<ItemDetailsCopiesItem> ciList) {
        copiesSize = c;
        count = cc;
        copiesLibsList = cilist;
        copiesItemList = ciList;
    }
    public String getCopiesSize() {
        return copiesSize;
    }
    public String getCount() {
        return count;
    }
    public ArrayList<ItemDetailsCopiesItem> getCopiesItemList() {
        return copiesItemList;
    }
    public ArrayList<ItemDetailsCopiesLibraryItem> getCopiesLibsList() {
        return copiesLibsList;
    }
}
