/*
 * Holds the error text, last-update value and notification list built by GetNotificationXmlParser;
 * the values come only through the constructor, as there are no setters, and the getters return
 * the stored references.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.NotificationListItem;

import java.util.ArrayList;

public class GetNotificationXmlResponse implements XmlResponse {
    ArrayList<NotificationListItem> itemList = null;
    String error = "";
    String notfLastUpdateDate = "";

    public GetNotificationXmlResponse(String error, String notfLastUpdateDate, ArrayList<NotificationListItem> _itemList) {
        this.error = error;
        this.notfLastUpdateDate = notfLastUpdateDate;
        this.itemList = _itemList;
    }

    public String getError() {
        return error;
    }

    public String getNotfLastUpdateDate() {
        return notfLastUpdateDate;
    }

    public ArrayList<NotificationListItem> getItemList() {
        return itemList;
    }
}
