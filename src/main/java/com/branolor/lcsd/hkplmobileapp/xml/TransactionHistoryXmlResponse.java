package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.TransactionHistory;

import java.util.List;

/**
 * One page of the transaction history: error, total rows, this page and the last page (as text)
 * and the page's rows. The parser fills it through the setters.
 */
public class TransactionHistoryXmlResponse implements XmlResponse {
    private String error;
    private String total;
    private String page;
    private String maxPage;
    private List<TransactionHistory> historyList;

    public TransactionHistoryXmlResponse() {
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getMaxPage() {
        return maxPage;
    }

    public void setMaxPage(String maxPage) {
        this.maxPage = maxPage;
    }

    public List<TransactionHistory> getHistoryList() {
        return historyList;
    }

    public void setHistoryList(List<TransactionHistory> historyList) {
        this.historyList = historyList;
    }
}
