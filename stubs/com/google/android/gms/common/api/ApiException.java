/* Stand-in for Google Play services ApiException (com.google.android.gms.common.api): a failed call's status code. */
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    public ApiException(int statusCode) {
        // The code is only in the message; the real class has getStatusCode.
        super(statusCode + ": ");
    }
}
