package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.MyListDetailsItem;

import java.util.List;

/**
 * Reply to removing titles from a list: error ("" on success), success and message texts, and the
 * titles the list still holds.
 */
public class MyListRemoveItemXmlResponse implements XmlResponse {
    private String error;
    private String success;
    private String message;
    private List<MyListDetailsItem> mylistItems;

    public MyListRemoveItemXmlResponse(String error, String success, String message,
                                       List<MyListDetailsItem> mylistItems) {
        this.error = error;
        this.success = success;
        this.message = message;
        this.mylistItems = mylistItems;
    }

    public String getError() {
        return error;
    }

    public List<MyListDetailsItem> getDetailLists() {
        return mylistItems;
    }
}
