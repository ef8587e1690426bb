package app.stream;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reports the first video/mp4 src whose path contains "v/d/" or ends with ".flv"; otherwise calls
 * onFailed.
 */
public class VideoTypeExtractor implements UrlFetchTask.FetchCallback
{
   public final MirrorCastHelper resolver;

   public VideoTypeExtractor(MirrorCastHelper resolver)
   {
      this.resolver = resolver;
   }

   @Override
   public void onResult(int statusCode, String body)
   {
      Pattern p = Pattern.compile("type:\"video/mp4\",src:[\"|']([^\"']*)[\"|']");
      Matcher m = p.matcher(body);

      while (m.find())
      {
         for (int i = 1; i < m.groupCount() + 1; i++)
         {
            if (m.group(i).contains("v/d/") || m.group(i).endsWith(".flv"))
            {
               resolver.listener.onResolved(Uri.parse("https:" + m.group(i).replace("\\", "")));

               return;
            }
         }
      }

      resolver.listener.onFailed();
   }
}
