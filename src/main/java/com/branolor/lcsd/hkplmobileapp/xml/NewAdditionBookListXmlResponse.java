/*
 * Holds the parsed new-additions search result as the parser passed it: the error text, the uri,
 * paging values kept as strings, and the book list.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.NewAdditionBookListItem;

import java.util.ArrayList;

public class NewAdditionBookListXmlResponse implements XmlResponse {

    /**
     * The fields are assigned in the constructor. getItemList returns the stored list itself, so a
     * change a caller makes to it is seen by every other holder of this response.
     */
    String error;
    String uri;
    String total;
    String pageSize;
    String page;
    String maxPage;
    ArrayList<NewAdditionBookListItem> itemList;


    public NewAdditionBookListXmlResponse(String error,String uri,String total,String pageSize,String page,String maxPage,ArrayList<NewAdditionBookListItem> itemList) {
        this.error = error;
        this.uri = uri;
        this.total = total;
        this.pageSize = pageSize;
        this.page = page;
        this.maxPage = maxPage;
        this.itemList = itemList;
    }

    public String getError() {
        return error;
    }

    public ArrayList<NewAdditionBookListItem> getItemList() {
        return itemList;
    }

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

    public String getMaxPage() {
        return maxPage;
    }

}
