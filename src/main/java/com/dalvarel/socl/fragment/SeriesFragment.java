/*
 * Shows the series of one brand as a list and opens the next screen for the tapped series.
 * onCreateView reads the brand and section ids from the arguments, registers this screen with a
 * MainActivity host and inflates the list. onActivityCreated then takes the brand id from the
 * host, loads the series through SocDatabase with the host's database, and binds them. A tap
 * passes the brand, series and section ids plus a breadcrumb string onward through showFragment.
 * With no arguments the screen sends the user home or back instead.
 */
package com.dalvarel.socl.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dalvarel.socl.MainActivity;
import com.dalvarel.socl.R;
import com.dalvarel.socl.SOCL;
import com.dalvarel.socl.ads.SocDatabase;
import com.dalvarel.socl.ads.SocUtils;
import com.dalvarel.socl.adapter.SpecItemAdapter;
import com.dalvarel.socl.model.IdNamePair;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public final class SeriesFragment extends Fragment {

    TextView navigationText;
    private ListView seriesList;
    private ArrayList<IdNamePair> series;
    private int brandId;
    private int sectionId;
    /**
     * Breadcrumb shown at the top and extended for the next screen; it stays empty until
     * onActivityCreated sets it.
     */
    private String navigationPath;

    public static SeriesFragment newInstance(Bundle arguments) {
        SeriesFragment f = new SeriesFragment();
        if (arguments != null) {
            f.setArguments(arguments);
        }
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        navigationPath = "";
        // Set when there are no arguments; the view is still inflated and returned, and the user
        // is sent away only after inflation.
        boolean error = false;

        Bundle b = getArguments();
        if (b != null) {
            brandId = b.getInt("idBrand");
            sectionId = b.getInt("idSection");
        } else {
            error = true;
        }

        super.onCreateView(inflater, container, savedInstanceState);

        // Runs after the arguments are read, so setSection gets the real section id rather than
        // the default 0.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).fragmentId = 3;
            ((MainActivity) getActivity()).setSection(sectionId);
        }

        View rootView = inflater.inflate(R.layout.fragment_serie_soc, container, false);

        if (rootView != null) {
            navigationText = rootView.findViewById(R.id.textNavigation);
            seriesList = rootView.findViewById(R.id.LstSeries);
        }

        if (error) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showHome();
            } else {
                getActivity().onBackPressed();
            }
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Google Analytics
        ((SOCL) getActivity().getApplication()).getTracker().send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        try {
            // Replaces the brand id read from the arguments with the host's current one; any
            // failure here or below, including a host that is not MainActivity, ends in the catch
            // block.
            brandId = ((MainActivity) getActivity()).brandId;
            // For a brand named A the bar reads "A > ", and tapping series B passes "A > B > " on.
            navigationPath = SocUtils.getBrandName(brandId) + " > ";
            navigationText.setText(navigationPath);
            SQLiteDatabase db = null;
            if (getActivity() instanceof MainActivity) {
                db = ((MainActivity) getActivity()).database;
            }
            series = SocDatabase.getSeries(brandId, getActivity(), db);
            SpecItemAdapter adapter = new SpecItemAdapter(getActivity(), series);
            seriesList.setAdapter(adapter);
            seriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle b = new Bundle();
                    b.putInt("idBrand", brandId);
                    // position indexes series, the same list the adapter was built from.
                    b.putInt("idSerie", series.get(position).id);
                    b.putInt("idSection", sectionId);
                    b.putString("navigation", navigationPath + series.get(position).name + " > ");
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).showFragment(4, false, b);
                    }
                }
            });
        } catch (Exception ex) {
            // Any exception while loading is logged, reported with a short toast on the
            // application context, and the activity is closed.
            Crashlytics.logException(ex);
            String txtError = getString(R.string.errData);
            Toast.makeText(getActivity().getApplicationContext(), txtError,
                    Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved, so the series are loaded from the database again each time
        // onActivityCreated runs.
        super.onSaveInstanceState(outState);
    }

    @Override
    public String toString() {
        return "SeriesFragment";
    }
}
