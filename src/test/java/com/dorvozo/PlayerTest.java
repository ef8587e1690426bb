/*
 * Plays channels and files in Player2Activity against backend answers and checks the screen, the
 * headers sent, the controls and failing sources. playChannel reaches the player from
 * MainActivity's third tab, then walks resize modes, the EPG list, the stream list, long presses,
 * channel keys and back presses in an order each assertion relies on. play builds a player
 * straight from a Stream extra for the source, header and error checks.
 */
package com.dorvozo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvozo.model.Stream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.model.Link;
import app.stream.AppSettings;
import backend.BackendServer;

/** Playing a channel in Player2Activity. */
public class PlayerTest extends AppTest
{
   static void lay(View v, int h)
   {
      // EXACTLY specs force the size, so a RecyclerView creates only the rows that fit in h
      // pixels, and findViewHolderForAdapterPosition gives null for the others.
      v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
      v.layout(0, 0, 1080, h);
   }

   @Test
   public void playChannel() throws Exception
   {
      // Cleared so the wait below passes only once this MainActivity has set a list URL.
      AppSettings.currentListUrl = null;
      AppSettings.preferences.edit().putBoolean("ready", true).commit();
      MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
      waitFor(() -> AppSettings.currentListUrl != null && main.tabLayout.getTabCount() == 4);
      main.tabLayout.getTabAt(2).select();
      waitFor(() -> main.pagerAdapter.getItem(2).getView() != null);
      RecyclerView rv = main.pagerAdapter.getItem(2).getView().findViewById(R.id.rv);
      lay(rv, 1920);
      rv.findViewHolderForAdapterPosition(0).itemView.performClick();
      Player2Activity p = next(main, Player2Activity.class);
      String info = new String(new URL("https://backend.example/app1/stream_info/21").openStream().readAllBytes(), "UTF-8");
      waitFor(() -> p.loadingLayout.getVisibility() == View.INVISIBLE && ((TextView) p.findViewById(R.id.textView1)).length() > 0);
      // If textView1 shows A and textView2 shows B, the rebuilt string is ["A","B"], which must
      // equal the endpoint's body exactly.
      assertEquals(info, "[\"" + ((TextView) p.findViewById(R.id.textView1)).getText() + "\",\"" + ((TextView) p.findViewById(R.id.textView2)).getText() + "\"]");
      assertEquals("Deportes Max", ((TextView) p.findViewById(R.id.textView0)).getText().toString());
      Map<String, String> h = BackendServer.lastHeaders("https://tv.example/live/deportesmax.m3u8");
      assertEquals("tk-5f2c9a71", h.get("Token"));
      assertEquals("DorvozoTV/2.0", h.get("User-Agent"));
      assertEquals("https://tv.example/", h.get("Referer"));
      List<String> modes = new ArrayList<>();
      // Each entry joins the toast text with the resize mode, so FIT0 is a FIT toast with mode 0;
      // three presses give modes 0, 3 and 4.
      for (int i = 0; i < 3; i++)
      {
         p.findViewById(R.id.button1).performClick();
         modes.add(ShadowToast.getTextOfLatestToast() + p.playerView.getResizeMode());
      }
      assertEquals(Arrays.asList("FIT0", "FILL3", "ZOOM4"), modes);
      p.findViewById(R.id.button2).performClick();
      ListView epg = p.findViewById(R.id.listaEpg);
      waitFor(() -> epg.getVisibility() == View.VISIBLE);
      assertEquals(4, epg.getAdapter().getCount());
      Link first = (Link) epg.getAdapter().getItem(0);
      assertEquals("00:00 Repetición: clásico", first.name + " " + first.url);
      p.onBackPressed();
      assertEquals(View.GONE, p.epgLayout.getVisibility());
      p.findViewById(R.id.button3).performClick();
      assertEquals(View.VISIBLE, p.streamListLayout.getVisibility());
      lay(p.recyclerView, 150);
      // At 150 pixels high only a few rows fit, and the first fully visible one must be position
      // 2.
      assertEquals(2, ((LinearLayoutManager) p.recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
      p.onBackPressed();
      assertEquals(View.GONE, p.streamListLayout.getVisibility());
      assertFalse(p.isFinishing());
      View sv = p.playerView.getVideoSurfaceView();
      sv.performLongClick();
      sv.performLongClick();
      ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
      assertEquals(View.GONE, p.streamListLayout.getVisibility());
      sv.performLongClick();
      assertEquals(1f, p.streamListLayout.getAlpha(), 0);
      p.onBackPressed();
      p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
      p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN));
      // Intents come out in start order, the up key's first; each check joins the Stream name with
      // the position extra, -1 if absent, so Canal Clima1 means position 1.
      for (String name : new String[]{"Canal Clima1", "Fútbol Plus3"})
      {
         Intent i = shadowOf(p).getNextStartedActivity();
         assertEquals(name, ((Stream) i.getParcelableExtra("playable")).name + i.getIntExtra("position", -1));
      }
      p.onBackPressed();
      // Only this back press, with no panel open, finishes the activity and sets the static
      // exiting flag.
      assertTrue(p.isFinishing() && Player2Activity.exiting);
   }

