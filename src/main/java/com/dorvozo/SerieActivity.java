/*
 * Shows one series: it reads a Serie from the launching intent, shows its title and picture, then
 * fetches the episode list and fills an expandable list grouped by season. onCreate builds the
 * adapter around the still-empty seasons list. The fetch callback later adds Season objects and
 * their Episode entries to that same list and calls notifyDataSetChanged. serie is shared by
 * onCreate, the callback and onResume, and the callback may shorten serie.title, which changes the
 * analytics screen name reported on later resumes. start() is the launcher that supplies the
 * required "serie" extra.
 */
package com.dorvozo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;
import app.model.Season;
import app.stream.AppSettings;
import app.stream.UrlFetchTask;
import app.stream.ui.EpisodeListAdapter;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorvozo.model.Episode;
import com.dorvozo.model.Serie;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SerieActivity extends AppCompatActivity
{

    /**
     * Set from the intent in onCreate and read later by the fetch callback and by onResume; null
     * until onCreate runs.
     */
    public Serie serie;
    /**
     * Grows only inside the fetch callback, with one Season per response key in sorted key order;
     * the adapter is created while it is still empty.
     */
    public List<Season> seasons = new ArrayList<>();
    public EpisodeListAdapter adapter;

    @Override
    public void attachBaseContext(Context newBase)
    {
        // Wrapping the base context lets Calligraphy apply its font handling to views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_serie);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/dash_pixel-7.ttf");

        // Reflection reaches the toolbar's private title view to set the pixel font. If the field
        // does not exist or holds null, the exception is swallowed and the title keeps its default
        // font.
        try {
            Field titleField = toolbar.getClass().getDeclaredField("mTitleTextView");
            titleField.setAccessible(true);
            TextView titleView = (TextView)titleField.get(toolbar);
            titleView.setTypeface(typeface);
        } catch (Exception e) {}

        // Precondition: the intent must carry a "serie" Parcelable, as start() provides; otherwise
        // serie is null and the next line throws.
        serie = getIntent().getParcelableExtra("serie");

        setTitle(serie.title);

        ProgressBar progressBar = findViewById(R.id.progressBar);
        ExpandableListView rv = findViewById(R.id.rv);

        ImageView imageView = findViewById(R.id.imageView1);

        PackageManager pm = AppSettings.appContext.getPackageManager();

        // devices without a touchscreen (TV) prefer the backdrop image when there is one
        if(pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN))
            Picasso.get().load(serie.pictureUrl).into(imageView, null);
        else
        {
            if(serie.backdrop.isEmpty())
                Picasso.get().load(serie.pictureUrl).into(imageView, null);
            else
                Picasso.get().load(serie.backdrop).into(imageView, null);
        }

        // Besides the seasons list, the adapter gets the series picture URL and description.
        adapter = new EpisodeListAdapter(this, seasons,
                serie.pictureUrl, serie.description);
        rv.setAdapter(adapter);

        // The request path is "episodios/" followed by serie.info as text. The callback receives a
        // status code, which is not examined, and the response body, which is parsed as JSON.
        new UrlFetchTask("episodios/" + new StringBuilder()
                .append(serie.info)
                .toString(),
                new UrlFetchTask.FetchCallback()
                {
                    @Override
                    public void onResult(int code, String values)
                    {
                        // The spinner is hidden before parsing, so it disappears whether parsing
                        // succeeds or fails.
                        progressBar.setVisibility(View.GONE);

                        // This changes serie.title for the rest of the activity, including the
                        // analytics screen name. For example, a 30-character name becomes its
                        // first 25 characters plus "...".
                        if(serie.title.length() > 25)
                            serie.title = serie.title.substring(0, 25) + "...";

                        try
                        {
                            JSONObject data = new JSONObject(values);
                            Iterator<String> iterator = data.keys();
                            List<String> keys = new ArrayList<>();

                            while(iterator.hasNext())
                                keys.add(iterator.next());

                            // JSON object keys have no defined order, so they are sorted as
                            // numbers: a shorter key first, so "2" comes before "10".
                            Collections.sort(keys, (a, b) -> a.length() != b.length() ? a.length() - b.length() : a.compareTo(b));

                            // Each key becomes one season group, labelled "Season " plus the key,
                            // so key "2" gives "Season 2".
                            for(String k : keys)
                            {
                                JSONArray episodes = data.getJSONArray(k);

                                Season s = new Season("Season " + k);
                                seasons.add(s);

                                for(int x = 0; x < episodes.length(); x++)
                                {
                                    // Each episode is a positional array: [index, url, episode
                                    // number, season number, name]. A non-numeric number makes
                                    // parseInt throw, which stops parsing of everything after it;
                                    // what was read is shown with an error.
                                    JSONArray episode = episodes.getJSONArray(x);

                                    // optString returns "" for a missing position. For the two
                                    // number positions, "" makes parseInt throw as well.
                                    String index = episode.optString(0);
                                    String u = episode.optString(1);
                                    String ep = String.format("%02d",
                                            Integer.parseInt(episode.optString(2)));
                                    String se = String.format("%02d",
                                            Integer.parseInt(episode.optString(3)));
                                    String name = episode.optString(4);

                                    // With season 1, episode 3 and name "Pilot", the title is
                                    // "01x03 - Pilot". With an empty name it becomes serie.title +
                                    // " 01x03", using the possibly shortened title.
                                    String title =
                                            name.isEmpty() ?
                                                    serie.title + " " + se + "x" + ep :
                                                    se + "x" + ep + " - " + name;

                                    s.episodes.add(new Episode(index, title, u));
                                }
                            }

                            adapter.notifyDataSetChanged();
                            // This needs at least one season. An empty response makes it throw,
                            // and the catch below reports that.
                            rv.expandGroup(0);
                        } catch (Exception e) {
                            // Seasons added before the failure are still shown, because the
                            // adapter is refreshed here as well.
                            adapter.notifyDataSetChanged();
                            Toast.makeText(SerieActivity.this, "No se pudieron cargar los episodios", Toast.LENGTH_LONG).show();
                        }
                    }
                }).
                execute();

        // Focus goes to the list straight away so that D-pad devices can navigate it. This runs
        // before the fetch result arrives.
        rv.setFocusable(true);
        rv.requestFocus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar's up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume, so each return to this screen reports it again, using the current
        // value of serie.title.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this,
                "Serie - " + serie.title,
                null);
    }

    /**
     * Builds the intent with the "serie" extra that onCreate requires and starts the activity from
     * the given context.
     */
    public static void start(Context context, Serie serie)
    {
        Intent intent = new Intent(context, SerieActivity.class);
        intent.putExtra("serie", serie);
        context.startActivity(intent);
    }
}
