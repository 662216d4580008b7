/*
 * Drives MainActivity's top list and search through its views. drawer picks a navigation item,
 * search submits a query in the toolbar's SearchView, and rows reads the row texts. Each step
 * settles the looper so queries and list fills finish. Every test starts offline on the seed
 * database through TestSupport.startMain, so the stored table test writes its table before that
 * start.
 */
package com.dalvarel.socl;

import android.app.Dialog;
import android.content.ContentValues;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvarel.socl.ads.SocDao;
import com.dalvarel.socl.model.TopSoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TopSearchTest {

    static void drawer(MainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.navview)).getMenu().performIdentifierAction(id, 0);
        TestSupport.settle();
    }

    static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.LstSoCs);
    }

    /**
     * Reads only the rows laid out as child views, so a list longer than the screen yields just
     * its first rows.
     */
    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text1)).getText().toString());
        }
        return names;
    }

    /**
     * setQuery with submit true runs the search; waitFor then needs an adapter on LstSoCs, and the
     * second settle lets its rows fill.
     */
    static void search(MainActivity main, String query) {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.appbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, true);
        TestSupport.settle();
        TestSupport.waitFor(() -> list(main).getAdapter() != null);
        TestSupport.settle();
    }

    @Test
    public void topListFromDefaultsWithStarCompareAndHelp() {
        MainActivity main = TestSupport.startMain();
        drawer(main, R.id.action_top);
        ListView list = list(main);
        // The seed's default top list, numbered from 1 in its stored order.
        assertEquals(Arrays.asList("1. A20", "2. H6", "3. RK3288", "4. RK3399", "5. Snapdragon 800",
                "6. Snapdragon 410"), rows(list));

        // Row 2 is "3. RK3288"; its btDelete button makes RK3288 the only favorite.
        list.getChildAt(2).findViewById(R.id.btDelete).performClick();
        TestSupport.waitFor(() -> SocDao.getFavoriteSocs(main).size() == 1);
        assertEquals("RK3288", SocDao.getFavoriteSocs(main).get(0).name);

        list.getChildAt(0).findViewById(R.id.btCompare).performClick();
        assertEquals(1, main.compareCount);
        assertEquals("A20", main.compareList.get(0).name);

        ((Toolbar) main.findViewById(R.id.appbar)).getMenu().performIdentifierAction(R.id.action_help_top, 0);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertEquals(main.getString(R.string.txtHelpTopSoC),
                ((TextView) help.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void topListFromStoredTable() {
        SocDao.setTopSocs(new ArrayList<>(Arrays.asList(new TopSoc(12, 4, "Snapdragon 805"),
                new TopSoc(1, 7, "A10"))), TestSupport.app());
        MainActivity main = TestSupport.startMain();
        drawer(main, R.id.action_top);
        assertEquals(Arrays.asList("1. Snapdragon 805", "2. A10"), rows(list(main)));
    }

    @Test
    public void searchSpacesMatchAnythingAndEmptyState() {
        MainActivity main = TestSupport.startMain();
        // "snap 4" is not a substring of "snapdragon 410", yet that row is the only match: the
        // space stands for any characters between, and case is ignored.
        search(main, "snap 4");
        assertEquals(Arrays.asList("Snapdragon 410"), rows(list(main)));
        assertTrue(main.findViewById(R.id.imageEmpty).getVisibility() != View.VISIBLE);

        search(main, "nothing like it");
        assertEquals(0, list(main).getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageEmpty).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.textSearchNoResults).getVisibility());

        // One ContentValues is reused; each pass overwrites all six keys before the insert.
        ContentValues row = new ContentValues();
        for (int i = 100; i < 160; i++) {
            row.put("_id", i);
            row.put("id_brand", 7);
            row.put("id_serie", 1);
            row.put("name", "Zz" + i);
            row.put("launch", 2020);
            row.put("cores", 4);
            main.database.insert("soc_list", null, row);
        }
        search(main, "zz");
        // The 60 rows Zz100 to Zz159 all match "zz", but the list holds 50, so results stop at 50.
        assertEquals(50, list(main).getAdapter().getCount());
    }
}
