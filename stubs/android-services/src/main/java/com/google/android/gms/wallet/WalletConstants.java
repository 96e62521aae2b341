// Stand-in for com.google.android.gms.wallet.WalletConstants (Google Play services, Google Pay): the constants the app names.
package com.google.android.gms.wallet;

public class WalletConstants {
    public static final int ENVIRONMENT_PRODUCTION = 1;
    public static final int ENVIRONMENT_TEST = 3;

    public static final int PAYMENT_METHOD_TOKENIZATION_TYPE_PAYMENT_GATEWAY = 1;
    public static final int PAYMENT_METHOD_TOKENIZATION_TYPE_DIRECT = 3;

    public static final int TOTAL_PRICE_STATUS_FINAL = 3;
}
