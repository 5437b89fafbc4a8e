/*
 * Keeps the favourites as a single JSON array string under one key. Every call reads and parses
 * that string afresh, and toggleFavourite rewrites the whole array. Stations are matched by id, so
 * two items with the same id count as one favourite.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import net.normerio.radio.deutschland.item.CategoryItem;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The favourite stations, kept in the app's private preferences as JSON.
 */
public class LocalStore {

    private static final String KEY = "favourites";
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public LocalStore(Context context) {
        preferences = context.getSharedPreferences("favourites", Context.MODE_PRIVATE);
    }

    public ArrayList<CategoryItem> getFavourites() {
        // When nothing has been saved, the default "[]" parses to an empty array, so the result is
        // an empty list rather than null.
        CategoryItem[] items = gson.fromJson(preferences.getString(KEY, "[]"), CategoryItem[].class);
        // The array is wrapped in a new ArrayList so that callers can add and remove items.
        return new ArrayList<>(Arrays.asList(items));
    }

    public boolean isFavourite(String id) {
        return indexOf(getFavourites(), id) >= 0;
    }

    /** Adds the station, or removes it when it is there already; true when it was added. */
    public boolean toggleFavourite(CategoryItem item) {
        ArrayList<CategoryItem> favourites = getFavourites();
        int index = indexOf(favourites, item.getId());
        if (index >= 0) {
            favourites.remove(index);
        } else {
            favourites.add(item);
        }
        preferences.edit().putString(KEY, gson.toJson(favourites)).apply();
        // Example: toggling a new station finds index -1, adds it and returns true; toggling it
        // again finds it, removes it and returns false.
        return index < 0;
    }

    /**
     * Scans the list in order, comparing ids with equals; returns -1 when the id is absent.
     */
    private static int indexOf(ArrayList<CategoryItem> items, String id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }
}
