// Stand-in for TapTap login: the token from the login result.
package com.taptap.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken {
    private final String kid;
    private final String accessToken;
    private final String macKey;

    AccessToken(String kid, String accessToken, String macKey) {
        this.kid = kid;
        this.accessToken = accessToken;
        this.macKey = macKey;
    }

    /**
     * Unlike the SDK's token, this JSON lacks token_type and mac_algorithm.
     */
    public String toJsonString() {
        try {
            return new JSONObject().put("kid", kid).put("access_token", accessToken)
                    .put("mac_key", macKey).toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
