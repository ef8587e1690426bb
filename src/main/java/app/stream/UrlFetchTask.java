/*
 * Runs one HTTP request on an AsyncTask worker thread and hands the status code and body to a
 * callback on the main thread. Callers set delaySec, headers and connectTimeoutSec before calling
 * execute. fetch waits the delay, then sends a GET, or a POST when the body is non-empty. It
 * follows 301, 302 and 303 replies in its own loop and reads the response as UTF-8 text. Failures
 * give an empty body with the last status code read.
 */
package app.stream;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class UrlFetchTask extends AsyncTask
{
   public String url;
   public FetchCallback callback;
   /**
    * Last status code read. It stays 0 when the request fails before any response, and that 0
    * reaches the callback.
    */
   public int statusCode = 0;
   /**
    * In seconds; 0 leaves HttpURLConnection's default. Backend requests get 6 when 0 is passed.
    */
   public int connectTimeoutSec = 0;
   public Map<String, String> headers;
   public int delaySec = 0;
   /**
    * Must not be null, because fetch calls isEmpty on it; the two-argument constructor passes "".
    */
   public String postBody;

   public UrlFetchTask(String url, FetchCallback callback, String postBody, int connectTimeoutSec)
   {
      this.url = url;
      this.callback = callback;
      this.postBody = postBody;
      this.connectTimeoutSec = connectTimeoutSec;

      // Relative paths are resolved against the app's backend
      if (!url.startsWith("http"))
      {
         // Any URL not starting with http is treated as a path. "unpack" with a timeout of 0
         // becomes the backend URL plus unpack, with a 6-second connect timeout.
         this.url = "https://backend.example/app1/" + url;

         if (connectTimeoutSec == 0)
         {
            this.connectTimeoutSec = 6;
         }
      }
   }

   public UrlFetchTask(String url, FetchCallback callback)
   {
      this(url, callback, "", 0);
   }

   @Override
   public Object doInBackground(Object[] objects)
   {
      return fetch();
   }

   @Override
   public void onPostExecute(Object result)
   {
      // Runs on the main thread. fetch never returns null, so the cast result always has a status
      // code and a body.
      FetchResult fetchResult = (FetchResult) result;

      this.callback.onResult(fetchResult.statusCode, fetchResult.body);
   }

   public FetchResult fetch()
   {
      try
      {
         if (delaySec > 0)
         {
            // 70 gives a 70000 ms sleep. An interrupted sleep lands in the catch and gives an
            // empty body.
            Thread.sleep(delaySec * 1000);
         }

         boolean redirect = false;
         URL u = new URL(url);
         HttpURLConnection c = (HttpURLConnection) u.openConnection();

         if (connectTimeoutSec > 0)
         {
            c.setConnectTimeout(connectTimeoutSec * 1000);
         }

         if (headers != null && !headers.isEmpty())
         {
            for (Map.Entry<String, String> header : headers.entrySet())
            {
               c.setRequestProperty(header.getKey(), header.getValue());
            }
         }

         if (!this.postBody.isEmpty())
         {
            c.setRequestMethod("POST");
            c.setDoOutput(true);

            DataOutputStream dataOutputStream = new DataOutputStream(c.getOutputStream());

            // writeBytes sends only the low byte of each char, so the body must be ASCII, as a
            // URL-encoded form is. getResponseCode below then sends the request.
            dataOutputStream.writeBytes(this.postBody);
            dataOutputStream.flush();
         }

         statusCode = c.getResponseCode();

         // Other codes, such as 404, skip the loop; getInputStream then throws for codes of 400
         // and up, which ends in the catch.
         if (statusCode == HttpURLConnection.HTTP_OK)
         {
            redirect = false;
         }
         else if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP || statusCode == HttpURLConnection.HTTP_MOVED_PERM || statusCode == HttpURLConnection.HTTP_SEE_OTHER)
         {
            redirect = true;
         }

         while (redirect)
         {
            String newUrl = c.getHeaderField("Location");
            // Each hop is a fresh connection without the headers or the post body. A relative
            // Location is resolved against the URL that answered.
            c = (HttpURLConnection) new URL(c.getURL(), newUrl).openConnection();

            // This is set before getResponseCode, so a redirect on this hop comes back to the loop
            // instead of being followed inside the connection.
            c.setInstanceFollowRedirects(false);

            statusCode = c.getResponseCode();

            if (statusCode == HttpURLConnection.HTTP_OK)
            {
               redirect = false;
            }
            else
            {
               redirect = statusCode == HttpURLConnection.HTTP_MOVED_TEMP || statusCode == HttpURLConnection.HTTP_MOVED_PERM || statusCode == HttpURLConnection.HTTP_SEE_OTHER;
            }
         }

         InputStream in = c.getInputStream();
         BufferedReader rd = new BufferedReader(new InputStreamReader(in, "UTF-8"));
         String line;
         StringBuilder result = new StringBuilder();

         while ((line = rd.readLine()) != null)
         {
            result.append(line).append("\n");
         }

         if (result.length() > 0)
         {
            // Removes the newline added after the last line; line breaks inside the body come out
            // as \n.
            result.deleteCharAt(result.length() - 1);
         }

         in.close();

         return new FetchResult(statusCode, result.toString());
      }
      catch (Exception e)
      {
         // Retry once against the fallback backend host
         if (url.contains("https://backend.example/app1/"))
         {
            url = url.replace("https://backend.example/app1/", "https://mirror.example/app1/");

            // After the replace the URL no longer holds the backend prefix, so a second failure
            // falls through instead of recursing again.
            return fetch();
         }
      }

      // Reached only after an exception that was not retried.
      return new FetchResult(statusCode, "");
   }

   public interface FetchCallback
   {
      void onResult(int statusCode, String response);
   }

   public class FetchResult
   {
      public int statusCode;
      public String body;

      public FetchResult(int statusCode, String body)
      {
         this.statusCode = statusCode;
         this.body = body;
      }
   }
}
