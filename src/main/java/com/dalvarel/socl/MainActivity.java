/*
 * Hosts the app's single screen: a navigation drawer, a toolbar with brand selector, search and
 * comparator badge, and a container whose fragment is swapped by numeric fragment id through
 * showFragment. Drawer items, the brand spinner and search submissions all lead to showFragment or
 * showHome. The public setSection and addToCompare keep the toolbar title, the drawer check marks
 * and the comparator list in step. An encrypted database is opened in onResume and closed in
 * onPause, except while an update started from showUpdateDialog holds the static lock, which
 * onActivityResult releases. Brand, fragment, section, comparator list and lock survive recreation
 * through onSaveInstanceState.
 */
package com.dalvarel.socl;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvarel.socl.ads.ConsentManager;
import com.dalvarel.socl.ads.Constants;
import com.dalvarel.socl.ads.LocaleHelper;
import com.dalvarel.socl.ads.SocDatabase;
import com.dalvarel.socl.ads.SocUtils;
import com.dalvarel.socl.fragment.ComparatorListFragment;
import com.dalvarel.socl.fragment.FavoritesFragment;
import com.dalvarel.socl.fragment.HistoryFragment;
import com.dalvarel.socl.fragment.LastSoCsListFragment;
import com.dalvarel.socl.fragment.SearchListFragment;
import com.dalvarel.socl.fragment.SeriesFragment;
import com.dalvarel.socl.fragment.SoCInfoFragment;
import com.dalvarel.socl.fragment.SoCListFragment;
import com.dalvarel.socl.fragment.TopSoCFragment;
import com.dalvarel.socl.model.TopSoc;
import com.dalvarel.socl.model.UpdateInfo;
import com.dalvarel.socl.task.UpdateCheckTask;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.commons.collections4.BidiMap;

