/*
 * Holds the parsed payment method list, the error text and one Boolean flag per payment channel,
 * as set by the parser.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.AvailablePaymentMethod;

import java.util.ArrayList;

public class PaymentMethodXmlResponse implements XmlResponse {


    Boolean googlePayStatus;
    Boolean creditCardStatus;
    Boolean fPSStatus;
    Boolean weChatPayStatus;
    Boolean aliPayStatus;
    Boolean unionPayStatus;
    /**
     * The empty default is overwritten by the constructor with whatever error string it receives.
     */
    String error = "";

    ArrayList<AvailablePaymentMethod> list;


    /**
     * The Boolean field is unboxed to boolean on return, so it relies on the constructor having
     * received a non-null value. PaymentMethodXmlParser supplies a non-null value, since each flag
     * comes from equals or from the conditional on isFP.
     */
    public boolean getCreditCardStatus() {
        return creditCardStatus;
    }

    public boolean getGooglePayStatus() {
        return googlePayStatus;
    }

    public PaymentMethodXmlResponse(String error, ArrayList<AvailablePaymentMethod> list,Boolean googlePayStatus,Boolean creditCardStatus,Boolean fPSStatus,
                                Boolean weChatPayStatus,Boolean aliPayStatus,Boolean unionPayStatus) {
        this.error = error;
        this.list = list;
        this.creditCardStatus = creditCardStatus;
        this.googlePayStatus = googlePayStatus;
        this.fPSStatus = fPSStatus;
        this.weChatPayStatus = weChatPayStatus;
        this.aliPayStatus = aliPayStatus;
        this.unionPayStatus = unionPayStatus;
    }



    public String getError() {
        return error;
    }

    public ArrayList<AvailablePaymentMethod> getList() {return list;}


}
