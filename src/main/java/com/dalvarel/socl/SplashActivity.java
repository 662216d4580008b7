/*
 * Startup screen that makes sure the local database is ready before MainActivity opens. onCreate
 * sets up preferences, locale and ads, then takes one of three paths. With no valid database and a
 * network, it checks for an update and downloads it, falling back to the local import. With no
 * valid database, or with an older release, it runs the local import. Otherwise it opens
 * MainActivity at once. The import runs in DbInitTask, and each path ends by finishing this
 * activity. The static resumed flag gates UI changes made from the task callbacks.
 */
package com.dalvarel.socl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.dalvarel.socl.ads.LocaleHelper;
import com.dalvarel.socl.ads.SettingsPrefs;
import com.dalvarel.socl.ads.SocDatabase;
import com.dalvarel.socl.ads.SocUtils;
import com.dalvarel.socl.model.UpdateInfo;
import com.dalvarel.socl.task.DownloadTask;
import com.dalvarel.socl.task.UpdateCheckTask;

import io.fabric.sdk.android.Fabric;

import net.sqlcipher.database.SQLiteDatabase;

public class SplashActivity extends AppCompatActivity {
    private Context context;
    private static boolean resumed = false;
    TextView statusText;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate. It only touches preferences and shows a toast on first
        // launch.
        OnAppLoadedMessage();
        super.onCreate(savedInstanceState);
        context = this;
        Fabric.with(context, new Crashlytics());

        // With false as the last argument, the XML defaults are applied only if they have not been
        // applied before.
        PreferenceManager.setDefaultValues(context, R.xml.user_settings,
                false);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The locale key is written as auto only when it is missing, so a stored choice is never
        // overwritten.
        if(!preferences.contains("locale")) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("locale", "auto");
            editor.apply();
        }
        LocaleHelper.applyLocale(context);

        setContentView(R.layout.activity_splash);

        // Mobile Ads SDK initialization
        MobileAds.initialize(this,
                "DeletedByAllInOne");

        statusText = findViewById(R.id.textSplash);
        progressBar = findViewById(R.id.pbSplash);
        progressBar.setMax(100);
        // Both drawables are tinted because the bar switches between indeterminate and determinate
        // modes during a download.
        progressBar.getIndeterminateDrawable().setColorFilter( ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
        progressBar.getProgressDrawable().setColorFilter( ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
        progressBar.setIndeterminate(true);

        // With no valid database and a network available, an update check decides between
        // downloading a release and the local import in startDbInit.
        if(!SettingsPrefs.isDbOk(context) && SocUtils.isNetworkAvailable(context)) {
            // SQLCipher's native libraries must be loaded before database work; the two branches
            // that reach the database load them first.
            SQLiteDatabase.loadLibs(this);
            statusText.setText(R.string.diagCheckingUpdates);
            new UpdateCheckTask(context, true, new UpdateCheckTask.UpdateCallback() {
                @Override
                public void onUpdateChecked(UpdateInfo info) {
                    // A positive updateCount downloads the release at info.url. Zero or less goes
                    // straight to the local import.
                    if (info.updateCount > 0) {
                        if(isActivityResumed()) {
                            statusText.setText(R.string.txtDownloadingDb);
                            progressBar.setIndeterminate(false);
                        }
                        new DownloadTask(info.url, info.release, context, new DownloadTask.ResultListener() {
                            @Override
                            public void onResult(Integer result) {
                                // Result 0 opens MainActivity directly. Any other value puts the
                                // bar back in indeterminate mode and falls back to the local
                                // import.
                                if(result == 0) {
                                    Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                                    startActivity(mainIntent);
                                    finish(); // Kill activity from stack
                                }
                                else {
                                    if(isActivityResumed())
                                        progressBar.setIndeterminate(true);
                                    startDbInit();
                                }
                            }
                        }, new DownloadTask.ProgressListener() {
                            @Override
                            public void onProgress(Integer[] progress) {
                                if (progressBar != null && statusText != null && isActivityResumed()) {
                                    // At 100 the bar turns indeterminate and the text shows the
                                    // initialising message, because the remaining step has no
                                    // percentage. A smaller value such as 42 moves the bar to 42
                                    // out of its maximum of 100.
                                    if(progress[0] == 100) {
                                        progressBar.setIndeterminate(true);
                                        statusText.setText(getString(R.string.txtInitDb));
                                    }
                                    else
                                        progressBar.setProgress(progress[0]);
                                }
                            }
                        }).execute();
                    } else {
                        startDbInit();
                    }
                }
            }).execute();
        }
        else if(!SettingsPrefs.isDbOk(context) || SettingsPrefs.getMainDbRelease(context) < 201808281) {
            SQLiteDatabase.loadLibs(this);
            startDbInit();
        }
        else {
            // A valid database at release 201808281 or later needs no work.
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        }
    }

    private void startDbInit() {
        if(statusText != null) {
            // A release between 1 and 201808280, for example 100, shows the updating message. A
            // release of 0 or less, or a current one, shows the initialising message.
            if(SettingsPrefs.getMainDbRelease(context) < 201808281 && SettingsPrefs.getMainDbRelease(context) > 0)
                statusText.setText(context.getText(R.string.txtUpdatingDb));
            else
                statusText.setText(context.getText(R.string.txtInitDb));
        }
        new DbInitTask(context).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * Static, so every instance of this activity shares it. The task callbacks use it to skip UI
     * work while the screen is not in the foreground.
     */
    public static boolean isActivityResumed() {
        return resumed;
    }

    /**
     * Async db initialization.
     */
    private final class DbInitTask extends AsyncTask {
        private Context appContext;
        private long startedAt = 0;
        /**
         * Release number passed to importData. onCreate and startDbInit compare against the same
         * value.
         */
        private int release = 201808281;

        DbInitTask(Context context) {
            appContext = context;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the main thread. The integer from importData is passed to onPostExecute.
            return SocDatabase.importData(true, release, appContext);
        }

        @Override
        protected void onPostExecute(Object result) {
            Integer num = (Integer) result;

            // Code 0 opens MainActivity. Any other code is appended to the error text in a toast,
            // so code 2 shows the message followed by " 2". The activity finishes either way.
            if (num == 0) {
                Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(mainIntent);
            }
            else {
                String message = SplashActivity.this.getString(R.string.errInitDb) + " " + num.toString();
                if(isActivityResumed())
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
            SplashActivity.this.finish(); // Kill activity from stack
        }
    }

    private void OnAppLoadedMessage() {
        // The Lib flag in the UI preferences defaults to true, so the toast shows only on first
        // launch. commit writes false synchronously before the toast appears.
        boolean firsttime = getSharedPreferences("UI", 0).getBoolean("Lib", true);
        if (firsttime) {
            getSharedPreferences("UI", 0).edit().putBoolean("Lib", false).commit();
            byte[] b = Base64.decode("4o+qIFRyeVJvb20g4o+p",Base64.DEFAULT);
            Toast.makeText(this,new String(b),Toast.LENGTH_LONG).show();
        }

    }
}
