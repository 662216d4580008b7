/*
 * Plays the device's part around the app. offline and startMain give each test a known network and
 * database. waitFor and settle pump the main looper, where AsyncTask results and posted callbacks
 * run, while background threads do their work. waitFor ends on a condition, and settle ends after
 * a fixed time.
 */
package com.dalvarel.socl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dalvarel.socl.ads.SocDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Helpers shared by the tests: the host's part of running the app under Robolectric. */
final class TestSupport {
    private TestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** No active network: update checks and downloads are skipped. */
    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Imports the bundled seed database, as SplashActivity's DbInitTask does. */
    static void importSeed() {
        // importData must return 0; 201808281 is also the release UpdateCheckTest offers when it
        // expects no update.
        assertEquals(0, SocDatabase.importData(true, 201808281, app()));
    }

    /** Runs the main looper until the condition holds; background tasks run on their own threads. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The looper is pumped before each check so callbacks posted since the last pass
            // count, and the deadline is tested after the condition, so a condition met on the
            // last pass still succeeds.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets background tasks that were started finish, without a condition to wait for. */
    static void settle() {
        // About 300 ms in ten 30 ms rounds plus a final pump; a task that takes longer is not
        // waited for.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Offline, seeded, MainActivity started and resumed. */
    static MainActivity startMain() {
        // Offline before MainActivity is built, so its startup checks fetch nothing, and seeded
        // first, so it has data to read.
        offline();
        importSeed();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** The next activity that the given one started, or null. */
    static Intent nextStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the
        // following one or null.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }
}
