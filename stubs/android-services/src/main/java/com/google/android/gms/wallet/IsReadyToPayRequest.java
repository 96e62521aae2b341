// Stand-in for com.google.android.gms.wallet.IsReadyToPayRequest (Google Pay): a request the stand-in client does not read.
package com.google.android.gms.wallet;

public class IsReadyToPayRequest {

    private IsReadyToPayRequest() {
    }

    /**
     * The JSON is ignored here; Google Pay reads the request from it.
     */
    public static IsReadyToPayRequest fromJson(String json) {
        return new IsReadyToPayRequest();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private Builder() {
        }

        public Builder addAllowedPaymentMethod(int paymentMethod) {
            return this;
        }

        public IsReadyToPayRequest build() {
            return new IsReadyToPayRequest();
        }
    }
}
