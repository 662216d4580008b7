/*
 * Builds its whole screen in code as one padded TextView holding the app name, the installed
 * version name and the share text. Crash reporting and the saved locale are set up before the text
 * is built.
 */
package com.dalvarel.socl;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.dalvarel.socl.ads.LocaleHelper;

import io.fabric.sdk.android.Fabric;

/**
 * Shows what the app is and its version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        LocaleHelper.applyLocale(this);
        // Starts empty so a failed lookup still yields text, with the app name followed by a lone
        // space.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // the version stays empty
        }
        TextView aboutText = new TextView(this);
        // setPadding takes pixels, so the 32 is not scaled for screen density.
        aboutText.setPadding(32, 32, 32, 32);
        aboutText.setText(getString(R.string.app_name) + " " + version + "\n\n" + getString(R.string.txtShareBody));
        setContentView(aboutText);
    }
}
