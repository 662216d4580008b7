/*
 * Starts one MakerServer for the class through StandIn and publishes one thumbnail and one full
 * picture on it. Each test opens a SoC info fragment in MainActivity and counts server hits per
 * path. This checks that the thumbnail loads, that tapping it opens a popup with the author and
 * the full picture, and that with images turned off the icon is shown without any request.
 */
package com.dalvarel.socl;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.MakerServer;

import static com.dalvarel.socl.TestSupport.app;
import static com.dalvarel.socl.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** The SoC picture from the maker's server stand-in (pictures: A20 = 1, RK3288 = 2). */
@RunWith(RobolectricTestRunner.class)
public class SocPictureTest {
    private static final String THUMB = "www.vendor.example/images/socs/thumbnails/1.jpg";
    private static final String FULL = "www.vendor.example/images/socs/1.jpg";
    private static MakerServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Releases Glide's shared instance, so loads in this class do not reuse an instance or
        // cache from earlier tests.
        Glide.tearDown();
        server = StandIn.start();
        StandIn.copyBuilt(server, THUMB);
        StandIn.copyBuilt(server, FULL);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Shows fragment 5 with the brand, SoC and section in its arguments, and settles before
     * reading imgSoC.
     */
    private static ImageView showSoC(int brand, int soc) {
        MainActivity main = TestSupport.startMain();
        Bundle args = new Bundle();
        args.putInt("idBrand", brand);
        args.putInt("idSoC", soc);
        args.putInt("idSection", 1);
        main.showFragment(5, false, args);
        TestSupport.settle();
        return main.findViewById(R.id.imgSoC);
    }

    @Test
    public void thumbnailAndPopupPictureLoadFromServer() {
        ImageView thumbnail = showSoC(7, 3);
        // The click listener appears only once the thumbnail has loaded, so waiting for it waits
        // for the load. By then there is exactly one thumbnail request.
        waitFor(thumbnail::hasOnClickListeners);
        assertEquals(1, StandIn.hits(server, THUMB));

        thumbnail.performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.txtAuthor) + ": Placeholder art",
                ((TextView) popup.findViewById(R.id.textImageAuthor)).getText().toString());
        // The popup hides its progress bar when the full picture arrives. By then the full picture
        // has been requested once.
        waitFor(() -> popup.findViewById(R.id.pbLoadImage).getVisibility() == View.GONE);
        assertEquals(1, StandIn.hits(server, FULL));
    }

    @Test
    public void imagesOffShowsIconWithoutRequest() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("allow_show_soc_images", false).commit();
        // Counts hits before showing the SoC, so requests from the other test do not affect the
        // check.
        int requests = server.hits.size();
        ImageView icon = showSoC(10, 8);
        assertEquals(R.drawable.soc_icon, Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(requests, server.hits.size());
    }
}
