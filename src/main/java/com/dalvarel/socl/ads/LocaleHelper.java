/*
 * Reads the user's chosen language from the default shared preferences and writes it into the
 * context's resource configuration, so later resource lookups through that context use it.
 */
package com.dalvarel.socl.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.dalvarel.socl.R;

import java.util.Locale;

public final class LocaleHelper {
    public static void applyLocale(Context context) {
        // With readAgain set to false, defaults from user_settings are written only if they were
        // never applied before, so a stored choice is not overwritten and "locale" normally has a
        // value.
        PreferenceManager.setDefaultValues(context, R.xml.user_settings, false);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String lang = sharedPref.getString("locale", "auto");
        Configuration newConfig = new Configuration();
        switch (lang) {
            // "auto", which is also the fallback when the key is missing, keeps the device's
            // current default locale.
            case "auto":
                newConfig.locale = Locale.getDefault();
                context.getResources().updateConfiguration(newConfig, context.getResources().getDisplayMetrics());
                break;
            case "zh":
                // "zh" is mapped to the Simplified Chinese locale (language plus region) rather
                // than a bare language code.
                newConfig.locale = Locale.SIMPLIFIED_CHINESE;
                context.getResources().updateConfiguration(newConfig, context.getResources().getDisplayMetrics());
                break;
            default:
                // Any other value is treated as a bare language code, for example "fr" becomes new
                // Locale("fr") with no region.
                newConfig.locale = new Locale(lang);
                context.getResources().updateConfiguration(newConfig, context.getResources().getDisplayMetrics());
                break;
        }
    }
}
