// Stand-in for the Facebook SDK: the access token of the signed-in user, taken from the login result.
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public boolean isExpired() {
        // Fixed false; real tokens expire.
        return false;
    }

    public String getUserId() {
        return userId;
    }
}
