/*
 * Holds the summary of one catalogue item: title, image link, flags, sort order, BibID and a list
 * of labelled info entries. Detail entries can be merged into that list through updInfoItemList.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import java.util.ArrayList;

public class ItemDetailsInfo {
    String title = "", imageLink = "", canReserve = "", hasVolume = "", sortBy = "", BibID = "";
    ArrayList<ItemDetailsInfoItem> infoItemList;

    public ItemDetailsInfo() {
    }
    public ItemDetailsInfo(String t, String b, ArrayList<ItemDetailsInfoItem> list, String cr, String hv, String sf, String id) {
        title = t;
        imageLink = b;
        infoItemList = list;
        canReserve = cr;
        hasVolume = hv;
        sortBy = sf;
        BibID = id;
    }
    public String getBibID() {
        return BibID;
    }
    public String getTitle() {
        return title;
    }
    public String getImageLink() {
        return imageLink;
    }
    public String getSortBy() {
        return sortBy;
    }
    public ArrayList<ItemDetailsInfoItem> getInfoItemList() {
        return infoItemList;
    }
    public String getCanReserve() {
        return canReserve;
    }
    public String getHasVolume() {
        return hasVolume;
    }
    /**
     * Appends one info entry per detail item, in list order. Each entry takes its label from the
     * detail's name, gets an empty type, and has a single value built from the detail's content
     * and an empty string. infoItemList must be non-null, so an object made with the no-argument
     * constructor fails here. An empty list adds nothing.
     */
    public void updInfoItemList(ArrayList<ItemDetailsDetailsItem> list) {
        for(int i =0; i < list.size(); i ++) {
            ArrayList<ItemDetailsInfoItemValue> v = new ArrayList<>();
            v.add(new ItemDetailsInfoItemValue(list.get(i).content,""));
            ItemDetailsInfoItem e = new ItemDetailsInfoItem(list.get(i).name, "", v);
            infoItemList.add(e);
        }
    }
}
