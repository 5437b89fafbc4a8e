/*
 * Reads the favourites from LocalStore once, when the view is created, and shows them in a
 * two-column grid through SearchAdapter, reusing the city-detail layout. The progress bar is
 * hidden straight away because the read happens in the same call. When there are no favourites,
 * the empty-message panel appears with its retry button hidden.
 */
package net.normerio.radio.deutschland.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.normerio.radio.deutschland.R;
import net.normerio.radio.deutschland.item.CategoryItem;

import java.util.ArrayList;

import unnamed.LocalStore;
import unnamed.SearchAdapter;

/**
 * The stations saved as favourites; a tap plays one.
 */
public class FragmentFavorite extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_city_detail, container, false);
        // This is the only read, so favourites changed elsewhere appear only when the view is
        // created again.
        ArrayList<CategoryItem> favourites = new LocalStore(requireContext()).getFavourites();
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView_city_detail);
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        recyclerView.setAdapter(new SearchAdapter(requireContext(), favourites));
        view.findViewById(R.id.progressBar_city_details).setVisibility(View.GONE);
        if (favourites.isEmpty()) {
            ((TextView) view.findViewById(R.id.textView_empty_msg)).setText(R.string.items_not_found);
            // The list comes from local storage rather than a fetch, so the panel's retry button
            // stays hidden.
            view.findViewById(R.id.button_empty_try).setVisibility(View.GONE);
            view.findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
        }
        return view;
    }
}
