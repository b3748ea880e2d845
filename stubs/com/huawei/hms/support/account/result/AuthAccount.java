// Stand-in for HMS Account Kit (com.huawei.hms.support.account.result.AuthAccount).
package com.huawei.hms.support.account.result;

public class AuthAccount {
    private final String openId;
    private final String idToken;
    private final String email;

    public AuthAccount(String openId, String idToken, String email) {
        this.openId = openId;
        this.idToken = idToken;
        this.email = email;
    }

    public String getOpenId() {
        return openId;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }
}
