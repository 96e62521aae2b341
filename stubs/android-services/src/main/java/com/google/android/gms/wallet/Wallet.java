// Stand-in for com.google.android.gms.wallet.Wallet (Google Play services, Google Pay): makes the PaymentsClient.
package com.google.android.gms.wallet;

import android.app.Activity;

public class Wallet {

    public static final class WalletOptions {

        private WalletOptions() {
        }

        public static final class Builder {

            /**
             * Ignored here; in Google Pay it selects test or production.
             */
            public Builder setEnvironment(int environment) {
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions();
            }
        }
    }

    public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions options) {
        return new PaymentsClient();
    }
}
