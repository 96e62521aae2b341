/*
 * Holds a choice list as parallel title and value arrays plus the values picked so far, and maps a
 * picked value back to its title.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import java.util.ArrayList;

public class ListSelectionItem {
    String[] title;
    String[] value;
    ArrayList<String> selectedList=new ArrayList<>();

    public String[] getTitle() {
        return title;
    }

    public void setTitle(String[] title) {
        this.title = title;
    }


    public String[] getValue() {
        return value;
    }

    public void setValue(String[] value) {
        this.value = value;
    }

    public ArrayList<String> getSelectedList() {
        if(selectedList==null){
            return null;
        }
        return selectedList;
    }

    public void setSelectedList(ArrayList<String> selectedList) {
        this.selectedList = selectedList;
    }


    /**
     * Takes the entry at valuePosition in selectedList, scans value for an equal string and
     * returns the title at the same index, or "" if none matches; e.g. value {"a","b"}, title
     * {"A","B"}, selectedList ["b"] gives getNameFromValue(0) = "B".
     */
    public String getNameFromValue(int valuePosition){
        int i=0;
        while(i<value.length){
            String v=value[i];
            String currentValue=selectedList.get(valuePosition);
            if(v.equals(currentValue)) {
                return title[i];
            }
            i++;
        }
        return "";
    }
}
