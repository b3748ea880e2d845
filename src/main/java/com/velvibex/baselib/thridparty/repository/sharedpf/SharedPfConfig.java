/*
 * Persists the chosen language code in a private SharedPreferences file. Reads and writes are
 * package-private and synchronized on the single instance, and a missing key reads back as an
 * empty string, which ConfigsHelper treats as unset.
 */
package com.velvibex.baselib.thridparty.repository.sharedpf;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPfConfig {
    private static final String FILE_NAME = "file_mts_config_save";
    private static final String KEY_LANGUAGE_CODE = "key_language_code";

    private SharedPfConfig() {
    }

    private static class Singleton {
        private static final SharedPfConfig INSTANCE = new SharedPfConfig();
    }

    public static SharedPfConfig getInstance() {
        return SharedPfConfig.Singleton.INSTANCE;
    }

    private SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    //region language
    synchronized String getLanguageCode(Context context) {
        return getSP(context).getString(KEY_LANGUAGE_CODE, "");
    }

    synchronized void setLanguageCode(Context context, String languageCode) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after sees the new value.
        getSP(context).edit().putString(KEY_LANGUAGE_CODE, languageCode).apply();
    }
    //endregion

}
