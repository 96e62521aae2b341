/*
 * Carries the result of a myList parse: the list entries, the error text and the server-reported
 * list count. getCount gives the number of entries actually held. getRemoveMyLists returns a new
 * list of only the entries whose remove flag is "Y".
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.MyListItem;

import java.util.ArrayList;
import java.util.List;

public class MyListXmlResponse implements XmlResponse {
    private List<MyListItem> mylists;
    private String error;
    private String listCount;

    public String getListCount() {
        return listCount;
    }

    public void setListCount(String listCount) {
        this.listCount = listCount;
    }

    public List<MyListItem> getMyLists() {
        return mylists;
    }

    public void setMyLists(List<MyListItem> mylists) {
        this.mylists = mylists;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Needs a non-null list. The constructor that takes only an error leaves mylists null, so
     * calling this on such a response throws NullPointerException.
     */
    public String getCount() {
        return Integer.toString(mylists.size());
    }

    public MyListXmlResponse(List<MyListItem> mylist,String error) {
        this.mylists = mylist;
        this.error = error;
    }

    public MyListXmlResponse(String listCount, List<MyListItem> mylist,String error) {
        this.listCount = listCount;
        this.mylists = mylist;
        this.error = error;
    }

    /**
     * Leaves mylists and listCount null; the list-only constructor below likewise leaves error and
     * listCount null.
     */
    public MyListXmlResponse(String error) {
        this.error = error;
    }

    public MyListXmlResponse(List<MyListItem> mylist) {
        this.mylists = mylist;
    }

    /**
     * Never returns null. A null or empty list gives a fresh empty list, and otherwise a new list
     * is filtered, so changing the result does not change mylists.
     */
    public List<MyListItem> getRemoveMyLists(){
        if(this.mylists == null || this.mylists.size() == 0){
            return new ArrayList<>();
        }
        List<MyListItem> list = new ArrayList<>();
        for(MyListItem item : mylists){
            // The match is exact and case-sensitive, so only "Y" selects an item; "y" or "N" leave
            // it out.
            if(item.getRemoveMe().equals("Y")){
                list.add(item);
            }
        }
        return list;
    }
}
