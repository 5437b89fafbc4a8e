/*
 * Hosts FragmentTrends over the themed gradient and takes over the toolbar search view that the
 * trends fragment exposes. The root view is published in the static backgroundView so that other
 * code can repaint it. When the menu is prepared, the search listener is replaced: text changes
 * still go to the trends fragment's own listener, while a non-blank submit stores the encoded
 * query in Constant.searchQuery and opens FragmentSearch through BaseActivity.
 */
package net.normerio.radio.deutschland.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import net.normerio.radio.deutschland.R;
import net.normerio.radio.deutschland.activities.BaseActivity;
import net.normerio.radio.deutschland.utils.Constant;

import unnamed.NetworkHelper;

/**
 * The home screen: the trending stations on the themed background. A query submitted in the
 * toolbar's search opens FragmentSearch.
 */
public class FragmentMain extends Fragment {

    /**
     * Because the field is static, it holds whichever view was created most recently.
     */
    public static View backgroundView;
    private FragmentTrends trendsFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        backgroundView = view;
        backgroundView.setBackground(new NetworkHelper(requireContext()).getThemeBackground());
        trendsFragment = new FragmentTrends();
        // Uses replace rather than add, so recreating the view leaves exactly one trends fragment
        // in the container.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_main_container, trendsFragment).commit();
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        SearchView searchView = trendsFragment.searchView;
        // If the trends fragment has not set up its search view yet, the listener is left
        // unchanged until the menu is prepared again.
        if (searchView == null) {
            return;
        }
        // Typing still filters the trends; a submit searches the server.
        SearchView.OnQueryTextListener trendsListener = trendsFragment.queryListener;
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (!query.trim().equals("")) {
                    // The query is encoded so it can be appended to Constant.searchUrl; e.g. "rock
                    // fm" becomes "rock%20fm".
                    Constant.searchQuery = Uri.encode(query);
                    ((BaseActivity) requireActivity()).showFragment(new FragmentSearch(), getString(R.string.search), getParentFragmentManager());
                }
                // Returns true in both branches, so a blank submit is consumed and does nothing.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return trendsListener.onQueryTextChange(newText);
            }
        });
    }
}
