/*
 * Reads a fetched page body and sends the first quoted file entry ending in .mp4 or .flv to the
 * resolver's listener as a Uri, with backslashes removed. If the body also contains getJSON, a
 * follow-up URL is cut from the text after that word. The code then adds two request headers and
 * fires a request after 10 seconds, and ignores its reply. A body without a matching entry ends in
 * onFailed.
 */
package app.stream;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JsonFileExtractor implements UrlFetchTask.FetchCallback
{
   public final MirrorCastHelper resolver;

   public JsonFileExtractor(MirrorCastHelper resolver)
   {
      this.resolver = resolver;
   }

   @Override
   public void onResult(int statusCode, String body)
   {
      Pattern p = Pattern.compile("file\":\"([^\"]*)\"");
      Matcher m = p.matcher(body);

      while (m.find())
      {
         // The pattern has one group, so this loop runs once per match.
         for (int i = 1; i < m.groupCount() + 1; i++)
         {
            if (m.group(i).endsWith(".mp4") || m.group(i).endsWith(".flv"))
            {
               resolver.listener.onResolved(Uri.parse(m.group(i).replace("\\", "")));

               int startPos = body.indexOf("getJSON");

               if (startPos > 0)
               {
                  // Moves 11 characters past the start of the match: the 7 letters of getJSON and
                  // the 4 characters after them.
                  startPos += 11;

                  int endPos = body.indexOf("\"", startPos);

                  if (endPos < 0) endPos = body.indexOf("\"", startPos);

                  String url = "https://www.raptu.com/?" + body.substring(startPos, endPos) + "0";

                  // These go into the resolver's own header map, so any later request that shares
                  // the map also sends them.
                  resolver.headers.put("X-Requested-With", "XMLHttpRequest");
                  resolver.headers.put("Accept", "application/json, text/javascript, */*; q=0.01");

                  UrlFetchTask task = new UrlFetchTask(url, new UrlFetchTask.FetchCallback()
                  {
                     @Override
                     public void onResult(int statusCode, String body)
                     {

                     }
                  });

                  task.delaySec = 10;
                  task.headers = resolver.headers;

                  task.execute(new String[0]);
               }

               return;
            }
         }
      }

      resolver.listener.onFailed();
   }
}
