/*
 * Builds the Google Pay objects used to take a card payment in Hong Kong dollars: a payments
 * client bound to the test environment, a readiness check, the transaction info and a payment data
 * request. The two public request builders differ only in how the card token is produced. Both
 * hand their tokenization parameters to one private builder, which sets the rest of the request.
 * isReadyToPay and that builder read the same Constants.SUPPORTED_METHODS list, so the readiness
 * check asks about the same methods the request allows.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import android.app.Activity;
import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.CardRequirements;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Contains helper static methods for dealing with the Payments API.
 */
public class PaymentsUtil {

    /**
     * Divisor for microsToString. Because it is a power of ten, dividing any long by it gives an
     * exact result, so divide needs no rounding mode and does not throw.
     */
    private static final BigDecimal MICROS = new BigDecimal(1000000d);

    private PaymentsUtil() {
    }

    /**
     * Provide Google Pay API with a payment amount, currency, and amount status.
     *
     * @return information about the requested payment.
     */
    public static TransactionInfo createTransaction(String tempPrice) {
        // The price string is passed unchanged, so the caller must already have it in decimal
        // form, for example "12.50" from microsToString. The total is marked final rather than
        // estimated.
        return TransactionInfo.newBuilder()
                .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
                .setTotalPrice(tempPrice)
                .setCurrencyCode("HKD")
                .build();
    }

    public static PaymentsClient createPaymentsClient(Activity activity) {
        Wallet.WalletOptions walletOptions =
                new Wallet.WalletOptions.Builder().setEnvironment(WalletConstants.ENVIRONMENT_TEST).build();
        return Wallet.getPaymentsClient(activity, walletOptions);
    }

    /**
     * Creates a PaymentDataRequest using payment gateway tokenization.
     *
     * @return the payment data request.
     */
    public static PaymentDataRequest createPaymentDataRequest_x(TransactionInfo transactionInfo) {
        PaymentMethodTokenizationParameters.Builder paramsBuilder =
                PaymentMethodTokenizationParameters.newBuilder()
                        .setPaymentMethodTokenizationType(WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_PAYMENT_GATEWAY)
                        .addParameter("gateway", "");
        // Each pair from Constants.GATEWAY_TOKENIZATION_PARAMETERS is added after the gateway
        // entry, in list order.
        for (Pair<String, String> pair : Constants.GATEWAY_TOKENIZATION_PARAMETERS) {
            paramsBuilder.addParameter(pair.first, pair.second);
        }

        return createPaymentDataRequest(transactionInfo, paramsBuilder.build());
    }


    public static PaymentDataRequest createPaymentDataRequestDirect(TransactionInfo transactionInfo) {

        // With direct tokenization the card data is encrypted with this public key instead of
        // going to a gateway. The key must be the public half of the pair whose private key
        // decrypts the token.
        PaymentMethodTokenizationParameters.Builder paramsBuilder =
                PaymentMethodTokenizationParameters.newBuilder()
                        .setPaymentMethodTokenizationType(
                                WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_DIRECT)
                        .addParameter(
                                "publicKey",
                                "BNF6fu0gq1GUJ+QPljjQ9GBDaILS6srkdk2VZqclbts8UpY/urUlbGC4JK6eXWDKiEBV+/HI6hT7bceMSSOPkJc=");

        return createPaymentDataRequest(transactionInfo, paramsBuilder.build());
    }

    private static PaymentDataRequest createPaymentDataRequest(
            TransactionInfo transactionInfo,
            PaymentMethodTokenizationParameters params) {
        // Shared by both public builders. It asks for no phone number, email or shipping address
        // and allows the methods in Constants.SUPPORTED_METHODS.
        PaymentDataRequest.Builder request = PaymentDataRequest.newBuilder()
                .setPhoneNumberRequired(false)
                .setEmailRequired(false)
                .setShippingAddressRequired(false)
                .setTransactionInfo(transactionInfo)
                .addAllowedPaymentMethods(Constants.SUPPORTED_METHODS);

        // Cards must be on one of Constants.SUPPORTED_NETWORKS. Prepaid cards are accepted and no
        // billing address is collected.
        request.setCardRequirements(
                CardRequirements.newBuilder()
                        .addAllowedCardNetworks(Constants.SUPPORTED_NETWORKS)
                        .setAllowPrepaidCards(true)
                        .setBillingAddressRequired(false)
                        .build());

        request.setPaymentMethodTokenizationParameters(params);

        request.setUiRequired(true);

        return request.build();
    }


    /**
     * Creates an instance of {@link IsReadyToPayRequest} using the supported payment methods.
     *
     * @return is ready to pay request used to check user's ability to pay.
     */
    public static Task<Boolean> isReadyToPay(PaymentsClient client) {
        IsReadyToPayRequest.Builder request = IsReadyToPayRequest.newBuilder();
        for (Integer allowedPaymentMethod : Constants.SUPPORTED_METHODS) {
            request.addAllowedPaymentMethod(allowedPaymentMethod);
        }
        return client.isReadyToPay(request.build());
    }


    public static String microsToString(long micros) {
        // Example: 1234567 becomes 1.234567, which rounds to "1.23". 2500000 gives "2.50". A tie
        // such as 1005000 (1.005) rounds HALF_EVEN to the even digit, giving "1.00".
        return new BigDecimal(micros).divide(MICROS).setScale(2, RoundingMode.HALF_EVEN).toString();
    }
}
