/*
 * Resolves a mirror link to a playable stream. resolve picks one extractor by matching substrings
 * of the server name, then runs a fetch of the mirror's URL that passes the page to that
 * extractor. The helper is the state the extractors share: they read its enlace and headers and
 * report through its listener. The User-Agent is added in the constructor, so it is in the map
 * before any request is made.
 */
package app.stream;

import android.net.Uri;

import com.dorvozo.model.Enlace;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches a mirror's page with the headers below and hands the body to the extractor that fits
 * the mirror's server; the extractor reports to listener.
 */
public class MirrorCastHelper
{
   public final Enlace enlace;
   public final MirrorCastListener listener;
   /**
    * Sent with the page request; the extractors reuse and extend it for their follow-up requests.
    */
   public Map<String, String> headers = new HashMap<>();

   public MirrorCastHelper(Enlace enlace, MirrorCastListener listener)
   {
      this.enlace = enlace;
      this.listener = listener;

      headers.put("User-Agent", "Mozilla/5.0 (Linux; Android 9) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0 Mobile Safari/537.36");
   }

   public void resolve()
   {
      // The checks run in order and stop at the first hit, so a server name containing both
      // "raptu" and "streamin" goes to JsonFileExtractor.
      UrlFetchTask.FetchCallback extractor;

      // Any other server ("sourcetag") has its file in a source tag.
      if (enlace.server.contains("raptu")) extractor = new JsonFileExtractor(this);
      else if (enlace.server.contains("streamin")) extractor = new PackedScriptExtractor(this);
      else if (enlace.server.contains("videotype")) extractor = new VideoTypeExtractor(this);
      else extractor = new SourceTagExtractor(this);

      UrlFetchTask task = new UrlFetchTask(enlace.url, extractor);
      // The task gets this same map by reference, so entries added to headers before execute are
      // sent too.
      task.headers = headers;

      task.execute(new String[0]);
   }

   public interface MirrorCastListener
   {
      void onResolved(Uri uri);

      void onFailed();
   }
}
