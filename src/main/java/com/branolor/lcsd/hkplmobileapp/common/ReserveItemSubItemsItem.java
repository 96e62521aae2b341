/*
 * Holds a single name string for one reserve sub-item.
 */
package com.branolor.lcsd.hkplmobileapp.common;

public class ReserveItemSubItemsItem {
    String name;

    public ReserveItemSubItemsItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
