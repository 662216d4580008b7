/*
 * Shows a side-by-side comparison of the SoCs passed in the socsCompare extra. onCreate checks
 * that list, loads the SQLCipher libraries and starts SpecsLoadTask. The task reads each SoC's
 * record on a background thread and walks specTable to build the group list and the per-key child
 * lists. onPostExecute then hands both to ComparatorTreeAdapter and expands every group. A missing
 * or empty list, or any failure while loading, shows the same error toast and closes the activity.
 */
package com.dalvarel.socl;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dalvarel.socl.ads.LocaleHelper;
import com.dalvarel.socl.ads.SocDatabase;
import com.dalvarel.socl.ads.SocUtils;
import com.dalvarel.socl.adapter.ComparatorTreeAdapter;
import com.dalvarel.socl.model.BrandWithSeries;
import com.dalvarel.socl.model.ComparatorGroup;
import com.dalvarel.socl.model.KeyValue;
import com.dalvarel.socl.model.SocRecord;
import com.dalvarel.socl.model.TopSoc;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Compares any number of SoCs, with every variant of each. Comparator2SoCActivity is its sibling
 * for exactly two SoCs.
 */
public class ComparatorActivity extends AppCompatActivity {

    private Context context;
    private ExpandableListView specsList;
    private ProgressBar progressBar;
    /**
     * Read by the background task; onCreate is the only place it is set.
     */
    private ArrayList<TopSoc> socsToCompare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field so the inner task can reach the activity.
        context = this;
        Fabric.with(context, new Crashlytics());
        LocaleHelper.applyLocale(context);
        setContentView(R.layout.activity_comparator);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            socsToCompare = extras.getParcelableArrayList("socsCompare");
        }

        Toolbar toolbar = findViewById(R.id.appbar);
        specsList = findViewById(R.id.lsExp);
        progressBar = findViewById(R.id.pbComparator);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_24dp));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Must run before the task opens the database, because SQLCipher needs its native
        // libraries loaded first.
        SQLiteDatabase.loadLibs(this);

        // Covers both a missing extra and an empty list; finish plus return skip the rest of
        // setup, so no task is started.
        if (socsToCompare == null || socsToCompare.size() == 0) {
            showToast(getString(R.string.errComparator));
            finish();
            return;
        }
        // The progress bar stays visible until onPostExecute hides it on either outcome.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.VISIBLE);
        // Each onCreate starts a new task, so a recreated activity loads everything again.
        new SpecsLoadTask().execute();
    }

    public final void showToast(String text) {
        // Uses the application context, so the toast still shows after an error has finished the
        // activity.
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds both collections in doInBackground and touches views only in onPostExecute. specs and
     * specsByKey are written on the worker thread and read on the UI thread only after the task
     * completes.
     */
    private final class SpecsLoadTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Each group's key has its children in specsByKey: none for a section header, one
         * BrandWithSeries per SoC for a spec.
         */
        private ArrayList<ComparatorGroup> specs = new ArrayList<>();
        /**
         * Keyed by spec key, so each key may appear only once in specTable; a repeated key would
         * overwrite the earlier children.
         */
        private HashMap<String, ArrayList<BrandWithSeries>> specsByKey = new HashMap<>();

        /**
         * Column 0 is "1" for a section header and "0" for a spec row; array order is the display
         * order. The names come second, so ComparatorTreeAdapter shows group 1 as names only.
         */
        String specTable[][] = {
            {"1", "cmp_general"}, {"0", "name"}, {"0", "model"}, {"0", "launch"}, {"0", "fab"},
            {"0", "transistor_count"}, {"0", "die_size"}, {"0", "pkg_size"}, {"0", "tdp"}, {"0", "socket"},
            {"1", "cmp_cpu"}, {"0", "data_width"}, {"0", "num_cores"}, {"0", "num_threads"},
            {"0", "core_march"}, {"0", "core_clk"}, {"0", "cache_l1_inst"}, {"0", "cache_l1_data"},
            {"0", "cache_l2"}, {"0", "cache_l3"},
            {"1", "cmp_memory"}, {"0", "mem_type"}, {"0", "mem_clk"}, {"0", "mem_buswidth"},
            {"0", "mem_channels"}, {"0", "mem_bandwidth"}, {"0", "mem_max"}, {"0", "mem_ecc"},
            {"1", "cmp_gpu"}, {"0", "graphics_name"}, {"0", "graphics_clk"}, {"0", "graphics_cores"},
            {"0", "graphics_gflops_simple"},
            {"1", "cmp_network"}, {"0", "wireless_cellular"}, {"0", "wireless_wlan"},
            {"0", "wireless_bluetooth"}, {"0", "wireless_others"},
            {"1", "cmp_features"}, {"0", "features"}, {"0", "display_resolution"}, {"0", "camera_support"}
        };

        @Override
        protected Integer doInBackground(Void... params) {
            // Titles are looked up by key; a key missing from this map gives the group a null
            // title.
            HashMap<String, String> socDetailsLabels = SocUtils.getSocDetailLabels(context);
            SQLiteDatabase db = null;
            int result = 0;
            try {
                // One connection serves every lookup and is closed in finally, even when a lookup
                // throws.
                db = SocDatabase.openDatabase(context);
                ArrayList<SocRecord> socSpecs = new ArrayList<>();
                // socSpecs keeps the order of socsToCompare, so child i of every spec group is the
                // i-th SoC the user chose.
                for (TopSoc soc : socsToCompare) {
                    socSpecs.add(SocDatabase.getSocComparison(soc.id, soc.brandId, context, db));
                }

                for (String[] spec : specTable) {
                    String key = spec[1];
                    if (spec[0].equals("1")) {
                        // Before a new section starts, removes the previous header if no spec row
                        // survived under it.
                        dropEmptyHeader();
                        specs.add(new ComparatorGroup(key, socDetailsLabels.get(key), 1));
                        specsByKey.put(key, new ArrayList<BrandWithSeries>());
                    } else {
                        // One entry per SoC, one value per variant. Missing values count as N/A,
                        // and a spec where every SoC says N/A is left out.
                        ArrayList<BrandWithSeries> socsValues = new ArrayList<>();
                        boolean allNA = true;
                        for (SocRecord soc : socSpecs) {
                            ArrayList<KeyValue> variantsValues = new ArrayList<>();
                            for (HashMap<String, String> variant : soc.rows) {
                                // A stored literal N/A counts the same as a missing value for the
                                // allNA test.
                                String value = variant.get(key) != null ? variant.get(key) : "N/A";
                                allNA = allNA && value.equals("N/A");
                                // The variant column labels each value, so a SoC with two variants
                                // contributes two pairs.
                                variantsValues.add(new KeyValue(variant.get("variant"), value));
                            }
                            // Every SoC gets an entry even when all its values are N/A, keeping
                            // child positions aligned across groups.
                            socsValues.add(new BrandWithSeries(soc.title, variantsValues));
                        }
                        // For example, with three SoCs where only one has a cache_l3 value, the
                        // row is kept; when none has one, both the group and its map entry are
                        // skipped.
                        if (!allNA) {
                            specs.add(new ComparatorGroup(key, socDetailsLabels.get(key), 0));
                            specsByKey.put(key, socsValues);
                        }
                    }
                }
                // Handles a header at the very end of the table, such as cmp_features when
                // features, display_resolution and camera_support were all N/A for every SoC.
                dropEmptyHeader();
            } catch (Exception e) {
                // Any exception, including a failed database open, is logged and turns into the -1
                // result.
                Crashlytics.logException(e);
                result = -1;
            } finally {
                if (db != null)
                    db.close();
            }
            return result;
        }

        /**
         * Drops the last section header when no spec row followed it.
         */
        private void dropEmptyHeader() {
            // Only the last group is checked. That is enough because the method runs before each
            // new header and once at the end, so a header followed directly by another header is
            // removed when the second one arrives.
            if (specs.size() > 0 && specs.get(specs.size() - 1).type == 1) {
                // Removes the map entry first, while the header is still the last element to read
                // its key from.
                specsByKey.remove(specs.get(specs.size() - 1).key);
                specs.remove(specs.size() - 1);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            progressBar.setVisibility(View.GONE);
            // 0 is the only success value.
            if (result == 0) {
                specsList.setAdapter(new ComparatorTreeAdapter(specs, specsByKey, context));
                // Expands every group, headers included; header groups have empty child lists, so
                // expanding them adds no rows.
                for (int i = 0; i < specs.size(); i++) {
                    specsList.expandGroup(i);
                }
            } else {
                // The same message as for an empty list, followed by leaving the screen.
                showToast(getString(R.string.errComparator));
                finish();
            }
        }
    }
}
