// Stand-in for com.google.android.gms.wallet.AutoResolveHelper (Google Pay): delivers a task's outcome to the activity's onActivityResult, as the payment sheet would.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;

public class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;

    private static final String EXTRA_STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status";

    public static Status getStatusFromIntent(Intent data) {
        return data == null ? null : new Status(data.getIntExtra(EXTRA_STATUS, 8));
    }

    /**
     * A successful task comes back as RESULT_OK with its PaymentData in the Intent; a failed one
     * as RESULT_CANCELED. The result is delivered on the main looper.
     */
    public static <T> void resolveTask(Task<T> task, final Activity activity, final int requestCode) {
        task.addOnCompleteListener(t -> {
            if (t.isSuccessful()) {
                Intent data = new Intent();
                data.putExtra(PaymentData.EXTRA, ((PaymentData) t.getResult()).toJson());
                deliver(activity, requestCode, Activity.RESULT_OK, data);
            } else {
                deliver(activity, requestCode, Activity.RESULT_CANCELED, null);
            }
        });
    }

    /**
     * Activity.onActivityResult is protected, so it is called through reflection.
     */
    private static void deliver(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, requestCode, resultCode, data);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
