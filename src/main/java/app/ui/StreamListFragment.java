/*
 * Shows one category of streams, or only the favorites, as a grid. A caller builds it with
 * newInstance, can set listId, favoritesOnly and favoriteIds, then passes the full list to
 * setStreams, which keeps the matching streams. onCreate restores title and category from the
 * arguments and builds the adapter from whatever streams holds at that point. When online,
 * onCreateView loads favorite ids if none were given, sets up the grid and attaches the adapter.
 * When offline, it shows only an alert whose button finishes the activity.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.PlaylistDatabase;
import app.stream.AppSettings;
import app.stream.ui.StreamAdapter;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorvozo.MainActivity;
import com.dorvozo.R;
import com.dorvozo.model.Stream;

import java.util.ArrayList;
import java.util.List;

public class StreamListFragment extends Fragment {
    public String title;
    public String category;
    public List<String> favoriteIds;
    public StreamAdapter adapter;
    public List<Stream> streams;
    public String listId;
    public boolean favoritesOnly=false;

    /**
     * category is set on the field as well as in the arguments, so setStreams can filter before
     * onCreate has read them.
     */
    public static StreamListFragment newInstance(String title,String category) {
        StreamListFragment f = new StreamListFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("category", category);

        f.setArguments(args);
        f.category = category;

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title=getArguments().getString("title");
            category=getArguments().getString("category");
        }
        // The adapter is built from streams as it stands now, so setStreams should run first; a
        // listId set beforehand is passed on to the adapter.
        adapter = new StreamAdapter(getActivity(),streams);
        if (this.listId!=null){
            adapter.listId = this.listId;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_streams, container, false);

        // When offline, the layout is returned with no adapter attached, and the alert's button
        // finishes the host activity.
        if (AppSettings.isOffline(getActivity())) {
            new AlertDialog.Builder(getActivity(), R.style.AppDialog).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            }).setTitle("No hay conexión a internet").create().show();
        }else {

        PlaylistDatabase db= PlaylistDatabase.getInstance(getActivity());
        // Favorite ids supplied by the caller are kept; otherwise they are read from the database
        // for this list, with "0" used when listId is null.
        if (this.favoriteIds==null){
        this.favoriteIds=db.getFavoriteStreamIds(this.listId==null?"0":this.listId);}
        int favorites = this.favoriteIds.size();

        final ProgressBar pb = view.findViewById(R.id.progressBar);
        pb.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);


        RecyclerView rv = view.findViewById(R.id.rv);
            rv.setHasFixedSize(true);
            int orientation = getActivity().getResources().getConfiguration().orientation;
            int span;
            // Touch devices get 3 columns in portrait and 4 in landscape; other devices get 4.
            if (AppSettings.appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    span=3;
                } else {
                    span = 4;
                }
            } else {
                span = 4;
            }
            rv.setLayoutManager(new GridLayoutManager(getActivity(), span));
            final int finalSpan = span;
            ((GridLayoutManager)rv.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(final int position) {
                // Streams flagged bigImage fill the whole row: in a 4-column grid, one takes 4
                // cells and an ordinary stream takes 1.
                boolean isPremium = streams.get(position).bigImage;
                return isPremium ? finalSpan : 1;
            }
        });
        pb.setVisibility(View.GONE);
            if (adapter==null){
                adapter = new StreamAdapter(getActivity(),streams);
            }
            adapter.notifyDataSetChanged();
            rv.setAdapter(adapter);

            // The unfiltered list (empty category) becomes the search target, but only if no
            // search target is registered yet.
            if (category.isEmpty() && MainActivity.searchableAdapter==null){
            MainActivity.searchableAdapter=adapter;}

        rv.setFocusable(true);
        rv.requestFocus();
    }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs the screen to Firebase Analytics only when the fragment becomes visible while
        // resumed and has a title; the screen name is the TV prefix followed by the title.
        if (isVisibleToUser && isResumed() && title!=null) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.setCurrentScreen(getActivity(), "TV - "+this.title, null);
        }
    }
    /**
     * favoritesOnly needs favoriteIds to be loaded already. Matching uses stream.id when listId is
     * null and the stream name otherwise. An empty category keeps s itself rather than a filtered copy
     * and publishes this.adapter, which is null until onCreate has run.
     */
    public StreamListFragment setStreams(List<Stream> s){
        // In favorites mode the category is ignored; only membership in favoriteIds decides which
        // streams are kept.
        if(favoritesOnly){
            this.streams=new ArrayList<>();
            for (Stream stream:s){
                if (favoriteIds.contains(this.listId==null?stream.id:stream.name)){
                    streams.add(stream);
                }
            }
        }else {
            // An empty category means all streams are shown.
            if (this.category.isEmpty()) {
                this.streams = s;
                MainActivity.searchableAdapter=this.adapter;
            }else {
                // The category match is exact and case-sensitive; a stream with a null category
                // never matches a non-empty category.
                this.streams=new ArrayList<>();
                for (Stream stream:s){
                    if (this.category.equals(stream.category)){
                        streams.add(stream);
                    }
                }
            }
        }
    return this;}
}
