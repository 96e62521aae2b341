/*
 * Carries the result of parsing a list's details: the parsed items, the error text and the item
 * count as reported by the server. getCount is separate from that reported count and gives the
 * number of items actually held.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.MyListDetailsItem;

import java.util.List;

public class MyListDetailsXmlResponse implements XmlResponse {
    private List<MyListDetailsItem> mylistItems;
    private String error;
    private String itemCount;

    /**
     * This constructor leaves itemCount null.
     */
    public MyListDetailsXmlResponse(List<MyListDetailsItem> mylistItems,String error) {
        this.mylistItems = mylistItems;
        this.error = error;
    }

    public MyListDetailsXmlResponse(String itemCount,List<MyListDetailsItem> mylistItems,String error) {
        this.itemCount = itemCount;
        this.mylistItems = mylistItems;
        this.error = error;
    }

    public List<MyListDetailsItem> getDetailLists() {
        return mylistItems;
    }

    public void setDetailLists(List<MyListDetailsItem> mylistItems) {
        this.mylistItems = mylistItems;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getItemCount() {
        return itemCount;
    }

    public void setItemCount(String itemCount) {
        this.itemCount = itemCount;
    }

    /**
     * Derived from the held list, for example three parsed items give "3". It needs a non-null
     * list, because a null list makes size() throw NullPointerException.
     */
    public String getCount() {
        return Integer.toString(mylistItems.size());
    }

}
