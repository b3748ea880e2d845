/*
 * Holds one account as read from server JSON through the Gson SerializedName keys, together with
 * fields kept only on the client: phone, email, hashed password, third-party user ID and last
 * login time. The two refresh methods copy a server response into this local instance and stamp
 * lastLoginTime. Each integer flag is exposed raw and as a boolean that is true only for 1. openId
 * is read directly or derived from the token's first dot-separated segment, either when the token
 * changes or lazily in getOpenId.
 */
package com.velvibex.baselib.thridparty.repository.bean;

import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.velvibex.baselib.utils.StringU;

public class User {

    /* 账号的token */
    @SerializedName("access_token")
    private String token;
    @SerializedName("age")
    private int age;
    @SerializedName("is_real")
    private int isReal;
    @SerializedName("is_guest")
    private int isGuest;
    @SerializedName("is_activation")
    private int isActivation;
    @SerializedName("is_adult")
    private int isAdult;

    /* 账号被冻结的至止时间 */
    @SerializedName("unfreeze_time")
    private long unfreezeTime;

    /**
     * Defaults to the moment the object is created, and the refresh methods restamp it; this field
     * and the ones below carry no annotation, so Gson maps them by their Java names.
     */
    private long lastLoginTime = System.currentTimeMillis();
    private String phoneNum = "";// 手机号
    private String email = "";// 邮箱
    private String md5Pw = "";// md5处理的密码

    @SerializedName("openid")
    private String openId = ""; //账号的openId

    private String thirdPlatUId = "";//第三方渠道平台全局用户ID

    //------------------
    // 用服务器返回的用户信息刷新本地字段
    public void refreshLocalUser(User user) {
        // A null response is ignored; every field except the token is overwritten unconditionally,
        // so a response object missing those values sets them to 0.
        if (user == null) return;

        // The token is replaced only when the response carries a non-empty one; otherwise the
        // existing token and openId are kept.
        if (StringU.isNotNullOrEmpty(user.getToken())) {
            this.token = user.getToken();
            setOpenIdByToken();
        }
        age = user.getAge();
        isReal = user.getIsReal();
        isGuest = user.getIsGuest();
        isActivation = user.getIsActivation();
        isAdult = user.getIsAdult();
        unfreezeTime = user.getUnfreezeTime();
        this.lastLoginTime = System.currentTimeMillis();
    }

    public void refreshLocalUserAfterRealNameSuccess(User user) {
        if (user == null) return;
        // item isReal changed
        isReal = 1;
        age = user.getAge();
        isAdult = user.getIsAdult();
        this.lastLoginTime = System.currentTimeMillis();
    }

    /**
     * 根据本地用户信息判断当前是否为邮箱登录账号
     */
    public boolean isEmailUser() {
        // Any account without a phone number counts as an email user, even one whose email is
        // empty.
        return !isPhoneUser();
    }

    public boolean isPhoneUser() {
        return StringU.isNotNullOrEmpty(this.phoneNum);
    }

    // GETTER SETTER

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        // openId is re-derived from the new token; if the token can't be parsed, the previous
        // openId is kept.
        setOpenIdByToken();
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public boolean isReal() {
        // Only the value 1 is true; 0 or any other value reads as false.
        return isReal == 1;
    }

    public void setIsReal(int isReal) {
        this.isReal = isReal;
    }

    public boolean isGuest() {
        return isGuest == 1;
    }

    public void setIsGuest(int isGuest) {
        this.isGuest = isGuest;
    }

    public boolean isActivation() {
        return isActivation == 1;
    }

    public void setIsActivation(int isActivation) {
        this.isActivation = isActivation;
    }

    public boolean isAdult() {
        return isAdult == 1;
    }

    public void setIsAdult(int isAdult) {
        this.isAdult = isAdult;
    }

    public int getIsReal() {
        return isReal;
    }

    public int getIsGuest() {
        return isGuest;
    }

    public int getIsActivation() {
        return isActivation;
    }

    public int getIsAdult() {
        return isAdult;
    }

    public long getUnfreezeTime() {
        return unfreezeTime;
    }

    public void setUnfreezeTime(long unfreezeTime) {
        this.unfreezeTime = unfreezeTime;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMd5Pw() {
        return md5Pw;
    }

    public void setMd5Pw(String md5Pw) {
        this.md5Pw = md5Pw;
    }

    public String getOpenId() {
        // Derived lazily when empty; if the token is missing or unparsable, the empty or null
        // value is returned as is.
        if (StringU.isNullOrEmpty(openId)) {
            setOpenIdByToken();
        }
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * 声明客户端按照规则从token中解析出openId字段
     */
    public void setOpenIdByToken() {
        // Example: for a token "P.S", segment "P" loses a fixed prefix, is Base64-decoded and
        // parsed as a JSON object, and that object's "openid" string becomes openId.
        if (StringU.isNotNullOrEmpty(token)) {
            String[] split = this.token.split("\\.");
            String userInfo = null;
            // At least two dot-separated segments are needed; a token without a dot leaves
            // userInfo null, so openId is left untouched.
            if (split.length > 1 && StringU.isNotNullOrEmpty(split[0])) {
                userInfo = split[0];
                userInfo = userInfo.replace("bili_", "");
                userInfo = new String(Base64.decode(userInfo, Base64.DEFAULT));
            }
            // A payload that is not JSON, not an object, or lacks "openid" throws here; the trace
            // is printed and openId keeps its previous value.
            try {
                if (userInfo != null) {
                    JsonElement element = JsonParser.parseString(userInfo);
                    JsonObject jsonObject = element.getAsJsonObject();
                    this.openId = jsonObject.get("openid").getAsString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getThirdPlatUId() {
        return thirdPlatUId;
    }

    public void setThirdPlatUId(String thirdPlatUId) {
        this.thirdPlatUId = thirdPlatUId;
    }

    @Override
    public String toString() {
        // md5Pw is the one field left out of this text.
        return "User{" +
                "token='" + token + '\'' +
                ", age=" + age +
                ", isReal=" + isReal +
                ", isGuest=" + isGuest +
                ", isActivation=" + isActivation +
                ", isAdult=" + isAdult +
                ", unfreezeTime=" + unfreezeTime +
                ", lastLoginTime=" + lastLoginTime +
                ", phoneNum='" + phoneNum + '\'' +
                ", email='" + email + '\'' +
                ", openId='" + openId + '\'' +
                ", thirdPlatUId='" + thirdPlatUId + '\'' +
                '}';
    }
}
