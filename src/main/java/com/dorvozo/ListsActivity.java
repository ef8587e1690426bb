/*
 * Manages saved playlists through PlaylistDatabase. refresh reloads every list and rebuilds the
 * adapter's labels in the same order, so the row at position i stands for lists.get(i). A tap
 * marks that list primary in the database, passes its URL to MainActivity and closes this screen.
 * showNewListDialog is static and takes any Activity. It either saves a row to the "listas" table
 * or turns on the stored catalogue through AppSettings.
 */
package com.dorvozo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.db.PlaylistDatabase;
import app.stream.AppSettings;

import com.dorvozo.model.ListM3U;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The saved playlists, the primary one marked with a star. A tap makes that list primary and opens
 * MainActivity on its URL. showNewListDialog adds a list, or turns the catalogue on ("ready") when
 * the URL is one of the stored "urls".
 */
public class ListsActivity extends AppCompatActivity
{
    /**
     * Replaced on each refresh, which keeps it in step with the adapter rows.
     */
    public List<ListM3U> lists = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Override
    public void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // AppSettings is initialised here when needed, because showNewListDialog reads
        // AppSettings.preferences.
        if (!AppSettings.initialized)
            AppSettings.init(getApplicationContext());

        setContentView(R.layout.activity_lists);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Listas");

        ListView listView = findViewById(R.id.listView);
        // The adapter starts with its own empty list, and refresh fills it.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        // A ListM3U from getAllLists holds the id in name, the list's name in url and its URL in group.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ListM3U list = lists.get(position);
            // The primary flag is written before MainActivity opens, so the star moves to this
            // list the next time refresh runs.
            PlaylistDatabase.getInstance(this).setPrimaryList(list.name);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("list", list.group);
            startActivity(intent);
            // finish removes this screen, so going back from MainActivity does not return here.
            finish();
        });

        // An empty string leaves the URL field blank.
        findViewById(R.id.button1).setOnClickListener(v -> showNewListDialog(this, ""));
        refresh();
    }

    public void refresh()
    {
        // refresh needs adapter to exist, which is why onCreate calls it last.
        lists = PlaylistDatabase.getInstance(this).getAllLists();
        // Clearing first keeps rows from piling up across refreshes; a selected list's label gets
        // a star and a space before its name.
        adapter.clear();
        for (ListM3U list : lists)
            adapter.add((list.selected ? "\u2605 " : "") + list.url);
    }

    /**
     * text fills the URL field. An empty URL is refused; a URL in "urls" sets "ready" and opens
     * MainActivity instead of being saved; any other is saved as a list that is not primary, and
     * ListsActivity opens on it unless it is ListsActivity that asked.
     */
    public static void showNewListDialog(final Activity activity, String text)
    {
        // Inflated with a null parent because the dialog, not a view tree, will hold the layout.
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_new_list, null);
        final EditText name = view.findViewById(R.id.editText1);
        final EditText url = view.findViewById(R.id.editText2);
        url.setText(text);

        new AlertDialog.Builder(activity, R.style.AppDialog)
                .setTitle("Nueva lista")
                .setView(view)
                .setNegativeButton("Cancelar", null)
                .setPositiveButton("Guardar", (dialog, which) -> {
                    // Only the URL is trimmed; the name is saved as typed and may be empty.
                    String u = url.getText().toString().trim();
                    // The positive button dismisses the dialog whatever the outcome, so after an
                    // empty URL the dialog has to be opened again.
                    if (u.isEmpty())
                    {
                        Toast.makeText(activity, "Ingrese la URL de la lista", Toast.LENGTH_LONG).show();
                    }
                    else if (AppSettings.preferences.getStringSet("urls", new HashSet<>()).contains(u))
                    {
                        // A URL found in the "urls" set is never saved as a list; it only sets
                        // "ready", then MainActivity opens without a "list" extra.
                        AppSettings.preferences.edit().putBoolean("ready", true).apply();
                        activity.startActivity(new Intent(activity, MainActivity.class));
                        activity.finish();
                    }
                    else
                    {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("lista_nombre", name.getText().toString());
                        contentValues.put("lista_url", u);
                        // New lists are saved with lista_primaria 0; only a tap in this screen's
                        // list makes one primary.
                        contentValues.put("lista_primaria", 0);
                        PlaylistDatabase.getInstance(activity).database.insert("listas", null, contentValues);
                        // Inside ListsActivity the rows are simply reloaded; from any other
                        // activity, that activity is replaced by ListsActivity so the new list can
                        // be seen.
                        if (activity instanceof ListsActivity)
                            ((ListsActivity) activity).refresh();
                        else
                        {
                            activity.startActivity(new Intent(activity, ListsActivity.class));
                            activity.finish();
                        }
                    }
                })
                .show();
    }
}
