/*
 * Loads a movie's mirror rows once in onCreate through UrlFetchTask, appends them to enlaces, and
 * redraws the adapter, which shows that same list by reference. The progress bar is hidden as soon
 * as any response arrives, whatever it contains. A tap resolves the tapped Enlace with
 * MirrorCastHelper. Results go to a MirrorCastCallback that holds the current session's remote
 * media client and the progress dialog shown for that tap.
 */
package com.dorvozo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.stream.MirrorCastHelper;
import app.stream.UrlFetchTask;
import app.ui.MirrorCastCallback;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.dorvozo.model.Enlace;
import com.dorvozo.model.Movie;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lists the mirrors of a movie from "enlaces/<id>" (rows of [title, url, server]); a tap resolves
 * that mirror and casts it. It needs the "movie" and "nombre" extras that MovieActivity gives.
 */
public class MirrorsActivity extends AppCompatActivity
{
    public Movie movie;
    public List<Enlace> enlaces = new ArrayList<>();
    public ArrayAdapter<Enlace> adapter;

    @Override
    public void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mirrors);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        movie = getIntent().getParcelableExtra("movie");

        setTitle(getIntent().getStringExtra("nombre"));

        ProgressBar progressBar = findViewById(R.id.progressBar);
        ListView listView = findViewById(R.id.list);

        // text1 is passed so the base getView can build the row. Both texts are then set here from
        // the Enlace, the title above the server.
        adapter = new ArrayAdapter<Enlace>(this, android.R.layout.simple_list_item_2, android.R.id.text1, enlaces)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).title);
                ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).server);
                return view;
            }
        };
        listView.setAdapter(adapter);
        // The position indexes enlaces directly, which works because the adapter is built over
        // that same list.
        listView.setOnItemClickListener((parent, view, position, id) -> resolve(enlaces.get(position)));

        // The request path is "enlaces/" followed by the movie id, for example "enlaces/42".
        new UrlFetchTask("enlaces/" + movie.id, new UrlFetchTask.FetchCallback()
        {
            @Override
            public void onResult(int code, String values)
            {
                progressBar.setVisibility(View.GONE);

                try
                {
                    // values must be a JSON array of arrays. Any parse error, including a row with
                    // fewer than three entries, ends the loop in the empty catch, and rows added
                    // before it stay in enlaces.
                    JSONArray rows = new JSONArray(values);

                    for(int i = 0; i < rows.length(); i++)
                    {
                        JSONArray row = rows.getJSONArray(i);
                        enlaces.add(new Enlace(row.getString(0), row.getString(1), row.getString(2)));
                    }

                    adapter.notifyDataSetChanged();
                } catch (Exception e) {}
            }
        }).execute();
    }

    public void resolve(Enlace enlace)
    {
        // The session is looked up on each tap instead of being stored, so the stream goes to
        // whichever session is current at tap time.
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();

        ProgressDialog progressDialog = new ProgressDialog(this, R.style.AppDialog);
        progressDialog.setTitle("Cast");
        progressDialog.setMessage("Preparando video");
        progressDialog.setIndeterminate(true);
        // The dialog is shown before resolving starts and is handed to the callback together with
        // the media client.
        progressDialog.show();

        // A new helper is made for each tap, so each resolve has its own headers map.
        MirrorCastHelper helper = new MirrorCastHelper(enlace, new MirrorCastCallback(this, session.getRemoteMediaClient(), progressDialog));
        helper.resolve();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the up arrow is handled here; it acts like back and returns to the screen that
        // opened this one.
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
