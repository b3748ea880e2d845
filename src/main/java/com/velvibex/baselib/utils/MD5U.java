/*
 * Builds MD5 signatures over the parameters in a Gson JsonObject. Keys are sorted by natural
 * String order in a TreeMap and each key is joined to its value, with an optional prefix and
 * suffix around the whole string. The result goes through encrypt, which returns lowercase hex,
 * and is logged. simpleSign stamps a request object with a seconds timestamp. It then adds a
 * "sign" computed by the separator variant over device_num, that same timestamp and any extra
 * parameters.
 */
package com.velvibex.baselib.utils;

import android.content.Context;

import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class MD5U {

    /**
     * Returns encrypt(prefix + k1v1k2v2... + suffix) with keys ascending; for {"b":"2","a":"1"},
     * prefix "p" and suffix "s" the pre-sign string is "pa1b2s". A null or empty object returns ""
     * without hashing.
     */
    public static String sortJOParamsAndMD5Sign(JsonObject paramsJO, String prefix, String suffix) {
        if (paramsJO == null || paramsJO.size() == 0) {
            return "";
        }


        // Same as String natural order, so keys compare by UTF-16 code units and uppercase sorts
        // before lowercase, e.g. "Z" before "a".
        TreeMap<String, String> treeMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });

        Set<String> keySetParams = paramsJO.keySet();
        for (String key : keySetParams) {
            // JsonObject keys are unique, so put never overwrites; a value that is a nested object
            // or JSON null makes getAsString throw UnsupportedOperationException.
            treeMap.put(key, paramsJO.get(key).getAsString());
        }
        StringBuilder sb = new StringBuilder();
        // A null or empty prefix or suffix is skipped rather than appended as text.
        if(StringU.isNotNullOrEmpty(prefix)){
            sb.append(prefix);
        }
        Set<String> keySet = treeMap.keySet();
        for (String key : keySet) {
            sb.append(key);
            sb.append(treeMap.get(key));
        }

        if(StringU.isNotNullOrEmpty(suffix)){
            sb.append(suffix);
        }

        String md5Sign = encrypt(sb.toString());
        LogU.d("preSignStr = %s ;  md5Sign = %s", sb.toString(), md5Sign);

        return md5Sign;
    }


    /**
     * Like sortJOParamsAndMD5Sign, but keyPrefix goes between each key and value and separator
     * goes between pairs; with separator "&" and keyPrefix "=", {"b":"2","a":"1"} becomes
     * "a=1&b=2" before hashing.
     */
    public static String sortJOParamsAndMD5SignHaveSeparator(JsonObject paramsJO, String prefix, String suffix, String separator, String keyPrefix){
        if (paramsJO == null || paramsJO.size() == 0) {
            return "";
        }


        TreeMap<String, String> treeMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });

        Set<String> keySetParams = paramsJO.keySet();
        for (String key : keySetParams) {
            treeMap.put(key, paramsJO.get(key).getAsString());
        }
        StringBuilder sb = new StringBuilder();
        if(StringU.isNotNullOrEmpty(prefix)){
            sb.append(prefix);
        }
        Set<String> keySet = treeMap.keySet();
        for (String key : keySet) {
            sb.append(key);
            if(StringU.isNotNullOrEmpty(keyPrefix)) {
                sb.append(keyPrefix);
            }
            sb.append(treeMap.get(key));
            // Keys are unique, so only the final pair gets no trailing separator.
            if (!key.equals(treeMap.lastKey()) && StringU.isNotNullOrEmpty(separator)) {
                sb.append(separator);
            }
        }

        if(StringU.isNotNullOrEmpty(suffix)){
            sb.append(suffix);
        }

        String md5Sign = encrypt(sb.toString());
        LogU.d("preSignStr = %s ;  md5Sign = %s", sb.toString(), md5Sign);

        return md5Sign;
    }

    /**
     * Returns 32 lowercase hex characters for the MD5 digest; null or empty input, or any
     * exception, yields "" instead of a hash.
     */
    public static String encrypt(String string) {
        if (string == null || string.isEmpty()) {
            return "";
        }

        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            // Uses the platform default charset, so non-ASCII text hashes according to that
            // encoding.
            byte[] strTemp = string.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);

            byte[] md = mdTemp.digest();
            int j = md.length;
            char[] hexStr = new char[j * 2];
            int k = 0;

            for (byte byte0 : md) {
                // The byte is sign-extended to int, so "& 0xf" is needed to keep just the high
                // nibble; byte 0xAB gives 'a' then 'b'.
                hexStr[k++] = hexDigits[byte0 >>> 4 & 0xf];
                hexStr[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(hexStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Mutates and returns originJo; the sign covers only device_num, timestamp and addparams, not
     * the other members of originJo. With a null object or context nothing is added, and a caught
     * exception leaves the timestamp without a sign.
     */
    public static JsonObject simpleSign(JsonObject originJo, Map<String, String> addparams, Context context){
        if (originJo == null || context == null) return originJo;

        // One seconds value is written to both objects, so the sent timestamp matches the signed
        // one.
        long timestamp = System.currentTimeMillis() / 1000;
        originJo.addProperty("timestamp", timestamp);

        try {
            JsonObject signJo = new JsonObject();
            signJo.addProperty("device_num", NetU.getAppUUID(context));
            signJo.addProperty("timestamp", timestamp);
            if(addparams != null && !addparams.isEmpty()) {
                for (String key : addparams.keySet()) {
                    // addProperty replaces an existing member, so an extra param named device_num
                    // or timestamp overrides the value set above.
                    signJo.addProperty(key, addparams.get(key));
                }
            }
            // Produces a pre-sign string like "device_num=<uuid>&timestamp=<secs>" plus extra
            // pairs, in sorted key order, with no prefix or suffix.
            String sign = sortJOParamsAndMD5SignHaveSeparator(signJo, null, null, "&", "=");
            originJo.addProperty("sign", sign);
        }catch (NullPointerException | UnsupportedOperationException e){
            e.printStackTrace();
        }
        return originJo;
    }
}
