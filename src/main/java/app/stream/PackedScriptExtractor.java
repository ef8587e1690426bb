/*
 * Resolves a stream from a fetched page in two stages. First it looks for a file: entry ending in
 * .mp4 or .flv and passes the first hit to the resolver's listener. If the page also holds a fixed
 * download-script address, a request to it is sent 70 seconds later with the resolver's headers,
 * and its reply is ignored. Otherwise each eval(function…) block is URL-encoded and posted as js=
 * to the backend unpack path. The reply is searched the same way.
 */
package app.stream;

import android.net.Uri;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PackedScriptExtractor implements UrlFetchTask.FetchCallback
{
   public final MirrorCastHelper resolver;

   public PackedScriptExtractor(MirrorCastHelper resolver)
   {
      this.resolver = resolver;
   }

   @Override
   public void onResult(int statusCode, String body)
   {
      // [\"|'] is a character class, so a literal | also counts as a quote. Both file: "a.mp4" and
      // file:'a.mp4' give group 1 a.mp4.
      Pattern p = Pattern.compile("file: ?[\"|']([^\"']*)[\"|']");
      Matcher m = p.matcher(body);

      while (m.find())
      {
         for (int i = 1; i < m.groupCount() + 1; i++)
         {
            if (m.group(i).endsWith(".mp4") || m.group(i).endsWith(".flv"))
            {
               resolver.listener.onResolved(Uri.parse(m.group(i)));

               int startPos = body.indexOf("http://streamin.to/cgi-bin/index_dl.cgi");

               if (startPos > 0)
               {
                  // The URL ends at the first single quote after its start, or at the first double
                  // quote if there is no single quote.
                  int endPos = body.indexOf("'", startPos);

                  if (endPos < 0) endPos = body.indexOf("\"", startPos);

                  String url = body.substring(startPos, endPos);

                  UrlFetchTask task = new UrlFetchTask(url, new UrlFetchTask.FetchCallback()
                  {
                     @Override
                     public void onResult(int statusCode, String body)
                     {

                     }
                  });

                  task.delaySec = 70;
                  task.headers = resolver.headers;

                  task.execute(new String[0]);
               }

               return;
            }
         }
      }

      // Packed scripts are sent to the backend to be unpacked; a page without one has no file.
      p = Pattern.compile("eval\\(function(.*)\\)");
      // Without DOTALL the greedy group stays on one line and runs to that line's last closing
      // parenthesis, so group 0 is the whole eval call on the line.
      m = p.matcher(body);

      boolean packed = false;

      // Each packed block starts its own request, so a page with two blocks can report to the
      // listener twice.
      while (m.find())
      {
         packed = true;

         try
         {
            UrlFetchTask task = new UrlFetchTask("unpack", new UrlFetchTask.FetchCallback()
            {
               @Override
               public void onResult(int statusCode, String body)
               {
                  Pattern p = Pattern.compile("file: ?[\"|']([^\"']*)[\"|']");
                  Matcher m = p.matcher(body);

                  if (m.find())
                  {
                     for (int i = 1; i < m.groupCount() + 1; i++)
                     {
                        if (m.group(i).endsWith(".flv") || m.group(i).endsWith(".mp4"))
                        {
                           resolver.listener.onResolved(Uri.parse(m.group(i)));

                           break;
                        }
                     }
                  }
                  else
                  {
                     resolver.listener.onFailed();
                  }
               }
            }, "js=" + URLEncoder.encode(m.group(0), "UTF-8"), 0);

            task.execute(new String[0]);
         }
         catch (Exception e)
         {
            // An encoding failure reports failure for this block only; the loop goes on to any
            // later blocks.
            resolver.listener.onFailed();
         }
      }

      if (!packed)
      {
         resolver.listener.onFailed();
      }
   }
}
