/*
 * Holds app-wide state in static fields that the rest of the app reads and changes. init fills
 * them from a private preferences file and must run before preferences or screenLayout are used.
 * Each call to init also resets the section to TV. isOffline is a stateless connectivity check.
 */
package app.stream;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppSettings
{
   public static ScreenLayout screenLayout;
   public static boolean initialized = false;
   public static Context appContext;
   public static SharedPreferences preferences;
   public static Section currentSection;
   public static ContentType currentContentType = ContentType.EMPTY;
   public static String currentListUrl;
   public static String currentListName;
   public static int loadCount = 0;

   public static void init(Context context)
   {
      appContext = context;
      preferences = appContext.getSharedPreferences("pref", Context.MODE_PRIVATE);

      currentSection = Section.TV;
      // A stored screenView of 1, or no stored value, gives LIST; any other number gives GRID.
      screenLayout = AppSettings.preferences.getInt("screenView", 1) == 1 ? ScreenLayout.LIST : ScreenLayout.GRID;

      initialized = true;
   }

   public static boolean isOffline (Context context)
   {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

      NetworkInfo networkInfo = cm.getActiveNetworkInfo();

      // No active network at all counts as offline, the same as one that is not connected.
      return networkInfo == null || !networkInfo.isConnected();
   }

   public enum Section
   {
      TV, MOVIE, SERIE, LIST
   }

   public enum ContentType
   {
      TV, MOVIE, SERIE, EMPTY
   }

   public enum ScreenLayout
   {
      LIST, GRID
   }
}
