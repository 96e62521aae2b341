/*
 * Holds what UserBookListXmlParser read for one results page: the error text, uri, paging strings
 * and parsed items, exposed through getters.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.UserBookListItem;

import java.util.ArrayList;

public class UserBookListXmlResponse implements XmlResponse
{
    String error;
    String uri;
    String total;
    String pageSize;
    String page;
    ArrayList<UserBookListItem> itemList;

    /**
     * The list reference is stored as passed, not copied, so later changes by the caller show
     * through getItemList.
     */
    public UserBookListXmlResponse(String error, String uri, String total, String pageSize, String page, ArrayList<UserBookListItem> itemStList) {
        this.error = error;
        this.uri = uri;
        this.total = total;
        this.pageSize = pageSize;
        this.page = page;
        this.itemList = itemStList;
    }

    public String getError() {
        return error;
    }

    public ArrayList<UserBookListItem> getItemList() { return itemList; }

    public String getUri() {
        return uri;
    }

    public String getTotal() {
        return total;
    }

    public String getPageSize() {
        return pageSize;
    }

    public String getPage() {
        return page;
    }
}
