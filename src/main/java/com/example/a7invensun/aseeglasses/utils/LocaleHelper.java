/*
 * Builds a Locale from a language code and applies it both as the JVM default and to the
 * configuration of the given context's Resources.
 */
package com.example.a7invensun.aseeglasses.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * 切换应用界面语言（"zh" / "en"），作用于传入 context 的 Resources。
 */
public class LocaleHelper {

    public static void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        // This also changes Locale.getDefault(), which other code reads, for example the date
        // format in LogcatHelper's file name.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
