// Stand-in for com.google.android.gms.tasks.Tasks (Google Play services): makes completed tasks for the other stand-ins.
package com.google.android.gms.tasks;

public class Tasks {

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }
}
