package com.dalvarel.socl.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import com.dalvarel.socl.ads.ResultListener;
import com.dalvarel.socl.ads.SocDatabase;
import com.dalvarel.socl.adapter.CompareDeleteAdapter;
import com.dalvarel.socl.model.TopSoc;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public final class SoCListFragment extends Fragment
{
    private ListView socListView;
    TextView navigationText;
    private int brandId;
    private int serieId;
    private int sectionId;
    ArrayList<TopSoc> socList;
    private String navigation;

    public static SoCListFragment newInstance(Bundle args) {
        SoCListFragment fragment = new SoCListFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view;

        boolean error = false;
        // Empty default, kept only when there are no arguments; with arguments the field takes
        // whatever getString returns.
        navigation = "";

        Bundle args = getArguments();
        if (args != null)
        {
            // getInt returns 0 for a missing key, so only missing arguments as a whole trigger the
            // error path.
            brandId = args.getInt("idBrand");
            serieId = args.getInt("idSerie");
            navigation = args.getString("navigation");
            sectionId = args.getInt("idSection");
        }
        else
        {
            error = true;
        }

        super.onCreateView(inflater, container, savedInstanceState);

        // Records fragment and section ids on a MainActivity host; sectionId has already been read
        // from the arguments at this point.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).fragmentId=4;
            ((MainActivity) getActivity()).setSection(sectionId);
        }

        view = inflater.inflate(R.layout.fragment_list_soc, container, false);

        if (view != null) {
            navigationText = view.findViewById(R.id.textNavigation);
            socListView = view.findViewById(R.id.LstSoCs);
        }

        if (error) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showHome();
            }
            else {
                getActivity().onBackPressed();
            }
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((SOCL) getActivity().getApplication()).getTracker().send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        try {

            if (savedInstanceState != null) {
                socList = savedInstanceState.getParcelableArrayList("socList");
            }

            navigationText.setText(navigation);

            // A restored list skips the database; otherwise the list is built here.
            if (socList == null) {
                SQLiteDatabase db = null;
                if (getActivity() instanceof MainActivity) {
                    db= ((MainActivity) getActivity()).database;
                }
                Activity activity = getActivity();
                ArrayList<TopSoc> list = new ArrayList<TopSoc>();
                // Brand ids 0 to 17 inclusive are queried; brandId 18 or -1 yields an empty list
                // with no database access.
                if (brandId >= 0 && brandId <= 17) {
                    // closeDb records that the handle was opened here, so only a handle opened by
                    // this code is closed below.
                    boolean closeDb = false;
                    if (db == null) {
                        db = SocDatabase.openDatabase(activity);
                        closeDb = true;
                    }
                    else if (!db.isOpen()) {
                        db = SocDatabase.openDatabase(activity);
                        closeDb = true;
                    }

                    // Map the listing order chosen in the user settings to an ORDER BY clause
                    PreferenceManager.setDefaultValues(activity, R.xml.user_settings, false);
                    // setDefaultValues with false writes the XML defaults only on first use; an
                    // unknown value or "default" leaves order empty.
                    String order;
                    switch (PreferenceManager.getDefaultSharedPreferences(activity)
                            .getString("listings_order", "default")) {
                        case "ascending_name":
                            order = "name ASC";
                            break;
                        case "descending_name":
                            order = "name DESC";
                            break;
                        case "ascending_cores":
                            order = "cores ASC";
                            break;
                        case "descending_cores":
                            order = "cores DESC";
                            break;
                        case "oldest":
                            order = "launch ASC";
                            break;
                        case "newest":
                            order = "launch DESC";
                            break;
                        default:
                            order = "";
                            break;
                    }
                    // An empty order falls back to the order_number column, so "default" sorts by
                    // order_number and "newest" by launch DESC.
                    String orderBy = order.equals("") ? "order_number" : order;
                    // Only rows of the requested series come back; serieId is bound as a selection
                    // argument, not concatenated into the SQL.
                    Cursor cursor = db.query("soc_list", new String[]{"_id", "order_number", "name"},
                            "id_serie=?", new String[]{String.valueOf(serieId)}, null, null, orderBy);
                    while (cursor.moveToNext()) {
                        // Each TopSoc takes its brand from the fragment's argument rather than
                        // from the row.
                        list.add(new TopSoc(cursor.getInt(0), brandId, cursor.getString(2)));
                    }
                    cursor.close();
                    if (closeDb) {
                        db.close();
                    }
                }
                // Assigned even when empty, so the adapter below gets a non-null list.
                socList = list;
            }

            CompareDeleteAdapter adapter = new CompareDeleteAdapter(getActivity(), socList, new ResultListener() {
                @Override
                public void onResult(int position) {
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).addToCompare(socList.get(position));
                    }
                }
            });
            socListView.setAdapter(adapter);

            socListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Arguments for fragment 5 carry the brand, the tapped SoC id, the current
                    // section, a history flag and the extended path; navigation "A > " plus SoC
                    // name "X" gives "A > X > ".
                    Bundle args = new Bundle();
                    args.putInt("idBrand", brandId);
                    args.putInt("idSoC", socList.get(position).id);
                    args.putInt("idSection", sectionId);
                    args.putBoolean("saveHistory", true);
                    args.putString("navigation", navigation + socList.get(position).name + " > ");

                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).showFragment(5, false, args);
                    }
                }
            });
        }
        catch (Exception ex) {
            // Any setup failure, including a database error, is logged and shown as a toast, and
            // the activity is finished.
            Crashlytics.logException(ex);
            String toastError = getString(R.string.errData);

            Toast.makeText(getActivity().getApplicationContext(), toastError, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (socList != null) {
            // A saved list lets a recreated fragment skip the query and keep the order it had,
            // even if the ordering setting has changed since.
            outState.putParcelableArrayList("socList", socList);
        }
    }

    @Override
    public String toString()
    {
        return "ListSoCFragment";
    }
}
