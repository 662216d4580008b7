// Stand-in for Crashlytics (a crash-reporting service, not rebuilt here): logged exceptions go to
// the device log instead of a server.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", throwable);
    }
}
