// Stand-in for Google Analytics' Tracker (an analytics service, not rebuilt here): hits go nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    Tracker() {
    }

    public void send(Map<String, String> params) {
    }
}
