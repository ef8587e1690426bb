/*
 * Feeds a RecyclerView one vod_item row per series, showing its title, description and picture,
 * and opens SerieActivity on a tap. filter rebuilds the shown list in place from the saved copy
 * and redraws everything.
 */
package app.stream.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.dorvozo.R;
import com.dorvozo.SerieActivity;
import com.dorvozo.model.Serie;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of series. `shownItems` is the shown list, kept by reference; `items` is a copy of the full
 * list, taken on the first filter call, that search restores from.
 */
public class SerieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<Serie> shownItems;
    public List<Serie> items = new ArrayList<>();

    public SerieAdapter(Context context, List<Serie> shownItems) {
        this.context = context;
        this.shownItems = shownItems;
    }

    /**
     * Keeps the series whose title contains the query, ignoring case.
     */
    public void filter(String query) {
        // The copy is taken only while items is empty, so later changes to the shown list are not
        // picked up. If the list is empty at the first call, the next call tries again.
        if (items.size() == 0)
            items.addAll(shownItems);
        shownItems.clear();
        // An empty query keeps every series, which restores the full list. Both sides are
        // lowercased with the default locale, so "Ring" matches "the ring".
        for (Serie serie : items)
            if (serie.title.toLowerCase().contains(query.toLowerCase()))
                shownItems.add(serie);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return shownItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.vod_item, viewGroup, false);
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Serie serie = shownItems.get(position);
        ((TextView) holder.itemView.findViewById(R.id.textView1)).setText(serie.title);
        ((TextView) holder.itemView.findViewById(R.id.textView2)).setText(serie.description);
        Picasso.get().load(serie.pictureUrl).into((ImageView) holder.itemView.findViewById(R.id.imageView1));
        // The listener is replaced on each bind, so a recycled row opens the series it now shows.
        holder.itemView.setOnClickListener(v -> SerieActivity.start(context, serie));
    }
}
