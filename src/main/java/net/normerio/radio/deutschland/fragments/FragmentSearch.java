/*
 * Shows radio stations that match a typed search, in a two-column grid. Submitting a non-blank
 * query in the toolbar SearchView stores the encoded text in Constant.searchQuery and starts
 * SearchTask. That task fetches Constant.searchUrl plus the query, parses the JSON array into the
 * shared results list and hands the list to a new SearchAdapter. updateEmptyState then shows
 * either the grid or the empty panel, whose message comes from emptyText as set by the last load
 * step. A load also runs once when the view is created and on each tap of the retry button,
 * reusing the last stored query.
 */
package net.normerio.radio.deutschland.fragments;

import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import net.normerio.radio.deutschland.R;
import net.normerio.radio.deutschland.item.CategoryItem;
import net.normerio.radio.deutschland.utils.AsyncTaskCoroutine;
import net.normerio.radio.deutschland.utils.Constant;

import unnamed.ColorHelper;
import unnamed.LocalStore;
import unnamed.NetworkHelper;
import unnamed.SearchAdapter;

public class FragmentSearch extends Fragment {

    /**
     * SearchTask fills this list and each new SearchAdapter receives it. Its size alone decides
     * whether the grid or the empty panel is shown.
     */
    ArrayList<CategoryItem> results;
    RecyclerView recyclerView;
    SearchAdapter searchAdapter;
    GridLayoutManager gridLayoutManager;
    LinearLayout emptyLayout;
    CircularProgressBar progressBar;
    TextView emptyMessage;
    SearchView searchView;
    /**
     * Because it is static, it refers to the retry button of the most recently created view of
     * this class.
     */
    public static AppCompatButton emptyTryButton;
    /**
     * Message for the empty panel. Every outcome of a load sets it before updateEmptyState reads
     * it.
     */
    String emptyText;
    ColorHelper colorHelper;
    LocalStore localStore;
    NetworkHelper networkHelper;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            if (!query.trim().equals("")) {
                // The query is URL-encoded before it is appended to the URL, so "rock fm" becomes
                // "rock%20fm". Queries that are blank after trimming are skipped and the previous
                // query is kept.
                Constant.searchQuery = Uri.encode(query);
                loadSearchResults();
            }
            // Returning true marks the submit as handled here, so the SearchView does not run its
            // default search action.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves text changes to the SearchView's default handling, so a
            // search runs only on submit.
            return false;
        }
    };

    private void onRetryClick(View view) {
        loadSearchResults();
    }

    /**
     * The request URL is Constant.searchUrl followed by the last stored, already encoded query.
     * When offline, results are not cleared, so a grid from an earlier search stays visible and
     * the not-connected text shows only if that list is empty.
     */
    private void loadSearchResults() {
        if (NetworkHelper.isConnected(requireContext())) {
            new SearchTask().execute(new String[]{Constant.searchUrl + Constant.searchQuery});
        } else {
            emptyText = getString(R.string.internet_not_connected);
            updateEmptyState();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_city_detail, container, false);
        localStore = new LocalStore(requireContext());
        colorHelper = new ColorHelper(requireContext());
        networkHelper = new NetworkHelper(requireContext());
        results = new ArrayList<>();
        progressBar = view.findViewById(R.id.progressBar_city_details);
        emptyLayout = view.findViewById(R.id.ll_empty);
        emptyMessage = view.findViewById(R.id.textView_empty_msg);
        emptyTryButton = view.findViewById(R.id.button_empty_try);
        androidx.core.view.ViewCompat.setBackgroundTintList(emptyTryButton, ColorStateList.valueOf(colorHelper.getPrimaryColor()));
        gridLayoutManager = new GridLayoutManager(requireContext(), 2);
        recyclerView = view.findViewById(R.id.recyclerView_city_detail);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Searches at once with whatever Constant.searchQuery already holds, before the user
        // submits anything.
        loadSearchResults();
        emptyTryButton.setOnClickListener(this::onRetryClick);
        setHasOptionsMenu(true);
        return view;
    }

    public class SearchTask extends AsyncTaskCoroutine<String, String> {
        @Override
        public void onPreExecute() {
            // Clearing first means a failed or empty response leaves no stale stations, so
            // updateEmptyState falls through to the empty panel.
            results.clear();
            emptyLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        public String doInBackground(String... params) {
            return NetworkHelper.getResponse(params[0]);
        }

        @Override
        public void onPostExecute(String response) {
            // Nothing is touched when getActivity() returns null.
            if (FragmentSearch.this.getActivity() != null) {
                // A null or zero-length body counts as "no items", not as a server error. Only a
                // parse failure yields the server-error message.
                if (response != null && response.length() != 0) {
                    try {
                        // The body must be a JSON array of CategoryItem objects. Anything else
                        // throws and lands in the catch below, leaving results empty.
                        results.addAll(Arrays.asList(new Gson().fromJson(response, CategoryItem[].class)));
                        // Shown only if no station matched.
                        emptyText = getString(R.string.items_not_found);
                    } catch (Exception e) {
                        emptyText = getString(R.string.server_error);
                        e.printStackTrace();
                    }
                    // Also runs after a parse failure. The grid then gets an adapter over the
                    // empty list, and the server-error text appears.
                    showResults();
                } else {
                    networkHelper.showToast(getString(R.string.items_not_found));
                    emptyText = getString(R.string.items_not_found);
                    updateEmptyState();
                }
            }
        }
    }

    public void showResults() {
        // A new adapter is built on every load rather than updating the previous one.
        searchAdapter = new SearchAdapter(requireContext(), results);
        recyclerView.setAdapter(searchAdapter);
        updateEmptyState();
    }

    public void updateEmptyState() {
        progressBar.setVisibility(View.GONE);
        if (results.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyMessage.setText(emptyText);
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops menu items added elsewhere, so only menu_search's items remain
        // after inflation.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
