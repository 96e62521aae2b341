/*
 * Data holder for one entry of a user list: an index, a name, a count kept as text and a removeMe
 * text field.
 */
package com.branolor.lcsd.hkplmobileapp.common;

public class MyListItem {

    private int index;
    private String name, listCount, removeMe;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCount() {
        return listCount;
    }

    public void setCount(String count) {
        this.listCount = count;
    }

    public String getRemoveMe() {
        return removeMe;
    }

    public void setRemoveMe(String removeMe) {
        this.removeMe = removeMe;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * removeMe starts as an empty string here, while the no-argument constructor leaves every
     * string null and index 0.
     */
    public MyListItem(int index, String name, String count){
        this.index = index;
        this.name = name;
        this.listCount = count;
        this.removeMe = "";
    }

    public MyListItem(){
    }

}
