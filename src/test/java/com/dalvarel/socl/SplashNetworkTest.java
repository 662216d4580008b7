/*
 * Starts one MakerServer for the class and offers release 201902011 on it. Each test then runs
 * SplashActivity's first start with the network up. firstStart waits for the splash to finish and
 * builds the MainActivity it started. A64 exists only in the served release, so whether it appears
 * for brand 7 shows which data was imported.
 */
package com.dalvarel.socl;

import android.content.Intent;

import com.dalvarel.socl.ads.SettingsPrefs;
import com.dalvarel.socl.ads.SocDatabase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.MakerServer;

import static com.dalvarel.socl.TestSupport.app;
import static com.dalvarel.socl.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** With the network up (Robolectric's default), the first start asks the maker's server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashNetworkTest {
    private static MakerServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIn.start();
        StandIn.offer(server, 201902011);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static MainActivity firstStart() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        Intent next = TestSupport.nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private static long a64(MainActivity main) {
        // Counts brand 7's list entries named A64, using the database main already has open.
        return SocDatabase.getSocList(7, main, main.database).stream().filter(soc -> soc.name.equals("A64")).count();
    }

    @Test
    public void firstStartImportsNewerReleaseFromServer() throws Exception {
        // With a well-formed release at that path, the first start records 201902011 and A64
        // appears once.
        StandIn.copyBuilt(server, StandIn.RELEASE);
        MainActivity main = firstStart();
        assertEquals(201902011, SettingsPrefs.getMainDbRelease(app()));
        assertEquals(1, a64(main));
    }

    @Test
    public void releaseThatFailsToImportFallsBackToSeed() throws Exception {
        // The server is shared across this class, so hits are counted before the start. The
        // corrupt release is downloaded exactly once, and the start then falls back to the seed:
        // the release is 201808281 and there is no A64.
        StandIn.put(server, StandIn.RELEASE, "not a release".getBytes());
        long downloads = StandIn.hits(server, StandIn.RELEASE);
        MainActivity main = firstStart();
        assertEquals(downloads + 1, StandIn.hits(server, StandIn.RELEASE));
        assertEquals(201808281, SettingsPrefs.getMainDbRelease(app()));
        assertEquals(0, a64(main));
    }
}
