package com.branolor.lcsd.hkplmobileapp.common;

/**
 * One payment method offered to the patron: method code, subtype (e.g. visa, fps) and active
 * flag (Y/N).
 */
public class AvailablePaymentMethod {
    String code, subtype, active;

    public AvailablePaymentMethod(String code, String subtype, String active) {
        this.code = code;
        this.subtype = subtype;
        this.active = active;
    }

    public String getCode() {
        return code;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getActive() {
        return active;
    }
}
