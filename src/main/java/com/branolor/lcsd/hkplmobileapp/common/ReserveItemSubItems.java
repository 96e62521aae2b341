/*
 * Wraps a list of ReserveItemSubItemsItem. The no-argument constructor leaves the list null, and
 * the getter returns the stored list itself, not a copy.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import java.util.ArrayList;

public class ReserveItemSubItems {
    ArrayList<ReserveItemSubItemsItem> subItemsItemList;

    public ReserveItemSubItems() {

    }

    public ReserveItemSubItems(ArrayList<ReserveItemSubItemsItem> subItemsItemList) {
        this.subItemsItemList = subItemsItemList;
    }

    public ArrayList<ReserveItemSubItemsItem> getSubItemsItemList() {
        return subItemsItemList;
    }
}
