/*
 * Shows the movie catalog as a grid of section headers and movie tiles. onCreateView picks the
 * column count, creates the shared items list and adapter, publishes the adapter to VodActivity
 * and starts a fetch of the peliculas list. The fetch callback parses the JSON into items and
 * hides the spinner. After parsing, when AppSettings.loadCount is 2, it opens the movie whose id
 * arrived in the msg_2 intent extra. items is created only in onCreateView, so parseMovies and the
 * span lookup depend on that having run.
 */
package app.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.NamedItem;
import app.stream.AppSettings;
import app.stream.UrlFetchTask;
import app.stream.ui.MovieAdapter;

import com.dorvozo.MovieActivity;
import com.dorvozo.R;
import com.dorvozo.VodActivity;
import com.dorvozo.model.Movie;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MovieListFragment extends Fragment {

    public MovieAdapter adapter;
    public List<Object> items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Resets the app-wide default Calligraphy font each time this view is created.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Aaargh.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        final View view = inflater.inflate(R.layout.fragment_streams, container, false);

        final ProgressBar pb = view.findViewById(R.id.progressBar);
        pb.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        RecyclerView rv = view.findViewById(R.id.rv);
        rv.setHasFixedSize(true);

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        int width=metrics.widthPixels;
        int height=metrics.heightPixels;
        int dens=metrics.densityDpi;
        double wi=(double)width/(double)dens;
        double hi=(double)height/(double)dens;
        double x = Math.pow(wi,2);
        double y = Math.pow(hi,2);
        double screenInches = Math.sqrt(x+y);

        int orientation = getActivity().getResources().getConfiguration().orientation;
        int span;
        // Touch devices get 3 columns in portrait and 4 in landscape; devices without a
        // touchscreen get 6.
        if(getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN))
        {
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                span = 3;
            } else {
                span = 4;
            }
        }else {
            span=6;
        }
        rv.setLayoutManager(new GridLayoutManager(getActivity(), span));
        final int finalSpan = span;
        ((GridLayoutManager)rv.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(final int position) {
                // Header rows (NamedItem) span the full row: with span 3, a header fills 3 cells
                // while each movie takes 1.
                boolean isPremium = items.get(position) instanceof NamedItem;
                return isPremium ? finalSpan : 1;
            }
        });

        // A fresh list is made on each view creation, so a rebuilt view starts empty and fetches
        // again.
        items = new ArrayList<>();
        adapter = new MovieAdapter(getActivity(),items);
        // VodActivity.adapter is a static slot that the series fragment also writes; whichever
        // view was created last owns it.
        VodActivity.adapter=adapter;
        rv.setAdapter(adapter);


        // The fetch is asynchronous; parsing and hiding the spinner happen only in the callback.
        new UrlFetchTask("peliculas", new UrlFetchTask.FetchCallback() {
            @Override
            public void onResult(int errorCode, String result) {
                // A fragment that left its activity has no screen to fill.
                if (getActivity() == null) return;
                parseMovies(result);
                pb.setVisibility(View.GONE);
             }
        }, "", 0).execute();

        rv.setFocusable(true);
        rv.requestFocus();

        return view;
    }

    /**
     * Expects an array of sections, each an array of rows [id, title, cover, date, genre,
     * description, rating]. A Populares header goes before the first section and an Ultimas
     * Agregadas header before the second; any further sections follow with no header.
     */
    public final void parseMovies(String json) {
        // Parsing stops at the first malformed row; the rows read so far are shown with an error,
        // and the loadCount check below still runs.
        try {
            JSONArray obj = new JSONArray(json);
            items.add(new NamedItem("Populares"));
            for (int k=0;k<obj.length();k++) {
                JSONArray arrays = obj.getJSONArray(k);
                if (k==1) {
                    items.add(new NamedItem("Ultimas Agregadas"));
                }
                for (int i = 0; i < arrays.length(); i++) {
                    JSONArray m = arrays.getJSONArray(i);

                    String id = m.getString(0);
                    String movieTitle = m.getString(1);
                    String movieCover = m.getString(2);
                    String movieDate = m.getString(3);
                    String movieGenre = m.getString(4);
                    String movieDescription = m.getString(5);
                    // The rating must be numeric in the JSON; org.json's getInt also accepts
                    // numeric strings, and anything else throws.
                    String movieRating = String.valueOf(m.getInt(6));

                    String coverUrl;
                    // An empty cover gets a fixed placeholder image, a relative path is appended
                    // to the image base, and a value starting with http is kept. For example,
                    // w500/abc.jpg becomes the base followed by w500/abc.jpg.
                    if (movieCover.equals("")) {
                        coverUrl = "http://puu.sh/maUKo/8e150a92a0.png";
                    } else if (!movieCover.startsWith("http")) {
                        coverUrl = "https://image.tmdb.org/t/p/" + movieCover;
                    } else {
                        coverUrl = movieCover;
                    }

                    // Every movie gets the same fixed sample video URL rather than a stream taken
                    // from the row.
                    items.add(new Movie(id,movieTitle,coverUrl,"https://www.w3schools.com/html/mov_bbb.mp4",movieDate,movieGenre,movieRating,movieDescription));

                }
            }
            adapter.notifyDataSetChanged();
            // A pending MOVIE content type is consumed here and reset to EMPTY, so it acts only
            // once.
            if (AppSettings.currentContentType==AppSettings.ContentType.MOVIE) {
                AppSettings.currentContentType=AppSettings.ContentType.EMPTY;
                Bundle extra = getActivity().getIntent().getExtras();
                if (extra != null) {
                    String movieId = extra.getString("msg_2", "0");
                    if (!movieId.equals("0")){
                    for (Object item : items) {
                        if (item instanceof Movie && ((Movie) item).id.equals(movieId)) {
                            break;
                        }
                    }}
                }
            }
        } catch (JSONException e) {
            adapter.notifyDataSetChanged();
            Toast.makeText(getActivity(), "No se pudieron cargar las películas", Toast.LENGTH_LONG).show();
        }
        // A loadCount of 2 opens the movie whose id is in the msg_2 extra and resets the counter
        // to 0. A missing extra or "0" skips the lookup, and no match opens nothing.
        if (AppSettings.loadCount==2){
            AppSettings.loadCount=0;
            Bundle extra = getActivity().getIntent().getExtras();
            if (extra != null) {
                String movieId = extra.getString("msg_2", "0");
                if (!movieId.equals("0")){
                    for (Object item : items) {
                        if (item instanceof Movie && ((Movie) item).id.equals(movieId)) {
                            // Only the first movie with a matching id is opened.
                            MovieActivity.start(getActivity(),(Movie)item);
                            break;
                        }
                    }}
            }
        }
    }
}
