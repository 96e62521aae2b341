// Stand-in for com.google.android.gms.wallet.PaymentsClient (Google Pay): answers unpaid (not ready, sheet cancelled) unless a test sets otherwise.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {
    /** Status code of a cancelled call. */
    private static final int CANCELED = 16;

    private static boolean testReadyToPay;
    private static String testPaymentData;

    /** For tests: the answer of isReadyToPay (false until set). */
    public static void setTestReadyToPay(boolean readyToPay) {
        testReadyToPay = readyToPay;
    }

    /**
     * For tests: the PaymentData JSON that loadPaymentData returns, as the payment sheet would;
     * null (the default) makes loadPaymentData fail as if the user cancelled.
     */
    public static void setTestPaymentData(String json) {
        testPaymentData = json;
    }

    PaymentsClient() {
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(testReadyToPay);
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        if (testPaymentData == null) {
            return Tasks.forException(new ApiException(new Status(CANCELED)));
        }
        return Tasks.forResult(new PaymentData(testPaymentData));
    }
}
