/*
 * Prepares every Robolectric test in a known state. Before each test it clears static state that
 * would otherwise leak from one test into the next, starts BackendServer, registers Picasso's
 * content provider and reinitialises AppSettings. Tests then drive real activities. waitFor pumps
 * the main looper while background answers arrive, next follows the chain of started activities,
 * and texts turns a view tree into a list that can be compared.
 */
package com.dorvozo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.mediarouter.media.MediaRouter;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.db.PlaylistDatabase;
import app.stream.AppSettings;
import backend.BackendServer;

/**
 * Base of the app's tests: the backend stand-in serves, the app's static state starts clean, and
 * helpers wait for the answers that arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
   @Before
   public void startApp() throws ReflectiveOperationException
   {
      // The androidx media router outlives each test's application, whose system router Robolectric resets.
      Field router = MediaRouter.class.getDeclaredField("sGlobal");
      // sGlobal is a private static field, so reflection has to open it first; set(null, null)
      // writes the static slot.
      router.setAccessible(true);
      router.set(null, null);
      BackendServer.start();
      Robolectric.setupContentProvider(PicassoProvider.class);
      // These resets come before AppSettings.init on purpose, so that init runs against a cleared
      // instance and zeroed counters rather than ones left over from an earlier test.
      PlaylistDatabase.instance = null;
      AppSettings.initialized = false;
      AppSettings.loadCount = 0;
      AppSettings.init(RuntimeEnvironment.getApplication());
      MainActivity.searchableAdapter = null;
      Player2Activity.exiting = false;
   }

   /** Runs the main looper until the condition holds, failing after twenty seconds. */
   public static void waitFor(BooleanSupplier condition)
   {
      // A wall-clock deadline of 20000 ms.
      long end = System.currentTimeMillis() + 20000;
      while (!condition.getAsBoolean())
      {
         if (System.currentTimeMillis() > end)
            throw new AssertionError("timed out");
         // Idling lets callbacks already posted to the main looper run, and the short sleep gives
         // background threads time to post more. An interrupt ends the wait without failing, so
         // the caller's next assertion decides the result.
         ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
         try { Thread.sleep(10); } catch (InterruptedException e) { return; }
      }
      // One last idle runs anything the final step posted, so the caller's assertions see a
      // settled state.
      shadowOf(Looper.getMainLooper()).idle();
   }

   /** The activity that the given one started last, created and resumed. */
   public static <T extends Activity> T next(Activity from, Class<T> type)
   {
      Intent intent = shadowOf(from).getNextStartedActivity();
      // getNextStartedActivity consumes the queue, so started intents of other types are dropped
      // along the way and later calls cannot see them.
      while (intent != null && !type.getName().equals(intent.getComponent().getClassName()))
         intent = shadowOf(from).getNextStartedActivity();
      if (intent == null)
         throw new AssertionError("no " + type.getSimpleName() + " started");
      return Robolectric.buildActivity(type, intent).setup().get();
   }

   /** Every shown text of a view tree, in order. */
   public static List<String> texts(View view)
   {
      List<String> out = new ArrayList<>();
      // A hidden view hides its whole subtree, even children that are themselves visible. Empty
      // texts are skipped and buttons are bracketed, so an Ok button comes out as "[Ok]". The walk
      // is depth-first in child order.
      if (view.getVisibility() != View.VISIBLE)
         return out;
      if (view instanceof TextView && ((TextView) view).getText().length() > 0)
         out.add((view instanceof android.widget.Button ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText().toString()));
      if (view instanceof ViewGroup)
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
      return out;
   }
}
