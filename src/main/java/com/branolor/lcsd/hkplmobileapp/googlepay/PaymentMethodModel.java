package com.branolor.lcsd.hkplmobileapp.googlepay;

/**
 * Gson model of the paymentMethodData object of a Google Pay answer. Only its "info" part is
 * read: the card network (e.g. VISA) and the card details (the last digits).
 */
public class PaymentMethodModel {

    private Info info;

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private String cardNetwork;
        private String cardDetails;

        public String getCardNetwork() {
            return cardNetwork;
        }

        public String getCardDetails() {
            return cardDetails;
        }
    }
}
