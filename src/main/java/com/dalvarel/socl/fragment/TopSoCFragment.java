/*
 * Shows a list of top SoCs with a help menu and lets the user open one or add it to a comparison.
 * The list comes from saved state if present, else from SocDao, else from a default list from
 * SocUtils, and it is written back to saved state so a recreated screen skips the query. The
 * adapter's onResult callback adds the entry at that position to the host's compare set. A row tap
 * opens the next screen through showFragment with the SoC and brand ids. onCreateView must run
 * first, since it reads the section id and finds the views that onActivityCreated fills.
 */
package com.dalvarel.socl.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.dalvarel.socl.ads.ResultListener;
import com.dalvarel.socl.ads.SocDao;
import com.dalvarel.socl.ads.SocUtils;
import com.dalvarel.socl.adapter.FavoritesAdapter;
import com.dalvarel.socl.model.TopSoc;

import java.util.ArrayList;

public final class TopSoCFragment extends Fragment {

    ArrayList<TopSoc> topSocs;
    TextView navigationText;
    private ListView socListView;
    private int sectionId;

    public static TopSoCFragment newInstance(Bundle arguments) {
        TopSoCFragment f = new TopSoCFragment();
        if (arguments != null) {
            f.setArguments(arguments);
        }
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);

        Bundle b = getArguments();
        if (b != null) {
            sectionId = b.getInt("idSection");
        }

        // Sets the host's fragmentId to 9 and its section only after sectionId has been read from
        // the arguments.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).fragmentId = 9;
            ((MainActivity) getActivity()).setSection(sectionId);
        }

        View rootView = inflater.inflate(R.layout.fragment_top_soc, container, false);

        if (rootView != null) {
            navigationText = rootView.findViewById(R.id.textNavigation);
            socListView = rootView.findViewById(R.id.LstSoCs);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Google Analytics
        ((SOCL) getActivity().getApplication()).getTracker().send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        try {

            // Reads the key that onSaveInstanceState writes; the database is queried only when
            // nothing was restored.
            if (savedInstanceState != null) {
                topSocs = savedInstanceState.getParcelableArrayList("socTop");
            }
            navigationText.setText(getString(R.string.txtTopSoC));

            if (topSocs == null) {
                topSocs = SocDao.getTopSocs(getActivity());
            }

            // An empty result falls back to the default list; if that is empty too, the user is
            // told and sent home, but the code goes on and binds the empty list.
            if (topSocs.size() == 0) {
                topSocs = SocUtils.loadDefaultTopList(getActivity());
                if (topSocs.size() == 0) {
                    String txtError = getString(R.string.errTopList);
                    showToast(txtError);
                    ((MainActivity) getActivity()).showHome();
                }
            }

            // The position passed to onResult indexes topSocs.
            FavoritesAdapter adapter = new FavoritesAdapter(getActivity(), topSocs, new ResultListener() {
                @Override
                public void onResult(int position) {
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).addToCompare(topSocs.get(position));
                    }
                }
            });
            socListView.setAdapter(adapter);
            socListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle b = new Bundle();
                    b.putInt("idSoC", topSocs.get(position).id);
                    b.putInt("idBrand", topSocs.get(position).brandId);
                    b.putBoolean("saveHistory", true);
                    b.putInt("idSection", sectionId);
                    // With a title string T and a SoC named N, the breadcrumb becomes "T N > ".
                    b.putString("navigation", getString(R.string.txtTopSoC) + " " + topSocs.get(position).name + " > ");
                    ((MainActivity) getActivity()).showFragment(5, false, b);
                }
            });

        } catch (Exception ex) {
            // Any failure in the steps above is logged, shown as a toast, and closes the activity.
            Crashlytics.logException(ex);
            String txtError = getString(R.string.errData);
            showToast(txtError);
            getActivity().finish();
        }
    }

    private void showToast(String message) {
        // Shows no toast once the fragment is detached, when getActivity would return null.
        if (isAdded()) {
            Toast.makeText(getActivity().getApplicationContext(), message,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null list is not stored, so onActivityCreated queries again after recreation.
        if (topSocs != null) {
            outState.putParcelableArrayList("socTop", topSocs);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_top, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Back and outside touches cannot dismiss the dialog; the Close button's empty listener
        // still closes it, since dialog buttons dismiss by default.
        if (item.getItemId() == R.id.action_help_top) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.txtHelpTopSoC))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.txtClose), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }

        // Returns the superclass result even when the help item was handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String toString() {
        return "TopSoCFragment";
    }
}
