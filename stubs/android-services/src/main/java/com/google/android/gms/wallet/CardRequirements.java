// Stand-in for com.google.android.gms.wallet.CardRequirements (Google Pay): part of a request the stand-in client does not read.
package com.google.android.gms.wallet;

import java.util.Collection;

public class CardRequirements {

    private CardRequirements() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * All settings are dropped here; Google Pay keeps them in the built object.
     */
    public static final class Builder {

        private Builder() {
        }

        public Builder addAllowedCardNetworks(Collection<Integer> networks) {
            return this;
        }

        public Builder setAllowPrepaidCards(boolean allow) {
            return this;
        }

        public Builder setBillingAddressRequired(boolean required) {
            return this;
        }

        public CardRequirements build() {
            return new CardRequirements();
        }
    }
}
