/*
 * Holds one notification type and its item count, the count kept as the string given, for use
 * inside a dated notification group.
 */
package com.branolor.lcsd.hkplmobileapp.common;

public class NotificationListItemInfo {

    String type;
    String itemCount;

    public NotificationListItemInfo(String type, String itemCount) {
        super();
        this.type = type;
        this.itemCount = itemCount;
    }

    public String getType() {
        return type;
    }
    public String getItemCount() {
        return itemCount;
    }
}
