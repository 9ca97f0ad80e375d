// Stand-in for MultiLanguages (com.hjq.language), not served by any registry: only the members this app calls, written from its callers.
package com.hjq.language;

import android.content.Context;

import java.util.Locale;

/** The app's language: nothing here picks one, so it is the language of the system. */
public class MultiLanguages {
    private static Locale appLanguage;

    /** Remembers the language of the screen's context and leaves the context as it is. */
    public static Context attach(Context context) {
        appLanguage = context.getResources().getConfiguration().getLocales().get(0);
        return context;
    }

    public static Locale getAppLanguage() {
        return appLanguage != null ? appLanguage : Locale.getDefault();
    }
}
