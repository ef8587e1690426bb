/*
 * Plays one media item handed over in the launching Intent, either a live channel or a movie or
 * episode, and draws the overlays around it. onCreate reads the extras, binds the views, parses
 * the optional request headers and loads the info text, then builds the player. It feeds the
 * player a progressive file source when the URL ends in .mp4, .mkv or .avi, and an HLS source
 * otherwise. Player callbacks drive the loading overlay, the resize mode and error recovery: a
 * source error retries HLS twice, or switches to the file source when the stream is not a
 * playlist, and then shows a dialog. Live channels also get an EPG panel, a channel list built
 * from the static streams list, and channel up/down keys that restart the activity on the
 * neighbouring entry.
 */
package com.dorvozo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.b.b.a.i.b.o;
import b.b.b.b.d1.s;
import b.b.b.b.h1.d_2;
import b.b.b.b.h1.j;
import b.b.b.b.h1.l;
import b.b.b.b.h1.m;
import b.b.b.b.i1.c0;
import b.b.b.b.i1.v;
import b.b.b.b.j1.n;
import b.b.b.b.k0;
import b.b.b.b.m0;
import b.b.b.b.n0;
import b.b.b.b.t;
import b.b.b.b.t0;
import b.b.b.b.u0;
import b.b.b.b.w;
import b.b.b.b.z0.e_2;
import app.ui.AdCloseListener;
import app.stream.ui.EpgAdapter;
import app.stream.ui.StreamAdapter;
import app.model.Link;
import app.model.MediaInfo2;
import app.stream.AppSettings;
import app.stream.UrlFetchTask;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.dorvozo.model.Episode;
import com.dorvozo.model.Movie;
import com.dorvozo.model.Stream;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import static com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FILL;
import static com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT;
import static com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_ZOOM;

public class Player2Activity extends AppCompatActivity {
    /**
     * Item to play, read from the "playable" extra; its info, title, headers, mediaUrl and
     * pictureUrl feed every later step, so onCreate sets it before anything else uses it.
     */
    public MediaInfo2 playable;
    public PlayerView playerView;
    /**
     * Chooses the overlay layout, where the info text comes from, and whether the surface clicks
     * and channel keys do anything.
     */
    public PlaybackType playbackType;
    public t0 player;
    /**
     * Kept so the retry button in the error dialog can hand the same HLS source back to the
     * player; it stays null while only the file path has run.
     */
    public HlsMediaSource hlsMediaSource;
    /**
     * Static, so it is shared by every instance and outlives the finish-and-restart done on
     * channel up/down; it must be filled before the channel list or the channel keys are used.
     */
    public static List<Stream> streams;
    /**
     * Index of the current channel in streams, taken from the "position" extra and left at 0 when
     * the extra is absent.
     */
    public int position = 0;
    public RelativeLayout streamLayout, loadingLayout, streamListLayout, epgLayout, vodLayout;
    /**
     * Filled by parseHeaders and read by the HLS data source factory each time it builds a data
     * source.
     */
    public HashMap<String,String> headers = new HashMap<>();
    public Handler handler = new Handler();
    public RecyclerView recyclerView;
    public StreamAdapter channelAdapter;
    /**
     * Stays empty until an EPG response parses fully; once it is non-empty, later openings of the
     * panel skip the fetch.
     */
    public String epgJson = "";
    /**
     * When positive, each track-change callback seeks the current window to this position.
     */
    public long seekPosition = 0;
    /**
     * Counts HLS retries after source errors; values 0 and 1 allow a retry, and from 2 on the
     * error dialog is shown.
     */
    public int errorCount = 0;
    /**
     * Static flag set just before the activity leaves through a back press.
     */
    public static boolean exiting = false;
    public InterstitialAd interstitialAd;
    /**
     * Limits the interstitial to one showing per instance, so the back press after the ad closes
     * the activity.
     */
    public boolean adShown = false;
    public int retryCount;
    /**
     * Built once by showControls and reused, so removeCallbacks can always cancel the pending
     * hide.
     */
    public Runnable hideControlsRunnable;

    public enum PlaybackType { STREAMING, VOD }

