/*
 * Groups notifications under one date string with a list of type and count pairs; the getter
 * returns the constructor's list itself, not a copy.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import java.util.ArrayList;

public class NotificationListItem {

    String date;
    ArrayList<NotificationListItemInfo> itemInfoList;

    public NotificationListItem(String date, ArrayList<NotificationListItemInfo> itemInfoList) {
        super();
        this.date = date;
        this.itemInfoList = itemInfoList;
    }

    public String getDate() {
        return date;
    }

    public ArrayList<NotificationListItemInfo> getItemInfoList() {
        return itemInfoList;
    }

}
