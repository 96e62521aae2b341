/*
 * Holds a parsed renewal reply: scalar flags from the server and one checkouts list that mixes
 * renewed and failed entries. The two filter methods split that list by each item's renewal-item
 * value. Both build a new list on every call and return an empty one when checkouts is null or
 * empty.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.CheckoutItem;

import java.util.ArrayList;
import java.util.List;

public class RenewXmlResponse implements XmlResponse {
    private String reference;
    private String groupRenewal;
    private String error;
    private List<CheckoutItem> checkouts;
    private String overdueExists;

    public String getoverdueExists() {
        return overdueExists;
    }

    public void setoverdueExists(String overdueExists) {
        this.overdueExists = overdueExists;
    }

    public List<CheckoutItem> getCheckouts() {
        return checkouts;
    }

    public void setCheckouts(List<CheckoutItem> checkouts) {
        this.checkouts = checkouts;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getGroupRenewal() {
        return groupRenewal;
    }

    public void setGroupRenewal(String groupRenewal) {
        this.groupRenewal = groupRenewal;
    }

    /**
     * Leaves reference, groupRenewal, checkouts and overdueExists null. getCheckouts then returns
     * null, but the filter methods still return empty lists.
     */
    public RenewXmlResponse(String error) {
        this.error = error;
    }

    public RenewXmlResponse(String error, String reference, String groupRenewal, List<CheckoutItem> checkouts, String overdueExists) {
        this.error = error;
        this.reference = reference;
        this.groupRenewal = groupRenewal;
        this.checkouts = checkouts;
        this.overdueExists = overdueExists;
    }

    /**
     * Keeps items whose renewal-item value is exactly "N", with a case-sensitive match. An item
     * whose value is neither "Y" nor "N", such as the "" that readItem leaves when there is no
     * <renewalItem> tag, appears in neither list.
     */
    public List<CheckoutItem> getNonrenewableCheckouts() {
        if(checkouts == null || checkouts.size() == 0) {
            return new ArrayList<CheckoutItem>();
        } else {
            List<CheckoutItem> l = new ArrayList<CheckoutItem>();
            for (CheckoutItem i : checkouts) {
                if (i.getRenewalItem().equals("N")) {
                    l.add(i);
                }
            }
            return l;
        }
    }

    public List<CheckoutItem> getRenewableCheckouts() {
        if(checkouts == null || checkouts.size() == 0) {
            return new ArrayList<CheckoutItem>();
        } else {
            List<CheckoutItem> l = new ArrayList<CheckoutItem>();
            for (CheckoutItem i : checkouts) {
                if (i.getRenewalItem().equals("Y")) {
                    l.add(i);
                }
            }
            return l;
        }
    }
}
