/*
 * Reads the stored JWT from PnSP, Base64url-decodes its middle (payload) segment into JSON, and
 * copies the known claims into a new PnAccountInfo. Every claim is optional, and age and guest
 * accept more than one JSON type. A failure is logged and the fields set so far are returned, so
 * callers always get a non-null object.
 */
package com.pn.sdk.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.pn.sdk.bean.PnAccountInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class PnJwtUtil {
    private static final String TAG = "PnSDK PnJwtUtil";

    /**
     * 从jwt中提取 passport
     * 首先获取sharedPreferences中的jwt（PnSP.KEY_JWT）,然后解析出 pnSDKPassport
     *
     * @return 解析出来的 pnSDKPassport
     */
    public static PnAccountInfo parseJwt() {
        PnAccountInfo pnSDKPassport = new PnAccountInfo();
        try {
            //获取JWT，然后对JWT进行解析，从中获取passport
            String jwt = (String) PnSP.get(PnSP.KEY_JWT, "");
            PnLog.d(TAG, "jwt is empty: " + TextUtils.isEmpty(jwt));
            // With no stored token the string is empty and split gives one element. Reading index
            // 1 then throws out of decoded into the outer catch, so the result does not even have
            // the jwt set.
            String payload = decoded(jwt, 1);
            JSONObject jsonObjectPayload = new JSONObject(payload);
            PnLog.i_permission(TAG, "jwt passport json: " + jsonObjectPayload.toString());

            pnSDKPassport.setJwt(jwt);
            // Claims are copied with getString, which turns a numeric value such as 42 into the
            // text "42".
            if (jsonObjectPayload.has("uid")) {
                pnSDKPassport.setUid(jsonObjectPayload.getString("uid"));
            }
            if (jsonObjectPayload.has("iat")) {
                pnSDKPassport.setIat(jsonObjectPayload.getString("iat"));
            }
            if (jsonObjectPayload.has("guid")) {
                pnSDKPassport.setGuid(jsonObjectPayload.getString("guid"));
            }
            if (jsonObjectPayload.has("appid")) {
                pnSDKPassport.setAppid(jsonObjectPayload.getString("appid"));
            }
            if (jsonObjectPayload.has("exp")) {
                pnSDKPassport.setExp(jsonObjectPayload.getString("exp"));
            }
            if (jsonObjectPayload.has("vfp")) {
                pnSDKPassport.setVfp(jsonObjectPayload.getString("vfp"));
            }
            if (jsonObjectPayload.has("identifier")) {
                pnSDKPassport.setIdentifier(jsonObjectPayload.getString("identifier"));
            }
            if (jsonObjectPayload.has("provider")) {
                pnSDKPassport.setProvider(jsonObjectPayload.getString("provider"));
            }
            if (jsonObjectPayload.has("tapdbid")) {
                pnSDKPassport.setTapdbid(jsonObjectPayload.getString("tapdbid"));
            }
            if (jsonObjectPayload.has("age")) {
                //age 可能是字符串类型，例如 "age":"18"
                //数字解析失败时，尝试把字符串转化为int，失败则为0
                int age = 0;
                // getInt is tried first. If it throws, the text is parsed with Integer.parseInt. A
                // value such as "abc" fails both and leaves age at 0.
                try {
                    age = jsonObjectPayload.getInt("age");
                } catch (Exception e) {
                    //没有解析数字
                    try {
                        String ageStr = jsonObjectPayload.getString("age");
                        if (!TextUtils.isEmpty(ageStr)) {
                            age = Integer.parseInt(ageStr);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                pnSDKPassport.setAge(age);
            }
            if (jsonObjectPayload.has("guest")) {
                //guest 存在两种类型，兼容两种
                try {
                    // A numeric guest is stored as it is. A JSON true or false makes getInt throw,
                    // and getBoolean then maps true to 1 and false to 0. A value of neither kind
                    // makes getBoolean throw as well, which ends parsing in the outer catch and
                    // skips idmd5.
                    int guest = jsonObjectPayload.getInt("guest");
                    pnSDKPassport.setGuest(guest);
                } catch (Exception e) {
                    //guest 存在bool类型
                    PnLog.d(TAG, "int类型解析guest发生类型异常,boolean类型解析");
                    boolean guest = jsonObjectPayload.getBoolean("guest");
                    if (guest) {
                        PnLog.d(TAG, "guest: 1");
                        pnSDKPassport.setGuest(1);
                    } else {
                        pnSDKPassport.setGuest(0);
                        PnLog.d(TAG, "guest: 0");
                    }
                }

            }
            if (jsonObjectPayload.has("idmd5")) {
                pnSDKPassport.setIdmd5(jsonObjectPayload.getString("idmd5"));
            }
        } catch (Exception e) {
            PnLog.e(TAG, "解析JWT异常！");
            e.printStackTrace();
        }

        return pnSDKPassport;
    }

    /**
     * JWT解密
     *
     * @param JWTEncoded JWT
     * @param index      1，负载； 0，头部
     * @return JSON
     * @throws Exception
     */
    private static String decoded(String JWTEncoded, int index) throws Exception {
        // index picks the dot-separated segment: 0 is the header, 1 is the payload. Only
        // UnsupportedEncodingException is swallowed here, giving an empty string; a missing
        // segment or bad Base64 is passed up to the caller.
        String JWTString = "";
        try {
            String[] split = JWTEncoded.split("\\.");
            JWTString = getJson(split[index]);
        } catch (UnsupportedEncodingException e) {
        }
        return JWTString;
    }

    private static String getJson(String strEncoded) throws UnsupportedEncodingException {
        // URL_SAFE decodes the '-' and '_' alphabet that JWT segments use in place of '+' and '/'.
        byte[] decodeBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        return new String(decodeBytes, "UTF-8");
    }

}
