package com.dalvarel.socl;

import android.support.design.widget.NavigationView;
import android.widget.ListView;

import com.dalvarel.socl.ads.SocDao;
import com.dalvarel.socl.model.TopSoc;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.MakerServer;

import static com.dalvarel.socl.TestSupport.app;
import static org.junit.Assert.assertEquals;

/** The top list update at MainActivity's first start, from the maker's server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TopListUpdateTest {
    /**
     * Started once for the class, so hits keeps counting across all of a test's starts.
     */
    private static MakerServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static MainActivity startWithList(int version, String name) throws Exception {
        // For (2, "A31") the served file is {"version": 2, "socs": [{"id": 4, "brand": 7, "name":
        // "A31"}]}.
        StandIn.put(server, StandIn.TOP, "{\"version\": " + version + ", \"socs\": [{\"id\": 4, \"brand\": 7, \"name\": \"" + name + "\"}]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.drain();
        return main;
    }

    private static String storedTop() {
        return SocDao.getTopSocs(app()).get(0).name;
    }

    @Test
    public void newerListReplacesTopAtMostOnceADayAndShows() throws Exception {
        TestSupport.importSeed();
        MainActivity main = startWithList(2, "A31");
        ((NavigationView) main.findViewById(R.id.navview)).getMenu().performIdentifierAction(R.id.action_top, 0);
        TestSupport.settle();
        ListView list = main.findViewById(R.id.LstSoCs);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("A31", ((TopSoc) list.getAdapter().getItem(0)).name);

        startWithList(3, "A10");
        // Still one request: the version 3 list is never fetched because the last check was
        // moments ago.
        assertEquals(1, StandIn.hits(server, StandIn.TOP));
        assertEquals("A31", storedTop());

        // Moves the last top list check a full 24 hours back, old enough for the next start to
        // fetch again; commit writes it before that start reads it.
        app().getSharedPreferences("socl", 0).edit()
                .putLong("last_check_top_list", System.currentTimeMillis() - 24 * 60 * 60 * 1000L).commit();
        startWithList(2, "A13");
        assertEquals(2, StandIn.hits(server, StandIn.TOP));
        assertEquals("A31", storedTop());
    }
}
