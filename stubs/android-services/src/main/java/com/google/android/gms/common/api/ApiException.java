// Stand-in for com.google.android.gms.common.api.ApiException (Google Play services): the failure of a services call, with its Status.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    public ApiException(Status status) {
        super(status.getStatusCode() + ": ");
    }
}
