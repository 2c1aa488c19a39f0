package com.zallalio.bakedrecipe.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * A context whose resources resolve in the given language; activities attach it as their base.
 */
public class LanguageContextWrapper extends ContextWrapper {

    public LanguageContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, String language) {
        // Copied so the base context's configuration is not changed; the default locale is left as
        // it is.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return new LanguageContextWrapper(context.createConfigurationContext(configuration));
    }
}
