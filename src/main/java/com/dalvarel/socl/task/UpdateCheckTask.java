/*
 * Checks in the background whether the server offers a newer main data release than the app holds,
 * and passes the result to the callback on the UI thread. The check is skipped unless updates are
 * allowed in preferences or the check is forced, and is also skipped when no network is available.
 * Unless forced, it is also skipped when less than an hour has passed since the last recorded
 * check. The default-constructed UpdateInfo is returned whenever no acceptable newer release is
 * found or anything fails.
 */
package com.dalvarel.socl.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.dalvarel.socl.R;
import com.dalvarel.socl.model.UpdateInfo;
import com.dalvarel.socl.ads.SocUtils;
import com.dalvarel.socl.ads.SettingsPrefs;

import java.net.URL;
import java.util.Calendar;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class UpdateCheckTask extends AsyncTask<Void, Void, UpdateInfo> {
    private final String tag = UpdateCheckTask.class.getSimpleName();

    private Context context;
    /**
     * When true, overrides both the preference switch and the one-hour limit, but not the network
     * check.
     */
    private Boolean force;

    public interface UpdateCallback {
        void onUpdateChecked(UpdateInfo updateInfo);
    }

    private UpdateCallback listener = null;

    @Override
    protected UpdateInfo doInBackground(Void... params) {
        return checkForUpdate();
    }

    @Override
    protected void onPostExecute(UpdateInfo updateInfo) {
        listener.onUpdateChecked(updateInfo);
    }

    public UpdateCheckTask(Context context, boolean force, UpdateCallback listener) {
        super();
        this.context = context;
        this.force = force;
        this.listener = listener;
    }

    private UpdateInfo checkForUpdate() {
        UpdateInfo updateInfo = new UpdateInfo();

        // With false, the defaults from user_settings are applied only if they have never been
        // applied before, so stored user choices are kept.
        PreferenceManager.setDefaultValues(context, R.xml.user_settings, false);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        Boolean enabled = sharedPref.getBoolean("allow_update_maindb", true);

        if(!(enabled || this.force == true)) return updateInfo;

        if(!SocUtils.isNetworkAvailable(context)) return updateInfo;

        // Check how much time passed since last check
        PreferenceManager.setDefaultValues(context, R.xml.user_settings, false);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        Long lastCheck = sharedPref.getLong("last_check_main_db", 0);
        Long delta = Calendar.getInstance().getTimeInMillis() - lastCheck;
        // Integer division truncates: 59 minutes gives 0 hours, so no check runs. A missing last
        // check time reads as 0, which makes the delta large enough to allow the check.
        Long hours = delta/(1000*60*60);
        Boolean validUpdatePeriod = (hours >= 1);

        // If not forced, and less than an hour has passed, don't check
        if(!(validUpdatePeriod || this.force == true)) return updateInfo;

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder().url("https://updates.example/json/db_socs.json").build();
        ResponseBody responseBody = null;
        try {
            Response response = client.newCall(request).execute();
            responseBody = response.body();

            if (responseBody == null) {
                return updateInfo;
            }

            // Take most recent main data release from json at server
            String json = responseBody.string();

            JSONObject jsonObject = new JSONObject(json);
            // Missing or mistyped JSON fields throw, and the catch block turns this into the
            // no-update result.
            int    serverRelease =     jsonObject.getInt("release");
            int    dbVersionCode =     jsonObject.getInt("version");
            URL    downloadURL   = new URL(jsonObject.getString("url"));
            int    fileSize      =     jsonObject.getInt("size");

            // Never offer a release older than the built-in one
            int    appDbRelease  = SettingsPrefs.getMainDbRelease(context);
            // Raises the stored release to at least 201808281, so a server release must be greater
            // than both values to be offered.
            appDbRelease = (201808281 > appDbRelease) ? 201808281 : appDbRelease;

            // Only database format version 5 is accepted
            if(dbVersionCode == 5 && appDbRelease<serverRelease) {
                updateInfo = new UpdateInfo(serverRelease, downloadURL, dbVersionCode, fileSize);
            }

            // Only reached after the JSON parses. A failed or empty response leaves the stored
            // time unchanged, so the next run checks again without waiting an hour.
            SettingsPrefs.setLastCheckTime(Calendar.getInstance().getTimeInMillis(), context);
        } catch (Exception e) {
            // reported as no update
        } finally {
            if (responseBody != null) {
                responseBody.close();
            }
        }

        return updateInfo;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
