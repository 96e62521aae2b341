// Stand-in for com.google.android.gms.wallet.PaymentDataRequest (Google Pay): a request the stand-in client does not read.
package com.google.android.gms.wallet;

import java.util.Collection;

public class PaymentDataRequest {

    private PaymentDataRequest() {
    }

    /**
     * Ignores the JSON, which Google Pay's fromJson parses into the request.
     */
    public static PaymentDataRequest fromJson(String json) {
        return new PaymentDataRequest();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private Builder() {
        }

        public Builder setPhoneNumberRequired(boolean required) {
            return this;
        }

        public Builder setEmailRequired(boolean required) {
            return this;
        }

        public Builder setShippingAddressRequired(boolean required) {
            return this;
        }

        public Builder setUiRequired(boolean required) {
            return this;
        }

        public Builder setTransactionInfo(TransactionInfo transactionInfo) {
            return this;
        }

        public Builder addAllowedPaymentMethods(Collection<Integer> paymentMethods) {
            return this;
        }

        public Builder setCardRequirements(CardRequirements cardRequirements) {
            return this;
        }

        public Builder setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters parameters) {
            return this;
        }

        /**
         * The setters drop their arguments, which Google Pay's builder keeps.
         */
        public PaymentDataRequest build() {
            return new PaymentDataRequest();
        }
    }
}
