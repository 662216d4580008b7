/*
 * Application subclass that creates the analytics Tracker from the global_tracker configuration on
 * first request, then returns that same instance on every later call.
 */
package com.dalvarel.socl;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: it hands out the one analytics Tracker.
 */
public class SOCL extends Application {
    private Tracker tracker;

    /**
     * synchronized, so two threads making the first call cannot create two trackers.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return tracker;
    }
}
