/*
 * main hands the nested Host class to JUnit, whose Robolectric runner supplies the Android
 * environment the app needs. It then prints each failure's trace and exits with 0 only when the
 * run succeeded. Host serves the built www folder itself rather than a temporary copy like the one
 * StandIn.start makes. It follows the chain of started intents and reads MainActivity's views for
 * printing.
 */
package com.dalvarel.socl;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvarel.socl.ads.SettingsPrefs;

import org.conscrypt.Conscrypt;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.nio.file.Path;

import stubs.server.MakerServer;

/**
 * Starts the app as its host would, with the maker's server stand-in serving the folder that the
 * build assembles (target/server/www): SplashActivity as the launcher starts it, then each activity
 * that it starts, until MainActivity shows; prints the title and the list's rows. Not a test: the
 * README says how to run it.
 */
public final class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static final class Host {
        @Test
        public void launch() throws Exception {
            String dir = System.getProperty("server.dir");
            MakerServer server = new MakerServer(Path.of(dir, "www"), MakerServer.tls(dir + "/server.p12",
                    System.getProperty("server.storepass"), Conscrypt.newProvider()));
            try {
                Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                Activity activity = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
                // Each pass waits for the current activity to start another, up to
                // TestSupport.waitFor's 20-second limit, so a chain that never reaches
                // MainActivity fails there.
                while (!(activity instanceof MainActivity)) {
                    // A final copy for the lambda, since activity is reassigned on every pass.
                    Activity current = activity;
                    TestSupport.waitFor(() -> Shadows.shadowOf(current).peekNextStartedActivity() != null);
                    // The peek above leaves the intent queued; this call takes it, so the next
                    // pass sees only later starts.
                    Intent next = TestSupport.nextStarted(activity);
                    System.out.println("Started " + next.getComponent().getShortClassName());
                    // asSubclass throws if the started component is not an Activity.
                    activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().get();
                }
                TestSupport.settle();
                MainActivity main = (MainActivity) activity;
                System.out.println("Title: " + main.getSupportActionBar().getTitle());
                System.out.println("Database release: " + SettingsPrefs.getMainDbRelease(main));
                System.out.println(((TextView) main.findViewById(R.id.textNavigation)).getText());
                ListView list = main.findViewById(R.id.LstSeries);
                // getView with no recycled view builds every row the adapter holds, not only the
                // rows laid out on screen.
                for (int i = 0; i < list.getCount(); i++) {
                    System.out.println("  " + ((TextView) list.getAdapter().getView(i, null, list)
                            .findViewById(R.id.text1)).getText());
                }
            } finally {
                // Stops the server even when an assertion fails; the failure still reaches main
                // through the JUnit result.
                server.stop();
            }
        }
    }
}
