/*
 * Builds a context whose configuration carries a chosen locale and layout direction, with the
 * language read from or written to SessionVariables.
 */
package com.obtevan.reval.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * Wraps a context so that its resources resolve in the user's language. Only setLocale stores the
 * language; onAttach just applies the stored one (or the given default while none is stored).
 */
public class LocaleHelper {

    public static Context onAttach(Context context) {
        // getUserLanguage already falls back to "en".
        return updateResources(context, SessionVariables.getInstance(context).getUserLanguage());
    }

    public static Context onAttach(Context context, String defaultLanguage) {
        String language = SessionVariables.getInstance(context).getStringData(SessionVariables.KEY_USER_LANGUAGE);
        // getStringData returns "" rather than null for a missing key.
        return updateResources(context, language.isEmpty() ? defaultLanguage : language);
    }

    public static Context setLocale(Context context, String language) {
        SessionVariables.getInstance(context).putStringData(SessionVariables.KEY_USER_LANGUAGE, language);
        return updateResources(context, language);
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        // Also changes the process-wide default locale, which formatting code and
        // Locale.getDefault callers then see.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17 the result is a new context that the caller must use, for example in
            // attachBaseContext. Before that, the resources are updated in place and the same
            // context is returned.
            configuration.setLayoutDirection(locale);
            return context.createConfigurationContext(configuration);
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
