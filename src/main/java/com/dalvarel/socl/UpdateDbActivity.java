/*
 * Screen that downloads the database release named by the url and release intent extras and
 * reports the outcome. onCreate starts one DownloadTask unless a saved state says one was already
 * running. The progress listener drives the bar and the percentage text. The result listener turns
 * the result code into a toast, then finishes with RESULT_OK. The updating flag, saved across
 * recreation, blocks Back while a download runs. The static resumed flag limits toasts and UI
 * updates to times when the screen is in the foreground.
 */
package com.dalvarel.socl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dalvarel.socl.ads.LocaleHelper;
import com.dalvarel.socl.ads.SettingsPrefs;
import com.dalvarel.socl.task.DownloadTask;

import io.fabric.sdk.android.Fabric;

import java.net.URL;

public class UpdateDbActivity extends AppCompatActivity {
    private Context context;
    private static boolean resumed = false;
    boolean updating;
    TextView statusText;
    ProgressBar progressBar;
    private final String logTag = UpdateDbActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Fabric.with(context, new Crashlytics());

        LocaleHelper.applyLocale(context);

        try {
            // Uses the activity's own manifest label as the title when it has one. If the
            // component is not found, the default title stays.
            int labelRes = getPackageManager().getActivityInfo(
                    getComponentName(), PackageManager.GET_META_DATA).labelRes;
            if (labelRes != 0)
                setTitle(labelRes);
        } catch (PackageManager.NameNotFoundException e1) {

        }

        setContentView(R.layout.activity_update_db);
        // The window is full width but only as tall as its content, and touches outside it do not
        // close it, so a running download is not dismissed by accident.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        setFinishOnTouchOutside(false);

        statusText = findViewById(R.id.textProgress);
        progressBar = findViewById(R.id.pbUpdateDb);
        progressBar.setMax(100);
        progressBar.getIndeterminateDrawable().setColorFilter( ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        progressBar.getProgressDrawable().setColorFilter( ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        // An activity recreated while an update was running must not start a second download.
        // Rotation does not recreate it: the manifest lets it handle orientation and screen size.
        updating = savedInstanceState != null && savedInstanceState.getBoolean("runningUpdate", false);
        Bundle extras = getIntent().getExtras();
        try {
            if(!updating) {
                // A missing url extra gives an empty string, and new URL then throws. A missing
                // extras bundle also throws here. Both cases land in the catch, which finishes at
                // once.
                URL url = new URL(extras.getString("url", ""));
                int release = extras.getInt("release", 0);
                // Release 0 means none was given, so the activity finishes without downloading.
                // Otherwise updating is set before the task starts, so Back is blocked from the
                // first moment.
                if(release != 0) {
                    updating = true;
                    new DownloadTask(url, release, context, new DownloadTask.ResultListener() {
                        @Override
                        public void onResult(Integer result) {
                            if (isActivityResumed()) {
                                // Codes 0 and 1 show the success and cancelled texts. Code -4
                                // resets the last check time to 0. Code -3 finishes the screen at
                                // once if the database is no longer valid. Any other code, for
                                // example -2, resets the check time and shows the error text
                                // followed by " -2".
                                switch (result) {
                                    case 0: {
                                        showToast(getString(R.string.txtUpdateOK));
                                        break;
                                    }
                                    case 1: {
                                        showToast(getString(R.string.txtUpdateCanceled));
                                        break;
                                    }
                                    case -4: {
                                        SettingsPrefs.setLastCheckTime(0L, context);
                                        showToast(getString(R.string.errDownloadDb));
                                        break;
                                    }
                                    case -3: {
                                        if(!SettingsPrefs.isDbOk(context)) {
                                            String message = getString(R.string.errUpdateDb) + " " + result.toString();
                                            if (isActivityResumed())
                                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                            finishWithResult();
                                        } else
                                            showToast(getString(R.string.errUpdateDb) + " " + result.toString());
                                        break;
                                    }
                                    default: {
                                        //error
                                        SettingsPrefs.setLastCheckTime(0L, context);
                                        showToast(getString(R.string.errUpdateDb) + " " + result.toString());
                                        break;
                                    }
                                }
                            }
                            // Runs for every code, even while paused, so Back is released and the
                            // screen always finishes once the result arrives.
                            updating = false;
                            finishWithResult();
                        }
                    }, new DownloadTask.ProgressListener() {
                        @Override
                        public void onProgress(Integer[] progress) {
                            if (progressBar != null && statusText != null && isActivityResumed()) {
                                // At 100 the title switches to the updating text and the bar turns
                                // indeterminate. Below that, for example at 37, the bar moves to
                                // 37 and the text reads "37%".
                                if (progress[0] == 100) {
                                    setTitle(R.string.txtUpdatingDb);
                                    progressBar.setIndeterminate(true);
                                }
                                else {
                                    String progressText = progress[0] + "%";
                                    progressBar.setProgress(progress[0]);
                                    statusText.setText(progressText);
                                }
                            }
                        }
                    }).execute();
                } else
                    finishWithResult();
            }
        } catch(Exception e) {
            // Any failure while reading the extras or starting the task closes the screen with
            // RESULT_OK, just as a finished download does.
            finishWithResult();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate under the same key. It is false again once the result callback has
        // run.
        outState.putBoolean("runningUpdate", updating);
        super.onSaveInstanceState(outState);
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
     * Toasts are dropped while the screen is not in the foreground.
     */
    public void showToast(String msg) {
        if(isActivityResumed())
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static boolean isActivityResumed() {
        return resumed;
    }

    /**
     * RESULT_OK is set on error paths as well, so the result code does not separate outcomes.
     */
    public void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a download runs. Once the result has arrived, or when no download
        // started, it behaves normally.
        if(!updating)
            super.onBackPressed();
    }
}
