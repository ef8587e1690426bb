/*
 * Runs the channel screens end to end. Helpers insert lists and favourites straight into
 * PlaylistDatabase tables, build MainActivity and wait for its progress bar to disappear, force
 * RecyclerView layouts so rows exist, and type into the toolbar SearchView. The tests follow
 * WelcomeActivity to ListsActivity or MainActivity depending on the stored lists, the "ready"
 * preference and the launching intent. They then check tabs, channel order, request headers,
 * search and favourites kept per list id. Backend answers are overridden per test through system
 * properties, which are always cleared in finally.
 */
package com.dorvozo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.db.PlaylistDatabase;
import app.stream.AppSettings;
import app.ui.StreamListFragment;
import com.dorvozo.model.Stream;

/** Launch, add and choose playlists, watch a playlist or the catalogue, search, favourites. */
public class ChannelTest extends AppTest
{
   static final String ABIERTA = "https://tv.example/m3u/abierta.m3u", FAMILIA = "https://tv.example/m3u/familia.m3u";

   static PlaylistDatabase db()
   {
      return PlaylistDatabase.getInstance(RuntimeEnvironment.getApplication());
   }

   /**
    * Bypasses the add dialog and returns the new row id as a string. Favourites are keyed by this
    * list id; primary 1 marks the list as the primary one.
    */
   static String addList(String name, String url, int primary)
   {
      ContentValues v = new ContentValues();
      v.put("lista_nombre", name);
      v.put("lista_url", url);
      v.put("lista_primaria", primary);
      return String.valueOf(db().database.insert("listas", null, v));
   }

   /**
    * Acts on whichever dialog was shown last, so the add button has to be clicked just before
    * calling it.
    */
   static void save(String name, String url)
   {
      Dialog d = ShadowDialog.getLatestDialog();
      ((EditText) d.findViewById(R.id.editText1)).setText(name);
      ((EditText) d.findViewById(R.id.editText2)).setText(url);
      ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();
   }

   static MainActivity main()
   {
      MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
      // The progress bar disappearing marks the end of loading; callers read the pager and
      // fragments only after it.
      waitFor(() -> m.progressBar.getVisibility() == View.GONE);
      return m;
   }

   static RecyclerView rv(Fragment f)
   {
      RecyclerView rv = f.getView().findViewById(R.id.rv);
      // Exact specs lay the list out at 1080 by 1920, so rows within that height get view holders
      // that texts and star can reach.
      rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
      rv.layout(0, 0, 1080, 1920);
      return rv;
   }

