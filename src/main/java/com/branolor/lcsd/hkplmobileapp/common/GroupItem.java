package com.branolor.lcsd.hkplmobileapp.common;

/**
 * One row of the group-renewal list: a group name, or (isSub) the name of an item in the group.
 */
public class GroupItem {
    String name;
    boolean isSub;

    public GroupItem(String name, boolean isSub) {
        this.name = name;
        this.isSub = isSub;
    }

    public String getName() {
        return name;
    }

    public boolean isSub() {
        return isSub;
    }
}
