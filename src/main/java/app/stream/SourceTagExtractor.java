/*
 * Scans a fetched page for source src= attributes and passes the first value ending in mp4 or
 * .flv, with backslashes removed, to the resolver's listener as a Uri. If none qualifies it calls
 * onFailed. The mp4 test has no dot, so any value whose last three characters are mp4 passes.
 */
package app.stream;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SourceTagExtractor implements UrlFetchTask.FetchCallback
{
   public final MirrorCastHelper resolver;

   public SourceTagExtractor(MirrorCastHelper resolver)
   {
      this.resolver = resolver;
   }

   @Override
   public void onResult(int statusCode, String body)
   {
      Pattern p = Pattern.compile("source src=[\"|']([^\"']*)[\"|']");
      Matcher m = p.matcher(body);

      while (m.find())
      {
         for (int i = 1; i < m.groupCount() + 1; i++)
         {
            if (m.group(i).endsWith("mp4") || m.group(i).endsWith(".flv"))
            {
               resolver.listener.onResolved(Uri.parse(m.group(i).replace("\\", "")));

               return;
            }
         }
      }

      resolver.listener.onFailed();
   }
}
