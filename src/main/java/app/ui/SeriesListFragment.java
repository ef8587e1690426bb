/*
 * Shows the series catalog as a grid of Serie tiles. onCreateView picks the column count, creates
 * the series list and adapter, publishes the adapter to VodActivity and fetches the series list.
 * The fetch callback parses the rows into series and hides the spinner. After parsing, a loadCount
 * of 3 makes it open the series named by the msg_3 extra; the counter value decides whether this
 * fragment or the movie fragment acts on its extra.
 */
package app.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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

import app.stream.AppSettings;
import app.stream.UrlFetchTask;
import app.stream.ui.SerieAdapter;

import com.dorvozo.R;
import com.dorvozo.SerieActivity;
import com.dorvozo.VodActivity;
import com.dorvozo.model.Serie;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SeriesListFragment extends Fragment {

    public List<Serie> series;
    public SerieAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_series, container, false);


        final ProgressBar pb = view.findViewById(R.id.progressBar);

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
        // Devices without a touchscreen get 3 columns; touch devices get 1 in portrait and 2 in
        // landscape. No span lookup is set, so every tile takes one cell.
        if (!AppSettings.appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) {
            span = 3;
        } else {
            if (orientation==Configuration.ORIENTATION_PORTRAIT){
                span=1;
            } else {
                span=2;
            }


        }
        rv.setLayoutManager(new GridLayoutManager(getActivity(), span));

        // The list is recreated with each view, so a rebuilt view starts empty and fetches again.
        series = new ArrayList<>();
        adapter = new SerieAdapter(getActivity(),series);
        // This overwrites the same static slot the movie fragment writes; the view created last
        // owns it.
        VodActivity.adapter=adapter;
        rv.setAdapter(adapter);


        // The fetch is asynchronous; parsing and hiding the spinner happen only in the callback.
        new UrlFetchTask("series", new UrlFetchTask.FetchCallback() {
            @Override
            public void onResult(int errorCode, String result) {
                // A fragment that left its activity has no screen to fill.
                if (getActivity() == null) return;
                parseSeries(result);
                // The spinner is hidden after parsing, whether or not parsing succeeded.
                pb.setVisibility(View.GONE);
            }
        }, "", 0).execute();

        rv.setFocusable(true);
        rv.requestFocus();

        return view;
    }

    /**
     * Expects rows of [id, title, description, cover, backdrop]. Both the cover and the backdrop
     * get the TMDB image base unless they start with http. The rating is always "10".
     */
    public final void parseSeries(String json) {
        // Any exception stops parsing. Rows added before it are shown with an error.
        try {
            JSONArray obj = new JSONArray(json);
            // Each top-level element is one series row; unlike the movie list, there are no
            // sections or headers.
            for (int i = 0; i < obj.length(); i++) {
                JSONArray m = obj.getJSONArray(i);

                String id = m.getString(0);
                String title = m.getString(1);
                String description = m.getString(2);
                String cover = m.getString(3);
                String backdrop = m.getString(4);

                // For example, a cover of w300/x.jpg becomes the image base followed by
                // w300/x.jpg, while an empty string becomes the bare base.
                if (!cover.startsWith("http")) {
                    cover = "https://image.tmdb.org/t/p/" + cover;
                }
                if (!backdrop.startsWith("http")) {
                    backdrop = "https://image.tmdb.org/t/p/" + backdrop;
                }

                series.add(new Serie(id,title,description,cover,backdrop,"10"));

            }
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            adapter.notifyDataSetChanged();
            Toast.makeText(getActivity(), "No se pudieron cargar las series", Toast.LENGTH_LONG).show();
        }
        // A loadCount of 3 opens the series named by the msg_3 extra and resets the counter to 0;
        // a missing extra or "0" skips the search.
        if (AppSettings.loadCount==3){

            AppSettings.loadCount=0;
            Bundle extra = getActivity().getIntent().getExtras();
            if (extra != null) {
                String serieId = extra.getString("msg_3", "0");
                if (!serieId.equals("0")){
                    for (Object item : series) {
                        // Matching compares the info field, not the parsed id; the first hit is
                        // opened and the loop stops.
                        if (item instanceof Serie && ((Serie) item).info.equals(serieId)) {
                            SerieActivity.start(getActivity(),(Serie)item);
                            break;
                        }
                    }}
            }
        }
    }
}
