/*
 * Shows a side-by-side spec comparison of the two SoCs passed in the "socsCompare" intent extra.
 * onResume either reuses cached results or calls loadSpecs, which starts SpecsLoadTask; the task
 * reads both SoCs' variant rows from a SQLCipher database, builds a FilterSet of variant names,
 * and walks specTable to produce an ordered group list plus a key-to-values map. The results come
 * back through SpecsLoadListener on the UI thread, which installs a ComparatorAdapter and expands
 * every group. Choosing another variant clears titleSpecs and reruns loadSpecs, which reuses the
 * cached rows. The cached fields go into the saved-state bundle, so a recreated activity can skip
 * the database query.
 */
package com.dalvarel.socl;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdView;
import com.dalvarel.socl.ads.ConsentManager;
import com.dalvarel.socl.ads.LocaleHelper;
import com.dalvarel.socl.ads.SocDatabase;
import com.dalvarel.socl.ads.SocUtils;
import com.dalvarel.socl.adapter.ComparatorAdapter;
import com.dalvarel.socl.model.ComparatorGroup;
import com.dalvarel.socl.model.FilterSet;
import com.dalvarel.socl.model.SectionItem;
import com.dalvarel.socl.model.SocRecord;
import com.dalvarel.socl.model.TopSoc;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

public class Comparator2SoCActivity extends AppCompatActivity {

    private final String tag = Comparator2SoCActivity.class.getSimpleName();

    /**
     * Set in onResume and cleared in onPause, and read by the load callback so results that arrive
     * while paused are dropped. It is static, so every instance of this activity shares the one
     * flag.
     */
    private static boolean activityVisible;

    private Context context;

    private Toolbar toolbar;
    private ExpandableListView specsList;
    private TextView soc1NameView;
    private TextView soc2NameView;

    private ProgressBar progressBar;

    /**
     * Must hold exactly two entries; index 0 fills the first name view and the first column, and
     * index 1 the second.
     */
    private ArrayList<TopSoc> socsToCompare;
    /**
     * Holds each SoC's variant names and the selected index for each. It is null until the first
     * load builds it, and afterwards the stored selections survive reloads.
     */
    private FilterSet comparator2SoCVariants;
    /**
     * One map per variant of the first SoC, mapping a spec key to its value. Once non-null it is
     * reused and the database is not queried again.
     */
    private ArrayList<HashMap<String, String>> variantsSpecsSoC1;
    private ArrayList<HashMap<String, String>> variantsSpecsSoC2;
    /**
     * Display order of the list; a group built with type 1 is a section header, and one built with
     * type 0 is a spec or variant row.
     */
    private ArrayList<ComparatorGroup> titleSpecs;
    /**
     * Values for both SoCs keyed by spec key; headers map to an empty SectionItem with 0 as the
     * last argument, and the variant row has 1 there.
     */
    private HashMap<String, SectionItem> specsSoCs;

    private AdView adView;

    ComparatorAdapter.VariantSelectListener variantSelectListener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        context = this;

        // Crashlytics is set up here so that exceptions caught in buildSpecs can be logged.
        Fabric.with(context, new Crashlytics());

        LocaleHelper.applyLocale(context);

        setContentView(R.layout.activity_comparator2soc);

        Bundle extras = getIntent().getExtras();

        // finish() does not end onCreate, so setup continues with socsToCompare still null; the
        // size check further down repeats the same guard.
        if(extras != null) {
            socsToCompare = extras.getParcelableArrayList("socsCompare");
        } else {
            showToast(getString(R.string.errComparator));
            finish();
        }

        // Restores cached results so that rotation does not requery the database. Variant rows are
        // present only if both lists were saved; otherwise they stay null and the task reloads
        // them.
        if (savedInstanceState != null) {
            comparator2SoCVariants = savedInstanceState.getParcelable("comparator2SoCVariants");
            activityVisible = savedInstanceState.getBoolean("activityVisible");
            titleSpecs = savedInstanceState.getParcelableArrayList("titleSpecs");
            // The instanceof check keeps a missing entry from being cast; specsSoCs then stays
            // null and onResume reloads.
            if(savedInstanceState.getSerializable("specsSoCs") instanceof HashMap)
                specsSoCs = (HashMap)savedInstanceState.getSerializable("specsSoCs");
            variantsSpecsSoC1 = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("variantsSpecsSoC1");
            variantsSpecsSoC2 = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("variantsSpecsSoC2");
        }

