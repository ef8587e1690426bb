/*
 * Launches whichever activity the manifest names for the launcher and waits until the urls
 * preference exists. It then prints the activity's title and each text on its screen to standard
 * output; nothing is asserted.
 */
package com.dorvozo;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.stream.AppSettings;

/**
 * The start command: the manifest's launcher intent starts its activity while the backend
 * stand-in serves, and what the screen shows is printed.
 */
public class StartApp extends AppTest
{
   @Test
   public void start() throws Exception
   {
      Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
      // asSubclass throws ClassCastException if the launcher class is not an Activity.
      Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
      Activity activity = Robolectric.buildActivity(type, launch).setup().get();
      waitFor(() -> AppSettings.preferences.contains("urls"));
      System.out.println("== " + type.getSimpleName() + ": " + activity.getTitle());
      for (String text : texts(activity.getWindow().getDecorView()))
         System.out.println("   " + text);
   }
}
