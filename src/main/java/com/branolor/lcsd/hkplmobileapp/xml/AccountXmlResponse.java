/*
 * Holds the parsed account result in fields set once in the constructor and read through getters;
 * getList returns the stored list itself, so a caller that changes it changes the response.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.AccountItem;

import java.util.ArrayList;

public class AccountXmlResponse implements XmlResponse {
    String outStandingBalance;
    String error;
    ArrayList<AccountItem> list;
    String paymentBlock;

    /**
     * The error comes first here, ahead of the balance, unlike the field order above.
     */
    public AccountXmlResponse(String error, String outStandingBalance,
                              ArrayList<AccountItem> list, String paymentBlock) {
        this.error = error;
        this.outStandingBalance = outStandingBalance;
        this.list = list;
        this.paymentBlock = paymentBlock;
    }

    public String getPaymentBlock() {
        return paymentBlock;
    }

    public String getError() {
        return error;
    }

    public String getOutStandingBalance() {
        return outStandingBalance;
    }

    public ArrayList<AccountItem> getList() {
        return list;
    }
}
