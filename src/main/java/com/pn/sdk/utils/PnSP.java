/*
 * Wraps one private SharedPreferences file named pn_shared behind static put, get and remove calls
 * with fixed key names. put chooses the typed setter from the value's runtime class and commits
 * synchronously. get reads a value without knowing its type by trying getString, then int, long,
 * boolean and float. The static handle is set by init, and each accessor opens the same file
 * lazily from PnApplication.mPnApplication if init has not run.
 */
package com.pn.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pn.sdk.application.PnApplication;

import org.json.JSONObject;

/**
 * 注意事项： PnApplication 需要初始化完成
 */
public class PnSP {

    private static final String TAG = "PnSDK PnSP";

    private static final String FILE_NAME = "pn_shared";
    /**
     * Process-wide handle shared by all methods; null until init or the first access.
     */
    private static SharedPreferences sharedPreferences = null;

    //JWT
    public static final String KEY_JWT = "jwt";
    //tapdb
    public static final String KEY_TAPDB_DEVICE_ID = "tapdbDeviceId";
    //firebase token
    public static final String KEY_FIREBASE_TOKEN = "firebaseToken";
    //channel
    public static final String KEY_CHNNEL = "channel";

    //DeviceId
    public static final String KEY_DEVICE_ID = "deviceId";
    //LangId
    public static final String KEY_LANG_ID = "langid";
    //oaid
    public static final String KEY_OAID = "oaid";
    //one token
    public static final String KEY_ONE_TOKEN = "oneToken";
    // tapdb new 字段
    public static final String KEY_NEW_DEVICE = "new";
    //隐私个保护指引标志
    public static final String KEY_PRIVATE_PRODUCT_FLAG = "privateProductIdFlag";
    //服务条款标志
    public static final String KEY_TERMS_AGREE = "termsAgree";
    //本地配置JSON
    public static final String KEY_LOCAL_CONFIG_JSON = "localConfigJson";
    // hashkey
    public static final String KEY_HASH_KEY = "hashkey";
    //appid
    public static final String KEY_APPID = "appid";
    //appkey
    public static final String KEY_APPKEY = "appkey";
    //登陆类型
    public static final String KEY_LOGIN_TYPE = "loginType";
    // 全量翻译key值   value 全量翻译内容
    public static final String KEY_TRANSLATES_CONTENT = "translateContent";

    public static final String KEY_SERVER_CONFIG = "config";

    //mainclassname
    public static final String KEY_MAIN_CLASS_NAME = "mainClassName";

    //被动拒绝的权限
    public static final String KEY_DENIED_PERMISSIONS = "deniedPermissions";

    //主动拒绝的权限
    public static final String KEY_PROHIBIT_PERMISSIONS = "prohibitPermissions";

