/*
 * Robolectric tests for the comparison flow. They cover building the compare list from the top
 * list, choosing between the two-SoC and the general comparator, restoring the list after saved
 * state is parcelled, the ten-entry limit, and the output of both comparator screens. mainWithTop
 * and openComparator drive MainActivity through its drawer, rows, toolbar and buttons.
 * runComparator starts either comparator directly with an intent and waits for its adapter, and
 * keys and value1 read groups and children back out of that adapter.
 */
package com.dalvarel.socl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvarel.socl.model.ComparatorGroup;
import com.dalvarel.socl.model.TopSoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ComparatorTest {

    private static MainActivity mainWithTop(int... rows) {
        MainActivity main = TestSupport.startMain();
        // Opens the top list from the drawer before any row is used.
        TopSearchTest.drawer(main, R.id.action_top);
        for (int row : rows) {
            // Clicks each listed row's compare button in the order given, so passing a row twice
            // tests duplicates; getChildAt only reaches rows that are laid out.
            TopSearchTest.list(main).getChildAt(row).findViewById(R.id.btCompare).performClick();
        }
        return main;
    }

    private static void openComparator(MainActivity main) {
        ((Toolbar) main.findViewById(R.id.appbar)).getMenu().findItem(R.id.action_compare_icon).getActionView()
                .performClick();
        TestSupport.settle();
    }

    private static Intent compare(MainActivity main) {
        main.findViewById(R.id.btnCompareList).performClick();
        // Returns the next started intent, or null when nothing was started, as the all-unchecked
        // case relies on.
        return TestSupport.nextStarted(main);
    }

    private static String badge(MainActivity main) {
        return ((TextView) main.findViewById(R.id.compare_badge)).getText().toString();
    }

    @Test
    public void listCheckDeleteClearAndStartComparators() {
        // Rows 5, 0 and 2 of the top list; the comparator lists them as Snapdragon 410, A20 and
        // RK3288, the order in which they were added.
        MainActivity main = mainWithTop(5, 0, 2);
        assertEquals("3", badge(main));
        openComparator(main);
        assertEquals(main.getString(R.string.title_activity_compare), main.getSupportActionBar().getTitle());
        ListView list = TopSearchTest.list(main);
        assertEquals(Arrays.asList("Snapdragon 410", "A20", "RK3288"), TopSearchTest.rows(list));

        // With all three checked, all three go to ComparatorActivity in the socsCompare extra.
        Intent three = compare(main);
        assertEquals(ComparatorActivity.class.getName(), three.getComponent().getClassName());
        assertEquals(3, three.getParcelableArrayListExtra("socsCompare").size());

        // Unchecking the third row leaves two SoCs, so the two-SoC comparator is chosen and
        // receives them in list order.
        list.getChildAt(2).findViewById(R.id.checkBox).performClick();
        Intent two = compare(main);
        assertEquals(Comparator2SoCActivity.class.getName(), two.getComponent().getClassName());
        ArrayList<TopSoc> socs = two.getParcelableArrayListExtra("socsCompare");
        assertEquals("Snapdragon 410", socs.get(0).name);
        assertEquals("A20", socs.get(1).name);

        // With allow_comparator_2soc off, two checked SoCs go to ComparatorActivity as well.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("allow_comparator_2soc", false).commit();
        assertEquals(ComparatorActivity.class.getName(), compare(main).getComponent().getClassName());

        // With every box unchecked, pressing compare starts nothing.
        list.getChildAt(0).findViewById(R.id.checkBox).performClick();
        list.getChildAt(1).findViewById(R.id.checkBox).performClick();
        compare(main);
        assertNull(TestSupport.nextStarted(main));

        // Deleting the second row must update compareCount, the badge and the list together.
        list.getChildAt(1).findViewById(R.id.btDelete).performClick();
        TestSupport.settle();
        assertEquals(2, main.compareCount);
        assertEquals("2", badge(main));
        assertEquals(Arrays.asList("Snapdragon 410", "RK3288"), TopSearchTest.rows(list));

        // Clearing empties the list, hides the badge and removes the comparator fragment.
        main.findViewById(R.id.btnComparatorClearList).performClick();
        TestSupport.settle();
        assertEquals(0, main.compareList.size());
        assertEquals(View.GONE, main.findViewById(R.id.compare_badge).getVisibility());
        assertNull(main.getFragmentManager().findFragmentByTag("ListSoCComparatorFragment"));
    }

    @Test
    public void comparatorListRestoredAfterTheProcessStoppedDeletesItsEntries() {
        MainActivity main = mainWithTop(5, 0);
        openComparator(main);
        Bundle state = new Bundle();
        // Writes the saved state through a real Parcel and reads it back, so everything saved must
        // survive parcelling, as it must when the process is stopped.
        main.onSaveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // A new activity instance is built from the bundle alone, with no link to the first one.
        MainActivity restored = Robolectric.buildActivity(MainActivity.class)
                .setup(parcel.readBundle(MainActivity.class.getClassLoader())).get();
        TestSupport.settle();
        ListView list = TopSearchTest.list(restored);
        // Delete must still work on restored entries, and removing the last entry removes the
        // fragment.
        list.getChildAt(0).findViewById(R.id.btDelete).performClick();
        TestSupport.settle();
        assertEquals(1, restored.compareCount);
        assertEquals(Arrays.asList("A20"), TopSearchTest.rows(list));
        list.getChildAt(0).findViewById(R.id.btDelete).performClick();
        TestSupport.settle();
        assertNull(restored.getFragmentManager().findFragmentByTag("ListSoCComparatorFragment"));
    }

    @Test
    public void addToCompareKeepsTenWithoutDuplicates() {
        // Row 0 twice: the duplicate is not added, so the count stays 1 and the toast reports the
        // first add.
        MainActivity main = mainWithTop(0, 0);
        assertEquals(1, main.compareCount);
        assertEquals(main.getString(R.string.txtComparatorAddSelected), ShadowToast.getTextOfLatestToast());
        // Same id as A20 but another brand; the limit makes the final count ten either way.
        main.addToCompare(new TopSoc(3, 4, "same id, other brand"));
        for (int i = 100; i < 120; i++) {
            main.addToCompare(new TopSoc(i, 7, "S" + i));
        }
        assertEquals(10, main.compareCount);
        assertEquals(10, main.compareList.size());
        assertEquals("10", badge(main));
        // The add that hits the limit leaves txtComparatorFull as the latest toast.
        assertEquals(main.getString(R.string.txtComparatorFull), ShadowToast.getTextOfLatestToast());
    }

    static ExpandableListView runComparator(Class<? extends android.app.Activity> type, TopSoc... socs) {
        // Runs offline against the imported seed, so both comparators read the seeded database.
        TestSupport.offline();
        TestSupport.importSeed();
        Intent intent = new Intent(TestSupport.app(), type)
                .putParcelableArrayListExtra("socsCompare", new ArrayList<>(Arrays.asList(socs)));
        android.app.Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ExpandableListView specs = (ExpandableListView) activity.findViewById(R.id.lsExp);
        // The adapter is set only when loading has finished, so its presence marks the end of the
        // background work.
        TestSupport.waitFor(() -> specs.getExpandableListAdapter() != null);
        TestSupport.settle();
        return specs;
    }

    private static ArrayList<String> keys(ExpandableListAdapter adapter) {
        ArrayList<String> keys = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            keys.add(((ComparatorGroup) adapter.getGroup(i)).key);
        }
        return keys;
    }

    private static String value1(ExpandableListView specs, String key) {
        ExpandableListAdapter adapter = specs.getExpandableListAdapter();
        // Reads child 0 of the key's group; indexOf returns -1 for a missing key, so the key must
        // be present.
        View row = adapter.getChildView(keys(adapter).indexOf(key), 0, false, null, specs);
        return ((TextView) row.findViewById(R.id.txtComparatorChildValue1)).getText().toString();
    }

    @Test
    public void twoSocComparatorWithVariantSpinner() {
        ExpandableListView specs = runComparator(Comparator2SoCActivity.class,
                new TopSoc(13, 4, "Snapdragon 410"), new TopSoc(3, 7, "A20"));
        android.app.Activity activity = (android.app.Activity) specs.getContext();
        assertEquals("Snapdragon 410", ((TextView) activity.findViewById(R.id.nameSoC1)).getText().toString());
        assertEquals("A20", ((TextView) activity.findViewById(R.id.nameSoC2)).getText().toString());
        ArrayList<String> keys = keys(specs.getExpandableListAdapter());
        // The two-SoC screen puts variant second, whereas ComparatorActivity's table puts name
        // second.
        assertEquals(Arrays.asList("cmp_general", "variant", "model"), keys.subList(0, 3));
        assertTrue(keys.contains("wireless_cellular"));
        assertFalse(keys.contains("cache_l3"));
        assertEquals("MSM8916", value1(specs, "model"));

        Spinner left = (Spinner) specs.findViewById(R.id.spVariantsSoC1);
        // The right spinner is expected to be disabled.
        assertFalse(specs.findViewById(R.id.spVariantsSoC2).isEnabled());
        left.setSelection(1);
        // Changing the left variant reloads the values, hence waitFor rather than an immediate
        // assertion.
        TestSupport.waitFor(() -> "APQ8016".equals(value1(specs, "model")));
        // The cellular row disappears for APQ8016, matching the note BrowseTest sees for that
        // variant.
        assertFalse(keys(specs.getExpandableListAdapter()).contains("wireless_cellular"));
    }

    @Test
    public void comparatorNamesSocsAndSkipsAllNaSpecs() {
        ExpandableListView specs = runComparator(ComparatorActivity.class, new TopSoc(3, 7, "A20"),
                new TopSoc(8, 10, "RK3288"), new TopSoc(13, 4, "Snapdragon 410"));
        ExpandableListAdapter adapter = specs.getExpandableListAdapter();
        ArrayList<String> keys = keys(adapter);
        // Group 1 is the name row; its three children are the SoCs in the order passed, so child 2
        // is Snapdragon 410.
        assertEquals(Arrays.asList("cmp_general", "name"), keys.subList(0, 2));
        assertEquals(3, adapter.getChildrenCount(1));
        View name = adapter.getChildView(1, 2, false, null, specs);
        assertEquals("Snapdragon 410",
                ((TextView) name.findViewById(R.id.txtComparatorChildKey)).getText().toString());
        assertTrue(keys.contains("wireless_cellular"));
        // cache_l3 is absent from this comparison, while wireless_cellular is kept.
        assertFalse(keys.contains("cache_l3"));
    }
}
