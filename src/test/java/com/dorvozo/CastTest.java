/*
 * Tests casting through the Cast framework under Robolectric. connect presses the toolbar's cast
 * button, picks the only route in the chooser and waits for a session. Tests then start playback
 * and read back the MediaInfo the remote client received. Other steps call connectStandInReceiver
 * on the session manager directly to get a session without the chooser. All steps share the
 * CastContext singleton, so a session opened in one step is the current session for the next. The
 * expanded controls screen is checked with and without loaded media, and the cast options are
 * checked field by field.
 */
package com.dorvozo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.ContextThemeWrapper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvozo.cast.ExpandedControlsActivity;
import com.dorvozo.model.Movie;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import app.stream.AppSettings;
import backend.BackendServer;

/** Casting a channel or a movie mirror, the expanded controls and the cast setup. */
public class CastTest extends AppTest
{
   /**
    * Resolves the shared CastContext on every call, so callers always see the session that is
    * current at that moment.
    */
   static SessionManager sessions()
   {
      return CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager();
   }

   /**
    * Unwraps two layers of ContextThemeWrapper, the dialog's context and then its base, and reads
    * the theme of the inner one. Any other nesting makes these casts throw ClassCastException.
    */
   static int theme(Dialog dialog)
   {
      return ((ContextThemeWrapper) ((ContextThemeWrapper) dialog.getContext()).getBaseContext()).getThemeResId();
   }

