package com.zallalio.bakedrecipe.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Makes a language code such as "zh" or "en" the default locale and the locale of the context's
 * resources.
 */
public class LanguageManager {

    @SuppressWarnings("deprecation")
    public static void setLanguage(Context context, String language) {
        Locale locale = new Locale(language);
        // Process-wide: it also changes formatting and parsing everywhere that uses the default
        // locale.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        // Changes these Resources in place rather than making a new context.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