    /**
     * 初始化sharedPreferences
     *
     * @param context Context上下文
     */
    public static void init(Context context) {
        // Only the first call opens the file; later calls with another context are ignored.
        if (null == sharedPreferences) {
            PnLog.d(TAG, "初始化sharedPreferences.");

            sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
    }


    public static void put(String key, Object value) {
        if (null == sharedPreferences) {
            PnLog.e(TAG, "PnSP.put(),重新初始化");
            sharedPreferences = PnApplication.mPnApplication.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null value deletes the key instead of storing anything.
        if (null == value) {
            PnLog.d(TAG, "PnSP.put(), value is null, remove key");
            editor.remove(key);
            editor.commit();
            return;
        }

        //判断类型并执行对应的存储
        if (null != value && value instanceof JSONObject) {
            editor.putString(key, value.toString());
            editor.commit();
            return;
        }

        String typeName = value.getClass().getSimpleName();
        PnLog.d(TAG, "PnSP.put(\"" + key + "\"," + value.toString() + ")  值类型: " + typeName);
        // Types are matched by simple class name, so only boxed String, Integer, Boolean, Float
        // and Long get typed setters. A Double such as 1.5 takes the else branch and is stored as
        // the string "1.5".
        if ("String".equals(typeName)) {
            editor.putString(key, String.valueOf(value));
        } else if ("Integer".equals(typeName)) {
            editor.putInt(key, (int) value);
        } else if ("Boolean".equals(typeName)) {
            editor.putBoolean(key, (boolean) value);
        } else if ("Float".equals(typeName)) {
            editor.putFloat(key, (float) value);
        } else if ("Long".equals(typeName)) {
            editor.putLong(key, (long) value);
        } else {
            //其余类型，一律转换成字符串存储，取的时候默认是使用String取
            try {
                PnLog.d(TAG, "未知类型，转换成字符串存储。");
                editor.putString(key, value.toString());
            } catch (Exception e) {
                PnLog.e(TAG, "未知类型，存储失败！");
                e.printStackTrace();
            }
        }
        // commit writes synchronously on the calling thread and returns only after the write.
        editor.commit();
    }

    public static Object get(String key, Object defaultV) {
        return getUniversal(key, defaultV);
    }

    /**
     * A missing key returns defaultV unchanged, whatever its type. A handle that cannot be opened
     * returns null instead of the default.
     */
    public static Object getUniversal(String key, Object defaultV) {
        Object value = defaultV;
        if (null == sharedPreferences) {
            PnLog.e(TAG, "PnSP重新初始化！");
            if (PnApplication.mPnApplication != null) {
                sharedPreferences = PnApplication.mPnApplication.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            }
        }

        //如果sharedPreferences 还是为null
        if (sharedPreferences == null) {
            PnLog.e(TAG, "严重问题，不应该输出该日志，因电池管理内存被回收！sharedPreferences is null!");
            value = null;
        } else if (!sharedPreferences.contains(key)) {
            PnLog.d(TAG, "PnSP不存在：" + key + ", 返回默认值: " + defaultV);
        } else {
            //字符串
            try {
                // getString throws ClassCastException when the stored value is not a String, which
                // moves on to the next type. Each fallback rebuilds its default by parsing
                // String.valueOf(defaultV), so a fallback is reached only if the default parses to
                // that type. For example, get(key, "") on a stored int cannot parse "" as a
                // number, passes every typed read and returns "".
                value = sharedPreferences.getString(key, String.valueOf(defaultV));
            } catch (Exception e) {
                PnLog.w(TAG, "sp.getString(" + key + ") has exception,执行getInt(" + key + ")");
                // A stored long first fails getString and getInt, then is returned by getLong. A
                // null default becomes the text "null", which parses as no number, so numeric
                // stored values then come back as null.
                try {
                    //整数
                    value = sharedPreferences.getInt(key, Integer.valueOf(String.valueOf(defaultV)));
                } catch (Exception e1) {
                    PnLog.w(TAG, "sp.getInt(" + key + ") has exception,执行getLong(" + key + ")");
                    try {
                        //long
                        value = sharedPreferences.getLong(key, Long.valueOf(String.valueOf(defaultV)));
                    } catch (Exception e2) {
                        PnLog.w(TAG, "sp.getLong(" + key + ") has exception,执行getBoolean(" + key + ")");
                        try {
                            //boolean
                            value = sharedPreferences.getBoolean(key, Boolean.valueOf(String.valueOf(defaultV)));
                        } catch (Exception e3) {
                            PnLog.w(TAG, "sp.getBoolean(" + key + ") has exception,执行getFloat(" + key + ")");
                            try {
                                //float
                                value = sharedPreferences.getFloat(key, Float.valueOf(String.valueOf(defaultV)));
                            } catch (Exception e4) {
                                PnLog.w(TAG, "sp.getFloat(" + key + ") has exception,return defaultValue: " + defaultV);
                                //未知类型
                                PnLog.w(TAG, "sp.get(" + key + ") unkonw type has exception,return defaultValue: " + defaultV);
                            }
                        }
                    }

                }

            }

        }

        return value;
    }

    /**
     * Opens the file lazily as put does, then removes the key and commits synchronously; removing
     * an absent key changes nothing.
     */
    public static void remove(String key) {
        if (null == sharedPreferences) {
            PnLog.e(TAG, "remove(" + key + ") PnSP重新初始化");
            sharedPreferences = PnApplication.mPnApplication.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key).commit();
    }


}
