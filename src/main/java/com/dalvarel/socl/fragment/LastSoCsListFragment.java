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
import com.dalvarel.socl.ads.ResultListener;
import com.dalvarel.socl.ads.SocDatabase;
import com.dalvarel.socl.ads.SocUtils;
import com.dalvarel.socl.adapter.CompareDeleteAdapter;
import com.dalvarel.socl.model.TopSoc;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public final class LastSoCsListFragment extends Fragment
{
    private ListView socListView;
    TextView navigationText;
    private int brandId;
    ArrayList<TopSoc> socList;
    private String navigationPath;

    public static LastSoCsListFragment newInstance(Bundle args) {
        LastSoCsListFragment fragment = new LastSoCsListFragment();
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

        Bundle args = getArguments();
        if (args != null)
        {
            // getInt yields 0 when the key is absent, so only missing arguments, not a missing
            // brand id, count as an error.
            brandId = args.getInt("idBrand");
        }
        else
        {
            error = true;
        }

        super.onCreateView(inflater, container, savedInstanceState);

        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).fragmentId=11;
            ((MainActivity) getActivity()).setSection(7);
        }

        view = inflater.inflate(R.layout.fragment_list_soc, container, false);

        if (view != null) {
            navigationText = view.findViewById(R.id.textNavigation);
            socListView = view.findViewById(R.id.LstSoCs);
        }

        // The view is still inflated and returned on the error path, while the host switches to
        // home or goes back.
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
            // The path ends in " > " so that the tapped SoC's name can be appended directly,
            // giving section label > brand name > SoC name > .
            navigationPath = getString(R.string.action_lastsoc) + " > " + SocUtils.getBrandName(brandId) + " > ";
            navigationText.setText(navigationPath);

            if (savedInstanceState != null) {
                socList = savedInstanceState.getParcelableArrayList("socList");
            }

            // The database is queried only when nothing was restored. database stays null when the
            // host is not MainActivity and is passed to getSocList as it is.
            if (socList == null) {
                SQLiteDatabase database = null;
                if(getActivity() instanceof MainActivity) {
                    database = ((MainActivity)getActivity()).database;
                }
                socList = SocDatabase.getSocList(brandId, getActivity(), database);
            }

            // A row's compare action forwards the SoC at that position to the host's compare
            // queue.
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

                    // Arguments for fragment 5: the brand, the tapped SoC's id, section 7, a
                    // history flag and the navigation path extended with the SoC name.
                    Bundle args = new Bundle();
                    args.putInt("idBrand", brandId);
                    args.putInt("idSoC", socList.get(position).id);
                    args.putInt("idSection", 7);
                    args.putBoolean("saveHistory", true);
                    args.putString("navigation", navigationPath + socList.get(position).name + " > ");

                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).showFragment(5, false, args);
                    }
                }
            });
        }
        catch (Exception ex) {
            // Any setup failure is logged, and the activity finishes after a toast.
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
            // Saving the loaded list lets a recreated fragment rebuild without reading the
            // database again.
            outState.putParcelableArrayList("socList", socList);
        }
    }

    @Override
    public String toString()
    {
        return "ListlastSoCsFragment";
    }
}