   /** Clicks the toolbar's cast button and returns the dialog it opens, checking its theme. */
   static Dialog castDialog(AppCompatActivity activity, String tag, int theme)
   {
      // Idling first lets the toolbar menu, inflated during setup, appear before the cast item is
      // looked up.
      shadowOf(Looper.getMainLooper()).idle();
      MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.media_route_menu_item);
      assertTrue(item.isVisible());
      item.getActionView().performClick();
      shadowOf(Looper.getMainLooper()).idle();
      // The media router tags its dialog fragments with this prefix plus the class name, so the
      // tag argument is a name such as "MediaRouteChooserDialogFragment".
      Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("android.support.v7.mediarouter:" + tag)).getDialog();
      assertEquals(theme, theme(dialog));
      return dialog;
   }

   /** Picks the stand-in receiver in the chooser that the cast button opens. */
   static CastSession connect(AppCompatActivity activity)
   {
      ListView routes = castDialog(activity, "MediaRouteChooserDialogFragment", R.style.CastChooserDialogTheme).findViewById(androidx.mediarouter.R.id.mr_chooser_list);
      // Routes appear only after discovery posts them, so the chooser list starts out empty.
      waitFor(() -> routes.getCount() > 0);
      // A detached ListView is never laid out on its own; forcing measure and layout creates the
      // row views. Without it getChildAt(0) returns null and texts finds nothing.
      routes.measure(0, 0);
      routes.layout(0, 0, 1080, 1920);
      assertEquals(Collections.singletonList("Receptor stand-in"), texts(routes));
      routes.performItemClick(routes.getChildAt(0), 0, 0);
      waitFor(() -> sessions().getCurrentCastSession() != null);
      return sessions().getCurrentCastSession();
   }

   @Test
   public void castChannel()
   {
      AppSettings.preferences.edit().putBoolean("ready", true).apply();
      MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
      RemoteMediaClient client = connect(main).getRemoteMediaClient();
      // The pager creates the first page's view only after the channels arrive, so both the page
      // count and the view are waited for.
      waitFor(() -> main.pagerAdapter.getCount() > 0 && main.pagerAdapter.getItem(0).getView() != null);
      RecyclerView rv = main.pagerAdapter.getItem(0).getView().findViewById(R.id.rv);
      rv.measure(0, 0);
      rv.layout(0, 0, 1080, 1920);
      // Adapter position 1 is the second catalogue channel, which the assertion below expects to
      // be "Canal Clima".
      rv.findViewHolderForAdapterPosition(1).itemView.performClick();
      waitFor(() -> client.getMediaInfo() != null);
      MediaInfo info = client.getMediaInfo();
      // The content id keeps the url's query unchanged. 2 is the Cast library's STREAM_TYPE_LIVE,
      // whereas the movie picks below expect 1, STREAM_TYPE_BUFFERED.
      assertEquals(Arrays.asList("https://streams.example/live/clima.m3u8?tk-5f2c9a71", 2, "application/x-mpegURL", "Canal Clima", "https://image.tmdb.org/t/p/w92/clima.png"),
            Arrays.asList(info.getContentId(), info.getStreamType(), info.getContentType(), info.getMetadata().getString("com.google.android.gms.cast.metadata.TITLE"), info.getMetadata().getImages().get(0).getUrl().toString()));
      assertTrue(texts(next(main, ExpandedControlsActivity.class).getWindow().getDecorView()).contains("Canal Clima"));
   }

   @Test
   public void castMovieFromMirrors()
   {
      Movie m = new Movie("101", "El último tren", "https://image.tmdb.org/t/p/w342/m101.png", "https://www.w3schools.com/html/mov_bbb.mp4", "2019-03-08", "Drama", "8", "");
      MovieActivity movie = Robolectric.buildActivity(MovieActivity.class, new Intent(RuntimeEnvironment.getApplication(), MovieActivity.class).putExtra("movie", m)).setup().get();
      // A session exists before any mirror is picked, so the picks below are expected to reach a
      // remote client rather than open a local player.
      sessions().connectStandInReceiver();
      movie.findViewById(R.id.play).performClick();
      MirrorsActivity mirrors = next(movie, MirrorsActivity.class);
      // Each mirror row shows two texts, so the first four entries of texts cover only the first
      // two rows.
      waitFor(() -> mirrors.enlaces.size() == 5);
      ListView list = mirrors.findViewById(R.id.list);
      list.measure(0, 0);
      list.layout(0, 0, 1080, 1920);
      assertEquals(Arrays.asList("Opción 1 HD", "raptu", "Opción 2", "streamin"), texts(list).subList(0, 4));
      // Row 4 is the failing mirror. It shows one error dialog, and the screen stays open until
      // that dialog's Ok is pressed.
      list.performItemClick(list.getChildAt(4), 4, 4);
      waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
      Dialog error = ShadowDialog.getLatestDialog();
      assertEquals(Arrays.asList(mirrors.getString(R.string.link_error), "[Ok]"), texts(error.getWindow().getDecorView()));
      assertFalse(mirrors.isFinishing());
      error.findViewById(android.R.id.button1).performClick();
      waitFor(mirrors::isFinishing);
      // The expected path for each of rows 0 to 3. Rows 0, 1 and 3 resolve to the same file and
      // row 2 to a different path.
      String[] files = {"media/101.mp4", "media/101.mp4", "v/d/101.mp4", "media/101.mp4"};
      for (int i = 0; i < 4; i++)
      {
         // Each pick gets the client from its own connectStandInReceiver call, so each wait
         // watches the connection made for that pick.
         RemoteMediaClient client = sessions().connectStandInReceiver().getRemoteMediaClient();
         list.performItemClick(list.getChildAt(i), i, i);
         waitFor(() -> client.getMediaInfo() != null);
         MediaInfo info = client.getMediaInfo();
         assertEquals(Arrays.asList("https://files.player.example/" + files[i], 1, "video/mp4", "El último tren", "https://image.tmdb.org/t/p/w342/m101.png"),
               Arrays.asList(info.getContentId(), info.getStreamType(), info.getContentType(), info.getMetadata().getString("com.google.android.gms.cast.metadata.TITLE"), info.getMetadata().getImages().get(0).getUrl().toString()));
         // Each successful pick must start the expanded controls, and next consumes that intent so
         // the following pick is checked on its own.
         next(mirrors, ExpandedControlsActivity.class);
      }
      // The four successful picks added no error dialogs; only the one from row 4 exists.
      assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof androidx.appcompat.app.AlertDialog).count());
      // The system property replaces the backend's answer for this path with an empty page, so row
      // 1 now fails and a second AlertDialog is expected. The finally block clears it so later
      // tests get the normal answer.
      System.setProperty("backend.answer/e/101/1", "<html><body></body></html>");
      try
      {
         sessions().connectStandInReceiver();
         list.performItemClick(list.getChildAt(1), 1, 1);
         waitFor(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof androidx.appcompat.app.AlertDialog).count() == 2);
      }
      finally
      {
         System.clearProperty("backend.answer/e/101/1");
      }
      // lastHeaders returns the last request recorded for the path, with the method and body under
      // the ":method" and ":body" keys. This confirms that resolving a mirror posted a
      // form-encoded js field to the unpack path.
      Map<String, String> unpack = BackendServer.lastHeaders("/app1/unpack");
      assertEquals("POST", unpack.get(":method"));
      assertTrue(unpack.get(":body").startsWith("js=eval%28function%28p%2Ca%2Cc%2Ck%2Ce%2Cd%29"));
   }

   @Test
   public void expandedControls()
   {
      CastSession session = null;
      // First round: no session at all. Second round: a session with nothing loaded, because
      // session is assigned at the end of round one. In both, the tracks button opens no chooser
      // and the title stays empty.
      for (int i = 0; i < 2; i++)
      {
         ExpandedControlsActivity controls = Robolectric.buildActivity(ExpandedControlsActivity.class).setup().get();
         controls.findViewById(R.id.tracks).performClick();
         shadowOf(Looper.getMainLooper()).idle();
         assertNull(controls.getSupportFragmentManager().findFragmentByTag("TRACKS_CHOOSER_DIALOG_TAG"));
         assertEquals("", ((TextView) controls.findViewById(R.id.title)).getText().toString());
         session = sessions().connectStandInReceiver();
      }
      MediaMetadata meta = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
      meta.putString(MediaMetadata.KEY_TITLE, "Risas en la oficina");
      // Loads with autoplay on at position 0. The tracks have ids 1 and 2, and type 1 is the
      // library's TYPE_TEXT.
      session.getRemoteMediaClient().load(new MediaInfo.Builder("https://files.player.example/media/102.mp4").setMetadata(meta)
            .setMediaTracks(Arrays.asList(new MediaTrack.Builder(1, 1).setName("Español").build(), new MediaTrack.Builder(2, 1).setName("English").build())).build(), true, 0);
      ExpandedControlsActivity controls = Robolectric.buildActivity(ExpandedControlsActivity.class).setup().get();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals("Risas en la oficina", ((TextView) controls.findViewById(R.id.title)).getText().toString());
      assertNotNull(((Toolbar) controls.findViewById(R.id.toolbar)).getMenu().findItem(R.id.media_route_menu_item));
      // The first pass opens the chooser with no active track, so nothing is checked (-1). Picking
      // row 1 (English, id 2) activates it. The second pass expects row 1 checked, which shows
      // that the chooser reads the active ids from the media status.
      for (int active : new int[]{-1, 1})
      {
         controls.findViewById(R.id.tracks).performClick();
         shadowOf(Looper.getMainLooper()).idle();
         DialogFragment chooser = (DialogFragment) controls.getSupportFragmentManager().findFragmentByTag("TRACKS_CHOOSER_DIALOG_TAG");
         // "Pistas" is the dialog title, followed by one row per track and the bracketed Ok
         // button.
         assertEquals(Arrays.asList("Pistas", "Español", "English", "[Ok]"), texts(chooser.getDialog().getWindow().getDecorView()));
         ListView tracks = ((androidx.appcompat.app.AlertDialog) chooser.getDialog()).getListView();
         assertEquals(active, tracks.getCheckedItemPosition());
         tracks.performItemClick(tracks.getChildAt(1), 1, 1);
         assertArrayEquals(new long[]{2}, session.getRemoteMediaClient().getMediaStatus().getActiveTrackIds());
         chooser.dismiss();
      }
   }

   @Test
   public void castSetup()
   {
      CastOptions options = CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getCastOptions();
      NotificationOptions notification = options.getCastMediaOptions().getNotificationOptions();
      // Checks the receiver id, that the expanded controller class is also the notification's
      // target, four notification actions with compat indices 1 and 3, and a 30000 ms skip step.
      assertEquals(Arrays.asList("CC1AD845", ExpandedControlsActivity.class.getName(), ExpandedControlsActivity.class.getName(), 4, "[1, 3]", 30000L),
            Arrays.asList(options.getReceiverApplicationId(), options.getCastMediaOptions().getExpandedControllerActivityClassName(),
                  notification.targetActivityClassName, notification.actions.size(), Arrays.toString(notification.compatActionIndices), notification.skipStepMs));
      // The second compat index points at action 3, which must be stop casting.
      assertEquals("com.google.android.gms.cast.framework.action.STOP_CASTING", notification.actions.get(notification.compatActionIndices[1]));
      // Both screens carry the cast button. Connecting and then pressing the controller dialog's
      // positive button must end the session, so the test waits until no session is current.
      for (Class<? extends AppCompatActivity> type : Arrays.asList(MainActivity.class, VodActivity.class))
      {
         AppCompatActivity activity = Robolectric.buildActivity(type).setup().get();
         CastSession session = connect(activity);
         assertTrue(session.isConnected());
         castDialog(activity, "MediaRouteControllerDialogFragment", R.style.CastControllerDialogTheme).findViewById(android.R.id.button1).performClick();
         waitFor(() -> sessions().getCurrentCastSession() == null);
         assertFalse(session.isConnected());
      }
   }
}
