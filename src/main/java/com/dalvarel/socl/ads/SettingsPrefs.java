/*
 * Static accessors over the default shared preferences that track the state of the main database:
 * when it was last checked, which release is stored and whether it is usable. Each call first
 * loads the user_settings defaults (only on first use) and then reads or writes one key.
 */
package com.dalvarel.socl.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalvarel.socl.R;

public final class SettingsPrefs {
    /**
     * The Long is unboxed for putLong, so a null time throws a NullPointerException. apply()
     * queues the write asynchronously and reports no failure.
     */
    public static void setLastCheckTime(Long time, Context context) {
        PreferenceManager.setDefaultValues(context, R.xml.user_settings, false);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("last_check_main_db", time);
        editor.apply();
    }

    public static int getMainDbRelease(Context context) {
        PreferenceManager.setDefaultValues(context, R.xml.user_settings, false);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no release has been recorded yet.
        return settings.getInt("release_main_db", 0);
    }

    public static boolean isDbOk(Context context) {
        PreferenceManager.setDefaultValues(context, R.xml.user_settings, false);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns false until setDbOk(true) has been stored, so a fresh install reports the
        // database as not ready.
        return settings.getBoolean("db_ok", false);
    }

    public static void setDbOk(boolean flag, Context context) {
        PreferenceManager.setDefaultValues(context, R.xml.user_settings, false);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("db_ok", flag);
        editor.apply();
    }
}
