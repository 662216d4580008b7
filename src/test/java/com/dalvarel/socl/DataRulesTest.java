/*
 * Robolectric tests of the data-layer rules: the SocUtils text formatters, parsing of the default
 * top list, how SocDatabase.getSocSpecs splits a SoC into sections and values, the summary
 * progress bar, the history limit in SocDao, and the return codes of SocDatabase.importData. The
 * helpers read a SocEntry's entries, where type 1 is a section header and type 0 is a labelled
 * value. The tests also show type 2 as a trailing free-text note. Tests that read specs or import
 * data call TestSupport.importSeed first, so the database holds the seed release.
 */
package com.dalvarel.socl;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.dalvarel.socl.CustomViews.SummarySpecProgressBar;
import com.dalvarel.socl.ads.SettingsPrefs;
import com.dalvarel.socl.ads.SocDao;
import com.dalvarel.socl.ads.SocDatabase;
import com.dalvarel.socl.ads.SocUtils;
import com.dalvarel.socl.model.Brand;
import com.dalvarel.socl.model.SoCSpec;
import com.dalvarel.socl.model.SocEntry;
import com.dalvarel.socl.model.TopSoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    private final Context app = TestSupport.app();

    /**
     * Reads one SoC by id and brand and takes the first SocEntry of the result, so a lookup that
     * returns no SoC throws instead of returning null.
     */
    private SocEntry specs(int idSoc, int brand) {
        return SocDatabase.getSocSpecs(idSoc, brand, false, app, null).socs.get(0);
    }

    /**
     * Keeps the header names in entry order, so an assertion on the list checks both which
     * sections exist and the order they appear in.
     */
    private static List<String> headers(SocEntry soc) {
        List<String> names = new ArrayList<>();
        for (SoCSpec spec : soc.entries) {
            if (spec.type == 1) {
                names.add(spec.name);
            }
        }
        return names;
    }

    /**
     * Matches on the label string from resources rather than a fixed text, so the lookup follows
     * the active locale. It returns null when no value row has that label.
     */
    private String value(SocEntry soc, int label) {
        for (SoCSpec spec : soc.entries) {
            if (spec.type == 0 && spec.name.equals(app.getString(label))) {
                return spec.value;
            }
        }
        return null;
    }

    /**
     * The expected strings fix the rules. 1536 KB becomes "1.5 MB" but 2048 KB becomes "2 MB", so
     * a decimal appears only when the value is not whole. 1000 MB stays in MB while 3072 MB
     * becomes GB. 2000 MHz keeps one decimal ("2.0 GHz"), but 1850 needs two. A range whose top is
     * in GHz shows both ends in GHz. Zero placeholders give an empty string, not "IN()".
     */
    @Test
    public void formatHelpers() {
        assertEquals("512 KB", SocUtils.formatKilobytes(512));
        assertEquals("1.5 MB", SocUtils.formatKilobytes(1536));
        assertEquals("2 MB", SocUtils.formatKilobytes(2048));
        assertEquals("1000 MB", SocUtils.formatMegabytes(1000));
        assertEquals("3 GB", SocUtils.formatMegabytes(3072));
        assertEquals("800 MHz", SocUtils.formatMegahertz(800));
        assertEquals("2.0 GHz", SocUtils.formatMegahertz(2000));
        assertEquals("1.85 GHz", SocUtils.formatMegahertz(1850));
        assertEquals("300 - 650 MHz", SocUtils.formatFrequencyRange(300, 650));
        assertEquals("0.8 - 2.0 GHz", SocUtils.formatFrequencyRange(800, 2000));
        assertEquals("IN(?,?,?)", SocUtils.buildInPlaceholders(3));
        assertEquals("IN(?)", SocUtils.buildInPlaceholders(1));
        assertEquals("", SocUtils.buildInPlaceholders(0));
    }

    @Test
    public void defaultTopListStopsAtABadEntry() {
        // The app's own array gives six entries, and the sixth parses to id 13, brand 4, name
        // "Snapdragon 410".
        ArrayList<TopSoc> top = SocUtils.loadDefaultTopList(app);
        assertEquals(6, top.size());
        assertEquals(13, top.get(5).id);
        assertEquals(4, top.get(5).brandId);
        assertEquals("Snapdragon 410", top.get(5).name);

        Resources real = app.getResources();
        // Wraps the context so that every getStringArray call returns three "id:brand:name"
        // entries. The second entry has the non-numeric id "x".
        Context bad = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public String[] getStringArray(int id) {
                        return new String[]{"3:7:A20", "x:7:H6", "8:10:RK3288"};
                    }
                };
            }
        };
        // Parsing stops at the bad entry. A20 is kept, and RK3288 is dropped even though it is
        // well formed.
        top = SocUtils.loadDefaultTopList(bad);
        assertEquals(1, top.size());
        assertEquals("A20", top.get(0).name);
    }

    @Test
    public void specsDropEmptySectionsAndShowNotAvailable() {
        TestSupport.importSeed();
        // SoC 1 of brand 7 has no "others" section, and that header is left out rather than shown
        // empty.
        assertEquals(Arrays.asList(app.getString(R.string.cmp_general), app.getString(R.string.cmp_cpu),
                app.getString(R.string.cmp_memory), app.getString(R.string.cmp_graphics),
                app.getString(R.string.cmp_features)), headers(specs(1, 7)));
        // This SoC has no memory or features data but does have a note. Both missing sections are
        // dropped, and the note becomes the last entry, with type 2.
        SocEntry a13 = specs(2, 7);
        assertEquals(Arrays.asList(app.getString(R.string.cmp_general), app.getString(R.string.cmp_cpu),
                app.getString(R.string.cmp_graphics), app.getString(R.string.cmp_others)), headers(a13));
        SoCSpec last = a13.entries.get(a13.entries.size() - 1);
        assertEquals(2, last.type);
        assertEquals("Low-cost version of the A10 without HDMI and SATA", last.value);

        // With no clock in the data, the visible value is "N/A" and the summary clock is 0.
        SocEntry h3 = specs(5, 7);
        assertEquals("N/A", value(h3, R.string.soc_coreclk));
        assertEquals(0, h3.info.clock);

        // A SoC with two clusters shows how values are derived. The clock is shown as a range with
        // "Up to", and the summary keeps the top, 1800. Six cores are shown split by cluster as
        // "(2+4)". The microarchitectures are listed one per line with a count prefix.
        SocEntry rk3399 = specs(9, 10);
        assertEquals("Up to 1.4 - 1.8 GHz", value(rk3399, R.string.soc_coreclk));
        assertEquals("6 (2+4)", value(rk3399, R.string.soc_cores));
        assertEquals("2x Cortex-A72\n4x Cortex-A53", value(rk3399, R.string.soc_coremarch));
        Brand summary = rk3399.info;
        assertEquals(6, summary.cores);
        assertEquals(1800, summary.clock);
        assertEquals(64, summary.dataWidth);
        assertEquals("ARMv8-A 64 bits", summary.dataWidthLabel);
    }

    @Test
    public void summaryBarFromALayoutIsFullAtItsMaximum() {
        // Builds the bar from layout attributes only. Idling the looper for two seconds lets any
        // posted update reach the inner ProgressBar before it is read.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.specMax, "100").addAttribute(R.attr.specProgress, "100").build();
        SummarySpecProgressBar bar = new SummarySpecProgressBar(app, attrs);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(100, ((ProgressBar) bar.findViewById(R.id.pb)).getProgress());
    }

    @Test
    public void historyKeepsTheNewestTwentyNewestFirst() {
        // Adds ids 1 to 22, then adds 5 again. Re-adding moves 5 to the front instead of
        // duplicating it. The limit of 20 drops 1 and 2, so the list runs 5, 22, 21 … 6, 4, 3.
        for (int id = 1; id <= 22; id++) {
            SocDao.addToHistory(id, 7, "SoC " + id, app);
        }
        SocDao.addToHistory(5, 7, "SoC 5", app);
        ArrayList<TopSoc> history = SocDao.getHistorySocs(app);
        assertEquals(20, history.size());
        assertEquals(5, history.get(0).id);
        assertEquals(22, history.get(1).id);
        assertEquals(3, history.get(19).id);
    }

    @Test
    public void failedImportsKeepTheReleaseAndRemoveTemporaryFiles() throws Exception {
        TestSupport.importSeed();

        // With no downloaded file present, importData returns -1 and leaves both the db-ok flag
        // and the recorded release untouched.
        assertEquals(-1, SocDatabase.importData(false, 201900000, app));
        assertTrue(SettingsPrefs.isDbOk(app));
        assertEquals(201808281, SettingsPrefs.getMainDbRelease(app));

        // importData reads the download from "tmp_dl" in the files directory. Bytes that are not a
        // valid release make it return -3 and clear the db-ok flag, but it keeps the recorded
        // release and deletes both temporary files.
        File download = new File(app.getFilesDir(), "tmp_dl");
        try (FileOutputStream out = new FileOutputStream(download)) {
            out.write("not an encrypted release".getBytes("UTF-8"));
        }
        assertEquals(-3, SocDatabase.importData(false, 201900000, app));
        assertFalse(SettingsPrefs.isDbOk(app));
        assertEquals(201808281, SettingsPrefs.getMainDbRelease(app));
        assertFalse(download.exists());
        assertFalse(new File(app.getFilesDir(), "tmp_dc").exists());
    }
}
