/*
 * Holds one parsed page of dispenser search results: an error text, the total and current page as
 * strings, and the item list, all set in the constructor and read through getters.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.BookDispenserDetailItem;

import java.util.ArrayList;

public class BookDispenserSearchXmlResponse implements XmlResponse {
    ArrayList<BookDispenserDetailItem> detailList;
    String error;
    String totalPage;
    String curPage;

    public BookDispenserSearchXmlResponse(String error, String totalPage, String curPage,
                                          ArrayList<BookDispenserDetailItem> detailList) {
        this.error = error;
        this.totalPage = totalPage;
        this.curPage = curPage;
        this.detailList = detailList;
    }

    public String getCurPage() {
        return curPage;
    }

    public String getTotalPage() {
        return totalPage;
    }

    public String getError() {
        return error;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<BookDispenserDetailItem> getDetailList() {
        return detailList;
    }
}
