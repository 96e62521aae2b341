package com.branolor.lcsd.hkplmobileapp.common;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * One loan row of the checkout and renewal replies. The boolean given to the full constructor is
 * the checkedout flag (true = renewed / selected). A group-renewal reply gives only a name and the
 * names of its sub items. Missing texts are "".
 */
public class CheckoutItem {
    String barcode = "";
    String bib = "";
    String name = "";
    String duedate = "";
    String overdueFlag = "";
    String renewalTimes = "";
    String renewalItem = "";
    String renewalReason = "";
    String itemType = "";
    boolean checkedout;
    ArrayList<String> subItems;

    public CheckoutItem() {
    }

    public CheckoutItem(String barcode, String bib, String name, String duedate, String overdueFlag,
                        String renewalTimes, String renewalItem, String renewalReason, boolean selected) {
        this.barcode = barcode;
        this.bib = bib;
        this.name = name;
        this.duedate = duedate;
        this.overdueFlag = overdueFlag;
        this.renewalTimes = renewalTimes;
        this.renewalItem = renewalItem;
        this.renewalReason = renewalReason;
        this.checkedout = selected;
    }

    public CheckoutItem(String name, ArrayList<String> subItems) {
        this.name = name;
        this.subItems = subItems;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getBib() {
        return bib;
    }

    public String getName() {
        return name;
    }

    public String getDuedate() {
        return duedate;
    }

    public String getOverdueFlag() {
        return overdueFlag;
    }

    public String getRenewalTimes() {
        return renewalTimes;
    }

    public String getRenewalItem() {
        return renewalItem;
    }

    public String getRenewalReason() {
        return renewalReason;
    }

    /**
     * The checkout reply has no item type, so this stays "".
     */
    public String getItemType() {
        return itemType;
    }

    /**
     * Names of the items a group-renewal item stands for; null for a loan row.
     */
    public ArrayList<String> getSubItems() {
        return subItems;
    }

    public boolean isCheckedout() {
        return checkedout;
    }

    public void setCheckedout(boolean checkedout) {
        this.checkedout = checkedout;
    }

    /**
     * The whole item as Gson JSON, handed to RenewActivity in a string list.
     */
    public String getCheckoutItemJSONStringForRenew() {
        return new Gson().toJson(this);
    }

    /**
     * Rebuilds an item from getCheckoutItemJSONStringForRenew's text. Returns a new item; this one
     * is left as it is.
     */
    public CheckoutItem getCheckoutItemFromJSONString(String json) {
        return new Gson().fromJson(json, CheckoutItem.class);
    }
}
