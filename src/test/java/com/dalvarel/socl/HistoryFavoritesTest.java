/*
 * Tests the history and favourites sections of MainActivity, using BrowseTest's helpers to open
 * SoCs, find the shown fragment and read ListView rows. A delete goes through a confirmation
 * dialog and finishes asynchronously, so tests wait for the adapter count to drop. The last test
 * checks that deletes still reach SocDao when the user leaves the section before their background
 * work runs.
 */
package com.dalvarel.socl;

import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvarel.socl.ads.SocDao;
import com.dalvarel.socl.fragment.FavoritesFragment;
import com.dalvarel.socl.fragment.HistoryFragment;
import com.dalvarel.socl.fragment.SoCInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dalvarel.socl.BrowseTest.list;
import static com.dalvarel.socl.BrowseTest.rows;
import static com.dalvarel.socl.BrowseTest.shown;
import static com.dalvarel.socl.BrowseTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HistoryFavoritesTest {

    /**
     * performIdentifierAction fires the same handler as tapping the drawer item, without opening
     * the drawer.
     */
    private static void drawer(MainActivity main, int action) {
        ((NavigationView) main.findViewById(R.id.navview)).getMenu().performIdentifierAction(action, 0);
    }

    /**
     * Builds a fresh row view from the adapter to reach its delete button. The dialog confirms
     * through its negative button, not the positive one.
     */
    private static void confirmDelete(ListView list, int position) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.btDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /**
     * Takes the count first so the wait ends on exactly one row fewer.
     */
    private static void deleteAfterConfirmation(ListView list, int position) {
        int before = list.getAdapter().getCount();
        confirmDelete(list, position);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == before - 1);
    }

    private static String shownName(MainActivity main) {
        SoCInfoFragment info = (SoCInfoFragment) shown(main);
        return ((TextView) info.getView().findViewById(R.id.nameSoCText)).getText().toString();
    }

    @Test
    public void historyListsOpenedSocsNewestFirstDeletesAndOpens() {
        MainActivity main = TestSupport.startMain();
        // BrowseTest.open records A20, and tapping the first row records A10. Newest first, the
        // history reads A10 then A20.
        BrowseTest.open(main, 0, 2);
        main.onBackPressed();
        tap(list(main, R.id.LstSoCs), 0);
        TestSupport.waitFor(() -> SocDao.getHistorySocs(main).size() == 2);

        drawer(main, R.id.action_history);
        assertTrue(shown(main) instanceof HistoryFragment);
        ListView history = list(main, R.id.LstSoCs);
        assertEquals(Arrays.asList("A10", "A20"), rows(history));

        deleteAfterConfirmation(history, 0);
        assertEquals(Arrays.asList("A20"), rows(history));
        assertEquals(1, SocDao.getHistorySocs(main).size());

        // Opening A20 again from history updates its existing entry, so the count stays at 1 once
        // the work settles.
        tap(history, 0);
        assertEquals("A20", shownName(main));
        TestSupport.settle();
        assertEquals(1, SocDao.getHistorySocs(main).size());
    }

    @Test
    public void favouritesShowImportedNamesAndOpenDetails() {
        // The favourite is stored under an old name, yet the list and the details show "H6". Shown
        // names come from the imported data, not the stored text.
        SocDao.addToFavorites(3, 7, "A20", TestSupport.app());
        SocDao.addToFavorites(6, 7, "Allwinner H6 (old name)", TestSupport.app());
        MainActivity main = TestSupport.startMain();

        drawer(main, R.id.action_favorite);
        assertTrue(shown(main) instanceof FavoritesFragment);
        ListView favourites = list(main, R.id.LstSoCs);
        assertEquals(Arrays.asList("A20", "H6"), rows(favourites));
        assertEquals(View.GONE, shown(main).getView().findViewById(R.id.textFavoriteEmpty).getVisibility());

        tap(favourites, 1);
        assertEquals("H6", shownName(main));
    }

    @Test
    public void favouritesEmptyStateAfterDeleteAndWhenNone() {
        SocDao.addToFavorites(3, 7, "A20", TestSupport.app());
        MainActivity main = TestSupport.startMain();
        drawer(main, R.id.action_favorite);
        View view = shown(main).getView();

        deleteAfterConfirmation(list(main, R.id.LstSoCs), 0);
        assertEquals(0, SocDao.getFavoriteSocs(main).size());
        assertEquals(View.VISIBLE, view.findViewById(R.id.imageEmpty).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.textFavoriteEmpty).getVisibility());

        // Leaving and returning rebuilds the fragment, so the empty state must also appear when
        // the list starts out empty.
        drawer(main, R.id.action_home);
        TestSupport.settle();
        drawer(main, R.id.action_favorite);
        view = shown(main).getView();
        assertEquals(0, list(main, R.id.LstSoCs).getAdapter().getCount());
        assertEquals(View.VISIBLE, view.findViewById(R.id.imageEmpty).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.textFavoriteEmpty).getVisibility());
    }

    @Test
    public void goingHomeBeforeADeleteReportsBackKeepsTheAppRunning() {
        SocDao.addToFavorites(3, 7, "A20", TestSupport.app());
        MainActivity main = TestSupport.startMain();
        BrowseTest.open(main, 0, 2);
        TestSupport.waitFor(() -> SocDao.getHistorySocs(main).size() == 1);
        List<Runnable> queued = new ArrayList<>();
        // AsyncTask work is queued instead of run, so each delete's background part runs only
        // after home is already shown.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        for (int action : new int[] {R.id.action_favorite, R.id.action_history}) {
            drawer(main, action);
            confirmDelete(list(main, R.id.LstSoCs), 0);
            ShadowLooper.idleMainLooper();
            drawer(main, R.id.action_home);
            ShadowLooper.idleMainLooper();
            // Runs the queued work in order, then idles so the results reach a fragment that is no
            // longer shown. The test expects this not to crash and both deletes to be saved.
            while (!queued.isEmpty()) {
                queued.remove(0).run();
            }
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, SocDao.getFavoriteSocs(main).size());
        assertEquals(0, SocDao.getHistorySocs(main).size());
    }
}