   static View star(RecyclerView rv, int i)
   {
      // Returns the row's favourite toggle. The row must already be laid out, or the view holder
      // lookup finds nothing.
      return rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.imageView2);
   }

   static List<String> names(Fragment f)
   {
      List<String> out = new ArrayList<>();
      for (Stream s : ((StreamListFragment) f).streams)
         out.add(s.name);
      return out;
   }

   static SearchView search(MainActivity m, String q)
   {
      // The toolbar menu, with the search item, is inflated after setup, so the test waits for it.
      waitFor(() -> ((Toolbar) m.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search) != null);
      SearchView sv = (SearchView) ((Toolbar) m.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
      // Passing false sets the text without submitting, so only the live filtering runs.
      sv.setQuery(q, false);
      return sv;
   }

   @Test
   public void launchRoutesByListsAndLink()
   {
      WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
      // The welcome screen stores the provider urls from the backend under "urls"; their presence
      // shows the answer has arrived.
      waitFor(() -> AppSettings.preferences.contains("urls"));
      assertTrue(texts(w.getWindow().getDecorView()).contains("Agrega tu lista M3U o el enlace que te dio tu proveedor."));
      assertEquals(Collections.singleton("https://service.mediahub.example/lista/premium"), AppSettings.preferences.getStringSet("urls", null));
      Menu menu = ((NavigationView) w.findViewById(R.id.nav_view)).getMenu();
      List<String> shown = new ArrayList<>();
      for (int i = 0; i < menu.size(); i++)
         if (menu.getItem(i).isVisible())
            shown.add(menu.getItem(i).getTitle().toString());
      // With no lists yet, the drawer shows only these three items.
      assertEquals(Arrays.asList("Listas", "Ajustes", "Privacidad"), shown);
      // An answer with only a msg field makes the welcome screen show that message.
      System.setProperty("backend.answer/app1/load", "{\"msg\":\"Sin enlaces\"}");
      try
      {
         WelcomeActivity bare = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
         waitFor(() -> texts(bare.getWindow().getDecorView()).contains("Sin enlaces"));
      }
      finally
      {
         System.clearProperty("backend.answer/app1/load");
      }

      // A list that exists but is not primary sends the launch to ListsActivity, and the welcome
      // screen finishes.
      String id = addList("Abierta", ABIERTA, 0);
      w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
      assertEquals(ListsActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
      assertTrue(w.isFinishing());

      // Once a list is primary, launching goes to MainActivity and forwards the msg_4 extra
      // unchanged.
      db().setPrimaryList(id);
      w = Robolectric.buildActivity(WelcomeActivity.class, new Intent().putExtra("msg_4", "hola")).setup().get();
      Intent next = shadowOf(w).getNextStartedActivity();
      assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
      assertEquals("hola", next.getStringExtra("msg_4"));

      // A VIEW intent carrying a playlist url keeps the welcome screen open and prefills the add
      // dialog's url field.
      w = Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(FAMILIA))).setup().get();
      assertFalse(w.isFinishing());
      assertEquals(FAMILIA, ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText2)).getText().toString());
   }

   @Test
   public void addPlaylistSavesRefusesOrTurnsCatalogueOn()
   {
      WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
      waitFor(() -> AppSettings.preferences.contains("urls"));
      // Saving the provider url turns the catalogue on ("ready") without adding a list, and both
      // this launch and the next one go to MainActivity.
      w.findViewById(R.id.button1).performClick();
      save("Premium", "https://service.mediahub.example/lista/premium");
      assertTrue(AppSettings.preferences.getBoolean("ready", false));
      assertEquals(0, db().countLists());
      next(w, MainActivity.class);
      next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), MainActivity.class);

      // With the catalogue off, saving an ordinary playlist url adds a list and opens
      // ListsActivity.
      AppSettings.preferences.edit().putBoolean("ready", false).apply();
      w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
      w.findViewById(R.id.button1).performClick();
      save("Abierta", ABIERTA);
      assertTrue(w.isFinishing());
      ListsActivity a = next(w, ListsActivity.class);
      assertEquals(Arrays.asList("Abierta", "Listas"), Arrays.asList(a.adapter.getItem(0), texts(a.findViewById(R.id.toolbar)).get(0)));
      assertEquals(Color.WHITE, ((TextView) ((ViewGroup) a.findViewById(R.id.toolbar)).getChildAt(0)).getCurrentTextColor());
      a.findViewById(R.id.button1).performClick();
      // A blank url is refused with a toast and adds no row, which is why the count is 2 after
      // Familia.
      save("Vacía", " ");
      assertEquals("Ingrese la URL de la lista", ShadowToast.getTextOfLatestToast());
      a.findViewById(R.id.button1).performClick();
      save("Familia", FAMILIA);
      assertFalse(a.isFinishing());
      assertEquals(2, a.adapter.getCount());
      assertEquals("Familia", a.adapter.getItem(1));
      // The second list's group holds the url it was saved with.
      assertEquals(FAMILIA, db().getAllLists().get(1).group);
      // Lists added through the dialog are not primary, so there is no primary url.
      assertEquals("", db().getPrimaryListUrl());
   }

   @Test
   public void choosePlaylistMakesItPrimaryAndOpensIt()
   {
      addList("Abierta", ABIERTA, 1);
      addList("Familia", FAMILIA, 0);
      MainActivity m = main();
      ((NavigationView) m.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu4, 0);
      ListsActivity a = next(m, ListsActivity.class);
      // The primary list is shown with a star prefix.
      assertEquals("\u2605 Abierta", a.adapter.getItem(0));
      assertEquals("Familia", a.adapter.getItem(1));
      // Clicking row 1 moves the primary flag to Familia and opens MainActivity with its url in
      // the "list" extra.
      shadowOf((ListView) a.findViewById(R.id.listView)).performItemClick(1);
      assertFalse(db().getAllLists().get(0).selected);
      assertTrue(db().getAllLists().get(1).selected);
      MainActivity f = next(a, MainActivity.class);
      assertEquals(FAMILIA, f.getIntent().getStringExtra("list"));
      waitFor(() -> f.progressBar.getVisibility() == View.GONE);
      assertEquals(Arrays.asList("Infantil", "Cocina"), names(f.getSupportFragmentManager().findFragmentById(R.id.content_main)));
   }

   @Test
   public void watchPlaylistWithProgrammesThenFavouriteTabs()
   {
      String id = addList("Abierta", ABIERTA, 1);
      MainActivity m = main();
      // With one list and no favourites, the tab strip is hidden and the list fills content_main.
      assertEquals(View.GONE, m.tabLayout.getVisibility());
      RecyclerView rv = rv(m.getSupportFragmentManager().findFragmentById(R.id.content_main));
      List<String> t = texts(rv);
      // Rows contribute a name and then a programme, so even indices are names. The programme at
      // index 3 may be any of three values.
      assertEquals(Arrays.asList("Documentales", "Deportes 1", "Música Total"), Arrays.asList(t.get(0), t.get(2), t.get(4)));
      assertTrue(t.get(3), Arrays.asList("Boxeo", "Ciclismo", "Básquet en vivo").contains(t.get(3)));
      // Player2Activity.streams holds the parsed channels, and each one's header lines come out in
      // playlist order.
      assertEquals("User-Agent:VLC/3.0.18\r\nReferer:https://tv.example/\r\n", Player2Activity.streams.get(1).headers);
      assertEquals("User-Agent:StubTV/1.0\r\nOrigin:https://tv.example\r\n", Player2Activity.streams.get(2).headers);
      assertEquals("https://tv.example/live/musica.m3u8", Player2Activity.streams.get(2).url);

      // Starring row 1 stores the favourite under this list's id, keyed by "Deportes 1". On the
      // next launch a Favoritos tab comes before the tab named after the list.
      star(rv, 1).performClick();
      assertEquals(Collections.singletonList("Deportes 1"), db().getFavoriteStreamIds(id));
      m = main();
      assertEquals(View.VISIBLE, m.tabLayout.getVisibility());
      assertEquals(Arrays.asList("Favoritos", "Abierta"), m.pagerAdapter.titles);
      assertEquals(Collections.singletonList("Deportes 1"), names(m.pagerAdapter.fragments.get(0)));
      m.viewPager.setCurrentItem(1);
      // Searching while tab 1 is shown filters that tab and leaves the pager on it.
      search(m, "mús");
      assertEquals(Collections.singletonList("Música Total"), names(m.pagerAdapter.fragments.get(1)));
      assertEquals(1, m.viewPager.getCurrentItem());
   }

   @Test
   public void watchCatalogueTabsByCategory()
   {
      AppSettings.preferences.edit().putBoolean("ready", true).apply();
      MainActivity m = main();
      assertEquals(Arrays.asList("Todos", "Noticias", "Deportes", "Cine"), m.pagerAdapter.titles);
      assertEquals(6, names(m.pagerAdapter.fragments.get(0)).size());
      assertEquals(Arrays.asList("Noticias 24", "Canal Clima"), names(m.pagerAdapter.fragments.get(1)));
      assertEquals(Arrays.asList("Deportes Max", "Fútbol Plus"), names(m.pagerAdapter.fragments.get(2)));
      assertEquals(Arrays.asList("Cine Clásico", "Canal Caído"), names(m.pagerAdapter.fragments.get(3)));
      assertEquals("https://service.mediahub.example/stream/noticias24.m3u8", ((StreamListFragment) m.pagerAdapter.fragments.get(0)).streams.get(0).url);
   }

   @Test
   public void searchNarrowsByNameAndClearingRestores()
   {
      AppSettings.preferences.edit().putBoolean("ready", true).apply();
      // A 500 for the channel path means nothing loads. The submit below is sent with the movie
      // section set, and the test only needs it to pass without throwing.
      System.setProperty("backend.answer/app1/tv", "500");
      try
      {
         // Typed and sent before any list has loaded, here after the movies screen set its section.
         AppSettings.currentSection = AppSettings.Section.MOVIE;
         search(Robolectric.buildActivity(MainActivity.class).setup().get(), "canal").setQuery("canal", true);
      }
      finally
      {
         System.clearProperty("backend.answer/app1/tv");
      }
      MainActivity m = main();
      SearchView sv = search(m, "canal");
      Fragment todos = m.pagerAdapter.fragments.get(0);
      assertEquals(Arrays.asList("Canal Clima", "Canal Caído"), names(todos));
      // Child counts follow the filter: a longer query narrows to 1, case is ignored, and an empty
      // query restores all six in their first order.
      assertEquals(2, rv(todos).getChildCount());
      sv.setQuery("canal cl", false);
      assertEquals(1, rv(todos).getChildCount());
      sv.setQuery("CANAL", false);
      assertEquals(2, rv(todos).getChildCount());
      sv.setQuery("", false);
      assertEquals(6, rv(todos).getChildCount());
      assertEquals("Noticias 24", names(todos).get(0));
   }

   @Test
   public void favouriteByStarAndLongPressKeyedById()
   {
      AppSettings.preferences.edit().putBoolean("ready", true).apply();
      MainActivity m = main();
      // Catalogue favourites go under list id "0". Row 1 has channel id "12", Canal Clima, and a
      // long press on it in the Favoritos tab removes it again.
      star(rv(m.pagerAdapter.fragments.get(0)), 1).performClick();
      assertEquals(Collections.singletonList("12"), db().getFavoriteStreamIds("0"));
      m = main();
      assertEquals("Favoritos", m.pagerAdapter.titles.get(0));
      assertEquals(Collections.singletonList("Canal Clima"), names(m.pagerAdapter.fragments.get(0)));
      rv(m.pagerAdapter.fragments.get(0)).findViewHolderForAdapterPosition(0).itemView.performLongClick();
      assertTrue(db().getFavoriteStreamIds("0").isEmpty());
   }
}
