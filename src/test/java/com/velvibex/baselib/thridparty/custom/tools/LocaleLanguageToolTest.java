/*
 * Checks LocaleLanguageTool under Robolectric in three ways: wrapping a context for a chosen
 * language code, mapping the system locale to a supported code, and reapplying the saved language
 * when the device turns. Each test uses the application context. localeOf reads the first locale
 * of the resulting configuration.
 */
package com.velvibex.baselib.thridparty.custom.tools;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;

import com.velvibex.baselib.thridparty.R;
import com.velvibex.baselib.thridparty.repository.sharedpf.ConfigsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocaleLanguageToolTest {

    private static Locale localeOf(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    @Test
    public void attachBaseContextAppliesLanguageAndKeepsResources() {
        Application app = RuntimeEnvironment.getApplication();

        Context ctx = LocaleLanguageTool.attachBaseContextAdaptByChangeLanguage(app, LocaleLanguageTool.language_tw);
        // The returned context's direct superclass must be ContextThemeWrapper, not the
        // application class.
        assertEquals(ContextThemeWrapper.class, ctx.getClass().getSuperclass());
        assertEquals(Locale.TRADITIONAL_CHINESE, localeOf(ctx));
        // Loading a library string through the wrapped context shows that its resources still
        // resolve after the locale change.
        assertEquals("重试", ctx.getString(R.string.mts_retry_it));

        // 未知代码按英语
        assertEquals(Locale.ENGLISH, localeOf(LocaleLanguageTool.changeLocaleLanguage(app, "xx")));
        // A supported code such as vi yields a locale built from that code alone, with no region.
        assertEquals(new Locale("vi"), localeOf(LocaleLanguageTool.changeLocaleLanguage(app, "vi")));
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void systemLocaleToLanguageCode() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(LocaleLanguageTool.language_tw, LocaleLanguageTool.getAppSystemLocaleLanguageCodeAdapted(app));

        // setQualifiers changes the system locale in the middle of the test, so the same app
        // context is read again for each case. ja maps to the Japanese code, while nl, which is
        // not supported, falls back to the English code.
        RuntimeEnvironment.setQualifiers("ja");
        assertEquals(LocaleLanguageTool.language_ja, LocaleLanguageTool.getAppSystemLocaleLanguageCodeAdapted(app));
        RuntimeEnvironment.setQualifiers("nl");
        assertEquals(LocaleLanguageTool.language_en, LocaleLanguageTool.getAppSystemLocaleLanguageCodeAdapted(app));
    }

    @Test
    public void rotationReappliesSavedLanguage() {
        Application app = RuntimeEnvironment.getApplication();
        // The saved code (Korean) differs from the applied locale (English), so only the
        // detector's reapply can change what localeOf returns.
        ConfigsHelper.getInstance().setLanguageCode(app, LocaleLanguageTool.language_ko);
        LocaleLanguageTool.changeLocaleLanguage(app, LocaleLanguageTool.language_en);

        LocaleLanguageTool.MyOrientationDetectorForResetLanguage detector =
                new LocaleLanguageTool.MyOrientationDetectorForResetLanguage(app);
        detector.onOrientationChanged(45); // 不是 0/90/180/270 附近，不处理
        assertEquals(Locale.ENGLISH, localeOf(app));
        // 90 is a right-angle reading, so the saved Korean code is applied to the app context.
        detector.onOrientationChanged(90);
        assertEquals(Locale.KOREAN, localeOf(app));
    }
}