public class MainActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Brand id currently shown. It is a value of the brand index map, not a spinner position;
     * onResume inverts the map to find the position.
     */
    public int brandId;
    /**
     * Fragment code of the current screen, as used by showFragment (3 series, 5 info, 6 search, 7
     * history, 8 favorites, 9 top, 10 comparator, 11 last SoCs). Within this class it is only
     * written in onCreate.
     */
    public int fragmentId;
    /**
     * Section code set by setSection (1 home, 2 favorites, 3 history, 4 search, 5 top, 6 compare,
     * 7 last SoCs). It drives the title, the brand selector visibility and back-stack handling.
     */
    int sectionId;
    /**
     * Null whenever the activity is paused or the database is locked for an update; onResume and
     * onActivityResult reopen it.
     */
    public SQLiteDatabase database;
    /**
     * Kept equal to compareList.size() by addToCompare, which grows both together; it is also
     * saved and restored separately.
     */
    public int compareCount;
    public ArrayList<TopSoc> compareList;
    /**
     * Progress dialog shown during a manual update check; the check's callback dismisses it.
     */
    AlertDialog checkUpdatesDialog;
    DrawerLayout drawerLayout;
    Context context;
    private final String TAG = MainActivity.class.getSimpleName();
    /**
     * Si se está mostrando MainActivity o no
     */
    static boolean activityVisible;
    /**
     * Set while the database file is being replaced, so onResume does not reopen it and onPause
     * does not close it again.
     */
    private static boolean databaseLocked;
    private Tracker tracker;
    private FrameLayout fragmentContainer;
    private Toolbar toolbar;
    private NavigationView navigationView;
    private LinearLayout brandsLayout;
    private Spinner brandSpinner;
    /**
     * Null until onCreateOptionsMenu runs; updateCompareBadge does nothing before then.
     */
    private TextView compareBadge;
    private SearchView searchView = null;
    /**
     * Kept so onOptionsItemSelected can attach it again to the search view.
     */
    private SearchView.OnQueryTextListener queryListener;
    private AdView adView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = MainActivity.this;
        // Crash reporting is started before the locale and layout are set up, so failures while
        // inflating are also reported.
        Fabric.with(context, new Crashlytics());
        // Applied before setContentView so the inflated layout and strings use the chosen locale;
        // a change to the "locale" preference restarts the activity to run this again.
        LocaleHelper.applyLocale(context);
        setContentView(R.layout.activity_main);
        // Obtener el Tracker de Google Analytics.
        tracker = ((SOCL) getApplication()).getTracker();
        fragmentContainer = findViewById(R.id.fragment_container);
        drawerLayout = findViewById(R.id.drawer_layout);
        toolbar = findViewById(R.id.appbar);
        navigationView = findViewById(R.id.navview);
        brandsLayout = findViewById(R.id.brands_selector);
        setSupportActionBar(toolbar);
        // The spinner shows exactly 18 brands, ordered by the index map: spinner position i shows
        // brandsNames[brandsMap.get(i)] in upper case. If the map does not have 18 entries, the
        // spinner gets a single empty item.
        final String[] brandsNames = SocUtils.getBrandNames();
        String[] brandsNamesStr = new String[18];
        final BidiMap<Integer, Integer> brandsMap = SocUtils.getBrandIndexMap();
        if (18 == brandsMap.size()) {
            for (int i = 0; i < 18; i++) {
                brandsNamesStr[i] = brandsNames[brandsMap.get(i)].toUpperCase();
            }
        } else {
            brandsNamesStr = new String[]{""};
        }
        brandSpinner = findViewById(R.id.sp_brands);
        ArrayAdapter<String> brandsSpinnerAdapter = new ArrayAdapter<>(context,
                R.layout.simple_spinner_item2, brandsNamesStr);
        brandsSpinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item2);
        brandSpinner.setAdapter(brandsSpinnerAdapter);
        brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
                                       final long id) {
                // The equality guard makes re-selecting the current brand a no-op, including the
                // programmatic setSelection in onResume.
                if (brandId != SocUtils.getBrandIndex(position)) {
                    brandId = SocUtils.getBrandIndex(position);
                    Bundle args;
                    // Sección de últimos SoCs
                    if (sectionId == 7) {
                        switch (fragmentId) {
                            case 5:
                                popBackStackTimes(2);
                                break;
                            case 11:
                                popBackStackTimes(1);
                                break;
                            default:
                                break;
                        }
                        args = new Bundle();
                        args.putInt("idBrand", brandId);
                        showFragment(11, false, args);
                    } else {
                        showHome();
                    }
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(final MenuItem menuItem) {
                // Drawer is closed first so every branch, including those that leave the activity,
                // starts from a closed drawer.
                drawerLayout.closeDrawers();
                Bundle args;
                switch (menuItem.getItemId()) {
                    case R.id.action_home:
                        trackEvent("Action", "Home");
                        showHome();
                        break;
                    case R.id.action_lastsoc:
                        trackEvent("Action", "LastSoCs");
                        args = new Bundle();
                        args.putInt("idBrand", brandId);
                        // The fragment is pushed only when neither the fragment nor the section
                        // already matches, so picking the current screen again does not stack a
                        // duplicate. The favorites, history and top cases below follow the same
                        // rule.
                        if (fragmentId != 11 && sectionId != 7) {
                            showFragment(11, false, args);
                        }
                        break;
                    case R.id.action_favorite:
                        trackEvent("Action", "Favorite");
                        args = new Bundle();
                        args.putInt("idSection", 2);
                        if (fragmentId != 8 && sectionId != 2) {
                            showFragment(8, false, args);
                        }
                        break;
                    case R.id.action_history:
                        trackEvent("Action", "History");
                        args = new Bundle();
                        args.putInt("idSection", 3);
                        if (fragmentId != 7 && sectionId != 3) {
                            showFragment(7, false, args);
                        }
                        break;
                    case R.id.action_top:
                        trackEvent("Action", "Top");
                        args = new Bundle();
                        args.putInt("idSection", 5);
                        if (fragmentId != 9 && sectionId != 5) {
                            showFragment(9, false, args);
                        }
                        break;
                    case R.id.action_facebook:
                        trackEvent("Action", "Facebook");
                        try {
                            // If no app can open the link, the error toast shows the address so
                            // the user can open it by hand.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://facebook.example/samplesoft")));
                        } catch (ActivityNotFoundException e) {
                            showToast(getString(R.string.errOpenURL)
                                    + "\nhttps://facebook.example/samplesoft");
                        }
                        break;
                    case R.id.action_twitter:
                        trackEvent("Action", "Twitter");
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.example/samplesoft")));
                        } catch (ActivityNotFoundException e) {
                            showToast(getString(R.string.errOpenURL) + "\nhttps://twitter.example/samplesoft");
                        }
                        break;
                    case R.id.action_settings:
                        trackEvent("Action", "Settings");
                        Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.action_about:
                        trackEvent("Action", "About");
                        intent = new Intent(MainActivity.this, AboutActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.action_check_updates:
                        trackEvent("Action", "CheckUpdates");
                        // Mostrar diálogo de progreso mientras se comprueban las actualizaciones
                        final LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(context)
                                .inflate(R.layout.dialog_check_updates, null);
                        ((ProgressBar) dialogLayout.findViewById(R.id.pbCheckUpdates)).getIndeterminateDrawable()
                                .setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark),
                                        PorterDuff.Mode.SRC_IN);
                        checkUpdatesDialog = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                                .setView(dialogLayout).show();
                        // The true flag marks a check the user asked for, unlike the one run at
                        // startup. With no updates a toast reports it; with updates the dialog
                        // only appears while the activity is visible, so a result arriving in the
                        // background is dropped.
                        new UpdateCheckTask(context, true, new UpdateCheckTask.UpdateCallback() {
                            @Override
                            public void onUpdateChecked(final UpdateInfo info) {
                                if (checkUpdatesDialog != null && checkUpdatesDialog.isShowing()) {
                                    checkUpdatesDialog.dismiss();
                                }
                                if (info.updateCount > 0) {
                                    if (isActivityVisible()) {
                                        showUpdateDialog(info);
                                    }
                                } else {
                                    showToast(context.getString(R.string.txtUpdateNoAvailable));
                                }
                            }
                        }).execute();
                        break;
                    case R.id.action_share:
                        trackEvent("Action", "Share");
                        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.txtShareSubject));
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.txtShareBody));
                        startActivity(
                                Intent.createChooser(sendIntent, getString(R.string.txtShare)));
                        break;
                    case R.id.action_cpu_app:
                        trackEvent("Action", "CPU-L");
                        // Tries in order: launch the installed app, open its store page in the
                        // store app, open the store page in a browser, then show a toast with the
                        // web address. Any exception from the first step, such as a missing launch
                        // intent, moves on to the store.
                        try {
                            intent = getPackageManager().getLaunchIntentForPackage("com.example.cpul");
                            startActivity(intent);
                        } catch (Exception e) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                        "market://details?id=com.example.cpul")));
                            } catch (ActivityNotFoundException e2) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google" +
                                            ".com/store/apps/details?id=com.example.cpul")));
                                } catch (ActivityNotFoundException e3) {
                                    showToast(getString(R.string.errOpenURL) + "\nhttps://play.google.com/store" +
                                            "/apps/details?id=com.example.cpul");
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Links the toolbar's drawer icon to the drawer; syncState sets the icon for the drawer's
        // current state. The overridden callbacks only call super.
        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(final View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(final View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        adView = findViewById(R.id.adView);
        // Starts the ad consent request with the ad view and the analytics tracker.
        new ConsentManager(context, adView, tracker).requestConsent(true);
        // Cargar librerías necesarias para usar SQLCipher
        SQLiteDatabase.loadLibs(this);
        // The keys read here match those written in onSaveInstanceState; the static visibility
        // flag and lock are restored as well.
        if (savedInstanceState != null) {
            brandId = savedInstanceState.getInt("idBrandActive");
            fragmentId = savedInstanceState.getInt("idFragmentActive");
            sectionId = savedInstanceState.getInt("idSectionActive");
            activityVisible = savedInstanceState.getBoolean("activityVisible");
            compareCount = savedInstanceState.getInt("numSoCsCompare");
            compareList = savedInstanceState.getParcelableArrayList("listSoCsComparator");
            databaseLocked = savedInstanceState.getBoolean("dbLock");
        } else {
            // Fresh start shows the series fragment (3) in the home section (1) for brand 7 with
            // an empty comparator.
            brandId = 7;
            fragmentId = 3;
            sectionId = 1;
            compareCount = 0;
            compareList = new ArrayList<>();
            // Comprobación de actualización para avisar al usuario
            final Bundle args = new Bundle();
            // Runs a background task for the top list with the once-a-day flag set; its result is
            // ignored.
            args.putBoolean("oneCheckDay", true);
            new AddFavoriteTask(Constants.UPDATE_TOP_LIST, args, getApplicationContext(),
                    new AddFavoriteTask.ResultListener() {
                        @Override
                        public void onResult(final int result) {
                        }
                    }).execute();
            // Startup check (flag false) stays silent unless updates exist and the activity is
            // visible.
            new UpdateCheckTask(context, false, new UpdateCheckTask.UpdateCallback() {
                @Override
                public void onUpdateChecked(final UpdateInfo info) {
                    if (info.updateCount > 0 && isActivityVisible()) {
                        showUpdateDialog(info);
                    }
                }
            }).execute();
        }
        // Lets a locale change restart the activity; unregistered in onDestroy.
        PreferenceManager.getDefaultSharedPreferences(context).
                registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 1 is the one used by showUpdateDialog to start the database update. The
        // lock is cleared and the database reopened whatever the result code.
        if (requestCode == 1) {
            // Vuelta de la actualización de la base de datos, abrirla de nuevo.
            databaseLocked = false;
            database = SocDatabase.openDatabase(context);
        }
    }

    /**
     * Reemplazar el fragment actual por otro
     *
     * @param fragment      ID del fragment a mostrar.
     * @param reusePrevious Si se debe reusar o no el fragmento anterior si existe.
     */
    public final void showFragment(final int fragment, final boolean reusePrevious, final Bundle args) {
        // Each fragment code maps to one fragment class and a lookup tag. With reusePrevious, an
        // existing fragment found under that tag is put back; otherwise a new one is built from
        // args. For example, onResume on a fresh start calls showFragment(3, true, args) and gets
        // the series fragment.
        Fragment frag = null;
        final FragmentManager fm = getFragmentManager();
        switch (fragment) {
            case 3:
                frag = fm.findFragmentByTag("SeriesFragment");
                if (frag == null || !reusePrevious) {
                    frag = SeriesFragment.newInstance(args);
                }
                break;
            case 4:
                frag = fm.findFragmentByTag("ListSoCFragment");
                if (frag == null || !reusePrevious) {
                    frag = SoCListFragment.newInstance(args);
                }
                break;
            case 5:
                frag = fm.findFragmentByTag("InfoSoCFragment");
                if (frag == null || !reusePrevious) {
                    frag = SoCInfoFragment.newInstance(args);
                }
                break;
            case 6:
                frag = fm.findFragmentByTag("SearchListSoCFragment");
                if (frag == null || !reusePrevious) {
                    frag = SearchListFragment.newInstance(args);
                }
                break;
            case 7:
                frag = fm.findFragmentByTag("HystorySoCFragment");
                if (frag == null || !reusePrevious) {
                    frag = HistoryFragment.newInstance(args);
                }
                break;
            case 8:
                frag = fm.findFragmentByTag("FavoritesSoCFragment");
                if (frag == null || !reusePrevious) {
                    frag = FavoritesFragment.newInstance(args);
                }
                break;
            case 9:
                frag = fm.findFragmentByTag("TopSoCFragment");
                if (frag == null || !reusePrevious) {
                    frag = TopSoCFragment.newInstance(args);
                }
                break;
            case 10:
                frag = fm.findFragmentByTag("ListSoCComparatorFragment");
                if (frag == null || !reusePrevious) {
                    frag = ComparatorListFragment.newInstance(args);
                }
                break;
            case 11:
                frag = fm.findFragmentByTag("ListlastSoCsFragment");
                if (frag == null || !reusePrevious) {
                    frag = LastSoCsListFragment.newInstance(args);
                }
                break;
            default:
                break;
        }
        // An unknown code leaves frag null. Then, or without a container, an error toast shows and
        // the base back handling runs, bypassing this class's onBackPressed.
        if (frag == null || fragmentContainer == null) {
            showToast(getString(R.string.errGUI));
            super.onBackPressed();
        } else {
            // New fragments go on the back stack so Back returns to the previous screen. Reuse
            // replaces without a back-stack entry, so re-showing a screen in onResume does not
            // grow the stack. Both use frag.toString() as tag.
            if (!reusePrevious) {
                fm.beginTransaction().addToBackStack(frag.toString()).replace(R.id.fragment_container, frag,
                        frag.toString()).commit();
            } else {
                fm.beginTransaction().replace(R.id.fragment_container, frag, frag.toString()).commit();
            }
        }
    }

    public final void showToast(final String message) {
        // Uses the application context so the toast does not hold on to this activity.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Actualizar título, selector de marcas y elemento marcado del menú lateral según la sección.
     */
    public final void setSection(final int sectionId) {
        // Only sections 1 and 7 show the brand selector. The number passed to updateDrawerChecked
        // is a drawer menu position, and -1 leaves no item checked. Codes outside 1 to 7 only
        // store the section id.
        this.sectionId = sectionId;
        switch (sectionId) {
            case 1:
                // Both the toolbar and the support action bar get the title, each only if present;
                // the other cases repeat this.
                if (toolbar != null) {
                    toolbar.setTitle(R.string.app_name);
                }
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.app_name);
                }
                brandsLayout.setVisibility(View.VISIBLE);
                updateDrawerChecked(-1);
                break;
            case 7:
                if (toolbar != null) {
                    toolbar.setTitle(R.string.title_activity_lastsoc);
                }
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.title_activity_lastsoc);
                }
                brandsLayout.setVisibility(View.VISIBLE);
                updateDrawerChecked(2);
                break;
            case 2:
                if (toolbar != null) {
                    toolbar.setTitle(R.string.title_activity_favorite);
                }
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.title_activity_favorite);
                }
                brandsLayout.setVisibility(View.GONE);
                updateDrawerChecked(3);
                break;
            case 3:
                if (toolbar != null) {
                    toolbar.setTitle(R.string.title_activity_history);
                }
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.title_activity_history);
                }
                brandsLayout.setVisibility(View.GONE);
                updateDrawerChecked(4);
                break;
            case 4:
                if (toolbar != null) {
                    toolbar.setTitle(R.string.title_activity_search);
                }
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.title_activity_search);
                }
                brandsLayout.setVisibility(View.GONE);
                updateDrawerChecked(-1);
                break;
            case 5:
                if (toolbar != null) {
                    toolbar.setTitle(R.string.title_activity_topsoc);
                }
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.title_activity_topsoc);
                }
                brandsLayout.setVisibility(View.GONE);
                updateDrawerChecked(1);
                break;
            case 6:
                if (toolbar != null) {
                    toolbar.setTitle(R.string.title_activity_compare);
                }
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.title_activity_compare);
                }
                brandsLayout.setVisibility(View.GONE);
                updateDrawerChecked(-1);
                break;
            default:
                break;
        }
    }

    public final void showHome() {
        final FragmentManager fm = getFragmentManager();
        // A null name with the inclusive flag pops every back-stack entry, leaving only the root
        // fragment.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        final Fragment frg = fm.findFragmentByTag("SeriesFragment");
        // From Android O a fresh series fragment is built with the current brand and home section.
        // Below O the existing one is detached and attached again, which rebuilds its view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final Bundle args = new Bundle();
            args.putInt("idBrand", brandId);
            args.putInt("idSection", 1);
            fm.beginTransaction().replace(R.id.fragment_container, SeriesFragment.newInstance(args),
                    "SeriesFragment").commit();
        } else {
            fm.beginTransaction().detach(frg).attach(frg).commit();
        }
    }

    public final void trackEvent(final String category, final String action) {
        // Analytics is optional; without a tracker events are dropped.
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
        }
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // Restarting rebuilds the screen so onCreate applies the new locale. Other preference keys
        // are ignored.
        if (key.equals("locale")) {
            finish();
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set first so callbacks that check visibility see the activity as shown.
        activityVisible = true;
        // Abrir la base de datos si no está bloqueada ni abierta ya
        if (!databaseLocked && database == null) {
            database = SocDatabase.openDatabase(context);
        }
        // Re-shows the current fragment, reusing it if it exists, and moves the spinner to the
        // brand's position via the inverted index map. The brand guard in the spinner listener
        // keeps this selection from navigating.
        if (fragmentContainer != null) {
            final Bundle args = new Bundle();
            args.putInt("idBrand", brandId);
            args.putInt("idSection", 1);
            showFragment(fragmentId, true, args);
            brandSpinner.setSelection(SocUtils.getBrandIndexMap().inverseBidiMap().get(brandId));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityVisible = false;
        // When locked, the database was already closed by the update flow, so it is left alone. It
        // is set to null in every case so onResume opens a fresh handle.
        if (database != null && database.isOpen() && !databaseLocked) {
            database.close();
        }
        database = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(context).
                unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onSaveInstanceState(final Bundle savedInstanceState) {
        // Key names must match those read in onCreate; the fields are stored before super saves
        // the view state.
        savedInstanceState.putInt("idBrandActive", brandId);
        savedInstanceState.putInt("idFragmentActive", fragmentId);
        savedInstanceState.putInt("idSectionActive", sectionId);
        savedInstanceState.putBoolean("activityVisible", activityVisible);
        savedInstanceState.putBoolean("dbLock", databaseLocked);
        savedInstanceState.putInt("numSoCsCompare", compareCount);
        savedInstanceState.putParcelableArrayList("listSoCsComparator", compareList);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The hardware menu key toggles the drawer and is consumed; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (drawerLayout != null && navigationView != null) {
                if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.openDrawer(navigationView);
                } else {
                    drawerLayout.closeDrawers();
                }
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar, menu);
        // The comparator item uses a custom action view with a count badge. Its click listener
        // forwards to onOptionsItemSelected, which custom action views do not call on their own.
        final MenuItem comparatorMenuItem = menu.findItem(R.id.action_compare_icon);
        View actionView = MenuItemCompat.getActionView(comparatorMenuItem);
        compareBadge = actionView.findViewById(R.id.compare_badge);
        updateCompareBadge();
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onOptionsItemSelected(comparatorMenuItem);
            }
        });
        // Obtener el elemento de búsqueda del menú
        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // Obtener el SearchableInfo de nuestro archivo XML searchable. Esto es usado
        // para crear un SearchView.
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Iniciar el SearchView desde el elemento del menú.
        if (searchMenuItem != null) {
            searchView = (SearchView) searchMenuItem.getActionView();
        }
        if (searchView != null) {
            // Se le pasa el nombre del componente (activity) a SearchView de forma que sepan dónde buscar.
            searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(getComponentName()));
            // Colorear el icono cerrar de la barra de búsqueda en versiones de Android inferiores a 5.0.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Before Lollipop the close icon is tinted by hand to match the bar.
                final ImageView closeIcon = searchView.findViewById(R.id.search_close_btn);
                closeIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryLight));
            }
            // Crear listener del resultado de la búsqueda
            queryListener = new SearchView.OnQueryTextListener() {
                // Captured once when the listener is built and reused for every query.
                FragmentManager fm = getFragmentManager();

                @Override
                public final boolean onQueryTextSubmit(final String query) {
                    // Focus is cleared and the view collapsed before navigating so the keyboard
                    // and search field close.
                    searchView.clearFocus();
                    searchView.onActionViewCollapsed();
                    trackEvent("Action", "Search");
                    final Bundle args = new Bundle();
                    args.putString("query", query);
                    args.putInt("idSection", 4);
                    // Outside the search section a new result list is pushed. Inside it the old
                    // results are popped first, and also the SoC info page when fragment 5 is on
                    // top, so repeated searches do not grow the back stack.
                    if (sectionId != 4) {
                        showFragment(6, false, args);
                    } else {
                        if (fragmentId == 5) {
                            fm.popBackStack();
                        }
                        fm.popBackStack();
                        showFragment(6, false, args);
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextChange(final String query) {
                    // Returns true to handle typing itself, so nothing happens until submit.
                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryListener);
        }
        super.onCreateOptionsMenu(menu);
        return true;
    }

    private void updateDrawerChecked(final int index) {
        // Every item is unchecked first, so at most one stays checked. An index of -1 or past the
        // end leaves none checked.
        final int size = navigationView.getMenu().size();
        for (int i = 0; i < size; i++) {
            navigationView.getMenu().getItem(i).setChecked(false);
        }
        if (index >= 0 && index < size) {
            navigationView.getMenu().getItem(index).setChecked(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_compare_icon:
                // Opens the comparator only when at least one SoC was added and it is not already
                // showing; otherwise a toast explains it is empty.
                if (compareCount > 0) {
                    if (fragmentId != 10) {
                        showFragment(10, false, null);
                    }
                } else {
                    showToast(getString(R.string.txtComparatorNoSoC));
                }
                return true;
            case R.id.action_search:
                // Returning false leaves the search item to the default handling, which expands
                // the search view.
                return false;
            default:
                break;
        }
        // Other items re-attach the query listener before the default handling.
        searchView.setOnQueryTextListener(queryListener);
        return super.onOptionsItemSelected(item);
    }

    public final void addToCompare(final TopSoc topSoc) {
        // The list holds at most 10 entries, and a SoC counts as already added when both its id
        // and brand id match an entry. For example, with 3 entries and a new pair, the list grows
        // to 4 and the badge shows 4.
        if (compareCount < 10) {
            boolean alreadyAdded = false;
            for (int i = 0; i < compareList.size() && !alreadyAdded; i++) {
                if (topSoc.id == compareList.get(i).id && topSoc.brandId == compareList.get(i).brandId) {
                    alreadyAdded = true;
                }
            }
            if (!alreadyAdded) {
                compareList.add(topSoc);
                compareCount++;
                showToast(topSoc.name + " " + getString(R.string.txtComparatorAddOk));
                updateCompareBadge();
            } else {
                showToast(getString(R.string.txtComparatorAddSelected));
            }
        } else {
            showToast(getString(R.string.txtComparatorFull));
        }
    }

    public final void updateCompareBadge() {
        if (compareBadge != null) {
            if (compareCount == 0) {
                if (compareBadge.getVisibility() != View.GONE) {
                    compareBadge.setVisibility(View.GONE);
                }
            } else {
                // The text is capped at 99. Visibility is only changed when it differs from the
                // current state.
                compareBadge.setText(String.valueOf(Math.min(compareCount, 99)));
                if (compareBadge.getVisibility() != View.VISIBLE) {
                    compareBadge.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Ignored while the activity is not visible.
        if (activityVisible) {
            final FragmentManager fm = getFragmentManager();
            // Back closes an open drawer first. Otherwise it collapses any search view, then pops
            // one fragment, or finishes when the back stack is empty.
            final boolean drawerIsOpen = drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
            if (drawerIsOpen) {
                drawerLayout.closeDrawers();
            } else {
                if (searchView != null) {
                    searchView.onActionViewCollapsed();
                }
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                } else {
                    finish();
                }
            }
        }
    }

    public final void popBackStackTimes(final int times) {
        final FragmentManager fm = getFragmentManager();
        // popBackStack only queues a pop, so each check sees the count from before these pops run.
        // With any entry present, all pops are queued.
        for (int i = 0; i < times; i++) {
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            }
        }
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    /**
     * Static so it can be set from the update flow; cleared in onActivityResult.
     */
    public static void lockDatabase() {
        databaseLocked = true;
    }

    private void showUpdateDialog(final UpdateInfo info) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The download size is formatted from kilobytes and added to the message.
        final String sizeDownload = SocUtils.formatKilobytes(info.sizeKb);
        builder.setTitle(R.string.txtUpdateAvailable);
        builder.setMessage(getResources().getString(R.string.diagUpdateAvailable) + " " + sizeDownload);
        builder.setPositiveButton(R.string.txtUpdate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Without a network only an error toast shows. Otherwise the open database is
                // locked and closed so onPause and onResume leave it alone while the update
                // activity replaces it. Request code 1 routes the return to onActivityResult.
                if (SocUtils.isNetworkAvailable(context)) {
                    // Bloquear y cerrar la base de datos si existe.
                    if (database != null) {
                        MainActivity.lockDatabase();
                        database.close();
                    }
                    final Intent intent = new Intent(MainActivity.this, UpdateDbActivity.class);
                    intent.putExtra("release", info.release);
                    intent.putExtra("url", info.url.toString());
                    startActivityForResult(intent, 1);
                } else {
                    showToast(getString(R.string.errDownloadDb));
                }
            }
        });
        builder.setNegativeButton(R.string.txtCancel, null);
        // The dialog is only shown while the activity is visible and not finishing.
        if (!isFinishing() && activityVisible) {
            builder.show();
        }
    }

}
