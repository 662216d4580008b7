/*
 * Robolectric tests of MainActivity's navigation drawer. Each item is triggered through
 * TopSearchTest.drawer, and the Intent it starts is taken with TestSupport.nextStarted, then
 * checked or used to build the next activity. The tests cover the settings screen and the restart
 * after a locale change, the about text, share and link intents with a toast when nothing can open
 * them, hidden ads, how back and menu keys move between drawer and back stack, section titles and
 * checked items, and the brand spinner position across pause and resume.
 */
package com.dalvarel.socl;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvarel.socl.model.TopSoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DrawerActionsTest {

    /**
     * The web address the CPU app item falls back to when its market URI cannot be opened. It is
     * also the text expected in the toast.
     */
    private static final String CPU_WEB = "https://play.google.com/store/apps/details?id=com.example.cpul";

    /**
     * Returns null when the item starts no activity, for example when it only shows a toast.
     */
    private static Intent drawer(MainActivity main, int id) {
        TopSearchTest.drawer(main, id);
        return TestSupport.nextStarted(main);
    }

    @Test
    public void settingsShowPreferencesAndLocaleRestartsMain() {
        MainActivity main = TestSupport.startMain();
        Intent settings = drawer(main, R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        assertNotNull(activity.findPreference("locale"));
        assertNotNull(activity.findPreference("allow_comparator_2soc"));

        // The preference write alone, with no call into main, finishes main and starts a fresh
        // MainActivity. commit is synchronous, so this happens before the asserts run.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("locale", "zh").commit();
        assertTrue(main.isFinishing());
        Intent restart = TestSupport.nextStarted(main);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // The restarted activity applies "zh" to its configuration, so the title comes from the
        // translated resources.
        assertEquals("zh", restarted.getResources().getConfiguration().locale.getLanguage());
        assertEquals("SoC 列表", restarted.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        MainActivity main = TestSupport.startMain();
        Intent about = drawer(main, R.id.action_about);
        ViewGroup content = Robolectric.buildActivity(AboutActivity.class, about).setup().get()
                .findViewById(android.R.id.content);
        // The about screen's first content child is one TextView that starts with the app name
        // followed by " 1.0".
        String text = ((TextView) content.getChildAt(0)).getText().toString();
        assertTrue(text, text.startsWith(main.getString(R.string.app_name) + " 1.0"));
    }

    @Test
    public void shareAndLinksOpenOrToast() {
        MainActivity main = TestSupport.startMain();
        // Share wraps an ACTION_SEND carrying txtShareBody in a chooser. The social items and the
        // CPU app item each start ACTION_VIEW, and the CPU app item tries the market: URI first.
        Intent chooser = drawer(main, R.id.action_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(main.getString(R.string.txtShareBody), send.getStringExtra(Intent.EXTRA_TEXT));

        Intent facebook = drawer(main, R.id.action_facebook);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("https://facebook.example/samplesoft", facebook.getDataString());
        assertEquals("https://twitter.example/samplesoft", drawer(main, R.id.action_twitter).getDataString());
        assertEquals("market://details?id=com.example.cpul", drawer(main, R.id.action_cpu_app).getDataString());

        // From here on, Robolectric refuses starts that no activity resolves. The same items then
        // start nothing and show errOpenURL with the address on a second line.
        Shadows.shadowOf(TestSupport.app()).checkActivities(true);
        assertNull(drawer(main, R.id.action_twitter));
        assertEquals(main.getString(R.string.errOpenURL) + "\nhttps://twitter.example/samplesoft",
                ShadowToast.getTextOfLatestToast());
        // The CPU app item tries the market URI and then the web address. When neither resolves,
        // the toast names the web address.
        assertNull(drawer(main, R.id.action_cpu_app));
        assertEquals(main.getString(R.string.errOpenURL) + "\n" + CPU_WEB, ShadowToast.getTextOfLatestToast());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers a handler for the web address only, so the market URI still fails and the
        // fallback start goes through with CPU_WEB.
        Shadows.shadowOf(main.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(CPU_WEB)), browser);
        assertEquals(CPU_WEB, drawer(main, R.id.action_cpu_app).getDataString());
    }

    @Test
    public void adsHiddenAfterConsentAndBannerLoad() {
        MainActivity main = TestSupport.startMain();
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        View comparator = ComparatorTest.runComparator(Comparator2SoCActivity.class,
                new TopSoc(13, 4, "Snapdragon 410"), new TopSoc(3, 7, "A20"));
        assertEquals(View.GONE, comparator.getRootView().findViewById(R.id.adView).getVisibility());
    }

    /** The host draws no frames, so the drawer's slide is stepped here as drawing would. */
    private static void settleDrawer(DrawerLayout drawer) {
        // Forty steps of 25 ms give the drawer one second of simulated time, which is enough for
        // the open or close slide to finish.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    @Test
    public void backAndMenuKeys() {
        MainActivity main = TestSupport.startMain();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Opening the top list pushes one back-stack entry. This shows that back closes the drawer
        // before it pops anything.
        TopSearchTest.drawer(main, R.id.action_top);
        assertEquals(1, main.getFragmentManager().getBackStackEntryCount());

        // The menu key is consumed and opens the drawer. Back then closes the drawer and leaves
        // the back stack at 1.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        settleDrawer(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        settleDrawer(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(1, main.getFragmentManager().getBackStackEntryCount());

        // The menu key toggles the drawer, so a second press closes what the first opened.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        settleDrawer(drawer);
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        settleDrawer(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // With the drawer closed, the first back pops the fragment, and settle lets the
        // transaction finish. Only a back with an empty stack finishes the activity.
        main.onBackPressed();
        TestSupport.settle();
        assertEquals(0, main.getFragmentManager().getBackStackEntryCount());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void sectionTitlesAndCheckedDrawerItem() {
        MainActivity main = TestSupport.startMain();
        Menu menu = ((NavigationView) main.findViewById(R.id.navview)).getMenu();
        // Each row holds the drawer item, the expected title, the index of the menu item that
        // should be checked (-1 for none), and the visibility of the brand selector.
        int[][] sections = {
                {R.id.action_top, R.string.title_activity_topsoc, 1, View.GONE},
                {R.id.action_lastsoc, R.string.title_activity_lastsoc, 2, View.VISIBLE},
                {R.id.action_favorite, R.string.title_activity_favorite, 3, View.GONE},
                {R.id.action_history, R.string.title_activity_history, 4, View.GONE},
                {R.id.action_home, R.string.app_name, -1, View.VISIBLE}};
        for (int[] section : sections) {
            TopSearchTest.drawer(main, section[0]);
            assertEquals(main.getString(section[1]), main.getSupportActionBar().getTitle());
            // All five first menu items are checked, so exactly one item is marked for each
            // section, and none is marked for home.
            for (int i = 0; i < 5; i++) {
                assertEquals(main.getString(section[1]) + " " + i, i == section[2], menu.getItem(i).isChecked());
            }
            assertEquals(section[3], main.findViewById(R.id.brands_selector).getVisibility());
        }
    }

    @Test
    public void brandSpinnerOrderSurvivesResume() {
        // Offline with the seed imported, the spinner holds the seed's 18 brands, with ALLWINNER
        // first and QUALCOMM at position 11.
        TestSupport.offline();
        TestSupport.importSeed();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TestSupport.settle();
        Spinner brands = (Spinner) main.findViewById(R.id.sp_brands);
        assertEquals(18, brands.getCount());
        assertEquals(0, brands.getSelectedItemPosition());
        assertEquals("ALLWINNER", brands.getItemAtPosition(0));
        assertEquals("QUALCOMM", brands.getItemAtPosition(11));

        // Choosing position 11 sets brandId to 4. After pause and resume, both the selection and
        // brandId are kept rather than reset to position 0.
        brands.setSelection(11);
        TestSupport.settle();
        assertEquals(4, main.brandId);
        controller.pause().resume();
        TestSupport.settle();
        assertEquals(11, brands.getSelectedItemPosition());
        assertEquals(4, main.brandId);
    }
}
