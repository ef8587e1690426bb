/*
 * Checks the rules the channel screens rely on by calling PlaylistParser, StreamAdapter and
 * UrlFetchTask directly, without the screens. The last test seeds the database and preferences
 * through ChannelTest's helpers and then reads what MainActivity shows.
 */
package com.dorvozo;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import app.stream.AppSettings;
import app.stream.PlaylistParser;
import app.stream.UrlFetchTask;
import app.stream.ui.StreamAdapter;
import backend.BackendServer;
import com.dorvozo.model.Stream;

/**
 * The rules the channel screens rest on: M3U parsing, the backend fallback, the five-minute
 * programme refresh.
 */
public class ChannelRulesTest extends AppTest
{
   @Test
   public void parserSkipsBareUrlsAndKeepsHeadersPerChannel()
   {
      // The first url has no #EXTINF before it, so it is dropped. The #EXTVLCOPT referrer becomes
      // a Referer header, and the "|X-Key=k" suffix is cut off the url and becomes "X-Key:k". For
      // the second channel, tvg-name "Dos" wins over the display name "Dos HD", and a missing logo
      // gives "".
      List<Stream> s = new PlaylistParser("#EXTM3U\nhttp://h/bare.m3u8\n#EXTINF:-1 tvg-logo=\"a.png\",Uno\n#EXTVLCOPT:http-referrer=http://r/\n"
            + "http://h/1.m3u8|X-Key=k\n#EXTINF:-1 tvg-name=\"Dos\",Dos HD\nhttp://h/2.m3u8\n").parseChannels();
      assertEquals(2, s.size());
      assertEquals(Arrays.asList("Uno", "a.png", "http://h/1.m3u8", "Referer:http://r/\r\nX-Key:k\r\n", ""),
            Arrays.asList(s.get(0).name, s.get(0).imageUrl, s.get(0).url, s.get(0).headers, s.get(0).category));
      assertEquals(Arrays.asList("Dos", "", "http://h/2.m3u8", ""), Arrays.asList(s.get(1).name, s.get(1).imageUrl, s.get(1).url, s.get(1).headers));
   }

   @Test
   public void recycledBigCardShowsTextAgain()
   {
      StreamAdapter adapter = new StreamAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(
            new Stream("1", "u", "Grande", "https://puu.sh/g.png", "", "", "", false, true), new Stream("2", "u", "Sin logo", "", "", "", "", false, false)));
      StreamAdapter.StreamViewHolder holder = (StreamAdapter.StreamViewHolder) adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
      // Binding a big-image item and then a plain one to the same holder copies RecyclerView's
      // recycling. The second bind must make the title visible again and hide the big image.
      adapter.onBindViewHolder(holder, 0);
      adapter.onBindViewHolder(holder, 1);
      assertEquals(Arrays.asList(View.VISIBLE, View.GONE), Arrays.asList(holder.titleView.getVisibility(), holder.bigImageView.getVisibility()));
   }

   @Test
   public void backendPathFallsBackToMirror()
   {
      // nanoTime makes the path unique, so lastHeaders cannot match a request from an earlier
      // test.
      String path = "nada/" + System.nanoTime();
      UrlFetchTask task = new UrlFetchTask(path, (code, body) -> {});
      assertEquals("https://backend.example/app1/" + path, task.url);
      assertEquals(6, task.connectTimeoutSec);
      // The expected result is 404 with an empty body, and the recorded headers show that both the
      // primary host and the mirror host were asked.
      UrlFetchTask.FetchResult r = task.fetch();
      assertEquals(404, r.statusCode);
      assertEquals("", r.body);
      assertNotNull(BackendServer.lastHeaders("https://backend.example/app1/" + path));
      assertNotNull(BackendServer.lastHeaders("https://mirror.example/app1/" + path));
      // The "load" path resolves to an answer whose body mentions premium.
      assertTrue(new UrlFetchTask("load", null).fetch().body.contains("premium"));
   }

   @Test
   public void programmesRefreshAtMostEveryFiveMinutes()
   {
      String id = ChannelTest.addList(ChannelTest.ABIERTA, ChannelTest.ABIERTA, 1);
      ContentValues fav = new ContentValues();
      fav.put("stream_id", "Deportes 1");
      fav.put("lista_id", id);
      ChannelTest.db().database.insert("favoritos", null, fav);
      ChannelTest.db().insertStream("otro", "deportes 1", "Guardado");
      // A programme time four minutes old (240000 ms) is inside the five-minute window, so the
      // stored programme is expected rather than a fresh one. It is "Guardado", stored under the
      // key "deportes 1", and it appears under the favourite "Deportes 1".
      AppSettings.preferences.edit().putLong("epg_time", System.currentTimeMillis() - 240000).apply();
      MainActivity m = ChannelTest.main();
      assertEquals(Arrays.asList("Favoritos", "Lista"), m.pagerAdapter.titles);
      assertEquals(Arrays.asList("Deportes 1", "Guardado"), texts(ChannelTest.rv(m.pagerAdapter.fragments.get(0))));
   }
}
