/*
 * Feeds a RecyclerView a mixed list in which NamedItem entries become one-line header rows and
 * every other entry is bound as a Movie. View type 0 marks headers and 1 marks movies, and
 * onCreateViewHolder picks the layout from that same number. filter rebuilds the shown list in
 * place from the saved copy, then redraws it.
 */
package app.stream.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.NamedItem;

import com.squareup.picasso.Picasso;
import com.dorvozo.MovieActivity;
import com.dorvozo.R;
import com.dorvozo.model.Movie;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of NamedItem headers and Movies. `shownItems` is the shown list, kept by reference;
 * `items` is a copy of the full list, taken on the first filter call, that search restores from.
 */
public class MovieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<Object> shownItems;
    public List<Object> items = new ArrayList<>();

    public MovieAdapter(Context context, List<Object> shownItems) {
        this.context = context;
        this.shownItems = shownItems;
    }

    /**
     * Keeps the movies whose title contains the query, ignoring case; headers are left out.
     */
    public void filter(String query) {
        // The copy is taken only while items is empty. If the shown list was empty at the first
        // call, the copy is tried again on the next one. Entries added to the shown list after the
        // copy was taken are not in it.
        if (items.size() == 0)
            items.addAll(shownItems);
        shownItems.clear();
        // With an empty query every title matches, but headers are still dropped, so clearing the
        // search turns [header, m1, m2] into [m1, m2].
        for (Object item : items)
            if (item instanceof Movie && ((Movie) item).title.toLowerCase().contains(query.toLowerCase()))
                shownItems.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a NamedItem gets type 1 and is cast to Movie when bound.
        return shownItems.get(position) instanceof NamedItem ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return shownItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(context).inflate(type == 0 ? android.R.layout.simple_list_item_1 : R.layout.vod_item, viewGroup, false);
        // The holder is an empty anonymous subclass because RecyclerView.ViewHolder is abstract;
        // its views are looked up again on each bind.
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = shownItems.get(position);
        // Header rows return early and never get a click listener. RecyclerView recycles by view
        // type, so a header view is never reused for a movie.
        if (item instanceof NamedItem) {
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(((NamedItem) item).name);
            return;
        }
        Movie movie = (Movie) item;
        ((TextView) holder.itemView.findViewById(R.id.textView1)).setText(movie.title);
        ((TextView) holder.itemView.findViewById(R.id.textView2)).setText(movie.subtitle);
        Picasso.get().load(movie.imageUrl).into((ImageView) holder.itemView.findViewById(R.id.imageView1));
        holder.itemView.setOnClickListener(v -> MovieActivity.start(context, movie));
    }
}
