/*
 * Follows movies and series from MainActivity's drawer through VodActivity, the detail screens and
 * the player, checks late or failing lists, and round-trips the models through parcels. open picks
 * a drawer item, waits for the list and checks that a search narrows it and an empty query
 * restores it. player checks the VOD layout of the started Player2Activity and that the media URL
 * was requested. Backend delays and answers are set through system properties and cleared in
 * finally.
 */
package com.dorvozo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import com.dorvozo.model.Serie;

import app.stream.AppSettings;
import backend.BackendServer;

/** Movies and series from the drawer to the player. */
public class VodTest extends AppTest
{
   static void lay(View v)
   {
      // At 4000 pixels every row of these short lists is created, so texts sees all of them.
      v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
      v.layout(0, 0, 1080, 4000);
   }

   static String shown(View v)
   {
      lay(v);
      // Texts are joined with |, so a movie row reads title|date - genre, as in the expected
      // strings.
      return String.join("|", texts(v));
   }

   private VodActivity open(int menu, String all, String query, String found)
   {
      // commit stores the flag synchronously, before MainActivity is built.
      AppSettings.preferences.edit().putBoolean("ready", true).commit();
      MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
      ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(menu, 0);
      VodActivity vod = next(main, VodActivity.class);
      RecyclerView rv = vod.findViewById(R.id.rv);
      waitFor(() -> rv.getAdapter().getItemCount() > 0);
      assertEquals(all, shown(rv));
      SearchView search = (SearchView) ((Toolbar) vod.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
      // Matching ignores case: MARTE finds Viaje a Marte and front finds Frontera. The false
      // argument means the query is not submitted, so the list must filter as the text changes.
      search.setQuery(query, false);
      assertEquals(found, shown(rv));
      search.setQuery("", false);
      // The empty query must bring back the full list, section headers included.
      assertEquals(all, shown(rv));
      return vod;
   }

   private Player2Activity player(android.app.Activity from, String title, String subtitle, String url)
   {
      Player2Activity p = next(from, Player2Activity.class);
      ImageView cover = p.findViewById(R.id.imageView2);
      // The cover can be set after loading ends, so both conditions are awaited.
      waitFor(() -> p.loadingLayout.getVisibility() == View.INVISIBLE && cover.getDrawable() != null);
      assertEquals(title + "|" + subtitle, String.join("|", texts(p.vodLayout)));
      assertEquals(View.GONE, p.streamLayout.getVisibility());
      // This is non-null only if the media URL was requested.
      assertNotNull(BackendServer.lastHeaders(url));
      return p;
   }

   @Test
   public void movies()
   {
      VodActivity vod = open(R.id.menu2, "Populares|El último tren|2019-03-08 - Drama|Risas en la oficina|2020-07-15 - Comedia|Noche de tormenta|2018-10-31 - Terror"
            + "|Ultimas Agregadas|Viaje a Marte|2023-01-20 - Ciencia ficción|La receta perdida|2023-02-11 - Familiar", "MARTE", "Viaje a Marte|2023-01-20 - Ciencia ficción");
      RecyclerView rv = vod.findViewById(R.id.rv);
      // Section headers take positions: Populares is 0, its three movies 1 to 3, Ultimas Agregadas
      // 4, so position 5 is Viaje a Marte.
      rv.findViewHolderForAdapterPosition(5).itemView.performClick();
      MovieActivity movie = next(vod, MovieActivity.class);
      List<String> t = texts(movie.getWindow().getDecorView());
      // The list itself is the failure message, so a miss prints every text on the screen.
      assertTrue(t.toString(), t.containsAll(List.of("Viaje a Marte", "2023-01-20", "Ciencia ficción", "7", "La primera tripulación rumbo a Marte.")));
      movie.findViewById(R.id.play).performClick();
      Player2Activity p = player(movie, "Viaje a Marte", "2023-01-20 - Ciencia ficción", "https://www.w3schools.com/html/mov_bbb.mp4");
      // DPAD_UP during a movie neither finishes the player nor starts another activity.
      p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
      assertFalse(p.isFinishing());
      assertNull(shadowOf(p).getNextStartedActivity());
   }

   @Test
   public void series()
   {
      VodActivity vod = open(R.id.menu3, "Los vecinos|Una comedia de barrio.|Frontera|Drama policial en la frontera.", "front", "Frontera|Drama policial en la frontera.");
      ((RecyclerView) vod.findViewById(R.id.rv)).findViewHolderForAdapterPosition(0).itemView.performClick();
      SerieActivity serie = next(vod, SerieActivity.class);
      ExpandableListView list = serie.findViewById(R.id.rv);
      waitFor(() -> serie.adapter.getGroupCount() == 2);
      // Only Season 1's episodes are listed, between the two group rows.
      assertEquals("Una comedia de barrio.|Season 1|01x01 - Mudanza|01x02 - La fiesta|Los vecinos 01x03|Season 2", shown(list));
      list.getChildAt(3).performClick();
      player(serie, "Los vecinos 01x03", "Season 1", "https://files.player.example/media/201/s01e03.mp4");
   }

   @Test
   public void listsThatArriveLateOrBroken()
   {
      System.setProperty("backend.delay/app1/peliculas", "500");
      System.setProperty("backend.delay/app1/series", "500");
      // This episodes answer must fail to load, which gives the toast checked below.
      System.setProperty("backend.answer/app1/episodios/201", "{\"1\":[[\"1\",\"https://files.player.example/media/201/s01e01.mp4\",\"uno\",\"1\",\"Mudanza\"]]}");
      try
      {
         // Left before the list arrives, with a notification's movie or series pending.
         for (int type = 1; type <= 2; type++)
         {
            AppSettings.loadCount = type + 1;
            // Destroyed at once, well before the 500 ms delay ends, so the list answers an
            // activity that is already finished.
            Robolectric.buildActivity(VodActivity.class, new Intent().putExtra("type", type)).setup().pause().stop().destroy();
            long end = System.currentTimeMillis() + 1500;
            // Waits 1.5 seconds of wall time so the delayed answer comes back while the test is
            // still running.
            waitFor(() -> System.currentTimeMillis() > end);
         }
         SerieActivity serie = Robolectric.buildActivity(SerieActivity.class, new Intent().putExtra("serie",
               new Serie("201", "Los vecinos", "Una comedia de barrio.", "https://image.tmdb.org/t/p/a.png", "https://image.tmdb.org/t/p/b.png", "10"))).setup().get();
         waitFor(() -> ShadowToast.getLatestToast() != null);
         assertEquals("No se pudieron cargar los episodios", ShadowToast.getTextOfLatestToast());
      }
      finally
      {
         System.clearProperty("backend.delay/app1/peliculas");
         System.clearProperty("backend.delay/app1/series");
         System.clearProperty("backend.answer/app1/episodios/201");
      }
   }

   @Test
   public void parcelRoundTrips() throws Exception
   {
      com.dorvozo.model.Episode e = new com.dorvozo.model.Episode("3", "T", "u.mp4");
      e.subtitle = "Season 1";
      e.pictureUrl = "i.png";
      for (android.os.Parcelable o : new android.os.Parcelable[]{e, new com.dorvozo.model.Movie("1", "T", "c", "u", "d", "g", "7", "x"),
            new com.dorvozo.model.Serie("1", "T", "y", "r", "b", "10"), new com.dorvozo.model.Stream("1", "u", "n", "l", "s", "c", "A:1", true, true)})
      {
         android.os.Parcel p = android.os.Parcel.obtain();
         o.writeToParcel(p, 0);
         p.setDataPosition(0);
         // CREATOR is read by reflection and createFromParcel is run on the same parcel, rewound
         // to 0 so reading starts where writing began.
         Object copy = o.getClass().getField("CREATOR").getType().getMethod("createFromParcel", android.os.Parcel.class)
               .invoke(o.getClass().getField("CREATOR").get(null), p);
         // Superclass fields up to Object are compared too, with static ones skipped; the message
         // names the field that differs.
         for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass())
            for (java.lang.reflect.Field f : c.getDeclaredFields())
               if (!java.lang.reflect.Modifier.isStatic(f.getModifiers()))
               {
                  f.setAccessible(true);
                  assertEquals(c + "." + f.getName(), f.get(o), f.get(copy));
               }
      }
   }
}
