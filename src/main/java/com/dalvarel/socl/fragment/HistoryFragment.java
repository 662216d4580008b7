/*
 * Lists the SoCs the user has viewed, lets each entry be removed after confirmation, and opens the
 * detail screen on tap. onCreateView records the section id, tags a MainActivity host and binds
 * the views. onActivityCreated relies on those bound views: it restores the list from saved state
 * or loads it from SocDao, then attaches DeleteItemAdapter and the item click listener. Confirmed
 * removals go through AddFavoriteTask with DELETE_HISTORY, and the row leaves the list only on a
 * zero result. The list is saved under "socHistory", so recreation reuses it instead of reloading.
 */
package com.dalvarel.socl.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.dalvarel.socl.ads.ResultListener;
import com.dalvarel.socl.ads.SocDao;
import com.dalvarel.socl.adapter.DeleteItemAdapter;
import com.dalvarel.socl.model.TopSoc;

import java.util.ArrayList;

public final class HistoryFragment extends Fragment {
    /**
     * Rows shown by the list; adapter and click positions index straight into it.
     */
    ArrayList<TopSoc> history;
    DeleteItemAdapter adapter;
    TextView navigationText;
    ImageView emptyImage;
    TextView emptyText;
    private int sectionId;
    private ListView listView;

    public HistoryFragment() {
    }

    /**
     * With a null bundle no arguments are set, and sectionId then stays zero.
     */
    public static HistoryFragment newInstance(final Bundle bundle) {
        final HistoryFragment myFragment = new HistoryFragment();
        if (bundle != null) {
            myFragment.setArguments(bundle);
        }
        return myFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            // getInt returns 0 when "idSection" is missing.
            sectionId = args.getInt("idSection");
        }
        // The value 7 and the section id go only to a MainActivity host.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).fragmentId = 7;
            ((MainActivity) getActivity()).setSection(sectionId);
        }
        final View view = inflater.inflate(R.layout.fragment_history_soc, container, false);
        if (view != null) {
            navigationText = view.findViewById(R.id.textNavigation);
            listView = view.findViewById(R.id.LstSoCs);
            emptyImage = view.findViewById(R.id.imageEmpty);
            emptyText = view.findViewById(R.id.textHistoryEmpty);
        }
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This cast sits before the try block, so a mismatched application class is not caught by
        // the handler below.
        final Tracker mTracker = ((SOCL) getActivity().getApplication()).getTracker();
        // Send a screen view hit.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        try {
            // Saved state is preferred; a missing "socHistory" key leaves history null, so SocDao
            // is queried.
            if (savedInstanceState != null) {
                history = savedInstanceState.getParcelableArrayList("socHistory");
            }
            // A missing textNavigation view makes this throw into the catch block, which finishes
            // the activity.
            navigationText.setText(getString(R.string.txtHistory));
            if (history == null) {
                history = SocDao.getHistorySocs(getActivity());
            }

            // The empty placeholder is shown, but setup continues so the adapter and click
            // listener are still installed.
            if (history.size() == 0) {
                showEmpty();
            }

            // The delete callback's position is used as an index into history.
            adapter = new DeleteItemAdapter(getActivity(), history, new ResultListener() {
                @Override
                public void onResult(final int position) {
                    final AlertDialog.Builder deleteDialog = new AlertDialog.Builder(getActivity());
                    deleteDialog.setTitle(R.string.txtDelete);
                    deleteDialog.setMessage(R.string.diagDeleteSoCList);
                    // The positive button is Cancel with no listener and just closes the dialog;
                    // Delete is wired to the negative button.
                    deleteDialog.setPositiveButton(R.string.txtCancel, null);
                    deleteDialog.setNegativeButton(R.string.txtDelete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            final Bundle data = new Bundle();
                            data.putInt("idSoC", history.get(position).id);
                            data.putInt("idBrand", history.get(position).brandId);
                            // The id and brand id are taken from the entry when the user confirms,
                            // then handed to the task.
                            new AddFavoriteTask(Constants.DELETE_HISTORY, data, getActivity().getApplicationContext(), new AddFavoriteTask.ResultListener() {
                                @Override
                                public void onResult(final int resp) {
                                    // A zero response counts as success. For example, with three
                                    // entries and position 0 removed, two remain; removing the
                                    // final one brings size to 0 and triggers showEmpty.
                                    if (resp == 0) {
                                        // The name is captured before removal so that the toast
                                        // can still use it.
                                        final String socName = history.get(position).name;
                                        history.remove(position);
                                        if (history.size() == 0) {
                                            showEmpty();
                                        }
                                        adapter.notifyDataSetChanged();
                                        if (isAdded())
                                            showToast(socName + " " + getString(R.string.txtHistoryDeleteOK));
                                    } else if (isAdded()) {
                                        showToast(getString(R.string.errDeleteSoCHistory));
                                    }
                                }
                            }).execute();
                        }
                    });
                    deleteDialog.show();
                }
            });
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> adapter, final View v, final int position, final long id) {
                    // The bundle uses the keys SoCInfoFragment reads, and 5 equals the fragmentId
                    // SoCInfoFragment sets; entries opened from here pass saveHistory as false.
                    final Bundle data = new Bundle();
                    data.putInt("idSoC", history.get(position).id);
                    data.putInt("idBrand", history.get(position).brandId);
                    data.putBoolean("saveHistory", false);
                    data.putInt("idSection", sectionId);
                    // Example: if txtHistory resolves to "History" and the SoC is named "B7", the
                    // breadcrumb is "History B7 > ".
                    data.putString("navigation", getString(R.string.txtHistory) + " " + history.get(position).name + " > ");
                    ((MainActivity) getActivity()).showFragment(5, false, data);
                }
            });
        } catch (final Exception e) {
            // Any setup exception is logged and shown as errData, and the entire activity is
            // closed.
            Crashlytics.logException(e);
            showToast(getString(R.string.errData));
            getActivity().finish();
        }
    }

    /**
     * Only reveals the placeholder and never hides it; it is skipped when detached or when the
     * views are absent.
     */
    public void showEmpty() {
        if (isAdded()) {
            if (emptyImage != null && emptyText != null) {
                emptyImage.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    /*
    * Función que muestra un mensaje en un Toast
    */
    private void showToast(final String message) {
        // Guards against a null getActivity() when a task callback arrives after detachment.
        if (isAdded()) {
            Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // A null history is not saved, so recreation falls back to loading from SocDao.
        if (history != null) {
            savedInstanceState.putParcelableArrayList("socHistory", history);
        }
    }

    @Override
    public String toString() {
        return "HystorySoCFragment";
    }
}
