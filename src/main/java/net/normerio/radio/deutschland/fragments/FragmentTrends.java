/*
 * Lists trending radio stations from the server, with ad placeholder strings between them, and
 * plays the station that is tapped. TrendsTask downloads the trends path, parses the TrendModel
 * entries into trends, drops entries whose radio id is empty, inserts "nativeAds" markers and
 * copies the result into displayItems. That list is the one handed to the adapter in onCreateView.
 * A tap turns the stations in displayItems into CategoryItems in Constant.playList and asks
 * BaseActivity to play. The toolbar SearchView filters the adapter while the user types, and the
 * size of trends decides between the list and the empty panel.
 */
package net.normerio.radio.deutschland.fragments;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Arrays;

import net.normerio.radio.deutschland.R;
import net.normerio.radio.deutschland.activities.BaseActivity;
import net.normerio.radio.deutschland.item.CategoryItem;
import net.normerio.radio.deutschland.item.TrendModel;
import net.normerio.radio.deutschland.utils.AsyncTaskCoroutine;
import net.normerio.radio.deutschland.utils.Constant;

import unnamed.AppConstants;
import unnamed.ColorHelper;
import unnamed.NetworkHelper;
import unnamed.TrendsAdapter;
import unnamed.UrlBuilder;

public class FragmentTrends extends Fragment {

    /**
     * trends holds the parsed TrendModel objects plus the "nativeAds" strings. displayItems is the
     * list bound to the adapter and receives a copy of trends after each load.
     */
    ArrayList<Object> trends, displayItems;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;
    TextView emptyMessage;
    public static AppCompatButton emptyTryButton;
    ColorHelper colorHelper;
    NetworkHelper networkHelper;
    String emptyText;
    /**
     * Index for the next placeholder. It advances by adInterval + 1 after each insert, so every
     * gap counts only real items, and TrendsTask resets it before each load.
     */
    private int adPosition = AppConstants.nativeAdInterval;
    private final int adInterval = AppConstants.nativeAdInterval;
    SearchView searchView;

