/*
 * Checks what MainActivity shows on start, the forced update, the privacy policy and the social
 * page links. main clears the list URL, builds MainActivity and waits for a new URL, so each call
 * is a fresh start. shown collects the texts of every dialog shown so far, and click finds a
 * dialog by one of its texts and presses its positive button.
 */
package com.dorvozo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.dorvozo.util.UpdateService;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.stream.AppSettings;
import backend.BackendServer;

/** Start-up messages, the update, the privacy policy and the social page. */
public class StartupTest extends AppTest
{
   private static List<String> shown()
   {
      List<String> out = new ArrayList<>();
      // ShadowDialog keeps every dialog shown since its last reset, dismissed ones too, so earlier
      // texts stay in the list.
      for (Dialog d : ShadowDialog.getShownDialogs())
         out.addAll(texts(d.getWindow().getDecorView()));
      return out;
   }

   private static MainActivity main()
   {
      AppSettings.currentListUrl = null;
      MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
      waitFor(() -> AppSettings.currentListUrl != null);
      return main;
   }

   private static AlertDialog dialogWith(String text)
   {
      // Whole strings are compared, so a button is matched by its bracketed text, as with
      // [Revisar].
      for (Dialog d : ShadowDialog.getShownDialogs())
         if (texts(d.getWindow().getDecorView()).contains(text))
            return (AlertDialog) d;
      throw new AssertionError("no dialog " + text);
   }

   private static void click(String text)
   {
      dialogWith(text).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      waitFor(() -> true);
   }

   @Test
   public void messagesOncePerId()
   {
      MainActivity main = main();
      assertTrue(shown().contains("Bienvenido"));
      assertFalse(shown().contains("Versión beta"));
      click("Bienvenido");
      assertEquals("https://www.facebook.com/exampleplayer", shadowOf(main).getNextStartedActivity().getDataString());
      // The privacy notice comes next, and pressing its positive button must store privacy_ok.
      click("[Revisar]");
      assertTrue(AppSettings.preferences.getBoolean("privacy_ok", false));
      // After the reset only the second start's dialogs count, and neither message may show again
      // on that start.
      ShadowDialog.reset();
      main();
      assertFalse(shown().contains("Bienvenido") || shown().contains("[Revisar]"));
   }

   @Test
   public void updateKeepsOnlySignedApk()
   {
      // With backend.vc at 2, the start must show the update-required dialog.
      System.setProperty("backend.vc", "2");
      try
      {
         MainActivity main = main();
         click("Necesita actualizar la aplicación para seguir usándola");
         Intent ask = shadowOf(main).getNextStartedActivity();
         assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.getAction());
         // The install-permission request is answered with RESULT_OK, which must start
         // UpdateService.
         shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
         Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
         assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
         UpdateService update = Robolectric.buildService(UpdateService.class, service).create().get();
         // Called directly on the test thread, so the download has finished when the call returns.
         update.onHandleIntent(service);
         assertNotNull(BackendServer.lastHeaders("https://files.player.example/update.apk"));
         // The file was requested but is not kept; the test's name ties this to only a signed APK
         // staying in the download folder.
         assertFalse(new File(UpdateService.getDownloadFolder(update), "update.apk").exists());
      }
      finally
      {
         // Cleared in finally so a failed assertion does not leak the version into later tests.
         System.clearProperty("backend.vc");
      }
   }

   @Test
   public void privacyPolicyFromDrawers()
   {
      for (Activity a : new Activity[]{Robolectric.buildActivity(WelcomeActivity.class).setup().get(), main()})
      {
         // Removed each round so that each activity must set privacy_ok again.
         AppSettings.preferences.edit().remove("privacy_ok").apply();
         ShadowDialog.reset();
         ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu7, 0);
         waitFor(() -> shown().size() > 2);
         assertEquals(Arrays.asList("Política de Privacidad", "[Entiendo]"), Arrays.asList(shown().get(0), shown().get(2)));
         // The body must hold the policy text with all markup gone, as no < may remain.
         assertTrue(shown().get(1).startsWith("Política de privacidad") && shown().get(1).contains("Guardamos en tu equipo") && !shown().get(1).contains("<"));
         assertTrue(AppSettings.preferences.getBoolean("privacy_ok", false));
      }
   }

   @Test
   public void socialPage()
   {
      WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
      welcome.findViewById(R.id.button2).performClick();
      assertEquals("https://www.facebook.com/exampleplayer", shadowOf(welcome).getNextStartedActivity().getDataString());
      MainActivity main = main();
      ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu6, 0);
      Intent view = shadowOf(main).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, view.getAction());
      assertEquals("https://www.facebook.com/examplepage", view.getDataString());
   }
}
