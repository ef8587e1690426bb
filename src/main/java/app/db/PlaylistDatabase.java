/*
 * Keeps playlists, favorites and streams in an SQLite file through one shared helper. getInstance
 * builds the helper once, opens a writable handle into the public database field and creates the
 * streams table if it is absent. Every other method uses that field, so getInstance has to run
 * first. setPrimaryList keeps at most one list flagged as primary, and getPrimaryListUrl reads
 * that flag back. Favorites tie a stream id to a list id without a foreign key.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvozo.model.ListM3U;

import java.util.ArrayList;

public class PlaylistDatabase extends SQLiteOpenHelper
{
   /**
    * Set by the first getInstance call and returned by every later one; the context passed on
    * later calls is ignored.
    */
   public static PlaylistDatabase instance;
   /**
    * Writable handle opened in getInstance; a helper built directly through the constructor leaves
    * it null, so the query methods need getInstance first.
    */
   public SQLiteDatabase database;

   public String createListasSql = "CREATE TABLE `listas` ( `lista_id` INTEGER PRIMARY KEY AUTOINCREMENT, `lista_nombre` TEXT NOT NULL, `lista_url` TEXT NOT NULL, `lista_primaria` INTEGER NOT NULL )";
   public String createFavoritosSql = "CREATE TABLE `favoritos` ( `favorito_id` INTEGER PRIMARY KEY AUTOINCREMENT, `stream_id` TEXT NOT NULL, `lista_id` INTEGER NOT NULL )";
   /**
    * The columns are declared INTEGER but receive strings; SQLite's type affinity stores strings
    * that are not numeric as text, so the values survive.
    */
   public String createStreamsSql = "CREATE TABLE IF NOT EXISTS `streams` ( `stream_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `stream_nombre` INTEGER NOT NULL, `stream_nombre_2` INTEGER NOT NULL, `stream_nombre_3` INTEGER NOT NULL, `stream_programa` INTEGER NOT NULL, `stream_sinopsis` INTEGER NOT NULL )";

   public PlaylistDatabase (Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
   {
      super(context, name, factory, version);
   }

   /**
    * Maps title to stream_nombre, image to stream_nombre_2 and id to stream_programa, and blanks
    * the other two columns. stream_id comes from AUTOINCREMENT, and the method returns true on
    * every call.
    */
   public boolean insertStream(String title, String image, String id)
   {
      ContentValues contentValues = new ContentValues();

      contentValues.put("stream_nombre", title);
      contentValues.put("stream_nombre_2", image);
      contentValues.put("stream_nombre_3", "");
      contentValues.put("stream_programa", id);
      contentValues.put("stream_sinopsis", "");

      database.insert("streams", null, contentValues);

      return true;
   }

   /**
    * Builds one ListM3U per row: id, name, url and the primary flag. An empty table yields an
    * empty list.
    */
   public ArrayList<ListM3U> getAllLists ()
   {
      ArrayList<ListM3U> lists = new ArrayList<>();

      Cursor cursor = database.rawQuery("SELECT lista_id, lista_nombre, lista_url, lista_primaria FROM listas ", null);

      if (cursor.moveToFirst())
      {
         do
         {
            // setPrimaryList stores "1" into an INTEGER column, which SQLite keeps as the integer
            // 1, and getString reads it back as "1", so this test matches it.
            lists.add(new ListM3U(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3).equals("1")));
         }
         while (cursor.moveToNext());
      }

      cursor.close();

      return lists;
   }

   /**
    * COUNT(*) always returns one row, so the fallback 0 is only a guard.
    */
   public int countLists()
   {
      ArrayList<ListM3U> lists = new ArrayList<>();

      Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM listas ", null);

      if (cursor.moveToFirst())
      {
         int count = cursor.getInt(0);

         cursor.close();

         return count;
      }

      cursor.close();

      return 0;
   }

   /**
    * Runs only when the database file is first created, and builds all three tables.
    */
   @Override
   public void onCreate (SQLiteDatabase sqLiteDatabase)
   {
      sqLiteDatabase.execSQL(createListasSql);
      sqLiteDatabase.execSQL(createFavoritosSql);
      sqLiteDatabase.execSQL(createStreamsSql);
   }

   @Override
   public void onUpgrade (SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
   {

   }

   /**
    * Two updates in order: the first clears the flag on every row, then the second sets it on the
    * row whose lista_id matches. An unknown id leaves no list primary, and getPrimaryListUrl then
    * returns "".
    */
   public void setPrimaryList(String id)
   {
      ContentValues contentValues = new ContentValues();

      contentValues.put("lista_primaria", "0");

      database.update("listas", contentValues, null, null);

      contentValues.clear();
      contentValues.put("lista_primaria", "1");

      database.update("listas", contentValues, "lista_id=?", new String[]{id});
   }

   /**
    * Returns the id of the first list with exactly this URL, as a string, or null when none
    * matches.
    */
   public String getListIdByUrl(String url)
   {
      Cursor cursor = database.rawQuery("SELECT lista_id FROM listas WHERE lista_url=? ", new String[]{url});

      if (cursor.moveToFirst())
      {
         String listId = cursor.getString(0);

         cursor.close();

         return listId;
      }

      cursor.close();

      return null;
   }

   /**
    * Collects every favorited stream id for the list as a string. A list with no favorites gives
    * an empty list.
    */
   public ArrayList<String> getFavoriteStreamIds(String listId)
   {
      ArrayList<String> streamIds = new ArrayList<>();

      Cursor cursor = database.rawQuery("SELECT stream_id FROM favoritos WHERE lista_id=? ", new String[]{listId});

      if (cursor.moveToFirst())
      {
         do
         {
            streamIds.add(cursor.getString(0));
         }
         while (cursor.moveToNext());
      }

      cursor.close();

      return streamIds;
   }

   /**
    * The bound "1" is text, but comparing it with an INTEGER-affinity column converts it to a
    * number, so it matches rows flagged by setPrimaryList. Returns "" rather than null when no
    * list is primary.
    */
   public String getPrimaryListUrl ()
   {
      Cursor cursor = database.rawQuery("SELECT lista_url FROM listas WHERE lista_primaria=? ", new String[]{"1"});

      if (cursor.moveToFirst())
      {
         String listUrl = cursor.getString(0);

         cursor.close();

         return listUrl;
      }

      cursor.close();

      return "";
   }

   public static PlaylistDatabase getInstance (Context context)
   {
      if (instance == null)
      {
         // File name "db.db" at version 1; onCreate runs only if the file does not exist yet.
         instance = new PlaylistDatabase(context, "db.db", null, 1);

         instance.database = instance.getWritableDatabase();

         // The streams statement uses IF NOT EXISTS, so running it on each first open is harmless
         // when onCreate has already built the table.
         instance.database.execSQL(instance.createStreamsSql);
      }

      return instance;
   }
}
