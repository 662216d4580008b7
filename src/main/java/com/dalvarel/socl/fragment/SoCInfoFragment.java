/*
 * Shows the specifications of one SoC, chosen by the idSoC and idBrand arguments, and offers
 * share, favorite, report, copy and compare actions from the options menu. onCreateView reads the
 * arguments and binds the views, sending the user home or back when there are none.
 * onActivityCreated then takes the SocGroup from saved state or from SocDatabase. A group with one
 * entry is shown directly; a group with several gets a spinner whose selection picks the entry,
 * and showVariant builds a SpecsAdapter for it. socName and variants are saved so that recreation
 * skips the database query.
 */
package com.dalvarel.socl.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvarel.socl.AddFavoriteTask;
import com.dalvarel.socl.MainActivity;
import com.dalvarel.socl.R;
import com.dalvarel.socl.SOCL;
import com.dalvarel.socl.ads.Constants;
import com.dalvarel.socl.ads.SocDatabase;
import com.dalvarel.socl.adapter.SpecsAdapter;
import com.dalvarel.socl.model.Brand;
import com.dalvarel.socl.model.SocEntry;
import com.dalvarel.socl.model.SocGroup;
import com.dalvarel.socl.model.SoCSpec;
import com.dalvarel.socl.model.TopSoc;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public final class SoCInfoFragment extends Fragment {
    //Components of the View
    TextView navigationText;
    TextView nameText;
    ImageView iconImage;
    /**
     * Image popup that DismissDialogListener and ImageLoadListener dismiss.
     */
    public Dialog imagePopup;
    LinearLayout variantsLayout;
    Spinner variantsSpinner;
    /**
     * Set from the first entry's title, so it stays the same whichever variant the spinner
     * selects; menu actions that need it do nothing when it is null or empty.
     */
    public String socName;
    /**
     * Zero when the arguments lack idSoC, and the add-favorite action refuses a zero id.
     */
    private int socId;
    private int brandId;
    /**
     * Passed through to SocDatabase.getSocSpecs; the favorites and history lists set it to false.
     */
    private boolean saveHistory;
    private String navigation;
    private int sectionId;
    private ListView specsList;
    /**
     * Loaded group whose socs list holds one entry per variant; it survives recreation through
     * onSaveInstanceState.
     */
    SocGroup variants;
    /**
     * Assigned in onActivityCreated; until then trackEvent sends nothing.
     */
    private Tracker tracker;


    public SoCInfoFragment() {
    }

    public static SoCInfoFragment newInstance(final Bundle bundle) {
        final SoCInfoFragment myFragment = new SoCInfoFragment();
        if (bundle != null) {
            myFragment.setArguments(bundle);
        }
        return myFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Empty by default so the breadcrumb has a value when there are no arguments.
        navigation = "";
        boolean finish = false;
        final Bundle args = getArguments();
        if (args != null) {
            brandId = args.getInt("idBrand");
            socId = args.getInt("idSoC");
            saveHistory = args.getBoolean("saveHistory");
            navigation = args.getString("navigation");
            sectionId = args.getInt("idSection");
        } else {
            // Without arguments there is nothing to load, so the flag sends the user away after
            // inflation, yet the view is still returned.
            finish = true;
        }

        super.onCreateView(inflater, container, savedInstanceState);
        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).fragmentId = 5;
            ((MainActivity) getActivity()).setSection(sectionId);
        }
        final View view = inflater.inflate(R.layout.fragment_info_soc, container, false);
        if (view != null) {
            variantsLayout = view.findViewById(R.id.layout_variants);
            variantsSpinner = view.findViewById(R.id.sp_variants);
            navigationText = view.findViewById(R.id.textNavigation);
            nameText = view.findViewById(R.id.nameSoCText);
            specsList = view.findViewById(R.id.LstSpecs);
            iconImage = view.findViewById(R.id.iconSoC);

        }
        if (finish) {
            // A MainActivity host goes to its home screen; any other host goes back.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showHome();
            } else {
                getActivity().onBackPressed();
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set before the try block so that the trackEvent call below can send.
        tracker = ((SOCL) getActivity().getApplication()).getTracker();
        // Send a screen view hit.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        try {
            if (savedInstanceState != null) {
                // Restoring the name and variants means SocDatabase is not queried again after a
                // configuration change.
                socName = savedInstanceState.getString("nameSoC");
                variants = savedInstanceState.getParcelable("socVariants");

            }

            navigationText.setText(navigation);

            if (variants == null) {
                SQLiteDatabase database = null;
                // Only a MainActivity supplies its open database; any other host passes null.
                if (getActivity() instanceof MainActivity) {
                    database = ((MainActivity) getActivity()).database;
                }
                variants = SocDatabase.getSocSpecs(socId, brandId, saveHistory, getActivity(), database);
            }
            // There are four outcomes: a null group shows errData and finishes the activity, an
            // empty list shows errSoCnotAvailable and goes back, one entry is shown at once, and
            // several entries get the spinner.
            if (variants != null) {
                final ArrayList<SocEntry> soCs = variants.socs;
                final ArrayList<String> items = new ArrayList<>();
                if (soCs.size() > 0) {
                    final SocEntry firstSoC = soCs.get(0);
                    socName = firstSoC.title;
                    // Sends one event per set-up, tagged with the first entry's title.
                    trackEvent("SoC", socName);

                    if (soCs.size() > 1) {
                        // Subtitles are added in list order, so spinner position i maps to
                        // soCs.get(i); with three variants, picking the third item shows
                        // soCs.get(2).
                        for (final SocEntry mSocEntry : soCs) {
                            items.add(mSocEntry.subtitle);
                        }
                        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
                                android.R.layout.simple_spinner_item, items);
                        dataAdapter.setDropDownViewResource
                                (android.R.layout.simple_spinner_dropdown_item);
                        variantsSpinner.setAdapter(dataAdapter);

                        // This branch makes no direct showVariant call, because the spinner
                        // reports its initial selection, position 0, and that shows the first
                        // variant.
                        variantsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {

                                showVariant(soCs.get(position));
                            }

                            @Override
                            public void onNothingSelected(final AdapterView<?> parent) {

                            }
                        });
                        // The variant picker is made visible only when there is more than one
                        // entry.
                        variantsLayout.setVisibility(View.VISIBLE);
                    } else {
                        showVariant(firstSoC);
                    }
                } else {
                    showToast(getString(R.string.errSoCnotAvailable));
                    getActivity().onBackPressed();
                }

            } else {
                showToast(getString(R.string.errData));
                getActivity().finish();
            }

        } catch (final Exception e) {
            Crashlytics.logException(e);
            showToast(getString(R.string.errData));
            getActivity().finish();
        }
    }

    /**
     * Replaces the specs adapter on each call. The header keeps socName, while the specs, images,
     * author and brand come from the chosen entry.
     */
    private void showVariant(final SocEntry mSocEntry) {
        final ArrayList<SoCSpec> listSpecs = mSocEntry.entries;
        final Brand brand = mSocEntry.info;
        nameText.setText(socName);
        final SpecsAdapter specsAdapter = new SpecsAdapter(getActivity(), this, listSpecs, brandId, mSocEntry.imageSoc, mSocEntry.imageAuthor, brand);
        specsList.setAdapter(specsAdapter);
    }

    /*
       * Función que muestra un mensaje en un Toast
       */
    void showToast(final String message) {
        if (isAdded()) {
            Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Track the event
     *
     * @param category Category's event
     * @param action   Action
     */
    public void trackEvent(final String category, final String action) {
        // Does nothing while tracker is null, that is, before onActivityCreated has run.
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder().setCategory(category)
                    .setAction(action).build());
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {

        // Each value is written only when present, which matches the null-tolerant restore in
        // onActivityCreated.
        if (socName != null) {
            savedInstanceState.putString("nameSoC", socName);
        }
        if (variants != null) {
            savedInstanceState.putParcelable("socVariants", variants);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_info, menu);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        Intent intent;
        final Bundle data = new Bundle();
        AddFavoriteTask addFavoriteTask;
        // Every action handled here returns true, even when its guard skips the work; any other
        // item goes to the superclass.
        switch (menuItem.getItemId()) {
            //User wants to share with some App
            case R.id.action_share_name:
                // Shares the plain name through a chooser, so the user picks the target app each
                // time.
                if (socName != null && !socName.equals("")) {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, socName);
                    trackEvent("ShareSoC", socName);
                    startActivity(Intent.createChooser(intent, getString(R.string.txtShare)));
                }
                return true;
            //User wants to add the SoC to favorites
            case R.id.action_add_favorite:
                // Needs a loaded name and a non-zero id; the bundle carries the same id keys as
                // the delete flows, plus nameSoC.
                if (socName != null && !socName.equals("") && socId != 0) {
                    data.putInt("idSoC", socId);
                    data.putInt("idBrand", brandId);
                    data.putString("nameSoC", socName);
                    addFavoriteTask = new AddFavoriteTask(Constants.ADD_FAVORITE, data, getActivity(), new AddFavoriteTask.ResultListener() {
                        @Override
                        public void onResult(final int response) {
                            if (isAdded()) {
                                // A zero response means the favorite was added; any other value
                                // shows the insert error.
                                if (response == 0) {
                                    showToast(socName + " " + getString(R.string.txtFavoriteAddOk));
                                } else {
                                    showToast(getString(R.string.errInsertSoCFavorite));
                                }
                            }
                        }
                    });
                    addFavoriteTask.execute();
                }
                return true;
            //User wants to report an error in the SoC data
            case R.id.action_report_error_soc:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.devsite.example/report-error-soc")));
                } catch (final ActivityNotFoundException e) {
                    showToast(getString(R.string.errOpenURL) + "\nhttp://www.devsite.example/report-error-soc");
                }
                return true;
            case R.id.action_copy_name:
                if (socName != null && !socName.equals("")) {
                    final ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip has the fixed label "label" and the SoC name as its text.
                    final ClipData clip = ClipData.newPlainText("label", socName);
                    clipboard.setPrimaryClip(clip);
                    trackEvent("ClipboardSoC", socName);
                    showToast(socName + " " + getString(R.string.txtCopyClipboardOK));
                }
                return true;
            case R.id.action_add_comparator:
                // The compare list lives in MainActivity; the TopSoc carries the id, the brand id
                // and the current name.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).addToCompare(new TopSoc(socId, brandId, socName));
                }
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public String toString() {
        // Returns a fixed tag instead of the default class name and hash code.
        return "InfoSoCFragment";
    }
}
