/*
 * Reads the Movie parcel from the intent once in onCreate and fills the detail views from it,
 * loading the cover with Picasso. play chooses between casting and local playback at tap time from
 * the current session, so connecting or disconnecting a cast device while this screen is open
 * changes what the next tap does. start is the entry point that puts the movie into the intent.
 */
package com.dorvozo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.dorvozo.model.Movie;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows one movie: cover, title, date, genre, rating and description. Play starts the player, or
 * lists the movie's mirrors while a cast session is connected. It needs a "movie" extra, which
 * start() supplies.
 */
public class MovieActivity extends AppCompatActivity
{
    public Movie movie;

    @Override
    public void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_movie);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The extra must be present, because the rest of onCreate and play read movie.
        movie = getIntent().getParcelableExtra("movie");

        // The toolbar title and the title view both show movie.title.
        setTitle(movie.title);

        ImageView imageView = findViewById(R.id.imageView1);
        Picasso.get().load(movie.imageUrl).into(imageView, null);

        ((TextView) findViewById(R.id.title)).setText(movie.title);
        ((TextView) findViewById(R.id.date)).setText(movie.date);
        ((TextView) findViewById(R.id.genre)).setText(movie.genre);
        ((TextView) findViewById(R.id.rating)).setText(movie.rating);
        ((TextView) findViewById(R.id.description)).setText(movie.description);

        findViewById(R.id.play).setOnClickListener(v -> play());
    }

    public void play()
    {
        // A session that exists but is not connected also falls through to local playback.
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();

        // While casting, the movie is played from one of its mirrors on the receiver.
        if(session != null && session.isConnected())
        {
            // MirrorsActivity needs both "movie" and "nombre"; the title is passed as "nombre" for
            // its toolbar.
            Intent intent = new Intent(this, MirrorsActivity.class);
            intent.putExtra("movie", movie);
            intent.putExtra("nombre", movie.title);
            startActivity(intent);
        }
        else
            Player2Activity.start(this, movie, Player2Activity.PlaybackType.VOD);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up acts as back.
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public static void start(Context context, Movie movie)
    {
        // Movie is Parcelable, so putExtra stores it as a parcel, and onCreate reads it back with
        // getParcelableExtra under the same "movie" key.
        Intent intent = new Intent(context, MovieActivity.class);
        intent.putExtra("movie", movie);
        context.startActivity(intent);
    }
}
