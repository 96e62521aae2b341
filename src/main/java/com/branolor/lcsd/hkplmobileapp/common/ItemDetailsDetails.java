/*
 * Wraps a list of detail entries; the no-argument constructor leaves that list null.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import java.util.ArrayList;

public class ItemDetailsDetails {
    ArrayList<ItemDetailsDetailsItem> detailsItemList;
    public ItemDetailsDetails() {

    }
    public ItemDetailsDetails(ArrayList<ItemDetailsDetailsItem> lista) {
        detailsItemList = lista;
    }
    public ArrayList<ItemDetailsDetailsItem> getDetailsItemList() {
        return detailsItemList;
    }
}
