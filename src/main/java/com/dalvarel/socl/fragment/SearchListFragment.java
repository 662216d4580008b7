package com.dalvarel.socl.fragment;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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

public final class SearchListFragment extends Fragment
{
    private ListView socListView;
    TextView navigationText;
    ArrayList<TopSoc> socList;
    private String query;
    private int sectionId;
    /**
     * The current search, kept so that onPause can cancel it while it runs.
     */
    private SearchTask searchTask;
    TextView noResultsText;
    ImageView emptyImage;
    /**
     * Navigation prefix built in onResume and read on each tap, so taps use the latest query text.
     */
    private String navigation;

    public static SearchListFragment newInstance(Bundle args) {
        SearchListFragment fragment = new SearchListFragment();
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
        // Reset here; the real prefix is set in onResume once the query is known.
        navigation = "";

        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.fragment_search_list_soc, container, false);

        if (view != null) {
            navigationText = view.findViewById(R.id.textNavigation);
            socListView = view.findViewById(R.id.LstSoCs);
            emptyImage = view.findViewById(R.id.imageEmpty);
            noResultsText = view.findViewById(R.id.textSearchNoResults);
        }

        Bundle args = getArguments();
        if (args != null)
        {
            // sectionId is read before setSection below; without arguments it stays 0 and the
            // error path sends the user home or back.
            sectionId = args.getInt("idSection");
            query = args.getString("query");
        }
        else
        {
            error = true;
        }

        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).fragmentId=6;
            ((MainActivity) getActivity()).setSection(sectionId);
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
                // The saved query wins, and the argument value is only the fallback when no query
                // was saved.
                query = savedInstanceState.getString("query", query);
            }

            // The listener reads socList and navigation at tap time, so it works with whichever
            // list SearchTask or the saved state supplies later.
            socListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Bundle args = new Bundle();
                    args.putInt("idSoC", socList.get(position).id);
                    args.putInt("idBrand", socList.get(position).brandId);
                    args.putInt("idSection", sectionId);
                    args.putBoolean("saveHistory", true);
                    args.putString("navigation", navigation + socList.get(position).name + " > ");

                    ((MainActivity) getActivity()).showFragment(5, false, args);
                }
            });
        }
        catch (Exception ex) {
            Crashlytics.logException(ex);
            String toastError = getString(R.string.errData);

            showToast(toastError);
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {

        try {
            try {
                // A null query becomes empty, and runs of whitespace collapse to one space, so
                // "snap   dragon" shows as "snap dragon".
                if (query == null) {
                    query = "";
                }
                query = query.replaceAll("\\s+"," ");
                navigation = getString(R.string.txtSearchResult) + " \"" + query + "\" > ";
                navigationText.setText(navigation);
            }
            catch (Exception ex) {
                Crashlytics.logException(ex);
                String toastError = getString(R.string.errGUI);

                showToast(toastError);
                getActivity().onBackPressed();
            }

            try {

                // A null socList means no search has finished yet: the task is started and the
                // empty-state views are hidden until it reports.
                if (socList == null) {
                    searchTask = new SearchTask();
                    searchTask.execute();
                    if (emptyImage != null && noResultsText!=null) {
                        emptyImage.setVisibility(View.INVISIBLE);
                        noResultsText.setVisibility(View.INVISIBLE);
                    }
                }
                else {
                    // An existing empty list, such as a restored search with no hits, shows the
                    // empty state but still gets an adapter.
                    if (socList.size() == 0) {
                        showEmptyState();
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
                }
            } catch (Exception ex) {
                Crashlytics.logException(ex);
                showEmptyState();
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            showEmptyState();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        // Only a running task is cancelled; cancel(true) may interrupt the worker thread, and a
        // cancelled AsyncTask does not reach onPostExecute.
        if (searchTask != null) {
            if (searchTask.getStatus() == AsyncTask.Status.RUNNING) {
                searchTask.cancel(true);
            }
        }
        super.onPause();
    }

    public void showEmptyState() {
        // Both views must exist; otherwise nothing changes.
        if (emptyImage != null && noResultsText!=null) {
            emptyImage.setVisibility(View.VISIBLE);
            noResultsText.setVisibility(View.VISIBLE);
        }
    }

    private void showToast(String message){
        // Skips the toast once the fragment is detached, when getActivity() would be null.
        if (SearchListFragment.this.isAdded()) {
            Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (socList != null) {
            outState.putParcelableArrayList("socList", socList);
        }

        // The query is saved separately, so a restore keeps the normalised text rather than the
        // raw argument.
        if (query != null) {
            outState.putString("query", query);
        }
    }

    @Override
    public String toString()
    {
        return "SearchListSoCFragment";
    }

    /**
     * AsyncTask runs doInBackground on a worker thread and the pre and post hooks on the UI
     * thread; the UI binds the new socList only in onPostExecute.
     */
    final class SearchTask extends AsyncTask {
        private SQLiteDatabase database;

        @Override
        protected void onPreExecute() {
            // Captures the host's database on the UI thread before the background work starts;
            // this cast requires a MainActivity host.
            MainActivity mainActivity = (MainActivity) getActivity();
            database =mainActivity.database;
        }

        @Override
        protected void onPostExecute(final Object o) {
            // socList is non-null here, because doInBackground assigns it on both of its branches.
            if (socList.size() == 0) {
                showEmptyState();
            }
            // Binding is skipped when the fragment has lost its activity while the task ran.
            if (getActivity() != null) {
                CompareDeleteAdapter adapter = new CompareDeleteAdapter(getActivity(), socList, new ResultListener() {
                    @Override
                    public void onResult(int position) {
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).addToCompare(socList.get(position));
                        }
                    }
                });
                socListView.setAdapter(adapter);
            }
        }


        @Override
        protected Object doInBackground(Object[] params) {
            // Without a query, a database or an activity, the result is an empty list, which
            // onPostExecute turns into the empty state.
            if (query != null && database!=null && getActivity()!=null ) {
                String searchQuery = query;
                Context context = getActivity().getApplicationContext();
                SQLiteDatabase db = database;
                ArrayList<TopSoc> list = new ArrayList<TopSoc>();
                boolean closeDb = false;
                if (db == null) {
                    db = SocDatabase.openDatabase(context);
                    closeDb = true;
                }
                else if (!db.isOpen()) {
                    db = SocDatabase.openDatabase(context);
                    closeDb = true;
                }
                // Any run of whitespace in the query matches any characters
                String pattern = searchQuery.replaceAll("\\s+", "%");
                // LIKE matches the name against the pattern wrapped in %, so "snap 8" becomes
                // "%snap%8%"; rows must also have id_brand at most 17 and id_serie above 0, and at
                // most 50 rows come back.
                Cursor cursor = db.query("soc_list", new String[]{"_id", "id_brand", "name"},
                        "name LIKE ? AND id_brand<=? AND id_serie>?", new String[]{"%" + pattern + "%", "17", "0"}, null,
                        null, null, "50");
                while (cursor.moveToNext()) {
                    // Columns are read by their position in the projection: _id, id_brand, name.
                    list.add(new TopSoc(cursor.getInt(0), cursor.getInt(1), cursor.getString(2)));
                }
                cursor.close();
                if (closeDb) {
                    db.close();
                }
                // The result replaces socList only after the cursor and any privately opened
                // database are closed.
                socList = list;
            } else {
                socList = new ArrayList<TopSoc>();
            }
            return null;
        }
    }
}