    Boolean loaded = false;
    /**
     * Because it is static, it refers to the adapter of the most recently created view. The search
     * listener and showTrends both use it.
     */
    public static TrendsAdapter trendsAdapter;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public boolean onQueryTextChange(String newText) {
            // Does nothing until trends have loaded. When the SearchView is collapsed, the adapter
            // is reattached and refreshed. Otherwise the adapter's filter receives the text.
            // Returning true marks the change as handled.
            if (trends.size() > 0) {
                if (searchView.isIconified()) {
                    recyclerView.setAdapter(trendsAdapter);
                    trendsAdapter.notifyDataSetChanged();
                } else {
                    trendsAdapter.getFilter().filter(newText);
                    trendsAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    /**
     * The URL is UrlBuilder's result for AppConstants.serverUrl with AppConstants.trendsPath
     * appended. When offline, only the empty panel is updated and the lists stay as they were.
     */
    private void loadTrends() {
        if (NetworkHelper.isConnected(requireContext())) {
            new TrendsTask().execute(new String[]{UrlBuilder.build(AppConstants.serverUrl) + AppConstants.trendsPath});
        } else {
            emptyText = getString(R.string.internet_not_connected);
            updateEmptyState();
        }
        // Set on every attempt, including the offline branch. onResume loads only while this is still
        // false.
        loaded = true;
    }

    // puts an ad placeholder after every adInterval items
    private void insertNativeAds() {
        // Recurses until the next position passes the list end. With an interval of 3 and 7
        // trends, a marker goes in at index 3 (size 8). The next position is 7, and 7 <= 8, so a
        // marker goes in at index 7 (size 9). The next position is 11, which stops the recursion.
        // Because the test is <=, a marker can also land at the very end.
        if (adPosition <= trends.size()) {
            trends.add(adPosition, "nativeAds");
            adPosition = adPosition + adInterval + 1;
            insertNativeAds();
        }
    }

    private void openCategory(int pos) {
        // Each non-placeholder entry is cast to TrendModel. Its fields are copied from its radio,
        // except the counter, which comes from the trend's count.
        ArrayList<CategoryItem> catList = new ArrayList<>();
        for (int i = 0; i < displayItems.size(); i++) {
            if (!displayItems.get(i).equals("nativeAds")) {
                TrendModel item = (TrendModel) displayItems.get(i);
                CategoryItem catItem = new CategoryItem();
                catItem.setId(item.getRadio().getId());
                catItem.setName(item.getRadio().getName());
                catItem.setImage_url(item.getRadio().getImageUrl());
                catItem.setCatId(item.getRadio().getCatId());
                catItem.setRadioUrl(item.getRadio().getRadioUrl());
                catItem.setStation_name(item.getRadio().getName());
                catItem.setCounter(item.getTrend().getCount());
                catList.add(catItem);
            }
        }
        // playList is replaced in place with the non-placeholder entries, in display order.
        Constant.playList.clear();
        Constant.playList.addAll(catList);
        ((BaseActivity) requireContext()).playStationWithAds(pos);
    }

    private void onRetryClick(View view) {
        loadTrends();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cat, container, false);
        colorHelper = new ColorHelper(requireContext());
        networkHelper = new NetworkHelper(requireContext());
        progressBar = view.findViewById(R.id.progressBar_cat);
        emptyLayout = view.findViewById(R.id.ll_empty);
        emptyMessage = view.findViewById(R.id.textView_empty_msg);
        emptyTryButton = view.findViewById(R.id.button_empty_try);
        androidx.core.view.ViewCompat.setBackgroundTintList(emptyTryButton,
                ColorStateList.valueOf(colorHelper.getPrimaryColor()));
        setHasOptionsMenu(true);
        trends = new ArrayList<>();
        displayItems = new ArrayList<>();
        // The adapter is bound to displayItems, so filling that list in TrendsTask changes what
        // the adapter shows. The click callback passes the adapter's position to openCategory
        // unchanged.
        trendsAdapter = new TrendsAdapter(requireContext(), displayItems, position -> openCategory(position));
        linearLayoutManager = new LinearLayoutManager(requireContext());
        recyclerView = view.findViewById(R.id.recyclerView_cat);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        loadTrends();
        emptyTryButton.setOnClickListener(this::onRetryClick);
        return view;
    }

    public class TrendsTask extends AsyncTaskCoroutine<String, String> {
        @Override
        public void onPreExecute() {
            // Clearing both lists and resetting adPosition makes a retry start from an empty list
            // and place the first marker at index adInterval again.
            trends.clear();
            displayItems.clear();
            adPosition = adInterval;
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... params) {
            return NetworkHelper.getResponse(params[0]);
        }

        @Override
        public void onPostExecute(String response) {
            if (FragmentTrends.this.getActivity() != null) {
                // super.onPostExecute runs only when getActivity() is non-null.
                super.onPostExecute(response);
                if (response != null && response.length() != 0) {
                    try {
                        Gson gson = new Gson();
                        TrendModel[] items = gson.fromJson(response, TrendModel[].class);
                        // The cast in the loop below is valid because placeholders are added only
                        // later, by insertNativeAds.
                        trends.addAll(Arrays.asList(items));
                        // drop entries without a radio id
                        for (int i = 0; i < trends.size(); i++) {
                            TrendModel trend = (TrendModel) trends.get(i);
                            // After a removal, i steps back so the element that shifted into i is
                            // checked too. For ids ["a", "", "", "b"], index 1 is removed twice
                            // and "b" is then checked at index 1.
                            if (trend.getRadio().getId().equals("") || trend.getRadio().getId().isEmpty()) {
                                trends.remove(i);
                                i--;
                            }
                        }
                        // Markers go in before the copy, so displayItems keeps the same order with
                        // the placeholders in place.
                        insertNativeAds();
                        displayItems.addAll(trends);
                        emptyText = getString(R.string.items_not_found);
                    } catch (Exception e) {
                        emptyText = getString(R.string.server_error);
                        e.printStackTrace();
                    }
                    // Also runs after a parse failure. The size of trends then decides whether the
                    // list or the server-error text appears.
                    showTrends();
                } else {
                    networkHelper.showToast(getString(R.string.items_not_found));
                    emptyText = getString(R.string.items_not_found);
                    updateEmptyState();
                }
            }
        }
    }

    public void showTrends() {
        recyclerView.setAdapter(trendsAdapter);
        updateEmptyState();
    }

    public void updateEmptyState() {
        progressBar.setVisibility(View.GONE);
        // Checks trends, not displayItems, so narrowing displayItems with the search filter never
        // brings up the empty panel.
        if (trends.size() > 0) {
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
        // The menu is not cleared first, so the search item is added next to any items already
        // present.
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        // onCreateView already calls loadTrends, which sets loaded. This branch therefore loads
        // only if no attempt has been made on this instance.
        if (isAdded()) {
            if (!loaded) {
                loadTrends();
            }
        }
        super.onResume();
    }
}
