/*
 * Sends push messages to NotificationsService and follows the posted notification into the app.
 * push turns alternating key and value arguments into one Intent's extras and returns the
 * application's NotificationManager. open requires exactly one posted notification, launches
 * WelcomeActivity with that notification's saved intent and returns the MainActivity reached from
 * it, where each msg test goes on.
 */
package com.dorvozo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.dorvozo.model.Movie;
import com.dorvozo.model.Serie;
import com.dorvozo.model.Stream;
import com.dorvozo.util.NotificationsService;
import com.google.android.material.navigation.NavigationView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.stream.AppSettings;

/** The notifications setting, push notifications and what MainActivity does with their data. */
public class NotificationsTest extends AppTest
{
   /**
    * kv must have an even length, each key followed by its value; an odd count makes kv[i + 1]
    * throw ArrayIndexOutOfBoundsException.
    */
   private static NotificationManager push(String... kv)
   {
      Intent intent = new Intent();
      for (int i = 0; i < kv.length; i += 2)
         intent.putExtra(kv[i], kv[i + 1]);
      Robolectric.buildService(NotificationsService.class, intent).create().startCommand(0, 1);
      // The manager is taken from the application, so all pushes in one test are counted by the
      // same instance.
      return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
   }

   private static Activity open(String... data)
   {
      AppSettings.preferences.edit().putBoolean("ready", true).apply();
      List<Notification> posted = shadowOf(push(data)).getAllNotifications();
      assertEquals(1, posted.size());
      assertEquals("Mira", shadowOf(posted.get(0)).getContentText().toString());
      // The shadow gives back the Intent wrapped in the content PendingIntent, which then launches
      // WelcomeActivity as a tap would.
      Intent intent = shadowOf(posted.get(0).contentIntent).getSavedIntent();
      Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
      return next(welcome, MainActivity.class);
   }

   @Test
   public void settingsSwitchStopsNotifications()
   {
      WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
      ((NavigationView) welcome.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu5, 0);
      SettingsActivity settings = next(welcome, SettingsActivity.class);
      ListView list = settings.getListView();
      // ListView makes its rows only during layout; without measure and layout, getChildAt(0)
      // would return null.
      list.measure(0, 0);
      list.layout(0, 0, 1080, 1920);
      assertEquals(Arrays.asList("Ajustes"), texts(settings.findViewById(R.id.toolbar)));
      assertEquals("Notificaciones", texts(list).get(0));
      list.performItemClick(list.getChildAt(0), 0, 0);
      assertFalse(AppSettings.preferences.getBoolean("notifications", true));
      // The kind of message that msg1PlaysChannel sees posted must now post nothing.
      assertTrue(shadowOf(push("gcm.notification.title", "Nuevo", "gcm.notification.body", "Mira", "msg_1", "12")).getAllNotifications().isEmpty());
   }

   @Test
   public void msg1PlaysChannel()
   {
      assertTrue(shadowOf(push("msg_1", "12")).getAllNotifications().isEmpty());
      // This id 11 message must be replaced by the next one: open requires one notification in
      // all, and the player must get id 12.
      push("gcm.notification.title", "Antes", "gcm.notification.body", "Mira", "msg_1", "11");
      Activity main = open("gcm.notification.title", "Nuevo", "gcm.notification.body", "Mira", "msg_1", "12");
      waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
      Intent play = shadowOf(main).getNextStartedActivity();
      assertEquals(Player2Activity.class.getName(), play.getComponent().getClassName());
      assertEquals("12", ((Stream) play.getParcelableExtra("playable")).id);
   }

   @Test
   public void msg2OpensMovie()
   {
      Activity vod = next(open("gcm.n.body", "Mira", "msg_2", "104"), VodActivity.class);
      waitFor(() -> shadowOf(vod).peekNextStartedActivity() != null);
      assertEquals("104", ((Movie) shadowOf(vod).getNextStartedActivity().getParcelableExtra("movie")).id);
   }

   @Test
   public void msg3OpensSerie()
   {
      Activity vod = next(open("gcm.n.body", "Mira", "msg_3", "202"), VodActivity.class);
      waitFor(() -> shadowOf(vod).peekNextStartedActivity() != null);
      // For a series the msg_3 value is compared with the info field of Serie, not with an id.
      assertEquals("202", ((Serie) shadowOf(vod).getNextStartedActivity().getParcelableExtra("serie")).info);
   }

   @Test
   public void msg4ShowsMessage()
   {
      open("gcm.n.body", "Mira", "msg_4", "1", "title", "Aviso", "msg", "Hola", "btn", "Ver", "btn2", "Más");
      // Button texts come after the title and message, btn2's before btn's; any shown dialog with
      // exactly this list passes.
      for (Dialog d : ShadowDialog.getShownDialogs())
         if (texts(d.getWindow().getDecorView()).equals(Arrays.asList("Aviso", "Hola", "[Más]", "[Ver]")))
            return;
      fail();
   }
}
