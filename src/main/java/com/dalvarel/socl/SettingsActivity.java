/*
 * Shows the preference screen inflated from user_settings, after crash reporting and the saved
 * locale are set up. The activity itself holds no state.
 */
package com.dalvarel.socl;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.crashlytics.android.Crashlytics;
import com.dalvarel.socl.ads.LocaleHelper;

import io.fabric.sdk.android.Fabric;

/**
 * Shows the user settings. MainActivity listens for their changes.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        LocaleHelper.applyLocale(this);
        addPreferencesFromResource(R.xml.user_settings);
    }
}