        variantSelectListener = new ComparatorAdapter.VariantSelectListener() {
            @Override
            public void onVariantSelected(int whichSoC, int whichVariant) {
                // A value of 1 selects a variant of the first SoC, and any other value selects one
                // for the second.
                if(whichSoC == 1) {
                    comparator2SoCVariants.selectedSoC1 = whichVariant;
                } else {
                    comparator2SoCVariants.selectedSoC2 = whichVariant;
                }

                // Clearing titleSpecs forces a rebuild. Because the variant rows and the FilterSet
                // are already non-null, the task skips the query and only regroups using the new
                // indices.
                titleSpecs = null;
                loadSpecs();
            }
        };

        toolbar = findViewById(R.id.appbar);
        soc1NameView = findViewById(R.id.nameSoC1);
        soc2NameView = findViewById(R.id.nameSoC2);
        specsList = findViewById(R.id.lsExp);
        progressBar = findViewById(R.id.pbComparator);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_24dp);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The SQLCipher native libraries must be loaded before SocDatabase.openDatabase runs
        // inside the task.
        SQLiteDatabase.loadLibs(this);

        if(socsToCompare != null && socsToCompare.size() == 2) {
            soc1NameView.setText(socsToCompare.get(0).name);
            soc2NameView.setText(socsToCompare.get(1).name);
        } else {
            showToast(getString(R.string.errComparator));
            finish();
        }

        adView = findViewById(R.id.adView);

        // Consent handling is given the banner view so it can decide how to load ads into it.
        ConsentManager consentManager = new ConsentManager(context, adView, null);
        consentManager.requestConsent(false);
    }

    /**
     * Each call starts a fresh SpecsLoadTask with its own empty lists, so a rerun never appends to
     * earlier results.
     */
    public final void loadSpecs() {
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.VISIBLE);

        new SpecsLoadTask(new SpecsLoadListener() {
            @Override
            public void onSpecsLoaded(int result, ArrayList<ComparatorGroup> specs, HashMap<String, SectionItem> specsHashMap) {

                // When paused, nothing is applied and titleSpecs stays null, so the next onResume
                // calls loadSpecs again.
                if(isActivityVisible()) {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);

                    // Any non-zero result means buildSpecs caught an exception, and the screen
                    // closes because there is nothing to compare.
                    if (result == 0) {
                        if (specsList != null && isActivityVisible()) {
                            titleSpecs = specs;
                            specsSoCs = specsHashMap;

                            ComparatorAdapter comparatorAdapter = new ComparatorAdapter(titleSpecs, specsSoCs, comparator2SoCVariants, context, variantSelectListener);
                            specsList.setAdapter(comparatorAdapter);
                            // This must follow setAdapter, because expandAllGroups reads the group
                            // count from the installed adapter.
                            expandAllGroups();
                        }
                    } else {
                        showToast(getString(R.string.errComparator));
                        finish();
                    }
                }
            }
        }).execute();
    }

    public final void showToast(String text)
    {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        activityVisible = true;

        // On first start titleSpecs is null, so this loads. With cached data an adapter is
        // attached only when the list has none, as after recreation, which avoids resetting a list
        // that is already filled.
        if(titleSpecs != null && specsSoCs != null) {
            ComparatorAdapter comparatorAdapter = new ComparatorAdapter(titleSpecs, specsSoCs, comparator2SoCVariants, context, variantSelectListener);

            if(specsList != null && specsList.getAdapter() == null) {
                specsList.setAdapter(comparatorAdapter);
                expandAllGroups();
            }
        } else {
            loadSpecs();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        activityVisible = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();  // close the activity
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Null fields are stored as null and come back as null on restore, which leads to a
        // reload.
        outState.putParcelable("comparator2SoCVariants", comparator2SoCVariants);
        outState.putParcelableArrayList("titleSpecs", titleSpecs);
        outState.putSerializable("specsSoCs", specsSoCs);
        outState.putBoolean("activityVisible", activityVisible);

        // The two row lists are saved only together, so a restore gets either both or neither.
        if(variantsSpecsSoC1 != null && variantsSpecsSoC2 != null) {
            outState.putSerializable("variantsSpecsSoC1", variantsSpecsSoC1);
            outState.putSerializable("variantsSpecsSoC2", variantsSpecsSoC2);
        }

        super.onSaveInstanceState(outState);
    }

    private final class SpecsLoadTask extends AsyncTask<Void, Void, Integer> {

        private SpecsLoadListener listener = null;

        private ArrayList<ComparatorGroup> specs = new ArrayList<>();
        private HashMap<String, SectionItem> specsByKey = new HashMap<>();

        /**
         * Each entry is {type, key}: "1" is a section header, "2" is the variant selector row, and
         * "0" is a spec value row. Entry order is display order, and each key also looks up its
         * label and its values.
         */
        String specTable[][] = {
            {"1","cmp_general"},
            {"2","variant"},
            {"0","model"},
            {"0","launch"},
            {"0","fab"},
            {"0","transistor_count"},
            {"0","die_size"},
            {"0","pkg_size"},
            {"0","tdp"},
            {"0","socket"},
            {"1","cmp_cpu"},
            {"0","data_width"},
            {"0","num_cores"},
            {"0","num_threads"},
            {"0","core_march"},
            {"0","core_clk"},
            {"0","cache_l1_inst"},
            {"0","cache_l1_data"},
            {"0","cache_l2"},
            {"0","cache_l3"},
            {"1","cmp_memory"},
            {"0","mem_type"},
            {"0","mem_clk"},
            {"0","mem_buswidth"},
            {"0","mem_channels"},
            {"0","mem_bandwidth"},
            {"0","mem_max"},
            {"0","mem_ecc"},
            {"1","cmp_gpu"},
            {"0","graphics_name"},
            {"0","graphics_clk"},
            {"0","graphics_cores"},
            {"0","graphics_gflops_simple"},
            {"1","cmp_network"},
            {"0","wireless_cellular"},
            {"0","wireless_wlan"},
            {"0","wireless_bluetooth"},
            {"0","wireless_others"},
            {"1","cmp_features"},
            {"0","features"},
            {"0","display_resolution"},
            {"0","camera_support"}
        };

        SpecsLoadTask(SpecsLoadListener listener) {

            this.listener = listener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs off the UI thread and writes the activity fields variantsSpecsSoC1,
            // variantsSpecsSoC2 and comparator2SoCVariants directly.
            return buildSpecs();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread; result is 0 on success or -1 after a caught exception.
            listener.onSpecsLoaded(result, specs, specsByKey);
        }

        private Integer buildSpecs() {
            HashMap<String, String> socDetailsLabels = SocUtils.getSocDetailLabels(context);
            SQLiteDatabase db = null;

            int result = 0;

            try {
                // The database is opened only when either row list is missing, and one connection
                // serves both SoCs; the finally block closes it.
                if(variantsSpecsSoC1 == null || variantsSpecsSoC2 == null) {
                    db = SocDatabase.openDatabase(context);

                    ArrayList<SocRecord> socSpecs = new ArrayList<SocRecord>();

                    for(TopSoc soc : socsToCompare) {
                        socSpecs.add(SocDatabase.getSocComparison(soc.id, soc.brandId, getApplicationContext(), db));
                    }

                    // Index 0 and 1 follow the order of socsToCompare, so the columns match the
                    // name views.
                    variantsSpecsSoC1 = socSpecs.get(0).rows;
                    variantsSpecsSoC2 = socSpecs.get(1).rows;
                }

                // Built only once, so selections made through the variant listener or restored
                // from state survive later reloads.
                if(comparator2SoCVariants == null) {
                    ArrayList<String> variantsNamesSoC1 = new ArrayList<>();
                    ArrayList<String> variantsNamesSoC2 = new ArrayList<>();

                    for(HashMap<String, String> variants : variantsSpecsSoC1) {
                        variantsNamesSoC1.add(variants.get("variant"));
                    }

                    for(HashMap<String, String> variants : variantsSpecsSoC2) {
                        variantsNamesSoC2.add(variants.get("variant"));
                    }

                    comparator2SoCVariants = new FilterSet(variantsNamesSoC1, variantsNamesSoC2);
                }

                // selectedSoC1 always indexes SoC1's variant rows and selectedSoC2 SoC2's, as set by
                // the variant listener. A stored index past the end of the rows throws, and the catch
                // below turns that into result -1.
                HashMap<String, String> hashMapSoC1 = variantsSpecsSoC1.get(comparator2SoCVariants.selectedSoC1);
                HashMap<String, String> hashMapSoC2 = variantsSpecsSoC2.get(comparator2SoCVariants.selectedSoC2);

                for(int i = 0; i < specTable.length; i++) {
                    String rowType = specTable[i][0];
                    String key = specTable[i][1];
                    String specsLabel = socDetailsLabels.get(key);

                    switch (rowType) {
                        // Example: if all four wireless keys are N/A for both SoCs, nothing
                        // follows the cmp_network header. When cmp_features arrives, the last
                        // group is still that header, so it is removed along with its map entry.
                        case "1":
                            // drop the previous section header if it got no rows
                            if(specs.size() > 0) {
                                if(specs.get(specs.size() - 1).type == 1) {
                                    specsByKey.remove(specs.get(specs.size() - 1).key);
                                    specs.remove(specs.size() - 1);
                                }
                            }

                            specs.add(new ComparatorGroup(key, specsLabel, 1));
                            specsByKey.put(key, new SectionItem("", "", 0));
                            break;
                        case "2":
                            // The selector row appears only when at least one SoC has more than
                            // one variant; with a single variant each, there is nothing to choose.
                            if(comparator2SoCVariants.variantNamesSoC1.size() > 1 || comparator2SoCVariants.variantNamesSoC2.size() > 1) {
                                specs.add(new ComparatorGroup(key, socDetailsLabels.get(key), 0));
                                specsByKey.put(key, new SectionItem("", "", 1));
                            }
                            break;
                        default:
                            String value1 = hashMapSoC1.get(key);
                            String value2 = hashMapSoC2.get(key);

                            // A missing key is shown as "N/A". The row is dropped only when both
                            // sides are N/A, so value1 "8" with value2 missing shows as "8"
                            // against "N/A". A stored "N/A" string counts the same as a missing
                            // one.
                            if (value1 == null) {
                                value1 = "N/A";
                            }

                            if (value2 == null) {
                                value2 = "N/A";
                            }

                            if (!(value1.equals("N/A") && value2.equals("N/A"))) {
                                specsByKey.put(key, new SectionItem(value1, value2, 0));
                                specs.add(new ComparatorGroup(key, specsLabel, 0));
                            }
                            break;
                    }
                }

                // drop a trailing section header that got no rows
                if(specs.size() > 0) {
                    if(specs.get(specs.size() - 1).type == 1) {
                        specsByKey.remove(specs.get(specs.size() - 1).key);
                        specs.remove(specs.size() - 1);
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a database error or a selected index past the end of the
                // rows, is logged and reported as -1 instead of crashing the background thread.
                Crashlytics.logException(e);
                result = -1;
            } finally {
                // db is still null when cached rows were reused, so there is nothing to close.
                if(db != null)
                    db.close();
            }

            return result;
        }
    }

    /**
     * Lets the task return its result and both collections to the activity on the UI thread.
     */
    private interface SpecsLoadListener {
        void onSpecsLoaded(int result, ArrayList<ComparatorGroup> specs, HashMap<String, SectionItem> specsHashMap);
    }

    /**
     * Callers invoke this only right after setAdapter, since it takes the group count from the
     * list's current adapter.
     */
    public final void expandAllGroups() {
        if(specsList != null) {
            ExpandableListAdapter expandableListAdapter = specsList.getExpandableListAdapter();

            int totalGroups = expandableListAdapter.getGroupCount();
            for(int i = 0; i < totalGroups; i++)
            {
                specsList.expandGroup(i);
            }
        }
    }

    /**
     * Read by the load callback to decide whether results may touch the views.
     */
    public static boolean isActivityVisible() {
        return activityVisible;
    }
}
