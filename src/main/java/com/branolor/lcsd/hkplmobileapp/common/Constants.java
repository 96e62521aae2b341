package com.branolor.lcsd.hkplmobileapp.common;

import android.util.Pair;

import com.branolor.lcsd.hkplmobileapp.googlepay.GooglePayConstants;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Wallet settings for PaymentsUtil's builder requests (not config.Constants). The numbers are the
 * Google Pay API's WalletConstants values, written out because the wallet classes on the class
 * path do not name them.
 */
public class Constants {

    /**
     * WalletConstants.PAYMENT_METHOD_CARD (1) and PAYMENT_METHOD_TOKENIZED_CARD (2).
     */
    public static final Collection<Integer> SUPPORTED_METHODS = Arrays.asList(1, 2);

    /**
     * WalletConstants.CARD_NETWORK_MASTERCARD (4) and CARD_NETWORK_VISA (5), the networks in
     * GooglePayConstants.
     */
    public static final Collection<Integer> SUPPORTED_NETWORKS = Arrays.asList(4, 5);

    /**
     * Added after the "gateway" parameter of a gateway tokenization request.
     */
    public static final List<Pair<String, String>> GATEWAY_TOKENIZATION_PARAMETERS = Arrays.asList(
            Pair.create("gatewayMerchantId", GooglePayConstants.GATEWAY_MERCHANTID));
}
