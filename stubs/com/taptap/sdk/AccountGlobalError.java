// Stand-in for TapTap login: the error from the login result.
package com.taptap.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountGlobalError {
    private final String error;

    AccountGlobalError(String error) {
        this.error = error;
    }

    public String toJsonString() {
        try {
            return new JSONObject().put("error", error).toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
