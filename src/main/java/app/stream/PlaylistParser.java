/*
 * Turns M3U playlist text into Stream objects in one pass over its lines. An #EXTINF line sets the
 * name and logo for the next URL. #EXTVLCOPT lines add Referer or User-Agent header lines. The
 * next line that is neither blank nor one of those two tags becomes a stream carrying the headers
 * gathered so far. An exception stops parsing, and the streams built up to then are returned.
 */
package app.stream;

import com.dorvozo.model.Stream;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaylistParser
{
   public String text;

   public PlaylistParser(String text)
   {
      this.text = text;
   }

   public List<Stream> parseChannels ()
   {
      List<Stream> streams = new ArrayList<>();

      try
      {
         String[] lines = text.split("\n");
         // Header lines of the next stream; cleared once that stream is built.
         String metadata = "";

         String channelName = "";
         String channelImage = "";
         boolean hasInfo = false;

         for (String line : lines)
         {
            if (line.trim().isEmpty()) continue;

            if (line.startsWith("#EXTINF"))
            {
               Pattern pattern = Pattern.compile(".*name=\"([^\"]*)\".*$");
               Matcher matcher = pattern.matcher(line);

               // Greedy .* makes this take the last name="…" on the line. For #EXTINF:-1
               // tvg-name="News" tvg-logo="n.png",News HD, the name is News and the logo is n.png.
               channelName = matcher.matches() ? matcher.replaceAll("$1") : "";

               pattern = Pattern.compile(".*logo=\"([^\"]*)\".*$");
               matcher = pattern.matcher(line);

               channelImage = matcher.matches() ? matcher.replaceAll("$1") : "";

               pattern = Pattern.compile(".*,(.*)$");
               matcher = pattern.matcher(line);

               // The text after the last comma is used only when there is no name attribute, so
               // #EXTINF:-1,Channel One gives Channel One.
               if (matcher.matches() && channelName.isEmpty())
               {
                  channelName = matcher.replaceAll("$1");
               }

               hasInfo = true;
            }
            else if (line.startsWith("#EXTVLCOPT"))
            {
               int pos = line.indexOf("=");

               if (pos > -1)
               {
                  // Index 11 skips the 11-character #EXTVLCOPT: prefix.
                  // #EXTVLCOPT:http-user-agent=VLC gives tag http-user-agent and the header line
                  // User-Agent:VLC.
                  String tag = line.substring(11, pos);

                  if (tag.equals("http-referrer"))
                  {
                     // Tags other than these two are dropped.
                     metadata += "Referer:" + line.substring(pos + 1) + "\r\n";
                  }
                  else if (tag.equals("http-user-agent"))
                  {
                     metadata += "User-Agent:" + line.substring(pos + 1) + "\r\n";
                  }
               }
            }
            else if (hasInfo)
            {
               // Extra request headers may follow the URL as "|Name=Value" pairs
               if (line.contains("|"))
               {
                  String[] data = line.split("\\|");

                  for (int i = 1; i < data.length; i++)
                  {
                     // Every = becomes a colon, so stream|User-Agent=VLC adds User-Agent:VLC, and
                     // a value that contains = has it turned into a colon too.
                     metadata += data[i].replace("=", ":") + "\r\n";
                  }

                  // Only the part before the first | is kept as the stream URL.
                  line = line.substring(0, line.indexOf("|"));
               }

               Stream stream = new Stream("0", line, channelName, channelImage, "", "", metadata, false, false);

               streams.add(stream);
               metadata = "";

               hasInfo = false;
            }
         }
      }
      catch (Exception e)
      {

      }

      return streams;
   }
}
