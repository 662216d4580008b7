/*
 * Downloads a JSON list of top SoCs and, when its version is newer than the stored one, replaces
 * the local list through SocDao.setTopSocs. Settings come from the default preferences. The last
 * check time and list version live in the private "socl" preferences, written through one editor
 * that is applied in the finally block. The method is synchronized, so two calls to it run one
 * after the other instead of mixing their reads and writes of this state.
 */
package com.dalvarel.socl.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalvarel.socl.R;
import com.dalvarel.socl.model.TopSoc;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TopListUpdater
{
    // Updates the top SoC list from the server

    public static synchronized void updateTopList(Boolean checkOncePerDay, Context context)
    {
        // Runs only when enabled in the settings and a network connection is available;
        // when requested, the list is checked no more than once per day

        PreferenceManager.setDefaultValues(context, R.xml.user_settings, false);
        SharedPreferences sharedPrefsDef   = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean isListUpdateOn             = sharedPrefsDef.getBoolean("allow_update_toplist", true);

        if(isListUpdateOn)
        {
            if(SocUtils.isNetworkAvailable(context))
            {
                SharedPreferences sharedPrefs   = context.getSharedPreferences("socl", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPrefs.edit();

                if(checkOncePerDay)
                {
                    Calendar currentDate = Calendar.getInstance();
                    Calendar thatDate    = Calendar.getInstance();

                    // A missing value reads as 0, the start of 1970, so the first check never
                    // counts as the same day.
                    long timeInMillis = sharedPrefs.getLong("last_check_top_list", 0);
                    thatDate.setTimeInMillis(timeInMillis);

                    // Comparing year and day of year means a check late on one day and another
                    // just after midnight both go ahead.
                    Boolean isSameDay = currentDate.get(Calendar.YEAR) == thatDate.get(Calendar.YEAR) &&
                                        currentDate.get(Calendar.DAY_OF_YEAR) == thatDate.get(Calendar.DAY_OF_YEAR);
                    if (isSameDay)
                        return;
                }

                ArrayList<TopSoc> topSocs = new ArrayList<TopSoc>();

                OkHttpClient okHttpClient = new OkHttpClient();
                Request request = new Request.Builder().url("http://www.appmaker.example/json/top_socs.json").build();

                ResponseBody response = null;

                try
                {
                    // execute() performs the request synchronously, blocking the calling thread
                    // until the response arrives.
                    response = okHttpClient.newCall(request).execute().body();

                    if (response != null)
                    {
                        String json = response.string();
                        JSONObject obj = new JSONObject(json);

                        int newVersion  = obj.getInt("version");
                        int curVersion = sharedPrefs.getInt("version_toplist", 0);

                        // For example, with 3 stored, a server version of 4 replaces the list,
                        // while 3 or lower only records the check time.
                        if (newVersion > curVersion)
                        {
                            JSONArray jsonArray = obj.getJSONArray("socs");

                            if (jsonArray != null)
                            {
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // A missing id, brand or name throws and abandons the whole
                                    // update before setTopSocs is called, so nothing is stored and
                                    // the next call tries again.
                                    topSocs.add(new TopSoc(
                                            jsonObject.getInt("id"),
                                            jsonObject.getInt("brand"),
                                            jsonObject.getString("name")
                                    ));
                                }

                                // The version and check time are saved only when setTopSocs
                                // returns 0, so a failed store is retried on the next call.
                                if (SocDao.setTopSocs(topSocs, context) == 0)
                                {
                                    editor.putInt("version_toplist", newVersion);
                                    editor.putLong("last_check_top_list", GregorianCalendar.getInstance().getTimeInMillis());
                                }
                            }
                        }

                        else
                            {
                                editor.putLong("last_check_top_list", GregorianCalendar.getInstance().getTimeInMillis());
                            }
                    }

                }
                catch (Exception e)
                {
                    // the list is checked again next time
                }
                finally
                {
                    if (response != null)
                    {
                        response.close();
                    }

                    // apply() writes whatever was put above asynchronously; after a failure
                    // nothing was put, so the old values stay.
                    editor.apply();
                }
            }
        }
    }
}
