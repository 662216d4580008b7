package com.dalvarel.socl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dalvarel.socl.ads.SocDatabase;
import com.dalvarel.socl.task.DownloadTask;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stubs.server.MakerServer;

import static com.dalvarel.socl.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The database update from the maker's server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDbTest {
    private static MakerServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIn.start();
        StandIn.offer(server, 201902011);
        StandIn.copyBuilt(server, StandIn.RELEASE);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void updateDownloadsWithProgressImportsAndMainShowsNewData() throws Exception {
        TestSupport.importSeed();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Not offline here, so the startup check finds 201902011 newer than the seed and shows its
        // dialog; the positive button starts UpdateDbActivity.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work so the started intent is recorded before it is read.
        ShadowLooper.idleMainLooper();
        Intent intent = TestSupport.nextStarted(main);
        assertEquals(UpdateDbActivity.class.getName(), intent.getComponent().getClassName());

        UpdateDbActivity update = Robolectric.buildActivity(UpdateDbActivity.class, intent).setup().get();
        waitFor(update::isFinishing);
        // The progress text must end as a bare percentage, such as 42% or 100%.
        assertTrue(((TextView) update.findViewById(R.id.textProgress)).getText().toString().matches("\\d+%"));
        assertEquals(update.getString(R.string.txtUpdateOK), ShadowToast.getTextOfLatestToast());

        // receiveResult looks up the request code MainActivity used for this intent and delivers
        // RESULT_OK. After that, its database must list A64 for 7 and be open.
        Shadows.shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(SocDatabase.getSocList(7, main, main.database).stream().anyMatch(soc -> soc.name.equals("A64")));
        assertTrue(main.database.isOpen());
    }

    @Test
    public void rotatingWhileDownloadingStillFinishesTheDialog() {
        TestSupport.importSeed();
        List<Runnable> queued = new ArrayList<>();
        // AsyncTasks are collected in this list rather than run, so the download starts only after
        // the rotation.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        Intent intent = new Intent(TestSupport.app(), UpdateDbActivity.class)
                .putExtra("release", 201902011).putExtra("url", "https://" + StandIn.RELEASE);
        ActivityController<UpdateDbActivity> update = Robolectric.buildActivity(UpdateDbActivity.class, intent).setup();
        RuntimeEnvironment.setQualifiers("+land");
        // Applies the landscape configuration while the download is still queued; the activity
        // that update.get() returns afterwards must finish and show txtUpdateOK.
        update.configurationChange();
        // The queued download runs here on the test thread; its results go to the main looper,
        // which waitFor pumps.
        queued.forEach(Runnable::run);
        waitFor(() -> update.get().isFinishing());
        assertEquals(update.get().getString(R.string.txtUpdateOK), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledDownloadReleasesItsWakeLock() throws Exception {
        // The executor drops every task, so doInBackground never runs.
        ShadowPausedAsyncTask.overrideExecutor(command -> { });
        DownloadTask task = new DownloadTask(new URL("https://" + StandIn.RELEASE), 201902011, TestSupport.app(),
                result -> { }, null);
        task.execute();
        // Held right after execute, before any background work.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        task.cancel(true);
        // Cancelling a task that never ran still finishes it through a callback on the main
        // looper, which waitFor pumps.
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
