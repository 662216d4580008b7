/*
 * Shows the user's favorite SoCs as a list in which each row can be deleted or tapped to open a
 * detail screen. onCreateView reads the section id, tags a MainActivity host and binds the views.
 * onActivityCreated depends on those views: it fills the list from saved state or from SocDao,
 * then wires the adapter and the click listener. A row's delete action asks for confirmation, runs
 * AddFavoriteTask with DELETE_FAVORITE, and removes the row only when the task reports zero. The
 * list is saved under "socFavorites", so a recreated fragment skips the SocDao load.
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

public final class FavoritesFragment extends Fragment {
    TextView navigationText;
    ImageView emptyImage;
    TextView emptyText;
    DeleteItemAdapter adapter;
    /**
     * List behind the rows; positions reported by the adapter and the list view are used directly
     * as indexes into it.
     */
    ArrayList<TopSoc> favorites;
    private int sectionId;
    private ListView listView;

    public FavoritesFragment() {
    }

    /**
     * Arguments are attached only when a bundle is given; without one, sectionId keeps its default
     * of zero.
     */
    public static FavoritesFragment newInstance(final Bundle bundle) {
        final FavoritesFragment myFragment = new FavoritesFragment();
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
            // getInt yields 0 when the key is absent.
            sectionId = args.getInt("idSection");
        }
        // Only a MainActivity host receives the value 8 and the section id; any other host is left
        // untouched.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).fragmentId = 8;
            ((MainActivity) getActivity()).setSection(sectionId);
        }
        final View view = inflater.inflate(R.layout.fragment_favorite_soc, container, false);
        if (view != null) {
            navigationText = view.findViewById(R.id.textNavigation);
            listView = view.findViewById(R.id.LstSoCs);
            emptyImage = view.findViewById(R.id.imageEmpty);
            emptyText = view.findViewById(R.id.textFavoriteEmpty);
        }
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast runs outside the try block, so an application object that is not SOCL throws
        // here rather than reaching the Crashlytics handler.
        final Tracker mTracker = ((SOCL) getActivity().getApplication()).getTracker();
        // Send a screen view hit.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        try {
            // A saved list takes priority over SocDao; if the bundle has no "socFavorites" entry,
            // the value stays null and the load below runs.
            if (savedInstanceState != null) {
                favorites = savedInstanceState.getParcelableArrayList("socFavorites");
            }
            // If the layout lacked textNavigation, this throws into the catch block, which closes
            // the whole activity.
            navigationText.setText(getString(R.string.txtFavorites));
            if (favorites == null) {
                favorites = SocDao.getFavoriteSocs(getActivity());
            }

            // An empty list only reveals the placeholder; the adapter is still attached below, so
            // the list view stays wired.
            if (favorites.size() == 0) {
                showEmpty();
            }

            // The callback receives a row position, which is later used as an index into
            // favorites.
            adapter = new DeleteItemAdapter(getActivity(), favorites, new ResultListener() {
                @Override
                public void onResult(final int position) {
                    final AlertDialog.Builder deleteDialog = new AlertDialog.Builder(getActivity());
                    deleteDialog.setTitle(R.string.txtDelete);
                    deleteDialog.setMessage(R.string.diagDeleteSoCList);
                    // Cancel is on the positive button and has no listener, so it only closes the
                    // dialog; the deletion runs from the negative button.
                    deleteDialog.setPositiveButton(R.string.txtCancel, null);
                    deleteDialog.setNegativeButton(R.string.txtDelete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            final Bundle data = new Bundle();
                            // The id and brand id are read when the user confirms, before the task
                            // starts.
                            data.putInt("idSoC", favorites.get(position).id);
                            data.putInt("idBrand", favorites.get(position).brandId);
                            new AddFavoriteTask(Constants.DELETE_FAVORITE, data, getActivity().getApplicationContext(), new AddFavoriteTask.ResultListener() {
                                @Override
                                public void onResult(final int resp) {
                                    // Zero is treated as success. For example, with two favorites
                                    // and position 1 confirmed, size drops to 1 and no placeholder
                                    // appears; deleting the last one leaves size 0 and calls
                                    // showEmpty.
                                    if (resp == 0) {
                                        // The name is read before remove so that the toast can
                                        // still mention it.
                                        final String socName = favorites.get(position).name;
                                        favorites.remove(position);
                                        if (favorites.size() == 0) {
                                            showEmpty();
                                        }
                                        adapter.notifyDataSetChanged();
                                        if (isAdded())
                                            showToast(socName + " " + getString(R.string.txtFavoriteDeleteOK));
                                    } else if (isAdded()) {
                                        showToast(getString(R.string.errDeleteSoCFavorite));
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
                    // These keys match the arguments SoCInfoFragment reads, and 5 is the
                    // fragmentId that SoCInfoFragment sets; saveHistory is false for entries
                    // opened from this list.
                    final Bundle data = new Bundle();
                    data.putInt("idSoC", favorites.get(position).id);
                    data.putInt("idBrand", favorites.get(position).brandId);
                    data.putInt("idSection", sectionId);
                    data.putBoolean("saveHistory", false);
                    // Example: if txtFavorites resolves to "Favorites" and the SoC is named "A12",
                    // the breadcrumb is "Favorites A12 > ".
                    data.putString("navigation", getString(R.string.txtFavorites) + " " + favorites.get(position).name + " > ");
                    ((MainActivity) getActivity()).showFragment(5, false, data);
                }
            });

        } catch (final Exception e) {
            // Any exception during setup is logged and reported with a toast, and the whole
            // activity is finished, not just this fragment.
            Crashlytics.logException(e);
            showToast(getString(R.string.errData));
            getActivity().finish();
        }
    }

    /**
     * Only ever makes the placeholder visible; nothing in this class hides it again. It does
     * nothing when detached or when either view was not found.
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
        // getActivity() returns null once the fragment is detached, so this check keeps late
        // AddFavoriteTask callbacks from failing.
        if (isAdded()) {
            Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Skipped while favorites is null, in which case the restore in onActivityCreated falls
        // back to SocDao.
        if (favorites != null) {
            savedInstanceState.putParcelableArrayList("socFavorites", favorites);
        }
    }

    @Override
    public String toString() {
        // Returns a fixed tag instead of the default class name and hash code.
        return "FavoritesSoCFragment";
    }
}
