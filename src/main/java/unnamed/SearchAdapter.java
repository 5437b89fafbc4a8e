/*
 * Binds each station's name and image into row_station cells, with the launcher icon shown while
 * Picasso loads the image. A tap replaces Constant.playList with this whole list, so next and
 * previous then step through these same stations, and BaseActivity.playStationWithAds plays the
 * tapped position. The context must be a BaseActivity, or the cast in the click handler fails.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import net.normerio.radio.deutschland.R;
import net.normerio.radio.deutschland.activities.BaseActivity;
import net.normerio.radio.deutschland.item.CategoryItem;
import net.normerio.radio.deutschland.utils.Constant;

import java.util.ArrayList;

/**
 * A grid of stations; a tap makes these stations the play list and plays the tapped one.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.StationHolder> {

    private final Context context;
    private final ArrayList<CategoryItem> items;

    public SearchAdapter(Context context, ArrayList<CategoryItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public StationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StationHolder(LayoutInflater.from(context).inflate(R.layout.row_station, parent, false));
    }

    @Override
    public void onBindViewHolder(StationHolder holder, int position) {
        CategoryItem item = items.get(position);
        holder.name.setText(item.getName());
        Picasso.get().load(item.getImage_url()).placeholder(R.mipmap.ic_launcher).into(holder.image);
        // The position is read through getAdapterPosition when the click happens, not when the row
        // is bound, so it stays right if items move.
        holder.itemView.setOnClickListener(v -> {
            // After the refill, playList positions match adapter positions, so the adapter
            // position below indexes the tapped station in playList.
            Constant.playList.clear();
            Constant.playList.addAll(items);
            ((BaseActivity) context).playStationWithAds(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class StationHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        StationHolder(View view) {
            super(view);
            image = view.findViewById(R.id.imageView_station);
            name = view.findViewById(R.id.textView_station_name);
        }
    }
}
