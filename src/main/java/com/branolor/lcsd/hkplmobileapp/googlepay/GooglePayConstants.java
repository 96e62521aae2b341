/*
 * Holds the fixed settings for building Google Pay requests: the environment, API version 2.0,
 * gateway tokenization, accepted card networks and the HKD currency.
 */
package com.branolor.lcsd.hkplmobileapp.googlepay;

import com.google.android.gms.wallet.WalletConstants;

public class GooglePayConstants {

    public static final int PAYMENTS_ENVIRONMENT = WalletConstants.ENVIRONMENT_PRODUCTION;

    public static final int API_VERSION = 2;
    public static final int API_VERSION_MINOR = 0;

    public static final String MERCHANT_NAME = "Demo Merchant";
    public static final String GATEWAY = "mpgs";

    public static final String GATEWAY_MERCHANTID = "YOUR_GATEWAY_MERCHANT_ID";

    /**
     * This is the same type string that handlePaymentSuccess compares against in the returned
     * tokenizationData.
     */
    public static final String TOKENIZATION_METHOD_TYPE = "PAYMENT_GATEWAY";

    public static final String CARD_PAYMENT_METHOD_TYPE = "CARD";
    public static final String MASTERCARD = "MASTERCARD";
    public static final String VISA = "VISA";
    public static final String CURRENCY_CODE = "HKD";

}
