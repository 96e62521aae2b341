/*
 * Holds the result of a checkout listing (the checkout items, error text, count and loan quota)
 * and splits the items by their renewalItem value. Of the three constructors, only the list-only
 * one derives count, and the error-only one leaves the list null.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.CheckoutItem;

import java.util.ArrayList;
import java.util.List;

public class CheckoutXmlResponse implements XmlResponse {

    private List<CheckoutItem> checkouts;
    private String error;
    private String count;
    private String loanQuota;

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

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getLoanQuota() {
        return loanQuota;
    }

    public void setLoanQuota(String loanQuota) {
        this.loanQuota = loanQuota;
    }

    public CheckoutXmlResponse(List<CheckoutItem> checkouts, String error, String count, String loanQuota) {
        this.checkouts = checkouts;
        this.error = error;
        this.count = count;
        this.loanQuota = loanQuota;
    }

    /**
     * Leaves checkouts, count and loanQuota null; both split methods then return a new empty list.
     */
    public CheckoutXmlResponse(String error) {
        this.error = error;
    }

    public CheckoutXmlResponse(List<CheckoutItem> checkouts) {
        this.checkouts = checkouts;
        // Count is derived from the list size, so three items give "3"; error and loanQuota stay
        // null.
        this.count = Integer.toString(checkouts.size());
    }

    /**
     * Returns a new list on each call, holding the items whose renewalItem equals N exactly and
     * case-sensitively; items with any other value, such as an empty string, land in neither this
     * list nor the renewable one.
     */
    public List<CheckoutItem> getNonrenewableCheckouts() {

        if (checkouts == null || checkouts.size() == 0) {
            return new ArrayList<CheckoutItem>();
        }

        List<CheckoutItem> nonrenewableCheckouts = new ArrayList<CheckoutItem>();

        if (checkouts != null && checkouts.size() > 0) {
            for (CheckoutItem item : checkouts) {
                // Add checkout to "nonrenewable" category if "renewalItem" is "N"
                if (item.getRenewalItem().equals("N")) {
                    nonrenewableCheckouts.add(item);
                }
            }
        }

        return nonrenewableCheckouts;
    }

    /**
     * Same scan as getNonrenewableCheckouts, but keeps the items whose renewalItem equals Y
     * exactly.
     */
    public List<CheckoutItem> getRenewableCheckouts() {

        if (checkouts == null || checkouts.size() == 0) {
            return new ArrayList<CheckoutItem>();
        }

        List<CheckoutItem> renewableCheckouts = new ArrayList<CheckoutItem>();
        for (CheckoutItem item : checkouts) {

            // Add checkout to "renewable" category if "renewalItem" is "Y"
            if (item.getRenewalItem().equals("Y")) {
                renewableCheckouts.add(item);
            }

        }

        return renewableCheckouts;
    }
}
