// Stand-in for com.google.android.gms.wallet.FullWallet (Google Pay): used as a type only.
package com.google.android.gms.wallet;

public class FullWallet {
}
