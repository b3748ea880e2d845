/*
 * Converts between short language codes and Locale objects and applies the chosen language to a
 * Context's resources. attachBaseContextAdaptByChangeLanguage runs changeLocaleLanguage, then
 * wraps the result so that later configuration overrides keep the chosen locale.
 * getAppSystemLocaleLanguageCodeAdapted goes the other way: it maps the context's first configured
 * locale back to a code. The nested orientation listener reapplies the language code stored by
 * ConfigsHelper each time the device settles at a new right-angle rotation.
 */
package com.velvibex.baselib.thridparty.custom.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.OrientationEventListener;

import com.velvibex.baselib.thridparty.R;
import com.velvibex.baselib.thridparty.repository.sharedpf.ConfigsHelper;
import com.velvibex.baselib.utils.LogU;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LocaleLanguageTool {

    /**
     * Codes accepted by changeLocaleLanguage: cn/zh and jp/ja are pairs that map to the same
     * Locale, while adaptLocaleToLanguageCode only ever returns the zh, tw and ja forms.
     */
    public final static String language_cn = "cn";//中文简体
    public final static String language_zh = "zh";//中文简体
    public final static String language_tw = "tw";//中文繁体
    public final static String language_de = "de";//德语
    public final static String language_en = "en";//英语
    public final static String language_jp = "jp";//日语
    public final static String language_ja = "ja";//日语
    public final static String language_ko = "ko";//韩语
    public final static String language_th = "th";//泰语
    public final static String language_id = "id";//印度尼西亚语
    public final static String language_tr = "tr";//土耳其语
    public final static String language_es = "es";//西班牙语
    public final static String language_ru = "ru";//俄语
    public final static String language_fr = "fr";//法语
    public final static String language_pt = "pt";//葡萄牙语
    public final static String language_vi = "vi";//越南语

    /**
     * Builds a localized context for use as a base context; if any step throws, the stack trace is
     * printed and the context passed in is returned unchanged.
     */
    public static Context attachBaseContextAdaptByChangeLanguage(Context context, String newLanguageCode) {
        try {
            Context changeContext = changeLocaleLanguage(context, newLanguageCode);
            // Captured once, after the locale change, so the override below can copy the localized
            // configuration into whatever is applied later.
            final Configuration configuration = changeContext.getResources().getConfiguration();
            changeContext = new ContextThemeWrapper(changeContext, R.style.Theme_AppCompat_Empty) {
                @Override
                public void applyOverrideConfiguration(Configuration overrideConfiguration) {
                    if (overrideConfiguration != null) {
                        // setTo replaces every field of the incoming override with the captured
                        // configuration, so an override applied later carries the chosen locale
                        // instead of replacing it.
                        overrideConfiguration.setTo(configuration);
                    }
                    super.applyOverrideConfiguration(overrideConfiguration);
                }
            };
            return changeContext;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context;
    }

    /**
     * 要注意，这里改变的是应用程序全局的语言
     *
     * @param context         : 上下文对象
     * @param newLanguageCode : 需要改变语言代码 {@link LocaleLanguageTool }
     */
    public static Context changeLocaleLanguage(Context context, String newLanguageCode) {
        // Unlisted codes fall back to English; a null code makes the String switch throw
        // NullPointerException.
        Locale myLocale = adaptLanguageCodeToLocale(newLanguageCode);
        LogU.d("newLanguageCode = " + newLanguageCode + " ; myLocale = " + myLocale.toString());
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        // The configuration from getResources() is changed in place and pushed back with
        // updateConfiguration, which is why the change reaches the whole app and not only the
        // returned context.
        config.setLocale(myLocale);
        res.updateConfiguration(config, res.getDisplayMetrics());
        // On API 25 and above a new configuration context is returned as well; below that the
        // caller gets the same context object, whose resources were updated above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            context = context.createConfigurationContext(config);
        }
        return context;
    }

    /**
     * 根据语言标记设置对应语言
     */
    private static Locale adaptLanguageCodeToLocale(String languageCode) {
        Locale locale;
        // Example: "cn" and "zh" both give Locale.SIMPLIFIED_CHINESE, "jp" and "ja" give
        // Locale.JAPANESE, and "xx" reaches the default and gives English.
        switch (languageCode) {
            case language_cn:
            case language_zh:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case language_tw:
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case language_de:
                locale = Locale.GERMAN;
                break;
            case language_en:
                locale = Locale.ENGLISH;
                break;
            case language_ja:
            case language_jp:
                locale = Locale.JAPANESE;
                break;
            case language_ko:
                locale = Locale.KOREAN;
                break;
            case language_th:
                // Languages without a Locale constant are built from the language alone, with no
                // country.
                locale = new Locale("th");
                break;
            case language_id:
                locale = new Locale("id");
                break;
            case language_tr:
                locale = new Locale("tr");
                break;
            case language_es:
                locale = new Locale("es");
                break;
            case language_ru:
                locale = new Locale("ru");
                break;
            case language_fr:
                locale = Locale.FRENCH;
                break;
            case language_pt:
                locale = new Locale("pt");
                break;
            case language_vi:
                locale = new Locale("vi");
                break;
            default:
                locale = Locale.ENGLISH;
                break;
        }
        return locale;
    }

    public static String getAppSystemLocaleLanguageCodeAdapted(Context context) {
        Resources res = context.getResources();
        android.content.res.Configuration conf = res.getConfiguration();
        // getLocales() needs API 24 or higher; index 0 is the highest-priority locale in the
        // configuration.
        Locale locale = conf.getLocales().get(0);
        if (locale == null) return null;
        return adaptLocaleToLanguageCode(locale);
    }

    /**
     * 根据系统语言返回语言标识
     */
    private static String adaptLocaleToLanguageCode(Locale locale) {
        // The map is rebuilt on every call because the zh entry depends on the locale's country:
        // zh with country TW gives "tw", and zh with CN, HK or no country gives "zh".
        Map<String, String> languageMap = new HashMap<>();
        languageMap.put(new Locale("zh").getLanguage(), locale.getCountry().equals("TW") ? language_tw : language_zh);
        // Keys come from Locale.getLanguage() rather than literals, so any normalization Locale
        // applies to a language code affects the keys and the looked-up locale alike.
        languageMap.put(new Locale("de").getLanguage(), language_de);
        languageMap.put(new Locale("ja").getLanguage(), language_ja);
        languageMap.put(new Locale("ko").getLanguage(), language_ko);
        languageMap.put(new Locale("th").getLanguage(), language_th);
        languageMap.put(new Locale("id").getLanguage(), language_id);
        languageMap.put(new Locale("tr").getLanguage(), language_tr);
        languageMap.put(new Locale("es").getLanguage(), language_es);
        languageMap.put(new Locale("ru").getLanguage(), language_ru);
        languageMap.put(new Locale("fr").getLanguage(), language_fr);
        languageMap.put(new Locale("pt").getLanguage(), language_pt);
        languageMap.put(new Locale("vi").getLanguage(), language_vi);
        // English and any language missing from the map fall back to "en"; getOrDefault needs API
        // 24 or higher.
        return languageMap.getOrDefault(locale.getLanguage(), LocaleLanguageTool.language_en);
    }

    // 屏幕方向识别器
    public static class MyOrientationDetectorForResetLanguage extends OrientationEventListener {
        /**
         * Held weakly so the listener does not keep the context alive; once the context is
         * collected, every event is ignored.
         */
        WeakReference<Context> contextWR;
        /**
         * Starts at 0, so the first snap to 0 degrees is skipped, and the first reapply happens at
         * the first snap to 90, 180 or 270.
         */
        private int lastOrientation = 0;

        public MyOrientationDetectorForResetLanguage(Context context) {
            super(context);
            contextWR = new WeakReference<>(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (contextWR == null || contextWR.get() == null) {
                return;
            }
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return;
            }
            int rotation;
            // Angles count only within 10 degrees of a right angle, with bounds excluded: 95
            // becomes 90, 100 and 45 are ignored, and lastOrientation is left as it was.
            if (orientation > 350 || orientation < 10) {
                rotation = 0;
            } else if (orientation > 80 && orientation < 100) {
                rotation = 90;
            } else if (orientation > 170 && orientation < 190) {
                rotation = 180;
            } else if (orientation > 260 && orientation < 280) {
                rotation = 270;
            } else {
                return;
            }
            // A repeat of the same snapped rotation is dropped, so the language is reapplied once
            // per rotation change and not on every sensor event.
            if (lastOrientation == rotation) {
                return;
            }
            LogU.d("onSensorChanged and changeLocaleLanguage. orientation = " + rotation);
            // Recorded before the language call, so the rotation counts as handled even if that
            // call throws.
            lastOrientation = rotation;
            // 立即改一次全局语言配置，即时生效
            LocaleLanguageTool.changeLocaleLanguage(contextWR.get(), ConfigsHelper.getInstance().getLanguageCode(contextWR.get()));
        }
    }
}
