/*
 * Feeds an expandable list from the seasons list, reading sizes and items straight from it on
 * every call, so changes to that list show once the list is redrawn. Group rows come from
 * season_item and child rows from episode_item. The image and details strings are shared by every
 * row, and a child tap fills the episode's display fields before starting playback.
 */
package app.stream.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.Season;

import com.squareup.picasso.Picasso;
import com.dorvozo.Player2Activity;
import com.dorvozo.R;
import com.dorvozo.model.Episode;

import java.util.List;

/**
 * Seasons as groups and their episodes as children. The first group row also shows the series
 * details; each episode row shows the series image. A tap plays the episode, with the season name
 * as its subtitle and the series image as its picture.
 */
public class EpisodeListAdapter extends BaseExpandableListAdapter {

    public Context context;
    public List<Season> seasons;
    public String image;
    public String details;

    public EpisodeListAdapter(Context context, List<Season> seasons, String image, String details) {
        this.context = context;
        this.seasons = seasons;
        this.image = image;
        this.details = details;
    }

    @Override
    public int getGroupCount() {
        return seasons.size();
    }

    @Override
    public int getChildrenCount(int group) {
        return seasons.get(group).episodes.size();
    }

    @Override
    public Object getGroup(int group) {
        return seasons.get(group);
    }

    @Override
    public Object getChild(int group, int child) {
        return seasons.get(group).episodes.get(child);
    }

    @Override
    public long getGroupId(int group) {
        return group;
    }

    @Override
    public long getChildId(int group, int child) {
        // Positions double as ids, so child ids repeat across seasons. hasStableIds returns false,
        // so they are not treated as stable.
        return child;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int group, boolean expanded, View view, ViewGroup parent) {
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.season_item, parent, false);
        TextView detailsView = view.findViewById(R.id.textView2);
        detailsView.setText(details);
        // Details show only on the first season's row. Setting GONE on every other row is needed
        // because a recycled first row would otherwise keep its details visible.
        detailsView.setVisibility(group == 0 ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.textView1)).setText(seasons.get(group).seasonName);
        return view;
    }

    @Override
    public View getChildView(int group, int child, boolean last, View view, ViewGroup parent) {
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.episode_item, parent, false);
        Season season = seasons.get(group);
        Episode episode = season.episodes.get(child);
        ((TextView) view.findViewById(R.id.textView1)).setText(episode.title);
        Picasso.get().load(image).into((ImageView) view.findViewById(R.id.imageView1));
        // The listener is set on every bind, replacing the one for the row's previous episode, so
        // a recycled row plays the episode it now shows.
        view.setOnClickListener(v -> {
            // These writes change the Episode object held in seasons itself, just before it is
            // handed to the player.
            episode.subtitle = season.seasonName;
            episode.pictureUrl = image;
            Player2Activity.start(context, episode, Player2Activity.PlaybackType.VOD);
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int group, int child) {
        return true;
    }
}
