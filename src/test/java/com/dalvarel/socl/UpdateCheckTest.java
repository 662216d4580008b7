package com.dalvarel.socl;

import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.dalvarel.socl.ads.SettingsPrefs;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.MakerServer;

import static com.dalvarel.socl.TestSupport.app;
import static com.dalvarel.socl.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The update check against the maker's server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private static MakerServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void drawerCheckOffersNewerReleaseElseToastsNoUpdate() throws Exception {
        MainActivity main = TestSupport.startMain();
        // Online only after startMain, so the startup check was skipped and both requests counted
        // below come from the drawer.
        StandIn.online();
        NavigationView nav = main.findViewById(R.id.navview);
        // The server and its hit list outlive each test, so counts are taken as differences from
        // this value.
        long before = StandIn.hits(server, StandIn.UPDATE);

        StandIn.offer(server, 201902011);
        nav.getMenu().performIdentifierAction(R.id.action_check_updates, 0);
        // The answer dialog must be a different one from main.checkUpdatesDialog and must be
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != main.checkUpdatesDialog && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith(main.getString(R.string.diagUpdateAvailable)));

        StandIn.offer(server, 201808281);
        nav.getMenu().performIdentifierAction(R.id.action_check_updates, 0);
        waitFor(() -> main.getString(R.string.txtUpdateNoAvailable).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 2, StandIn.hits(server, StandIn.UPDATE));
    }

    @Test
    public void automaticCheckStaysQuietWithinTheHourAndWhileOff() throws Exception {
        StandIn.offer(server, 201902011);
        TestSupport.importSeed();
        long before = StandIn.hits(server, StandIn.UPDATE);

        // The last check was 50 minutes ago, inside the hour, so this start sends nothing.
        SettingsPrefs.setLastCheckTime(System.currentTimeMillis() - 50 * 60 * 1000L, app());
        Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.drain();
        // The time no longer holds the check back, so only allow_update_maindb false keeps the
        // second start quiet.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putLong("last_check_main_db", 0).putBoolean("allow_update_maindb", false).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.drain();

        assertEquals(before, StandIn.hits(server, StandIn.UPDATE));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