   static Player2Activity play(String id, String url, String headers)
   {
      Stream s = new Stream(id, url, "Deportes 1 HD", "", "", "", headers, false, false);
      return Robolectric.buildActivity(Player2Activity.class, new Intent().putExtra("playable", s)
            .putExtra("type", Player2Activity.PlaybackType.STREAMING)).setup().get();
   }

   @Test
   public void sourcesHeadersAndErrors()
   {
      String base = "https://service.mediahub.example/stream/";
      Player2Activity p = play("31", base + "cineclasico", "");
      waitFor(() -> p.loadingLayout.getVisibility() == View.INVISIBLE);
      assertNotNull(p.hlsMediaSource);
      assertNull(ShadowDialog.getLatestDialog());
      // The boolean is the expected answer: d.MP4, e.m3u8 and f get an HLS source, while a.mp4,
      // b.mkv?t=1 and c.avi do not. So the extension check is case sensitive and still applies
      // when a query follows it.
      for (String u : "a.mp4 b.mkv?t=1 c.avi d.MP4 e.m3u8 f".split(" "))
         assertEquals(u, "d.MP4 e.m3u8 f".contains(u), play("9", base + "cineclasico?" + u, "").hlsMediaSource != null);
      Player2Activity h = play("0", "https://tv.example/live/clima.m3u8", "A:1\r\nB:x:y\r\n");
      // Lines end in CRLF and are split at the first colon only, so B:x:y gives B=x:y; the TreeMap
      // fixes the key order.
      assertEquals("{A=1, B=x:y}", new java.util.TreeMap<>(h.headers).toString());
      h.findViewById(R.id.button2).performClick();
      waitFor(() -> h.epgLayout.getChildAt(0).getVisibility() == View.VISIBLE && ((TextView) h.findViewById(R.id.textView1)).length() > 0);
      Player2Activity e = play("32", base + "caido.m3u8", "");
      // The failing playlist must be counted as an error three times before the not-available
      // dialog is expected.
      waitFor(() -> e.errorCount == 3);
      assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(e.getString(R.string.video_not_available)));
      // A file that fails outside its source (a renderer error) is replayed from its file by the retry button.
      Player2Activity f = play("9", base + "cineclasico?a.mp4", "");
      f.player.c.h.get(0).a.a(new b.b.b.b.w(1, "renderer", null));
      ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
      // Runs the work that the retry click posted before the new source is checked.
      shadowOf(Looper.getMainLooper()).idle();
      // The replayed source must be a v, whose constructor passes the HLS flag as false.
      assertTrue(f.player.A instanceof b.b.b.b.d1.v);
   }
}
