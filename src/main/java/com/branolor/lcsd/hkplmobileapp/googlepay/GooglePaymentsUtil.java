package com.branolor.lcsd.hkplmobileapp.googlepay;

import android.app.Activity;

import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Optional;

/**
 * Builds the Google Pay API request JSON (isReadyToPay and loadPaymentData) from the settings in
 * GooglePayConstants: card payments on MASTERCARD and VISA, tokenised through the gateway, priced
 * in HKD.
 */
public class GooglePaymentsUtil {

    private GooglePaymentsUtil() {
    }

    /**
     * The client runs in GooglePayConstants.PAYMENTS_ENVIRONMENT and is tied to the activity.
     */
    public static PaymentsClient createPaymentsClient(Activity activity) {
        Wallet.WalletOptions walletOptions = new Wallet.WalletOptions.Builder()
                .setEnvironment(GooglePayConstants.PAYMENTS_ENVIRONMENT).build();
        return Wallet.getPaymentsClient(activity, walletOptions);
    }

    /**
     * {"apiVersion":2,"apiVersionMinor":0,"allowedPaymentMethods":[card method without
     * tokenization]}; empty if the JSON cannot be built.
     */
    public static Optional<JSONObject> getIsReadyToPayRequest() {
        try {
            JSONObject isReadyToPayRequest = getBaseRequest();
            isReadyToPayRequest.put("allowedPaymentMethods",
                    new JSONArray().put(getBaseCardPaymentMethod()));
            return Optional.of(isReadyToPayRequest);
        } catch (JSONException e) {
            return Optional.empty();
        }
    }

    /**
     * The full request for the payment sheet: the card method with its gateway tokenization, a
     * final total of price (e.g. "12.50") in HKD and the merchant name.
     */
    public static Optional<JSONObject> getPaymentDataRequest(String price) {
        try {
            JSONObject paymentDataRequest = getBaseRequest();
            paymentDataRequest.put("allowedPaymentMethods",
                    new JSONArray().put(getCardPaymentMethod()));
            paymentDataRequest.put("transactionInfo", getTransactionInfo(price));
            paymentDataRequest.put("merchantInfo",
                    new JSONObject().put("merchantName", GooglePayConstants.MERCHANT_NAME));
            return Optional.of(paymentDataRequest);
        } catch (JSONException e) {
            return Optional.empty();
        }
    }

    private static JSONObject getBaseRequest() throws JSONException {
        return new JSONObject()
                .put("apiVersion", GooglePayConstants.API_VERSION)
                .put("apiVersionMinor", GooglePayConstants.API_VERSION_MINOR);
    }

    private static JSONObject getBaseCardPaymentMethod() throws JSONException {
        JSONObject parameters = new JSONObject()
                .put("allowedAuthMethods", new JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
                .put("allowedCardNetworks", new JSONArray()
                        .put(GooglePayConstants.MASTERCARD)
                        .put(GooglePayConstants.VISA));
        return new JSONObject()
                .put("type", GooglePayConstants.CARD_PAYMENT_METHOD_TYPE)
                .put("parameters", parameters);
    }

    private static JSONObject getCardPaymentMethod() throws JSONException {
        JSONObject tokenizationSpecification = new JSONObject()
                .put("type", GooglePayConstants.TOKENIZATION_METHOD_TYPE)
                .put("parameters", new JSONObject()
                        .put("gateway", GooglePayConstants.GATEWAY)
                        .put("gatewayMerchantId", GooglePayConstants.GATEWAY_MERCHANTID));
        return getBaseCardPaymentMethod()
                .put("tokenizationSpecification", tokenizationSpecification);
    }

    private static JSONObject getTransactionInfo(String price) throws JSONException {
        return new JSONObject()
                .put("totalPrice", price)
                .put("totalPriceStatus", "FINAL")
                .put("currencyCode", GooglePayConstants.CURRENCY_CODE);
    }
}
