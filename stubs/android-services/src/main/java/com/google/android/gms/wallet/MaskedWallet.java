// Stand-in for com.google.android.gms.wallet.MaskedWallet (Google Pay): used as a type only.
package com.google.android.gms.wallet;

public class MaskedWallet {
}
