/*
 * Entry screen that checks Google Play Services, then routes the user. Once setup is done or a
 * primary list URL exists, it forwards to MainActivity. When lists exist but none is primary, it
 * opens ListsActivity. Otherwise it shows a welcome screen with a navigation drawer, a button to
 * add a list, a button that opens a social page, and a fetch of "load" that stores server URLs and
 * can replace the welcome text. An incoming link always leads to the welcome screen and opens the
 * new-list dialog pre-filled with that link. onNavigationItemSelected handles only the drawer
 * entries left visible.
 */
package com.dorvozo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.db.PlaylistDatabase;
import app.stream.AppSettings;
import app.stream.UrlFetchTask;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.navigation.NavigationView;
import com.dorvozo.util.UpdateService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class WelcomeActivity extends AppCompatActivity  implements NavigationView.OnNavigationItemSelectedListener
{

    @Override
    public void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Play Services must be available before anything else here; when they are not, none of
        // the routing or welcome setup runs.
        GoogleApiAvailability checker = GoogleApiAvailability.getInstance();

        int result = checker.isGooglePlayServicesAvailable(this);

        // 0 means Play Services are available
        boolean isServiceOk = result == 0;

        if (!isServiceOk)
        {
            // If the user can recover from the error, a dialog for that result is shown with
            // request code 9000; otherwise the activity finishes.
            if (GooglePlayServicesUtil.isUserRecoverableError(result))
                checker.getErrorDialog(this, result,
                        9000, null).show();
            else
                finish();
        }

        // finish() does not end onCreate, so the play_services layout is set in both error cases;
        // for a recoverable error it stays behind the dialog.
        if (!isServiceOk)
            setContentView(R.layout.play_services);
        else
        {
            // AppSettings must be initialised before AppSettings.preferences is read just below.
            AppSettings.init(getApplicationContext());

            PlaylistDatabase db = PlaylistDatabase.getInstance(this);

            Uri uri = getIntent().getData();
            boolean fromLink = uri != null;

            // Without a link, a true "ready" flag or a non-empty primary list URL is enough to
            // skip the welcome screen. For example, a user with a primary list set goes straight
            // to MainActivity, even if "ready" was never stored.
            if(!fromLink && (AppSettings.preferences.getBoolean("ready", false) ||
                    !db.getPrimaryListUrl().equals("")))
            {
                Intent intent = new Intent(this, MainActivity.class);

                // Extras from the launching intent are forwarded, so MainActivity receives
                // whatever this activity was started with.
                Bundle extras = getIntent().getExtras();

                if(extras != null)
                    intent.putExtras(extras);

                startActivity(intent);
                finish();
            }
            else if(!fromLink && db.countLists() > 0 &&
                    db.getPrimaryListUrl().equals(""))
            {
                startActivity(new Intent(this, ListsActivity.class));
                finish();
            }
            else
            {
                setContentView(R.layout.activity_welcome);

                Toolbar toolbar = findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);

                DrawerLayout drawer = findViewById(R.id.drawer_layout);

                ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                        this,
                        drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

                // The toggle syncs the hamburger icon with the drawer state; a second listener is
                // added below for focus.
                drawer.setDrawerListener(toggle);

                toggle.syncState();

                final NavigationView navigationView = findViewById(R.id.nav_view);
                navigationView.setNavigationItemSelectedListener(this);

                drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener()
                {
                    @Override
                    public void onDrawerOpened(View drawerView)
                    {
                        // Moving focus into the drawer when it opens lets D-pad users pick entries
                        // without touch.
                        navigationView.requestFocus();
                    }
                });

                Menu menu = navigationView.getMenu();

                // Hiding menu1, menu2, menu3 and menu6 leaves menu4, menu5 and menu7, the three
                // that onNavigationItemSelected handles.
                menu.findItem(R.id.menu1).setVisible(false);
                menu.findItem(R.id.menu2).setVisible(false);
                menu.findItem(R.id.menu3).setVisible(false);
                menu.findItem(R.id.menu6).setVisible(false);

                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/dash_pixel-7.ttf");

                try
                {
                    Field titleField = toolbar.getClass().getDeclaredField("mTitleTextView");
                    titleField.setAccessible(true);
                    TextView titleView = (TextView)titleField.get(toolbar);
                    titleView.setTypeface(typeface);
                } catch (Exception e) {}

                // Collects the drawer's text views for font styling. findViewsWithText appends to
                // this list rather than replacing it.
                final ArrayList<View> menuTextViews = new ArrayList<View>(4);
                final Menu itemMenu = navigationView.getMenu();

                final ViewTreeObserver treeObserver = navigationView.getViewTreeObserver();

                // apply the custom font to the drawer menu entries once they are laid out
                treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Looks up menu1 to menu7 by resource name, hidden entries included, and
                        // gathers every view whose text matches an entry title. The listener is
                        // never removed, so this runs on every layout pass of the navigation view.
                        for (int i = 0; i < 7; i++) {
                            String menuName = "menu" + (i + 1);
                            int itemId = getResources().getIdentifier(menuName, "id", getPackageName());
                            MenuItem item = itemMenu.findItem(itemId);
                            CharSequence itemTitle = item.getTitle();

                            navigationView.findViewsWithText(menuTextViews, itemTitle, View.FIND_VIEWS_WITH_TEXT);
                        }

                        for (View textView : menuTextViews) {
                            ((TextView) textView).setTypeface(typeface, Typeface.NORMAL);
                        }
                    }
                });

                try
                {
                    // Deletes any leftover downloaded update package on each visit to the welcome
                    // screen; failures are only logged.
                    File file = new File(UpdateService.getDownloadFolder(this), "update.apk");

                    if(file.exists())
                        file.delete();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                Button b1 = findViewById(R.id.button1);
                b1.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Opens the new-list dialog with no pre-filled URL.
                        ListsActivity.showNewListDialog(WelcomeActivity.this, "");
                    }
                });

                Button b2 = findViewById(R.id.button2);
                b2.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try {
                            PackageInfo info = getPackageManager().getPackageInfo(
                                    "com.facebook.katana", 0);

                            if (info.versionCode >= 3002850)
                                startActivity(new Intent("android.intent.action.VIEW",
                                        Uri.parse("fb://page/100000000000000")));
                            else
                                startActivity(new Intent("android.intent.action.VIEW",
                                        Uri.parse("fb://page/100000000000000")));
                        }
                        catch (Exception ex)
                        {
                            startActivity(new Intent("android.intent.action.VIEW",
                                    Uri.parse("https://www.facebook.com/exampleplayer")));
                        }
                    }
                });

                // A launch from a link opens the new-list dialog pre-filled with the full link
                // URI.
                if(fromLink)
                    ListsActivity.showNewListDialog(WelcomeActivity.this, uri.toString());

                // The "urls" array is stored as a set, so duplicates collapse and order is lost; a
                // missing array stores an empty set. A non-empty "msg" replaces the text of
                // textView1. Only JSONException is caught.
                new UrlFetchTask("load", new UrlFetchTask.FetchCallback()
                {
                    @Override
                    public void onResult(int code, String values)
                    {
                        try
                        {
                            JSONObject object = new JSONObject(values);

                            JSONArray array = object.optJSONArray("urls");
                            Set<String> urls = new HashSet<>();

                            for (int x = 0; array != null && x < array.length(); x++)
                                urls.add(array.optString(x));

                            // apply() writes asynchronously and replaces any earlier "urls" set.
                            AppSettings.preferences.edit().putStringSet("urls", urls).apply();

                            // optString gives "" for a missing "msg", so the default text stays.
                            String msg = object.optString("msg");

                            if(!msg.isEmpty())
                            {
                                TextView textView = findViewById(R.id.textView1);
                                textView.setText(msg);
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, "", 0)
                        .execute();
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item)
    {
        switch (item.getItemId())
        {
            // menu4 and menu5 open their screens on top of this one, without finishing it.
            case R.id.menu4:
                startActivity(new Intent(this, ListsActivity.class));
                break;
            case R.id.menu5:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.menu7:
                // The privacy flag is stored as accepted before the policy text is fetched, so it
                // is set even if the fetch or dialog fails.
                AppSettings.preferences.edit().putBoolean("privacy_ok", true).apply();

                final Toast gToast = Toast.makeText(this,
                        "Espere...",
                        Toast.LENGTH_LONG);
                gToast.show();

                new UrlFetchTask("http://app.player.example/privacy.php?app", new UrlFetchTask.FetchCallback()
                {
                    @Override
                    public void onResult(int code, String values)
                    {
                        // The "wait" toast stays up until the response arrives, then is cancelled
                        // before the dialog shows.
                        gToast.cancel();

                        new AlertDialog.Builder(WelcomeActivity.this, R.style.AppDialog)
                                .setPositiveButton("Entiendo", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                })
                                .setTitle(getString(R.string.privacy_police))
                                .setMessage(Html.fromHtml(values)).create().show();
                    }
                }, "", 0)
                .execute();
                break;
        }

        // The drawer is closed after any entry, including ones that start another activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        // Returning true shows the tapped entry as selected.
        return true;
    }
}
