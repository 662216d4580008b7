/*
 * Tests SplashActivity's first start without network. A clean start imports the bundled seed,
 * marks the database ready with its release and opens MainActivity. When a database file named
 * "socs" already exists with version 5, the import fails: the splash shows errInitDb with code -3,
 * finishes, and starts nothing.
 */
package com.dalvarel.socl;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.dalvarel.socl.ads.SettingsPrefs;
import com.dalvarel.socl.ads.SocDatabase;
import com.dalvarel.socl.model.IdNamePair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void offlineFirstStartImportsTheSeedAndOpensMain() {
        TestSupport.offline();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The start of MainActivity comes later than setup, so the test polls until it appears.
        TestSupport.waitFor(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);

        Intent started = TestSupport.nextStarted(splash);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(SettingsPrefs.isDbOk(splash));
        assertEquals(201808281, SettingsPrefs.getMainDbRelease(splash));
        // Brand 7 has exactly two series in the seed, and "A-Series" comes first.
        ArrayList<IdNamePair> series = SocDatabase.getSeries(7, splash, null);
        assertEquals("A-Series", series.get(0).name);
        assertEquals(2, series.size());
    }

    @Test
    public void importFailureShowsTheErrorWithItsCode() {
        TestSupport.offline();
        // Creates the database before the splash runs, so the import meets a version-5 file and
        // fails with -3.
        SQLiteDatabase broken = SQLiteDatabase.openOrCreateDatabase(
                TestSupport.app().getDatabasePath("socs"), null);
        broken.setVersion(5);
        broken.close();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(splash::isFinishing);

        assertEquals(splash.getString(R.string.errInitDb) + " -3", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.nextStarted(splash));
    }
}
