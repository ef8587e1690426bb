// Stands in for ExoPlayer's HTTP data source: sends the user agent, then the request properties.
package b.b.b.b.h1;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class l implements f_2 {
    private final String a;
    private final Map<String, String> b = new LinkedHashMap<>();

    public l(String userAgent) {
        a = userAgent;
    }

    public void a(String name, String value) {
        b.put(name, value);
    }

    @Override public InputStream a(Uri uri) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(uri.toString()).openConnection();
        c.setRequestProperty("User-Agent", a);
        for (Map.Entry<String, String> e : b.entrySet()) c.setRequestProperty(e.getKey(), e.getValue());
        int code = c.getResponseCode();
        // This stub fails only on codes from 400 up; ExoPlayer's HTTP source rejects any non-2xx
        // code.
        if (code >= 400) throw new IOException("Response code: " + code);
        return c.getInputStream();
    }
}
