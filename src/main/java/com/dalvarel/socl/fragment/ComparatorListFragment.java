/*
 * Shows the SoCs queued for comparison as a checkable list and starts a comparison screen for the
 * checked ones. Under MainActivity the list is the activity's compareList, so removing a row here
 * also updates the activity's count and badge, and an emptied list leaves the screen through back
 * navigation. The clear button resets the activity's queue, and the compare button gathers the
 * checked rows and chooses the two-SoC screen or the general one. Setup runs in onActivityCreated
 * after onCreateView has bound the views, and any failure there logs the exception, shows an error
 * toast and finishes the activity.
 */
package com.dalvarel.socl.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dalvarel.socl.Comparator2SoCActivity;
import com.dalvarel.socl.ComparatorActivity;
import com.dalvarel.socl.MainActivity;
import com.dalvarel.socl.R;
import com.dalvarel.socl.SOCL;
import com.dalvarel.socl.ads.ResultListener;
import com.dalvarel.socl.adapter.CheckableItemAdapter;
import com.dalvarel.socl.model.TopSoc;

import java.util.ArrayList;

public final class ComparatorListFragment extends Fragment
{
    private ListView socListView;
    TextView navigationText;
    /**
     * Rows given to the adapter; saved in onSaveInstanceState so that a recreated fragment has a
     * list even when the host is not MainActivity.
     */
    ArrayList<TopSoc> socList;
    CheckableItemAdapter comparatorAdapter;
    Button clearButton;
    Button compareButton;

    public static ComparatorListFragment newInstance(Bundle args) {
        ComparatorListFragment fragment = new ComparatorListFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view;

        super.onCreateView(inflater, container, savedInstanceState);

        // Records this screen's fragment and section ids on a MainActivity host; other hosts are
        // left untouched.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).fragmentId=10;
            ((MainActivity) getActivity()).setSection(6);
        }

        view = inflater.inflate(R.layout.fragment_list_soc_comparator, container, false);

        // Views are bound only when inflation returns a view; onActivityCreated uses these fields,
        // and a null one ends up in its catch block.
        if (view != null) {
            navigationText = view.findViewById(R.id.textNavigation);
            socListView = view.findViewById(R.id.LstSoCs);
            clearButton = view.findViewById(R.id.btnComparatorClearList);
            compareButton = view.findViewById(R.id.btnCompareList);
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


            navigationText.setText(getString(R.string.txtCompare));

            // With MainActivity as host, socList is the activity's compareList itself, also when
            // restored from saved state, not a copy. Removals from compareList below therefore
            // also shrink socList and the adapter's data.
            if (getActivity() instanceof MainActivity) {
                socList = ((MainActivity) getActivity()).compareList;
            }

            // The adapter calls back with a row position, and that row's SoC is taken out of the
            // host's compare queue.
            comparatorAdapter = new CheckableItemAdapter(getActivity(), socList, new ResultListener() {
                @Override
                public void onResult(int position) {
                    if (getActivity() instanceof MainActivity) {
                        MainActivity activity = ((MainActivity) getActivity());
                        TopSoc deleteSoc = socList.get(position);
                        // The loop does not stop at a match, so with duplicates the last equal
                        // entry is the one removed; -1 means no match, and the count and badge
                        // stay as they are.
                        int indexDelete = -1;
                        for (int i=0;i<activity.compareList.size();i++){
                            if(deleteSoc.equals(activity.compareList.get(i))){
                                    indexDelete = i;
                            }
                        }
                        if(indexDelete != -1){
                            activity.compareList.remove(indexDelete);
                            // Count and badge change only together with an actual removal, so each
                            // decrement matches one removed entry.
                            activity.compareCount -= 1;
                            activity.updateCompareBadge();
                        }
                        // Because socList is the same list as compareList, the adapter only needs
                        // notifying; when the last row is gone the screen is left, since nothing
                        // remains to compare.
                        comparatorAdapter.notifyDataSetChanged();
                        if(socList.size()==0)
                            getActivity().onBackPressed();
                    }
                }
            });
            socListView.setAdapter(comparatorAdapter);

            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity)getActivity();
                        // Replaces the queue with a fresh empty list instead of clearing it,
                        // resets the count and badge, then leaves the screen.
                        mainActivity.compareList = new ArrayList<TopSoc>();
                        mainActivity.compareCount = 0;
                        mainActivity.updateCompareBadge();
                        getActivity().onBackPressed();
                    }
                }
            });

            compareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Collect the SoCs checked in the list
                    ArrayList<TopSoc> curList = new ArrayList<TopSoc>();
                    // Only rows whose enabled flag is set count as chosen; for example, three rows
                    // with two enabled yield a two-element list.
                    for (int i = 0; i < comparatorAdapter.items.size(); i++) {
                        if (comparatorAdapter.items.get(i).enabled) {
                            curList.add(comparatorAdapter.items.get(i));
                        }
                    }

                    if (curList.size() > 0) {
                        if (getActivity() instanceof MainActivity) {
                            // Exactly two chosen SoCs go to Comparator2SoCActivity unless the user
                            // setting turns that off; for example, two chosen with the setting
                            // false, or three chosen, both fall through to ComparatorActivity.
                            if (curList.size() == 2) {
                                //Check if comparation of 2 SoC are allowed
                                Activity activity = getActivity();

                                // Read user setting
                                PreferenceManager.setDefaultValues(activity, R.xml.user_settings, false);
                                // setDefaultValues with false applies the XML defaults only on
                                // first use, and the getBoolean fallback of true covers a missing
                                // key.
                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
                                boolean allowComparator2SoC = settings.getBoolean("allow_comparator_2soc", true);
                                if (allowComparator2SoC) {
                                    MainActivity mainActivity = ((MainActivity) getActivity());
                                    mainActivity.trackEvent("Action", "Comparator2SoC");

                                    Intent intent = new Intent(mainActivity, Comparator2SoCActivity.class);

                                    intent.putParcelableArrayListExtra("socsCompare", curList);
                                    mainActivity.startActivity(intent);
                                    // Returning here keeps the general comparator from also
                                    // launching after the two-SoC screen has started.
                                    return;
                                }

                            }
                            MainActivity mainActivity = ((MainActivity) getActivity());
                            mainActivity.trackEvent("Action", "Comparator");

                            Intent intent = new Intent(mainActivity, ComparatorActivity.class);
                            intent.putParcelableArrayListExtra("socsCompare", curList);
                            mainActivity.startActivity(intent);
                        }
                    }
                    else {
                        // With no row checked nothing is launched; only a toast explains why.
                        String toastError = getString(R.string.txtComparatorNoSoC);
                        showToast(toastError);
                    }

                }
            });
        }
        catch (Exception ex) {
            // Any exception during setup, such as a null view field, is reported, and then the
            // activity is finished instead of showing a half-built screen.
            Crashlytics.logException(ex);

            String toastError = getString(R.string.errData);

            showToast(toastError);
            getActivity().finish();
        }
    }


    /**
     * Uses the application context for the toast; getActivity() must still be non-null when this
     * runs.
     */
    private void showToast(String message){
        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // socList is null when setup failed before assignment; nothing is saved then.
        if (socList != null) {
            outState.putParcelableArrayList("socList", socList);
        }
    }

    @Override
    public String toString()
    {
        // Returns a fixed label instead of the default class-and-hash text.
        return "ListSoCComparatorFragment";
    }
}
