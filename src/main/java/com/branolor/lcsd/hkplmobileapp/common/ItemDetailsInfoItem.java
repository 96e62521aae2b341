/*
 * Describes one labelled info entry that has a type and an ordered list of values;
 * ItemDetailsInfo.updInfoItemList creates such entries with an empty type.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import java.util.ArrayList;

public class ItemDetailsInfoItem {
    String label, type;
    ArrayList<ItemDetailsInfoItemValue> valueList;
    public ItemDetailsInfoItem(String l, String t, ArrayList<ItemDetailsInfoItemValue> v) {
        label = l;
        type = t;
        valueList = v;
    }
    public String getLabel() {
        return label;
    }
    public String getType() {
        return type;
    }
    public ArrayList<ItemDetailsInfoItemValue> getValueList() {
        return valueList;
    }
}