    /**
     * Starts the player with only the item and the type; position then stays 0 in the new
     * instance.
     */
    public static void start(Context context, Parcelable playable, PlaybackType playbackType) {
        Intent intent = new Intent(context, Player2Activity.class);
        intent.putExtra("playable", playable);
        intent.putExtra("type", playbackType);
        context.startActivity(intent);
    }

    /**
     * Also passes the channel index, which the channel keys use to step to the neighbouring entry
     * in streams.
     */
    public static void startStream(Context context, Stream s,  PlaybackType playbackType, int position) {
        Intent intent = new Intent(context, Player2Activity.class);
        intent.putExtra("playable", s);
        intent.putExtra("type", playbackType);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Fills the info text. Live channels get two lines fetched from the server; movies and
     * episodes show their own title and subtitle.
     */
    public void loadInfo()
    {
        if (playbackType == PlaybackType.STREAMING) {
            String param = playable.info;
            // An info of "0" is replaced by a query on the URL-encoded title; a title "Canal 5"
            // gives "0?c=Canal+5".
            if(param.equals("0")){
                try {
                    param = "0?c=" + URLEncoder.encode(playable.title, "UTF-8");
                } catch (Exception e) {
                }
            }
            // The response must be a JSON array whose first two items are strings, shown in
            // textView1 and textView2; a parse failure is only printed and leaves both views as
            // they were.
            new UrlFetchTask("stream_info/" + param, (statusCode, response) -> {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    TextView textView1 = findViewById(R.id.textView1);
                    TextView textView2 = findViewById(R.id.textView2);
                    textView1.setText(jsonArray.getString(0));
                    textView2.setText(jsonArray.getString(1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }).execute();
        }
        else
        {
            TextView label = findViewById(R.id.textView3);
            TextView subtitle = findViewById(R.id.textView4);
            label.setText(playable.title);
            // Anything that is not a Movie is cast to Episode, so a VOD item must be one of these
            // two types.
            if(playable instanceof Movie) {
                subtitle.setText(((Movie) playable).subtitle);
            }
            else {
                subtitle.setText(((Episode) playable).subtitle);
            }
        }
    }

    /**
     * Each CRLF-separated line is split at its first colon, and the value keeps everything after
     * it; "Referer: x" gives the key "Referer" and the value " x".
     */
    public void parseHeaders()
    {
        if(playable.headers!=null && !playable.headers.equals("")) {
            String[] headerLines = playable.headers.split("\r\n");
            for (String header : headerLines
            ) {
                int pos = header.indexOf(":");
                headers.put(header.substring(0, pos), header.substring(pos + 1));
            }
        }
    }

    public void bindViews()
    {
        // Must run before the type branch below, which hides one of these layouts, and before any
        // player callback touches loadingLayout.
        streamLayout = findViewById(R.id.layoutStream);
        vodLayout = findViewById(R.id.layoutVod);

        epgLayout = findViewById(R.id.layoutEpg);
        loadingLayout = findViewById(R.id.layoutLoading);
        streamListLayout = findViewById(R.id.layoutStreamList);

        recyclerView = findViewById(R.id.recyclerView1);
        playerView = findViewById(R.id.videoView);
        // Keeps the last frame on the view while the player is reset, so a retry does not flash
        // black.
        playerView.setKeepContentOnPlayerReset(true);
        playerView.setKeepScreenOn(true);
        ImageView imageView;
        // Only one of the two overlays is used; the other is hidden for good, and the image goes
        // into the visible one.
        if(playbackType == PlaybackType.STREAMING) {
            vodLayout.setVisibility(View.GONE);
            imageView = findViewById(R.id.imageView1);
            TextView textView = findViewById(R.id.textView0);
            textView.setText(playable.title);
        }
        else
        {
            streamLayout.setVisibility(View.GONE);
            imageView = findViewById(R.id.imageView2);
        }
        // Picasso loads the picture when a URL is given; otherwise the app logo is shown.
        if(playable.pictureUrl!=null && !playable.pictureUrl.isEmpty()) {
            Picasso.get().load(playable.pictureUrl).into(imageView, null);
        }
        else
        {
            imageView.setImageResource(R.drawable.logo);
        }

        // Makes the overlay visible and starts its 5000 ms hide timer.
        showControls();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player2);
        // The type is read first because bindViews and every later step branch on it.
        playbackType = (PlaybackType) getIntent().getSerializableExtra("type");
        if (getIntent().hasExtra("playable")) {
            playable = getIntent().getParcelableExtra("playable");
        } else {
            // Read from the extras Bundle directly when hasExtra reports no "playable" entry.
            playable = getIntent().getExtras().getParcelable("playable");
        }
        if (getIntent().hasExtra("position")) {
            position = getIntent().getIntExtra("position", 0);
        }

        // Views are bound before anything that writes to them: loadInfo, the player callbacks and
        // showControls.
        bindViews();

        Button screenMode = findViewById(R.id.button1);
        Button epgBtn = findViewById(R.id.button2);
        Button listBtn = findViewById(R.id.button3);

        screenMode.setOnClickListener(view -> {});
        screenMode.setTag(1);
        screenMode.setOnClickListener(view-> toggleResizeMode());

        epgBtn.setOnClickListener(view -> toggleEpg());

        listBtn.setOnClickListener(view->toggleChannelList());

        // Only live channels use the surface: a long press toggles the channel list and a tap
        // brings the overlay back.
        if(playbackType == PlaybackType.STREAMING) {
            playerView.getVideoSurfaceView().setOnLongClickListener(view -> {
                toggleChannelList();
                return true;
            });
            playerView.getVideoSurfaceView().setOnClickListener((view -> showControls()));
        }
        // Headers are parsed before initializePlayer because the HLS data source factory reads
        // them.
        parseHeaders();
        loadInfo();
        initializePlayer();

        //Generacion de interstitialAd para mostrar Ads
        interstitialAd = new InterstitialAd(this);
        // The ad is requested now so it can already be loaded when the user first presses back.
        interstitialAd.setAdUnitId(getString(R.string.ad_interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.setAdListener(new AdCloseListener(this));
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Plays mediaUrl as a single progressive file through an extractor-based source. The player's
     * own controller is enabled and shown on its own, unlike the HLS path.
     */
    public final void prepareFileSource()
    {
        playerView.setControllerAutoShow(true);
        playerView.setUseController(true);
        b.b.b.b.h1.f_2.a_2 dataSourceFactory;
        dataSourceFactory = () -> {
            // The same user-agent string is used on both the file and the HLS paths.
            l dataSource = new l("Lavf/57.71.100");
            // Only the Token header is sent for files; the headers parsed from playable.headers are
            // added only on the HLS path.
            dataSource.a("Token", AppSettings.currentListUrl);
            return dataSource;
        };
        e_2 extractorsFactory = new e_2();
        m loadErrorHandlingPolicy = new m();
        Uri uri = Uri.parse(playable.mediaUrl);
        b.b.b.b.d1.v mediaSource = new b.b.b.b.d1.v(uri, dataSourceFactory, extractorsFactory, loadErrorHandlingPolicy, null, 1048576, null);
        player.a(true);
        player.a(mediaSource);
    }

    /**
     * Plays mediaUrl as HLS with the library's built-in controller turned off, so the custom
     * overlay from showControls is the only UI. The source is kept in hlsMediaSource for the retry
     * dialog.
     */
    public final void prepareHlsSource()
    {
        playerView.setControllerAutoShow(false);
        playerView.setUseController(false);
        HlsMediaSource.Factory hlsMediaSourceFactory = new HlsMediaSource.Factory(dataType -> {

            l dataSource = new l("Lavf/57.71.100");
            // Token is set first and the parsed headers after it, so a parsed header with the same
            // key is applied later.
            dataSource.a("Token", AppSettings.currentListUrl);

            if (headers!=null && !headers.isEmpty()) {
                // Add headers here
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    dataSource.a(entry.getKey(), entry.getValue());
                }
            }
            return dataSource;
        }).a(true);
        hlsMediaSource = hlsMediaSourceFactory.createMediaSource(Uri.parse(playable.mediaUrl));
        player.a(true);
        player.a(hlsMediaSource);
    }

    public final void initializePlayer()
    {
        // Builds the player with a fixed buffer setup, a default track selector and a bandwidth
        // meter, attaches it to the view, registers the state and video-size listeners, then picks
        // the source type from the URL extension.
        j allocator = new j(true, 65536);
        // validate the buffer durations
        o.c(true);
        o.c(true);
        // These checks use the same numbers passed to the constructor below: 2500 and 5000 each
        // against 0, 10000 against both 2500 and 5000, and 30000 against 10000.
        t.a(2500, 0, "bufferForPlaybackMs", "0");
        t.a(5000, 0, "bufferForPlaybackAfterRebufferMs", "0");
        t.a(10000, 2500, "minBufferMs", "bufferForPlaybackMs");
        t.a(10000, 5000, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
        t.a(30000, 10000, "maxBufferMs", "minBufferMs");
        o.c(true);

        t loadControl = new t(allocator, 10000, 10000, 30000, 2500, 5000, -1, true, 0, false);
        b.b.b.b.v renderersFactory = new b.b.b.b.v(this);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        Looper looper = c0.a();
        b.b.b.b.v0.a_2.a_3 analyticsCollector = new b.b.b.b.v0.a_2.a_3();
        d_2 bandwidthMeter = o.a(this);

        player = new t0(this, renderersFactory, trackSelector, loadControl,
                 null, bandwidthMeter, analyticsCollector, looper);
        // Set right after construction so the player is configured before it is attached to the
        // view.
        player.a(1);

        playerView.setPlayer(player);
        m0.b_2 listener = new m0.b_2() {
            @Override
            public void a(u0 timeline, Object manifest, int reason) {

            }

            @Override
            public void a(TrackGroupArray trackGroups, b.b.b.b.f1.j trackSelections) {
                // Copied into a local so the outer field, not a shadowing name, supplies the
                // target position.
                if(Player2Activity.this.seekPosition > 0){
                    long seekPosition = Player2Activity.this.seekPosition;
                    player.a(player.p(), seekPosition);
                }
            }

            @Override
            public void a(boolean isLoading) {

            }

            @Override
            public void a(boolean playWhenReady, int playbackState) {
                // Buffering shows the loading overlay, and ready or ended hides it; ended also
                // lets the screen sleep again. Other states change nothing.
                switch (playbackState) {
                    case 3: // ready
                        playerView.setKeepScreenOn(true);
                        loadingLayout.setVisibility(View.INVISIBLE);
                        break;
                    case 4: // ended
                        loadingLayout.setVisibility(View.INVISIBLE);
                        playerView.setKeepScreenOn(false);
                        break;
                    case 2: // buffering
                        loadingLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void a(k0 playbackParameters) {

            }

            @Override
            public void b(int shuffleMode) {

            }

            @Override
            public void a(int repeatMode) {
                n0.a(this, repeatMode);
            }

            @Override
            public void b(boolean isPlaying) {

            }

            @Override
            public void c(boolean shuffleModeEnabled) {
                n0.a(this, shuffleModeEnabled);
            }

            @Override
            public void a() {

            }

            @Override
            public void a(w error) {
                // Error recovery runs in order: a missing #EXTM3U header switches to the file
                // source, then up to two HLS retries, and only then the dialog. Non-source errors
                // go straight to the dialog.
                error.printStackTrace();

                // source error
                if (error.a == 0) {
                    if (error.getMessage() != null && error.getMessage().endsWith("#EXTM3U header.")) {
                        switchToFileSource(Player2Activity.this);
                        return;
                    }
                    // The post-increment tests the old value: with counts 0 and 1 HLS is prepared
                    // again, and the third source error, seeing 2, falls through to the dialog.
                    if(errorCount++ < 2){
                        prepareHlsSource();
                        return;
                    }
                }
                // "Ok" finishes the activity, and "Probar de nuevo" resets retryCount and replays
                // the stored source; errorCount is not reset, so a later source error goes
                // straight back to the dialog.
                AlertDialog dialog = new AlertDialog.Builder(Player2Activity.this, R.style.AppDialog)
                        .setPositiveButton("Ok", (dialog1, which)->finish())
                        .setNeutralButton("Probar de nuevo", (dialog1, which) -> {
                            retryCount = 0;
                            dialog1.dismiss();
                            // A file played from the start has no HLS source to replay.
                            if (hlsMediaSource == null) {
                                prepareFileSource();
                                return;
                            }
                            player.a(true);
                            player.a(hlsMediaSource);
                        })
                        .setTitle(getString(R.string.video_not_available))
                        .create();
                // Back on the dialog closes both the dialog and the activity rather than leaving a
                // stalled player behind it.
                dialog.setOnKeyListener((dialog1, keyCode, keyEvent) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog1.dismiss();
                        finish();
                        return true;
                    }
                    return false;
                });
                dialog.show();
                // Each error that reaches the dialog is logged as a SELECT_CONTENT event with the
                // item title under the category "Errores".
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(Player2Activity.this);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, playable.title);
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Errores");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }

            @Override
            public void c(int positionDiscontinuity) {

            }
        };
        player.y();
        player.c.h.addIfAbsent(new b.b.b.b.o.a_2(listener));
        player.b();
        // A video-size listener chooses the resize mode from the aspect ratio and shows the
        // resolution on screen.
        player.f.add(new b.b.b.b.j1.o() {
            @Override
            public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                // Wider than 3:2 zooms and anything else fills; 1920x1080 gives 1.78 and ZOOM,
                // 1440x1080 gives 1.33 and FILL.
                if((1.0 * width)/(1.0 * height) > 1.5){
                    playerView.setResizeMode(RESIZE_MODE_ZOOM);
                }
                else{
                    playerView.setResizeMode(RESIZE_MODE_FILL);
                }

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = android.view.Gravity.CENTER;
                TextView resoView = findViewById(R.id.textViewResolution);
                resoView.setText(width + "x" + height);
            }

            @Override
            public void a(int width, int height) {

            }

            @Override
            public void b() {
                n.a(this);
            }
        });
        String format = "";
        if(playable.mediaUrl.contains(".")){
            format = playable.mediaUrl.substring(playable.mediaUrl.lastIndexOf("."));
            if(format.length() > 4){
                format = format.substring(0,4);
            }
        }
        showControls();
        if(format.equals(".mp4") || format.equals(".mkv") || format.equals(".avi")){
            prepareFileSource();
        }
        else{
            prepareHlsSource();
        }
    }


    /**
     * Static entry point so the anonymous error listener can switch the given activity to the file
     * source.
     */
    public static void switchToFileSource(Player2Activity playerActivity) {
        playerActivity.prepareFileSource();
    }

    /**
     * Tears the player down piece by piece and then drops the reference; does nothing when player
     * is already null.
     */
    public final void releasePlayer() {
        if (player != null) {
            player.r();
            player.p();
            // release the player's resources
            t0 releasedPlayer = player;
            releasedPlayer.y();
            releasedPlayer.n.a(true);
            releasedPlayer.c.x();
            releasedPlayer.x();
            // The surface in q is released only when r is set, but q is cleared in both cases.
            Surface surface = releasedPlayer.q;
            if (surface != null) {
                if (releasedPlayer.r) {
                    surface.release();
                }
                releasedPlayer.q = null;
            }
            s mediaSource = releasedPlayer.A;
            if (mediaSource != null) {
                b.b.b.b.v0.a_2 collector = releasedPlayer.m;
                ((b.b.b.b.d1.k) mediaSource).a(collector);
                releasedPlayer.A = null;
            }
            if (releasedPlayer.G) {
                v priorityTaskManager = releasedPlayer.F;
                o.a(priorityTaskManager);
                priorityTaskManager.b(0);
                releasedPlayer.G = false;
            }
            d_2 bandwidthMeter = releasedPlayer.l;
            b.b.b.b.v0.a_2 collector = releasedPlayer.m;
            ((b.b.b.b.h1.k) bandwidthMeter).c.a(collector);
            releasedPlayer.B = Collections.emptyList();
            // With player null and the view detached, onPause skips its work and onResume on the
            // older path builds a new player.
            player = null;
            playerView.setPlayer(null);
        }
    }

    /**
     * Cycles FIT, then FILL, then ZOOM, then FIT again; any mode other than FIT or FILL, including
     * ZOOM, goes to FIT. Each press shows the new mode and logs an "Aspect" button event.
     */
    public void toggleResizeMode()
    {
        if(playerView.getResizeMode() == RESIZE_MODE_FIT){
            playerView.setResizeMode(RESIZE_MODE_FILL);
            Toast.makeText(Player2Activity.this,"FILL", Toast.LENGTH_SHORT).show();
        }
        else if(playerView.getResizeMode() == RESIZE_MODE_FILL)
        {
            playerView.setResizeMode(RESIZE_MODE_ZOOM);
            Toast.makeText(Player2Activity.this,"ZOOM", Toast.LENGTH_SHORT).show();
        }
        else
        {
            playerView.setResizeMode(RESIZE_MODE_FIT);
            Toast.makeText(Player2Activity.this,"FIT", Toast.LENGTH_SHORT).show();
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Aspect");
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Botones");
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }


    /**
     * Toggles the EPG panel. Opening it hides the channel overlay and, while epgJson is empty,
     * fetches the guide for playable.info into a fresh list adapter.
     */
    public void toggleEpg()
    {
        if(epgLayout.getVisibility() == View.VISIBLE)
        {
            epgLayout.setVisibility(View.GONE);
        }
        else
        {
            epgLayout.setVisibility(View.VISIBLE);
            streamLayout.setVisibility(View.GONE);
            // The adapter is set on the list before the request, and the callback fills the same
            // links list it wraps, so notifyDataSetChanged is enough to show the rows.
            if(epgJson.isEmpty())
            {
                ListView listView = findViewById(R.id.listaEpg);
                List<Link> links = new ArrayList<>();
                final EpgAdapter adapter = new EpgAdapter(this,links);
                listView.setAdapter(adapter);
                new UrlFetchTask("https://tv.example/app1/epg/" + playable.info, (statusCode, response) -> {
                    // Any status other than 200 gets the same view change as a parse failure:
                    // child 1 is hidden and child 0 is shown.
                    if(statusCode == 200) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each entry must itself be an array of at least two strings. A
                                // parse failure shows child 0 and leaves epgJson empty, so the
                                // next open fetches again.
                                JSONArray jsonEpg = jsonArray.getJSONArray(i);
                                links.add(new Link(jsonEpg.getString(0), jsonEpg.getString(1)));
                            }
                            epgJson = response;
                            epgLayout.getChildAt(1).setVisibility(View.GONE);
                            // An empty array still counts as loaded; child 0 is shown instead of
                            // the list, and epgJson keeps the empty response "[]", so no refetch
                            // happens.
                            if(links.size() == 0){
                                epgLayout.getChildAt(0).setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                listView.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            epgLayout.getChildAt(1).setVisibility(View.GONE);
                            epgLayout.getChildAt(0).setVisibility(View.VISIBLE);
                        }
                    }
                    else{
                        epgLayout.getChildAt(1).setVisibility(View.GONE);
                        epgLayout.getChildAt(0).setVisibility(View.VISIBLE);
                    }
                }).execute();
            }
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "EPG");
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Botones");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
    }

    /**
     * Shows the overlay for the current type and restarts its 5000 ms hide timer; repeated calls
     * only push the hide further out.
     */
    public final void showControls()
    {
        if(playbackType == PlaybackType.STREAMING) {
            streamLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            vodLayout.setVisibility(View.VISIBLE);
        }
        // The runnable is built once and reused. Each call moves it to hide the overlay 5000 ms
        // after the last call and restore immersive mode.
        if(hideControlsRunnable == null) {
            hideControlsRunnable = () -> {
                if (playbackType == PlaybackType.STREAMING) {
                    streamLayout.setVisibility(View.INVISIBLE);
                } else {
                    vodLayout.setVisibility(View.INVISIBLE);
                }
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LOW_PROFILE
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            };
        }
        // Removing before posting keeps at most one pending hide, so 5000 ms is counted from the
        // latest call.
        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, 5000);
    }

    /**
     * Hides the channel list with a 2000 ms fade, or shows it and hides the channel overlay.
     */
    public void toggleChannelList()
    {
        if(streamListLayout.getVisibility() == View.VISIBLE)
        {
            // Alpha is set back to 1 after the fade, so the next show starts fully opaque.
            streamListLayout.animate().alpha(0).setDuration(2000).withEndAction(() -> { streamListLayout.setVisibility(View.GONE); streamListLayout.setAlpha(1); });
        }
        else{
            // The adapter and layout manager are set up only the first time, so the scroll to the
            // current channel with a 10 px offset happens only then.
            if(channelAdapter == null){
                channelAdapter = new StreamAdapter(this, streams);
                channelAdapter.compactLayout = true;
                recyclerView.setHasFixedSize(true);
                // use a linear layout manager
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(channelAdapter);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                layoutManager.scrollToPositionWithOffset(position,10);
            }
            streamListLayout.setVisibility(View.VISIBLE);
            streamLayout.setVisibility(View.GONE);
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Lista Canales");
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Botones");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
    }

    @Override
    public void onBackPressed() {
        if(epgLayout.getVisibility() == View.VISIBLE){
            epgLayout.setVisibility(View.GONE);
        }
        else {
            if(streamListLayout.getVisibility() == View.VISIBLE){
                streamListLayout.setVisibility(View.GONE);
            }
            else
            {
                // The first back press with a loaded ad shows it; the next one, with adShown true,
                // leaves the activity.
                if (interstitialAd.isLoaded() && !adShown) {
                    adShown = true;
                    interstitialAd.show();
                }
                else
                {
                    exiting = true;
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        //Event ignored by default when repeated
        if (event.getRepeatCount() > 0) {
            // Repeats go to the default handling, so holding a key moves at most one channel per
            // press.
            return super.onKeyDown(keyCode, event);
        }
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                // While the channel list is visible, or a movie or episode plays, the D-pad is left
                // to the views and no channel switch happens.
                if(playbackType == PlaybackType.STREAMING && streamListLayout.getVisibility() != View.VISIBLE) {
                    // The adapter is built here from streams when it does not exist yet, so its
                    // streams list can be indexed for the neighbour.
                    if (channelAdapter == null) {
                        channelAdapter = new StreamAdapter(this, streams);
                    }
                    // Down steps to the previous index; at position 0 nothing happens, and the key
                    // falls through to the default handling.
                    if (position > 0) {
                        Stream stream = channelAdapter.streams.get((position - 1));
                        // Switching channels finishes this instance and starts a new one for the
                        // neighbour, carrying the new index.
                        finish();
                        startStream(this, stream, PlaybackType.STREAMING, position - 1);
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_CHANNEL_UP:
                if(playbackType == PlaybackType.STREAMING && streamListLayout.getVisibility() != View.VISIBLE) {
                    if (channelAdapter == null) {
                        channelAdapter = new StreamAdapter(this, streams);
                    }
                    // Up steps to the next index only while one exists; with 10 streams, position
                    // 9 stays put.
                    if (position + 1 < channelAdapter.getItemCount()) {
                        Stream stream = channelAdapter.streams.get(position + 1);
                        finish();
                        startStream(this, stream, PlaybackType.STREAMING, position + 1);
                        return true;
                    }
                }
                break;
            // Centre and Enter only bring the overlay back and restart its hide timer.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                showControls();
                return true;
            case KeyEvent.KEYCODE_F1:
            case KeyEvent.KEYCODE_PROG_RED:
                toggleChannelList();
                return true;
            case KeyEvent.KEYCODE_F2:
            case KeyEvent.KEYCODE_PROG_GREEN:
            case KeyEvent.KEYCODE_GUIDE:
                toggleEpg();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        if (player != null) {
            player.a(false);
            playerView.e();
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // When c0.a is at most M, onStop released the player, so it is rebuilt before being
        // started again.
        if (c0.a <= Build.VERSION_CODES.M && player == null) {
            initializePlayer();
        }
        player.a(true);
        if(playerView!=null) playerView.f();
        // Uses the same immersive flags as the hide runnable, so the system bars are hidden right
        // after resume as well.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The item title is reported to Firebase as the current screen name.
        mFirebaseAnalytics.setCurrentScreen(this, playable.title, null);
    }

    @Override
    public void onStop() {
        // Up to Android M (API 23), the player is released here and rebuilt in onResume; otherwise
        // it lives until onDestroy.
        if (c0.a <= Build.VERSION_CODES.M) {
            if (playerView != null) {
                playerView.e();
            }
            releasePlayer();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Drops any pending hide so it cannot run against views after destruction.
        handler.removeCallbacks(hideControlsRunnable);
        // The reverse of the check in onStop: on newer versions the player lives until this point.
        if (c0.a > Build.VERSION_CODES.M) {
            releasePlayer();
        }
        super.onDestroy();
    }

}
