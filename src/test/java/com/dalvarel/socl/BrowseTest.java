/*
 * Robolectric tests that drive MainActivity through the browse flow on the seeded data: the series
 * and SoC lists, the SoC details screen, the SoC menu actions and the recent-SoCs list. The static
 * helpers settle pending work, read whichever fragment sits in fragment_container, pull row names
 * or spec values out of list adapters, and click rows by position. Each test is therefore a chain
 * of taps and assertions whose expected values depend on the seed data and on the brand spinner's
 * order.
 */
package com.dalvarel.socl;

import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvarel.socl.CustomViews.SummarySpecProgressBar;
import com.dalvarel.socl.ads.SocDao;
import com.dalvarel.socl.fragment.LastSoCsListFragment;
import com.dalvarel.socl.fragment.SoCInfoFragment;
import com.dalvarel.socl.fragment.SoCListFragment;
import com.dalvarel.socl.model.IdNamePair;
import com.dalvarel.socl.model.SoCSpec;
import com.dalvarel.socl.model.TopSoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    static Fragment shown(MainActivity main) {
        // Calls TestSupport.settle before looking, then returns whatever fragment occupies
        // fragment_container; every other helper reaches the screen through this one.
        TestSupport.settle();
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static ListView list(MainActivity main, int id) {
        // The cast is unchecked, so the id must name a ListView inside the shown fragment's view,
        // or this throws.
        return (ListView) shown(main).getView().findViewById(id);
    }

    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items must be TopSoc or IdNamePair; any other type makes the cast throw
            // ClassCastException.
            names.add(item instanceof TopSoc ? ((TopSoc) item).name : ((IdNamePair) item).name);
        }
        return names;
    }

    static List<String> values(ListView specs) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < specs.getAdapter().getCount(); i++) {
            // Every adapter item is cast to SoCSpec, including summary and notice rows, and only
            // the value field is collected.
            values.add(((SoCSpec) specs.getAdapter().getItem(i)).value);
        }
        return values;
    }

    static void tap(ListView list, int position) {
        // Builds a fresh row view for the click instead of using an attached child, so the
        // position does not need to be on screen; the id argument is 0.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    static void brand(MainActivity main, int position) {
        ((Spinner) main.findViewById(R.id.sp_brands)).setSelection(position);
        TestSupport.settle();
    }

    static SoCInfoFragment open(MainActivity main, int series, int soc) {
        // Taps a series, then a SoC in the list that replaces it; the final cast fails if the
        // second tap did not open SoCInfoFragment.
        tap(list(main, R.id.LstSeries), series);
        tap(list(main, R.id.LstSoCs), soc);
        return (SoCInfoFragment) shown(main);
    }

    @Test
    public void seriesThenSocsInTheListingsOrder() {
        MainActivity main = TestSupport.startMain();
        // Position 0 of the brand spinner is the default brand, whose seeded series these are.
        assertEquals(Arrays.asList("A-Series", "H-Series"), rows(list(main, R.id.LstSeries)));
        tap(list(main, R.id.LstSeries), 0);
        assertTrue(shown(main) instanceof SoCListFragment);
        assertEquals(Arrays.asList("A10", "A13", "A20", "A31"), rows(list(main, R.id.LstSoCs)));

        // commit, not apply, so the new order is stored before the list is rebuilt; going back and
        // reopening the series then shows the names reversed.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString("listings_order", "descending_name").commit();
        main.onBackPressed();
        tap(list(main, R.id.LstSeries), 0);
        assertEquals(Arrays.asList("A31", "A20", "A13", "A10"), rows(list(main, R.id.LstSoCs)));
    }

    @Test
    public void socDetailsShowVariantsSummaryAndUnreleasedNotice() {
        MainActivity main = TestSupport.startMain();
        brand(main, 11);
        // Second series, first SoC of brand 11.
        SoCInfoFragment info = open(main, 1, 0);
        View view = info.getView();
        assertEquals("Snapdragon 410", ((TextView) view.findViewById(R.id.nameSoCText)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_variants).getVisibility());
        Adapter variants = ((Spinner) view.findViewById(R.id.sp_variants)).getAdapter();
        // Two variants make the variants layout visible, and item 0 is the variant selected at
        // first.
        assertEquals(2, variants.getCount());
        assertEquals("MSM8916", variants.getItem(0));
        assertEquals("APQ8016", variants.getItem(1));
        ListView specs = (ListView) view.findViewById(R.id.LstSpecs);
        // The summary row, type 3, comes first, and its bars show the selected variant's numbers.
        assertEquals(3, ((SoCSpec) specs.getAdapter().getItem(0)).type);
        View summary = specs.getAdapter().getView(0, null, specs);
        assertEquals("1.2 GHz", ((SummarySpecProgressBar) summary.findViewById(R.id.sspb_clk)).getSpecTextValue());
        assertEquals("ARMv8-A 64 bits",
                ((SummarySpecProgressBar) summary.findViewById(R.id.sspb_datawidth)).getSpecTextValue());
        assertTrue(values(specs).contains("Up to 1.2 GHz"));
        // The note belongs only to the second variant, so it is absent until that variant is
        // selected.
        assertFalse(values(specs).contains("Version without the cellular modem"));
        ((Spinner) view.findViewById(R.id.sp_variants)).setSelection(1);
        TestSupport.settle();
        // Fetched again after the switch, since selecting a variant rebuilds the spec rows.
        specs = (ListView) view.findViewById(R.id.LstSpecs);
        assertTrue(values(specs).contains("Version without the cellular modem"));

        brand(main, 12);
        info = open(main, 0, 3);
        specs = (ListView) info.getView().findViewById(R.id.LstSpecs);
        // An unreleased SoC shows the type 4 notice first, and with a single variant the variants
        // layout is hidden.
        assertEquals(4, ((SoCSpec) specs.getAdapter().getItem(0)).type);
        assertEquals(View.GONE, info.getView().findViewById(R.id.layout_variants).getVisibility());
    }

    @Test
    public void socMenuSharesFavouritesReportsCopiesAndCompares() {
        MainActivity main = TestSupport.startMain();
        // Third SoC of the first series of the default brand, which is A20 with id 3.
        open(main, 0, 2);
        ShadowActivity activity = Shadows.shadowOf(main);

        activity.clickMenuItem(R.id.action_share_name);
        // Sharing starts a chooser; the name travels as EXTRA_TEXT in the wrapped intent.
        Intent chooser = TestSupport.nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("A20", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT));

        activity.clickMenuItem(R.id.action_add_favorite);
        // The favourite is added in the background, so the test waits for the toast instead of
        // asserting at once.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("A20 "));
        assertEquals("A20 " + main.getString(R.string.txtFavoriteAddOk), ShadowToast.getTextOfLatestToast());
        // Read back from the database to prove the row was stored with A20's id and name.
        TopSoc favourite = SocDao.getFavoriteSocs(main).get(0);
        assertEquals(3, favourite.id);
        assertEquals("A20", favourite.name);

        activity.clickMenuItem(R.id.action_report_error_soc);
        assertEquals(Uri.parse("http://www.devsite.example/report-error-soc"), TestSupport.nextStarted(main).getData());
        // With activity checking on, nothing resolves the intent, so the same action shows the
        // errOpenURL toast instead; checking is switched off again so later starts are only
        // recorded.
        Shadows.shadowOf(TestSupport.app()).checkActivities(true);
        activity.clickMenuItem(R.id.action_report_error_soc);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.errOpenURL)));
        Shadows.shadowOf(TestSupport.app()).checkActivities(false);

        activity.clickMenuItem(R.id.action_copy_name);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the bare name into the primary clip.
        assertEquals("A20", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.clickMenuItem(R.id.action_add_comparator);
        // Adding to the comparator stores the SoC by id in MainActivity's compareList.
        assertEquals(1, main.compareList.size());
        assertEquals(3, main.compareList.get(0).id);
    }

    @Test
    public void lastSocsFollowTheBrandSpinner() {
        MainActivity main = TestSupport.startMain();
        NavigationView nav = main.findViewById(R.id.navview);
        // Opens the recent-SoCs list through the drawer menu rather than a list tap.
        nav.getMenu().performIdentifierAction(R.id.action_lastsoc, 0);
        assertTrue(shown(main) instanceof LastSoCsListFragment);
        assertEquals(Arrays.asList("H6", "H3", "A31", "A20", "A13", "A10"), rows(list(main, R.id.LstSoCs)));
        brand(main, 12);
        // Changing the brand keeps the same fragment in place but reloads its rows for the new
        // brand.
        assertTrue(shown(main) instanceof LastSoCsListFragment);
        assertEquals(Arrays.asList("RK3399Pro", "RK3399", "RK3288", "RK3188"), rows(list(main, R.id.LstSoCs)));
    }
}
