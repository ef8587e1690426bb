/*
 * Hosts either the movie list or the series list, chosen by the "type" intent extra, and adds a
 * toolbar search box that filters whichever list is showing. onCreate records the choice in
 * AppSettings.currentSection and swaps in the matching fragment. The search callbacks later read
 * that section to decide whether the static adapter is a MovieAdapter or a SerieAdapter. The code
 * treats an adapter's items as the full list and shownItems as the displayed subset: searching
 * filters, and clearing the text refills shownItems from items. A cast button is added to the menu
 * when casting can be set up.
 */
package com.dorvozo;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.MovieListFragment;
import app.ui.SeriesListFragment;
import app.ui.VodSearchCloseListener;
import app.stream.AppSettings;
import app.stream.ui.MovieAdapter;
import app.stream.ui.SerieAdapter;
import cast.ui.CastDialogFactory;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;

import java.lang.reflect.Field;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class VodActivity extends AppCompatActivity
{
    /**
     * Static, so it is shared by every instance. The search callbacks cast it according to
     * AppSettings.currentSection, so its runtime type must match that section, or the cast throws
     * ClassCastException.
     */
    public static RecyclerView.Adapter adapter;

    @Override
    public void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vod);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Sets the process-wide Calligraphy default font and attribute; each creation of this
        // activity replaces whatever default was set before.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Aaargh.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/dash_pixel-7.ttf");

        // Same reflective title-font step as elsewhere: a missing field or a null view is
        // swallowed, and the default font stays.
        try
        {
            Field titleField = toolbar.getClass().getDeclaredField("mTitleTextView");
            titleField.setAccessible(true);
            TextView titleView = (TextView)titleField.get(toolbar);
            titleView.setTypeface(typeface);
        } catch (Exception e) {}

        // A missing extra defaults to 1, meaning movies; any other value selects series.
        int type = getIntent().getIntExtra("type", 1);

        if(type == 1)
        {
            // The section must be set here, because the search callbacks decide how to cast the
            // adapter from it.
            AppSettings.currentSection = AppSettings.Section.MOVIE;
            // replace swaps out any fragment already in content_main rather than stacking a new
            // one on top.
            getSupportFragmentManager().beginTransaction().replace(
                    R.id.content_main,
                    new MovieListFragment()).commit();

            setTitle("Peliculas");
        }
        else
        {
            AppSettings.currentSection = AppSettings.Section.SERIE;
            getSupportFragmentManager().beginTransaction().replace(
                    R.id.content_main,
                    new SeriesListFragment()).commit();

            setTitle("Series");
        }

        // Fetching the shared cast context sets it up early. Any exception is swallowed, so the
        // activity still opens when casting is unavailable.
        try { CastContext.getSharedInstance(this).getSessionManager(); } catch (Exception ex) {}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);

        try
        {
            // Cast button setup is kept in its own try block: if it fails, the stack trace is
            // printed and the search menu below is still configured.
            MenuItem item = CastButtonFactory.setUpMediaRouteButton(this, menu,
                    R.id.media_route_menu_item);
            MediaRouteButton button = (MediaRouteButton) (item.getActionView());
            button.setDialogFactory(new CastDialogFactory());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        final SearchView searchView =
                (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

        searchView.setQueryHint("Buscar");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            // A submitted query filters the current adapter; returning true marks the submit as
            // handled.
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                if(AppSettings.currentSection == AppSettings.Section.MOVIE)
                    ((MovieAdapter)adapter).filter(query);
                else
                    ((SerieAdapter)adapter).filter(query);

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Clearing the text restores the full list, but only when items is non-empty, and
                // then collapses the search view. With an empty items list, shownItems is left
                // unchanged.
                if (newText.equals(""))
                {
                    if(AppSettings.currentSection == AppSettings.Section.MOVIE)
                    {
                        MovieAdapter ad = (MovieAdapter)adapter;

                        if(ad.items.size() > 0)
                        {
                            ad.shownItems.clear();
                            ad.shownItems.addAll(ad.items);
                            ad.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        SerieAdapter ad = (SerieAdapter)adapter;

                        if(ad.items.size() > 0)
                        {
                            ad.shownItems.clear();
                            ad.shownItems.addAll(ad.items);
                            ad.notifyDataSetChanged();
                        }
                    }

                    searchView.setIconified(true);
                }
                else
                {
                    // Any non-empty text filters on each keystroke, so results follow the typing.
                    if(AppSettings.currentSection == AppSettings.Section.MOVIE)
                        ((MovieAdapter)adapter).filter(newText);
                    else
                        ((SerieAdapter)adapter).filter(newText);
                }

                return true;
            }
        });

        // returning false lets the search view handle closing itself
        searchView.setOnCloseListener(VodSearchCloseListener.INSTANCE);

        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
