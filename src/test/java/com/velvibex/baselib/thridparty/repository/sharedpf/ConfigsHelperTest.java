/*
 * Checks how ConfigsHelper resolves the language code. A saved non-empty value wins; without one,
 * the system language set by the test qualifier is used. The saved value is read back by a new
 * instance.
 */
package com.velvibex.baselib.thridparty.repository.sharedpf;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ConfigsHelperTest {

    @Test
    @Config(qualifiers = "de")
    public void languageCodeIsSavedThenSystemThenDefault() {
        Application app = RuntimeEnvironment.getApplication();
        // Empties the preference file so the first read finds no saved code and must fall back to
        // the de system language.
        app.getSharedPreferences("file_mts_config_save", Context.MODE_PRIVATE).edit().clear().commit();

        // 没有保存过：跟随系统语言
        assertEquals("de", new ConfigsHelper().getLanguageCode(app));

        ConfigsHelper helper = new ConfigsHelper();
        helper.setLanguageCode(app, "ko");
        helper.setLanguageCode(app, ""); // 空值不覆盖
        assertEquals("ko", helper.getLanguageCode(app));
        // The code is stored under key_language_code in file_mts_config_save, which is where a new
        // instance reads it from.
        assertEquals("ko", app.getSharedPreferences("file_mts_config_save", Context.MODE_PRIVATE)
                .getString("key_language_code", null));
        // 重启后从存储读取
        assertEquals("ko", new ConfigsHelper().getLanguageCode(app));
    }
}
