/*
 * Shows a mixed list of TrendModel stations and other objects, the others as empty ad-slot rows,
 * and filters the list by station name. allItems keeps the full list, while shownItems is what the
 * RecyclerView sees; the filter swaps shownItems and redraws every row. A click reports the
 * station's index in the full list with ad slots skipped, so the caller can look it up among the
 * stations whatever the filter currently shows.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import net.normerio.radio.deutschland.R;
import net.normerio.radio.deutschland.item.TrendModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The trending stations with a plain ad slot for each "nativeAds" entry. The filter keeps the
 * stations whose names contain the typed text; an empty text shows the whole list again.
 */
public class TrendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    public interface OnStationClickListener {
        /** position counts the stations of the whole list, ad slots left out. */
        void onStationClick(int position);
    }

    /**
     * Any item that is not a TrendModel is treated as an ad slot.
     */
    private static final int TYPE_STATION = 0;
    private static final int TYPE_AD = 1;
    private final Context context;
    private final ArrayList<Object> allItems;
    private ArrayList<Object> shownItems;
    private final OnStationClickListener listener;

    public TrendsAdapter(Context context, ArrayList<Object> items, OnStationClickListener listener) {
        this.context = context;
        this.allItems = items;
        // Starts as the same list object as allItems, so clearing the filter shows the original
        // list itself.
        this.shownItems = items;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return shownItems.get(position) instanceof TrendModel ? TYPE_STATION : TYPE_AD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_STATION ? R.layout.row_station : R.layout.row_ad_slot;
        // An anonymous holder is enough because binding looks up the row's views on itemView each
        // time.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(shownItems.get(position) instanceof TrendModel)) {
            // Ad slots keep their layout as inflated; nothing is bound to them.
            return;
        }
        TrendModel trend = (TrendModel) shownItems.get(position);
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.textView_station_name)).setText(trend.getRadio().getName());
        ((TextView) view.findViewById(R.id.textView_station_info)).setText(
                context.getString(R.string.listeners, trend.getTrend().getCount()));
        Picasso.get().load(trend.getRadio().getImageUrl()).placeholder(R.mipmap.ic_launcher)
                .into((ImageView) view.findViewById(R.id.imageView_station));
        // Uses the item currently at the holder's position, so a filtered row still reports its
        // index in the full list.
        view.setOnClickListener(v -> listener.onStationClick(stationIndex(shownItems.get(holder.getAdapterPosition()))));
    }

    /** The item's index among the stations of the whole list. */
    private int stationIndex(Object item) {
        // Counts only the stations that come before the item; e.g. with [S0, S1, S2, S3, ad, S4],
        // S4 gives 4. An item not found in allItems gives -1.
        int index = 0;
        for (Object other : allItems) {
            // Compares by identity, which works because filtered lists hold the very same objects
            // as allItems.
            if (other == item) {
                return index;
            }
            if (other instanceof TrendModel) {
                index++;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return shownItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                // A null text becomes an empty query, and case is ignored by lower-casing both
                // sides with Locale.ROOT.
                String query = text == null ? "" : text.toString().trim().toLowerCase(Locale.ROOT);
                ArrayList<Object> matches = new ArrayList<>();
                for (Object item : allItems) {
                    // A non-empty query keeps only stations, so ad slots drop out of filtered
                    // results; e.g. "fm" keeps every station whose name contains "fm" in any case.
                    if (query.isEmpty() || item instanceof TrendModel
                            && ((TrendModel) item).getRadio().getName().toLowerCase(Locale.ROOT).contains(query)) {
                        matches.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                // An empty query returns allItems itself rather than the copy, so the original
                // order, ad slots included, comes back.
                results.values = query.isEmpty() ? allItems : matches;
                results.count = ((ArrayList<?>) results.values).size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                // Rows can change in any way after filtering, so the whole list is redrawn instead
                // of notifying single changes.
                shownItems = (ArrayList<Object>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
