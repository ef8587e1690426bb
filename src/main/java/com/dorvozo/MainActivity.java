/*
 * Hosts the main screen of a streaming app: a drawer, a toolbar with cast and search actions, and
 * a ViewPager of StreamListFragment tabs. onCreate first asks the init service for forced updates,
 * the privacy notice and one-off messages. It then loads channels from either the built-in JSON
 * catalogue or an M3U playlist from PlaylistDatabase, and handles notification extras. Both load
 * paths publish the parsed list to Player2Activity.streams and add tabs to pagerAdapter. The
 * search callbacks then filter whichever StreamAdapter sits in the shared searchableAdapter. Cast
 * session tracking is attached in onResume and detached in onPause.
 */
package com.dorvozo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.material.tabs.TabLayout;
import app.ui.MainSearchCloseListener;
import app.ui.StreamListFragment;
import app.stream.ui.StreamAdapter;
import app.stream.ui.TabPagerAdapter;
import app.db.PlaylistDatabase;
import app.stream.AppSettings;
import app.stream.UrlFetchTask;
import app.stream.PlaylistParser;
import cast.ui.CastDialogFactory;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorvozo.model.ListM3U;
import com.dorvozo.model.Stream;
import com.dorvozo.util.UpdateService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener  {

    /**
     * The tabs stay hidden on the M3U path until loadStreams finds favourites and shows them
     * again.
     */
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public ProgressBar progressBar;
    /**
     * Fragments and titles are appended to its public lists from the fetch callbacks, so its page
     * order is the order of those appends.
     */
    public TabPagerAdapter pagerAdapter;
    /**
     * Static and set outside this class; the search callbacks cast it to StreamAdapter and do
     * nothing while it is null.
     */
    public static RecyclerView.Adapter searchableAdapter;
    /**
     * Attached to castSessionManager in onResume and removed in onPause, so cast events only reach
     * the activity while it is in the foreground.
     */
    public final SessionManagerListener sessionListener = new SessionListener();
    /**
     * Static so the session listener and later activity instances can reach it; obtained in
     * onCreate and fetched again in onResume while still null.
     */
    public static SessionManager castSessionManager;
    public CastSession currentCastSession;
    /**
     * Read from the "ready" preference in onCreate. When false it blocks the default channel load,
     * hides menu1 to menu3, blocks activities launched from notifications, and stops search
     * submissions.
     */
    public boolean isReady = false;
    /**
     * Set when a favourites tab is put first, which moves the full list to page 1; the search
     * callbacks use it to pick the page to jump to.
     */
    public boolean hasFavorites = false;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply custom fonts to views
        // inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Shows the notice only until "privacy_ok" becomes true. Pressing the button calls
     * showPrivacyPolicy, which sets that flag.
     */
    public final void showPrivacyNotice() {
        if (!AppSettings.preferences.getBoolean("privacy_ok", false)) {
            new AlertDialog.Builder(this, R.style.AppDialog)
                    .setTitle("Política de Privacidad")
                    .setMessage("Nuesta política de privacidad fue actualizada. Esta siempre está disponible en el menu \"Privacidad\" y en nuestro sitio web.")
                    .setPositiveButton("Revisar", (dialog, which) -> showPrivacyPolicy())
                    .create()
                    .show();
        }
    }

    /**
     * The flag is written before the fetch, so the notice is not shown again even if the policy
     * text never arrives. The "wait" toast is cancelled in the callback, and the fetched text is
     * shown as HTML in a dialog.
     */
    public final void showPrivacyPolicy() {
        AppSettings.preferences.edit().putBoolean("privacy_ok", true).apply();
        Toast toast = Toast.makeText(this, "Espere...", Toast.LENGTH_LONG);
        toast.show();
        new UrlFetchTask("https://service.mediahub.example/privacy.php?app", (responseCode, result) -> {
            toast.cancel();
            new AlertDialog.Builder(MainActivity.this, R.style.AppDialog)
                    .setPositiveButton("Entiendo", (dialog, which) -> dialog.dismiss())
                    .setTitle(getString(R.string.privacy_police))
                    .setMessage(Html.fromHtml(result))
                    .create()
                    .show();
        }, "", 0).execute();
    }

    /**
     * Builds a dialog that cannot be cancelled, so the user must either update or close the
     * activity. An empty targetUpdate sends the user to the store page of updatePackage, or of
     * this app when that is empty too. A non-empty targetUpdate downloads the update directly
     * instead.
     */
    public final void showUpdateRequired(String targetUpdate, String updatePackage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AppDialog);
        builder.setCancelable(false);
        builder.setMessage("Necesita actualizar la aplicación para seguir usándola").setCancelable(false).setPositiveButton("Ok", (dialog, id) -> {
            String pack = updatePackage;
            if (targetUpdate.isEmpty()) {
                if (pack.isEmpty()) {
                    pack = getPackageName();
                }
                try {
                    // The market scheme needs a store app to handle it; when starting it throws,
                    // the web store page for the same package is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pack)));
                } catch (Exception ex) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pack)));
                }
            } else {
                // From Android O an app needs user permission to install packages. Without it, the
                // unknown-sources settings screen opens with request code 1234, and
                // onActivityResult resumes the download when that screen returns.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (getPackageManager().canRequestPackageInstalls()) {
                        startUpdateDownload();
                    } else {
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", getPackageName()))), 1234);
                    }
                } else {
                    startUpdateDownload();
                }

            }
        }).setNegativeButton("Después", (dialog, val) -> {
            dialog.cancel();
            finish();
        });
        builder.create().show();
    }

    /**
     * The dialog is indeterminate because this activity gets no progress from UpdateService; it
     * only passes the download URL as the "url" extra. Cancelling the dialog finishes the activity
     * but does not stop the service.
     */
    public final void startUpdateDownload() {
        ProgressDialog mProgressDialog = new ProgressDialog(MainActivity.this, R.style.AppDialog);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setTitle("Espere...");
        mProgressDialog.setMessage("Descargando actualización");
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(dialogInterface -> finish());
        mProgressDialog.show();
        Intent mIntent = new Intent(MainActivity.this, UpdateService.class);
        mIntent.putExtra("url", "https://service.mediahub.example/update.apk");
        startService(mIntent);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1234, the install-permission settings screen started in
        // showUpdateRequired, leads to a download.
        if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (getPackageManager().canRequestPackageInstalls()) {
                        startUpdateDownload();
                    } else {
                        startUpdateDownload();
                    }
                } else
                    startUpdateDownload();
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only falls through to the default behaviour once it
        // is closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // AppSettings must be initialised before anything below reads AppSettings.preferences.
        if (!AppSettings.initialized) {
            AppSettings.init(getApplicationContext());
        }
        // The init response is a JSON object. A "vc" value above 1 triggers the forced update
        // dialog. "token" and "imdb" are required: if either is missing, getString throws, and the
        // privacy check and messages are skipped because the catch sits around the whole block.
        new UrlFetchTask("https://service.mediahub.example/app1/init/1",
                (responseCode, result) -> {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.optInt("vc") > 1) {
                            showUpdateRequired(json.optString("targetUpdate", ""), json.optString("updatePackage", ""));
                        }
                        AppSettings.currentListUrl = json.getString("token");
                        AppSettings.currentListName = json.getString("imdb");
                        if (json.optBoolean("privacy", false)) {
                            showPrivacyNotice();
                        }
                        JSONArray msgArray = json.optJSONArray("msg");
                        if (msgArray != null) {

                            // Messages are shown only when their id is above the stored "msg_id".
                            // Example: stored 3 and ids 2, 4, 5 in order: 2 is skipped, 4 is shown
                            // and stored, then 5 is shown and stored, so neither appears again
                            // later.
                            for (int i = 0; i < msgArray.length(); i++) {
                                final JSONObject message = msgArray.getJSONObject(i);
                                if (AppSettings.preferences.getInt("msg_id", 0) < message.getInt("id")) {
                                    // The id is stored before the min/max check, so a message
                                    // filtered out by that check is also marked as seen.
                                    AppSettings.preferences.edit().putInt("msg_id", message.getInt("id")).apply();
                                    // Absent bounds default to 1, so a message is shown only when
                                    // its "min" is at most 1 and its "max" is at least 1.
                                    if (message.optDouble("min", 1) > 1 || message.optDouble("max", 1) < 1)
                                        continue;
                                    AlertDialog dialog = new AlertDialog.Builder(this, R.style.AppDialog)
                                            .setTitle(message.getString("titulo"))
                                            .setMessage(message.getString("msg"))
                                            .create();
                                    // Without a "btn" value the dialog has no buttons and can only
                                    // be dismissed by cancelling it; with one, the button opens
                                    // "url" when it is non-empty.
                                    if (!message.optString("btn", "").isEmpty()) {
                                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, message.getString("btn"), (dialog1, which) -> {
                                            if (!message.optString("url").isEmpty()) {
                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                                browserIntent.setData(Uri.parse(message.optString("url")));
                                                startActivity(browserIntent);
                                            }
                                            dialog.dismiss();
                                        });
                                    }
                                    dialog.show();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                , "", 0).execute();

        setContentView(R.layout.activity_main);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Typeface mTypeFace = Typeface.createFromAsset(this.getAssets(), "fonts/dash_pixel-7.ttf");

        // The toolbar does not expose its title view, so the custom font is applied through reflection
        try {
            Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            TextView mTitleTv = (TextView) f.get(toolbar);
            mTitleTv.setTypeface(mTypeFace);
        } catch (Exception ignored) {
        }

        // A notification extra below may set this intent, and it is started at the end of
        // onCreate.
        Intent i = null;
        isReady = AppSettings.preferences.getBoolean("ready", false);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle links the drawer to the toolbar's hamburger icon; syncState sets the icon to
        // match the drawer's current open or closed state.
        drawer.setDrawerListener(toggle);

        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Moving focus into the navigation view when the drawer opens lets key and remote
                // navigation reach the menu items.
                navigationView.requestFocus();
            }
        });

        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        progressBar = findViewById(R.id.progressBar);
        viewPager.setAdapter(pagerAdapter = new TabPagerAdapter(getSupportFragmentManager()));
        String selectedList = "";
        if (getIntent() != null && getIntent().getExtras() != null) {
            selectedList = getIntent().getExtras().getString("list", "");
        }
        PlaylistDatabase db = PlaylistDatabase.getInstance(this);
        // The built-in JSON catalogue is used only when there is no primary playlist and no "list"
        // extra, and only once isReady is set. Otherwise an M3U playlist is loaded through
        // loadStreams.
        if (db.getPrimaryListUrl().equals("") && selectedList.isEmpty()) {
            if (isReady) {
                Map<String, String> headers = new HashMap<>();
                int version = 1;
                // The request sends a "v" header built from the version number; with version 1 its
                // value is "1_1.0".
                headers.put("v", String.valueOf(version) + "_1.0");
                UrlFetchTask task = new UrlFetchTask("tv",
                        (responseCode, response) -> {
                            // The built-in catalogue keeps its favourites under list id "0".
                            final List<String> favoritos = PlaylistDatabase.getInstance(this).getFavoriteStreamIds("0");
                            final List<Stream> lista = new ArrayList<>();
                            try {

                                JSONObject json = new JSONObject(response);
                                JSONArray json_tv = json.getJSONArray("tv");
                                for (int j = 0; j < json_tv.length(); j++) {
                                    // Each channel is a JSON array read by position: 0 id, 1 name,
                                    // 2 logo, 3 url, 4 access, 5 category, 7 agent, and an
                                    // optional boolean proxy at 8 that defaults to false. A
                                    // missing required position throws and lands in the catch,
                                    // which reports that the channels could not be loaded.
                                    final JSONArray stream = json_tv.getJSONArray(j);
                                    final String streamId = stream.getString(0);
                                    final String streamName = stream.getString(1);
                                    final String streamLogo = stream.getString(2);
                                    final String streamUrl = stream.getString(3);
                                    final String streamAccess = stream.getString(4);
                                    final String streamCat = stream.getString(5);
                                    final String streamAgent = stream.getString(7);
                                    final boolean streamProxy = stream.optBoolean(8, false);
                                    // URLs and logos that do not start with "http" are treated as
                                    // relative and get a fixed base prefix.
                                    lista.add(
                                            new Stream(streamId,
                                                    streamUrl.startsWith("http") ? streamUrl : "https://service.mediahub.example/stream/" + streamUrl,
                                                    streamName,
                                                    streamLogo.startsWith("http")? streamLogo : "http://puu.sh/" + streamLogo,
                                                    streamAccess,
                                                    streamCat,
                                                    streamAgent,
                                                    favoritos.contains(streamId),
                                                    streamProxy)
                                    );

                                }
                                Player2Activity.streams = lista;
                                if (favoritos.size() > 0) {
                                    hasFavorites=true;
                                    StreamListFragment favoritesFragment = StreamListFragment.newInstance("Favoritos", "Favoritos");
                                    favoritesFragment.favoritesOnly = true;
                                    favoritesFragment.favoriteIds = favoritos;
                                    favoritesFragment.setStreams(lista);
                                    pagerAdapter.fragments.add(favoritesFragment);
                                    pagerAdapter.titles.add("Favoritos");
                                }
                                StreamListFragment allFragment = StreamListFragment.newInstance("Todos", "");
                                allFragment.setStreams(lista);
                                pagerAdapter.fragments.add(allFragment);
                                pagerAdapter.titles.add("Todos");

                                // Each category entry is an array of [filter key, title]; every
                                // category tab receives the full list along with its key.
                                final JSONArray json_categorias = json.getJSONArray("categorias");
                                for (int j = 0; j < json_categorias.length(); j++) {
                                    final JSONArray tmpCategory = json_categorias.getJSONArray(j);
                                    StreamListFragment categoryFragment = StreamListFragment.newInstance(tmpCategory.getString(1), tmpCategory.getString(0));
                                    categoryFragment.setStreams(lista);
                                    String categoryTitle = tmpCategory.getString(1);
                                    pagerAdapter.fragments.add(categoryFragment);
                                    pagerAdapter.titles.add(categoryTitle);
                                }

                                pagerAdapter.notifyDataSetChanged();
                                progressBar.setVisibility(View.GONE);
                                // loadCount 1 means the activity was opened from a "msg_1"
                                // notification, which the extras handling below sets. The value is
                                // reset so the stream opens only once, and playback starts for the
                                // stream whose id equals the msg_1 value, unless that value is
                                // "0".
                                if (AppSettings.loadCount < 2) {
                                    if (AppSettings.loadCount == 1) {
                                        AppSettings.loadCount = 0;
                                        Bundle extras = getIntent().getExtras();
                                        if (extras != null) {
                                            if (extras.containsKey("msg_1")) {
                                                String streamId = extras.getString("msg_1", "0");
                                                if (!streamId.equals("0")) {
                                                    for (Stream stream : lista) {
                                                        if (stream.id.equals(streamId)) {
                                                            Player2Activity.startStream(this, stream, Player2Activity.PlaybackType.STREAMING, 0);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // The adapter is still refreshed and the progress bar hidden, so
                                // any tabs added before the failure stay usable.
                                pagerAdapter.notifyDataSetChanged();
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(this, "No se pudieron cargar los canales", Toast.LENGTH_LONG).show();
                            }
                        }
                        , "", 0);
                task.headers = headers;
                task.execute();
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                mFirebaseAnalytics.setCurrentScreen(this, "TV - Todos", null);
            }
        } else {
            if (selectedList.isEmpty()) {
                selectedList = db.getPrimaryListUrl();
            }
            // An explicit "list" extra takes precedence; otherwise the primary playlist from the
            // database is used.
            final String listId = db.getListIdByUrl(selectedList);
            final String url = selectedList;
            final long time = AppSettings.preferences.getLong("epg_time", 0);
            tabLayout.setVisibility(View.GONE);
            // The programme guide is fetched again only when the last successful refresh is more
            // than 300000 ms (5 minutes) old. If that time has not passed, the stored guide is
            // used as is.
            if (((System.currentTimeMillis() - time) > 300000)) {
                new UrlFetchTask("lista_epg", (result, response) -> {
                    try {
                        // The old programmes and their time stay until a new guide has been read.
                        JSONArray ja = new JSONArray(response);
                        db.database.delete("streams", null, null);
                        for (int l = 0; l < ja.length(); l++) {
                            JSONObject jo = ja.getJSONObject(l);
                            JSONArray nombres = jo.getJSONArray("nombres");
                            String programa = jo.getString("programa");
                            // Each guide entry has one or two alternative channel names, stored in
                            // lowercase so loadStreams can match them without regard to case.
                            if (nombres.length() == 1) {
                                db.insertStream(nombres.getString(0).toLowerCase(), "", programa);
                            } else {
                                db.insertStream(nombres.getString(0).toLowerCase(), nombres.getString(1).toLowerCase(), programa);
                            }
                        }
                        // The time is stored only when the whole guide was parsed, so a failed
                        // fetch is retried on the next start.
                        AppSettings.preferences.edit().putLong("epg_time", System.currentTimeMillis()).apply();
                    } catch (Exception ignored) {
                    }
                    // loadStreams runs even when the guide refresh failed, so channels still load,
                    // just without programme subtitles.
                    loadStreams(url, listId);
                }, "", 0).execute();
            } else
                loadStreams(url, listId);
        }
        // Links the tabs to the pager; tabs appended later by the fetch callbacks appear after
        // notifyDataSetChanged.
        tabLayout.setupWithViewPager(viewPager);
        final ArrayList<View> menuViews = new ArrayList<>(4);
        final Menu menu = navigationView.getMenu();
        // On each layout pass, menu items menu1 to menu7 are looked up by resource name, the
        // drawer views showing their titles are collected, and the toolbar's font is applied to
        // them.
        navigationView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                for (int menuId = 1; menuId <= 7; menuId++) {
                    final String menuIdString = "menu" + (menuId);
                    final MenuItem menuItem = menu.findItem(getResources().getIdentifier(menuIdString, "id", getPackageName()));
                    navigationView.findViewsWithText(menuViews, menuItem.getTitle(), View.FIND_VIEWS_WITH_TEXT);
                }
                for (View item : menuViews) {
                    ((TextView) item).setTypeface(mTypeFace, Typeface.NORMAL);
                }
            }
        });
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getString(R.string.app_name));

        MobileAds.initialize(this);
        // Without the "ready" flag, the first three drawer entries are hidden, including the two
        // that open VodActivity.
        if (!isReady) {
            Menu m = navigationView.getMenu();
            m = navigationView.getMenu();
            m.findItem(R.id.menu1).setVisible(false);
            m.findItem(R.id.menu2).setVisible(false);
            m.findItem(R.id.menu3).setVisible(false);
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            boolean logNotification = false;
            // Only the first matching key counts, checked in the order msg_1, msg_2, msg_3, msg_4.
            // The first three store 1, 2 or 3 in AppSettings.loadCount. msg_2 and msg_3 also open
            // VodActivity with type 1 or 2 when isReady is set.
            if (extras.containsKey("msg_1")) {
                logNotification = true;
                AppSettings.loadCount = 1;
            } else if (extras.containsKey("msg_2")) {
                logNotification = true;
                AppSettings.loadCount = 2;
                if (isReady)
                    i = new Intent(this, VodActivity.class).putExtra("type", 1).putExtra("msg_2", extras.getString("msg_2"));
            } else if (extras.containsKey("msg_3")) {
                logNotification = true;
                AppSettings.loadCount = 3;
                if (isReady)
                    i = new Intent(MainActivity.this, VodActivity.class).putExtra("type", 2).putExtra("msg_3",
                            extras.getString("msg_3"));
            } else if (extras.containsKey("msg_4")) {
                logNotification = true;
                final String title = extras.containsKey("title") ? extras.getString("title") : "Atención";
                final String msg = extras.containsKey("msg") ? extras.getString("msg") : "";
                // The default "Ok" button is replaced when "btn" is present; "btn2" adds a second
                // button, and each button opens its matching "url" or "url2" if given.
                AlertDialog dialog = new AlertDialog.Builder(this, R.style.AppDialog)
                        .setPositiveButton("Ok", (dialog1, which) -> dialog1.dismiss())
                        .setTitle(title)
                        .setMessage(msg)
                        .create();
                if (extras.containsKey("btn")) {
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, extras.getString("btn"), (dialog1, which) -> {
                        if (extras.containsKey("url")) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse(extras.getString("url")));
                            startActivity(browserIntent);
                        }
                        dialog.dismiss();
                    });
                }
                if (extras.containsKey("btn2")) {
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, extras.getString("btn2"), (dialog1, which) -> {
                        if (extras.containsKey("url2")) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse(extras.getString("url2")));
                            startActivity(browserIntent);
                        }
                        dialog.dismiss();
                    });
                }
                dialog.show();
            }
            // The category includes loadCount, so a "msg_3" notification logs "Recibida 3". A
            // "msg_4" notification does not change loadCount, so it logs whatever value was
            // already set.
            if (logNotification) {
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Notificaciones");
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Recibida " + AppSettings.loadCount);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        }
        if (i != null)
            startActivity(i);
        try {
            // Failures are ignored because onResume tries again to obtain the manager while it is
            // still null.
            castSessionManager = CastContext.getSharedInstance(this).getSessionManager();
        } catch (Exception ignored) {
        }

    }

    public static boolean isCastDisabled()  {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        try {
            // A failure in cast setup is only logged, so the search action below is still set up.
            MenuItem mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
            MediaRouteButton mediaRouteButton = (MediaRouteButton) mediaRouteMenuItem.getActionView();
            mediaRouteButton.setDialogFactory(new CastDialogFactory());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        MenuItem action_search = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(action_search);
        searchView.setQueryHint("Buscar");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Whatever the section, a submitted query is passed to the same
                // StreamAdapter.filter.
                if (!isReady || searchableAdapter == null) return true;
                if (AppSettings.currentSection == AppSettings.Section.TV) {
                    ((StreamAdapter) searchableAdapter).filter(query);
                } else if (AppSettings.currentSection == AppSettings.Section.MOVIE) {
                    ((StreamAdapter) searchableAdapter).filter(query);
                } else {
                    ((StreamAdapter) searchableAdapter).filter(query);
                }
                // Results are shown on the full list, which is page 1 when a favourites tab comes
                // first and page 0 otherwise. Focus returns to the search field after the page
                // switch.
                if(viewPager.getCurrentItem() != 0){
                    if(hasFavorites){
                        viewPager.setCurrentItem(1, true);
                    } else {
                        viewPager.setCurrentItem(0, true);
                    }
                    searchView.requestFocusFromTouch();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Clearing the query restores the unfiltered list and collapses the search view;
                // this happens only for the TV, MOVIE and SERIE sections.
                if (query.equals("")) {
                    if (AppSettings.currentSection == AppSettings.Section.TV) {
                        if (searchableAdapter != null)
                            ((StreamAdapter) searchableAdapter).restoreUnfiltered();
                    } else if (AppSettings.currentSection == AppSettings.Section.MOVIE) {
                        if (searchableAdapter != null)
                            ((StreamAdapter) searchableAdapter).restoreUnfiltered();
                    } else if (AppSettings.currentSection == AppSettings.Section.SERIE) {
                        if (searchableAdapter != null)
                            ((StreamAdapter) searchableAdapter).restoreUnfiltered();
                    }
                    searchView.setIconified(true);
                } else {

                    if (AppSettings.currentSection == AppSettings.Section.TV) {
                        if (searchableAdapter != null)
                            ((StreamAdapter) searchableAdapter).filter(query);
                    } else if (AppSettings.currentSection == AppSettings.Section.MOVIE) {
                        if (searchableAdapter != null)
                            ((StreamAdapter) searchableAdapter).filter(query);
                    } else if (AppSettings.currentSection == AppSettings.Section.SERIE) {
                        if (searchableAdapter != null)
                            ((StreamAdapter) searchableAdapter).filter(query);
                    }

                }
                if(viewPager.getCurrentItem() != 0){
                    if(hasFavorites){
                        viewPager.setCurrentItem(1, true);
                    } else {
                        viewPager.setCurrentItem(0, true);
                    }
                    searchView.requestFocusFromTouch();
                }
                return true;
            }
        });
        searchView.setOnCloseListener(MainSearchCloseListener.INSTANCE);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the drawer and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                drawer.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        try {
            if (castSessionManager != null)
                castSessionManager.removeSessionManagerListener(sessionListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            if (castSessionManager == null)
                castSessionManager = CastContext.getSharedInstance(this).getSessionManager();
            // The listener below is attached on every resume and removed in onPause, so it is
            // never left attached while paused.
            castSessionManager.getCurrentCastSession();
            castSessionManager.addSessionManagerListener(sessionListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
        // Player2Activity sets this flag when the player exits. Clearing it first means returning
        // from the player loads at most one interstitial ad, which is shown as soon as it finishes
        // loading.
        if (Player2Activity.exiting) {
            Player2Activity.exiting = false;
            final InterstitialAd ad = new InterstitialAd(this);
            ad.setAdUnitId(getString(R.string.ad_port));
            final AdRequest adRequest = new AdRequest.Builder().build();
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    ad.show();
                }
            });
            ad.loadAd(adRequest);
        }
    }

    /**
     * Refreshes the options menu on session changes so the cast button updates. It keeps
     * currentCastSession in step when a session starts or resumes; the other callbacks do nothing.
     */
    public class SessionListener implements SessionManagerListener {

        @Override
        public void onSessionEnded(Session session, int error) {
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
            invalidateOptionsMenu();
            currentCastSession = castSessionManager.getCurrentCastSession();
        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {

        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            invalidateOptionsMenu();
            currentCastSession = castSessionManager.getCurrentCastSession();
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {

        }

        @Override
        public void onSessionStarting(Session session) {
        }

        @Override
        public void onSessionEnding(Session session) {
        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {
        }

        @Override
        public void onSessionSuspended(Session session, int reason) {
        }

    }

    /**
     * Fetches the M3U at url and parses it with PlaylistParser. Each stream gets a subtitle from
     * the guide table and a favourite flag. Two tabs are built when the list has favourites,
     * otherwise one fragment replaces the main content.
     */
    public void loadStreams(String url, String listId) {
        new UrlFetchTask(url, (error, response) -> {
            final PlaylistDatabase db = PlaylistDatabase.getInstance(this);
            final List<String> favoritos = db.getFavoriteStreamIds(listId);
            final List<Stream> lista = new PlaylistParser(response).parseChannels();
            for (Stream stream : lista) {
                final String nombre = stream.name.toLowerCase();
                String programa = "";
                // Names starting with "[" are skipped. Other names are matched in lowercase
                // against either guide name column, and the first match becomes the subtitle; with
                // no match the subtitle is empty.
                if (!nombre.startsWith("[")) {
                    Cursor cursor = db.database.rawQuery("SELECT stream_programa FROM streams WHERE stream_nombre=? OR stream_nombre_2=?", new String[]{nombre, nombre});
                    if (cursor.moveToFirst())

                        programa = cursor.getString(0);
                    cursor.close();
                }
                stream.subtitle = programa;
                // Favourites for playlists are matched by the stream name.
                stream.favorite = favoritos.contains(stream.name);
            }
            if (favoritos.size() > 0) {
                ListM3U bListM3U = null;
                Cursor cursor = db.database.rawQuery("SELECT lista_id, lista_nombre, lista_url FROM listas WHERE lista_id=? ", new String[]{listId});
                if (cursor.moveToFirst()) {
                    bListM3U = new ListM3U(cursor.getString(0), cursor.getString(1), cursor.getString(2), false);
                }
                cursor.close();
                // The tab title comes from the ListM3U url field; when it equals the group field
                // it becomes "Lista".
                if (bListM3U.url.equals(bListM3U.group)) {
                    bListM3U.url = "Lista";
                }
                hasFavorites = true;
                StreamListFragment favoritesFragment = StreamListFragment.newInstance("Favoritos", "Favoritos");
                favoritesFragment.listId = listId;
                favoritesFragment.favoritesOnly = true;
                favoritesFragment.favoriteIds = favoritos;
                favoritesFragment.setStreams(lista);
                pagerAdapter.fragments.add(favoritesFragment);
                pagerAdapter.titles.add("Favoritos");
                StreamListFragment listFragment = StreamListFragment.newInstance(bListM3U.url, "");
                listFragment.listId = listId;
                listFragment.setStreams(lista);
                String listTitle = bListM3U.url;
                pagerAdapter.fragments.add(listFragment);
                pagerAdapter.titles.add(listTitle);
                pagerAdapter.notifyDataSetChanged();
                tabLayout.setVisibility(View.VISIBLE);
            } else {
                // With no favourites, the tab bar hidden in onCreate stays hidden, and a single
                // fragment is put directly in the content area instead of in the pager.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                StreamListFragment generalFragment = StreamListFragment.newInstance("General ", "");
                generalFragment.setStreams(lista);
                generalFragment.listId = listId;
                transaction.replace(R.id.content_main, generalFragment).commit();
            }
            // The player reads this shared list, so it always refers to the most recently loaded
            // channels.
            Player2Activity.streams = lista;
            progressBar.setVisibility(View.GONE);
        }, "", 0).execute();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.menu2) {
            startActivity(new Intent(MainActivity.this, VodActivity.class).putExtra("type", 1));
        } else if (id == R.id.menu3) {
            startActivity(new Intent(MainActivity.this, VodActivity.class).putExtra("type", 2));
        } else if (id == R.id.menu4) {
            startActivity(new Intent(MainActivity.this, ListsActivity.class));
        } else if (id == R.id.menu5) {
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
        } else if (id == R.id.menu6) {
            // If the package lookup throws because the app is not installed, the page opens in a
            // browser instead of through the app's own link scheme.
            try {
                getPackageManager().getPackageInfo("com.facebook.katana", 0);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000")));
            } catch (Exception e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage")));
            }
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Facebook");
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Botones");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        } else if (id == R.id.menu7) {
            showPrivacyPolicy();
        }
        // Every selection closes the drawer, including one that only shows the privacy dialog.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
