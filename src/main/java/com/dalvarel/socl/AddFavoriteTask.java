/*
 * Runs one user-database action off the UI thread. The constructor stores an action code from
 * Constants, a Bundle of arguments and a listener. doInBackground picks the SocDao or
 * TopListUpdater call by that code, and onPostExecute hands the integer outcome to the listener.
 * As with any AsyncTask, each object can be executed only once.
 */
package com.dalvarel.socl;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dalvarel.socl.ads.Constants;
import com.dalvarel.socl.ads.SocDao;
import com.dalvarel.socl.ads.TopListUpdater;

/**
 * Runs one of the Constants actions on the user database in the background and hands its result
 * to the listener on the UI thread: 0 on success, -1 on failure.
 */
public class AddFavoriteTask extends AsyncTask<Void, Void, Integer> {
    /**
     * Any value that is not one of the Constants codes makes doInBackground return -1 without
     * touching the database.
     */
    private int action;
    /**
     * The keys read depend on the action: idSoC, idBrand and nameSoC for the favourite and history
     * actions, and oneCheckDay for the top-list update.
     */
    private Bundle data;
    private Context context;

    public interface ResultListener {
        void onResult(int result);
    }

    private ResultListener resultListener;

    public AddFavoriteTask(int action, Bundle data, Context context, ResultListener resultListener) {
        super();
        this.action = action;
        this.data = data;
        this.context = context;
        this.resultListener = resultListener;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        switch (action) {
            case Constants.ADD_FAVORITE:
                // The SocDao result is passed straight through as the task's result.
                return SocDao.addToFavorites(data.getInt("idSoC"), data.getInt("idBrand"),
                        data.getString("nameSoC"), context);
            case Constants.DELETE_FAVORITE:
                return SocDao.removeFromFavorites(data.getInt("idSoC"), data.getInt("idBrand"), context);
            case Constants.ADD_HISTORY:
                // The return value of addToHistory is not used, so this case always reports 0.
                SocDao.addToHistory(data.getInt("idSoC"), data.getInt("idBrand"),
                        data.getString("nameSoC"), context);
                return 0;
            case Constants.DELETE_HISTORY:
                return SocDao.removeFromHistory(data.getInt("idSoC"), data.getInt("idBrand"), context);
            case Constants.UPDATE_TOP_LIST:
                TopListUpdater.updateTopList(data.getBoolean("oneCheckDay"), context);
                return 0;
            default:
                return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Runs on the UI thread after doInBackground, so the listener can touch views; a null
        // listener throws here.
        resultListener.onResult(result);
    }
}
